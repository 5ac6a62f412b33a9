/*
 * Persists a company's index, trade points and rank; the linked Company object is not written.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class CompanyData implements FileLoader.Serializable {
    public int index;
    public int tradePoint;
    public int rank;

    public Company company;

    @Override
    public void write(DataWriter writer) throws IOException {
        // tradePoint goes through write and getInt while the other two use opt. read mirrors that
        // choice, so both sides must change together.
        writer.opt(this.index).write(this.tradePoint).opt(this.rank);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.index = reader.opt();
        this.tradePoint = reader.getInt();
        this.rank = reader.opt();
    }
}
