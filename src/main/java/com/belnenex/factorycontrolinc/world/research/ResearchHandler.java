/*
 * Runs the research center. On each update, every active research slot goes through three stages:
 * it pays money, then pulls the required items from storage, then counts down a step timer that
 * runs on buffered power ticks. The slot repeats this cycle until all steps of its research are
 * done, and researchCompleted then applies the unlock and frees the slot. startResearch switches a
 * research on or off, or assigns it to a slot, and skipStep buys a single step with money. setData
 * rebuilds research state from saved world data and sets the rcData that the other methods read,
 * while postLoad supplies the research icon that update and startResearch use. The power buffer
 * and the center level live in fields, and saveData writes the power buffer back.
 */
package com.belnenex.factorycontrolinc.world.research;

import com.badlogic.gdx.utils.ArrayMap;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.BuildingData;
import com.belnenex.factorycontrolinc.world.data.ResearchCenterData;
import com.belnenex.factorycontrolinc.world.data.ResearchProgressData;
import com.belnenex.factorycontrolinc.world.data.ResearchSlotData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.helper.CompanyNames;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.helper.PowerHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ResearchCenterIcon;

public final class ResearchHandler extends GameUtils {

    /**
     * Holds four entries, keyed 0 to 3, and the constructor gives each one a two-element int
     * array.
     */
    public ArrayMap<Integer, int[]> itemCounts;
    public boolean allResearchCompleted;

    /**
     * Power asked for per research center level on each timer tick, so a level 2 center requests
     * 300.
     */
    private final int tickPowerUsage;
    /**
     * Copy of rcData.researchCenterLevel. It is also the number of buffered power ticks a timer
     * tick needs before it can run.
     */
    private int researchCenterLevel;

    /**
     * Buffered power ticks carried between updates. setData loads them and saveData stores them.
     */
    private int powerTicks;
    private ResearchCenterData rcData;
    private ResearchCenterIcon researchIcon;

    public ResearchHandler(GameWorld world) {
        super(world);

        itemCounts = new ArrayMap<>(4);
        itemCounts.put(0, new int[2]);
        itemCounts.put(1, new int[2]);
        itemCounts.put(2, new int[2]);
        itemCounts.put(3, new int[2]);

        tickPowerUsage = 150;
    }

    @Override
    public void update(boolean isSecondTick) {
        //stat 1: paying money, stat 2: collecting items, stat 3: running step timer
        for (ResearchSlotData rsd : rcData.researchSlotsData) {
            // Inactive slots keep their stage, timer and partial payments but do not advance.
            if (!rsd.active) continue;

            ResearchData rd = rsd.researchData;
            ResearchProgressData prd = rsd.progressData;
            int[] itemReq = rsd.itemReq;

            switch (prd.stat) {
                case 1:
                    // Only the shortfall is requested, and whatever is collected is added. For
                    // example, with a cost of 500 and 200 already paid, 300 is asked for; if only
                    // 100 arrives the slot holds 300 and waits for a later tick.
                    int moneyNeeded = rd.money - rsd.money;
                    rsd.money += world.collectMoney(moneyNeeded);
                    if (rsd.money < rd.money) continue;
                    // The missing break is deliberate, so a fully paid slot starts collecting
                    // items in the same tick.
                    prd.stat = 2;
                case 2:
                    boolean allReady = true;

                    // itemReq holds the remaining count per resource. For example, a requirement
                    // of 10 with 4 collected leaves 6 stored, and the slot stays in stage 2.
                    for (int i = 0; i < rsd.totalResCount; i++) {
                        int req = itemReq[i];
                        if (req > 0) {
                            int collected = rsd.itemData[i].getResources(req);

                            req -= collected;

                            if (req > 0) {
                                allReady = false;
                            }
                            itemReq[i] = req;
                        }
                    }

                    if (allReady) {
                        prd.stat = 3;

                        // Money and item counts are reset to the base values here, because the
                        // next step must pay and collect again from scratch.
                        rsd.money = 0;
                        System.arraycopy(rsd.baseItemReq, 0, itemReq, 0, rsd.totalResCount);

                        // rd.progressData is the same object as prd, because both startResearch
                        // and setData assign it to the slot, so this starts the step timer.
                        rd.progressData.timer = rd.stepTime;
                    }
                    break;
                case 3:
                    // Short-circuit: new power is requested only when the buffer is below the
                    // level. For example, at level 2 with 1 tick buffered, 300 power is requested;
                    // if that returns 1 tick the buffer reaches 2, the timer ticks, and 1 tick
                    // remains.
                    if (powerTicks >= researchCenterLevel || (powerTicks += PowerHandler.getPowerTicks(tickPowerUsage * researchCenterLevel, PowerHandler.RESEARCH_KEY)) >= researchCenterLevel) {
                        powerTicks--;
                        prd.timer--;

                        // When the timer runs out, one step is counted and the timer is rearmed
                        // with the full step time.
                        if (prd.timer <= 0) {
                            prd.timer = rsd.researchData.stepTime;
                            prd.stepDone++;

                            world.ui.researchCenterUi.updateStepTimer(rsd.index, prd.timer);
                            world.ui.researchCenterUi.updateStepDone(rsd);

                            if (prd.stepDone >= rd.totalStep) {
                                researchCompleted(rsd);
                            } else {
                                researchIcon.setProgress(rsd.index, (float) prd.stepDone / rd.totalStep);

                                // Further steps remain, so the slot returns to stage 1 with a
                                // fresh cost and fresh item requirements.
                                rsd.money = 0;
                                System.arraycopy(rsd.baseItemReq, 0, itemReq, 0, rsd.totalResCount);
                                prd.stat = 1;
                            }
                        } else {
                            world.ui.researchCenterUi.updateStepTimer(rsd.index, rd.progressData.timer);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * skip step
     */
    public void skipStep(int id) {
        // id is a slot index, not a research id, so any value outside the slots array is ignored.
        if (id < 0 || id >= rcData.researchSlotsData.length) {
            return;
        }
        ResearchSlotData rsd = rcData.researchSlotsData[id];
        if (rsd != null && rsd.active) {
            ResearchData rd = rsd.researchData;
            if (world.hasMoney(rd.stepSkipCost, true)) {
                world.reduceMoney(rd.stepSkipCost, true);
                // The step counter rises without touching the stage or timer, so payments and
                // items gathered for the current step stay with the slot.
                rd.progressData.stepDone++;

                world.ui.researchCenterUi.updateStepDone(rsd);
                // overlay.researchMenu is the same object that postLoad stores in researchIcon.
                world.ui.overlay.researchMenu.setProgress(id, (float) rd.progressData.stepDone / rd.totalStep);

                if (rd.progressData.stepDone >= rd.totalStep) {
                    researchCompleted(rsd);
                }
            }
        }
    }

    /**
     * id is a research id. A research already held by a slot is toggled; otherwise it is placed
     * into a free slot or an inactive one.
     */
    public void startResearch(int id) {
        ResearchData researchData = Research.get(id);
        if (researchData == null) return;

        ResearchSlotData rsd = null;
        for (ResearchSlotData r : rcData.researchSlotsData) {
            if (r.researchId == id) {
                if (!r.active) {
                    // Turning the slot off gave back its collected items outside stage 3, so on
                    // resume the requirements are refilled from the base values.
                    if (r.progressData.stat != 3) {
                        System.arraycopy(r.baseItemReq, 0, r.itemReq, 0, r.totalResCount);
                    }
                    r.active = true;
                } else {
                    //turn off
                    if (r.progressData.stat != 3) {
                        // Before stage 3, collected resources go back to storage and the step
                        // restarts at payment. In stage 3 the items were already used, so the
                        // timer state is kept.
                        r.storeBackResources(world);
                        r.progressData.stat = 1;
                    }
                    r.active = false;
                }
                researchIcon.setActive(rcData.researchSlotsData);
                world.ui.researchCenterUi.setResearchSlotData(r, r.researchData);
                return;
            }
        }

        //if research is yet to be started

        if (researchData.done || !researchData.available) return;
        //assign if only available to start and required researches done
        if (researchData.requiredResearch != null) {
            // Every prerequisite research must be done. Each required id is looked up with
            // Research.get and its result used directly.
            for (int i = 0; i < researchData.requiredResearch.length; i++) {
                if (!Research.get(researchData.requiredResearch[i]).done) {
                    return;
                }
            }
        }

        //checking for empty slots
        for (ResearchSlotData r : rcData.researchSlotsData) {
            // Picks the first slot with no research assigned; the rsd null check stops later empty
            // slots from replacing it.
            if (rsd == null && r.researchId == 0) {
                rsd = r;
            }
        }
        //if there are no empty slots, overwrite one which is turned off
        if (rsd == null) {
            // With no empty slot, the first inactive slot is taken and its research is displaced.
            for (ResearchSlotData r : rcData.researchSlotsData) {
                if (rsd == null && !r.active) {
                    rsd = r;
                }
            }
        }
        //cant start research msg show
        if (rsd == null) {
            // Every slot is occupied and active, so the player is only shown a message.
            world.ui.confirmUi.showInfo(null, world.handler.local.get("cantStartRs"), 0);
            return;
        }

        // prev is kept so the UI can restyle the displaced research. Its progress data stays both
        // in rcData and on its ResearchData, so it can resume later from where it stopped.
        ResearchData prev = rsd.researchData;
        if (rsd.researchId != 0 && rsd.progressData.stat != 3) {
            rsd.storeBackResources(world);
        }

        rsd.researchId = id;
        rsd.researchData = researchData;

        //make progress data
        if (researchData.progressData == null) {
            // Progress data is created only the first time a research starts; resuming reuses the
            // saved stage, timer and steps done.
            ResearchProgressData prData = new ResearchProgressData();
            prData.stat = 1;
            prData.id = researchData.id;
            prData.timer = researchData.stepTime;

            rcData.researchProgressData.add(prData);

            researchData.progressData = prData;
        }
        rsd.progressData = researchData.progressData;
        rsd.active = true;
        // itemRequired rows are pairs of item id and count. They fill the remaining counts, the
        // base counts and the item sources for each resource position.
        rsd.totalResCount = researchData.itemRequired.length;

        //assign item data to resource slots
        for (int i = 0; i < researchData.itemRequired.length; i++) {
            rsd.itemReq[i] = researchData.itemRequired[i][1];
            rsd.baseItemReq[i] = researchData.itemRequired[i][1];
            rsd.itemData[i] = ItemHandler.getItemData(researchData.itemRequired[i][0]);
        }

        world.ui.researchCenterUi.updateSlotStyle(prev);
        world.ui.researchCenterUi.setResearchSlotData(rsd, rsd.researchData);
        researchIcon.setActive(rcData.researchSlotsData);
    }

    private void researchCompleted(ResearchSlotData rsd) {
        ResearchData rd = rsd.researchData;
        rd.done = true;

        // The entry is removed by identity because the finished research no longer needs saved
        // progress.
        rcData.researchProgressData.removeValue(rd.progressData, true);
        rd.progressData = null;

        int[] id = rcData.researchesDoneIndex;
        // The done list grows by one. For example, [4, 7] becomes [4, 7, id].
        int[] res = new int[id.length + 1];
        System.arraycopy(id, 0, res, 0, id.length);
        res[res.length - 1] = rd.id;
        rcData.researchesDoneIndex = res;

        world.ui.infoUi.showTopNotification(world.ui.skin.getDrawable(rd.iconName), world.ui.sb
                .clearAppend("[YELLOW]").append(rd.name)
                .append("[]\n[GREEN]").append(world.handler.local.get("completed")).append("!"), 4f);

        switch (rd.type) {
            case Research.typeBuildingUnlock:  //building module unlock
                // unlockItems[0] is a building type and unlockItems[1] a module index; the module
                // is unlocked on every placed building of that type.
                for (BuildingData bd : data.buildingData) {
                    if (bd.type == rd.unlockItems[0]) {
                        bd.unlocked[rd.unlockItems[1]] = true;
                    }
                }

                ItemHandler.buildings.get(rd.unlockItems[0]).available = true;
                ItemHandler.getBuildingModule(rd.unlockItems[0], rd.unlockItems[1]).available = true;

                // This one building module also unlocks item 101 and refreshes storage, rewards
                // and the notification for it.
                if (rd.unlockItems[0] == 128 && rd.unlockItems[1] == 1) {
                    ItemHandler.getItemTypeNotNull(101).data.unlocked = true;
                    world.ui.infoUi.showUnlockItem(true, 101);

                    world.storageHandler.itemUnlocked();
                    world.ui.storageUi.setData(false);

                    world.rewardHandler.itemUnlocked(101);
                }
                //refresh building menu
                world.ui.overlay.resetBuildingMenu();
                break;
            case Research.typeResourceUnlock:  //item unlock
                ItemHandler.getItemTypeNotNull(rd.unlockItems[0]).data.unlocked = true;
                //if more items in one research
                if (rd.unlockItems.length > 1) {
                    ItemHandler.getItemTypeNotNull(rd.unlockItems[1]).data.unlocked = true;
                    world.ui.infoUi.showUnlockItem(true, rd.unlockItems[1]);

                    world.storageHandler.itemUnlocked();

                    world.rewardHandler.itemUnlocked(rd.unlockItems[1]);
                }
                world.ui.storageUi.setData(false);
                break;
            case Research.typeItemUnlock:  //item unlock with notification
                ItemHandler.getItemTypeNotNull(rd.unlockItems[0]).data.unlocked = true;
                world.ui.infoUi.showUnlockItem(true, rd.unlockItems[0]);
                world.ui.storageUi.setData(false);

                world.storageHandler.itemUnlocked();

                world.rewardHandler.itemUnlocked(rd.unlockItems[0]);
                break;
            case Research.typeTradingUnlock: //trading unlock
                data.tradingData.available = true;
                world.ui.overlay.validateLeftSideMenu(data);

                world.rewardHandler.addDealCompleteObjective(0);
                world.rewardHandler.itemUnlocked(51);
                break;
            case Research.typeAreaExpand: //map expand unlock
                data.showMapExpandBtn = true;
                world.ui.overlay.validateLeftSideMenu(data);
                break;
            case Research.typeResearchCenterLevel: //research level
                // Stored both in the field used by update and in rcData for saving.
                researchCenterLevel = rd.unlockItems[0];
                rcData.researchCenterLevel = rd.unlockItems[0];
                break;
            case Research.typeShoppingSlot: //new shop slot
                data.shopData.unlockedSlot = rd.unlockItems[0];
                world.ui.shopUi.setData(data.shopData);

                world.ui.overlay.shopMenu.setUnlockedSlot(rd.unlockItems[0], data.shopData.orders);
                // Shop slot numbers in unlockItems start at 1, so the status is set on index
                // number minus one.
                world.ui.overlay.shopMenu.setStat(rd.unlockItems[0] - 1, 2);
                break;
            case Research.typeShoppingSpeed: //delivery time
                // Delivery time drops by 60 times the value, so a value of 5 takes 300 off.
                data.shopData.deliveryTime -= rd.unlockItems[0] * 60;
                break;
        }

        //server submit report research done
        world.handler.submitReportToServer(null, 2, "factory_name=" + data.gameName + "&research_count=" + rcData.researchesDoneIndex.length + "&played_time=" + data.gameTime);

        //refresh trading slots
        world.tradingHandler.updateDealSlotValue();

        //now clear as no longer needed
        rsd.active = false;
        // Clearing researchId makes the slot count as empty for the next startResearch.
        rsd.researchData = null;
        rsd.researchId = 0;
        rsd.progressData = null;
        // A newly finished research may satisfy other researches' prerequisites, so availability
        // is recalculated.
        validateResearchesUnlocked();

        world.tradingHandler.validateTpMultiplier();

        //refresh research center
        world.ui.researchCenterUi.setResearchSlotData(rsd, rd);
        world.ui.researchCenterUi.validateResearchIcons();

        //update research center icon
        researchIcon.setActive(rcData.researchSlotsData);

        // Compares the number of done entries with the total number of researches.
        allResearchCompleted = rcData.researchesDoneIndex.length >= Research.researches.size;

        //unlock final task when all researches are done and the first company has rank 1
        if (!data.gameCompleted && allResearchCompleted && CompanyNames.companies[0].data.rank == 1) {
            // The final task needs all researches done, a game not yet completed, and rank 1 for
            // the first company in the list.
            data.finalTaskAvailable = true;
            world.ui.overlay.finalTaskAvailable(true, data.tradingData.finalTaskOn);
        }
    }

    //validate researches required and unlocked for each research data
    private void validateResearchesUnlocked() {
        // A research is available when it is done, or when every research it requires is done; the
        // check runs over the whole list every time.
        for (int i = 0; i < Research.researches.size; i++) {
            ResearchData rd = Research.researches.getValueAt(i);

            if (rd.done) {
                rd.available = true;
                continue;
            }

            rd.available = true;

            if (rd.requiredResearch != null) {
                for (int id : rd.requiredResearch) {
                    if (!Research.get(id).done) {
                        rd.available = false;
                    }
                }
            }
        }
    }

    @Override
    public void setData(WorldData data) {
        this.data = data;
        rcData = data.rcData;
        powerTicks = rcData.researchLabPowerTicks;
        researchCenterLevel = rcData.researchCenterLevel;

        //reset research state
        for (int i = 0; i < Research.researches.size; i++) {
            // Every research starts as not done with no progress, so state left from an earlier
            // world is removed before the saved state is applied.
            ResearchData rd = Research.researches.getValueAt(i);
            rd.done = false;
            rd.progressData = null;
            //before loading progress data set step skip cost
            rd.setStepSkipCost();
        }

        //local length variable so removed or renamed researches can be dropped from saved data
        int realResearchesCount = rcData.researchesDoneIndex.length;

        //check for research done
        for (int i = 0; i < realResearchesCount; i++) {
            // Unknown ids are removed by swapping in the last entry and rechecking the same index.
            // For example, [3, 99, 5] with 99 unknown becomes [3, 5] and is then truncated to two
            // entries.
            ResearchData rd = Research.get(rcData.researchesDoneIndex[i]);
            if (rd == null) {
                //research not valid anymore, replace with last entry
                realResearchesCount--;
                rcData.researchesDoneIndex[i] = rcData.researchesDoneIndex[realResearchesCount];
                i--;
            } else {
                rd.done = true;
            }
        }
        if (realResearchesCount != rcData.researchesDoneIndex.length) {
            int[] id = rcData.researchesDoneIndex;
            rcData.researchesDoneIndex = new int[realResearchesCount];
            System.arraycopy(id, 0, rcData.researchesDoneIndex, 0, realResearchesCount);
        }

        //load researches progress data
        for (int i = 0; i < rcData.researchProgressData.size; i++) {
            // Progress for unknown research ids is dropped; i-- makes up for the list shifting
            // after the removal.
            ResearchProgressData pd = rcData.researchProgressData.get(i);
            ResearchData rd = Research.get(pd.id);

            if (rd != null) {
                rd.progressData = pd;
            } else {
                //removed this progress data
                rcData.researchProgressData.removeValue(pd, true);
                i--;
            }
        }

        //check if research are valid which rs available to start
        validateResearchesUnlocked();

        //set research slots saved data which are yet to be done
        for (ResearchSlotData rsd : rcData.researchSlotsData) {
            // A restored slot rebuilds its base counts and item sources from the research
            // definition, while itemReq is left as loaded so items already gathered still count.
            if (rsd.researchId != 0) {
                ResearchData rd = Research.get(rsd.researchId);
                //if current research not validated - remove
                if (rd == null) {
                    // The slot's research no longer exists, so the slot is freed.
                    rsd.researchId = 0;
                    rsd.active = false;
                } else {
                    rsd.researchData = rd;
                    rsd.progressData = rd.progressData;

                    int[][] ir = rd.itemRequired;

                    rsd.totalResCount = ir.length;

                    for (int i = 0; i < ir.length; i++) {
                        rsd.baseItemReq[i] = ir[i][1];

                        //assign item data to resource slots
                        rsd.itemData[i] = ItemHandler.getItemData(ir[i][0]);
                    }
                }
            }
        }

        //now checking if all researches already done
        allResearchCompleted = rcData.researchesDoneIndex.length >= Research.researches.size;
    }

    @Override
    public void postLoad() {
        // update, startResearch and researchCompleted all use researchIcon, so this must run
        // before they do.
        researchIcon = world.ui.overlay.researchMenu;
    }

    @Override
    public void saveData() {
        // Only the power buffer is copied here; researchCompleted already writes the center level
        // into rcData.
        rcData.researchLabPowerTicks = powerTicks;
    }
}
