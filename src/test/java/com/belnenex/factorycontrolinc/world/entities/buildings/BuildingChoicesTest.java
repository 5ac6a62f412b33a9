package com.belnenex.factorycontrolinc.world.entities.buildings;

import static org.junit.Assert.*;

import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.BeforeClass;
import org.junit.Test;

/** What the popups' choices do: the supplier's raw materials, the smelter's input, the assembler's product, the balancer's modes. */
public class BuildingChoicesTest {

    @BeforeClass
    public static void newWorldData() {
        WorldData data = new WorldData();
        ItemHandler.getDefaultDataMap(data);
        ItemHandler.setData(data);
    }

    private static int stored(int item) {
        return ItemHandler.getItemData(item).storedUnit;
    }

    @Test
    public void aProductSetsTheRecipeAndItsTimeByModuleAndHandsBackWhatWasHeld() {
        Assembler asm = new Assembler();
        asm.set(0, 0, 1);
        asm.setOutPutItem(104);
        // An iron pipe takes one iron plate, 128 ticks at module 0, / 1.5 at module 1.
        assertArrayEquals(new int[]{51, 1}, asm.itemRequired[0]);
        assertEquals(1, asm.itemRequired.length);
        assertEquals(85, asm.produceTime);
        assertEquals(85, asm.timer);

        asm.itemsCount[0] = 3;
        asm.outputItemCount = 2;
        int plates = stored(51), pipes = stored(104);
        // The same product again keeps everything.
        asm.setOutPutItem(104);
        assertEquals(3, asm.itemsCount[0]);
        // Another one returns the held plates and the finished pipes to storage.
        asm.setOutPutItem(151);
        assertEquals(plates + 3, stored(51));
        assertEquals(pipes + 2, stored(104));
        assertEquals(0, asm.itemsCount[0]);
        assertEquals(0, asm.outputItemCount);
        assertEquals(2, asm.itemRequired.length);
        // None stops it taking anything.
        asm.setOutPutItem(0);
        assertNull(asm.itemRequired);
        assertFalse(asm.acceptingItems(0));
    }

    @Test
    public void aSmelterMakesWhatItsInputGivesAndStoresWhatItCannotUse() {
        Furnace copper = new Furnace();
        copper.set(0, 0, 0);
        assertTrue(copper.placeItem(3, 0));
        assertEquals(52, copper.outputItem);
        // Until it has used that up, the arms are asked for coal only, no other ore.
        assertArrayEquals(new int[]{1, 1}, java.util.Arrays.copyOf(copper.getRequestedItems(), 2));
        // Bauxite needs module 1: module 0 stores it, module 1 makes aluminium plates.
        Furnace plain = new Furnace(), better = new Furnace();
        plain.set(0, 0, 0);
        better.set(0, 0, 1);
        int bauxite = stored(4);
        plain.placeItem(4, 0);
        assertEquals(bauxite + 1, stored(4));
        better.placeItem(4, 0);
        assertEquals(0, plain.outputItem);
        assertEquals(53, better.outputItem);
    }

    /** A smelter at module 0 with coal and copper ore, its batch under way. */
    private static Furnace batch() {
        Furnace smelter = new Furnace();
        smelter.set(0, 0, 0);
        smelter.placeItem(1, 0);
        smelter.placeItem(3, 0);
        for (int i = 0; i < 10; i++)
            smelter.update(false, true);
        assertEquals(1, smelter.stat);
        return smelter;
    }

    @Test
    public void anUpgradeKeepsTheShareOfTheBatchLeftAndClearingEndsTheBatch() {
        Furnace smelter = batch();
        int left = smelter.timer, time = smelter.produceTime;
        smelter.upgrade(1);
        assertEquals(left * smelter.produceTime / time, smelter.timer);

        smelter = batch();
        smelter.clear();
        for (int i = 0; i < 200; i++)
            smelter.update(false, true);
        assertEquals(0, smelter.outputItemCount);
    }

    @Test
    public void aSupplierSlotHandsItsStockBackWhenItsItemChanges() {
        Supplier s = new Supplier();
        s.set(0, 0, Directions.forward, 0);
        s.setItem(0, 2);
        s.storage[0] = 7;
        s.itemCount[0] = 2;
        int ore = stored(2);
        s.setItem(0, 2);
        assertEquals(7, s.storage[0]);
        s.setItem(0, 1);
        assertEquals(ore + 9, stored(2));
        assertEquals(0, s.storage[0]);
        assertEquals(0, s.itemCount[0]);
        assertEquals(1, s.item[0]);
        s.setItem(0, 0);
        assertEquals(0, s.item[0]);
    }

    /** A balancer lying across two rows, nothing after it; items come in on its first half. */
    private static BeltBalancer[] balancer() {
        BeltBalancer a = new BeltBalancer(), b = new BeltBalancer();
        a.set(0, 0, Directions.forward, 0, 0, 1, 0);
        b.set(1, 0, Directions.forward, 0, 1, 0, 0);
        Block[][] area = new Block[2][1];
        area[0][0] = a;
        area[1][0] = b;
        a.setData(area);
        b.setData(area);
        return new BeltBalancer[]{a, b};
    }

    private static void feed(BeltBalancer into, int item, BeltBalancer... all) {
        assertTrue(into.acceptItem(true, item, 0, 64));
        for (int i = 0; i < 200; i++)
            for (BeltBalancer b : all)
                b.update(i % 2 == 0, true);
    }

    @Test
    public void theBalancerSharesItemsOutUnlessOneHalfHasPriority() {
        BeltBalancer[] ab = balancer();
        // Both: the first item stays on its half, the next goes to the other.
        feed(ab[0], 2, ab);
        feed(ab[0], 1, ab);
        assertEquals(2, ab[0].items[0][0]);
        assertEquals(1, ab[1].items[0][0]);

        // Priority on the second half, set on the first: items go there, from either half.
        ab = balancer();
        ab[0].setPriority(1);
        feed(ab[0], 2, ab);
        assertEquals(2, ab[1].items[0][0]);
        assertEquals(0, ab[0].items[0][0]);

        ab = balancer();
        ab[0].setPriority(0);
        feed(ab[1], 2, ab);
        assertEquals(2, ab[0].items[0][0]);
    }

    @Test
    public void theMixedModeMovesItemsAcrossLanes() {
        BeltBalancer[] ab = balancer();
        ab[1].setMode(1);
        feed(ab[0], 2, ab);
        feed(ab[0], 1, ab);
        // Both come in on lane 0: in mixed mode they leave on lane 1, then lane 0.
        assertEquals(2, ab[0].items[1][0]);
        assertEquals(1, ab[0].items[0][0]);
        // Normal mode keeps each item on the lane it came in on.
        ab = balancer();
        feed(ab[0], 2, ab);
        assertEquals(2, ab[0].items[0][0]);
        assertEquals(0, ab[0].items[1][0]);
    }
}
