/*
 * Base for buildings that do not connect to neighbours. set and setData place it on the grid at 64
 * units per cell, with y growing negative by row plus its row span. setOnStat switches it on or
 * off and reports the change to PowerHandler. write and read persist its production state in a
 * fixed order. The stat constants name production states held in stat, and update and upgrade do
 * nothing here.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.helper.PowerHandler;

import java.io.IOException;

/**
 * The Base class for All non-connecting buildings.
 */
public class Building extends Block implements Switchable {
    public static final int producing = 1,
            startProduction = 2;
    static final int waitingForItems = 0, waitingForOutputSpace = 3, waitingForFuel = 4, requirePower = 5;
    public static final float[] SPEED = {1f, 1.5f, 2f};
    public int stat, timer;
    public boolean onStat = true;
    public int outputItem, outputItemCount;
    public int frame, animStat;
    public int animValue;
    public transient int produceTime;
    public transient int[] reqItemList;
    public transient short cCount, rCount;

    Building(int i, int b) {
        super(i, b);
    }

    @Override
    public void setData(Block[][] area) {
        x = column * 64;
        y = -(row + rCount) * 64;
        hasItems = outputItemCount > 0;
        cCount = rCount = 2;
    }

    public void set(int r, int c, int m) {
        row = r;
        column = c;
        module = m;
        x = column * 64;
        y = -(row + rCount) * 64;
        // A newly placed building starts with active 2, holding no items and accepting input.
        active = 2;
        hasItems = false;
        accepting = true;
    }

    @Override
    public void setOnStat(boolean b) {
        // Returns early when the state is unchanged, so PowerHandler is only told of real
        // switches; switching on also sets active to 1.
        if (b == onStat) return;
        onStat = b;
        PowerHandler.onStateChangedUsage(this);
        if (b) active = 1;
    }

    @Override
    public boolean getOnStat() {
        return onStat;
    }

    @Override
    public void update(boolean render, boolean state) {
    }

    @Override
    public void upgrade(int l) {
    }

    @Override
    public void report() {
        super.report();
    }

    @Override
    public void write(DataWriter data) throws IOException {
        super.write(data);
        // Field order must match read below.
        data.opt(stat).write(onStat).opt(outputItem).opt(outputItemCount).opt(frame);
    }

    @Override
    public void read(DataReader data) throws IOException {
        super.read(data);
        stat = data.opt();
        onStat = data.getBoolean();
        outputItem = data.opt();
        outputItemCount = data.opt();
        frame = data.opt();
    }
}
