/*
 * Holds the game's static catalogue of item and building types, keyed by numeric id, and moves
 * item counts between that catalogue and a world's save data. Both maps are built once when the
 * class loads, and the item build also works out, for each item, which recipes consume it. setData
 * must run for a loaded WorldData before storeItem, storeShopItem, getItemData or getUpgradeCost,
 * because it links each ItemType to its ItemData and computes prices and module costs from
 * difficulty multipliers. getDefaultDataMap creates fresh save data for a new world, and setLocal
 * fills display names from a language bundle.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.world.data.BuildingData;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBelt;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

import java.util.Objects;

public final class ItemHandler {

    /**
     * Catalogue of every item type keyed by item id. A default ArrayMap keeps insertion order, so
     * the order of the puts below fixes the order of itemsData built from it and of each
     * usedForIds array.
     */
    public static ArrayMap<Integer, ItemType> items = prepareItems();

    /**
     * Building types keyed by power-of-two type values from 1 to 2048, each with three modules
     * (tiers) indexed 0 to 2. Block types and getBuildingModule look entries up by these keys.
     */
    public static ArrayMap<Integer, BuildingType> buildings = prepareBuildings();

    private static ArrayMap<Integer, BuildingType> prepareBuildings() {

        ArrayMap<Integer, BuildingType> types = new ArrayMap<>();

        // The key and BuildingType's first argument are the same number, so a lookup by a block's
        // type finds the matching entry.
        types.put(1, new BuildingType(1,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("supplier0", "supplier_0_icon",
                                true, 1, 1,  40_000, 8, 0),
                        new BuildingType.BuildingModule("supplier1", "supplier_1_icon", false,
                                1, 1, 80_000, 16,0),
                        new BuildingType.BuildingModule("supplier2", "supplier_2_icon", false,
                                1, 1, 160_000, 32,0)
                }));

        types.put(2, new BuildingType(2,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("collector0", "collector_0_icon",
                                true, 1, 1, 20_000, 8,0),
                        new BuildingType.BuildingModule("collector1", "collector_1_icon",
                                false, 1, 1, 40_000, 16,0),
                        new BuildingType.BuildingModule("collector2", "collector_2_icon",
                                false, 1, 1, 80_000, 32,0)
                }));

        // Key 4 is also read directly by getUpgradeCost to price the underground part of an
        // underground belt upgrade.
        types.put(4, new BuildingType(4,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("belt0", "belt_0_icon", true, 1, 1, 1_000, 2,0),
                        new BuildingType.BuildingModule("belt1", "belt_1_icon",
                                false, 1, 1, 4_000, 4,0),
                        new BuildingType.BuildingModule("belt2", "belt_2_icon",
                                false, 1, 1,8_000, 8,0)
                }));

        types.put(8, new BuildingType(8,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("ugBelt0", "ug_0_icon",
                                false, 1, 1,6_000, 16, 0),
                        new BuildingType.BuildingModule("ugBelt1", "ug_1_icon",
                                false, 1, 1,24_000, 32,0),
                        new BuildingType.BuildingModule("ugBelt2", "ug_2_icon",
                                false, 1, 1,48_000, 64, 0)
                }));

        types.put(16, new BuildingType(16,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("bb0", "belt_balancer_0_icon",
                                false, 1, 1,4_000, 8, 0),
                        new BuildingType.BuildingModule("bb1", "belt_balancer_1_icon",
                                false, 1, 1,16_000, 16, 0),
                        new BuildingType.BuildingModule("bb2", "belt_balancer_2_icon",
                                false, 1, 1,32_000, 32, 0)
                }));

        types.put(32, new BuildingType(32,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("ra0", "robotic_arm_0_icon",
                                true, 1, 1,2_000, 2,0),
                        new BuildingType.BuildingModule("ra1", "robotic_arm_1_icon",
                                false, 1, 1,6_000, 4, 0),
                        new BuildingType.BuildingModule("ra2", "robotic_arm_2_icon",
                                false, 1, 1,12_000, 8, 0)
                }));

        types.put(64, new BuildingType(64,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("rla0", "robotic_long_arm_0_icon",
                                false, 1, 1,3_000, 3,0),
                        new BuildingType.BuildingModule("rla1", "robotic_long_arm_1_icon",
                                false, 1, 1,9_000, 6, 0),
                        new BuildingType.BuildingModule("rla2", "robotic_long_arm_2_icon",
                                false, 1, 1,18_000, 12, 0)
                }));

        types.put(128, new BuildingType(128,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("fur0", "smelter_0_icon",
                                true, 2, 2,15_000, 6, 0),
                        new BuildingType.BuildingModule("fur1", "smelter_1_icon",
                                false, 2, 2,30_000, 9, 0),
                        new BuildingType.BuildingModule("fur2", "smelter_2_icon",
                                false, 2, 2,80_000, 12, 200)
                }));

        types.put(256, new BuildingType(256,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("asm0","assembler_0_icon",
                                false, 2, 2,15_000, 6, 40),
                        new BuildingType.BuildingModule("asm1","assembler_1_icon",
                                false, 2, 2,30_000, 9, 80),
                        new BuildingType.BuildingModule("asm2","assembler_2_icon",
                                false, 2, 2,80_000, 12, 160)
                }));

        types.put(512, new BuildingType(512,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("chp0", "chemical_plant_0_icon",
                                false, 2, 2,30_000, 12, 60),
                        new BuildingType.BuildingModule("chp1", "chemical_plant_1_icon",
                                false, 2, 2,60_000, 18, 120),
                        new BuildingType.BuildingModule("chp2", "chemical_plant_2_icon",
                                false, 2, 2,120_000, 24, 240)
                }));

        types.put(1024, new BuildingType(1024,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("elp0", "electronic_plant_0_icon",
                                false, 2, 2,30_000, 12, 60),
                        new BuildingType.BuildingModule("elp1", "electronic_plant_1_icon",
                                false, 2, 2,60_000, 18, 120),
                        new BuildingType.BuildingModule("elp2", "electronic_plant_2_icon",
                                false, 2, 2,120_000, 24, 240)
                }));

        types.put(2048, new BuildingType(2048,
                new BuildingType.BuildingModule[] {
                        new BuildingType.BuildingModule("pg0", "power_generator_0_icon",
                                true, 2, 2,40_000, 0, 0),
                        new BuildingType.BuildingModule("pg1", "power_generator_1_icon",
                                false, 2, 2,100_000, 0, 0),
                        new BuildingType.BuildingModule("pg2", "power_generator_2_icon",
                                false, 2, 2,200_000, 0, 0)
                }));

        return types;
    }

    private static ArrayMap<Integer, ItemType> prepareItems() {

        ArrayMap<Integer, ItemType> types = new ArrayMap<>();

        // The field already refers to this map while the entries below are added; the field
        // initializer then assigns the returned map again.
        items = types;

        // Raw items use the short constructor. The second argument repeats the map key, and the
        // first is a running index from 0 to 46 in insertion order.
        types.put(2, new ItemType(0, 2,
                "ironOre", "item_iron_ore", true, 50));

        types.put(3, new ItemType(1, 3,
                "copperOre", "item_copper_ore", false, 80));

        types.put(1, new ItemType(2, 1,
                "coal", "item_coal", true, 40));

        types.put(5, new ItemType(3, 5,
                "silverOre", "item_silver_ore", false, 80));

        types.put(6, new ItemType(4, 6,
                "goldOre", "item_gold_ore", false, 240));

        types.put(7, new ItemType(5, 7,
                "oilBarrel", "item_oil_barrel", false, 150));

        types.put(4, new ItemType(6, 4,
                "bxOre", "item_bauxite_ore", false, 100));

        types.put(9, new ItemType(7, 9,
                "gravel", "item_gravel", false, 60));

        types.put(8, new ItemType(8, 8,
                "sulAcid", "item_sulphuric_acid", false, 250));

        types.put(10, new ItemType(9, 10,
                "titOre", "item_titanium_ore", false, 120));

        /////// TIER 1 ///////

        types.put(51, new ItemType(10, 51,
                "ironPlate", "item_iron_plate", 128, 128, 0,
                new int[][] {{2, 1}}, 1, 10, 100)
                .setDefaultUnlock(true));

        // Producible items take a recipe as an int[][] of pairs whose first entry is an ingredient
        // item id, so {{3, 1}} names the key-3 copper ore. The usedFor pass below reads only that
        // first entry.
        types.put(52, new ItemType(11, 52,
                "copperPlate", "item_copper_plate", 128, 128, 0,
                new int[][] {{3, 1}}, 1, 10, 100));

        types.put(53, new ItemType(12, 53,
                "aluPlate", "item_aluminium_plate", 170, 128, 1,
                new int[][] {{4, 1}}, 1, 10, 80));

        types.put(60, new ItemType(13, 60,
                "silPlate", "item_silicone_plate", 170, 512, 0,
                new int[][] {{9, 3}, {1, 1}}, 1, 10,60));

        types.put(61, new ItemType(14, 61,
                "titPlate", "item_titanium_plate", 170, 128, 2,
                new int[][] {{10, 2}}, 1, 10,60));

        types.put(54, new ItemType(15, 54,
                "silBar", "item_silver_bar", 170, 128, 1,
                new int[][] {{5, 3}}, 1, 10, 40));

        types.put(55, new ItemType(16, 55,
                "goldBar", "item_gold_bar", 170, 128, 2,
                new int[][] {{6, 2}}, 1, 10, 40));

        types.put(56, new ItemType(17, 56,
                "plaBar", "item_plastic_bar", 384, 512, 0,
                new int[][] {{1, 1}, {7, 1}}, 3, 10,50));

        types.put(57, new ItemType(18, 57,
                "magnet", "item_magnet", 128, 512,0,
                new int[][] {{2, 1}, {1 ,1}}, 1, 10,60));


        /////// TIER 2 ///////

        //Intermediate products

        types.put(101, new ItemType(19, 101,
                "stlPlate", "item_steel_plate", 128, 128, 1,
                new int[][] {{51, 2}}, 1, 25, 60));

        types.put(102, new ItemType(20, 102,
                "ironGear", "item_iron_gear_wheel", 128, 256, 0,
                new int[][] {{51, 1}}, 1, 20,60));

        types.put(103, new ItemType(21, 103,
                "copperWire", "item_copper_wire", 128, 256, 0,
                new int[][] {{52, 1}}, 1, 20,60));

        types.put(104, new ItemType(22, 104,
                "ironPipe", "item_iron_rode", 128, 256, 0,
                new int[][] {{51, 1}}, 1, 20,60));

        types.put(151, new ItemType(23, 151,
                "ironFrame", "item_iron_frame", 128, 256, 0,
                new int[][] {{51, 1}, {104, 1}}, 1, 30,60));

        types.put(152, new ItemType(24, 152,
                "cirBoard", "item_circuit_board", 128, 1024, 0,
                new int[][] {{56, 1}, {103, 1}}, 1, 30,60));

        types.put(105, new ItemType(25, 105,
                "solarCells", "item_solar_cells", 170, 1024, 0,
                new int[][] {{60, 1}, {52, 1}}, 1, 30,60));

        types.put(58, new ItemType(26, 58,
                "rubberSheet", "item_rubber_sheet",256, 512, 0,
                new int[][] {{1, 1}, {7,1}}, 2, 10,60));

        types.put(59, new ItemType(27, 59,
                "glassSheet", "item_glass_sheet", 170, 512, 0,
                new int[][] {{9, 1}, {1, 1}}, 1, 10,60));

        //Electrics

        types.put(201, new ItemType(28, 201,
                "greenWire", "item_green_wire", 256, 1024, 0,
                new int[][] {{103, 2}, {58, 1}}, 2, 30,50));

        types.put(202, new ItemType(29, 202,
                "redWire", "item_red_wire", 170, 1024, 1,
                new int[][] {{103, 2}, {58, 1}}, 1, 30,30));

        types.put(203, new ItemType(30, 203,
                "silverWire", "item_silver_wire", 340, 256, 1,
                new int[][] {{54, 1}}, 2, 20,40));

        types.put(204, new ItemType(31, 204,
                "goldWire", "item_gold_wire", 340, 256, 1,
                new int[][] {{55, 1}}, 2, 20,40));

        types.put(153, new ItemType(32, 153,
                "advCirBoard", "item_advanced_circuit_board", 170, 1024, 1,
                new int[][] {{103, 2}, {203, 1}, {56, 1}}, 1, 50, 45));

        types.put(221, new ItemType(33, 221,
                "connector", "item_connector", 128, 1024, 1,
                new int[][] {{51, 1}, {201, 1}, {152, 1}}, 1, 45, 40));

        types.put(222, new ItemType(34, 222,
                "supCon", "item_super_connector", 170, 1024, 2,
                new int[][] {{51, 1}, {202, 1}, {153, 1}}, 1, 60, 40));

        //Intermediate products 2

        types.put(154, new ItemType(35, 154,
                "rotor", "item_rotor", 128, 256, 0,
                new int[][] {{151, 1}, {103, 1}, {57, 1}}, 1, 40, 40));

        types.put(301, new ItemType(36, 301,
                "motor", "item_motor", 170, 256, 1,
                new int[][] {{102, 1}, {154, 1}, {201, 1}, {151, 1}}, 1, 60, 40));

        types.put(309, new ItemType(37, 309,
                "solPanel", "item_solar_panel", 170, 256, 1,
                new int[][] {{105, 1}, {59, 1}, {221, 1}, {53, 1}}, 1, 80, 40));

        types.put(251, new ItemType(38, 251,
                "proV1", "item_processor_v1", 170, 1024, 1,
                new int[][] {{53, 1}, {60, 1}, {203, 1}, {152, 1}}, 1, 60, 40));

        types.put(252, new ItemType(39, 252,
                "proV2", "item_processor_v2", 170, 1024, 2,
                new int[][] {{53, 1}, {60, 1}, {204, 1}, {153, 1}}, 1, 80, 40));

        types.put(155, new ItemType(40, 155,
                "batCell", "item_battery_cell", 128, 512,0,
                new int[][] {{8, 1}, {51, 1}}, 1, 25, 45));

        types.put(303, new ItemType(41, 303,
                "battery", "item_battery", 256, 256, 1,
                new int[][] {{155, 2}, {56, 1}, {221, 1}}, 1, 60, 40));

        types.put(304, new ItemType(42, 304,
                "supBattery", "item_super_battery", 256, 256, 2,
                new int[][] {{155, 4}, {53, 1}, {222, 1}}, 1, 80, 30));

        types.put(305, new ItemType(43, 305,
                "mod1", "item_module_tier2", 170, 256, 1,
                new int[][] {{301, 1}, {251, 1}, {221, 1}, {101, 1}}, 1, 100, 45));

        types.put(306, new ItemType(44, 306,
                "mod2", "item_module_tier3", 170, 256, 2,
                new int[][] {{301, 1}, {252, 1}, {222, 1}, {101, 1}}, 1, 100, 45));

        //Intermediate products 3

        types.put(106, new ItemType(45, 106,
                "turFan", "item_turbine_fan", 170, 256, 2,
                new int[][] {{61, 1}, {102, 1}}, 1, 30, 40));

        types.put(310, new ItemType(46, 310,
                "turbine", "item_turbine", 170, 256, 2,
                new int[][] {{106, 1}, {301, 1}, {101, 2}, {222, 1}}, 1, 100, 60));

        /**** SETTING THE IDS EACH ITEM IS USED FOR ****/

        Array<Integer> usedFor = new Array<>(6);

        // Quadratic pass: for each item, every other item's recipe is scanned for its id. For
        // ironPlate (51) this collects 101, 102, 104, 151, 221, 222 and 155, in map order, because
        // those recipes list 51.
        for (int i = 0; i < types.size; i++) {
            // The buffer is shared across items, so it is emptied first; otherwise ids found for
            // earlier items would carry over.
            usedFor.clear();
            ItemType iTyp = types.getValueAt(i);
            int ID = iTyp.id;
            for (int j = 0; j < types.size; j++) {
                // Skipping the item's own entry means an item is never listed as used for itself.
                if (i != j) {
                    ItemType jTyp = types.getValueAt(j);
                    // Only producible types' recipes are scanned; raw items are never reported as
                    // consumers.
                    if(jTyp.producible) {
                        for (int c = 0; c < jTyp.itemRequired.length; c++) {
                            // Each matching pair appends an id, so a recipe that names the same
                            // ingredient in two pairs is listed twice.
                            if (jTyp.itemRequired[c][0] == ID)
                                usedFor.add(jTyp.id);
                        }
                    }
                }
            }
            // Copies into an exactly sized int[]; an item that no recipe uses gets an empty array,
            // not null.
            iTyp.usedForIds = new int[usedFor.size];
            for (int h = 0; h < usedFor.size; h++) {
                iTyp.usedForIds[h] = usedFor.get(h);
            }
        }

        return types;
    }

    /*** TOTAL COUNT OF ITEMS EXCHANGED ***/
    public static int itemExchangedCount = 0;

    /**
     * Becomes true once remainingLimit is used up; requestItem then returns 0 until both this flag
     * and the limit are reset.
     */
    public static boolean notSupplying = false;

    /**
     * remainingLimit is how many units requestItem may still hand out in total. timer is not read
     * or written in this class.
     */
    public static int timer, remainingLimit;

    /**
     * Hands out at most count units, capped by remainingLimit. With a limit of 5 and a request of
     * 8, it asks the item for 5; if all 5 are given, the limit drops to 0 and supplying stops.
     */
    public static int requestItem(ItemData item, int count) {
        if(notSupplying) { return 0; }
        int c = count > remainingLimit ? remainingLimit : count;
        // getResources may give less than asked, so only the amount it returns is deducted from
        // the limit and added to the exchange count.
        c = item.getResources(c);
        remainingLimit -= c;
        // Using <= 0 also stops supplying when the limit was already zero before the call.
        if(remainingLimit <= 0) { notSupplying = true; }
        itemExchangedCount += c;
        return c;
    }

    /**
     * Adds one unit and reports whether it was accepted.
     */
    public static boolean depositItem(ItemData item) {
        // Raw items get hasLimit false from producible, so deposits of them are never refused
        // here.
        if(item.hasLimit) { if(item.storageLimit <= item.storedUnit) return false; }
        item.stored(1);
        itemExchangedCount ++;
        return true;
    }

    /**
     * Non-positive counts and ids are ignored.
     */
    public static void storeItem(int type, int count) {
        if(count > 0 && type > 0) {
            // A positive id with no entry makes items.get return null and this line throw. The
            // data link is set by setData.
            ItemData data = ItemHandler.items.get(type).data;
            data.stored(count);
        }
    }

    /**
     * Each receipt row is {itemId, count}; id 0 marks an empty row and is skipped.
     */
    public static void storeShopItem(int[][] itemReceipt) {
        for(int[] item : itemReceipt) {
            if(item[0] != 0) {
                ItemData data = ItemHandler.items.get(item[0]).data;
                // Besides the stock, the same count is added to the lifetime total and to the
                // current produced counter.
                data.totalCount += item[1];
                data.stored(item[1]);
                data.currentProducedCount += item[1];
            }
        }
    }

    /**
     * Builds fresh save data for a new world: one ItemData per item and one BuildingData per
     * building type, in catalogue order.
     */
    public static void getDefaultDataMap(WorldData data) {

        data.itemsData = new Array<>(items.size);

        // difficultyLevel is used as an array index here, so it must be a valid index into the
        // difficulty tables.
        int initCapacity = DifficultiesValues.storageInitialCapacity[data.difficultyLevel];

        for(int i = 0; i < items.size; i ++) {
            ItemType iTyp = items.getValueAt(i);
            ItemData iDat = new ItemData();
            iDat.id = iTyp.id;
            iDat.unlocked = iTyp.defaultUnlocked;
            // Only producible items are capped. Raw items still receive the capacity value, but
            // depositItem ignores it because hasLimit is false.
            iDat.hasLimit = iTyp.producible;
            iDat.storageLimit = initCapacity;
            data.itemsData.add(iDat);
        }

        data.buildingData = new Array<>(buildings.size);

        for(int i = 0; i < buildings.size; i ++) {
            BuildingType type = buildings.getValueAt(i);
            BuildingData bData = new BuildingData();
            bData.type = type.type;
            // One unlock flag per module, copied from the module defaults; setData reads these
            // flags by module index.
            bData.unlocked = new boolean[type.modules.length];
            for(int c = 0; c < type.modules.length; c ++) {
                bData.unlocked[c] = type.modules[c].defaultUnlocked;
            }
            data.buildingData.add(bData);
        }

    }

    //READ DATA
    public static void setData(WorldData data) {

        // Rebinds the static catalogue to a loaded world. It sets prices and links data for items,
        // then costs and availability for buildings, all scaled by the world's difficulty.
        final float sellMultiplier = DifficultiesValues.sellPriceMultiplier[data.difficultyLevel];
        final float buyMultiplier = DifficultiesValues.purchasePriceMultiplier[data.difficultyLevel];
        for(int i = 0; i < items.size; i ++) {
            // Producible items use the sell multiplier and raw items the purchase multiplier. For
            // example, a base of 125 × 1.3 = 162.5 is cast to 162 and then becomes 160.
            ItemType iTyp = items.getValueAt(i);
            // price rounded down to a multiple of 10
            iTyp.price = ((int) (iTyp.basePrice * (iTyp.producible ? sellMultiplier : buyMultiplier)) / 10) * 10;
            ItemData iDat = null;
            // Linear search by id, repeated for each item type.
            for(int c = 0; c < data.itemsData.size; c ++) {
                if(data.itemsData.get(c).id == iTyp.id) { iDat = data.itemsData.get(c); break; }
            }
            // When the save has no entry for this id, a new one is appended with default unlock
            // and limit flags. Unlike getDefaultDataMap, no storageLimit is assigned here.
            if(iDat == null) {
                iDat = new ItemData();
                iDat.unlocked = iTyp.defaultUnlocked;
                iDat.id = iTyp.id;
                iDat.hasLimit = iTyp.producible;
                data.itemsData.add(iDat);
            }
            // After this loop every ItemType points at exactly one ItemData in data.itemsData,
            // which storeItem, storeShopItem and getItemData depend on.
            iTyp.data = iDat;
            // Marks each item's count as changed after the rebinding.
            iTyp.countUpdated = true;
        }

        // Module costs are baseCost times this multiplier, truncated toward zero by the int cast;
        // for example, 15 000 × 1.25 gives 18 750.
        final float cMulti = DifficultiesValues.buildCostMultiplier[data.difficultyLevel];

        for(int i = 0; i < buildings.size; i ++) {
            BuildingType type = buildings.getValueAt(i);
            // Cleared first so availability reflects only this world's unlocks.
            type.available = false;
            BuildingData bData = null;
            for(int c = 0; c < data.buildingData.size; c ++) {
                 bData = data.buildingData.get(c);
                if(bData.type == type.type) {
                    // A saved flag array shorter than the module list is widened; the new slots
                    // default to false (locked), which keeps unlocked[d] below in range.
                    if(bData.unlocked.length < type.modules.length) {
                        boolean[] unlocked = new boolean[type.modules.length];
                        System.arraycopy(bData.unlocked, 0, unlocked, 0, bData.unlocked.length);
                        bData.unlocked = unlocked;
                    }
                    for(int d = 0; d < type.modules.length; d ++) {
                        // A module is available exactly when its saved flag is set, and the type
                        // becomes available if any of its modules is.
                        type.modules[d].available = bData.unlocked[d];
                        type.modules[d].cost = (int) (type.modules[d].baseCost * cMulti);
                        if(bData.unlocked[d]) { type.available = true; }
                    }
                    break;
                }
                // Reset after each non-matching entry, so bData is null after the loop only when
                // no saved entry had this type. Without this, the last entry examined would be
                // kept and the new-data branch skipped.
                bData = null;
            }
            // A building type missing from the save gets default flags and computed costs. Here
            // the type is marked available only when module 0 is unlocked by default.
            if(bData == null) {//New data..
                bData = new BuildingData();
                bData.type = type.type;
                bData.unlocked = new boolean[type.modules.length];
                for(int c = 0; c < type.modules.length; c ++) {
                    bData.unlocked[c] = type.modules[c].defaultUnlocked;
                    type.modules[c].cost = (int) (type.modules[c].baseCost * cMulti);
                }
                if (type.modules[0].defaultUnlocked) type.available = true;
                data.buildingData.add(bData);
            }
        }

    }

    /**
     * Throws NullPointerException when no item has this id.
     */
    public static ItemType getItemTypeNotNull(int type) {
        return Objects.requireNonNull(ItemHandler.items.get(type));
    }

    public static ItemType getItemType(int type) {
        // Zero and negative ids mean "no item" and return null without a lookup; a positive id
        // with no entry also returns null.
        if(type <= 0) return null;
        return ItemHandler.items.get(type);
    }

    /**
     * Valid only after setData has linked data; an id with no entry throws.
     */
    public static ItemData getItemData(int type) {
        return ItemHandler.items.get(type).data;
    }

    public static BuildingType.BuildingModule getBuildingModule(int type, int module) {
        // Every type here has modules 0 to 2; a higher index throws
        // ArrayIndexOutOfBoundsException.
        return ItemHandler.buildings.get(type).modules[module];
    }

    /**
     * Returns -1 when the building type is unavailable, the block is already at the last module,
     * or the next module is still locked; otherwise it returns the cost of moving up one module.
     */
    public static int getUpgradeCost(Block block) {
        BuildingType type = ItemHandler.buildings.get(block.type);
        if(!type.available) { return -1;
        } else {
            int next = block.module + 1;
            if(type.modules.length <= next || (!type.modules[next].available)) {
                return -1;
            } else {
                // Costs are full prices per tier, so the upgrade charge is their difference; for
                // example, a next tier at 30 000 and a current tier at 15 000 gives 15 000.
                int res = type.modules[next].cost - type.modules[block.module].cost;
                if(block instanceof UnderGroundBelt) {
                    // the underground blocks are charged at belt upgrade cost
                    type = ItemHandler.buildings.get(4);
                    // The belt's (key 4) tier difference is added once per underground block. For
                    // example, an 18 000 base difference plus (4 000 − 1 000) × 5 blocks gives 33
                    // 000. The same module index is used for both types.
                    res += (type.modules[next].cost - type.modules[block.module].cost) * ((UnderGroundBelt) block).ugBlocks;
                }
                return res;
            }
        }
    }

    /**
     * Replaces each module's and item's display name with the bundle text for its localKey; call
     * this again after changing language.
     */
    public static void setLocal(I18NBundle bundle) {
        for(int i = 0; i < buildings.size; i ++) {
            for(BuildingType.BuildingModule module : buildings.getValueAt(i).modules) {
                module.name = bundle.get(module.localKey);
            }
        }
        for(int i = 0; i < items.size; i ++) {
            ItemType itemType = items.getValueAt(i);
            itemType.name = bundle.get(itemType.localKey);
        }
    }

}
