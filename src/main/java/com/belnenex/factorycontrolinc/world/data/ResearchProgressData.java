/*
 * Saves the progress of one research: its id, a stat value, the steps done and a timer. The four
 * integers are read back in the same order they are written.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class ResearchProgressData implements FileLoader.Serializable {
    public int id;
    public int stat;
    public int stepDone;
    public int timer;

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.id)
                .opt(this.stat)
                .opt(this.stepDone)
                .opt(this.timer);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.id = reader.opt();
        this.stat = reader.opt();
        this.stepDone = reader.opt();
        this.timer = reader.opt();
    }
}
