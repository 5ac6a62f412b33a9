/*
 * Persists the research center's level, lab power ticks, finished research indexes, per-research
 * progress entries and two research slots. Slots are written before the progress list and read
 * back in that same order.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public class ResearchCenterData implements FileLoader.Serializable {
    /**
     * Defaults to 1 for a new save.
     */
    public int researchCenterLevel = 1;
    public int researchLabPowerTicks;
    /**
     * Null until read or assigned; read replaces it with the array decoded from the save.
     */
    public int[] researchesDoneIndex;
    public final Array<ResearchProgressData> researchProgressData = new Array<>();
    /**
     * Two slots with indexes 0 and 1. read fills these existing objects rather than creating new
     * ones.
     */
    public ResearchSlotData[] researchSlotsData = {
            new ResearchSlotData(0),
            new ResearchSlotData(1)
    };

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.researchCenterLevel)
                .opt(this.researchLabPowerTicks)
                .opt(this.researchesDoneIndex)
                .write(this.researchSlotsData)
                .write(this.researchProgressData);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.researchCenterLevel = reader.opt();
        this.researchLabPowerTicks = reader.opt();
        this.researchesDoneIndex = reader.optArray();
        reader.readObjectArray(this.researchSlotsData);
        reader.fillArray(this.researchProgressData, ResearchProgressData.class);
    }
}
