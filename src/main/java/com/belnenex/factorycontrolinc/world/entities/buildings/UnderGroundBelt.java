package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;

import java.io.IOException;

/**
 * A special belt which take an item from one point and place it in other disguised as a single belt.
 * consist of two part IN and OUT
 */

public abstract class UnderGroundBelt extends Belt {

    /**
     * True for the entry part, false for the exit part.
     */
    public boolean inBelt;

    /**
     * Number of blocks passed underground. On the exit it sets the item capacity and the travel
     * time.
     */
    public int ugBlocks;

    /**
     * Not saved. Each part relinks it in setData from its stored row and column.
     */
    public transient UnderGroundBelt connectedBlock;

    UnderGroundBelt(int lane0Capacity, int lane1Capacity) {
        super(8, lane0Capacity, lane1Capacity);
    }

    public abstract void setConnection(int row, int column, UnderGroundBelt block);

    @Override
    public void write(DataWriter dw) throws IOException {
        // The field order here must match read.
        super.write(dw);
        dw.write(inBelt);
        dw.opt(ugBlocks);
    }

    @Override
    public void read(DataReader dr) throws IOException {
        super.read(dr);
        inBelt = dr.getBoolean();
        ugBlocks = dr.opt();
    }

    @Override
    public void report() {
        super.report();
        Log.log("ugBlocks : " + ugBlocks + " inBelt: " + inBelt);
    }
}
