package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.DataInput;
import com.belnenex.factorycontrolinc.TestGame;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.data.WorldData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Starts a new game from the main menu as a player does: Play, New Game, a difficulty, Start. */
final class NewGame {
    private NewGame() {
    }

    static GameWorld start(String difficulty) {
        Group menu = handler.screens.mainMenu.stage.getRoot();
        tap(waitText(menu, handler.local.get("play")));
        tap(waitText(menu, handler.local.get("newGame")));
        Actor start = waitText(menu, handler.local.get("start"));
        // in the dialog, now shown: the saved games listed under it show their difficulty too
        tap(waitText(field(handler.screens.mainMenu.loadGameUi, "newGameGroup"), difficulty));
        tap(start);
        GameWorld world = handler.screens.gameWorld;
        waitFor(() -> launcher.getScreen() == world && world.loaded && world.running, 60);
        // the "creating" overlay swallows taps until it has faded away
        waitFor(() -> ((Actor) field(world.ui, "savingUi")).getStage() == null);
        return world;
    }

    /** Starts the game unless it runs, then a new game for a player who has seen the tutorial. */
    static GameWorld pastTutorial(String difficulty) throws IOException {
        TestGame.start();
        run(() -> handler.preferences.putBoolean("first_time", false).flush());
        return start(difficulty);
    }

    /** The world as its save file holds it. */
    static WorldData readWorld(GameWorld world) throws IOException {
        WorldData data = new WorldData();
        read(data, new File(gameData, world.data.fileName));
        return data;
    }

    static void read(FileLoader.Serializable data, File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            new DataReader().init(data, new DataInput(in));
        }
    }

    /** Waits until a control with this text shows and its panel has stopped moving in. */
    static Actor waitText(Group group, String text) {
        long end = System.currentTimeMillis() + 30_000;
        Actor actor;
        while ((actor = findText(group, text)) == null || moving(actor)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no " + text);
            sleep(50);
        }
        return actor;
    }

    /** Waits until the actor and its parents have ended their moves and fades. */
    static void still(Actor actor) {
        long end = System.currentTimeMillis() + 30_000;
        while (moving(actor)) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("still moving: " + actor);
            sleep(50);
        }
    }

    private static boolean moving(Actor actor) {
        return call(() -> {
            for (Actor a = actor; a != null; a = a.getParent())
                if (a.getActions().size > 0)
                    return true;
            return false;
        });
    }
}
