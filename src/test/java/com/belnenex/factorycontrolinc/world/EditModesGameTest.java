package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static com.belnenex.factorycontrolinc.world.BuildSteps.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.helper.EditModeBuilder;
import com.belnenex.factorycontrolinc.world.helper.editmodes.CopyHandler;
import com.belnenex.factorycontrolinc.world.helper.editmodes.LineDrawHandler;
import com.belnenex.factorycontrolinc.world.helper.editmodes.SelectionHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Line drawing, area selection and what the selection panel and paste panel do. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EditModesGameTest {

    @BeforeClass
    public static void newGame() throws Exception {
        world = NewGame.pastTutorial("Easy");
    }

    /** A button of the edit-mode panels by its action name. */
    static void press(int name) {
        frames(20);
        Actor a = find(world.ui.editModeUi.groupEx, x -> String.valueOf(name).equals(x.getName()) && x.getListeners().size > 0);
        assertNotNull("button " + name, a);
        tap(a);
        waitFor(() -> world.ui.editModeUi.clickable);
        frames(2);
    }

    /** Presses a button whose job finds too little money: the money label shakes. */
    static void pressWithoutMoney(int name) {
        Actor money = field(world.ui.overlay, "moneyLabel");
        frames(20);
        tap(find(world.ui.editModeUi.groupEx, x -> String.valueOf(name).equals(x.getName()) && x.getListeners().size > 0));
        waitFor(() -> money.getActions().size > 0, 5);
        waitFor(() -> world.ui.editModeUi.clickable);
    }

    static void tool(int type, int module) {
        Group bar = field(world.ui.overlay, "buildingSlotsGroup");
        tap(find(bar, a -> (type + "-" + module).equals(a.getName())));
        frames(5);
    }

    @Test
    public void a_lineDrawManyBuildings() {
        LineDrawHandler lines = world.editModeBuilder.lineDrawHandler;
        // Belts: a long press on an empty tile with the belt tool, a drag and the release give a
        // line of 8; +, -, - make it 7; BUILD places 7 belts at 800 each.
        tool(4, 0);
        int money = money();
        longPressDrag(3, 5, 3, 12);
        assertEquals(1, lines.lineBlocks.size);
        assertEquals(8, lines.selectedLine.count);
        assertEquals("8", text(field(world.ui.editModeUi, "lineCountLabel")));
        press(31);
        assertEquals(9, lines.selectedLine.count);
        press(32);
        press(32);
        assertEquals("7", text(field(world.ui.editModeUi, "lineCountLabel")));
        press(137);
        assertEquals(0, lines.lineBlocks.size);
        for (int c = 5; c <= 11; c++) {
            assertEquals(4, block(3, c).type);
            assertEquals(0, block(3, c).direction.id);
        }
        assertNull(block(3, 12));
        assertEquals(money - 7 * 800, money());

        // Arms: every other one, their item flow flipped (the line runs right, arms then face up).
        tool(32, 0);
        longPressDrag(5, 5, 5, 9);
        assertEquals(Directions.downward, lines.selectedLine.itemDirection);
        press(35);
        press(34);
        assertEquals(Directions.upward, lines.selectedLine.itemDirection);
        press(137);
        for (int c = 5; c <= 9; c++)
            if (c % 2 == 1) {
                assertEquals(32, block(5, c).type);
                assertEquals(Directions.upward, block(5, c).direction);
            } else
                assertNull(block(5, c));

        // Belts again, rotated onto the column; the occupied cell of the new line is skipped.
        tool(4, 0);
        assertTrue(build(8, 15, 2, 0, 0));
        longPressDrag(7, 13, 7, 16);
        press(33);
        assertEquals(Directions.upward, lines.selectedLine.lineDirection);
        money = money();
        press(137);
        for (int r = 6; r <= 9; r++)
            assertEquals(r == 8 ? 2 : 4, block(r, 15).type);
        assertEquals(money - 3 * 800, money());

        // A line moves when dragged, the bin deletes it, and X drops every line unbuilt.
        longPressDrag(9, 3, 9, 5);
        drag(9, 4, 10, 4, 0);
        assertEquals(10, lines.selectedLine.r);
        longPressDrag(7, 3, 7, 4);
        assertEquals(2, lines.lineBlocks.size);
        press(136);
        assertEquals(1, lines.lineBlocks.size);
        // The line left over is picked again with a tap.
        tapTile(10, 4);
        press(138);
        assertEquals(0, lines.lineBlocks.size);
        assertNull(block(10, 3));
        assertNull(block(7, 3));
        // On a flipped belt line + adds a cell at the output end and - takes it off again.
        longPressDrag(9, 3, 9, 5);
        press(34);
        int row = lines.selectedLine.r, column = lines.selectedLine.c;
        press(31);
        press(32);
        assertEquals(3, lines.selectedLine.count);
        assertEquals(row, lines.selectedLine.r);
        assertEquals(column, lines.selectedLine.c);
        press(138);

        // Assemblers (2x2): a double tap on the line picks the product that each of them gets.
        unlock(256, 0);
        unlockItem(102);
        tool(256, 0);
        longPressDrag(1, 10, 1, 15);
        assertEquals(3, lines.selectedLine.count);
        sleep(450);
        doubleTapTile(2, 12);
        pick(102, false);
        press(137);
        for (int c = 10; c <= 14; c += 2)
            assertEquals(102, ((Assembler) block(2, c + 1)).outputItem);
        // The double tap's grab ended with the line: the next drag pans the camera.
        float x = call(() -> world.gameCamera.camera.position.x);
        drag(900, 400, 600, 400);
        assertNotEquals(x, call(() -> world.gameCamera.camera.position.x), 1);
        drag(600, 400, 900, 400);

        // Not enough money: as many as can be paid are built, then the money label shakes.
        tool(4, 0);
        run(() -> world.reduceMoney(world.data.money - 2500, false));
        longPressDrag(10, 3, 10, 8);
        pressWithoutMoney(137);
        int built = 0;
        for (int c = 3; c <= 8; c++)
            built += block(10, c) != null ? 1 : 0;
        assertEquals(3, built);
        run(() -> world.addMoney(2000000, false));
    }

    /** A long press and a drag with no tool: an area selection, its panel shown on release. */
    static void select(int r, int c, int toR, int toC) {
        tool(0, 0);
        longPressDrag(r, c, toR, toC);
        waitFor(() -> world.editModeBuilder.mode == EditModeBuilder.selectionMode && !world.editModeBuilder.selectionHandler.extending);
    }

    static void cancelSelection() {
        tapTile(12, 20);
        waitFor(() -> world.editModeBuilder.mode == 0);
    }

    @Test
    public void b_selectAnArea() {
        SelectionHandler sel = world.editModeBuilder.selectionHandler;
        select(3, 5, 3, 7);
        assertEquals(3, sel.selectedBlocks.size);
        assertEquals(3 * 800, sel.value);
        // Dragging the corner handle takes in the arms below.
        drag(3, 7, 5, 9, 0);
        waitFor(() -> !sel.extending);
        assertEquals(8, sel.selectedBlocks.size);
        assertEquals(5 * 800 + 3 * 1600, sel.value);
        assertEquals(8800, ((NumberLabel) field(world.ui.editModeUi, "valueLabel")).number);
        // A tap outside the area drops the selection.
        cancelSelection();
        assertEquals(0, sel.selectedBlocks.size);
        assertFalse((boolean) field(world.ui.editModeUi, "selectionUiVisible"));
    }

    @Test
    public void c_deleteTheSelectionAfterConfirming() {
        // Three belts, an underground pair with three tiles between its ends, a balancer.
        unlock(8, 0);
        unlock(16, 0);
        tool(8, 0);
        tapTile(10, 8);
        tapTile(10, 12);
        assertEquals(8, block(10, 12).type);
        assertTrue(build(9, 13, 16, 0, 0));
        select(9, 2, 10, 14);
        // The balancer's halves count once, the pair's exit not at all.
        assertEquals(3 + 1 + 2, world.editModeBuilder.selectionHandler.selectedBlocks.size);
        int refund = 3 * 800 + (4800 + 3 * 800) + 3200;
        assertEquals(refund, world.editModeBuilder.selectionHandler.value);
        int money = money();
        press(39);
        press(145);
        assertNotNull(block(10, 3));
        press(39);
        press(144);
        waitFor(() -> world.editModeBuilder.mode == 0);
        for (int c = 2; c <= 14; c++) {
            assertNull(block(9, c));
            assertNull(block(10, c));
        }
        assertEquals(money + refund, money());
    }

    @Test
    public void d_switchTheSelectionOffAndOn() {
        select(1, 10, 2, 15);
        Array<Block> blocks = world.editModeBuilder.selectionHandler.selectedBlocks;
        assertEquals(3, blocks.size);
        press(40);
        for (Block b : blocks)
            assertFalse(((Assembler) b).onStat);
        press(40);
        for (Block b : blocks)
            assertTrue(((Assembler) b).onStat);
        cancelSelection();
        // A selection of belts has nothing to switch: the switch is dimmed and does nothing.
        select(3, 5, 3, 6);
        assertFalse(world.editModeBuilder.selectionHandler.hasSwitchable);
        press(40);
        assertFalse((boolean) field(world.ui.editModeUi, "onStat"));
        cancelSelection();
    }

    @Test
    public void e_setTheProductOfAllSelectedAssemblers() {
        unlockItem(104);
        select(1, 10, 2, 15);
        press(41);
        pick(104, false);
        for (Block b : world.editModeBuilder.selectionHandler.selectedBlocks)
            assertEquals(104, ((Assembler) b).outputItem);
        cancelSelection();
        // With a chemical plant in the selection the product slot takes no taps.
        unlock(512, 0);
        assertTrue(build(1, 16, 512, 0, 0));
        select(1, 10, 2, 17);
        press(41);
        frames(10);
        assertFalse(world.ui.itemSelectionUi.groupEx.isVisible());
        cancelSelection();
    }

    @Test
    public void f_upgradeTheSelection() {
        // The next belt module is still locked: nothing to upgrade.
        select(3, 5, 3, 11);
        assertEquals(0, world.editModeBuilder.selectionHandler.upgradeCost);
        int money = money();
        press(42);
        assertEquals(0, block(3, 5).module);
        assertEquals(money, money());
        cancelSelection();

        unlock(4, 1);
        unlock(4, 2);
        select(3, 5, 3, 11);
        assertEquals(7 * 2400, world.editModeBuilder.selectionHandler.upgradeCost);
        int power = call(() -> world.powerHandler.totalFixedPowerUsage);
        press(42);
        for (int c = 5; c <= 11; c++)
            assertEquals(1, block(3, c).module);
        assertEquals(money - 7 * 2400, money());
        // Each belt's fixed power use goes from 2 to 4.
        assertEquals(power + 7 * 2, (int) call(() -> world.powerHandler.totalFixedPowerUsage));
        // Not enough money for the next step: the money label shakes and nothing changes.
        assertEquals(7 * 3200, world.editModeBuilder.selectionHandler.upgradeCost);
        run(() -> world.reduceMoney(world.data.money - 10000, false));
        frames(30);
        pressWithoutMoney(42);
        assertEquals(1, block(3, 5).module);
        assertEquals(10000, money());
        run(() -> world.addMoney(2000000, false));
        cancelSelection();

        // A balancer's two halves are one building: upgraded and paid once (bb0 to bb1: 9,600).
        unlock(16, 0);
        unlock(16, 1);
        assertTrue(build(9, 17, 16, 0, 0));
        select(9, 17, 10, 17);
        assertEquals(9600, world.editModeBuilder.selectionHandler.upgradeCost);
        money = money();
        power = call(() -> world.powerHandler.totalFixedPowerUsage);
        press(42);
        assertEquals(1, block(9, 17).module);
        assertEquals(1, block(10, 17).module);
        assertEquals(money - 9600, money());
        assertEquals(power + 16 - 8, (int) call(() -> world.powerHandler.totalFixedPowerUsage));
        cancelSelection();
    }

    @Test
    public void g_copyMoveAndPaste() {
        CopyHandler copy = world.editModeBuilder.copyHandler;
        // Copy five belts and three arms, drag the green box three rows down, paste.
        select(3, 5, 5, 9);
        press(43);
        press(146);
        assertEquals(EditModeBuilder.copyMode, world.editModeBuilder.mode);
        assertEquals(8, copy.copiedBlocks.size);
        drag(4, 7, 7, 7, 0);
        assertEquals(6, copy.r);
        int money = money();
        press(151);
        for (int c = 5; c <= 9; c++) {
            assertEquals(4, block(6, c).type);
            assertEquals(1, block(6, c).module);
        }
        for (int c = 5; c <= 9; c += 2)
            assertEquals(Directions.upward, block(8, c).direction);
        assertEquals(money - 5 * 3200 - 3 * 1600, money());
        assertNotNull(block(3, 5));

        // The copy button pastes the same again: over column 15, whose taken cells are skipped.
        tap((Actor) field(world.ui.overlay, "copyBtn"));
        waitFor(() -> world.editModeBuilder.mode == EditModeBuilder.copyMode);
        drag(7, 7, 7, 14, 0);
        assertEquals(12, copy.c);
        press(151);
        assertEquals(2, block(8, 15).type);
        assertEquals(0, block(6, 15).direction.id == 1 ? 0 : 1);
        assertEquals(4, block(6, 14).type);
        assertEquals(32, block(8, 14).type);

        // Rotate: three belts running right come out as a column running down.
        select(6, 5, 6, 7);
        press(43);
        press(146);
        drag(6, 6, 2, 18, 0);
        press(53);
        press(151);
        for (int r = 1; r <= 3; r++)
            assertEquals(Directions.downward, block(r, 18).direction);
        // Flip left-right: the belts run left.
        select(6, 5, 6, 7);
        press(43);
        press(146);
        drag(6, 6, 4, 18, 0);
        press(54);
        press(151);
        for (int c = 17; c <= 19; c++)
            assertEquals(Directions.backward, block(4, c).direction);
        // Flip up-down on the column: it runs up.
        select(1, 18, 3, 18);
        press(43);
        press(146);
        drag(2, 18, 2, 20, 0);
        press(55);
        press(151);
        for (int r = 1; r <= 3; r++)
            assertEquals(Directions.upward, block(r, 20).direction);
        // Cancel leaves the map as it was.
        tap((Actor) field(world.ui.overlay, "copyBtn"));
        waitFor(() -> world.editModeBuilder.mode == EditModeBuilder.copyMode);
        press(152);
        assertEquals(0, world.editModeBuilder.mode);

        // Cut and paste moves the arms of row 8 down a row, refunded then paid again.
        select(8, 5, 8, 9);
        money = money();
        press(43);
        press(147);
        assertEquals(money + 3 * 1600, money());
        assertNull(block(8, 5));
        drag(8, 7, 9, 7, 0);
        press(151);
        for (int c = 5; c <= 9; c += 2)
            assertEquals(32, block(9, c).type);
        assertEquals(money, money());
    }

    static String text(Label label) {
        return call(() -> label.getText().toString());
    }
}
