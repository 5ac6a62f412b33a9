/*
 * Holds one reward objective: type, item code, completion flag, target, progress and reward money,
 * saved in that order.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public class RewardData implements FileLoader.Serializable {
    /**
     * Named integer codes kept with the class; none of them is referenced inside it.
     */
    public static final int sellObj = 1;
    public static final int powerMaxObj = 2;
    public static final int dealCompleted = 3;
    public int type;
    public int itemCode;
    public boolean completed;
    public int target;
    public int progress;
    public int rewardMoney;

    @Override
    public void write(DataWriter writer) throws IOException {
        // Every integer here uses write and getInt rather than opt, unlike most sibling classes,
        // and write and read must keep the same calls.
        writer.write(this.type)
                .write(this.itemCode)
                .write(this.completed)
                .write(this.target)
                .write(this.progress)
                .write(this.rewardMoney);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.type = reader.getInt();
        this.itemCode = reader.getInt();
        this.completed = reader.getBoolean();
        this.target = reader.getInt();
        this.progress = reader.getInt();
        this.rewardMoney = reader.getInt();
    }
}
