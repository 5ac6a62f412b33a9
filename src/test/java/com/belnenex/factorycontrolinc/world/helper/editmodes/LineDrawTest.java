package com.belnenex.factorycontrolinc.world.helper.editmodes;

import static org.junit.Assert.*;

import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.Test;

/** A drawn line: a drag back or up from its start cell, 2x2 buildings, and the line bar's rotate and -. */
public class LineDrawTest {

    private static LineDrawHandler.LineBlock line(int type, int r, int c) {
        LineDrawHandler.LineBlock b = new LineDrawHandler.LineBlock();
        b.set(type, 0, r, c, Directions.forward);
        return b;
    }

    @Test
    public void aDragBackOrUpTurnsTheLineFromItsStartCell() {
        LineDrawHandler.LineBlock belts = line(4, 3, 5);
        belts.redrawLine(3, 2);
        assertEquals(4, belts.count);
        assertSame(Directions.backward, belts.itemDirection);
        // The box now covers columns 2 to 5.
        assertEquals(2 * 64, belts.x);
        assertEquals(4 * 64, belts.w);
        belts.redrawLine(0, 5);
        assertSame(Directions.upward, belts.lineDirection);
        assertEquals(4, belts.count);
        // Back on the start cell.
        assertTrue(belts.redrawLine(3, 5));

        // 2x2 buildings count in steps of two cells.
        LineDrawHandler.LineBlock assemblers = line(256, 1, 10);
        assemblers.redrawLine(1, 11);
        assertEquals(1, assemblers.count);
    }

    @Test
    public void rotatingTurnsTheLineAboutItsMiddleBlock() {
        LineDrawHandler.LineBlock belts = line(4, 0, 0);
        belts.redrawLine(0, 4);
        belts.changeRotated();
        // Five belts along row 0 become five up column 2, from row 2: rows -2..2 hold (0, 2).
        assertSame(Directions.upward, belts.lineDirection);
        assertSame(Directions.upward, belts.itemDirection);
        assertEquals(2, belts.r);
        assertEquals(2, belts.c);
        assertEquals(5, belts.count);
        assertEquals(-(2 + 1) * 64, belts.y);
        assertEquals(5 * 64, belts.h);

        belts.removeBLock();
        belts.removeBLock();
        belts.removeBLock();
        belts.removeBLock();
        belts.removeBLock();
        assertEquals(1, belts.count);
    }
}
