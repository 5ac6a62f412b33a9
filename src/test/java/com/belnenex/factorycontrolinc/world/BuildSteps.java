package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.belnenex.factorycontrolinc.screens.MainMenu;
import com.belnenex.factorycontrolinc.world.data.BuildingData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;
import com.belnenex.factorycontrolinc.world.ui.popups.ItemSelectionUi;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * What a player does in the world, for the world game tests: taps on tiles go through the world's
 * input processor at the screen point the game camera shows the tile at, taps on the bottom bar,
 * the direction pad and the item picker go to their actors.
 */
final class BuildSteps {
    static GameWorld world;
    private static Object lastTile, lastActor;
    private static long lastTileTime, lastActorTime;

    private BuildSteps() {
    }

    /** Pause menu, Save & Quit, back on the main menu. */
    static void saveAndQuit() {
        tap(world.ui.pauseBtn);
        tapUntil(() -> findText(world.ui.stage.getRoot(), handler.local.get("saveQuit")),
                () -> call(() -> launcher.getScreen() == handler.screens.mainMenu));
    }

    /** Play, the saved game in this slot of the list, Load Game; waits until the world runs. */
    static void loadGame(int slot) {
        MainMenu menu = handler.screens.mainMenu;
        tapUntil(() -> findText(menu.stage.getRoot(), handler.local.get("play")),
                () -> findText(menu.stage.getRoot(), handler.local.get("newGame")) != null);
        tapUntil(() -> find(menu.stage.getRoot(), a -> String.valueOf(100 + slot).equals(a.getName())),
                () -> findText(menu.stage.getRoot(), handler.local.get("loadGame")) != null);
        tapUntil(() -> findText(menu.stage.getRoot(), handler.local.get("loadGame")), BuildSteps::worldRuns);
    }

    private static boolean worldRuns() {
        return call(() -> launcher.getScreen() == world && world.loaded && world.running
                && ((Actor) field(world.ui, "savingUi")).getStage() == null);
    }

    /** Taps the actor again every half second (panels ignore taps while they slide) until the condition holds. */
    static void tapUntil(Supplier<Actor> actor, BooleanSupplier condition) {
        for (int i = 0; i < 40; i++) {
            Actor a = actor.get();
            run(() -> {
                if (a != null && a.getStage() != null)
                    touch(a);
            });
            sleep(500);
            if (condition.getAsBoolean())
                return;
        }
        throw new AssertionError("the tap never took effect");
    }

    /** Where the game camera shows the middle of this tile, in window pixels from the top left. */
    static Vector2 onScreen(float row, float column) {
        return call(() -> {
            Vector2 v = world.gameCamera.viewport.project(new Vector2(column * 64 + 32, -row * 64 - 32));
            return v.set(v.x, Gdx.graphics.getHeight() - v.y);
        });
    }

    static void tapTile(int row, int column) {
        tapTimes(row, column, 1);
    }

    static void doubleTapTile(int row, int column) {
        tapTimes(row, column, 2);
    }

    private static void tapTimes(int row, int column, int times) {
        lastTileTime = spaced(lastTile, lastTile = row * 1000 + column, lastTileTime);
        Vector2 p = onScreen(row, column);
        run(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            for (int i = 0; i < times; i++) {
                input.touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
                input.touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
            }
        });
    }

    /** Two taps on the same tile or by the same listener within 0.4 s count as a double tap. */
    private static long spaced(Object last, Object next, long lastTime) {
        long wait = lastTime + 450 - System.currentTimeMillis();
        if (next.equals(last) && wait > 0)
            sleep(wait);
        return System.currentTimeMillis();
    }

    private static void tapActor(Actor a, Object listener) {
        lastActorTime = spaced(lastActor, lastActor = listener, lastActorTime);
        run(() -> touch(a));
    }

    /** Drags one finger over the world from one window point to another. */
    static void drag(int x0, int y0, int x1, int y1) {
        run(() -> Gdx.input.getInputProcessor().touchDown(x0, y0, 0, Input.Buttons.LEFT));
        for (int i = 1; i <= 10; i++) {
            int x = x0 + (x1 - x0) * i / 10, y = y0 + (y1 - y0) * i / 10;
            run(() -> Gdx.input.getInputProcessor().touchDragged(x, y, 0));
        }
        run(() -> Gdx.input.getInputProcessor().touchUp(x1, y1, 0, Input.Buttons.LEFT));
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
        Vector2 from = onScreen(r, c), to = onScreen(toR, toC);
        run(() -> {
            for (int i = 1; i <= 10; i++)
                Gdx.input.getInputProcessor().touchDragged((int) (from.x + (to.x - from.x) * i / 10f),
                        (int) (from.y + (to.y - from.y) * i / 10f), 0);
        });
        frames(2);
        touch(toR, toC, false);
        frames(2);
    }

    private static void touch(int r, int c, boolean down) {
        Vector2 p = onScreen(r, c);
        run(() -> {
            if (down)
                Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
            else
                Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
        });
    }

    /** Taps the building slot of this type in the bottom bar. */
    static void tool(int type) {
        ItemSlotImage slot = world.ui.overlay.buildingSlots[ItemHandler.buildings.indexOfKey(type)];
        tapActor(slot, slot);
    }

    /** Taps an arrow of the direction pad: 0 forward, 1 upward, 2 backward, 3 downward. */
    static void direction(int id) {
        tapActor(world.ui.overlay.directions[id], id);
    }

    static void tapOverlay(String name) {
        tapActor(field(world.ui.overlay, name), name);
    }

    /** A tap on the middle of the actor through the input processor; on the render thread. */
    static void touch(Actor a) {
        Vector2 p = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
        Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
        Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
    }

    /** The picker's slots in the order shown, by item id ("0" is the empty choice). */
    static String pickerIds() {
        ItemSelectionUi picker = world.ui.itemSelectionUi;
        return call(() -> {
            StringBuilder ids = new StringBuilder();
            for (Actor a : ((Group) picker.slots.first().getParent()).getChildren())
                ids.append(a.getName()).append(' ');
            return ids.toString().trim();
        });
    }

    static void pick(int itemId, boolean doubleTap) {
        ItemSelectionUi picker = world.ui.itemSelectionUi;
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
            boolean built = world.builder.build(r, c, type, Directions.directions[dir], module);
            world.renderer.validate(true, true);
            return built;
        });
    }

    static Block block(int row, int column) {
        return call(() -> world.dataHandler.mapArray[row][column]);
    }

    static int money() {
        return call(() -> world.data.money);
    }

    static int cost(int type, int module) {
        return ItemHandler.getBuildingModule(type, module).cost;
    }

    static int stored(int item) {
        return call(() -> ItemHandler.getItemData(item).storedUnit);
    }

    /** Waits until a collector stores this item: its stock rises (suppliers take it ten at a time). */
    static void waitForDeposit(int item) {
        int[] last = {stored(item)};
        waitFor(() -> {
            int now = ItemHandler.getItemData(item).storedUnit;
            boolean up = now > last[0];
            last[0] = now;
            return up;
        }, 60);
    }

    /** Unlocks a building module the way a finished research does (ResearchHandler.researchCompleted, case 1). */
    static void unlock(int type, int module) {
        run(() -> {
            for (BuildingData bd : world.data.buildingData)
                if (bd.type == type)
                    bd.unlocked[module] = true;
            ItemHandler.buildings.get(type).available = true;
            ItemHandler.getBuildingModule(type, module).available = true;
            world.ui.overlay.resetBuildingMenu();
        });
    }

    /** What a finished item research does (case 2). */
    static void unlockItem(int id) {
        run(() -> ItemHandler.getItemTypeNotNull(id).data.unlocked = true);
    }
}
