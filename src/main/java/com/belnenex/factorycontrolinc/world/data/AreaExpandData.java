/*
 * Holds the saved state of an area expansion and copies it to and from a save stream. write emits
 * one flag and then four integers in a fixed order, and read must take them back in exactly that
 * order.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class AreaExpandData implements FileLoader.Serializable {
    /**
     * Starts true, so a fresh object reports no expansion until it is read or changed.
     */
    public boolean expandOff = true;
    public int stat = 0;
    public int stepDone;
    public int reqMoney;
    public int timer;

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.write(this.expandOff)
                .opt(this.stat)
                .opt(this.stepDone)
                .opt(this.reqMoney)
                .opt(this.timer);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.expandOff = reader.getBoolean();
        this.stat = reader.opt();
        this.stepDone = reader.opt();
        this.reqMoney = reader.opt();
        this.timer = reader.opt();
    }
}
