package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;
import java.util.Arrays;

/**
 * A building that Supplies items into the connecting belt when requested
 * <p>
 * it can supply 2 items at any one time to Single Item Mode one of supplier's Item Slot
 * will be empty
 * <p>
 * the amount of Items supplier collect when is depends upon its module type (no of items is stored in {@code collectItemCount}).
 * <p>
 * Supplier can be toggle between ON-OFF modes there by controlling the output rate
 * <p>
 */

public final class Supplier extends Belt implements Switchable {

    /**
     * Item id per slot; 0 means the slot is empty and is skipped everywhere.
     */
    public final int[] item;

    /*
        num of items that supplier collects per request, by module  0 1 2
     */
    private static final int[] collectItemCount = {10, 20, 30};

    //whether supplier should collect item from Item net
    public boolean collectItem;

    //  Supplier output on start up
    public boolean onStat = true;

    /**
     * Items already collected per slot and not yet put on the belt. A new request is made only
     * once this reaches 0 or below.
     */
    public final int[] storage;

    /**
     * Not saved. It is rebuilt from the item ids in setData after loading.
     */
    public final transient ItemData itemsData[];

    public Supplier() {
        super(1, 2, 2);
        item = new int[2];
        storage = new int[2];
        itemsData = new ItemData[2];
    }

    @Override
    public void update(boolean cycle, boolean itemsFlag) {
        // The cycle flag is recorded before the on/off check, so it stays current even while the
        // supplier is switched off.
        updated = cycle;

        //  if the supplier is turned off no need to waste cpu cycles
        if (!onStat) return;

        super.update(cycle, itemsFlag);

        // This retries a request that failed earlier. The flag is cleared first and set again if
        // any slot still gets nothing.
        if (collectItem) { // if we don't have items stored request items
            collectItem = false;
            for (int i = 0; i < 2; i++) {
                if (item[i] != 0 && storage[i] <= 0) {
                    storage[i] = ItemHandler.requestItem(itemsData[i], collectItemCount[module]);
                    if (storage[i] <= 0) collectItem = true;
                    else active = 1;
                }
            }
        }


        if (accepting) {

            for (int i = 0; i < 2; i++) {

                if (item[i] == 0) continue;
                int c = itemCount[i];
                // Each slot holds at most 2 items on the belt. c is the index the new item goes
                // into.
                if (c >= 2) continue;
                if (storage[i] <= 0)
                    storage[i] = ItemHandler.requestItem(itemsData[i], collectItemCount[module]);

                if (storage[i] > 0) {

                    storage[i]--;

                    items[i][c] = item[i];
                    itemCount[i]++;
                    if (itemCount[i] > 2) itemCount[i] = 2;

                    hasItems = true;
                    // A new item starts at position 12, ahead of the reset positions 22 and 32.
                    pos[i][c] = 12;
                    // Accepting stays true while either slot still has room.
                    accepting = itemCount[0] < 2 || itemCount[1] < 2;
                    active = 1;
                } else collectItem = true;
            }

        }
    }

    @Override
    public void setData(Block[][] graph) {

        super.setData(graph);

        for (int i = 0; i < item.length; i++) {
            if (item[i] != 0) {
                itemsData[i] = ItemHandler.getItemData(item[i]);
            }
        }
    }

    @Override
    public void set(int row, int column, Directions.Direction direction, int module) {
        super.set(row, column, direction, module);
        resetPosition(-1);
    }

    //  resets slot i, or both slots for -1
    private void resetPosition(int i) {

        if (i == 0 || i == -1) {

            // Reset positions per slot: 22 for the first item and 32 for the second.
            pos[0][0] = 22;
            pos[0][1] = 32;

            items[0][0] = 0;
            items[0][1] = 0;
            itemCount[0] = 0;
        }

        if (i == 1 || i == -1) {

            pos[1][0] = 22;
            pos[1][1] = 32;

            items[1][0] = 0;
            items[1][1] = 0;
            itemCount[1] = 0;
        }
    }

    //  this is ask the supplier to get a new item
    public void setItem(int i, int id) {

        // Choosing the same id keeps the current stock untouched.
        if (item[i] == id) return;

        if (item[i] != 0) {
            // Items on the belt plus those in storage go back to the old item's data before
            // switching.
            itemsData[i].stored(itemCount[i] + storage[i]);
        }


        item[i] = id;
        storage[i] = 0;
        itemCount[i] = 0;
        Arrays.fill(items[i], 0);
        resetPosition(i);

        hasItems = itemCount[0] > 0 || itemCount[1] > 0;
        accepting = true;
        // For id 0 the old itemsData entry is left in place, but the slot is skipped because its
        // id is 0.
        if (id != 0) itemsData[i] = ItemHandler.getItemData(id);
        active = 1;
    }

    @Override
    public void setOnStat(boolean b) {
        onStat = b;
    }

    @Override
    public boolean getOnStat() {
        return onStat;
    }

    @Override
    public boolean setInStream(boolean i, int r, int c) {
        // The supplier only outputs. It takes no input stream or items from other belts.
        return false;
    }

    @Override
    boolean acceptItem(boolean i, int s, int side, float a) {
        return false;
    }

    @Override
    boolean acceptSideItem(int i, int side, Directions.Direction direction) {
        return false;
    }

    @Override
    public void write(DataWriter dw) throws IOException {
        super.write(dw);
        // The field order here must match read: item, storage, collectItem, onStat.
        dw.opt(item).opt(storage).write(collectItem).write(onStat);
    }

    @Override
    public void read(DataReader dr) throws IOException {
        super.read(dr);
        dr.optFillArray(item);
        dr.optFillArray(storage);
        collectItem = dr.getBoolean();
        onStat = dr.getBoolean();
    }

    @Override
    public void report() {
        super.report();
        Log.log("collectItem: " + collectItem + " \nItems : " + Arrays.toString(item) + "\n storage : " + Arrays.toString(storage));
    }
}
