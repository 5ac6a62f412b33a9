/*
 * Runs the real RewardHandler and TradingHandler on a fresh WorldData inside a partly mocked
 * GameWorld whose UI panels are mocks. The tests check objectives, company ranks, and how the
 * final task starts and fails. setUp wires the world before either handler is created and fills
 * the trading data before setData hands it over. The localisation mock returns each key unchanged,
 * so popups are verified by their message keys. The helpers completeOrder and marketTicks move the
 * market forward: completeOrder through update(false), marketTicks through update(true).
 */
package com.belnenex.factorycontrolinc.world.helper;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.CompanyData;
import com.belnenex.factorycontrolinc.world.data.OrderData;
import com.belnenex.factorycontrolinc.world.data.RewardData;
import com.belnenex.factorycontrolinc.world.data.TradingData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.data.arrays.BlockArray;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.research.ResearchHandler;
import com.belnenex.factorycontrolinc.world.ui.InfoUi;
import com.belnenex.factorycontrolinc.world.ui.Overlay;
import com.belnenex.factorycontrolinc.world.ui.TradingUi;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.TradingCenterIcon;
import com.belnenex.factorycontrolinc.world.ui.popups.ConfirmUi;
import com.belnenex.factorycontrolinc.world.ui.popups.RankUi;
import com.belnenex.factorycontrolinc.world.ui.popups.RewardUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.StorageUi;

import org.junit.Before;
import org.junit.Test;

/**
 * Objectives and their rewards, company ranking, and the final task's start and failures, on the
 * game's own handlers over a world whose panels are mocks.
 */
public class EndGameRulesTest {
    private GameWorld world;
    private UiHandler ui;
    private WorldData data;
    private TradingData trading;
    private RewardHandler rewards;
    private TradingHandler traders;

    @Before
    public void setUp() {
        // Real GameWorld methods run, except saveGame, which is stubbed next so that no test
        // writes a save.
        world = mock(GameWorld.class, CALLS_REAL_METHODS);
        doNothing().when(world).saveGame(anyInt(), any(), anyInt());
        world.ui = ui = mock(UiHandler.class);
        ui.overlay = mock(Overlay.class);
        ui.overlay.tradingMenu = mock(TradingCenterIcon.class);
        ui.tradingUi = mock(TradingUi.class);
        ui.rewardUi = mock(RewardUi.class);
        ui.confirmUi = mock(ConfirmUi.class);
        ui.infoUi = mock(InfoUi.class);
        ui.rankUi = mock(RankUi.class);
        ui.storageUi = mock(StorageUi.class);
        world.handler = mock(Handler.class);
        world.handler.local = mock(I18NBundle.class);
        // Each lookup returns its own key, which is why the verifies below match strings such as
        // "ftFailedTimeOver".
        when(world.handler.local.get(anyString())).thenAnswer(call -> call.getArgument(0));
        Research.prepareResearches(world.handler.local);
        world.researchHandler = mock(ResearchHandler.class);
        // Starts with every research done; only the ranking test clears this flag.
        world.researchHandler.allResearchCompleted = true;

        data = world.data = new WorldData();
        ItemHandler.getDefaultDataMap(data);
        ItemHandler.setData(data);
        data.rcData.researchesDoneIndex = new int[0];
        data.rewardsData = new Array<>();
        data.blocks = new BlockArray();
        data.money = 1000;
        world.tradingHandler = traders = new TradingHandler(world);
        trading = data.tradingData;
        trading.available = true;
        // The player's company is named "Mine"; the tests read its entry through playerData.
        trading.companies = traders.generateCompanyDataList("Mine", 0);
        traders.setData(data);
        world.rewardHandler = rewards = new RewardHandler(world);
        rewards.setData(data);
    }

    @Test
    public void unlockedDealableItemGetsSellObjectiveWithRewardCappedForExpensiveItems() {
        // No objective is expected for item 2, so the list holds only the two dealable items.
        rewards.itemUnlocked(2);    // iron ore is not dealable
        rewards.itemUnlocked(52);   // copper plate, price 240
        rewards.itemUnlocked(301);  // motor, price 4540
        assertEquals(2, data.rewardsData.size);
        RewardData plate = data.rewardsData.get(0), motor = data.rewardsData.get(1);
        assertEquals(RewardData.sellObj, plate.type);
        assertEquals(52, plate.itemCode);
        assertEquals(1000, plate.target);
        // The target of 1,000 units times the plate's price of 240 gives 240,000.
        assertEquals(240_000, plate.rewardMoney);
        // Motor: 1,000 units would pay far more. The target becomes 440, which is 2,000,000 /
        // 4,540 rounded down, and the reward stays at 2,000,000.
        assertEquals(440, motor.target);
        assertEquals(2_000_000, motor.rewardMoney);
    }

    @Test
    public void collectedDealObjectiveQueuesFirstTierAboveCompletedDealsUntilTheLast() {
        rewards.addDealCompleteObjective(0);
        trading.completedDeals = 120;
        // With 120 deals done, the first tier can be collected; accepting it pays 100,000.
        rewards.update(true);
        rewards.acceptReward(data.rewardsData.first());
        assertEquals(1000 + 100_000, data.money);
        assertEquals(1, data.rewardsData.size);
        // The next tier queued is the first one above 120 deals: 300, paying 300,000.
        assertEquals(300, data.rewardsData.first().target);
        assertEquals(300_000, data.rewardsData.first().rewardMoney);

        trading.completedDeals = 20_000;
        rewards.update(true);
        rewards.acceptReward(data.rewardsData.first());
        // 20,000 deals passes the last tier, so accepting queues nothing new.
        assertEquals(0, data.rewardsData.size);
    }

    @Test
    public void ranksFollowTradePointsAndRankOneWithAllResearchOpensFinalTask() {
        CompanyData player = playerData();
        // The player starts last, so its rank equals the company count, and the companies are held
        // in falling order of trade points.
        assertEquals(trading.companies.length, player.rank);
        for (int i = 1; i < trading.companies.length; i++)
            assertTrue(trading.companies[i - 1].tradePoint >= trading.companies[i].tradePoint);

        world.researchHandler.allResearchCompleted = false;
        // 10,000,000 trade points lift the player to rank 1, but the final task stays closed while
        // research is unfinished.
        completeOrder(10_000_000);
        marketTicks(10);
        assertEquals(1, player.rank);
        assertSame(player, trading.companies[0]);
        assertFalse(data.finalTaskAvailable);

        world.researchHandler.allResearchCompleted = true;
        marketTicks(10);
        // Once research is complete, the next market ticks open the final task and tell the
        // overlay.
        assertTrue(data.finalTaskAvailable);
        verify(ui.overlay).finalTaskAvailable(true, false);
    }

    @Test
    public void finalTaskLeavesRawMaterialsInStockAndUnsold() {
        ItemHandler.getItemData(2).storedUnit = 100;
        traders.switchFinalTask(true);
        // Switching the final task on leaves the 100 units of ore stored and not for sale.
        assertEquals(100, ItemHandler.getItemData(2).storedUnit);
        assertFalse(ItemHandler.getItemData(2).selling);
    }

    @Test
    public void finalTaskFailsWhenTimeRunsOutAnOrderExpiresOrRankOneIsLost() {
        reachRankOne();
        traders.switchFinalTask(true);
        trading.finalTaskTimer = 60;
        // A timer of 60 runs out within one market tick, which ends the task.
        marketTicks(1);
        assertFalse(trading.finalTaskOn);
        verify(ui.confirmUi).showInfo(isNull(), eq("ftFailedTimeOver"), eq(0));

        traders.switchFinalTask(true);
        OrderData late = order(51, 10);
        trading.marketOrders.add(late);
        traders.acceptOrder(late, true);
        late.timer = 1;
        // An accepted order whose timer runs out during one plain update counts as delayed.
        traders.update(false);
        assertFalse(trading.finalTaskOn);
        verify(ui.confirmUi).showInfo(isNull(), eq("ftFailedOrderDelayed"), eq(0));

        traders.switchFinalTask(true);
        OrderData lapsing = order(51, 10);
        lapsing.timer = 60;
        trading.marketOrders.add(lapsing);
        // An order left unaccepted on the market that lapses also ends the task, with its own key.
        marketTicks(1);
        assertFalse(trading.finalTaskOn);
        verify(ui.confirmUi).showInfo(isNull(), eq("ftFailedAccept"), eq(0));

        traders.switchFinalTask(true);
        // The last company overtakes the player, so rank 1 is lost and the final task is both
        // switched off and made unavailable.
        trading.companies[trading.companies.length - 1].tradePoint = Integer.MAX_VALUE / 2;
        marketTicks(10);
        assertFalse(trading.finalTaskOn);
        assertFalse(data.finalTaskAvailable);
        verify(ui.overlay, atLeastOnce()).finalTaskAvailable(false, false);
    }

    private CompanyData playerData() {
        // The player's CompanyData is read from the first entry of CompanyNames.companies.
        return CompanyNames.companies[0].data;
    }

    private void reachRankOne() {
        completeOrder(10_000_000);
        marketTicks(10);
        assertTrue(data.finalTaskAvailable);
    }

    /** One market order of the item, as the market would offer it to the player. */
    private OrderData order(int item, int count) {
        OrderData order = new OrderData();
        order.totalSlots = 1;
        order.items[0][0] = item;
        order.items[0][1] = count;
        order.companyIndex = 1;
        order.companyData = CompanyNames.companies[1].data;
        order.deliveryTime = 1000;
        order.timer = 1000;
        order.value = 5000;
        // Marked available so that acceptOrder takes it without an availability refresh.
        order.available = true;
        return order;
    }

    /** Accepts an order of iron plates with the given trade points and delivers it from storage. */
    private void completeOrder(int tradePoints) {
        OrderData order = order(51, 10);
        order.tradePoint = tradePoints;
        trading.marketOrders.add(order);
        traders.acceptOrder(order, true);
        // The plates are stored only after acceptance; the update that follows delivers them, and
        // the order leaves activeOrders.
        ItemHandler.storeItem(51, 10);
        traders.update(false);
        assertFalse(trading.activeOrders.contains(order, true));
    }

    private void marketTicks(int count) {
        for (int i = 0; i < count; i++)
            traders.update(true);
    }
}
