/*
 * Checks research steps, the power store and area expansion on a level-0 world from
 * BankShopRulesTest. The research helper prepares the research list, mocks trading and attaches a
 * real PowerHandler before creating the ResearchHandler. It then calls postLoad before setData. A
 * research step goes through paying money, taking items and running a timed phase that advances
 * only while stored power lasts.
 */
package com.belnenex.factorycontrolinc.world.helper;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;
import com.belnenex.factorycontrolinc.world.data.ResearchSlotData;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.research.ResearchData;
import com.belnenex.factorycontrolinc.world.research.ResearchHandler;

import org.junit.Test;

/** Research steps and their power, the power store, and the cost of the area expansion. */
public class ResearchPowerAreaRulesTest {
    private final GameWorld world = BankShopRulesTest.world(0);

    private ResearchHandler research() {
        Research.prepareResearches(mock(I18NBundle.class));
        world.tradingHandler = mock(TradingHandler.class);
        world.powerHandler = new PowerHandler(world);
        world.powerHandler.setData(world.data);
        ResearchHandler research = new ResearchHandler(world);
        world.researchHandler = research;
        research.postLoad();
        research.setData(world.data);
        return research;
    }

    @Test
    public void stepTakesMoneyThenItemsThenPoweredTime() {
        ResearchHandler research = research();
        ResearchSlotData slot = world.data.rcData.researchSlotsData[0];
        // copper ore needs the trading research first
        research.startResearch(3);
        assertFalse(slot.active);

        ResearchData trading = Research.get(Research.tradingResearch);
        research.startResearch(trading.id);
        assertTrue(slot.active);
        int money = world.data.money;
        research.update(false);
        // The first update charges the step's 2,000 and moves the step to stage 2.
        assertEquals(money - 2000, world.data.money);
        assertEquals(2, trading.progressData.stat);
        ItemHandler.storeItem(51, 1);
        research.update(false);
        // One stored plate is consumed, and the step moves to stage 3.
        assertEquals(3, trading.progressData.stat);
        assertEquals(0, ItemHandler.getItemData(51).storedUnit);

        // no stored power, no progress
        research.update(false);
        // With no power stored, the timer stays at 60.
        assertEquals(60, trading.progressData.timer);
        world.powerHandler.generatorBuilt(0);
        world.powerHandler.storePower(12000);
        for (int i = 0; i < 60; i++)
            research.update(false);
        assertEquals(1, trading.progressData.stepDone);
        assertEquals(1, trading.progressData.stat);
        // 60 ticks of 150 were drawn in two lots of 30
        assertEquals(20, PowerHandler.getPowerTicks(150, 1));

        // stopped before its items, the step gives its money back
        research.update(false);
        money = world.data.money;
        research.startResearch(trading.id);
        assertFalse(slot.active);
        assertEquals(money + 2000, world.data.money);
        assertEquals(1, trading.progressData.stat);
    }

    @Test
    public void storedPowerIsCappedAndTicksAreWhatTheStoreCanPay() {
        PowerHandler power = new PowerHandler(world);
        power.setData(world.data);
        power.generatorBuilt(0);
        assertEquals(12000, power.maxPower);
        // The store is capped at 12,000, so 1,000 of the 13,000 is returned unstored.
        assertEquals(1000, power.storePower(13000));
        assertEquals(30, PowerHandler.getPowerTicks(150, 1));
        assertEquals(30, PowerHandler.getPowerTicks(150, 1));
        // Each call pays for at most 30 ticks: 4,500 + 4,500, then the last 3,000 pays for 20.
        assertEquals(20, PowerHandler.getPowerTicks(150, 1));
        assertEquals(0, PowerHandler.getPowerTicks(150, 1));
        // Usage index 1 records all 12,000 drawn.
        assertEquals(9000 + 3000, power.usageTable[1]);
        power.generatorDeleted(true, 0);
        assertEquals(0, power.maxPower);
        // Deleting the only generator takes both the maximum and the active maximum to 0.
        assertEquals(0, power.activeMaxPower);
    }

    @Test
    public void aBuildingSavedSwitchedOffDrawsItsFixedPowerOnceSwitchedOn() {
        Assembler assembler = new Assembler();
        assembler.set(0, 0, 0);
        assembler.onStat = false;
        world.data.blocks.add(assembler);
        PowerHandler power = new PowerHandler(world);
        power.setData(world.data);
        // A block loaded switched off adds nothing at setData.
        assertEquals(0, power.totalFixedPowerUsage);
        assembler.setOnStat(true);
        // Switching it on adds module 0's fixed usage for type 256.
        assertEquals(ItemHandler.getBuildingModule(256, 0).fixedPowerUsage, power.totalFixedPowerUsage);
    }

    @Test
    public void expansionCostGrowsWithTheAreaAndTheDifficulty() {
        AreaHandler area = new AreaHandler(world);
        area.setData(world.data);
        assertEquals(70, area.target);
        assertEquals(130, area.totalStep);
        // Level 0: target 70, 130 steps, 8,000 per step.
        assertEquals(8000, area.money);
        world.data.difficultyLevel = 2;
        // Calling setData again recomputes the cost: level 2 gives 12,000, 1.5 times the level-0
        // cost.
        area.setData(world.data);
        assertEquals(12000, area.money);
    }
}
