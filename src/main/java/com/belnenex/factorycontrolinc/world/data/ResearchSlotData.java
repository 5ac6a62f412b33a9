/*
 * One research slot. The research id, the money put in and the remaining item requirements are
 * saved. The base requirements, item links and research references are transient and must be set
 * again after loading.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.research.ResearchData;

import java.io.IOException;

public class ResearchSlotData implements FileLoader.Serializable {
    public final int index;
    public boolean active;
    public int researchId;

    public final int[] itemReq;
    public final transient int[] baseItemReq;
    public final transient ItemData[] itemData;
    public int money;
    /**
     * write does not save this, so it also needs setting before storeBackResources runs.
     */
    public int totalResCount;

    public transient ResearchData researchData;
    public transient ResearchProgressData progressData;

    public ResearchSlotData(int i) {
        this.index = i;
        this.itemReq = new int[4];
        this.baseItemReq = new int[4];
        this.itemData = new ItemData[4];
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.write(this.active)
                .opt(this.researchId)
                .opt(this.money)
                .opt(this.itemReq);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.active = reader.getBoolean();
        this.researchId = reader.opt();
        this.money = reader.opt();
        reader.optFillArray(this.itemReq);
    }

    /**
     * Refunds the slot. Positive money goes back through addMoney, and money is then reset to 0.
     * Each of the first totalResCount items gets back what was used, base minus remaining; for
     * example, base 10 and remaining 4 stores 6.
     */
    public void storeBackResources(GameWorld gw) {
        if (this.money > 0)
            gw.addMoney(this.money, false);
        this.money = 0;
        for (int i = 0; i < this.totalResCount; i++)
            this.itemData[i].stored(this.baseItemReq[i] - this.itemReq[i]);
    }
}
