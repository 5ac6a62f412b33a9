/*
 * Entry end of an underground belt pair: it links to its exit block through outR/outC, refuses
 * ordinary out-stream linking, and only takes an UnderGroundBeltOut as next belt, so items leaving
 * it are handed underground to the exit.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;

public final class UnderGroundBeltIn extends UnderGroundBelt {

    public UnderGroundBeltIn() {
        super(2, 2);
        inBelt = true;
        speed = 1;
        active = 1;
        outS = true;
    }


    public void set(int row, int column, Directions.Direction direction, int module, int ugBlocks) {
        super.set(row, column, direction, module);
        this.ugBlocks = ugBlocks;
        this.border = 22;
    }

    @Override
    public void setConnection(int row, int column, UnderGroundBelt block) {
        this.outR = row;
        this.outC = column;
        connectedBlock = block;
        direction.setIn(this, 1);
    }

    @Override
    public void setData(Block[][] graph) {
        direction.setIn(this, 1);
        // The cell at outR/outC must hold an UnderGroundBelt, otherwise these casts throw; that
        // one block serves as both next belt and partner.
        nextBelt = (Belt) graph[outR][outC];
        connectedBlock = (UnderGroundBelt) nextBelt;
        // Grid to world pixels, 64 per cell with y flipped: row 2, column 3 gives x 192 and y
        // -192.
        x = column * 64;
        y = (-row * 64) - 64;
        speed = baseSpeed[module];
        hasItems = itemCount[0] > 0 || itemCount[1] > 0;
        border = 22;
    }

    @Override
    public boolean checkOutStream(int row, int column) {
        return false;
    }

    @Override
    public boolean setOutStream(boolean i, int r, int c) {
        return false;
    }

    @Override
    public void setNextBelt(Belt nextBelt) {
        if (nextBelt instanceof UnderGroundBeltOut) {
            this.nextBelt = nextBelt;
        }
    }

    @Override
    public void write(DataWriter dw) throws IOException {
        // read must take outR then outC right after the superclass fields, matching this order.
        super.write(dw);
        dw.opt(outR);
        dw.opt(outC);
    }

    @Override
    public void read(DataReader dr) throws IOException {
        super.read(dr);
        outR = dr.opt();
        outC = dr.opt();
    }
}
