/*
 * One shop order: four rows of two integer counts, value, delivery time and timer, placement and
 * repeat state, and fast delivery charges. setRepeatCount keeps repeatCount non-negative and ties
 * the repeating flag to it.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class ShopOrderData implements FileLoader.Serializable {
    /**
     * The second column of every row starts at 1000; the first starts at 0.
     */
    public final int[][] itemCount = new int[4][2];
    public int value;
    public int deliveryTime;
    public int timer;
    public boolean placed;
    public boolean repeating;
    public int repeatCount;
    public boolean fastDelivery;
    public int fastDeliveryCharges;

    public ShopOrderData() {
        for (int i = 0, l = this.itemCount.length; i < l; i++)
            this.itemCount[i][1] = 1000;
    }

    /**
     * Stores the argument, then clamps a negative value to 0. A count of 0 or less turns repeating
     * off; a positive count turns it on only when placed and otherwise leaves it unchanged. For
     * example, -3 gives count 0 and repeating false, while 2 on an unplaced order gives count 2
     * with repeating as before.
     */
    public void setRepeatCount(int repeatCount) {
        if ((this.repeatCount = repeatCount) < 0)
            this.repeatCount = 0;

        if (repeatCount <= 0)
            this.repeating = false;
        else if (this.placed)
            this.repeating = true;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.itemCount)
                .opt(this.value)
                .opt(this.deliveryTime)
                .opt(this.timer)
                .write(this.placed)
                .write(this.repeating)
                .opt(this.repeatCount)
                .write(this.fastDelivery)
                .opt(this.fastDeliveryCharges);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        reader.optFillArray(this.itemCount);
        this.value = reader.opt();
        this.deliveryTime = reader.opt();
        this.timer = reader.opt();
        this.placed = reader.getBoolean();
        this.repeating = reader.getBoolean();
        this.repeatCount = reader.opt();
        this.fastDelivery = reader.getBoolean();
        this.fastDeliveryCharges = reader.opt();
    }
}
