/*
 * Saves one loan slot: whether it is active, its rate, amount, credit score requirement and gain,
 * duration, installment figures, a timer and a credit score. write emits the active flag then
 * eleven integers, and read takes them back in that same order.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class LoanData implements FileLoader.Serializable {
    /**
     * Set only by the constructor and never saved, so the slot's position in its owner fixes it.
     */
    public int index;
    public boolean active;
    public int percentage;
    public int loanAmount;
    public int requireCS;
    public int earnedCS;
    public int duration;

    public int totalInstallment;
    public int installmentAmount;
    public int totalAmount;
    public int timer;
    public int creditScore;
    public int installmentDone;

    public LoanData(int index) {
        this.index = index;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        // A new field must go at the same place in read as here, or every later value in the
        // stream shifts.
        writer.write(this.active)
                .opt(this.percentage)
                .opt(this.loanAmount)
                .opt(this.requireCS)
                .opt(this.earnedCS)
                .opt(this.duration)
                .opt(this.totalInstallment)
                .opt(this.installmentAmount)
                .opt(this.totalAmount)
                .opt(this.timer)
                .opt(this.creditScore)
                .opt(this.installmentDone);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.active = reader.getBoolean();
        this.percentage = reader.opt();
        this.loanAmount = reader.opt();
        this.requireCS = reader.opt();
        this.earnedCS = reader.opt();
        this.duration = reader.opt();
        this.totalInstallment = reader.opt();
        this.installmentAmount = reader.opt();
        this.totalAmount = reader.opt();
        this.timer = reader.opt();
        this.creditScore = reader.opt();
        this.installmentDone = reader.opt();
    }
}
