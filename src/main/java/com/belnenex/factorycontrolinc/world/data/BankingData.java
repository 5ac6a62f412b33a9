/*
 * Keeps the banking state: a credit score, a time value and a fixed set of four loans. Each loan
 * is saved after the two integers, in array order.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class BankingData implements FileLoader.Serializable {
    /**
     * Constant and never written, so it does not travel with a save.
     */
    public final int unlockedSlot = 3;
    public int creditScore = 3000;
    public LoanData[] loans = new LoanData[4];
    public int lastPercentageUpdatedTime;

    /**
     * Every slot is filled here because read calls read on the existing loans, and an empty slot
     * would fail there. Each loan gets its array position as its index; the index is not saved.
     */
    public BankingData() {
        for (int i = 0; i < loans.length; i++)
            loans[i] = new LoanData(i);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.creditScore)
                .opt(this.lastPercentageUpdatedTime);
        for (LoanData loan : this.loans) {
            loan.write(writer);
        }
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.creditScore = reader.opt();
        this.lastPercentageUpdatedTime = reader.opt();
        for (LoanData loan : this.loans) {
            loan.read(reader);
        }
    }
}
