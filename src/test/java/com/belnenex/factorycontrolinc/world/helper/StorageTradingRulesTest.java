/*
 * Checks ItemHandler's storage limits and supply cap, StorageHandler's upgrade, and
 * TradingHandler's order rules on a level-0 world from BankShopRulesTest. The trading helper
 * prepares researches, generates companies and calls setData. plateOrder places a plate order on
 * the market for each test to accept. Orders are taken only for items the player sells, are capped
 * at nine active, and are penalised when their timer runs out.
 */
package com.belnenex.factorycontrolinc.world.helper;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.data.OrderData;
import com.belnenex.factorycontrolinc.world.data.TradingData;
import com.belnenex.factorycontrolinc.world.research.Research;

import org.junit.Test;

/** Storage limits and supply, the limits a storage upgrade raises, and trading: which orders, and penalties. */
public class StorageTradingRulesTest {
    private final GameWorld world = BankShopRulesTest.world(0);
    /**
     * Read as the test object is built, from the data that world(0) has just set.
     */
    private final ItemData plate = ItemHandler.getItemData(51);

    @Test
    public void limitsHoldOnlyForProducedItemsAndSupplyStopsAtCapacity() {
        plate.storageLimit = 2;
        assertTrue(ItemHandler.depositItem(plate));
        assertTrue(ItemHandler.depositItem(plate));
        // With a limit of 2, the third deposit is refused.
        assertFalse(ItemHandler.depositItem(plate));
        assertEquals(2, plate.storedUnit);
        ItemData ore = ItemHandler.getItemData(2);
        ore.storageLimit = 0;
        // Ore is still accepted with a limit of 0, since limits hold only for produced items.
        assertTrue(ItemHandler.depositItem(ore));

        ore.stored(25);
        ItemHandler.notSupplying = false;
        ItemHandler.remainingLimit = 10;
        // Only remainingLimit is paid out (10 of the 25 asked), and supply is then marked as
        // stopped.
        assertEquals(10, ItemHandler.requestItem(ore, 25));
        assertTrue(ItemHandler.notSupplying);
        assertEquals(0, ItemHandler.requestItem(ore, 5));
        // One ore was deposited and 25 more stored, making 26; after 10 are paid out, 16 remain.
        assertEquals(16, ore.storedUnit);
    }

    @Test
    public void anUpgradeRaisesOnlyTheLimitsLeftAtTheirDefault() {
        StorageHandler storage = new StorageHandler(world);
        storage.setData(world.data);
        ItemHandler.getItemData(52).unlocked = true;
        storage.itemUnlocked();
        plate.stored(600);
        ItemHandler.getItemData(52).stored(600);
        // Given a non-default limit, which the upgrade must leave as it is.
        ItemHandler.getItemData(53).storageLimit = 100;
        storage.startUpgrade();
        // Runs at most 9,200 updates and stops once one upgrade is done.
        for (int i = 0; i < 100 * 92 && storage.upgradeDoneCount == 0; i++)
            storage.update(false);
        assertEquals(1, storage.upgradeDoneCount);
        // The plate's limit is raised to 360, while item 53 keeps its 100.
        assertEquals(360, plate.storageLimit);
        assertEquals(100, ItemHandler.getItemData(53).storageLimit);

        GameWorld hardWorld = BankShopRulesTest.world(2);
        StorageHandler hard = new StorageHandler(hardWorld);
        hard.setData(hardWorld.data);
        // On a level-2 world, a storage step costs 2,000 money and 10 of each of its two items.
        assertEquals(2000, hard.stepMoney);
        assertArrayEquals(new int[]{10, 10}, hard.stepItemsCount);
    }

    private TradingHandler trading() {
        Research.prepareResearches(mock(I18NBundle.class));
        TradingHandler trading = new TradingHandler(world);
        world.tradingHandler = trading;
        world.data.tradingData.companies = trading.generateCompanyDataList("Test", 0);
        world.data.tradingData.available = true;
        trading.setData(world.data);
        return trading;
    }

    /** An order of plates at 10% below their price, worth 3,000 and 5 trade points. */
    private OrderData plateOrder(int count) {
        OrderData order = new OrderData();
        order.totalSlots = 1;
        order.items[0][0] = 51;
        order.items[0][1] = count;
        order.priceDifference = -10;
        order.value = 3000;
        order.tradePoint = 5;
        order.deliveryTime = 7200;
        order.timer = 3000;
        order.companyIndex = 1;
        // Each call puts a fresh order on the market list.
        world.data.tradingData.marketOrders.add(order);
        return order;
    }

    @Test
    public void onlyOrdersOfSoldItemsAreTakenUpToNineActive() {
        TradingHandler trading = trading();
        TradingData data = world.data.tradingData;
        OrderData order = plateOrder(20);
        trading.refreshAllMarketOrderAvailability();
        trading.acceptOrder(order, true);
        // Plates are not yet being sold, so the order is refused and stays on the market.
        assertTrue(data.marketOrders.contains(order, true));

        plate.selling = true;
        trading.updatePlayerSellingItems();
        assertTrue(order.available);
        trading.acceptOrder(order, true);
        assertTrue(data.activeOrders.contains(order, true));
        // On acceptance, the timer is reset to the delivery time of 7,200.
        assertEquals(7200, order.timer);
        for (int i = 1; i < 9; i++) {
            OrderData more = plateOrder(20);
            more.available = true;
            trading.acceptOrder(more, true);
        }
        // The loop adds 8 more orders, making 9 active.
        assertEquals(9, data.activeOrders.size);
        OrderData tenth = plateOrder(20);
        tenth.available = true;
        trading.acceptOrder(tenth, true);
        assertTrue(data.marketOrders.contains(tenth, true));
        // The tenth order stays on the market, and an info popup is shown.
        verify(world.ui.confirmUi).showInfo(isNull(), any(), eq(0));
    }

    @Test
    public void anOrderThatRunsOutOfTimePaysItsItemsLessATenthAndLosesItsPoints() {
        TradingHandler trading = trading();
        TradingData data = world.data.tradingData;
        plate.selling = true;
        trading.updatePlayerSellingItems();
        OrderData order = plateOrder(20);
        trading.refreshAllMarketOrderAvailability();
        trading.acceptOrder(order, false);
        plate.stored(1);
        for (int i = 0; i < 7199; i++)
            trading.update(false);
        // After 7,199 updates the order is still active; the 7,200th update expires it.
        assertEquals(1, data.activeOrders.size);
        int money = world.data.money, price = ItemHandler.getItemTypeNotNull(51).price;
        trading.update(false);
        assertEquals(0, data.activeOrders.size);
        // one plate at 10% off against a penalty of 300: money goes down
        assertEquals(money + price - price / 10 - 300, world.data.money);
        // The order's 5 trade points are taken off and counted as lost.
        assertEquals(-5, data.tradePoints);
        assertEquals(5, data.lostTradePoints);
    }
}
