/*
 * Exit end of an underground belt pair. acceptItem queues each incoming item per lane in a ring
 * buffer with a travel countdown, update counts those down, and sendItemOut moves the oldest
 * queued item onto this block's surface lanes through Belt.acceptItem. set must run before items
 * arrive because it sizes the buffers from ugBlocks; setData rebuilds the transient start offset
 * after loading.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;

public final class UnderGroundBeltOut extends UnderGroundBelt {

    /**
     * Distance per underground block in the travel countdown, and also the surface position handed
     * to Belt.acceptItem when an item comes up.
     */
    private static final int ugBorder = 64;

    //  offset  = Starting position of the item on the belt
    private transient int inPosOffset;

    //  0 - none present // 1 - working // 2 - items waiting to be sent out
    private int ugActive;

    /*
     dynamic last index is the index of last item but it can be anywhere not necessarily in queue order
     */
    private final int[] lastIndex;

    //   ug belt Items
    public int[][] ugItems;

    //  each belt has max items that ca n be stored
    public int ugMaxItems;

    //    store individual item position pos[side][index]
    public int[][] ugPos;

    //   ug belt item count
    public final int[] ugItemCount;

    public UnderGroundBeltOut() {
        super(2, 2);
        inBelt = false;
        lastIndex = new int[2];
        active = 1;
        ugItemCount = new int[2];
        inS = true;
    }

    @Override
    public void clear() {
        super.clear();
        for (int side = 0; side < 2; side++) {
            if (ugItemCount[side] > 0) {
                // Walks backward from the newest item over the stored count, wrapping below zero,
                // and returns each queued item to storage one at a time.
                int i = lastIndex[side];
                for (int j = 0; j < ugItemCount[side]; j++, i--) {
                    if (i < 0) i += ugMaxItems;
                    ItemHandler.storeItem(ugItems[side][i], 1);
                }
                ugItemCount[side] = 0;
            }
        }
    }

    @Override
    public void update(boolean cycle, boolean hasItems) {
        super.update(cycle, hasItems);
        if (ugActive == 0) return;

        int side, pos1;
        if (ugActive == 1) {

            ugActive = 0;
            for (side = 0; side < 2; side++) {
                if (ugItemCount[side] > 0) {
                    // If the newest item's countdown has reached zero, the side is treated as
                    // fully arrived: one item is sent and ticking stops for this side.
                    if (ugPos[side][pos1 = lastIndex[side]] <= 0) {
                        sendItemOut(side);
                        continue;
                    }
                    if (ugActive != 1) ugActive = 1;
                    // Counts down from newest toward oldest; at the first item already at zero it
                    // sends the oldest item and stops, leaving the rest untouched this tick.
                    for (int i = 0; i < ugItemCount[side]; i++, pos1--) {
                        if (pos1 < 0) pos1 += ugMaxItems;

                        if (ugPos[side][pos1] <= 0) {
                            sendItemOut(side);
                            break;
                        }
                        ugPos[side][pos1]--;
                    }
                }
            }

            //  if theres items pending
            if (ugActive == 0) {
                // Nothing on either side is still moving but items remain queued, so switch to
                // flush-only mode.
                if (ugItemCount[0] > 0 || ugItemCount[1] > 0) ugActive = 2;
            }

        } else if (ugActive == 2) {

            for (side = 0; side < 2; side++) if (ugItemCount[side] > 0) sendItemOut(side);
            if (itemCount[0] == 0 && itemCount[1] == 0) ugActive = 0;
        }
    }

    private void sendItemOut(int side) {

        // The oldest item sits count-1 slots behind the newest: with ugMaxItems 14, lastIndex 1
        // and count 3 this gives -1, wrapped to 13.
        int pos = lastIndex[side] - ugItemCount[side] + 1;
        if (pos < 0) pos += ugMaxItems;

        if (super.acceptItem(updated, ugItems[side][pos], side, ugBorder)) {
            // The slot is freed only if the surface lane took the item; otherwise the same item is
            // tried again on a later update.
            ugItemCount[side]--;
            accepting = true;
        }
    }

    @Override
    public boolean placeItem(int i, int side) {
        boolean val = super.placeItem(i, side);
        accepting = ugItemCount[0] > 0 || ugItemCount[1] > 0;
        return val;
    }

    @Override
    public int collectItem(int side, int item) {
        int val = super.collectItem(side, item);
        accepting = ugItemCount[0] > 0 || ugItemCount[1] > 0;
        return val;
    }

    @Override
    public boolean setInStream(boolean i, int r, int c) {
        return false;
    }

    @Override
    public void setData(Block[][] graph) {
        direction.setOut(this, 1);

        // The next belt is looked up only when this block outputs straight or to the side; the
        // cell at inR/inC must hold an UnderGroundBelt.
        if (outS || sideOutput) nextBelt = (Belt) graph[outR][outC];
        connectedBlock = (UnderGroundBelt) graph[inR][inC];

        x = column * 64;
        y = (-row * 64) - 64;
        speed = baseSpeed[module];
        hasItems = itemCount[0] > 0 || itemCount[1] > 0;

        // Travel countdown for a new item: with ugBlocks 2 and speed 2, (42 + 128) / 2 gives 85.
        inPosOffset = (int) ((42 + ugBorder * ugBlocks) / speed);
        border = 44;
    }

    @Override
    boolean acceptSideItem(int i, int side, Directions.Direction direction) {
        return false;
    }

    @Override
    boolean checkItemOverlap(float a, float b) {
        return false;
    }

    public void set(int row, int column, Directions.Direction direction, int module, int ugBlocks) {
        super.set(row, column, direction, module);
        this.ugBlocks = ugBlocks;
        // Ring buffer grows by three slots per underground block: ugBlocks 4 gives 14 slots per
        // lane.
        ugMaxItems = 2 + this.ugBlocks * 3;
        ugItems = (int[][]) Array.newInstance(int.class, 2, ugMaxItems);
        ugPos = (int[][]) Array.newInstance(int.class, 2, ugMaxItems);
        ugActive = 0;
        inPosOffset = (int) ((42 + ugBorder * this.ugBlocks) / speed);
        this.border = 44;
    }

    @Override
    public void setConnection(int row, int column, UnderGroundBelt block) {
        this.inR = row;
        this.inC = column;
        direction.setOut(this, 1);
        connectedBlock = block;
    }

    @Override
    boolean acceptItem(boolean i, int item, int side, float a) {

        if (ugItemCount[side] >= ugMaxItems) return false;

        // Advances the newest index first, wrapping at ugMaxItems, so lastIndex points at the item
        // just stored.
        int c = ++lastIndex[side];
        if (c >= ugMaxItems) {
            c -= ugMaxItems;
            lastIndex[side] = c;
        }

        ugItemCount[side]++;
        ugItems[side][c] = item;
        ugPos[side][c] = inPosOffset;

        // When the caller's cycle flag equals this block's updated flag, the countdown starts one
        // tick lower.
        if (updated == i) ugPos[side][c]--;

        ugActive = 1;
        return true;
    }

    @Override
    public void upgrade(int m) {
        super.upgrade(m);
        // Keeps each item's progress proportional when the speed changes: old offset 85 and new
        // offset 42 turn a countdown of 40 into 40*42/85 = 19 with integer division.
        int t = inPosOffset;
        inPosOffset = (int) ((42 + ugBorder * ugBlocks) / speed);
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < ugMaxItems; i++) {
                ugPos[side][i] = (ugPos[side][i] * inPosOffset) / t;
            }
        }
    }

    @Override
    public void write(DataWriter dw) throws IOException {
        super.write(dw);
        // read restores these fields in this exact order; inPosOffset is transient and is rebuilt
        // in setData.
        dw.opt(inR).opt(inC).opt(ugActive);
        dw.opt(lastIndex).opt(ugItems).write(ugPos).opt(ugMaxItems).opt(ugItemCount);
    }

    @Override
    public void read(DataReader dr) throws IOException {
        super.read(dr);
        inR = dr.opt();
        inC = dr.opt();
        ugActive = dr.opt();
        dr.optFillArray(lastIndex);
        // The loaded arrays replace the ones allocated in set, so the buffer size comes from the
        // saved data.
        ugItems = dr.optArray2d();
        ugPos = dr.getIntArray2d();
        ugMaxItems = dr.opt();
        dr.optFillArray(ugItemCount);
    }

    @Override
    public void report() {
        super.report();
        Log.log(" UG border: " + ugBorder + " ugStarOffset: " + inPosOffset
                + " uG active: " + ugActive + "\n ug Item Count: " + Arrays.toString(ugItemCount) + " max item: " + ugMaxItems
                + "\n items: " + Arrays.deepToString(ugItems) + "\n pos: " + Arrays.deepToString(ugPos));
    }
}
