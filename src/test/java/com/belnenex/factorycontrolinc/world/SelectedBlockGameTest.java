/*
 * Drives a running game through its input helpers to build a small factory, save it with a moved
 * camera and a chosen belt module, start and save a second game, and load the first one back. It
 * then checks how the loaded game's selected block responds to taps, arrows and overlay buttons.
 * The setup runs once in buildSaveAndLoad, and the static fields keep what was read before saving
 * so the first test can compare. All tests share that one world and run in name order, each
 * relying on the blocks, rotations and money left by the ones before, so renaming or reordering
 * them changes what later tests see.
 */
package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static com.belnenex.factorycontrolinc.world.BuildSteps.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.entities.buildings.Supplier;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;
import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * In a loaded game: a factory is built in one new game, saved, a second game is started and
 * saved, and the first is loaded from the list; its blocks are then selected and changed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SelectedBlockGameTest {
    /**
     * Save name of the first game; test a compares it to show that the entry loaded by index is
     * that game.
     */
    private static String fileName;
    private static Vector2 cameraAtSave;
    private static float zoomAtSave;

    /**
     * Runs once for the class; every tile the tests touch is built here.
     */
    @BeforeClass
    public static void buildSaveAndLoad() throws Exception {
        world = NewGame.pastTutorial("Easy");
        // Each call takes a building id and a module; module 1 of the belt and of the generator
        // are unlocked so that the belt picker and the upgrade in test e can reach them.
        unlock(4, 1);
        unlock(8, 0);
        unlock(16, 0);
        unlock(256, 0);
        unlock(2048, 1);
        // A generator fed with coal by an arm.
        tool(2048);
        tapTile(0, 12);
        tool(1);
        tapTile(3, 11);
        tool(4);
        tapTile(3, 12);
        tapTile(3, 13);
        tool(2);
        tapTile(3, 14);
        tool(32);
        direction(1);
        tapTile(2, 12);
        // Iron ore and coal into a smelter by one arm, iron plates out by another.
        tool(128);
        tapTile(6, 16);
        tool(1);
        direction(0);
        tapTile(9, 15);
        tool(4);
        tapTile(9, 16);
        tapTile(9, 17);
        tapTile(9, 18);
        tool(2);
        tapTile(9, 19);
        tool(32);
        direction(1);
        tapTile(8, 16);
        direction(0);
        tapTile(6, 18);
        tool(4);
        tapTile(6, 19);
        tool(2);
        tapTile(6, 20);
        // Blocks to select later.
        tool(8);
        tapTile(0, 2);
        tapTile(0, 5);
        tool(256);
        tapTile(5, 2);
        tool(16);
        tapTile(1, 8);
        tool(4);
        tapTile(4, 8);
        tool(32);
        tapTile(4, 10);
        tool(2);
        tapTile(8, 8);
        // Calling tool again with the held id drops the tool, so later taps select blocks instead
        // of building; the same pair of calls brackets each build in the tests.
        tool(2);
        // The suppliers are cast outside run so that the lambda captures them; their item slots
        // are then set on the render thread.
        Supplier coal = (Supplier) block(3, 11), ore = (Supplier) block(9, 15);
        run(() -> {
            coal.setItem(0, 1);
            ore.setItem(0, 2);
            ore.setItem(1, 1);
        });
        // The belt tool on its second module, a moved and zoomed camera.
        ItemSlotImage belt = world.ui.overlay.buildingSlots[ItemHandler.buildings.indexOfKey(4)];
        Actor picker = field(world.ui.overlay, "moduleSelectionGroup");
        // Two taps on the belt slot open the module picker; waitFor holds until the picker is
        // shown and its opening action has ended, so the next tap lands on a settled picker.
        tap(belt);
        tap(belt);
        waitFor(() -> picker.isVisible() && !picker.hasActions());
        // Slot 1 picks module 1, which test a sees as the slot name "4-1" and as a saved selection
        // of 1.
        tap(((ItemSlotImage[]) field(world.ui.overlay, "selectionSlots"))[1]);
        // Drops the belt tool so that the drag below pans the camera.
        tool(4);
        drag(700, 300, 660, 330);
        // The scroll goes straight to the input processor on the render thread and changes the
        // zoom that gets saved.
        run(() -> Gdx.input.getInputProcessor().scrolled(0, 1));
        // Read inside call on the render thread and copied into a new Vector2, so the values
        // outlive the camera of this world.
        cameraAtSave = call(() -> new Vector2(world.gameCamera.camera.position.x, world.gameCamera.camera.position.y));
        zoomAtSave = world.gameCamera.camera.zoom;
        fileName = world.data.fileName;
        saveAndQuit();

        // A second saved game adds another entry to the load list, so loading by index has to pick
        // the right one.
        NewGame.pastTutorial("Easy");
        saveAndQuit();
        loadGame(0);
    }

    @Test
    public void a_theLoadedFactoryIsAsSavedAndRuns() {
        assertEquals(fileName, world.data.fileName);
        // Position may drift by up to one unit through save and load, while zoom must match
        // exactly.
        assertEquals(cameraAtSave.x, world.gameCamera.camera.position.x, 1);
        assertEquals(cameraAtSave.y, world.gameCamera.camera.position.y, 1);
        assertEquals(zoomAtSave, world.gameCamera.camera.zoom, 0);
        int index = ItemHandler.buildings.indexOfKey(4);
        // The slot name carries building id and module, so "4-1" shows the overlay restored module
        // 1 of the belt.
        assertEquals("4-1", world.ui.overlay.buildingSlots[index].getName());
        assertEquals(1, world.data.uiSelectedBuildings[index]);
        // One module-0 generator gives 400 × 30 = 12000, showing that the generator and the power
        // total were rebuilt on load.
        assertEquals(400 * 30, world.powerHandler.maxPower);

        // Iron plates come out of the smelter onto the belt and into storage.
        waitForDeposit(51);

        int money = money();
        tool(4);
        // The belt tool builds the restored module 1, so the price taken is cost(4, 1), not the
        // module-0 price.
        tapTile(4, 12);
        assertEquals(1, block(4, 12).module);
        assertEquals(money - cost(4, 1), money());
        // Drops the tool again so that test b starts with taps that select.
        tool(4);
    }

    @Test
    public void b_aTapSelectsABlockAndASecondTapOrAnEmptyTileDropsIt() {
        tapTile(9, 17);
        Block belt = block(9, 17);
        assertSame(belt, world.builder.selectedBlock);
        assertTrue(((Actor) field(world.ui.overlay, "deleteBtn")).isVisible());
        assertTrue(((Actor) field(world.ui.overlay, "upgradeBtn")).isVisible());
        assertTrue(((Actor) field(world.ui.overlay, "clearBtn")).isVisible());
        assertTrue(world.ui.overlay.directionUi.isVisible());
        tapTile(9, 17);
        assertNull(world.builder.selectedBlock);
        assertFalse(((Actor) field(world.ui.overlay, "deleteBtn")).isVisible());

        tapTile(7, 17);
        assertSame("any tile of a smelter selects it", block(6, 16), world.builder.selectedBlock);
        assertFalse(world.ui.overlay.directionUi.isVisible());
        tapTile(2, 8);
        assertSame("the second half of a balancer selects the first", block(1, 8), world.builder.selectedBlock);
        // (4,13) is empty, so a tap there clears any selection; later tests use it the same way.
        tapTile(4, 13);
        assertNull(world.builder.selectedBlock);
    }

    @Test
    public void c_theArrowsRotateTheSelectedBlock() {
        // Index 3 turns the belt downward; test d relies on this belt still facing that way.
        tapTile(4, 8);
        direction(3);
        assertSame(Directions.downward, block(4, 8).direction);

        tapTile(4, 10);
        direction(1);
        RoboticArm arm = (RoboticArm) block(4, 10);
        assertSame(Directions.upward, arm.direction);
        assertEquals(5, arm.inR);
        assertEquals(3, arm.outR);

        // A balancer turned across needs a free tile for its second half.
        tapTile(1, 8);
        // Turned upward, the balancer's second half moves from (2,8) to (1,9) and (2,8) is left
        // empty.
        direction(1);
        assertSame(Directions.upward, block(1, 8).direction);
        assertSame(block(1, 8), ((BeltBalancer) block(1, 9)).secondary);
        assertNull(block(2, 8));
        // A belt built on the freed (2,8) blocks the balancer's way back, so direction(0) leaves
        // it upward.
        tapTile(4, 13);
        tool(4);
        tapTile(2, 8);
        tool(4);
        tapTile(1, 8);
        direction(0);
        assertSame(Directions.upward, block(1, 8).direction);
        tapTile(1, 8);

        // An arm keeps taking from an underground exit that is turned.
        tool(32);
        direction(3);
        tapTile(1, 5);
        tool(32);
        RoboticArm taker = (RoboticArm) block(1, 5);
        assertTrue(taker.inS);
        tapTile(0, 5);
        direction(1);
        assertSame(Directions.upward, block(0, 5).direction);
        assertTrue(taker.inS);
        tapTile(0, 5);

        // Nothing turns while the block is off screen.
        tapTile(4, 8);
        // A 900-pixel drag moves (4,8) off screen; the reverse drag brings it back before the
        // selection is dropped.
        drag(1000, 250, 100, 250);
        direction(0);
        assertSame(Directions.downward, block(4, 8).direction);
        drag(300, 250, 1200, 250);
        tapTile(4, 8);
    }

    @Test
    public void d_theBlocksOwnArrowExtendsABeltLine() {
        // The belt faces downward from test c, so direction(3) is its own arrow: each press lays a
        // module-0 belt on the next tile, at (5,8), (6,8) and (7,8), and selects it.
        tapTile(4, 8);
        int money = money();
        direction(3);
        assertSame(Directions.downward, block(5, 8).direction);
        assertSame(block(5, 8), world.builder.selectedBlock);
        direction(3);
        direction(3);
        assertSame(block(7, 8), world.builder.selectedBlock);
        assertEquals(money - 3 * cost(4, 0), money());

        // The next tile holds a collector.
        direction(3);
        // (8,8) holds the collector built in setup, so the fourth press builds nothing, keeps
        // (7,8) selected and charges nothing.
        assertEquals(2, block(8, 8).type);
        assertSame(block(7, 8), world.builder.selectedBlock);
        assertEquals(money - 3 * cost(4, 0), money());
        tapTile(7, 8);
    }

    @Test
    public void e_theUpgradeButtonRaisesTheModuleForItsPrice() {
        tapTile(0, 12);
        int money = money(), maxPower = world.powerHandler.maxPower;
        tapOverlay("upgradeBtn");
        assertEquals(1, block(0, 12).module);
        // An upgrade charges only the difference of the two module prices, and maxPower grows by
        // the difference in powerProduced times the same factor 30 checked in test a.
        assertEquals(money - cost(2048, 1) + cost(2048, 0), money());
        assertEquals(maxPower + (PowerGenerator.powerProduced[1] - PowerGenerator.powerProduced[0]) * 30, world.powerHandler.maxPower);
        Actor upgrade = field(world.ui.overlay, "upgradeBtn");
        // Half alpha marks the button as unavailable because module 2 was never unlocked, so the
        // second tap leaves the module at 1.
        assertEquals("pg2 is locked", 0.5f, upgrade.getColor().a, 0);
        tapOverlay("upgradeBtn");
        assertEquals(1, block(0, 12).module);
        tapTile(0, 12);

        // Without the money nothing changes, and no alert shows.
        tapTile(3, 12);
        // With 100 money the belt upgrade is refused; the old total is restored before asserting
        // so that later tests keep their money.
        run(() -> world.data.money = 100);
        tapOverlay("upgradeBtn");
        run(() -> world.data.money = money);
        assertEquals(0, block(3, 12).module);
        tapTile(3, 12);
    }

    @Test
    public void f_theClearButtonReturnsHeldItemsToStorage() {
        Belt belt = (Belt) block(9, 18);
        // The clear check needs at least one held item.
        waitFor(() -> belt.itemCount[0] + belt.itemCount[1] > 0);
        tapTile(9, 18);
        Actor clear = field(world.ui.overlay, "clearBtn");
        // The counts, the touch and the recount run in one call, so no tick moves items between
        // them; e.g. 3 held with 10 stored must give 13 stored and 0 held.
        assertTrue(call(() -> {
            int held = belt.itemCount[0] + belt.itemCount[1];
            int before = ItemHandler.getItemData(1).storedUnit + ItemHandler.getItemData(2).storedUnit;
            touch(clear);
            int after = ItemHandler.getItemData(1).storedUnit + ItemHandler.getItemData(2).storedUnit;
            return held > 0 && belt.itemCount[0] + belt.itemCount[1] == 0 && after == before + held;
        }));
        tapTile(9, 18);

        tapTile(6, 16);
        tapOverlay("clearBtn");
        Furnace furnace = (Furnace) block(6, 16);
        assertEquals(0, furnace.inputItemsCount);
        assertEquals(0, furnace.outputItemCount);
        tapTile(6, 16);

        tapTile(5, 2);
        assertEquals("an assembler can't be cleared", 0.5f, clear.getColor().a, 0);
        tapTile(5, 2);
    }

    @Test
    public void g_aDoubleTapOpensTheBuildingsPopup() {
        // Each tile pairs with the popup at the same index; (7,17) reaches the smelter and (1,9)
        // the balancer through their second tiles.
        int[][] tiles = {{9, 15}, {0, 12}, {7, 17}, {5, 2}, {1, 9}};
        Object[] popups = {world.ui.supplierUi, world.ui.generatorUi, world.ui.furnaceUi, world.ui.assemblerUi, world.ui.beltBalancerUi};
        for (int i = 0; i < tiles.length; i++) {
            doubleTapTile(tiles[i][0], tiles[i][1]);
            assertSame(popups[i], field(world.ui, "currentPopUp"));
            // A tap on the dark background closes it and selects the block again.
            tap(world.ui.stage, 400, 950);
            assertNull(field(world.ui, "currentPopUp"));
            assertNotNull(world.builder.selectedBlock);
            // Clears the selection so that the next double tap starts with nothing selected.
            tapTile(4, 13);
        }
        doubleTapTile(9, 17);
        assertNull("belts have no popup", field(world.ui, "currentPopUp"));
        tapTile(9, 17);
    }

    @Test
    public void h_theBinDeletesTheSelectedBlockAndRefundsIt() {
        int money = money();
        // Deleting refunds the full build price, here the module-1 belt built in test a.
        tapTile(4, 12);
        tapOverlay("deleteBtn");
        assertNull(block(4, 12));
        assertEquals(money + cost(4, 1), money());

        // Deleting one underground end also removes its partner at (0,2); the refund expected is
        // one cost(8, 0) plus two cost(4, 0).
        tapTile(0, 5);
        tapOverlay("deleteBtn");
        assertNull(block(0, 5));
        assertNull(block(0, 2));
        assertEquals(money + cost(4, 1) + cost(8, 0) + 2 * cost(4, 0), money());

        // Kept before the delete so that the arm's target can be checked after the smelter is
        // gone.
        RoboticArm in = (RoboticArm) block(8, 16);
        tapTile(7, 17);
        tapOverlay("deleteBtn");
        assertNull(block(6, 16));
        assertNull(block(7, 17));
        assertNull(in.target);
        assertEquals(money + cost(4, 1) + cost(8, 0) + 2 * cost(4, 0) + cost(128, 0), money());

        // Nothing is deleted while the block is off screen.
        tapTile(3, 13);
        drag(1000, 250, 100, 250);
        tapOverlay("deleteBtn");
        assertNotNull(block(3, 13));
        drag(300, 250, 1200, 250);
        tapTile(3, 13);
    }
}
