/*
 * Runs the storage building's multi-step upgrade and tracks how much of the per-second supply
 * capacity is used. Each update call advances the upgrade state machine: pay money, deliver items,
 * wait out a timer, and repeat for every step. On second ticks it folds the amount supplied into a
 * running average that drives the supply indicators, then resets the static ItemHandler counters
 * for the next second. setData must run before update, since it fills supplyRecord, the step
 * values and the item lookups. saveData writes the scalar state back, while requiredItemsCount and
 * supplyRecord are the save data's own arrays and change in place.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.data.StorageData;
import com.belnenex.factorycontrolinc.world.data.WorldData;

/**
 * item storage systems
 * supply to market and update supply indicator
 * handle storage upgrade
 */

public final class StorageHandler extends GameUtils {

    /**
     * Saved storage state; its itemsRequired and supplyRecord arrays are shared with this handler,
     * and its storageCapacity is overwritten when an upgrade completes.
     */
    public StorageData storageData;

    /**
     * Steps finished in the current upgrade; reaching upgradeTotalStep completes the upgrade and
     * resets this to 0.
     */
    public int upgradeStepsDone;
    //the step total for currently applied upgrade
    public int upgradeTotalStep;
    //current upgrade stat(0 idle, 1 collecting money, 2 collecting items, 3 waiting for step timer)
    public int upgradeStat;

    //recent supplied amounts, used for the running average
    private int[] supplyRecord;
    //the current average number
    public int average;
    /**
     * Average seen at the last second tick; the indicators are refreshed only when the new average
     * differs from it.
     */
    public int lastAverage;

    /**
     * ItemData for each step item, index-aligned with stepItems; four slots fit the longest item
     * list in upgradeRequirements. Filled when an upgrade starts or a running one is loaded.
     */
    private final ItemData[] itemsData = new ItemData[4];

    //the required count of item set by the upgrade step
    public int[] requiredItemsCount;
    //the total count of each item required for the step
    public int[] stepItemsCount;
    public int[] stepItems;//the indexed item for step item
    /**
     * Counted in update calls, since upgradeTimer drops by one per call in phase 3.
     */
    public int stepTime;//the time set by current upgrade step
    /**
     * Money paid toward the current step; it is cleared only once the step's items are delivered,
     * so a paused upgrade keeps what it had collected.
     */
    public int moneyCollected;
    /**
     * Money each step costs, taken from the [0][2] entry of the current upgrade.
     */
    public int stepMoney;

    /**
     * True only while upgrades remain and every step item of the next one is unlocked; see
     * setCurrentValues.
     */
    public boolean upgradeAvailable;
    /**
     * Gates the state machine in update; it is cleared by pausing in startUpgrade and when an
     * upgrade finishes, and upgradeStat and step progress are kept either way.
     */
    public boolean upgradeOn;
    /**
     * Flipped each time the average crosses supplyCapacity in the direction the current value
     * expects.
     */
    private boolean lastAvailableStat;//if the last average check was satisfying the maxSupplied limit
    /**
     * Counts down in phase 3; startUpgrade leaves it alone when resuming that phase.
     */
    public int upgradeTimer;
    //the total number of upgrade done
    public int upgradeDoneCount;

    //the current supply capacity
    public int supplyCapacity;

    /**
     * Supply capacity granted by each upgrade, indexed by difficulty and then by the number of
     * upgrades already done; the row length of 8 is also the upgrade count used by
     * setCurrentValues.
     */
    public final int[][] supplyUpgradeValues = new int[][]{
            {80, 120, 200, 320, 500, 700, 900, 1200},
            {80, 120, 200, 320, 500, 700, 900, 1200},
            {80, 120, 200, 320, 500, 700, 900, 1200}
    };

    /**
     * Storage capacity granted by each upgrade, with the same indexing as supplyUpgradeValues; for
     * example, the first upgrade on difficulty 1 sets 300.
     */
    public final int[][] storageUpgradeValues = new int[][]{
            {360, 420, 480, 540, 600, 600, 600, 600},
            {300, 350, 400, 450, 500, 500, 500, 500},
            {240, 280, 320, 360, 400, 400, 400, 400}
    };

    /*each upgrade contains:
        [0]: total steps, step time, money need to collect
        [1]: array that contains the item value
        [2]: array that contains the number(count) of that item
    */

    public final int[][][][] upgradeRequirements = new int[][][][]{
            {
                    {
                            {100, 90, 1000},
                            {51, 52},
                            {6, 6}
                    },
                    {
                            {100, 90, 2000},
                            {102, 103},
                            {6, 6}
                    },
                    {
                            {100, 120, 4000},
                            {104, 151, 152},
                            {6, 6, 6}
                    },
                    {
                            {100, 120, 8000},
                            {101, 154, 155},
                            {6, 6, 6}
                    },
                    {
                            {100, 120, 16000},
                            {105, 251, 301},
                            {6, 6, 6}
                    },
                    {
                            {100, 180, 28000},
                            {301, 153, 305, 251},
                            {6, 6, 6, 6}
                    },
                    {
                            {100, 180, 40000},
                            {303, 309, 305, 61},
                            {6, 6, 6, 6}
                    },
                    {
                            {100, 180, 52000},
                            {106, 304, 305, 61},
                            {6, 6, 6, 6}
                    },
            },
            {
                    {
                            {100, 90, 1500},
                            {51, 52},
                            {8, 8}
                    },
                    {
                            {100, 90, 3000},
                            {102, 103},
                            {8, 8}
                    },
                    {
                            {100, 120, 6000},
                            {104, 151, 152},
                            {8, 8, 8}
                    },
                    {
                            {100, 120, 12000},
                            {101, 154, 155},
                            {8, 8, 8}
                    },
                    {
                            {100, 120, 24000},
                            {105, 251, 301},
                            {8, 8, 8}
                    },
                    {
                            {100, 180, 42000},
                            {301, 153, 305, 251},
                            {8, 8, 8, 8}
                    },
                    {
                            {100, 180, 60000},
                            {303, 309, 305, 61},
                            {8, 8, 8, 8}
                    },
                    {
                            {100, 180, 80000},
                            {106, 304, 305, 61},
                            {8, 8, 8, 8}
                    },
            },
            {
                    {
                            {100, 90, 2000},
                            {51, 52},
                            {10, 10}
                    },
                    {
                            {100, 90, 4000},
                            {102, 103},
                            {10, 10}
                    },
                    {
                            {100, 120, 8000},
                            {104, 151, 152},
                            {10, 10, 10}
                    },
                    {
                            {100, 120, 16000},
                            {101, 154, 155},
                            {10, 10, 10}
                    },
                    {
                            {100, 120, 32000},
                            {105, 251, 301},
                            {10, 10, 10}
                    },
                    {
                            {100, 180, 54000},
                            {301, 153, 305, 251},
                            {10, 10, 10, 10}
                    },
                    {
                            {100, 180, 80000},
                            {303, 309, 305, 61},
                            {10, 10, 10, 10}
                    },
                    {
                            {100, 180, 100000},
                            {106, 304, 305, 61},
                            {10, 10, 10, 10}
                    }
            }
    };

    public StorageHandler(GameWorld world) {
        super(world);
    }

    /**
     * Makes at most one phase transition per call and, on second ticks, updates the supply average
     * and resets the per-second counters.
     */
    @Override
    public void update(boolean isSecondTick) {
        if (upgradeOn) {
            if (upgradeStat == 1) {
                // collectMoney is asked only for the shortfall and its returned amount is added,
                // so payment may arrive over several calls; for example, a 1000 step with 700
                // already paid requests 300.
                moneyCollected += world.collectMoney(stepMoney - moneyCollected);
                if (moneyCollected >= stepMoney)//collected the required money for upgrade
                    upgradeStat = 2;
            } else if (upgradeStat == 2) {
                // Each item draws up to its outstanding count from its ItemData; getResources
                // returns how many it gave, so partial deliveries accumulate until every count
                // reaches 0.
                boolean allDone = true;
                for (int i = 0; i < stepItems.length; i++) {
                    if (requiredItemsCount[i] > 0) {
                        requiredItemsCount[i] -= itemsData[i].getResources(requiredItemsCount[i]);
                        if (requiredItemsCount[i] > 0) allDone = false;
                    }
                }
                if (allDone) {
                    // Refilling the counts here prepares the next step, so that step's item phase
                    // starts from the full stepItemsCount.
                    System.arraycopy(stepItemsCount, 0, requiredItemsCount, 0, stepItems.length);
                    upgradeStat = 3;
                    moneyCollected = 0;
                    upgradeTimer = stepTime;
                }
            } else if (upgradeStat == 3) {
                // One tick per update call; with stepTime 90 the step ends after 90 calls.
                upgradeTimer--;
                if (upgradeTimer <= 0) {
                    upgradeTimer = stepTime;//after step is done, time is reset
                    upgradeStepsDone++;
                    // With upgradeTotalStep 100, the hundredth completed step finishes the
                    // upgrade.
                    if (upgradeStepsDone >= upgradeTotalStep) {//done with current upgrade
                        upgradeStat = 0;
                        upgradeStepsDone = 0;

                        //Apply the upgrade effects
                        supplyCapacity = supplyUpgradeValues[data.difficultyLevel][upgradeDoneCount];

                        // upgradeDoneCount is used as the index before it is incremented, so the
                        // first upgrade on difficulty 0 gives supply 80 and storage 360. The old
                        // capacity is kept to recognise items still on the default limit.
                        int oldStorageCap = storageData.storageCapacity;
                        storageData.storageCapacity = storageUpgradeValues[data.difficultyLevel][upgradeDoneCount];

                        // The loop below moves every item whose storageLimit equals the old
                        // capacity to the new one and leaves any other limit as it was; an item
                        // set by hand to exactly that value is moved too.
                        world.ui.storageUi.updateSupplyLimit(supplyCapacity, storageData.storageCapacity);
                        //update the default item limit
                        for (ItemData itemData : data.itemsData) {
                            //found one item that is using old Capacity defaultLimit
                            if (itemData.storageLimit == oldStorageCap)//if default
                                itemData.storageLimit = storageData.storageCapacity;
                        }
                        upgradeDoneCount++;
                        upgradeOn = false;
                        // Recomputing after the increment loads the next upgrade's requirements
                        // and availability; after the eighth upgrade upgradeAvailable stays false.
                        setCurrentValues();
                        world.ui.storageUi.updateUpgradeDetails();
                        world.ui.infoUi.showTopNotification(null, world.ui.sb.clearAppend(world.handler.local.get("stUpg"))
                                .append("\n[YELLOW]").append(world.handler.local.get("output")).append(" []").append(supplyCapacity)
                                .append("  [YELLOW]").append(world.handler.local.get("storageLimit")).append(" :[] ")
                                .append(storageData.storageCapacity), 5f);

                    } else {
                        // Starts the next step's money phase; moneyCollected was already cleared
                        // when this step's items were delivered.
                        upgradeStat = 1;
                        world.ui.storageUi.updateUpgradeStepCount(upgradeStepsDone, upgradeTotalStep);
                    }
                }
            }
        }
        if (isSecondTick) {
            // remainingLimit is reset to supplyCapacity at the end of every second tick, so
            // this is what was supplied since the last one. For example, capacity 120 with 30 left
            // gives 90.
            int supplied = supplyCapacity - ItemHandler.remainingLimit;

            // Drops the oldest entry by shifting left one slot, then stores the newest at the end,
            // so the record length stays fixed.
            if (supplyRecord.length >= 0)
                System.arraycopy(supplyRecord, 1, supplyRecord, 0, supplyRecord.length - 1);
            supplyRecord[supplyRecord.length - 1] = supplied;

            // Integer mean of the record; for example, entries 90, 100 and 110 give 100, while 90,
            // 100 and 101 give 97.
            this.average = 0;
            for (int s : supplyRecord)
                this.average += s;
            this.average = this.average / supplyRecord.length;
            if (lastAverage != this.average) {
                this.lastAverage = this.average;
                // available is true only when the average crosses capacity against the stored
                // state, which then flips. With the state false and average 100 under capacity 120
                // it is true and the state becomes true; a later average of 110 then gives false.
                boolean available = ((lastAvailableStat && this.average >= supplyCapacity) ||
                        (!lastAvailableStat && this.average < supplyCapacity));
                if (available) lastAvailableStat = !lastAvailableStat;
                // Fill ratio capped at 1; an average of 90 against capacity 120 gives 0.75, and
                // 150 gives 1.
                float ratio = Math.min(this.average / (float) supplyCapacity, 1f);
                world.ui.storageUi.updateOutputCount(ratio, available, true);
                world.ui.overlay.storageMenu.updateIndicator(ratio, available);
            }
            // Power is charged for the items exchanged since the last second tick; for example,
            // 3 items use 1200. The counters are then reset for the next period.
            world.powerHandler.setStoragePowerUsage(PowerHandler.storagePowerUsagePerItem * ItemHandler.itemExchangedCount);//storage using 400/item Exchanged
            // Resetting after the readings starts the next second's count from full capacity, so
            // the next supplied value measures only that second.
            ItemHandler.remainingLimit = supplyCapacity;
            ItemHandler.notSupplying = false;
            ItemHandler.itemExchangedCount = 0;
        }
    }

    /**
     * Toggles the upgrade. A call while it runs only pauses it, keeping upgradeStat, the timer,
     * money and item progress, so the next call resumes from there.
     */
    public void startUpgrade() {
        if (upgradeOn == false) {
            upgradeOn = true;
            setCurrentValues();

            // Item lookups are rebuilt on every start, since setCurrentValues may have just
            // changed stepItems after a finished upgrade.
            for (int i = 0; i < stepItems.length; i++)
                itemsData[i] = ItemHandler.getItemData(stepItems[i]);

            if (upgradeStat != 3)//unless waiting on the step timer, reset the upgrade timer
                upgradeTimer = stepTime;

            // A pause in phase 2 keeps the partly delivered counts; phases 0, 1 and 3 start again
            // with the full step counts.
            if (upgradeStat != 2)//not complete the item phase
                System.arraycopy(stepItemsCount, 0, requiredItemsCount, 0, stepItems.length);

            // A fresh upgrade begins in the money phase.
            if (upgradeStat == 0) {
                upgradeStat = 1;
                System.arraycopy(stepItemsCount, 0, requiredItemsCount, 0, stepItemsCount.length);
            }
        } else upgradeOn = false;
    }

    /**
     * Restores state from worldData. setCurrentValues runs after the saved counts are read because
     * it indexes by upgradeDoneCount, and the item lookups run after it because they need
     * stepItems.
     */
    @Override
    public void setData(WorldData worldData) {
        super.setData(worldData);
        storageData = worldData.storageData;
        ItemHandler.itemExchangedCount = storageData.itemExchanged;
        // Same array as the save data, so progress made in update is saved without a copy in
        // saveData.
        requiredItemsCount = storageData.itemsRequired;

        upgradeDoneCount = storageData.upgradeDoneCount;
        upgradeStepsDone = storageData.upgradeStepsDone;
        upgradeOn = storageData.upgradeOn;
        upgradeStat = storageData.upgradeStat;
        upgradeTimer = storageData.upgradeTimer;
        moneyCollected = storageData.moneyCollected;
        setCurrentValues();

        if (upgradeOn) {
            for (int i = 0; i < stepItems.length; i++)
                itemsData[i] = ItemHandler.getItemData(stepItems[i]);
        }

        supplyCapacity = storageData.supplyCapacity;
        ItemHandler.remainingLimit = storageData.remainingSupplyCapacity;
        // A save with no remaining capacity resumes with supply marked as stopped until the next
        // second tick resets it.
        ItemHandler.notSupplying = storageData.remainingSupplyCapacity <= 0 ? true : false;
        // Shared with the save data as well, so the shifts in update write straight into it. The
        // average is rebuilt from it at once, so getSupplyRatio has a value before the first
        // second tick.
        supplyRecord = storageData.supplyRecord;
        average = 0;
        for (int s : supplyRecord)
            average += s;
        average = average / supplyRecord.length;
        // With -1 here, the first second tick after loading refreshes the indicators for any
        // non-negative average.
        lastAverage = -1;
    }

    /**
     * Rechecks availability only while no upgrade is available, and refreshes the upgrade details
     * once the recheck turns it on.
     */
    public void itemUnlocked() {
        if (upgradeAvailable) return;
        setCurrentValues();
        if (upgradeAvailable) world.ui.storageUi.updateUpgradeDetails();
    }

    /**
     * based on the upgrade done count,
     * it will set the required current value for that upgrade
     */
    private void setCurrentValues() {
        // Eight upgrades exist per difficulty. Once all are done, the index is held at 7 so the
        // step fields keep valid values while upgradeAvailable stays false; a single locked step
        // item also makes it false.
        upgradeAvailable = upgradeDoneCount < supplyUpgradeValues[0].length;
        int index = upgradeAvailable ? upgradeDoneCount : supplyUpgradeValues[0].length - 1;
        upgradeTotalStep = upgradeRequirements[data.difficultyLevel][index][0][0];

        stepItems = upgradeRequirements[data.difficultyLevel][index][1];
        stepItemsCount = upgradeRequirements[data.difficultyLevel][index][2];

        stepTime = upgradeRequirements[data.difficultyLevel][index][0][1];
        stepMoney = upgradeRequirements[data.difficultyLevel][index][0][2];

        //CHECK IF ALL ITEM STEPS ITEMS ARE UNLOCKED
        if (upgradeAvailable)
            for (int stepItem : stepItems)
                if (!ItemHandler.getItemTypeNotNull(stepItem).data.unlocked) {
                    upgradeAvailable = false;
                    break;
                }
    }

    @Override
    public void postLoad() {
        super.postLoad();
    }

    @Override
    public void saveData() {
        storageData.upgradeOn = upgradeOn;
        storageData.upgradeDoneCount = upgradeDoneCount;
        storageData.upgradeStat = upgradeStat;
        storageData.upgradeTimer = upgradeTimer;
        storageData.upgradeStepsDone = upgradeStepsDone;
        storageData.supplyCapacity = supplyCapacity;
        // The ItemHandler counters are static, so their current values are captured here and put
        // back by setData.
        storageData.remainingSupplyCapacity = ItemHandler.remainingLimit;
        storageData.itemExchanged = ItemHandler.itemExchangedCount;
        storageData.moneyCollected = moneyCollected;
    }

    /**
     * Same capped ratio as the second-tick indicator, computed from the latest average.
     */
    public float getSupplyRatio() {
        return Math.min(average / (float) supplyCapacity, 1f);
    }
}
