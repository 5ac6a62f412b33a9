package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static com.belnenex.factorycontrolinc.world.BuildSteps.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.Supplier;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.popups.ItemSelectionUi;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * In a new game, each popup opens with a double tap on its building, and its switches, slots
 * and item picker act on the building.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuildingPopupsGameTest {

    /** The actor of a popup with this action name. */
    static Actor named(Group group, int name) {
        return find(group, a -> String.valueOf(name).equals(a.getName()) && a.getListeners().size > 0);
    }

    static void open(UIX popup, int r, int c) {
        doubleTapTile(r, c);
        waitFor(() -> popup.visible && popup.clickable);
    }

    static void closePopup(UIX popup) {
        tap(world.ui.stage, 20, 300);
        waitFor(() -> !popup.visible);
    }

    /** Taps a popup's switch and waits for its animation to hand the toggle on. */
    static void toggle(UIX popup, int name) {
        tap(named(popup.groupEx, name));
        waitFor(() -> popup.clickable);
    }

    @BeforeClass
    public static void buildAFactory() throws Exception {
        world = NewGame.pastTutorial("Easy");
        for (int type : new int[]{16, 256, 512, 1024})
            unlock(type, 0);
        for (int item : new int[]{102, 104, 203, 56, 57, 152})
            unlockItem(item);
        // {row, column, type, direction}: a supplier, belts and a collector (row 2); a supplier,
        // belts, an arm, a smelter, an arm, a belt and a collector (rows 4-5); a power generator
        // fed by an arm from a coal supplier (rows 7-8); a balancer; the three assembler types.
        int[][] blocks = {{2, 4, 1, 0}, {2, 5, 4, 0}, {2, 6, 4, 0}, {2, 7, 4, 0}, {2, 8, 2, 0},
                {4, 4, 1, 0}, {4, 5, 4, 0}, {4, 6, 4, 0}, {4, 7, 32, 0}, {4, 8, 128, 0}, {4, 10, 32, 0},
                {4, 11, 4, 0}, {4, 12, 2, 0}, {7, 4, 2048, 0}, {7, 6, 32, 2}, {7, 7, 4, 2}, {7, 8, 1, 2},
                {7, 12, 16, 0}, {9, 4, 256, 0}, {9, 7, 512, 0}, {9, 10, 1024, 0}};
        for (int[] b : blocks)
            assertTrue(build(b[0], b[1], b[2], b[3], 0));

        // Coal for the generator and ore and coal for the smelter start now, set as the supplier
        // popup sets them (the supplier's test taps through it), so the arms run on power by the time the smelter's and the generator's tests look.
        Supplier coal = (Supplier) block(7, 8), smelter = (Supplier) block(4, 4);
        run(() -> {
            coal.setItem(0, 1);
            smelter.setItem(0, 2);
            smelter.setItem(1, 1);
        });
    }

    @Test
    public void a_supplierOnOffAndTwoRawMaterials() {
        Supplier s = (Supplier) block(2, 4);
        open(world.ui.supplierUi, 2, 4);

        tap(world.ui.supplierUi.slotOne);
        // Unlocked raw materials only (iron ore 2, coal 1: copper ore 3 is locked), then "none".
        assertEquals("2 1 0", pickerIds());
        pick(2, false);
        assertEquals(2, s.item[0]);
        assertNotNull(field(world.ui.supplierUi.slotOne, "itemDrawable"));

        tap(world.ui.supplierUi.slotTwo);
        pick(1, true);
        assertEquals(1, s.item[1]);

        // Items leave the supplier and run along the belts to the collector.
        Belt last = (Belt) block(2, 7);
        waitFor(() -> last.items[0][0] == 2 || last.items[1][0] == 1, 20);

        // Picking the item a slot already holds changes nothing: its stock stays.
        waitFor(() -> s.storage[0] > 0, 10);
        int stock = call(() -> s.storage[0]);
        tap(world.ui.supplierUi.slotOne);
        pick(2, false);
        assertEquals(2, s.item[0]);
        assertTrue(call(() -> s.storage[0]) > 0 && call(() -> s.storage[0]) <= stock);

        // "None" empties a slot.
        tap(world.ui.supplierUi.slotTwo);
        pick(0, false);
        assertEquals(0, s.item[1]);
        assertNull(field(world.ui.supplierUi.slotTwo, "itemDrawable"));

        toggle(world.ui.supplierUi, 4);
        assertFalse(s.onStat);
        int ore = call(() -> s.storage[0]);
        frames(60);
        assertEquals(ore, (int) call(() -> s.storage[0]));
        toggle(world.ui.supplierUi, 4);
        assertTrue(s.onStat);

        closePopup(world.ui.supplierUi);
        assertSame(s, call(() -> world.builder.selectedBlock));
    }

    @Test
    public void f_itemPickerCancelsOnTheDarkArea() {
        Supplier s = (Supplier) block(2, 4);
        open(world.ui.supplierUi, 2, 4);
        tap(world.ui.supplierUi.slotOne);
        ItemSelectionUi picker = world.ui.itemSelectionUi;
        waitFor(() -> picker.groupEx.isVisible() && picker.clickable);
        tap(find(picker.groupEx, a -> "1".equals(a.getName()) && a.getParent() != picker.groupEx));
        tap(world.ui.stage, 30, 30);
        waitFor(() -> !picker.groupEx.isVisible());
        assertEquals(2, s.item[0]);
        // The supplier popup takes taps again.
        tap(world.ui.supplierUi.slotTwo);
        pick(1, false);
        assertEquals(1, s.item[1]);
        closePopup(world.ui.supplierUi);
    }

    @Test
    public void b_smelterOnOffAndWhatItMakes() {
        Furnace f = (Furnace) block(4, 8);
        // Iron ore and coal go by belt and arm into the smelter, which makes iron plates (51) from
        // the ore; the second arm takes them on to a collector.
        open(world.ui.furnaceUi, 5, 9);
        waitFor(() -> f.inputItem == 2 && f.outputItem == 51, 30);
        Belt out = (Belt) block(4, 11);
        waitFor(() -> out.items[0][0] == 51 || out.items[1][0] == 51, 40);
        assertNotNull(field(field(world.ui.furnaceUi, "outputSlot"), "itemDrawable"));

        toggle(world.ui.furnaceUi, 2);
        assertFalse(f.onStat);
        int timer = call(() -> f.timer);
        int stat = call(() -> f.stat);
        frames(60);
        assertEquals(timer, (int) call(() -> f.timer));
        assertEquals(stat, (int) call(() -> f.stat));
        toggle(world.ui.furnaceUi, 2);
        assertTrue(f.onStat);
        // The output slot only names the item.
        tap(named(world.ui.furnaceUi.groupEx, 5));
        waitFor(() -> world.ui.furnaceUi.clickable);
        assertEquals(ItemHandler.getItemTypeNotNull(51).name, call(() -> ((Label) field(world.ui.furnaceUi, "itemNameLabel")).getText().toString()));
        closePopup(world.ui.furnaceUi);
    }

    @Test
    public void c_assemblersChooseTheirProduct() {
        Assembler asm = (Assembler) block(9, 4);
        open(world.ui.assemblerUi, 9, 4);
        tap(findText(world.ui.assemblerUi.groupEx, "Select"));
        // Unlocked items that this type makes at module 0: iron gear (102) and pipe (104), not
        // silver wire (203, module 1) nor the locked ones.
        assertEquals("102 104 0", pickerIds());
        pick(102, false);
        assertEquals(102, asm.outputItem);
        assertNotNull(findText(world.ui.assemblerUi.groupEx, "Change"));
        // A double tap on the output slot opens the picker too.
        sleep(450);
        Actor output = named(world.ui.assemblerUi.groupEx, 4);
        tap(output);
        tap(output);
        pick(104, false);
        assertEquals(104, asm.outputItem);
        assertEquals(1, asm.itemRequired.length);
        assertEquals(51, asm.itemRequired[0][0]);
        // The current product again changes nothing.
        run(() -> asm.itemsCount[0] = 1);
        tap(findText(world.ui.assemblerUi.groupEx, "Change"));
        pick(104, false);
        assertEquals(1, asm.itemsCount[0]);

        toggle(world.ui.assemblerUi, 2);
        assertFalse(asm.onStat);
        assertEquals("0 [ORANGE]U[SKY]/s[]", call(() -> ((Label) field(world.ui.assemblerUi, "powerUsageLabel")).getText().toString()));
        toggle(world.ui.assemblerUi, 2);
        assertTrue(asm.onStat);
        closePopup(world.ui.assemblerUi);

        Assembler chemical = (Assembler) block(9, 7);
        open(world.ui.assemblerUi, 10, 8);
        tap(findText(world.ui.assemblerUi.groupEx, "Select"));
        assertEquals("56 57 0", pickerIds());
        pick(57, false);
        assertEquals(57, chemical.outputItem);
        closePopup(world.ui.assemblerUi);

        Assembler electronics = (Assembler) block(9, 10);
        open(world.ui.assemblerUi, 9, 11);
        tap(findText(world.ui.assemblerUi.groupEx, "Select"));
        assertEquals("152 0", pickerIds());
        pick(152, true);
        assertEquals(152, electronics.outputItem);
        closePopup(world.ui.assemblerUi);
    }

    @Test
    public void d_generatorOnOffAndMonitor() {
        PowerGenerator g = (PowerGenerator) block(7, 4);
        open(world.ui.generatorUi, 8, 5);
        // Coal arrives by belt and arm; the panel shows the fuel and what is produced.
        waitFor(() -> g.fuelCount > 0 && g.stat == 1, 40);
        Label produced = field(world.ui.generatorUi, "powerProducedCount");
        waitFor(() -> !produced.getText().toString().startsWith("0 "), 10);

        toggle(world.ui.generatorUi, 2);
        assertFalse(g.onStat);
        assertEquals("0 [ORANGE]U[SKY]/S", call(() -> produced.getText().toString()));
        int fuel = call(() -> g.fuelPowerLeft);
        frames(60);
        assertEquals(fuel, (int) call(() -> g.fuelPowerLeft));
        toggle(world.ui.generatorUi, 2);
        assertTrue(g.onStat);
        closePopup(world.ui.generatorUi);
    }

    @Test
    public void e_balancerModeAndPriority() {
        BeltBalancer b = (BeltBalancer) block(7, 12);
        open(world.ui.beltBalancerUi, 8, 12);
        Group ui = world.ui.beltBalancerUi.groupEx;
        tap(findText(ui, "MIXED"));
        waitFor(() -> world.ui.beltBalancerUi.clickable);
        assertEquals(1, b.mode);
        assertEquals(1, b.secondary.mode);
        tap(findText(ui, "1"));
        waitFor(() -> world.ui.beltBalancerUi.clickable);
        assertEquals(0, b.forcePriorityBelt);
        assertEquals(0, b.secondary.forcePriorityBelt);
        // The bullet under "2" does the same as its label.
        tap(named(ui, 6));
        waitFor(() -> world.ui.beltBalancerUi.clickable);
        assertEquals(1, b.forcePriorityBelt);
        closePopup(world.ui.beltBalancerUi);

        open(world.ui.beltBalancerUi, 7, 12);
        assertEquals("select_bullet_selected", drawableName(ui, 3));
        assertEquals("select_bullet_selected", drawableName(ui, 6));
        assertEquals("select_bullet_empty", drawableName(ui, 5));
        tap(findText(ui, "BOTH"));
        waitFor(() -> world.ui.beltBalancerUi.clickable);
        tap(findText(ui, "NORMAL"));
        waitFor(() -> world.ui.beltBalancerUi.clickable);
        assertEquals(-1, b.secondary.forcePriorityBelt);
        assertEquals(0, b.secondary.mode);
        closePopup(world.ui.beltBalancerUi);
    }

    /** The skin name of the drawable of the image with this action name. */
    static String drawableName(Group group, int name) {
        Image image = (Image) find(group, a -> a instanceof Image && String.valueOf(name).equals(a.getName()));
        return call(() -> String.valueOf(image.getDrawable()));
    }
}
