/*
 * Plays one Medium game through the pause menu and its panels, checking both the world state and
 * what reaches disk and preferences. The tests run in name order on shared static state; most
 * pause first and resume at the end, so the next test finds the game running. Saves are checked by
 * reading back the save file, the saved-games list and preference keys. The autosave's ad call is
 * counted through a platform adapter installed before the game starts. The last test changes the
 * language, which closes the application, so no test can run after it.
 */
package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.belnenex.factorycontrolinc.handlers.PlatformCallAdapter;
import com.belnenex.factorycontrolinc.screens.data.SavedGameList;
import com.belnenex.factorycontrolinc.utils.ui.SliderX;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.ui.PauseMenu;
import com.belnenex.factorycontrolinc.world.ui.layouts.ColorSlider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;

/**
 * Pause and resume, save and stay, in-game settings, floor style, the autosave with its
 * ad call, save and quit, and last a language change that saves and closes the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseSaveGameTest {
    /**
     * Counts showAd calls from the adapter; e_ compares it before and after each autosave.
     */
    private static int adsShown;
    private static GameWorld world;
    private static PauseMenu pauseMenu;
    private static Stage stage;

    @BeforeClass
    public static void newGame() throws Exception {
        // The game is launched with the counting adapter before pastTutorial, whose own start
        // finds the game already running, so this adapter stays in place.
        start(false, new PlatformCallAdapter() {
            @Override
            public void showAd() {
                adsShown++;
            }
        });
        // Read before the new game starts; pastTutorial starts it on this same gameWorld object,
        // so these references stay valid.
        world = handler.screens.gameWorld;
        pauseMenu = world.ui.pauseMenu;
        stage = world.ui.stage;
        NewGame.pastTutorial("Medium");
        // The tutorial is off, and Medium appears as difficulty level 1.
        assertFalse(world.tutorialOn);
        assertEquals(1, world.data.difficultyLevel);
    }

    @Test
    public void a_pauseStopsTheGameUntilResume() {
        // Pausing stops the world at once, before the menu has finished appearing.
        tap(world.ui.pauseBtn);
        assertFalse(world.running);
        waitFor(() -> pauseMenu.clickable);
        // An unchanged gameTime over 20 frames shows that no update ran while paused.
        int time = call(() -> world.data.gameTime);
        frames(20);
        assertEquals(time, (int) call(() -> world.data.gameTime));
        // a tap on the dim backdrop beside the menu does nothing
        tap(stage, 100, 100);
        frames(10);
        assertTrue(pauseMenu.clickable);
        assertTrue(call(() -> pauseMenu.groupEx.isVisible()));

        // Resume hides the menu and restarts the world; gameTime must then pass the frozen value
        // by more than 10.
        tapText(handler.local.get("resume"));
        waitFor(() -> world.running && !pauseMenu.groupEx.isVisible());
        waitFor(() -> world.data.gameTime > time + 10);
    }

    @Test
    public void b_saveKeepsTheGamePausedAndWritesItsFiles() throws Exception {
        pause();
        // A distinctive money value tells this save apart from any older one.
        run(() -> world.data.money = 123_456);
        Actor save = findText(pauseMenu.groupEx, handler.local.get("save"));
        tap(save);
        // a second tap while the first save runs is ignored
        tap(save);
        // Saving makes the menu unclickable while it runs and clickable again after, so the test
        // waits for both changes.
        waitFor(() -> !pauseMenu.clickable);
        waitFor(() -> pauseMenu.clickable, 30);
        overlayGone();
        // Saving leaves the game paused with the menu still showing.
        assertFalse(world.running);
        assertTrue(call(() -> pauseMenu.groupEx.isVisible()));
        WorldData saved = NewGame.readWorld(world);
        assertEquals(123_456, saved.money);
        // The saved gameTime equals the live one because the world stayed paused.
        assertEquals((int) call(() -> world.data.gameTime), saved.gameTime);

        // A second save with a new value must overwrite the same file, and the game list must
        // still hold one entry with this file name and difficulty 1.
        run(() -> world.data.money = 654_321);
        tap(save);
        waitFor(() -> !pauseMenu.clickable);
        waitFor(() -> pauseMenu.clickable, 30);
        overlayGone();
        assertEquals(654_321, NewGame.readWorld(world).money);
        SavedGameList list = new SavedGameList();
        NewGame.read(list, new File(gameData, "gamelist"));
        assertEquals(1, list.games.size);
        assertEquals(world.data.fileName, list.games.first().fileName);
        assertEquals(1, list.games.first().difficultyLevel);

        tapText(handler.local.get("resume"));
        waitFor(() -> world.running);
    }

    @Test
    public void c_settingsFromPauseMenuSwitchFps() {
        pause();
        tapText(handler.local.get("setting"));
        // The settings panel belongs to the main menu and is reused in game, so its private fields
        // are read by reflection.
        Object settings = handler.screens.mainMenu.settingUi;
        waitFor(() -> field(settings, "clickable"));
        Actor fps = call(() -> field(settings, "fpsToggle"));
        boolean before = handler.showFps;
        tap(fps);
        frames(2);
        // The toggle flips three places together: the handler flag, the stored preference and the
        // world's own copy.
        assertEquals(!before, handler.showFps);
        assertEquals(!before, call(() -> handler.preferences.getBoolean("show_fps")));
        assertEquals(!before, world.showFps);

        // a tap on the backdrop closes the panel and leaves the pause menu
        tap(stage, 60, 60);
        waitFor(() -> ((Actor) field(settings, "groupEx")).getStage() == null);
        tapText(handler.local.get("resume"));
        waitFor(() -> world.running);
    }

    @Test
    public void d_floorStyleAppliesAndStoresOrCancelRestores() {
        pause();
        tapText(handler.local.get("floorStyle"));
        Object floor = call(() -> field(world.ui, "floorColorUi"));
        waitFor(() -> field(floor, "clickable"));
        SelectBox<String> type = call(() -> field(floor, "typeSelectBox"));
        // Choosing entry 3 changes the renderer's draw type at once, before apply.
        chooseFrom(type, 3);
        assertEquals(3, world.renderer.floorDrawType);
        SliderX red = call(() -> ((ColorSlider) field(floor, "redSlider")).slider);
        // A tap near the left end sets red close to 0; the renderer uses the slider value over
        // 255, so 3 gives about 0.012.
        tapLeftEnd(red);
        int r = red.getValue();
        assertTrue(r < 5);
        assertEquals(r / 255f, world.renderer.floorColor.r, 0.001f);
        // Apply stores the type, colour channels and light intensity; green stays 255 and
        // intensity 70 because this test does not touch them.
        tapText(field(floor, "groupEx"), handler.local.get("apply"));
        waitFor(() -> pauseMenu.clickable);
        assertEquals(3, (int) call(() -> handler.preferences.getInteger("floor_draw_type")));
        assertEquals(r, (int) call(() -> handler.preferences.getInteger("floor_color_r", -1)));
        assertEquals(255, (int) call(() -> handler.preferences.getInteger("floor_color_g", -1)));
        assertEquals(70, (int) call(() -> handler.preferences.getInteger("floor_light_intensity", -1)));

        // another style tried, then cancelled: the applied one comes back and stays stored
        tapText(handler.local.get("floorStyle"));
        waitFor(() -> field(floor, "clickable"));
        chooseFrom(type, 2);
        SliderX green = call(() -> ((ColorSlider) field(floor, "greenSlider")).slider);
        tapLeftEnd(green);
        // The preview is live: green near 0 and type 2 show before cancel.
        assertTrue(world.renderer.floorColor.g < 0.1f);
        assertEquals(2, world.renderer.floorDrawType);
        tapText(field(floor, "groupEx"), handler.local.get("cancel"));
        waitFor(() -> pauseMenu.clickable);
        // Cancel brings back the applied type 3 and full green, and leaves the stored preferences
        // as they were.
        assertEquals(3, world.renderer.floorDrawType);
        assertEquals(1f, world.renderer.floorColor.g, 0.001f);
        assertEquals(3, (int) call(() -> handler.preferences.getInteger("floor_draw_type")));
        assertEquals(255, (int) call(() -> handler.preferences.getInteger("floor_color_g", -1)));

        tapText(handler.local.get("resume"));
        waitFor(() -> world.running);
    }

    @Test
    public void e_autosaveComesEverySixMinutesOfPlayAndCallsTheAd() throws Exception {
        // Two autosaves in a row show that it repeats, each adding exactly one ad call.
        for (int save = 1; save <= 2; save++) {
            int shown = adsShown;
            // Runs the world's updates on the game thread until gameTime reaches the next multiple
            // of 21600, where the test expects the autosave.
            int time = call(() -> {
                // the world's own update steps, as the game loop runs them
                do
                    world.update();
                while (world.data.gameTime % 21600 != 0);
                return world.data.gameTime;
            });
            // The autosave stops the world while it writes, and the test waits until the world
            // runs again.
            assertFalse(world.running);
            waitFor(() -> world.running, 30);
            overlayGone();
            assertEquals(shown + 1, adsShown);
            // The save file holds the gameTime at which the autosave fired.
            assertEquals(time, NewGame.readWorld(world).gameTime);
        }
    }

    @Test
    public void f_saveAndQuitReturnsToMenuAndContinueResumes() throws Exception {
        pause();
        run(() -> world.data.money = 777_777);
        Actor quit = findText(pauseMenu.groupEx, handler.local.get("saveQuit"));
        // The second tap arrives while the first save runs and must not disturb the return to the
        // menu.
        tap(quit);
        tap(quit);
        waitFor(() -> launcher.getScreen() == handler.screens.mainMenu, 30);
        // The save made on quitting holds the money set just before.
        assertEquals(777_777, NewGame.readWorld(world).money);

        Stage menu = handler.screens.mainMenu.stage;
        // Continue reopens the same world with the saved money and without the pause menu.
        tap(findText(menu.getRoot(), handler.local.get("continue")));
        waitFor(() -> launcher.getScreen() == world && world.running, 30);
        overlayGone();
        assertEquals(777_777, world.data.money);
        assertFalse(call(() -> pauseMenu.groupEx.isVisible()));
    }

    @Test
    public void g_languageChangeInGameSavesThenClosesTheGame() throws Exception {
        pause();
        run(() -> world.data.money = 424_242);
        tapText(handler.local.get("setting"));
        Object settings = handler.screens.mainMenu.settingUi;
        waitFor(() -> field(settings, "clickable"));
        // Entry 2 of the language list, which the preference check below reads back as German.
        chooseFrom(call(() -> field(settings, "langSelectBox")), 2);
        // Forty frames let the confirm dialog appear before its yes button is searched for.
        frames(40);
        tapText(stage.getRoot(), handler.local.get("yesBtn"));
        // the world is saved before the game tells the player it will close
        waitFor(() -> ((Actor) field(world.ui.confirmUi, "okBtn")).isVisible() && world.ui.confirmUi.groupEx.hasParent(), 30);
        assertEquals(424_242, NewGame.readWorld(world).money);
        assertEquals("German", call(() -> handler.preferences.getString("language_name")));
        frames(40);
        tapText(world.ui.confirmUi.groupEx, handler.local.get("ok"));
        long end = System.currentTimeMillis() + 20_000;
        // Polls the private running flag of Gdx.app for up to 20 seconds after OK; closing the
        // application clears it.
        while ((boolean) field(Gdx.app, "running") && System.currentTimeMillis() < end)
            sleep(50);
        assertFalse(field(Gdx.app, "running"));
    }

    /** Waits until the saving overlay, which swallows taps, has faded away. */
    private static void overlayGone() {
        waitFor(() -> ((Actor) field(world.ui, "savingUi")).getStage() == null);
    }

    /**
     * Taps pause and waits until the menu takes taps; most tests start with this.
     */
    private static void pause() {
        tap(world.ui.pauseBtn);
        waitFor(() -> pauseMenu.clickable);
    }

    private static void tapText(String text) {
        tapText(pauseMenu.groupEx, text);
    }

    /**
     * Fails with the text as its message when no actor shows it, rather than tapping null.
     */
    private static void tapText(Group group, String text) {
        Actor actor = findText(group, text);
        assertNotNull(text, actor);
        tap(actor);
    }

    /** Opens the select box and taps the given line of its list. */
    private static void chooseFrom(SelectBox<String> box, int index) {
        tap(box);
        frames(20);
        List<String> list = call(() -> box.getScrollPane().getList());
        Vector2 p = call(() -> {
            // Scans the open list from its top edge down, one unit at a time, for the first y that
            // falls in the wanted entry, then taps half a line below it so the tap lands inside
            // that entry.
            for (float y = list.getHeight(); y > 0; y--)
                if (list.getItemIndexAt(y) == index)
                    return list.localToStageCoordinates(new Vector2(list.getWidth() / 2, y - list.getItemHeight() / 2));
            throw new AssertionError("no line " + index);
        });
        tap(stage, p.x, p.y);
        frames(20);
        // The box must report the chosen index after the tap.
        assertEquals(index, (int) call(box::getSelectedIndex));
    }

    /**
     * Taps 2 units in from the slider's left edge, at half its height, converted to stage
     * coordinates.
     */
    private static void tapLeftEnd(Actor slider) {
        Vector2 p = call(() -> slider.localToStageCoordinates(new Vector2(2, slider.getHeight() / 2)));
        tap(stage, p.x, p.y);
    }
}
