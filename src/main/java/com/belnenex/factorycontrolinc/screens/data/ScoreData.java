/*
 * One finished game's score entry, written and read as a fixed sequence: name, time, then the
 * import, production and sales totals.
 */
package com.belnenex.factorycontrolinc.screens.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

/**
 * Single Score data
 **/
public class ScoreData implements FileLoader.Serializable {

    public String factoryName; // factory/user Name
    public int totalImport;     //totalAmount import
    public int production;      //totalAmount PD
    public int totalSell;       //totalAmount earn in Sale
    /**
     * HighScoreList sorts on this value in ascending order, so a smaller time ranks higher.
     */
    public int time;

    @Override
    public void write(DataWriter writer) throws IOException {
        // This field order must match read below.
        writer.write(factoryName).opt(time).opt(totalImport).opt(production).opt(totalSell);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        factoryName = reader.getString();
        time = reader.opt();
        totalImport = reader.opt();
        production = reader.opt();
        totalSell = reader.opt();
    }
}
