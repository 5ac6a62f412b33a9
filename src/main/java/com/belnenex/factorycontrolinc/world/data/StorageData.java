/*
 * Saves storage capacity, supply capacity and what remains of it, exchanged items, a five-entry
 * supply record with its index, upgrade progress, money collected and four required item counts.
 * write and read walk the fields in one fixed order, with a single boolean, upgradeOn, among the
 * integers.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class StorageData implements FileLoader.Serializable {
    public int storageCapacity;
    public int countIndex;
    public int supplyCapacity;
    public int remainingSupplyCapacity;
    public int itemExchanged;
    /**
     * Fixed at five entries and filled in place by read, so its length is part of the save layout.
     */
    public final int[] supplyRecord = new int[5];
    public int upgradeDoneCount;
    public boolean upgradeOn;
    public int upgradeStat;
    public int upgradeStepsDone;
    public int upgradeTimer;
    public int moneyCollected;
    /**
     * Not final, but read fills the current array in place rather than replacing it.
     */
    public int[] itemsRequired = new int[4];

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.storageCapacity)
                .opt(this.countIndex)
                .opt(this.supplyCapacity)
                .opt(this.remainingSupplyCapacity)
                .opt(this.itemExchanged)
                .opt(this.supplyRecord)
                .opt(this.upgradeDoneCount)
                .write(this.upgradeOn)
                .opt(this.upgradeStat)
                .opt(this.upgradeStepsDone)
                .opt(this.upgradeTimer)
                .opt(this.moneyCollected)
                .opt(this.itemsRequired);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.storageCapacity = reader.opt();
        this.countIndex = reader.opt();
        this.supplyCapacity = reader.opt();
        this.remainingSupplyCapacity = reader.opt();
        this.itemExchanged = reader.opt();
        reader.optFillArray(this.supplyRecord);
        this.upgradeDoneCount = reader.opt();
        this.upgradeOn = reader.getBoolean();
        this.upgradeStat = reader.opt();
        this.upgradeStepsDone = reader.opt();
        this.upgradeTimer = reader.opt();
        this.moneyCollected = reader.opt();
        reader.optFillArray(this.itemsRequired);
    }
}
