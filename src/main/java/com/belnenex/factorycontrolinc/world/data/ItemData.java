/*
 * Tracks one item's unlock and selling state, its stock and its production counts, and saves them.
 * produced and stored add both to running totals and to per-period counters. setCount moves those
 * counters into a 30-slot history at a given index and zeroes them. getResources takes stock out,
 * capped at what is stored.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class ItemData implements FileLoader.Serializable {
    public int id;
    public boolean unlocked;
    public boolean selling;
    public boolean lastSellingState;
    public int totalCount;
    public int soldUnit;
    public int storedUnit;
    /**
     * Both history arrays hold 30 entries, so the index passed to setCount must be 0 to 29.
     */
    public final int[] producedCounts = new int[30];
    public final int[] storedCounts = new int[30];
    public int currentProducedCount;
    public int currentStoredCount;
    public boolean hasLimit;
    public int storageLimit;
    public int lastStorageLimit;

    /**
     * Adds to both the stock and the current period's stored counter.
     */
    public void stored(int i) {
        this.storedUnit += i;
        this.currentStoredCount += i;
    }

    public void produced(int i) {
        this.totalCount += i;
        this.currentProducedCount += i;
    }

    /**
     * Takes up to i units. With storedUnit 5 and i 8 it returns 5 and leaves 0; with i 3 it
     * returns 3 and leaves 2.
     */
    public int getResources(int i) {
        if (i > this.storedUnit)
            i = this.storedUnit;
        this.storedUnit -= i;
        return i;
    }

    /**
     * Does nothing for a locked item, so its current counters keep building up. time indexes both
     * history arrays.
     */
    public void setCount(int time) {
        if (!this.unlocked)
            return;
        this.producedCounts[time] = this.currentProducedCount;
        this.storedCounts[time] = this.currentStoredCount;
        this.currentProducedCount = 0;
        this.currentStoredCount = 0;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.id)
                .write(this.unlocked)
                .write(this.selling)
                .write(this.lastSellingState)
                .opt(this.totalCount)
                .opt(this.soldUnit)
                .opt(this.storedUnit)
                .opt(this.producedCounts)
                .opt(this.storedCounts)
                .opt(this.currentProducedCount)
                .opt(this.currentStoredCount)
                .write(this.hasLimit)
                .opt(this.storageLimit)
                .opt(this.lastStorageLimit);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.id = reader.opt();
        this.unlocked = reader.getBoolean();
        this.selling = reader.getBoolean();
        this.lastSellingState = reader.getBoolean();
        this.totalCount = reader.opt();
        this.soldUnit = reader.opt();
        this.storedUnit = reader.opt();
        // Fills the existing 30-slot arrays in place rather than replacing them.
        reader.optFillArray(this.producedCounts);
        reader.optFillArray(this.storedCounts);
        this.currentProducedCount = reader.opt();
        this.currentStoredCount = reader.opt();
        this.hasLimit = reader.getBoolean();
        this.storageLimit = reader.opt();
        this.lastStorageLimit = reader.opt();
    }
}
