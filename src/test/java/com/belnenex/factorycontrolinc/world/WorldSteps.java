package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.belnenex.factorycontrolinc.screens.MainMenu;
import com.belnenex.factorycontrolinc.world.data.BuildingData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.popups.ItemSelectionUi;
import com.belnenex.factorycontrolinc.world.values.Directions;

/** Steps in the world shared by the building-popup and edit-mode game tests. */
final class WorldSteps {

    private WorldSteps() {
    }

    static GameWorld world() {
        return handler.screens.gameWorld;
    }

    /** From the main menu: Play, New game, a difficulty and a name, Start; the world runs with no tutorial. */
    static GameWorld newGame(String name, int difficulty) {
        run(() -> handler.preferences.putBoolean("first_time", false).flush());
        MainMenu menu = handler.screens.mainMenu;
        Stage stage = field(menu, "stage");
        tap(findText(stage.getRoot(), handler.local.get("play")));
        waitText(stage, handler.local.get("newGame"));
        tap(findText(stage.getRoot(), handler.local.get("newGame")));
        waitText(stage, handler.local.get("start"));
        tap(find(stage.getRoot(), a -> String.valueOf(93 + difficulty).equals(a.getName())));
        TextField nameField = field(menu.loadGameUi, "gameNameField");
        run(() -> nameField.setText(name));
        tap(findText(stage.getRoot(), handler.local.get("start")));
        waitFor(() -> launcher.getScreen() == world() && world().loaded && world().running, 60);
        frames(60);
        return world();
    }

    /** Pause, "Save & Quit": the save is written and the main menu shows. */
    static void saveAndQuit() {
        GameWorld w = world();
        tap(w.ui.pauseBtn);
        waitFor(() -> w.ui.pauseMenu.clickable);
        tap(findText(w.ui.pauseMenu.groupEx, handler.local.get("saveQuit")));
        waitFor(() -> launcher.getScreen() == handler.screens.mainMenu, 30);
        frames(30);
    }

    /**
     * Leaves the world (save and quit), starts another new game and leaves it too, then loads the
     * first one from the saved-games list, so that it is read back from its file.
     */
    static GameWorld reload(String name) {
        saveAndQuit();
        newGame(name + " 2", 1);
        saveAndQuit();
        MainMenu menu = handler.screens.mainMenu;
        Stage stage = field(menu, "stage");
        tap(findText(stage.getRoot(), handler.local.get("play")));
        waitText(stage, handler.local.get("newGame"));
        int index = call(() -> {
            for (int i = 0; i < handler.savedGameList.games.size; i++)
                if (name.equals(handler.savedGameList.games.get(i).factoryName))
                    return i;
            return -1;
        });
        tap(find(stage.getRoot(), a -> String.valueOf(100 + index).equals(a.getName())));
        waitText(stage, handler.local.get("loadGame"));
        tap(findText(stage.getRoot(), handler.local.get("loadGame")));
        waitFor(() -> launcher.getScreen() == world() && world().loaded && world().running
                && name.equals(world().data.gameName), 60);
        frames(60);
        return world();
    }

    /** Waits until a text shows on the stage and its fade-in has ended. */
    static void waitText(Stage stage, String text) {
        for (int i = 0; i < 200 && findText(stage.getRoot(), text) == null; i++)
            sleep(50);
        frames(30);
    }

    /** Window pixels (from the top) of the centre of a tile, through the world camera. */
    private static Vector2 project(int r, int c) {
        Vector2 v = world().gameCamera.viewport.project(new Vector2(c * 64 + 32, -r * 64 - 32));
        // project gives y up from the bottom; input events count from the top.
        return v.set(v.x, Gdx.graphics.getHeight() - v.y);
    }

    static void touch(int r, int c, boolean down) {
        run(() -> {
            Vector2 p = project(r, c);
            if (down)
                Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
            else
                Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
        });
    }

    static void tapTile(int r, int c) {
        touch(r, c, true);
        touch(r, c, false);
        frames(2);
    }

    static void doubleTapTile(int r, int c) {
        tapTile(r, c);
        tapTile(r, c);
    }

    /** A long press on one tile, a drag to another and the release, as a finger does it. */
    static void longPressDrag(int r, int c, int toR, int toC) {
        drag(r, c, toR, toC, 800);
    }

    /** A finger put down on one tile, held for so long, moved to another and lifted. */
    static void drag(int r, int c, int toR, int toC, long hold) {
        touch(r, c, true);
        sleep(hold);
        frames(3);
        run(() -> {
            Vector2 from = project(r, c), to = project(toR, toC);
            for (int i = 1; i <= 10; i++)
                Gdx.input.getInputProcessor().touchDragged((int) (from.x + (to.x - from.x) * i / 10f),
                        (int) (from.y + (to.y - from.y) * i / 10f), 0);
        });
        frames(2);
        touch(toR, toC, false);
        frames(2);
    }

    /** The picker's slots in the order shown, by item id ("0" is the empty choice). */
    static String pickerIds() {
        ItemSelectionUi picker = world().ui.itemSelectionUi;
        return call(() -> {
            StringBuilder ids = new StringBuilder();
            for (Actor a : ((Group) picker.slots.first().getParent()).getChildren())
                ids.append(a.getName()).append(' ');
            return ids.toString().trim();
        });
    }

    static void pick(int itemId, boolean doubleTap) {
        ItemSelectionUi picker = world().ui.itemSelectionUi;
        waitFor(() -> picker.groupEx.isVisible() && picker.clickable);
        Actor slot = find(picker.groupEx, a -> a.getParent() != picker.groupEx && String.valueOf(itemId).equals(a.getName()));
        // A player's taps on two slots are further apart than a double tap.
        sleep(450);
        tap(slot);
        if (doubleTap)
            tap(slot);
        else
            tap(picker.selectBtn);
        waitFor(() -> !picker.groupEx.isVisible());
    }

    /** Places a block through the building tool's own calls, as a tap on the tile does (Builder.handleTap). */
    static boolean build(int r, int c, int type, int dir, int module) {
        return call(() -> {
            boolean built = world().builder.build(r, c, type, Directions.directions[dir], module);
            world().renderer.validate(true, true);
            return built;
        });
    }

    static Block block(int r, int c) {
        return call(() -> world().dataHandler.mapArray[r][c]);
    }

    /** What a finished building research does (ResearchHandler.researchCompleted case 1). */
    static void unlockBuilding(int type, int module) {
        run(() -> {
            for (BuildingData bd : world().data.buildingData)
                if (bd.type == type)
                    bd.unlocked[module] = true;
            ItemHandler.buildings.get(type).available = true;
            ItemHandler.getBuildingModule(type, module).available = true;
            world().ui.overlay.resetBuildingMenu();
        });
    }

    /** What a finished item research does (case 2). */
    static void unlockItem(int id) {
        run(() -> ItemHandler.getItemTypeNotNull(id).data.unlocked = true);
    }

    static int money() {
        return call(() -> world().data.money);
    }
}
