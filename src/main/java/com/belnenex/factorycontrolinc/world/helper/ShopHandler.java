/*
 * Runs shop orders held in shopData. Each unlocked slot can place an order that is paid up front,
 * counts down a delivery timer and then delivers its items into storage. An order with repeats
 * left is placed again as soon as it is delivered, and a slot whose payment failed is retried
 * every 300 timer units. postLoad must run before setData, because setData pushes slot state to
 * the shop icon.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.ShopData;
import com.belnenex.factorycontrolinc.world.data.ShopOrderData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.ui.layouts.ShopIcon;

public final class ShopHandler extends GameUtils{

    /**
     * Fast delivery adds 10% to the price and removes 25% of the delivery time.
     */
    private static final int fastDeliveryChargePerc = 10;
    private static final int fastDeliveryTimerPerc = 25;

    private ShopIcon shopIcon;
    private ShopData shopData;
    private int repeatCheckTimer;

    public ShopHandler(GameWorld world) {
        super(world);
    }

    @Override
    public void postLoad() {
        shopIcon = world.ui.overlay.shopMenu;
    }

    @Override
    public void setData(WorldData data) {
        this.data = data;
        if(data==null)
            shopData =null;
        else{
            shopData = data.shopData;
            // Null data clears the shop state; otherwise the repeat check restarts at 300.
            repeatCheckTimer=300;
            shopIcon.setUnlockedSlot(shopData.unlockedSlot,shopData.orders);
        }
    }

    @Override
    public void update(boolean activeState) {
        if (activeState) {
            // Only unlocked slots are processed; each call takes 60 off a placed order's timer and
            // delivers the order when it reaches zero.
            for (int i = 0; i < shopData.unlockedSlot; ++i) {
                ShopOrderData data = shopData.orders[i];
                if (data.placed) {
                    data.timer -= 60;
                    if (data.timer <= 0) {
                        data.timer = 0;
                        acceptOrder(i);
                    }
                }
            }
            repeatCheckTimer -= 60;
            if (repeatCheckTimer <= 0) {
                // Stays true only if no slot has a placed order and no retry was attempted; in
                // that case the icon gets state 2 on slot 0.
                boolean noRemaining = true;
                for (int i = 0; i < shopData.unlockedSlot; ++i) {
                    ShopOrderData order = shopData.orders[i];
                    if (noRemaining && order.placed) noRemaining=false;
                    if (!order.placed) {
                        if (order.repeating && order.repeatCount > 0) {
                            // Retries an order whose payment failed earlier; showAlert is off, so
                            // a repeated failure stays silent.
                            placeOrder(i, false);
                            if (noRemaining) noRemaining = false;
                        }
                    }
                }
                if (noRemaining) shopIcon.setStat(0, 2);
                repeatCheckTimer = 300;
            }
        }
    }

    public void placeOrder(int index, boolean showAlert){
        ShopOrderData data = shopData.orders[index];
        // The price is recomputed from current item prices before charging, and an order worth
        // nothing is not placed.
        if(data.placed) return;
        updateValue(index);
        if(data.value<=0) return;
        // On success one repeat is used up and the timer starts. Example: with deliveryTime 1200
        // and fast delivery, 1200*25/100 = 300 is removed, leaving 900.
        if(world.getMoney(data.value,true)){
            if(data.repeatCount>0) data.setRepeatCount(data.repeatCount-1);
            data.deliveryTime=shopData.deliveryTime;
            if(data.fastDelivery)
                data.deliveryTime-=shopData.deliveryTime*fastDeliveryTimerPerc/100;
            data.timer=data.deliveryTime;
            data.placed=true;
            world.ui.shopUi.orderPlaced(index);
            shopIcon.setStat(index,1);
        }
        else {
            // On failure, an order with repeats left is flagged repeating so the periodic check in
            // update retries it; showAlert reports the amount needed.
            if(data.repeatCount>0) {
                data.repeating=true;
                shopIcon.setStat(index,3);
                world.ui.shopUi.orderRepeatWaiting(index);
            }
            else
                shopIcon.setStat(index,2);
            if(showAlert)
                world.ui.overlay.alertMoneyLimit(data.value);
        }

    }

    /**
     * Items are stored, then the slot is freed before it is placed again, since placeOrder ignores
     * a slot that is still placed.
     */
    private void acceptOrder(int index) {
        ShopOrderData data = shopData.orders[index];
        ItemHandler.storeShopItem(data.itemCount);
        data.placed = false;
        data.timer = 0;
        if(data.repeatCount>0)
            placeOrder(index,false);
        else {
            shopIcon.setStat(index,2);
            data.setRepeatCount(0);
            world.ui.shopUi.orderFinished(index);
        }
    }

    public void updateValue(int index) {
        ShopOrderData data = shopData.orders[index];
        int price = 0;
        // Example: 3 items at price 2000 give 6000; with fast delivery the charge is 600 and the
        // value 6600. Unknown item codes add nothing.
        for (int i = 0; i < data.itemCount.length; ++i) {
            // each entry holds the item code and the ordered count
            int[] count = data.itemCount[i];
            ItemType type = ItemHandler.getItemType(count[0]);
            if (type != null)
                price += type.price * (count[1]);
        }
        if(price>0&&data.fastDelivery)
            data.fastDeliveryCharges = price*fastDeliveryChargePerc/100;
        else
            data.fastDeliveryCharges=0;
        data.value=price+data.fastDeliveryCharges;
    }

    /**
     * A placed order is refunded its last computed value. Either way repeating is cleared so
     * update does not place the order again, while repeatCount is left as it is.
     */
    public void cancelOrder(int index) {
        ShopOrderData data = shopData.orders[index];
        if(data.placed){
            data.placed=false;
            data.repeating=false;
            data.timer=0;
            world.addMoney(data.value,true);
        }
        else
            data.repeating=false;
        shopIcon.setStat(index,2);
    }

    @Override
    public void saveData() {

    }


}
