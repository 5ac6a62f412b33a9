/*
 * Continues the game made by SideMenusGameTest.newGame, using its static world, ui and helpers, to
 * run research, read the power panel, trade iron plates on the market and upgrade storage. The
 * tests run in name order and each builds on the last: test a finishes the trading research that
 * shows the trading menu used by c and d, and the copper ore research started in b is finished in
 * e. Time moves through advanceUntil and advance, which call world.update on the render thread
 * until a condition holds or a tick cap is hit. Market orders are found with waitOrder and tapped
 * with tapInPane, which scrolls and taps within one frame.
 */
package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static com.belnenex.factorycontrolinc.world.SideMenusGameTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.world.data.CompanyData;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.data.OrderData;
import com.belnenex.factorycontrolinc.world.data.ResearchSlotData;
import com.belnenex.factorycontrolinc.world.data.TradingData;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.helper.StorageHandler;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.research.ResearchData;
import com.belnenex.factorycontrolinc.world.ui.TradingUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.StorageUi;
import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.function.Predicate;
import java.util.function.Supplier;

/** Research, the power panel, trading and the storage upgrade, one after another. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradingResearchGameTest {
    /**
     * Item 51, the iron plate; tests read its stored and sold units and its storage limit
     * directly.
     */
    static ItemData plate;

    @BeforeClass
    public static void newGame() throws Exception {
        // Sets the world and ui fields of SideMenusGameTest, which this class reaches through the
        // static import.
        SideMenusGameTest.newGame();
        plate = ItemHandler.getItemData(51);
    }

    /**
     * Found by reflection on each call, so it returns the button the research centre holds at that
     * moment.
     */
    static TextButton startButton() {
        return field(ui.researchCenterUi, "startBtn");
    }

    @Test
    public void a_researchStartStopResume() {
        // a power generator with five coal, as a robotic arm would feed it
        assertTrue(call(() -> world.builder.build(10, 10, 2048, Directions.forward, 0)));
        run(() -> {
            PowerGenerator generator = (PowerGenerator) world.dataHandler.mapArray[10][10];
            for (int i = 0; i < 5; i++)
                generator.placeItem(1, 0);
        });
        // Ten plates pay for the ten steps of the trading research, one plate each, as the totals
        // at the end check.
        store(51, 10);
        int money = world.data.money;

        // copper ore needs the trading research first: its required icon leads there
        showResearch(3);
        // Start is hidden while a required research is missing; the required icon is named 100
        // plus that research's id.
        assertFalse(call(startButton()::isVisible));
        Group required = field(ui.researchCenterUi, "requireGroup");
        assertTrue(call(required::isVisible));
        tap(named(required, "" + (100 + Research.tradingResearch)));
        settle(field(ui.researchCenterUi, "detailGroup"));
        assertEquals(Research.tradingResearch, (int) field(ui.researchCenterUi, "detailResearchId"));

        ResearchData trading = Research.get(Research.tradingResearch);
        // Slot 0 is the research slot that the start button fills.
        ResearchSlotData slot = world.data.rcData.researchSlotsData[0];
        tap(startButton());
        assertTrue(slot.active);
        assertEquals(Research.tradingResearch, slot.researchId);
        assertEquals(handler.local.get("stop"), text(startButton().getLabel()));
        // Three steps give progress to freeze; the 1000-tick cap makes advanceUntil throw if the
        // research stalls.
        advanceUntil(world, () -> trading.progressData.stepDone >= 3, 1000);

        // stopped, it makes no progress
        tap(startButton());
        assertFalse(slot.active);
        assertEquals(handler.local.get("resume"), text(startButton().getLabel()));
        int steps = trading.progressData.stepDone;
        advance(world, 600);
        assertEquals(steps, trading.progressData.stepDone);

        tap(startButton());
        assertTrue(slot.active);
        advanceUntil(world, () -> trading.done, 2000);

        // ten steps of 2,000 and one plate each; the trading centre opens
        assertEquals(money - 10 * 2000, world.data.money);
        assertEquals(0, plate.storedUnit);
        assertFalse(slot.active);
        assertEquals(0, slot.researchId);
        assertTrue(world.data.tradingData.available);
        assertTrue(call(() -> ui.overlay.tradingMenu.isVisible()));
        assertTrue(Research.get(3).available);
        assertTrue(call(((Actor) field(ui.researchCenterUi, "completed"))::isVisible));
        assertTrue(world.data.rewardsData.size > 0);
    }

    @Test
    public void b_powerPanel() {
        // two steps of the copper ore research draw research power while the panel is open
        store(51, 8);
        showResearch(3);
        tap(startButton());
        open(ui.overlay.powerMenu, ui.powerUi);
        // one generator of module 0: 400 per tick, 30 ticks stored, shown per second
        assertEquals(TextFormat.getPower(24000).toString(), text(field(ui.powerUi, "powerMaxCount")));
        Label[] usage = field(ui.powerUi, "usageCounts");
        // usage[1] is the research row; it reads "0" before ticking and a draw after 61 ticks,
        // while usage[0] stays at "0".
        assertEquals("0", text(usage[1]));
        advance(world, 61);
        assertNotEquals("0", text(usage[1]));
        assertEquals("0", text(usage[0]));
        assertNotEquals("0%", text(field(ui.powerUi, "usagePerc")));

        // stopped while waiting for items, the research gives its money back
        ResearchData copper = Research.get(3);
        // Two steps done with stat 2 is the state the comment calls waiting for items; stopping
        // then refunds copper.money.
        advanceUntil(world, () -> copper.progressData.stepDone == 2 && copper.progressData.stat == 2, 600);
        int money = world.data.money;
        showResearch(3);
        tap(startButton());
        assertEquals(money + copper.money, world.data.money);
        assertEquals(0, plate.storedUnit);
    }

    /**
     * Linear scan of the live array; returns the first match, or null when none matches.
     */
    static OrderData findOrder(Array<OrderData> orders, Predicate<OrderData> p) {
        for (OrderData o : orders)
            if (p.test(o))
                return o;
        return null;
    }

    /** Lets the market run until it offers a matching order. */
    static OrderData waitOrder(Predicate<OrderData> p) {
        Array<OrderData> market = world.data.tradingData.marketOrders;
        // The predicate is tested between batches of ticks, capped at 20000; the match is then
        // fetched again on the render thread.
        advanceUntil(world, () -> findOrder(market, p) != null, 20000);
        return call(() -> findOrder(market, p));
    }

    /**
     * Scrolls the pane to the actor, as a drag would, and taps it, in one frame, so that a market
     * order arriving meanwhile cannot move the rows under the tap.
     */
    static void tapInPane(String pane, Supplier<Actor> target) {
        ScrollPane scroll = field(ui.tradingUi, pane);
        run(() -> {
            Actor actor = target.get();
            // layout places the rows, scrollTo moves to the actor, and updateVisualScroll jumps
            // the visible scroll there without the smooth scroll, so the actor's stage position is
            // final before converting.
            scroll.layout();
            scroll.scrollTo(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
            scroll.updateVisualScroll();
            Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            // The input processor takes screen coordinates, whose y axis runs opposite to the
            // stage's.
            ui.stage.stageToScreenCoordinates(p);
            // Sending touchDown and touchUp directly makes a tap with no frame between them.
            Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
        });
    }

    static void tapInPane(String pane, Actor actor) {
        // For actors that don't move with the market rows, such as the accept and pause buttons.
        tapInPane(pane, () -> actor);
    }

    static void selectMarketOrder(OrderData order) {
        // The row is looked up in the same frame as the tap, so a supplier is passed instead of a
        // row fetched earlier.
        tapInPane("marketScrollPane", () -> ui.tradingUi.getMarketLayout(order));
        assertSame(order, field(ui.tradingUi, "marketSelectedOrder"));
    }

    static void selectActiveOrder(OrderData order) {
        tapInPane("activeScrollPane", () -> ui.tradingUi.getActiveLayout(order));
        assertSame(order, field(ui.tradingUi, "activeSelectedOrder"));
    }

    /**
     * Sums the trade points of every company but index 0, for comparison before and after a
     * rejection.
     */
    static int rivalPoints() {
        return call(() -> {
            int sum = 0;
            for (CompanyData c : world.data.tradingData.companies)
                if (c.index != 0)
                    sum += c.tradePoint;
            return sum;
        });
    }

    @Test
    public void c_tradingMarketOrders() {
        TradingData td = world.data.tradingData;
        TradingUi trading = ui.tradingUi;
        // iron plates go on sale, so orders of plates become available
        open(ui.overlay.storageMenu, ui.storageUi);
        showItem(51);
        tap(ui.storageUi.sellingBtn);
        assertTrue(plate.selling);
        open(ui.overlay.tradingMenu, trading);
        TextButton accept = field(trading, "acceptOrderBtn"), reject = field(trading, "rejectOrderBtn");

        // an order of items that are not on sale cannot be accepted
        OrderData closed = waitOrder(o -> !o.available && o.timer > 600);
        selectMarketOrder(closed);
        assertFalse(call(accept::isVisible));
        assertTrue(call(((Actor) field(trading, "notAvailableLabel"))::isVisible));

        // a rejected order goes to a rival company
        OrderData offer = waitOrder(o -> o.available && o.timer > 600);
        int rivals = rivalPoints(), points = offer.tradePoint;
        selectMarketOrder(offer);
        tapInPane("marketScrollPane", reject);
        assertFalse(td.marketOrders.contains(offer, true));
        // At least the rejected order's points reach the rivals; the check also allows more.
        assertTrue(rivalPoints() >= rivals + points);

        // an accepted order takes the stored plates and pays on completion
        OrderData deal = waitOrder(o -> o.available && o.timer > 600);
        // items[0][1] is the order's plate count; items[0][2], used in test d, is how many have
        // been delivered.
        int count = deal.items[0][1], value = deal.value;
        points = deal.tradePoint;
        selectMarketOrder(deal);
        tapInPane("marketScrollPane", accept);
        assertTrue(td.activeOrders.contains(deal, true));
        assertEquals(1, td.acceptedDeals);
        int money = world.data.money;
        store(51, count);
        // Storing exactly the count lets the order complete within 100 ticks, paying its value and
        // points and selling every stored plate.
        advanceUntil(world, () -> td.completedDeals == 1, 100);
        assertEquals(money + value, world.data.money);
        // An exact match, because this is the first completed deal.
        assertEquals(points, td.tradePoints);
        assertEquals(0, plate.storedUnit);
        assertEquals(count, plate.soldUnit);

        // auto accept takes an order once two plates are stored
        CheckBox auto = trading.autoAcceptCheckBox;
        tap(auto);
        assertTrue(td.autoAccept);
        store(51, 2);
        // The checkbox is switched off again at once so that only one order is taken; the rest of
        // that order's count is stored to complete it.
        advanceUntil(world, () -> td.activeOrders.size == 1, 20000);
        tap(auto);
        assertFalse(td.autoAccept);
        assertEquals(2, td.acceptedDeals);
        OrderData taken = td.activeOrders.first();
        store(51, taken.items[0][1] - 2);
        advanceUntil(world, () -> td.completedDeals == 2, 100);
        assertEquals(0, plate.storedUnit);
    }

    @Test
    public void d_activeOrderPauseResumeCancel() {
        TradingData td = world.data.tradingData;
        TradingUi trading = ui.tradingUi;
        TextButton accept = field(trading, "acceptOrderBtn");
        TextButton pause = field(trading, "pauseBtn"), cancel = field(trading, "cancelBtn");
        open(ui.overlay.tradingMenu, trading);
        OrderData order = waitOrder(o -> o.available && o.timer > 600);
        // Integer division: a count of 7 gives half 3, and the remaining 4 are stored after
        // pausing.
        int count = order.items[0][1], half = count / 2;
        selectMarketOrder(order);
        tapInPane("marketScrollPane", accept);
        store(51, half);
        // An accepted order takes stored plates within 10 ticks, so half is delivered before the
        // pause.
        advanceUntil(world, () -> order.items[0][2] == half, 10);

        // paused, it takes no plates while its timer runs on
        tap(trading.openActiveBtn);
        selectActiveOrder(order);
        assertEquals(handler.local.get("pause"), text(pause.getLabel()));
        tapInPane("activeScrollPane", pause);
        assertFalse(order.available);
        assertEquals(handler.local.get("resume"), text(pause.getLabel()));
        store(51, count - half);
        int timer = order.timer;
        advance(world, 300);
        assertEquals(half, order.items[0][2]);
        assertEquals(count - half, plate.storedUnit);
        // While paused the timer keeps falling by at least one per tick.
        assertTrue(order.timer <= timer - 300);

        int deals = td.completedDeals;
        tapInPane("activeScrollPane", pause);
        assertTrue(order.available);
        // Resuming delivers the remaining plates and completes the order within 10 ticks.
        advanceUntil(world, () -> td.completedDeals == deals + 1, 10);
        assertEquals(0, plate.storedUnit);

        // a cancelled order pays its delivered plates less a tenth of its value
        tap(field(trading, "openMarketBtn"));
        OrderData dropped = waitOrder(o -> o.available && o.timer > 600);
        selectMarketOrder(dropped);
        tapInPane("marketScrollPane", accept);
        store(51, 5);
        advanceUntil(world, () -> dropped.items[0][2] == 5, 10);
        int price = ItemHandler.getItemTypeNotNull(51).price;
        // Five plates paid at price plus priceDifference percent, less a tenth of the value, all
        // with integer division; e.g. price 20, priceDifference 10 and value 300 give 5 × (20 + 2)
        // − 30 = 80 more.
        int money = world.data.money + 5 * (price + dropped.priceDifference * price / 100) - dropped.value / 10;
        // A cancel moves the order's trade points out of tradePoints and into lostTradePoints.
        int points = td.tradePoints - dropped.tradePoint, lost = td.lostTradePoints + dropped.tradePoint;
        tap(trading.openActiveBtn);
        selectActiveOrder(dropped);
        tapInPane("activeScrollPane", cancel);
        assertEquals(0, td.activeOrders.size);
        assertEquals(money, world.data.money);
        assertEquals(points, td.tradePoints);
        assertEquals(lost, td.lostTradePoints);
        assertEquals(0, plate.storedUnit);
    }

    @Test
    public void e_storageUpgrade() {
        StorageUi storage = ui.storageUi;
        StorageHandler sh = world.storageHandler;
        open(ui.overlay.storageMenu, storage);
        tap(storage.supplyUpgradeBtn);
        Group panel = field(storage, "upgradeGroup");
        settle(panel);
        TextButton start = field(storage, "startUpgradeBtn");
        Label blocked = field(storage, "upgradeBtnNotAvailableLbl");
        // the first upgrade needs copper plates, still locked
        assertFalse(call(start::isVisible));
        assertEquals(handler.local.get("unlockReqUpgrade"), text(blocked));

        // the copper ore research, finished by skipping its steps, unlocks copper plates
        ResearchData copper = Research.get(3);
        showResearch(3);
        tap(startButton());
        Actor skip = field(ui.researchCenterUi, "skipStepButton");
        // Skips steps until the research is done; the new-item popup it may raise is then closed.
        while (!copper.done)
            tap(skip);
        dismissUnlockedItem();
        assertTrue(ItemHandler.getItemData(52).unlocked);

        // Showing the research centre closed storage, so it is opened again.
        open(ui.overlay.storageMenu, storage);
        tap(storage.supplyUpgradeBtn);
        settle(panel);
        assertTrue(call(start::isVisible));
        assertEquals(handler.local.get("start"), text(start.getLabel()));
        // 600 of each plate cover the first upgrade, which uses them all, as the zero stores at
        // the end show.
        store(51, 600);
        store(52, 600);
        int money = world.data.money;
        tap(start);
        assertTrue(sh.upgradeOn);
        assertEquals(handler.local.get("pause"), text(start.getLabel()));
        advanceUntil(world, () -> sh.upgradeStepsDone >= 2, 1000);

        // paused, no step is done
        tap(start);
        assertFalse(sh.upgradeOn);
        assertEquals(handler.local.get("resume"), text(start.getLabel()));
        // Steps done before the pause; 400 ticks later the count must be unchanged.
        int steps = sh.upgradeStepsDone;
        advance(world, 400);
        assertEquals(steps, sh.upgradeStepsDone);

        tap(start);
        // Up to 12000 ticks for the remaining steps of the first upgrade.
        advanceUntil(world, () -> sh.upgradeDoneCount == 1, 12000);
        // After the first upgrade, supply capacity is 80 and storage capacity 360, the plate's
        // limit follows the new capacity, and the cost is 100 × 1000.
        assertEquals(80, sh.supplyCapacity);
        assertEquals(360, world.data.storageData.storageCapacity);
        assertEquals(360, plate.storageLimit);
        assertEquals(money - 100 * 1000, world.data.money);
        assertEquals(0, plate.storedUnit);
        assertEquals(0, ItemHandler.getItemData(52).storedUnit);
        // the second upgrade needs gears and wires, still locked
        assertFalse(call(start::isVisible));
        assertEquals(handler.local.get("unlockReqUpgrade"), text(blocked));
    }
}
