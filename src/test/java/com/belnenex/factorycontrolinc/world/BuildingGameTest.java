/*
 * Drives one shared game world through nine ordered JUnit tests, named a_ to i_ and run by name,
 * so each one starts from the state the one before it leaves: the camera view, the chosen tool,
 * unlocked modules and placed blocks. Input goes through the BuildSteps helpers, which feed taps
 * and drags to the world's input processor or to UI actors on the render thread. Results are read
 * back with call(). Most tests end by tapping their tool again so the next one starts with no
 * tool.
 */
package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static com.belnenex.factorycontrolinc.world.BuildSteps.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.world.entities.buildings.AngledBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.entities.buildings.Supplier;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltIn;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltOut;
import com.belnenex.factorycontrolinc.world.helper.EditModeBuilder;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.render.GameCamera;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;
import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** In a new game: the camera, the bottom bar, the direction pad and placing blocks by tapping tiles. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildingGameTest {

    /**
     * Every test shares this one world, made by NewGame.pastTutorial with the "Easy" setting and
     * stored in BuildSteps.world for the helpers.
     */
    @BeforeClass
    public static void newWorld() throws Exception {
        world = NewGame.pastTutorial("Easy");
    }

    @Test
    public void a_dragPansTheCameraAndTheWheelZoomsIt() {
        OrthographicCamera camera = world.gameCamera.camera;
        Vector2 start = call(() -> new Vector2(camera.position.x, camera.position.y));
        // World units per window pixel. The drag below moves the finger 300 px left and 100 px up,
        // so the camera goes 300·u right and, since window y grows downward and world y upward,
        // 100·u down.
        float unitsPerPixel = call(() -> world.gameCamera.viewArea.w / Gdx.graphics.getWidth());
        drag(900, 400, 600, 300);
        assertEquals(start.x + 300 * unitsPerPixel, camera.position.x, 0.5f);
        assertEquals(start.y - 100 * unitsPerPixel, camera.position.y, 0.5f);
        // A new window size keeps the view where it was.
        run(() -> world.screenSizeChanged(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        // Checked again after screenSizeChanged, which must keep the camera where the drag left
        // it.
        assertEquals(start.x + 300 * unitsPerPixel, camera.position.x, 0.5f);

        for (int i = 0; i < 3; i++)
            run(() -> Gdx.input.getInputProcessor().scrolled(0, -1));
        // The test expects three inward wheel steps to reach zoom 0.7 and the value to be mirrored
        // in the saved world data.
        assertEquals(0.7f, camera.zoom, 0.001f);
        assertEquals(camera.zoom, world.data.cameraZoom, 0);
        for (int i = 0; i < 10; i++)
            run(() -> Gdx.input.getInputProcessor().scrolled(0, -1));
        // Ten more inward steps stop at 0.5 instead of going lower.
        assertEquals(0.5f, camera.zoom, 0);
        for (int i = 0; i < 20; i++)
            run(() -> Gdx.input.getInputProcessor().scrolled(0, 1));
        // Twenty outward steps stop at GameCamera.maxZoomOut.
        assertEquals(GameCamera.maxZoomOut, camera.zoom, 0);

        // A long drag to the right stops at the left end of the world area.
        drag(300, 400, 1200, 400);
        // The drag would move the view past the world's left edge, so the view's x is expected to
        // stop at worldArea.x.
        assertEquals(world.dataHandler.worldArea.x, world.gameCamera.viewArea.x, 0.5f);

        // A line drawn with a long press scrolls the view while the finger stays at the edge.
        run(() -> world.gameCamera.setZoom(1));
        tool(4);
        Vector2 p = onScreen(4, 10);
        float x = camera.position.x;
        // The finger goes down and stays still until the edit-mode builder switches to line
        // drawing, which is how a long press is detected.
        run(() -> Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT));
        waitFor(() -> world.editModeBuilder.mode == EditModeBuilder.lineDrawMode);
        for (int i = 1; i <= 10; i++) {
            // Ten steps from the tile to window x 1275, where the finger then stays.
            int dx = (int) ((1275 - p.x) * i / 10);
            run(() -> Gdx.input.getInputProcessor().touchDragged((int) p.x + dx, (int) p.y, 0));
        }
        // While the finger is held at the edge, the camera keeps moving right; more than 100 units
        // shows the scrolling happened.
        waitFor(() -> camera.position.x > x + 100);
        run(() -> Gdx.input.getInputProcessor().touchUp(1275, (int) p.y, 0, Input.Buttons.LEFT));
        Actor commit = field(world.ui.editModeUi, "confirmBuildUi");
        // Waits until the confirm panel has finished its actions, because taps are ignored while
        // it slides.
        waitFor(() -> !commit.hasActions());
        // Taps the stage actor named "138" until the drawn line has no blocks left, so no pending
        // line carries over into later tests.
        tapUntil(() -> find(world.ui.stage.getRoot(), a -> "138".equals(a.getName())),
                () -> world.editModeBuilder.lineDrawHandler.lineBlocks.size == 0);
        // Tapping the selected tool again drops it.
        tool(4);

        // Back to the start view for the tiles of the next tests.
        run(() -> {
            // Restores zoom and camera position so that onScreen maps tiles to the same pixels in
            // every later test.
            world.gameCamera.setZoom(1);
            camera.position.set(start, 0);
            world.gameCamera.updateCamera();
        });
    }

    @Test
    public void b_aToolIsChosenFromTheBarAndDroppedWithNone() {
        tool(1);
        assertEquals(1, world.builder.currentBuilding);
        assertTrue(world.ui.overlay.directionUi.isVisible());
        Label price = field(world.ui.overlay, "buildingPrice");
        // The price label shows the module name and the cost with thousands separated by commas.
        assertEquals(ItemHandler.getBuildingModule(1, 0).name + "\n" + "32,000", price.getText().toString());

        tool(2048);
        assertEquals(2048, world.builder.currentBuilding);
        // Type 2048 hides the direction pad.
        assertFalse("generators have no direction", world.ui.overlay.directionUi.isVisible());
        tool(2048);
        assertEquals("a second tap drops the tool", 0, world.builder.currentBuilding);

        tool(4);
        // The bar's "none" actor drops the tool and hides the pad.
        tap(field(world.ui.overlay, "none"));
        assertEquals(0, world.builder.currentBuilding);
        assertFalse(world.ui.overlay.directionUi.isVisible());
    }

    @Test
    public void c_aDoubleTapOrASwipeUpOpensTheUnlockedModules() {
        // Unlocks module 1 of type 4, so the picker shows two of its modules.
        unlock(4, 1);
        int index = ItemHandler.buildings.indexOfKey(4);
        ItemSlotImage belt = world.ui.overlay.buildingSlots[index];
        Actor picker = field(world.ui.overlay, "moduleSelectionGroup");
        ItemSlotImage[] modules = field(world.ui.overlay, "selectionSlots");
        tap(belt);
        // Two taps in a row count as a double tap and open the module picker.
        tap(belt);
        // The picker slides in, so it is only used once it is visible and has no actions left.
        waitFor(() -> picker.isVisible() && !picker.hasActions());
        assertTrue(modules[0].isVisible() && modules[1].isVisible());
        assertFalse("belt2 is locked", modules[2].isVisible());

        tap(modules[1]);
        // Choosing module 1 renames the bar slot to "type-module" and records the choice in the
        // saved data.
        assertEquals("4-1", belt.getName());
        assertEquals(1, world.data.uiSelectedBuildings[index]);
        assertEquals(4, world.builder.currentBuilding);
        assertEquals(1, world.builder.currentModule);
        waitFor(() -> !picker.isVisible());

        Stage stage = world.ui.stage;
        ItemSlotImage supplier = world.ui.overlay.buildingSlots[ItemHandler.buildings.indexOfKey(1)];
        // A swipe of 120 stage units upward from inside the supplier slot opens its picker too.
        swipe(stage, supplier.localToStageCoordinates(new Vector2(50, 50)), 120);
        waitFor(() -> picker.isVisible() && !picker.hasActions());
        assertFalse("supplier1 is locked", modules[1].isVisible());
        // Once the finger leaves the slot, libGDX's ClickListener forgets the press point, so the
        // swipe must end 100 below the slot.
        swipe(stage, picker.localToStageCoordinates(new Vector2(70, 60)), -200);
        waitFor(() -> !picker.isVisible());
        // Type 4 is still the tool from the module pick, so this tap drops it.
        tool(4);
        assertEquals(0, world.builder.currentBuilding);
    }

    /** Drags one finger on the stage from this point by dy stage units. */
    private static void swipe(Stage stage, Vector2 from, float dy) {
        run(() -> {
            // stageToScreenCoordinates overwrites the vector it is given, so copies are passed to
            // keep from unchanged.
            Vector2 a = stage.stageToScreenCoordinates(new Vector2(from));
            Vector2 b = stage.stageToScreenCoordinates(new Vector2(from.x, from.y + dy));
            Gdx.input.getInputProcessor().touchDown((int) a.x, (int) a.y, 0, Input.Buttons.LEFT);
            // A midway drag point is sent first, so listeners see movement before the end point.
            Gdx.input.getInputProcessor().touchDragged((int) a.x, (int) ((a.y + b.y) / 2), 0);
            Gdx.input.getInputProcessor().touchDragged((int) b.x, (int) b.y, 0);
            Gdx.input.getInputProcessor().touchUp((int) b.x, (int) b.y, 0, Input.Buttons.LEFT);
        });
    }

    @Test
    public void d_eachBuildingTypeIsPlacedByATapAndPaid() {
        int[] types = {8, 16, 64, 256, 512, 1024};
        // These types start locked, so module 0 of each is unlocked before it is placed.
        for (int type : types)
            unlock(type, 0);
        // type, row, column (the underground belt takes a second tap for its exit)
        int[][] places = {{1, 0, 0}, {2, 0, 2}, {4, 0, 4}, {8, 0, 6}, {16, 2, 0}, {32, 2, 2}, {64, 2, 4},
                {128, 5, 0}, {256, 5, 3}, {512, 5, 6}, {1024, 5, 9}, {2048, 5, 12}};
        for (int[] p : places) {
            // Money and power are recorded before each placement, so each step checks only its own
            // change.
            int money = money(), fixedPower = world.powerHandler.totalFixedPowerUsage, maxPower = world.powerHandler.maxPower;
            tool(p[0]);
            tapTile(p[1], p[2]);
            // The cost is read after the tap, using the module the tool now has; type 4 keeps
            // module 1 from the previous test.
            int cost = cost(p[0], world.builder.currentModule);
            // The underground entry needs a second tap for its exit. From column 6 to column 8 one
            // tile lies between them, so one module-0 type-4 cost is added.
            if (p[0] == 8) {
                tapTile(p[1], p[2] + 2);
                cost += cost(4, 0);
            }
            Block b = block(p[1], p[2]);
            assertNotNull("type " + p[0], b);
            assertEquals(p[0], b.type);
            assertEquals("type " + p[0], money - cost, money());
            // Placing raises fixed power usage for every type except 2048, which instead raises
            // maxPower by 400 × 30 = 12,000.
            assertTrue(world.powerHandler.totalFixedPowerUsage > fixedPower || p[0] == 2048);
            if (p[0] == 2048)
                assertEquals(maxPower + 400 * 30, world.powerHandler.maxPower);
        }
        // Type 128 covers two by two tiles: tile (6,1) holds the same object as its anchor at
        // (5,0).
        assertTrue(block(6, 1) instanceof Building && block(6, 1) == block(5, 0));
        // The balancer tapped at (2,0) also fills (3,0), and the block there keeps the block at
        // (2,0) as its secondary.
        assertEquals(block(2, 0), ((BeltBalancer) block(3, 0)).secondary);

        // Mistakes that cost nothing: an occupied tile selects its block, a 2x2 footprint or a
        // balancer's second tile over a block, a tap off the map, no money.
        int money = money();
        tool(4);
        // A build tap on an occupied tile selects the block there and builds nothing.
        tapTile(0, 2);
        assertEquals(2, block(0, 2).type);
        assertSame(block(0, 2), world.builder.selectedBlock);
        // The next tap only clears the selection.
        tapTile(1, 10);
        assertNull(world.builder.selectedBlock);
        assertNull("a tap that drops the selection builds nothing", block(1, 10));
        tool(128);
        // The two by two footprint at (4,1) would overlap the block at (5,0), which also fills
        // (5,1).
        tapTile(4, 1);
        assertNull(block(4, 1));
        tool(16);
        // A balancer at (1,0) would need (2,0), which is already taken.
        tapTile(1, 0);
        assertNull(block(1, 0));
        tapTile(3, -1);
        // None of these attempts changed the money.
        assertEquals(money, money());

        run(() -> world.data.money = 100);
        tool(4);
        // With 100 money the test expects no belt to be built and nothing to be charged.
        tapTile(1, 10);
        assertNull(block(1, 10));
        assertEquals(100, money());
        run(() -> world.data.money = money);
        Label moneyAddOn = field(world.ui.overlay, "moneyAddOn");
        assertTrue(moneyAddOn.isVisible());
        // The cost of the chosen module is shown next to the money, formatted by
        // TextFormat.addComa.
        assertEquals("the cost shows by the money", TextFormat.addComa(cost(4, 1)).toString(), moneyAddOn.getText().toString());
        tool(4);
    }

    @Test
    public void e_theArrowsSetTheDirectionOfLaterBlocks() {
        tool(4);
        // The chosen arrow applies to every block placed after it until another arrow is tapped.
        direction(1);
        tapTile(1, 14);
        assertSame(Directions.upward, block(1, 14).direction);
        tool(1);
        direction(3);
        tapTile(1, 16);
        assertSame(Directions.downward, block(1, 16).direction);
        tool(32);
        direction(2);
        tapTile(1, 18);
        RoboticArm arm = (RoboticArm) block(1, 18);
        assertSame(Directions.backward, arm.direction);
        // An arm facing backward at column 18 takes items in from column 19 and puts them out at
        // column 17.
        assertEquals(19, arm.inC);
        assertEquals(17, arm.outC);
        direction(0);
        assertSame(Directions.forward, world.builder.currentDir);

        // The knob drags the whole pad.
        Actor pad = world.ui.overlay.directionUi;
        float x = pad.getX();
        run(() -> {
            // The press lands 160 stage units inside the pad, on its knob.
            Vector2 a = world.ui.stage.stageToScreenCoordinates(new Vector2(pad.getX() + 160, pad.getY() + 160));
            Gdx.input.getInputProcessor().touchDown((int) a.x, (int) a.y, 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchDragged((int) a.x - 100, (int) a.y, 0);
            Gdx.input.getInputProcessor().touchDragged((int) a.x - 200, (int) a.y, 0);
            Gdx.input.getInputProcessor().touchUp((int) a.x - 200, (int) a.y, 0, Input.Buttons.LEFT);
        });
        assertTrue(pad.getX() < x - 200);
        // The pad is put back so later taps on the arrows hit the same place.
        run(() -> pad.setX(x));
        tool(32);
    }

    @Test
    public void f_turningABeltLineMakesCornersThatCarryItems() {
        tool(1);
        direction(0);
        tapTile(9, 12);
        tool(4);
        tapTile(9, 13);
        direction(1);
        tapTile(9, 14);
        tapTile(8, 14);
        direction(0);
        tapTile(7, 14);
        tapTile(7, 15);
        tool(2);
        tapTile(7, 16);
        // Each corner takes its direction from the belt that feeds it and its outDirection from
        // the direction it was placed with. (9,14) was placed upward after a forward belt; (7,14)
        // was placed forward after an upward belt.
        AngledBelt first = (AngledBelt) block(9, 14), second = (AngledBelt) block(7, 14);
        assertSame(Directions.forward, first.direction);
        assertSame(Directions.upward, first.outDirection);
        assertSame(Directions.upward, second.direction);
        assertSame(Directions.forward, second.outDirection);

        // Fed from both sides, a tile gets a straight belt.
        tool(4);
        direction(3);
        // Belts above and below point into (9,18), so it gets belts feeding it from both sides.
        tapTile(8, 18);
        direction(1);
        tapTile(10, 18);
        direction(0);
        tapTile(9, 18);
        assertFalse(block(9, 18) instanceof AngledBelt);

        Supplier supplier = (Supplier) block(9, 12);
        // The supplier is set to item 1, which then travels along the corner belts to the block of
        // type 2.
        run(() -> supplier.setItem(0, 1));
        Belt last = (Belt) block(7, 15);
        waitFor(() -> last.itemCount[0] + last.itemCount[1] > 0, 60);
        // Waits until the stock of item 1 rises, which means the item reached the end of the line.
        waitForDeposit(1);
        tool(2);
    }

    @Test
    public void g_twoTapsBuildAnUndergroundPairThatCarriesItems() {
        tool(1);
        direction(0);
        tapTile(3, 12);
        int money = money();
        tool(8);
        // Choosing type 8 activates the underground builder, which waits for the exit tap.
        assertTrue((boolean) field(world.editModeBuilder.ugBeltBuilder, "active"));
        tapTile(3, 13);
        // A second tap on the entry's own tile places no exit.
        tapTile(3, 13);
        assertNull("the exit can't go on the entry's tile", block(3, 13));
        // From column 13 to column 16 two tiles lie between the entry and exit, so ugBlocks is 2
        // and two module-0 type-4 costs are paid.
        tapTile(3, 16);
        UnderGroundBeltIn in = (UnderGroundBeltIn) block(3, 13);
        UnderGroundBeltOut out = (UnderGroundBeltOut) block(3, 16);
        assertSame(out, in.connectedBlock);
        assertSame(in, out.connectedBlock);
        assertEquals(2, in.ugBlocks);
        assertEquals(money - cost(8, 0) - 2 * cost(4, 0), money());
        tool(4);
        tapTile(3, 17);
        tool(2);
        tapTile(3, 18);

        // An exit on a block selects the block; without money nothing is built.
        tool(8);
        tapTile(4, 13);
        // An exit tap on an existing belt selects that belt instead.
        tapTile(3, 17);
        assertSame(block(3, 17), world.builder.selectedBlock);
        tapTile(4, 14);
        run(() -> world.data.money = 100);
        tapTile(4, 15);
        // With 100 money, tapping the exit at (4,15) builds neither end: the entry started at
        // (4,13) is gone too.
        assertNull(block(4, 13));
        assertNull(block(4, 15));
        run(() -> world.data.money = money);

        Supplier supplier = (Supplier) block(3, 12);
        run(() -> supplier.setItem(1, 2));
        Belt after = (Belt) block(3, 17);
        waitFor(() -> after.itemCount[1] > 0, 60);
        // The first item on lane 1 of the belt after the exit is item 2, the one set on the
        // supplier.
        assertEquals(2, after.items[1][0]);
    }

    @Test
    public void h_keyUUnlocksEverythingAtOnce() {
        // The developer keys answer only on Windows and Mac.
        boolean windows = UIUtils.isWindows;
        run(() -> {
            // The flag is set only for this key press and restored in the same render-thread call.
            UIUtils.isWindows = true;
            Gdx.input.getInputProcessor().keyDown(Input.Keys.U);
            UIUtils.isWindows = windows;
        });
        for (ItemSlotImage slot : world.ui.overlay.buildingSlots)
            assertTrue(call(slot::isVisible));
        assertTrue(call(world.ui.overlay.tradingMenu::isVisible));
        assertTrue(call(world.ui.overlay.areaMenu::isVisible));
        assertTrue(call(() -> world.storageHandler.upgradeAvailable));
        assertEquals(0, (int) call(() -> ((Array<?>) field(world.ui.storageUi, "lockedItems")).size));
        // The test expects the money to be set to 40,000,000.
        assertEquals("40,000,000", call(() -> ((Label) field(world.ui.overlay, "moneyLabel")).getText().toString()));
    }

    @Test
    public void i_aNewGameStartsWithNoTool() {
        // A tool is chosen before quitting, so the new game must show that the tool is not kept.
        tool(4);
        saveAndQuit();
        NewGame.start("Easy");
        assertEquals(0, world.builder.currentBuilding);
        int money = money();
        // With no tool chosen, a tap on a tile builds nothing and costs nothing.
        tapTile(5, 12);
        assertNull(block(5, 12));
        assertEquals(money, money());
        tool(4);
        tapTile(5, 12);
        assertTrue(block(5, 12) instanceof Belt);
    }
}
