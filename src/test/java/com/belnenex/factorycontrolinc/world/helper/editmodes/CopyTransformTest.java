package com.belnenex.factorycontrolinc.world.helper.editmodes;

import static org.junit.Assert.*;

import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.Test;

/** F8's rotate and flips of a copied group: where each block lands and which way it then faces. */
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
    public void rotatingTurnsTheGroupClockwiseInsideItsNewBox() {
        // Three belts running right become a column running down through the middle one.
        box(3, 5, 1, 3);
        BlockInfo a = add(4, 3, 5, Directions.forward), b = add(4, 3, 6, Directions.forward), c = add(4, 3, 7, Directions.forward);
        copy.rotate();
        assertEquals("2,6 downward", at(a));
        assertEquals("3,6 downward", at(b));
        assertEquals("4,6 downward", at(c));
        assertEquals(2, copy.r);
        assertEquals(6, copy.c);
        assertEquals(3, copy.rCount);
        assertEquals(1, copy.cCount);
        // Four turns bring everything back.
        copy.rotate();
        copy.rotate();
        copy.rotate();
        assertEquals("3,5 forward", at(a));
        assertEquals("3,7 forward", at(c));
        assertEquals(5, copy.c);
        assertEquals(3, copy.cCount);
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
    public void flippingMirrorsPositionsAndTheRunningDirection() {
        box(3, 5, 1, 4);
        BlockInfo a = add(4, 3, 5, Directions.forward), d = add(4, 3, 8, Directions.upward);
        copy.flipHor();
        assertEquals("3,8 backWard", at(a));
        // Up stays up when mirrored left to right.
        assertEquals("3,5 upward", at(d));
        assertEquals(5, copy.c);

        copy.copiedBlocks.clear();
        box(3, 5, 3, 1);
        BlockInfo top = add(4, 3, 5, Directions.upward), side = add(4, 4, 5, Directions.forward);
        copy.flipVer();
        assertEquals("5,5 downward", at(top));
        assertEquals("4,5 forward", at(side));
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
