/*
 * Manages reward objectives kept in data.rewardsData: selling a number of a newly unlocked item,
 * or completing a number of trading deals. update refreshes progress from item sales or the deal
 * counter and marks objectives complete at their target. acceptReward pays out, removes the
 * objective and, for deal objectives, queues the next deal level. After each change the overlay
 * icon is given the objective count and whether any objective is collectable.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.RewardData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;

public class RewardHandler extends GameUtils {

    /**
     * Parallel tables indexed by deal level, holding the completed-deal target and its payout.
     */
    private final int[] dealCompleteTarget = {30,100,300,600,12000};
    private final int[] dealCompleteRewards = {100000, 200000, 300000,500000,1000000};

    public RewardHandler(GameWorld world) {
        super(world);
    }

    @Override
    public void setData(WorldData data) {
        super.setData(data);
        updateButtonStat();
    }

    @Override
    public void update(boolean activeState) {
        if(activeState&&data.rewardsData.size>0){
            for (RewardData rewardsDatum : data.rewardsData) {
                if (!rewardsDatum.completed) {
                    if (rewardsDatum.type == RewardHandler.SOLD_KEY) {
                        // Progress is overwritten from running totals rather than added to, so
                        // sales or deals made before the objective existed also count.
                        rewardsDatum.progress = ItemHandler.getItemData(rewardsDatum.itemCode).soldUnit;
                    } else if (rewardsDatum.type == RewardHandler.DEALS_KEY)
                        rewardsDatum.progress = data.tradingData.completedDeals;
                    // Capped at the target; a completed objective is skipped on later updates
                    // until it is accepted.
                    if (rewardsDatum.progress >= rewardsDatum.target) {
                        rewardsDatum.progress = rewardsDatum.target;
                        rewardsDatum.completed = true;
                        world.ui.rewardUi.completed(rewardsDatum);
                        world.ui.overlay.updateRewardIcon(data.rewardsData.size,true,true);
                    }
                }
            }
        }
    }

    private static final int SOLD_KEY = 1;
    private static final int DEALS_KEY = 3;

    /**
     * True when at least one objective is waiting to be collected.
     */
    private boolean isCollectable(){
        for (RewardData rewardsDatum : data.rewardsData) {
            if(rewardsDatum.completed)
                return true;
        }
        return false;
    }

    public void itemUnlocked(int item) {
        ItemType type = ItemHandler.getItemTypeNotNull(item);
        // Items that are not dealable get no objective.
        if(!type.dealable)
            return;
        int money = type.price;
        int target = 1000;
        // The reward is the price of 1000 sales rounded down to a multiple of 10000, so a price
        // under 10 yields 0.
        int reward = type.price*1000;
        reward = reward-(reward%10000);
        // cap the reward and scale the sell target down to match
        if(reward>2000000){
            // Example: a price of 5000 gives 5000000, so the target becomes 2000000/5000 = 400,
            // already a multiple of 10, and the reward becomes 2000000.
            target = 2000000/money;
            target-=(target%10);
            reward = 2000000;
        }
        RewardData rewardData = new RewardData();
        rewardData.type = SOLD_KEY;
        rewardData.itemCode=item;
        rewardData.target=target;
        rewardData.rewardMoney=reward;
        data.rewardsData.add(rewardData);
        world.ui.rewardUi.addObjective(rewardData,true);
        world.ui.overlay.updateRewardIcon(data.rewardsData.size,!world.ui.rewardUi.isVisible(),isCollectable());
    }

    /**
     * level must be 0 to 4, the length of the target tables.
     */
    public void addDealCompleteObjective(int level) {
        RewardData rewardData = new RewardData();
        rewardData.type = DEALS_KEY;
        rewardData.target= dealCompleteTarget[level];
        rewardData.rewardMoney = dealCompleteRewards[level];
        data.rewardsData.add(rewardData);
        world.ui.rewardUi.addObjective(rewardData,true);
        world.ui.overlay.updateRewardIcon(data.rewardsData.size,!world.ui.rewardUi.isVisible(),isCollectable());
    }

    public void acceptReward(RewardData rewardsDatum){
        world.addMoney(rewardsDatum.rewardMoney,true);
        data.rewardsData.removeValue(rewardsDatum,true);
        world.ui.rewardUi.removeObjective(rewardsDatum);
        // Queues the lowest level whose target is above the current deal count, skipping levels
        // already passed. Example: with 150 deals done, level 2 with target 300 is added; past
        // 12000 deals, none is added.
        if(rewardsDatum.type == DEALS_KEY){
            for (int i = 0; i < dealCompleteTarget.length; ++i) {
                if (dealCompleteTarget[i] > data.tradingData.completedDeals) {
                    addDealCompleteObjective(i);
                    break;
                }
            }
        }
        updateButtonStat();
    }

    public void updateButtonStat() {
        world.ui.overlay.updateRewardIcon(data.rewardsData.size,false,isCollectable());
    }

    /**
     * Objectives are edited in place in data, so nothing extra is written here.
     */
    @Override
    public void saveData() {

    }
}
