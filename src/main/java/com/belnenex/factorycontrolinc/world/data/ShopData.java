/*
 * Shop state with the number of unlocked slots, a delivery time and five order slots. Each order
 * is saved after the two integers, in array order.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;

public final class ShopData implements FileLoader.Serializable {
    public int unlockedSlot;
    public int deliveryTime;
    public final ShopOrderData[] orders;

    /**
     * A new shop starts with one unlocked slot, a delivery time of 4800 and all five orders
     * created. read needs those orders because it calls read on each existing one.
     */
    public ShopData() {
        this.unlockedSlot = 1;
        this.deliveryTime = 4800;
        this.orders = new ShopOrderData[5];

        for (int i = 0; i < this.orders.length; i++)
            this.orders[i] = new ShopOrderData();
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(this.unlockedSlot)
                .opt(this.deliveryTime);

        for (ShopOrderData order : this.orders) {
            order.write(writer);
        }
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.unlockedSlot = reader.opt();
        this.deliveryTime = reader.opt();
        for (ShopOrderData order : this.orders) {
            order.read(reader);
        }
    }
}
