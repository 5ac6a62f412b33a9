/*
 * Describes one research entry: its prerequisites, money and item costs, step count and step time,
 * what it unlocks, and mutable progress state. Three package-private constructors derive name,
 * icon and unlockItems from an item type or a building module, then insert the new object into the
 * caller's map under its id. The fourth constructor takes every value directly and does not insert
 * itself. setStepSkipCost folds the money and item costs into one skip price.
 */
package com.belnenex.factorycontrolinc.world.research;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ArrayMap;
import com.belnenex.factorycontrolinc.world.data.ResearchProgressData;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

public final class ResearchData {
    public final int id;
    public final int type;
    public final String name;
    public final String iconName;
    public final int[] requiredResearch; // unLockCondition list
    public int totalStep;
    public final int stepTime;
    public final int money;
    /**
     * The resource, building and general constructors store the array they are given by reference,
     * so arrays passed from Research can be shared among entries; the item constructor builds a
     * fresh array instead.
     */
    public final int[][] itemRequired; // pairs of item id, amount
    /**
     * Holds a message key, not display text; only setDetail assigns it, so it stays null
     * otherwise.
     */
    public String detail;
    public TextureRegion iconRegion;

    public boolean available, done;
    public ResearchProgressData progressData;
    /**
     * Stays 0 until setStepSkipCost runs.
     */
    public int stepSkipCost;

    /**
     * Contents depend on the constructor: {item id} for items, {id} or {id, extra item} for
     * resources, {building type, module type} for buildings, and whatever array, possibly null,
     * the general constructor receives.
     */
    public final int[] unlockItems;  // ids unlocked by this research


    // ITEM UNLOCK RESEARCH CONSTRUCTOR
    ResearchData(ArrayMap<Integer, ResearchData> researches, String researchPostfix, int itemID, int[] requiredResearch,
          int requiredR,  int totalStep, int money, int stepTime) {
        id = itemID;
        // The research id doubles as the item id, and the name, icon and cost all come from that
        // item.
        ItemType item = ItemHandler.getItemTypeNotNull(itemID);

        type = Research.typeItemUnlock;
        name = item.name + researchPostfix;
        iconName = item.iconName;
        this.requiredResearch = requiredResearch;
        this.totalStep = totalStep;
        this.stepTime = stepTime;
        this.money = money;

        // the item's own recipe scaled by requiredR
        itemRequired = getRequiredItems(item.itemRequired, requiredR);
        unlockItems = new int[] {item.id};

        researches.put(itemID, this);
    }


    // RESOURCE UNLOCK RESEARCH CONSTRUCTOR
    ResearchData(ArrayMap<Integer, ResearchData> researches, String researchPostfix,int itemID, int[] requiredResearch,
                 int[][] itemRequired, int totalStep, int money, int stepTime, int unlockItem) {
        this.id = itemID;
        ItemType item = ItemHandler.getItemTypeNotNull(itemID);

        this.type = Research.typeResourceUnlock;
        this.name = item.name + researchPostfix;
        this.iconName = item.iconName;
        this.requiredResearch = requiredResearch;
        this.totalStep = totalStep;
        this.stepTime = stepTime;
        this.money = money;
        this.itemRequired = itemRequired;
        // Zero marks "no extra item", so item id 0 can never be added as the second element.
        if(unlockItem == 0)
            unlockItems = new int[] {itemID};
        else unlockItems = new int[] {itemID, unlockItem};

        researches.put(itemID, this);
    }


    // BUILDING UNLOCK RESEARCH CONSTRUCTOR
    ResearchData(ArrayMap<Integer, ResearchData> researches, String researchPostfix, int researchId, int[] requiredResearch,
                 int[][] itemRequired, int totalStep, int money, int stepTime, int buildingType, int moduleType) {
        this.id = researchId;

        // Name and icon come from the module that ItemHandler returns for this building type and
        // module type pair.
        BuildingType.BuildingModule bm = ItemHandler.getBuildingModule(buildingType, moduleType);
        this.type = Research.typeBuildingUnlock;
        this.name = bm.name + researchPostfix;
        this.iconName = bm.iconName;
        this.requiredResearch = requiredResearch;
        this.totalStep = totalStep;
        this.stepTime = stepTime;
        this.money = money;
        this.itemRequired = itemRequired;
        unlockItems = new int[] {buildingType, moduleType};

        researches.put(researchId, this);
    }


    /**
     * Does not insert itself into any map, so the caller has to put it.
     */
    ResearchData(int id, int type, String name, String iconName, int[] requiredResearch,
                 int totalStep, int money, int[][] itemRequired, int stepTime, int[] unlockItems) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.iconName = iconName;
        this.requiredResearch = requiredResearch;
        this.totalStep = totalStep;
        this.stepTime = stepTime;
        this.money = money;
        this.itemRequired = itemRequired;
        this.unlockItems = unlockItems;

    }


    ResearchData setDetail(String detailMsgKey) {
        detail = detailMsgKey;
        return this;
    }


    /**
     * For example, money 2000 plus two items priced 100 at 4 each gives 2000 + 800 = 2800, and
     * times 1.5 that is 4200; the float product is truncated toward zero.
     */
    public void setStepSkipCost() {
        stepSkipCost = money;
        for(int[] reqItem : itemRequired) {
            ItemType item = ItemHandler.getItemTypeNotNull(reqItem[0]);
            stepSkipCost += (item.price * reqItem[1]);
        }
        stepSkipCost = (int)(stepSkipCost * 1.5f); // 1.5배의 cost로 step skip
    }


    /**
     * Each amount is multiplied by requiredR and truncated toward zero: amount 3 gives 6 with
     * factor 2 and would give 4 with factor 1.5. The input array is left unchanged.
     */
    int[][] getRequiredItems(int[][] itemRequired, float requiredR) {
        int[][] requiredItems = new int[itemRequired.length][2];
        for(int i=0; i<itemRequired.length; i++) {
            requiredItems[i][0] = itemRequired[i][0]; // 아이템의 id
            requiredItems[i][1] = (int)(itemRequired[i][1] * requiredR);
        }
        return requiredItems;
    }
}
