/*
 * Defines a tradeable item, built in one of two ways. The recipe constructor makes a producible,
 * dealable item whose price is derived from its required inputs. The other makes a suppliable raw
 * item with a fixed base price and an empty recipe. calculatePrice looks up each required item
 * through ItemHandler, so those items must already resolve when a producible item is constructed.
 */
package com.belnenex.factorycontrolinc.world.entities.items;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

public final class ItemType {
    public final String localKey;
    public final int id, index, produceTime, producingBuilding, producedCount, dealChance, basePrice;
    public final boolean producible, dealable, suppliable;

    public String name, iconName;
    public ItemData data;
    public int price, producingBuildingModule;
    public boolean defaultUnlocked;

    public Drawable drawable;

    /**
     * Each row is {item id, quantity}, as read by calculatePrice.
     */
    public final int[][] itemRequired;
    public int[] usedForIds;

    public boolean countUpdated;

    public ItemType(int index, int id, String localKey, String iconName, int produceTime, int producingBuilding, int producingBuildingModule, int[][] itemRequired, int producedCount, int dealChance, int profitShare) {
        this.index = index;
        this.id = id;
        this.localKey = localKey;
        this.iconName = iconName;
        defaultUnlocked = false;
        this.produceTime = produceTime;
        this.producingBuilding = producingBuilding;
        this.producingBuildingModule = producingBuildingModule;

        this.itemRequired = itemRequired;
        this.producedCount = producedCount;
        this.dealChance = dealChance;
        this.producible = true;
        this.dealable = true;
        this.suppliable = false;
        // itemRequired and producedCount are assigned above because calculatePrice reads both.
        basePrice = calculatePrice(profitShare);
        this.price = basePrice;
    }

    public ItemType(int index, int id, String localKey, String iconName, boolean defaultUnlocked, int basePrice) {
        this.index = index;
        this.id = id;
        this.localKey = localKey;
        this.iconName = iconName;
        this.defaultUnlocked = defaultUnlocked;
        this.basePrice = basePrice;
        price = basePrice;
        producible = false;
        dealable = false;
        suppliable = true;

        dealChance = 0;
        produceTime = 0;
        producingBuilding = 0;
        producedCount = 0;
        producingBuildingModule = 0;
        // Supplied items have no recipe, so itemRequired is an empty array rather than null.
        itemRequired = new int[0][0];
    }

    public ItemType setDefaultUnlock(boolean unlock) {
        defaultUnlocked = unlock;
        return this;
    }

    public int calculatePrice(int profitShare) {
        int totalPrice = 0;
        for (int[] item : itemRequired) {
            ItemType itemType = ItemHandler.getItemTypeNotNull(item[0]);
            totalPrice += itemType.price * item[1];
        }

        // Adds profitShare percent of the input cost, splits it per produced unit and floors it to
        // a multiple of 10. For example, inputs worth 255 with share 20 give 255 + 51 = 306, 306 /
        // 2 units = 153, and 15 * 10 = 150. A producedCount of 0 would throw an
        // ArithmeticException.
        int basePrice = ((totalPrice + (profitShare * totalPrice / 100)) / producedCount) / 10;
        return basePrice * 10;
    }
}
