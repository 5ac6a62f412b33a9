package com.belnenex.factorycontrolinc.world.helper;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.LoanData;
import com.belnenex.factorycontrolinc.world.data.ShopOrderData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.data.arrays.BlockArray;
import com.belnenex.factorycontrolinc.world.ui.InfoUi;
import com.belnenex.factorycontrolinc.world.ui.Overlay;
import com.belnenex.factorycontrolinc.world.ui.TradingUi;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.AreaExpandIcon;
import com.belnenex.factorycontrolinc.world.ui.layouts.ResearchCenterIcon;
import com.belnenex.factorycontrolinc.world.ui.layouts.ShopIcon;
import com.belnenex.factorycontrolinc.world.ui.layouts.StorageIcon;
import com.belnenex.factorycontrolinc.world.ui.layouts.TradingCenterIcon;
import com.belnenex.factorycontrolinc.world.ui.popups.ConfirmUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.AreaExpandUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.BankUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.ResearchCenterUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.ShopUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.StorageUi;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

import org.junit.Test;

/** Loan terms, instalments and credit score; repeated shop orders. */
public class BankShopRulesTest {

    /**
     * A world with its real money methods and new-game data, whose screens are mocks, so the
     * world's rules run without a display.
     */
    public static GameWorld world(int difficulty) {
        GameWorld w = mock(GameWorld.class, withSettings().defaultAnswer(CALLS_REAL_METHODS));
        UiHandler ui = mock(UiHandler.class);
        w.ui = ui;
        ui.sb = new StringBuilderX();
        ui.overlay = mock(Overlay.class);
        ui.overlay.shopMenu = mock(ShopIcon.class);
        ui.overlay.tradingMenu = mock(TradingCenterIcon.class);
        ui.overlay.storageMenu = mock(StorageIcon.class);
        ui.overlay.researchMenu = mock(ResearchCenterIcon.class);
        ui.overlay.areaMenu = mock(AreaExpandIcon.class);
        ui.bankUi = mock(BankUi.class);
        ui.shopUi = mock(ShopUi.class);
        ui.storageUi = mock(StorageUi.class);
        ui.tradingUi = mock(TradingUi.class);
        ui.researchCenterUi = mock(ResearchCenterUi.class);
        ui.areaExpandUi = mock(AreaExpandUi.class);
        ui.infoUi = mock(InfoUi.class);
        ui.confirmUi = mock(ConfirmUi.class);
        w.handler = mock(Handler.class);
        w.handler.local = mock(I18NBundle.class);

        WorldData data = new WorldData();
        data.difficultyLevel = difficulty;
        data.column = data.row = DifficultiesValues.startingMapArea[difficulty];
        data.storageData.supplyCapacity = DifficultiesValues.supplyCapacity[difficulty];
        data.storageData.storageCapacity = DifficultiesValues.storageInitialCapacity[difficulty];
        data.rcData.researchesDoneIndex = new int[0];
        data.blocks = new BlockArray();
        ItemHandler.getDefaultDataMap(data);
        ItemHandler.setData(data);
        data.money = DifficultiesValues.startMoney[difficulty];
        w.data = data;
        return w;
    }

    private final GameWorld world = world(0);

    private BankHandler bank(int creditScore) {
        BankHandler bank = new BankHandler(world);
        world.bank = bank;
        bank.setData(world.data);
        world.data.bankingData.creditScore = creditScore;
        world.data.bankingData.loans[0].percentage = 10;
        bank.validate(0);
        return bank;
    }

    @Test
    public void loanAmountStepsThroughTiersWithTheirCreditScore() {
        BankHandler bank = bank(3000);
        LoanData loan = world.data.bankingData.loans[0];
        assertEquals(100000, loan.loanAmount);
        assertEquals(100, loan.requireCS);
        assertFalse(bank.minusLoanAmount(loan));
        for (int i = 0; i < 9; i++)
            assertTrue(bank.plusLoanAmount(loan));
        assertEquals(1000000, loan.loanAmount);
        assertEquals(1000, loan.requireCS);
        bank.plusLoanAmount(loan);
        assertEquals(2000000, loan.loanAmount);
        assertEquals(2000, loan.requireCS);
        bank.minusLoanAmount(loan);
        assertEquals(1000000, loan.loanAmount);
        assertEquals(1000, loan.requireCS);
        bank.minusLoanAmount(loan);
        assertEquals(900000, loan.loanAmount);
        assertEquals(900, loan.requireCS);
        while (bank.plusLoanAmount(loan))
            ;
        assertEquals(100000000, loan.loanAmount);
        assertEquals(55000, loan.requireCS);
    }

    @Test
    public void instalmentsAddInterestForTheDuration() {
        BankHandler bank = bank(3000);
        LoanData loan = world.data.bankingData.loans[0];
        for (int i = 0; i < 9; i++)
            bank.plusLoanAmount(loan);
        // 1,000,000 at 10% for the full day: 1,100,000 in 12 parts
        assertEquals(12, loan.totalInstallment);
        assertEquals(1100000, loan.totalAmount);
        assertEquals(91666, loan.installmentAmount);
        bank.changeLoanDuration(false, loan);
        assertEquals(79200, loan.duration);
        assertEquals(11, loan.totalInstallment);
        assertEquals(1091666 / 11, loan.installmentAmount);
        for (int i = 0; i < 12; i++)
            bank.changeLoanDuration(false, loan);
        assertEquals(7200, loan.duration);
        assertEquals(1, loan.totalInstallment);
        assertEquals(1008333, loan.installmentAmount);
    }

    @Test
    public void loanNeedsCreditScoreAndEarnsItBackWithABonus() {
        BankHandler bank = bank(500);
        LoanData loan = world.data.bankingData.loans[0];
        for (int i = 0; i < 9; i++)
            bank.plusLoanAmount(loan);
        int money = world.data.money;
        bank.takeLoan(loan);
        assertFalse(loan.active);
        assertEquals(money, world.data.money);

        world.data.bankingData.creditScore = 3000;
        bank.takeLoan(loan);
        assertTrue(loan.active);
        assertEquals(money + 1000000, world.data.money);
        assertEquals(2000, world.data.bankingData.creditScore);
        // 1,000 required over a full day earns half again: 1,500 in 12 parts
        assertEquals(125, loan.creditScore);
        bank.takeLoan(loan);
        assertEquals(money + 1000000, world.data.money);

        // an instalment every 120 seconds, even into debt
        world.data.money = 0;
        for (int i = 0; i < 119; i++)
            bank.update(true);
        assertEquals(0, loan.installmentDone);
        bank.update(false);
        assertEquals(0, loan.installmentDone);
        bank.update(true);
        assertEquals(1, loan.installmentDone);
        assertEquals(-91666, world.data.money);
        assertEquals(2125, world.data.bankingData.creditScore);
        for (int i = 0; i < 11 * 120; i++)
            bank.update(true);
        assertFalse(loan.active);
        assertEquals(12, loan.installmentDone);
        assertEquals(-12 * 91666, world.data.money);
        assertEquals(3500, world.data.bankingData.creditScore);
    }

    private ShopHandler shop() {
        ShopHandler shop = new ShopHandler(world);
        world.shopHandler = shop;
        shop.postLoad();
        shop.setData(world.data);
        return shop;
    }

    /** Runs the shop's second ticks until the order is no longer placed. */
    private static void deliver(ShopHandler shop, ShopOrderData order) {
        while (order.placed)
            shop.update(true);
    }

    @Test
    public void aRepeatThatFindsNoMoneyWaitsAndPlacesItselfLater() {
        ShopHandler shop = shop();
        ShopOrderData order = world.data.shopData.orders[0];
        order.itemCount[0][0] = 2;
        order.itemCount[0][1] = 500;
        order.setRepeatCount(2);
        int price = 500 * ItemHandler.getItemTypeNotNull(2).price;
        world.data.money = price;
        shop.placeOrder(0, true);
        assertEquals(1, order.repeatCount);
        assertEquals(0, world.data.money);
        // delivered, the repeat finds no money and waits
        deliver(shop, order);
        assertFalse(order.placed);
        assertTrue(order.repeating);
        assertEquals(1, order.repeatCount);
        verify(world.ui.overlay.shopMenu, atLeastOnce()).setStat(0, 3);
        world.data.money = price;
        for (int i = 0; i < 5; i++)
            shop.update(true);
        assertTrue(order.placed);
        assertEquals(0, order.repeatCount);
        deliver(shop, order);
        assertFalse(order.repeating);
        assertEquals(1000, ItemHandler.getItemData(2).storedUnit);
    }
}
