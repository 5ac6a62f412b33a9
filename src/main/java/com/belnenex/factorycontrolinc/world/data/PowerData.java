/*
 * Saves power storage and usage figures, a six-entry counts array with its index, and the list of
 * generators.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;

import java.io.IOException;

public final class PowerData implements FileLoader.Serializable {
    public int storedPower;
    public int totalFixedPowerUsage;
    public int storageTickPowerUsage;
    public int countIndex;
    public final int[] counts = new int[6];
    /**
     * Generators are written as objects and read back with fillArray into this existing list, with
     * PowerGenerator as the element class.
     */
    public final Array<PowerGenerator> generators = new Array<>();

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.storedPower)
                .opt(this.totalFixedPowerUsage)
                .opt(this.storageTickPowerUsage)
                .opt(this.countIndex)
                .opt(this.counts)
                .write(this.generators);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.storedPower = reader.opt();
        this.totalFixedPowerUsage = reader.opt();
        this.storageTickPowerUsage = reader.opt();
        this.countIndex = reader.opt();
        // Fills the fixed six-entry array in place, so its length does not change on load.
        reader.optFillArray(this.counts);
        reader.fillArray(this.generators, PowerGenerator.class);
    }
}
