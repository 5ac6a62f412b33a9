/*
 * A trade order that can be saved and pooled. items holds up to three rows of four integers, and
 * setItemData looks up the first entry of each row as an item id. The transient itemsData and
 * companyData are not saved and must be rebuilt after read.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.badlogic.gdx.utils.Pool;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

import java.io.IOException;
import java.util.Arrays;

public final class OrderData implements FileLoader.Serializable, Pool.Poolable {
    public int id;
    public int companyIndex;
    public int deliveryTime;
    public int tradePoint;
    public int priceDifference;
    public int totalSlots;
    /**
     * The three rows match the three itemsData slots, so totalSlots must not exceed 3.
     */
    public final int[][] items = new int[3][4];
    public int value;
    public int timer;
    public boolean available;

    public final transient ItemData[] itemsData = new ItemData[3];
    public transient CompanyData companyData;

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.id)
                .opt(this.companyIndex)
                .opt(this.deliveryTime)
                .opt(this.tradePoint)
                .write(this.priceDifference)
                .opt(this.totalSlots)
                .opt(this.items)
                .opt(this.value)
                .opt(this.timer)
                .write(this.available);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.id = reader.opt();
        this.companyIndex = reader.opt();
        this.deliveryTime = reader.opt();
        this.tradePoint = reader.opt();
        this.priceDifference = reader.getInt();
        this.totalSlots = reader.opt();
        reader.optFillArray(this.items);
        this.value = reader.opt();
        this.timer = reader.opt();
        this.available = reader.getBoolean();
    }

    /**
     * The libGDX pool calls this when an order is freed. It clears only items and value, so the
     * other fields keep their old values until overwritten.
     */
    @Override
    public void reset() {
        for (int[] item : this.items) {
            Arrays.fill(item, 0);
        }
        this.value = 0;
    }

    /**
     * Resolves each used slot through ItemHandler; entries beyond totalSlots keep whatever they
     * held before.
     */
    public void setItemData() {
        for (int i = 0; i < this.totalSlots; i++) {
            this.itemsData[i] = ItemHandler.getItemData(this.items[i][0]);
        }
    }
}
