/*
 * Tracks the world's power budget: generators feed a stored-power pool capped by maxPower, and
 * each tick the fixed usage of powered blocks plus storage upkeep is drained from it. Buildings
 * that work in bursts draw through getPowerTicks, which grants up to maxTickAllowed ticks of work
 * at once and raises the red flag when the pool falls short. setData rebuilds fixed usage and
 * generator capacity from the block list, and the built, deleted, upgraded and state-change hooks
 * then keep them in step incrementally. updatePowerUsage turns the drop in stored power into
 * averaged readings for the power UI and a rolling history in counts.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.PowerData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.data.arrays.BlockArray;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltOut;

import java.util.Arrays;

public final class PowerHandler extends GameUtils{
    /**
     * Fixed usage per power key, held at 60 times the per-tick amount; usageTable is reset to
     * these values after each UI refresh so metered draws stack on top.
     */
    private final int[] fixedUsageTable;
    public final int[] usageTable;
    private boolean alternate;
    /**
     * Capacity is each generator's powerProduced for its module times maxTickAllowed;
     * activeMaxPower counts only generators that are switched on.
     */
    public int maxPower, activeMaxPower;
    private int storedPower;
    private PowerData powerData;
    public int totalFixedPowerUsage;

    /**
     * Storage upkeep per tick, one sixtieth of the storage slot in fixedUsageTable.
     */
    private int storagePowerTickUsage;

    /**
     * History state: currentCount sums usage over a 600-unit window, which is stored as
     * counts[countIndex] divided by 10.
     */
    private int currentCount;
    private int[] counts;
    public int countIndex;
    private int countTimer;

    /**
     * Counts down calls to updatePowerUsage; monitorTotalPowerUsage sums the pool drop over those
     * calls.
     */
    private int powerTimer;
    private int monitorTotalPowerUsage;
    /**
     * Set when fixed usage or a metered draw could not be fully paid this tick; cleared at the
     * start of each update.
     */
    private boolean lastTickWasRed;
    private int lastStoredPower;
    private int uiPowerUsage;

    /**
     * Most recently constructed handler, used by the static entry points getPowerTicks and
     * onStateChangedUsage.
     */
    public static PowerHandler self;

    /**
     * Indexes into usageTable and fixedUsageTable, both sized 8 for keys 0 to 7; a block's
     * powerKey selects its slot.
     */
    public static final int RESEARCH_KEY = 1,BELT_KEY = 2,ARM_KEY= 3, FURNACE_KEY = 4, ASSEMBLER_KEY = 5, CHEMICAL_KEY = 6, ELECTRONIC_KEY = 7,STORAGE_KEY = 0;


    public static final int storagePowerUsagePerItem = 400;
    /**
     * monitorTime is how many updatePowerUsage calls one reading averages; maxTickAllowed caps the
     * ticks a single draw can grant and also scales generator output into capacity.
     */
    public static final int monitorTime = 15, maxTickAllowed= 30;

    public PowerHandler(GameWorld world) {
        super(world);
        self = this;
        usageTable = new int[8];
        fixedUsageTable = new int[8];
    }

    @Override
    public void update(boolean isSecondTick) {
        // alternate the iteration order every tick so no generator is always served first
        if(alternate)
            for (int i = powerData.generators.size-1; i >= 0; --i)
                powerData.generators.get(i).update(storedPower>=maxPower,true);
        else
            for (int i = 0,s=powerData.generators.size; i < s; ++i)
                powerData.generators.get(i).update(storedPower>=maxPower,true);
        alternate = !alternate;
        // The snapshot is taken after the generators have added their output, so the drop that
        // updatePowerUsage measures leaves out that output and covers fixed usage plus metered
        // draws made after this point.
        lastStoredPower=storedPower;
        lastTickWasRed=false;
        storedPower -= (totalFixedPowerUsage+storagePowerTickUsage);
        // A shortfall is not carried over. Example: 50 stored against 80 fixed usage leaves 0 and
        // marks the tick red.
        if(storedPower<0){
            lastTickWasRed=true;
            storedPower=0;
        }
    }

    public void updatePowerUsage(boolean activateUi){
        monitorTotalPowerUsage +=lastStoredPower-storedPower;
        // Closes a window every monitorTime calls. Example: 900 drained over 15 calls gives usage
        // 60; with maxPower 3000 the per-tick capacity is 3000/30 = 100, so the menu gets 0.6.
        // Usage is first capped at activeMaxPower/30.
        if(--powerTimer<=0) {
            currentCount +=monitorTotalPowerUsage;
            uiPowerUsage += monitorTotalPowerUsage;
            // Drops by 15 per window, so a history slot is written every 40 windows, which is 600
            // calls.
            countTimer -=monitorTime;
            int usage = monitorTotalPowerUsage/monitorTime;
            int maxUsage = activeMaxPower/maxTickAllowed;
            if (usage > maxUsage) usage = maxUsage;
            float percentage = ((float) usage) / (maxPower/ (float) maxTickAllowed);
            world.ui.overlay.powerMenu.updatePowerUsage(percentage,lastTickWasRed);
            world.ui.powerUi.updateMonitorUsage(usage);
            powerTimer=monitorTime;
            monitorTotalPowerUsage=0;
            if(countTimer<=0){
                counts[countIndex]=currentCount/10;
                world.ui.powerUi.countUpdated(counts, countIndex);
                // Slots fill from the end back to 0, then wrap to counts.length-1.
                if(--countIndex<0) countIndex=counts.length-1;
                countTimer=600;
                currentCount=0;
            }
        }
        // The UI receives the usage summed since its previous refresh, then usageTable restarts
        // from fixed usage.
        if(activateUi)  {
            world.ui.powerUi.updatePowerUsage(usageTable,uiPowerUsage);
            uiPowerUsage=0;
            Arrays.fill(usageTable, 0);
            System.arraycopy(fixedUsageTable,0,usageTable,0,usageTable.length);
        }

    }

    /**
     * The usage given here covers 60 ticks, and the per-tick share drops the remainder. Example:
     * 1000 gives 16 per tick, while the table keeps 1000.
     */
    public void setStoragePowerUsage(int usage){
        fixedUsageTable[STORAGE_KEY]=usage;
        storagePowerTickUsage = usage/60;
    }

    @Override
    public void setData(WorldData data) {
        powerData = data.powerData;
        // These are loaded values; revalidateStaticPower then rebuilds totalFixedPowerUsage and
        // fixedUsageTable from the blocks, replacing the saved total and zeroing the storage slot.
        storagePowerTickUsage = powerData.storageTickPowerUsage;
        countIndex = powerData.countIndex;
        counts = powerData.counts;
        storedPower=powerData.storedPower;
        totalFixedPowerUsage = powerData.totalFixedPowerUsage;
        revalidateStaticPower(data.blocks);
        maxPower=0;
        activeMaxPower=0;
        PowerGenerator.setUi(world.ui.generatorUi);
        for (int i = 0,s=powerData.generators.size; i < s; ++i){
            PowerGenerator generator = powerData.generators.get(i);
            maxPower += PowerGenerator.powerProduced[generator.module]*maxTickAllowed;
            if(generator.onStat) activeMaxPower +=PowerGenerator.powerProduced[generator.module]*maxTickAllowed;
        }
        // Monitoring windows restart on each load; only counts and countIndex carry over.
        powerTimer = monitorTime;
        countTimer = 600;
        currentCount=0;
        monitorTotalPowerUsage=0;
        uiPowerUsage=0;
    }

    @Override
    public void saveData() {
        // counts is the same array that powerData holds, so it needs no copy here.
        powerData.storageTickPowerUsage = storagePowerTickUsage;
        powerData.storedPower=storedPower;
        powerData.countIndex=countIndex;
        powerData.totalFixedPowerUsage=totalFixedPowerUsage;
    }


    /**
     * Adds output and returns what does not fit. Example: with maxPower 3000 and 2900 stored,
     * adding 250 leaves 3000 stored and returns 150.
     */
    public int storePower(int extraPower){
        storedPower+=extraPower;
        if(storedPower>maxPower) {
            int ret = storedPower-maxPower;
            storedPower=maxPower;
            return ret;
        }
        return 0;
    }

    /**
     * A newly built generator counts as active.
     */
    public void generatorBuilt(int moduleIndex) {
        maxPower+=PowerGenerator.powerProduced[moduleIndex]*maxTickAllowed;
        activeMaxPower +=PowerGenerator.powerProduced[moduleIndex]*maxTickAllowed;
    }

    /**
     * Once capacity shrinks, stored power is clamped into the range -maxPower to maxPower.
     */
    public void generatorDeleted(boolean active,int moduleIndex) {
        maxPower-=PowerGenerator.powerProduced[moduleIndex]*maxTickAllowed;
        if(active)activeMaxPower -=PowerGenerator.powerProduced[moduleIndex]*maxTickAllowed;
        if(storedPower>maxPower)
            storedPower = maxPower;
        if(storedPower<-maxPower)
            storedPower = -maxPower;
    }

    /**
     * Expects newModule to be at least 1; it swaps the previous module's capacity for the new
     * one's, in activeMaxPower too when the generator is on.
     */
    public void generatorUpgraded(boolean active,int newModule) {
        maxPower-=PowerGenerator.powerProduced[newModule -1]*maxTickAllowed;
        maxPower+=PowerGenerator.powerProduced[newModule]*maxTickAllowed;
        if(active) {
            activeMaxPower -= PowerGenerator.powerProduced[newModule - 1]*maxTickAllowed;
            activeMaxPower += PowerGenerator.powerProduced[newModule]*maxTickAllowed;
        }
    }

    /**
     * Underground belts also pay the belt module's fixed usage once per ugBlocks. Like
     * removeFixedPowerUsage, it skips buildings that are off; switching one on adds its usage.
     */
    public void addFixedPowerUsage(Block block){
        // The per-tick usage goes into the total, and 60 times that amount goes into the key's
        // table slot, the same scale that setStoragePowerUsage uses.
        if(block instanceof Building && !((Building) block).onStat) return;
        int extra = 0;
        if(block instanceof UnderGroundBelt) {
            // Example: a type-4 module using 2 per block with ugBlocks 5 adds 10 on top of the
            // belt's own usage.
            extra = ItemHandler.getBuildingModule(4, block.module).fixedPowerUsage*((UnderGroundBelt) block).ugBlocks;
        }
        int total =ItemHandler.getBuildingModule(block.type, block.module).fixedPowerUsage+extra;
        totalFixedPowerUsage+=total;
        fixedUsageTable[block.powerKey]+=total*60;
    }

    /**
     * Call this after block.module has been raised. It steps module back one to remove the old
     * level's usage, then adds the new level's. Module 0 has no previous level, so only the add
     * runs, and buildings that are off are left alone.
     */
    void upgradeFixedPowerUsage(Block block) {
        if((!(block instanceof Building)|| ((Building) block).onStat)) {
            if(block.module >0) {
                block.module--;
                removeFixedPowerUsage(block);
                block.module++;
            }
            addFixedPowerUsage(block);
        }
    }
    /**
     * Runs after onStat has changed. It adds the module's base fixed usage when the building is
     * switched on and subtracts it when off, without the underground extra. A generator also moves
     * activeMaxPower by its capacity.
     */
    private void onStateChanged(Building building){
        int extra = ItemHandler.getBuildingModule(building.type, building.module).fixedPowerUsage;
        boolean stat = building.onStat;
        totalFixedPowerUsage += extra*(stat?1:-1);
        fixedUsageTable[building.powerKey]+=extra*(stat?1:-1)*60;
        if(building instanceof PowerGenerator)
            self.activeMaxPower += PowerGenerator.powerProduced[building.module]*maxTickAllowed*(building.onStat?1:-1);

    }

    public static void onStateChangedUsage(Building building) {
        self.onStateChanged(building);
    }

    /**
     * Mirrors addFixedPowerUsage, including the underground extra, and never lets the total drop
     * below zero.
     */
    void removeFixedPowerUsage(Block block) {
        if((!(block instanceof Building)|| ((Building) block).onStat)) {
            int extra = 0;
            if (block instanceof UnderGroundBelt) {
                extra = ItemHandler.getBuildingModule(4, block.module).fixedPowerUsage*((UnderGroundBelt) block).ugBlocks;
            }
            int total = ItemHandler.getBuildingModule(block.type, block.module).fixedPowerUsage + extra;
            totalFixedPowerUsage -= total;
            fixedUsageTable[block.powerKey] -= total * 60;
            if (totalFixedPowerUsage < 0) {
                totalFixedPowerUsage = 0;
            }
        }
    }

    /**
     * Grants up to maxTickAllowed ticks at once and charges them to usageTable[type]. Example:
     * usage 10 with 250 stored would need 300 for 30 ticks, so it grants 25 ticks, takes 250 and
     * marks the tick red. With fewer than 10 stored it grants 0 and takes nothing.
     */
    private int getTicks(int usage, int type) {
        if (storedPower < usage) {
            if(!lastTickWasRed)
                lastTickWasRed=true;
            return 0;
        }
        int ticks=maxTickAllowed,size=usage*maxTickAllowed;
        if(storedPower<size) {
            ticks=storedPower/usage;
            size = usage*ticks;
            if(!lastTickWasRed)
                lastTickWasRed=true;
        }
        storedPower=storedPower-size;
        usageTable[type]+=size;
        return ticks;
    }

    public static int getPowerTicks(int usage, int type){
        return self.getTicks(usage,type);
    }

    /**
     * True until fixed usage or a draw falls short within the current tick.
     */
    boolean powerAvailable(){return !lastTickWasRed;}

    private void revalidateStaticPower(BlockArray blocks) {
        totalFixedPowerUsage = 0;
        Arrays.fill(fixedUsageTable,0);
        for (int i = 0,s = blocks.size; i <s; ++i) {
            Block block = blocks.list[i];
            // Only balancers with beltIndex 0 are counted and underground outputs are skipped, so
            // a balancer adds its usage once and outputs add none.
            if((!(block instanceof BeltBalancer)||((BeltBalancer)block).beltIndex==0)&&!(block instanceof UnderGroundBeltOut))
                addFixedPowerUsage(block);
        }
    }
}
