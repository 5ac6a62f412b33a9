/*
 * Stores a building type and its unlock flags for saving.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class BuildingData implements FileLoader.Serializable {
    public int type;
    /**
     * Null until read or assigned; read replaces the whole array with the decoded one, so its
     * length comes from the save.
     */
    public boolean[] unlocked;

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.type);
        writer.write(this.unlocked);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.type = reader.opt();
        this.unlocked = reader.getBooleanArray();
    }
}
