package com.belnenex.factorycontrolinc.world.helper.editmodes;

import static org.junit.Assert.*;

import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.Test;

/** The rotate and flips of a copied group: even boxes, 2x2 buildings and each block's own settings. */
public class CopyTransformTest {

    private final CopyHandler copy = new CopyHandler(null, null);

    private BlockInfo add(int type, int r, int c, Directions.Direction d) {
        BlockInfo b = new BlockInfo();
        b.set(type, 0, r, c, d);
        copy.copiedBlocks.add(b);
        return b;
    }

    private void box(int r, int c, int rCount, int cCount) {
        copy.r = r;
        copy.c = c;
        copy.rCount = rCount;
        copy.cCount = cCount;
    }

    private static String at(BlockInfo b) {
        return b.r + "," + b.c + " " + b.direction.name;
    }

    @Test
    public void rotatingAnEvenBoxKeepsTwoByTwoBuildingsAndBeltsInsideIt() {
        // 2 rows x 4 columns: an assembler in the top-left corner, a belt in the bottom-right.
        box(0, 0, 2, 4);
        BlockInfo asm = add(256, 0, 0, Directions.forward), belt = add(4, 1, 3, Directions.forward);
        copy.rotate();
        // The new box is 4 rows x 2 columns at (-1, 1): the assembler fills its top, the belt sits
        // bottom-left.
        assertEquals(-1, copy.r);
        assertEquals(1, copy.c);
        assertEquals(-1, asm.r);
        assertEquals(1, asm.c);
        assertEquals("2,1 downward", at(belt));

        // A balancer's halves, one above the other, end side by side: the left one is now first.
        copy.copiedBlocks.clear();
        box(0, 0, 2, 1);
        BlockInfo first = add(16, 0, 0, Directions.forward), second = add(16, 1, 0, Directions.forward);
        second.item = 1;
        copy.rotate();
        assertEquals("1,0 downward", at(first));
        assertEquals("1,-1 downward", at(second));
        assertEquals(1, first.item);
        assertEquals(0, second.item);
    }

    @Test
    public void flippingAnEvenBoxMirrorsAcrossTheLineBetweenItsMiddleCells() {
        box(3, 5, 1, 4);
        BlockInfo a = add(4, 3, 5, Directions.forward), d = add(4, 3, 8, Directions.upward);
        copy.flipHor();
        assertEquals("3,8 backWard", at(a));
        // Up stays up when mirrored left to right.
        assertEquals("3,5 upward", at(d));
    }

    @Test
    public void flippingKeepsEachBlocksOwnSettingsOnTheRightSide() {
        box(0, 0, 2, 3);
        // A supplier's two lanes swap; an angled belt's way out is mirrored; a balancer lying
        // across the flip axis swaps which half is its first; an underground exit moves with its
        // entry.
        BlockInfo supplier = add(1, 0, 0, Directions.upward);
        supplier.item = 2;
        supplier.item2 = 1;
        BlockInfo angled = add(4, 0, 1, Directions.upward);
        angled.isAngled = true;
        angled.item = Directions.forward.id;
        BlockInfo first = add(16, 1, 0, Directions.upward), second = add(16, 1, 1, Directions.upward);
        first.item = 0;
        second.item = 1;
        first.item3 = second.item3 = 0;
        BlockInfo ug = add(8, 0, 2, Directions.upward);
        ug.second = new BlockInfo();
        ug.second.set(8, 0, 1, 2, Directions.upward);

        copy.flipHor();
        assertEquals("0,2 upward", at(supplier));
        assertEquals(1, supplier.item);
        assertEquals(2, supplier.item2);
        assertEquals(Directions.backward.id, angled.item);
        assertEquals("1,2 upward", at(first));
        assertEquals(1, first.item);
        assertEquals(1, first.item3);
        assertEquals(1, second.item3);
        assertEquals("1,1 upward", at(second));
        assertEquals(0, second.item);
        assertEquals("0,0 upward", at(ug));
        assertEquals("1,0 upward", at(ug.second));
    }
}
