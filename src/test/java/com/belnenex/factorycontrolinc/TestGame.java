package com.belnenex.factorycontrolinc;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.handlers.PlatformCallAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the real game on the LWJGL3 backend (one per test JVM, under Xvfb) from a working
 * directory two levels below target/, with its own preferences and save folders, and runs test
 * steps on its render thread.
 */
public final class TestGame {
    /** Where FileLoader saves on desktop: ../../desktop/data/gamedata from the working directory. */
    public static final File gameData = new File("../../desktop/data/gamedata").getAbsoluteFile();
    public static final File prefsDir = new File("../../desktop/prefs").getAbsoluteFile();

    public static GameLauncher launcher;
    public static Handler handler;

    private TestGame() {
    }

    /** Starts the game with fresh data; without firstStart, English is stored and the policy accepted. */
    public static synchronized GameLauncher start(boolean firstStart, PlatformCallAdapter platform) throws IOException {
        if (launcher != null)
            return launcher;
        if (!new File("").getAbsolutePath().endsWith("run/game"))
            throw new AssertionError("game tests run from target/run/game (see pom.xml)");
        delete(new File("../../desktop").getAbsoluteFile());
        gameData.mkdirs();
        prefsDir.mkdirs();
        if (!firstStart) {
            Properties p = new Properties();
            p.setProperty("language_name", "English");
            p.setProperty("first_open", "false");
            try (OutputStream out = new FileOutputStream(new File(prefsDir, "game"))) {
                p.storeToXML(out, null);
            }
        }
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Factory");
        config.setWindowedMode(1280, 720);
        // 60 frames a second, as on a device: steps that count frames then match the UI's timed animations.
        config.setForegroundFPS(60);
        config.setPreferencesConfig(prefsDir.getPath() + "/", Files.FileType.Absolute);
        launcher = new GameLauncher(platform);
        Thread thread = new Thread(() -> new Lwjgl3Application(launcher, config), "game");
        thread.setDaemon(true);
        thread.start();
        waitFor(() -> Gdx.app != null && launcher.getScreen() != null, 120);
        handler = call(() -> field(launcher.getScreen(), "handler"));
        if (!firstStart)
            waitFor(() -> handler.screens != null && launcher.getScreen() == handler.screens.mainMenu, 120);
        return launcher;
    }

    public static GameLauncher start() throws IOException {
        return start(false, new PlatformCallAdapter());
    }

    /** Runs the call on the render thread and returns its result. */
    public static <T> T call(Callable<T> callable) {
        CompletableFuture<T> result = new CompletableFuture<>();
        while (Gdx.app == null)
            sleep(50);
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(callable.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
    }

    public static void run(Runnable runnable) {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /** Waits, frame after frame, until the condition holds on the render thread. */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (Gdx.app != null && call(condition::getAsBoolean))
                return;
            sleep(50);
        }
        throw new AssertionError("timed out after " + seconds + " s");
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 30);
    }

    public static Screen screen() {
        return call(launcher::getScreen);
    }

    /** Lets the game render the given number of frames. */
    public static void frames(int count) {
        for (int i = 0; i < count; i++)
            run(() -> { });
    }

    /** Taps the window at these stage coordinates, through the game's own input processor. */
    public static void tap(Stage stage, float x, float y) {
        run(() -> {
            Vector2 screen = stage.stageToScreenCoordinates(new Vector2(x, y));
            Gdx.input.getInputProcessor().touchDown((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchUp((int) screen.x, (int) screen.y, 0, Input.Buttons.LEFT);
        });
    }

    /** Taps the middle of the actor as a player would (it must be on top there). */
    public static void tap(Actor actor) {
        Vector2 p = call(() -> actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        tap(actor.getStage(), p.x, p.y);
    }

    /** The first visible actor under the group whose text, label or button, equals the given one. */
    public static Actor findText(Group group, String text) {
        return find(group, a -> (a instanceof Label && text.contentEquals(((Label) a).getText()))
                || (a instanceof TextButton && text.contentEquals(((TextButton) a).getText())));
    }

    /** The first visible actor that matches, waiting up to 5 s for panels that slide or fade in. */
    public static Actor find(Group group, Predicate<Actor> predicate) {
        long end = System.currentTimeMillis() + 5000;
        Actor found = call(() -> find0(group, predicate));
        while (found == null && System.currentTimeMillis() < end) {
            sleep(50);
            found = call(() -> find0(group, predicate));
        }
        return found;
    }

    private static Actor find0(Group group, Predicate<Actor> predicate) {
        for (Actor child : group.getChildren()) {
            if (!child.isVisible())
                continue;
            if (predicate.test(child))
                return child;
            if (child instanceof Group) {
                Actor found = find0((Group) child, predicate);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Reads a field that the game keeps to itself, such as a screen's stage. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name + " in " + object.getClass());
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        file.delete();
    }
}
