/*
 * Checks the bank's loan rules on a mocked GameWorld whose own methods run while its UI parts are
 * mocks. world() fills a new WorldData from DifficultiesValues for the given difficulty and
 * installs it as ItemHandler's data. Each test builds a BankHandler on it through bank(), which
 * sets the credit score and a 10% rate on the first loan row before validate(0). millionLoan()
 * raises that row from 100,000 to 1,000,000, so the instalment and taking tests share one starting
 * loan. JUnit makes a new instance for each test, so every test gets its own world.
 */
package com.belnenex.factorycontrolinc.world.helper;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.LoanData;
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

/** Loan terms, instalments and credit score. */
public class BankShopRulesTest {

    /**
     * A world with its real money methods and new-game data, whose screens are mocks, so the
     * world's rules run without a display.
     */
    public static GameWorld world(int difficulty) {
        // CALLS_REAL_METHODS runs the world's own code without its constructor, so fields start
        // unset; those the bank may reach are filled below.
        GameWorld w = mock(GameWorld.class, withSettings().defaultAnswer(CALLS_REAL_METHODS));
        // Calls on these mocks do nothing and return Mockito defaults, so no screen is drawn or
        // updated.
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
        // The bundle is a mock too, so its string lookups return null.
        w.handler.local = mock(I18NBundle.class);

        WorldData data = new WorldData();
        data.difficultyLevel = difficulty;
        // Map size, storage capacities and starting money all come from the same difficulty index.
        data.column = data.row = DifficultiesValues.startingMapArea[difficulty];
        data.storageData.supplyCapacity = DifficultiesValues.supplyCapacity[difficulty];
        data.storageData.storageCapacity = DifficultiesValues.storageInitialCapacity[difficulty];
        // An empty research list and an empty block array match a new game.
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
        // The bank is linked to the world before setData. The score and the 10% rate are written
        // before validate(0), so the first row is worked out with them.
        BankHandler bank = new BankHandler(world);
        world.bank = bank;
        bank.setData(world.data);
        world.data.bankingData.creditScore = creditScore;
        world.data.bankingData.loans[0].percentage = 10;
        bank.validate(0);
        return bank;
    }

    /** The first loan row raised nine steps, to 1,000,000. */
    private LoanData millionLoan(BankHandler bank) {
        LoanData loan = world.data.bankingData.loans[0];
        for (int i = 0; i < 9; i++)
            bank.plusLoanAmount(loan);
        return loan;
    }

    @Test
    public void loanAmountStepsThroughTiersWithTheirCreditScore() {
        // The row starts at 100,000, needing score 100, and cannot go lower. Nine raises of
        // 100,000 reach 1,000,000, needing 1000, and the next raise jumps to 2,000,000, needing
        // 2000. Lowering retraces the same tiers, and raising until it fails stops at 100,000,000,
        // needing 55,000.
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
        LoanData loan = millionLoan(bank);
        // 1,000,000 at 10% for the full day: 1,100,000 in 12 parts
        assertEquals(12, loan.totalInstallment);
        assertEquals(1100000, loan.totalAmount);
        assertEquals(91666, loan.installmentAmount);
        bank.changeLoanDuration(false, loan);
        assertEquals(79200, loan.duration);
        assertEquals(11, loan.totalInstallment);
        assertEquals(1091666 / 11, loan.installmentAmount);
        // Only ten of these twelve reductions are needed to reach one part, so the last two show
        // the duration stops at 7200.
        for (int i = 0; i < 12; i++)
            bank.changeLoanDuration(false, loan);
        assertEquals(7200, loan.duration);
        assertEquals(1, loan.totalInstallment);
        assertEquals(1008333, loan.installmentAmount);
    }

    @Test
    public void loanNeedsCreditScoreIsTakenOnceAndEarnsItBackWithABonus() {
        BankHandler bank = bank(500);
        LoanData loan = millionLoan(bank);
        int money = world.data.money;
        // A score of 500 is below the 1000 required, so the loan stays inactive and no money
        // moves.
        bank.takeLoan(loan);
        assertFalse(loan.active);
        assertEquals(money, world.data.money);

        world.data.bankingData.creditScore = 3000;
        bank.takeLoan(loan);
        // The second call changes nothing: money rises by 1,000,000 only once and the score drops
        // once, from 3000 to 2000.
        bank.takeLoan(loan);
        assertTrue(loan.active);
        assertEquals(money + 1000000, world.data.money);
        assertEquals(2000, world.data.bankingData.creditScore);
        // 1,000 required over a full day earns half again: 1,500 in 12 parts
        assertEquals(125, loan.creditScore);
    }
}
