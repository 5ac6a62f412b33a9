/*
 * Drives one game, started by the side-menus test's new game, through research skipping, a shop
 * order, loans and map expansion. The tests run in name order because each continues from the
 * money, unlocks and loans left by the ones before. The research test spends until a skip can no
 * longer be paid, so the shop test's order waits until takeLoan supplies money, and the expansion
 * test spends down to nothing and borrows again. Game time is moved on with advance and
 * advanceUntil, and taps go through the overlay's side-menu buttons.
 */
package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static com.belnenex.factorycontrolinc.world.SideMenusGameTest.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.ui.SliderX;
import com.belnenex.factorycontrolinc.world.data.AreaExpandData;
import com.belnenex.factorycontrolinc.world.data.ResearchSlotData;
import com.belnenex.factorycontrolinc.world.data.ShopOrderData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.research.ResearchData;
import com.belnenex.factorycontrolinc.world.ui.layouts.LoanLayout;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.ResearchCenterUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.ShopUi;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A player skips research steps up to the area research and runs short of money,
 * orders raw materials, borrows, and expands the map.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExpansionGameTest {

    @BeforeClass
    public static void newGame() throws Exception {
        SideMenusGameTest.newGame();
    }

    /** Takes a loan of the given row with the amount raised by the given taps, over 12 instalments. */
    static void takeLoan(int row, int plusTaps) {
        open(field(ui.overlay, "bankMenu"), ui.bankUi);
        LoanLayout[] rows = field(ui.bankUi, "loanLayouts");
        tap(rows[row].getLoanBtn);
        // Waits for the loan menu to settle so that the taps below land on it.
        settle(field(ui.bankUi, "loanMenu"));
        // Each tap on the button named "12" raises the amount once before the button named "17"
        // confirms the loan.
        for (int i = 0; i < plusTaps; i++)
            tap(named(ui.bankUi.groupEx, "12"));
        tap(named(ui.bankUi.groupEx, "17"));
        assertTrue(world.data.bankingData.loans[row].active);
    }

    @Test
    public void a_skipResearchSteps() {
        ResearchCenterUi rc = ui.researchCenterUi;
        Actor skip = field(rc, "skipStepButton");
        // Research ids in the order they are done; the length check after the loop relies on these
        // being the only researches completed in this game.
        int[] chain = {Research.tradingResearch, 3, 1011, 102, 103, 1241, 1202};
        for (int id : chain) {
            ResearchData research = Research.get(id);
            showResearch(id);
            // The skip button shows only while a research runs: hidden before start is tapped and
            // after the research is done.
            assertFalse(call(skip::isVisible));
            tap(field(rc, "startBtn"));
            assertTrue(call(skip::isVisible));
            advance(world, 2);
            // one skip costs the step money and the value of its items, half again
            int money = world.data.money, done = research.progressData.stepDone;
            tap(skip);
            assertEquals(money - research.stepSkipCost, world.data.money);
            assertEquals(done + 1, research.progressData.stepDone);
            // The remaining steps are skipped one tap at a time; the unlock popup is dismissed
            // before the next research is shown.
            while (!research.done)
                tap(skip);
            dismissUnlockedItem();
            assertFalse(call(skip::isVisible));
        }
        // what the chain unlocked
        assertTrue(call(() -> ui.overlay.tradingMenu.isVisible()));
        assertTrue(ItemHandler.getItemData(3).unlocked);
        assertTrue(ItemHandler.getItemData(52).unlocked);
        assertTrue(ItemHandler.getBuildingModule(256, 0).available);
        assertTrue(ItemHandler.getItemData(102).unlocked);
        assertTrue(ItemHandler.getItemData(103).unlocked);
        assertEquals(2, world.data.rcData.researchCenterLevel);
        assertTrue(call(() -> ui.overlay.areaMenu.isVisible()));
        // One entry per research in the chain, so nothing else was completed.
        assertEquals(chain.length, world.data.rcData.researchesDoneIndex.length);

        // too little money left for a step of the shop slot research
        ResearchData slotResearch = Research.get(1251);
        showResearch(1251);
        tap(field(rc, "startBtn"));
        // A skip that costs more than the money is refused: no step is counted, and the overlay's
        // money add-on shows the full step cost with commas.
        assertTrue(slotResearch.stepSkipCost > world.data.money);
        tap(skip);
        assertEquals(0, slotResearch.progressData.stepDone);
        Label alert = field(ui.overlay, "moneyAddOn");
        assertTrue(call(alert::isVisible));
        assertEquals(TextFormat.addComa(slotResearch.stepSkipCost).toString(), text(alert));
        // stopped, the research gives back what it collected
        ResearchSlotData slot = world.data.rcData.researchSlotsData[0];
        // The start button toggles, so a second tap on the running research stops it.
        tap(field(rc, "startBtn"));
        assertFalse(slot.active);
        assertEquals(0, slot.money);
    }

    @Test
    public void b_shopOrder() {
        ShopUi shop = ui.shopUi;
        open(ui.overlay.shopMenu, shop);
        ShopOrderData order = world.data.shopData.orders[0];
        tap(shop.orderSlots[0].placeNewOrder);
        Group panel = field(shop, "itemShopMenu");
        settle(panel);

        // an empty order is not placed
        tap(shop.placeOrderBtn);
        assertFalse(order.placed);
        assertEquals(0, order.value);

        // 500 iron ore and 1,000 coal, fast, repeated twice
        pickItem(shop, 0, 2);
        pickItem(shop, 1, 1);
        // Slider positions are given as fractions of 11 stops, aiming at the middle of one; 5.5/11
        // gives 500 of row 0's item, while row 1 reaches 1000 without its slider being moved.
        slide(shop.shopItems[0].slider, 5.5f / 11);
        assertEquals(500, order.itemCount[0][1]);
        assertEquals(1000, order.itemCount[1][1]);
        int price = 500 * ItemHandler.getItemTypeNotNull(2).price + 1000 * ItemHandler.getItemTypeNotNull(1).price;
        assertEquals(price, order.value);
        CheckBox fast = field(shop, "fastDeliveryCheckBox");
        tap(fast);
        assertTrue(order.fastDelivery);
        // Fast delivery adds a tenth by integer division: a price of 12,345 becomes 12,345 + 1,234
        // = 13,579.
        assertEquals(price + price / 10, order.value);
        // 2.5/11 selects two repeats; 0.5/11 below selects none, which ends the waiting.
        slide(field(shop, "repeatSlider"), 2.5f / 11);
        assertEquals(2, order.repeatCount);

        // not enough money: an alert, and the order waits to repeat
        assertTrue(order.value > world.data.money);
        tap(shop.placeOrderBtn);
        assertFalse(order.placed);
        assertTrue(order.repeating);
        assertEquals(TextFormat.addComa(order.value).toString(), text(field(ui.overlay, "moneyAddOn")));
        assertTrue(call(((Actor) field(shop, "noMoneyLabel"))::isVisible));
        // no repeats left: it stops waiting
        SliderX repeat = field(shop, "repeatSlider");
        slide(repeat, 0.5f / 11);
        assertFalse(order.repeating);
        assertTrue(call(shop.placeOrderBtn::isVisible));
        waitFor(() -> shop.clickable);
        slide(repeat, 2.5f / 11);
        tap(shop.placeOrderBtn);
        assertTrue(order.repeating);

        // with a loan the waiting order is placed by itself, delivered, and placed once more
        takeLoan(0, 3);
        int money = world.data.money, ore = ItemHandler.getItemData(2).storedUnit, coal = ItemHandler.getItemData(1).storedUnit;
        // The loan's money lets the waiting order be placed without another tap; paying it uses
        // one repeat, from 2 to 1, and fast delivery cuts the shop's delivery time to three
        // quarters.
        advanceUntil(world, () -> order.placed, 400);
        assertEquals(money - order.value, world.data.money);
        assertEquals(1, order.repeatCount);
        assertEquals(world.data.shopData.deliveryTime * 3 / 4, order.deliveryTime);
        // Delivery takes over 3,500 ticks; by the time the ore arrives the order is placed again
        // for its last repeat, with the count at 0.
        int ticks = advanceUntil(world, () -> ItemHandler.getItemData(2).storedUnit > ore, 4000);
        assertTrue(ticks > 3500);
        assertTrue(order.placed);
        assertEquals(0, order.repeatCount);
        advanceUntil(world, () -> !order.placed, 4000);
        // Two deliveries, each of 500 ore and 1,000 coal.
        assertEquals(ore + 1000, ItemHandler.getItemData(2).storedUnit);
        assertEquals(coal + 2000, ItemHandler.getItemData(1).storedUnit);
        com.belnenex.factorycontrolinc.world.data.LoanData loan = world.data.bankingData.loans[0];
        // Money left is the start less two order values and every loan instalment paid meanwhile.
        assertEquals(money - 2 * order.value - loan.installmentDone * loan.installmentAmount, world.data.money);

        // placed again, its fields are locked; cancelled, it is paid back in full
        open(ui.overlay.shopMenu, shop);
        assertTrue(call(shop.orderSlots[0].placeNewOrder::isVisible));
        tap(shop.orderSlots[0].placeNewOrder);
        settle(panel);
        money = world.data.money;
        tap(shop.placeOrderBtn);
        assertTrue(order.placed);
        assertEquals(money - order.value, world.data.money);
        waitFor(() -> shop.clickable);
        // Once placed, the fast-delivery box no longer changes the order; the button named "23"
        // cancels it and refunds the full value.
        tap(fast);
        assertTrue(order.fastDelivery);
        tap(named(panel, "23"));
        assertFalse(order.placed);
        assertEquals(money, world.data.money);
    }

    static void pickItem(ShopUi shop, int row, int id) {
        tap(shop.shopItems[row].itemSlot);
        // The item's actor in the picker is named by its id; the select button writes that id into
        // the row's first column of order 0.
        Group items = field(ui.itemSelectionUi, "itemGroup");
        tap(named(items, "" + id));
        tap(field(ui.itemSelectionUi, "selectBtn"));
        assertEquals(id, world.data.shopData.orders[0].itemCount[row][0]);
    }

    @Test
    public void c_expandArea() {
        AreaExpandData expand = world.data.expandData;
        open(ui.overlay.areaMenu, ui.areaExpandUi);
        TextButton start = field(ui.areaExpandUi, "startBtn");
        assertEquals(handler.local.get("start"), text(start.getLabel()));
        // The first expansion aims at a 70-wide map over 130 steps; while it runs, the start
        // button's label reads pause.
        assertEquals(70, world.areaHandler.target);
        assertEquals(130, world.areaHandler.totalStep);
        tap(start);
        assertEquals(handler.local.get("pause"), text(start.getLabel()));

        // the steps take the money there is, then wait
        advanceUntil(world, () -> world.data.money <= 0, 20000);
        advance(world, 200);
        int steps = expand.stepDone;
        assertTrue(steps > 0);
        advance(world, 600);
        assertEquals(steps, expand.stepDone);
        assertEquals(1, expand.stat);

        // A loan of row 1, raised by ten taps, funds the rest of the expansion.
        takeLoan(1, 10);
        open(ui.overlay.areaMenu, ui.areaExpandUi);
        // paused, it waits too
        tap(start);
        assertTrue(expand.expandOff);
        assertEquals(handler.local.get("resume"), text(start.getLabel()));
        steps = expand.stepDone;
        advance(world, 600);
        assertEquals(steps, expand.stepDone);
        tap(start);
        assertFalse(expand.expandOff);

        // Completion sets expandOff; the map is then 70 by 70, stat is back to 0, the next target
        // is 80 and the info message ends with the new size.
        advanceUntil(world, () -> expand.expandOff, 20000);
        assertEquals(70, world.data.column);
        assertEquals(70, world.data.row);
        assertEquals(70, world.dataHandler.mapArray.length);
        assertEquals(0, expand.stat);
        assertEquals(80, world.areaHandler.target);
        assertEquals(handler.local.get("start"), text(start.getLabel()));
        Label notice = field(ui.infoUi, "messageLabel");
        assertTrue(text(notice).endsWith("70 X 70"));
    }
}
