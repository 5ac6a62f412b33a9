package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.ArrayMap;
import com.belnenex.factorycontrolinc.utils.ui.SliderX;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.data.LoanData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.InfoUi;
import com.belnenex.factorycontrolinc.world.ui.Overlay;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.LoanLayout;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.StorageUi;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.function.BooleanSupplier;

/** The left side menus, the bank and the storage of a new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SideMenusGameTest {
    static GameWorld world;
    static UiHandler ui;

    @BeforeClass
    public static void newGame() throws Exception {
        world = NewGame.pastTutorial("Easy");
        ui = world.ui;
    }

    static Actor named(Group group, String name) {
        return find(group, a -> name.equals(a.getName()));
    }

    /** Opens a side menu with its icon, unless it is open, and waits until it takes taps. */
    static void open(Actor icon, UIX menu) {
        if (!menu.visible)
            tap(icon);
        waitFor(() -> menu.clickable && menu.visible);
    }

    /** Taps a slider at the given share of its width. */
    static void slide(SliderX slider, float share) {
        Vector2 p = call(() -> slider.localToStageCoordinates(new Vector2(slider.getWidth() * share, slider.getHeight() / 2)));
        tap(slider.getStage(), p.x, p.y);
    }

    /** Runs the world's update on the render thread as the game loop does, pausing while it saves. */
    static int advanceUntil(GameWorld w, BooleanSupplier done, int maxTicks) {
        int ticks = 0;
        while (ticks < maxTicks) {
            int left = maxTicks - ticks;
            ticks += call(() -> {
                int k = 0;
                while (k < left && w.running && !done.getAsBoolean()) {
                    w.update();
                    k++;
                }
                return k;
            });
            if (call(done::getAsBoolean))
                return ticks;
            waitFor(() -> w.running);
        }
        throw new AssertionError("not reached in " + maxTicks + " ticks");
    }

    static void advance(GameWorld w, int ticks) {
        int[] n = {0};
        advanceUntil(w, () -> n[0]++ >= ticks, ticks + 1);
    }

    /** Shows a research's detail in the research centre. */
    static void showResearch(int id) {
        UiHandler ui = handler.screens.gameWorld.ui;
        open(ui.overlay.researchMenu, ui.researchCenterUi);
        ArrayMap<Integer, Actor> icons = field(ui.researchCenterUi, "researchesIcons");
        tap(icons.get(id));
        settle(field(ui.researchCenterUi, "detailGroup"));
        assertEquals(id, (int) field(ui.researchCenterUi, "detailResearchId"));
    }

    /** Taps OK on the "new item" popup, if one is up. */
    static void dismissUnlockedItem() {
        InfoUi info = handler.screens.gameWorld.ui.infoUi;
        Group unlocked = field(info, "itemUnlockedGroup");
        if (call(unlocked::getStage) == null)
            return;
        waitFor(() -> info.clickable);
        tap(findText(unlocked, handler.local.get("ok")));
        waitFor(() -> unlocked.getStage() == null);
    }

    /** Stores items as a smelter would deliver them. */
    static void store(int id, int count) {
        run(() -> ItemHandler.storeItem(id, count));
    }

    /** Waits until the actor's slide or fade has ended. */
    static void settle(Actor actor) {
        waitFor(() -> actor.getActions().size == 0);
    }

    static String text(Label label) {
        return call(() -> label.getText().toString());
    }

    @Test
    public void a_sideMenusOpenAndClose() {
        Overlay o = ui.overlay;
        assertFalse(call(() -> o.tradingMenu.isVisible()));
        assertFalse(call(() -> o.areaMenu.isVisible()));
        Actor[] icons = {o.powerMenu, field(o, "bankMenu"), o.researchMenu, o.storageMenu, o.shopMenu};
        UIX[] menus = {ui.powerUi, ui.bankUi, ui.researchCenterUi, ui.storageUi, ui.shopUi};
        for (int i = 0; i < icons.length; i++) {
            open(icons[i], menus[i]);
            UIX menu = menus[i];
            assertSame(ui.leftMenuGroup, call(() -> menu.groupEx.getParent()));
            if (i > 0)
                assertFalse(menus[i - 1].visible);
        }
        Actor highlight = field(o, "menuSelected");
        assertTrue(call(highlight::isVisible));

        // a second tap on the highlighted icon closes the menu
        tap(o.shopMenu);
        waitFor(() -> ui.shopUi.groupEx.getParent() == null);
        assertFalse(ui.shopUi.visible);
        assertFalse(call(highlight::isVisible));

        // a tap on the dim background closes it too
        open(icons[1], ui.bankUi);
        tap(ui.stage, ui.stage.getWidth() - 100, ui.stage.getHeight() / 2);
        waitFor(() -> ui.bankUi.groupEx.getParent() == null);
        assertFalse(ui.bankUi.visible);
        assertFalse(call(highlight::isVisible));
    }

    @Test
    public void b_bankLoanAndInstalments() {
        Group root = ui.bankUi.groupEx;
        open(field(ui.overlay, "bankMenu"), ui.bankUi);
        LoanLayout[] rows = field(ui.bankUi, "loanLayouts");
        LoanData[] loans = world.data.bankingData.loans;
        int money = world.data.money, score = world.data.bankingData.creditScore;

        // first loan: 400,000 over one instalment
        tap(rows[0].getLoanBtn);
        settle(field(ui.bankUi, "loanMenu"));
        assertEquals(100000, loans[0].loanAmount);
        assertEquals(86400, loans[0].duration);
        for (int i = 0; i < 3; i++)
            tap(named(root, "12"));
        for (int i = 0; i < 12; i++)
            tap(named(root, "13"));
        assertEquals(400000, loans[0].loanAmount);
        assertEquals(400, loans[0].requireCS);
        assertEquals(7200, loans[0].duration);
        assertEquals(1, loans[0].totalInstallment);
        tap(named(root, "17"));
        assertTrue(loans[0].active);
        assertEquals(money + 400000, world.data.money);
        assertEquals(score - 400, world.data.bankingData.creditScore);
        assertEquals("0/1", text(rows[0].installmentCount));

        // second loan: 200,000 over two instalments
        tap(rows[1].getLoanBtn);
        settle(field(ui.bankUi, "loanMenu"));
        tap(named(root, "12"));
        for (int i = 0; i < 10; i++)
            tap(named(root, "13"));
        assertEquals(14400, loans[1].duration);
        tap(named(root, "17"));
        assertTrue(loans[1].active);
        assertEquals(money + 600000, world.data.money);

        // 100,000,000 is the most, and its credit score is too high: no take button
        tap(rows[2].getLoanBtn);
        settle(field(ui.bankUi, "loanMenu"));
        for (int i = 0; i < 30; i++)
            tap(named(root, "12"));
        assertEquals(100000000, loans[2].loanAmount);
        assertEquals(55000, loans[2].requireCS);
        TextButton take = field(ui.bankUi, "takeLoanBtn");
        assertFalse(call(take::isVisible));
        assertTrue(call(((Actor) field(ui.bankUi, "csWarning"))::isVisible));
        tap(take);
        assertFalse(loans[2].active);

        int paid = loans[0].installmentAmount + 2 * loans[1].installmentAmount;
        int earned = loans[0].creditScore + 2 * loans[1].creditScore;
        int before = world.data.money, scoreBefore = world.data.bankingData.creditScore;
        int ticks = advanceUntil(world, () -> !loans[0].active, 7300);
        assertTrue(ticks > 6500);
        assertEquals(1, loans[0].installmentDone);
        ticks += advanceUntil(world, () -> !loans[1].active, 7300);
        assertTrue(ticks < 14500);
        assertEquals(2, loans[1].installmentDone);
        assertEquals(before - paid, world.data.money);
        assertEquals(scoreBefore + earned, world.data.bankingData.creditScore);
        assertTrue(call(rows[0].getLoanBtn::isVisible));
        assertTrue(call(rows[1].getLoanBtn::isVisible));
    }

    /** Taps an item in the storage list and waits for its detail to slide out. */
    static void showItem(int id) {
        StorageUi storage = handler.screens.gameWorld.ui.storageUi;
        tap(named(storage.groupEx, "" + (StorageUi.itemSlotIndex + ItemHandler.getItemTypeNotNull(id).index)));
        frames(20);
    }

    @Test
    public void c_storageLimitAndSelling() {
        StorageUi storage = ui.storageUi;
        open(ui.overlay.storageMenu, storage);
        ItemData plate = ItemHandler.getItemData(51);

        // iron plate: producible, so its limit can be set, and dealable, so it can be sold
        showItem(51);
        SliderX limit = field(storage, "limiterSlider");
        assertEquals(Touchable.enabled, call(limit::getTouchable));
        assertEquals(300, plate.storageLimit);
        slide(limit, 0.5f);
        assertEquals(150, plate.storageLimit);
        assertEquals("150", text(field(storage, "storageLimitLbl")));
        assertTrue(call(storage.sellingBtn::isVisible));
        tap(storage.sellingBtn);
        assertTrue(plate.selling);
        assertEquals(" " + handler.local.get("saleOn"), text(storage.sellingBtn.getLabel()));
        assertTrue(storage.itemsLayout[ItemHandler.getItemTypeNotNull(51).index].sellOn);

        // copper plate is locked: its sale toggle takes no taps
        showItem(52);
        assertEquals(Touchable.disabled, call(storage.sellingBtn::getTouchable));
        tap(storage.sellingBtn);
        assertFalse(ItemHandler.getItemData(52).selling);

        // iron ore is a raw material: no limit and nothing to sell
        showItem(2);
        assertFalse(call(storage.sellingBtn::isVisible));
        assertEquals(Touchable.disabled, call(limit::getTouchable));

        // the plate it is used for leads back to the plate, to switch selling off again
        tap(((Actor[]) field(storage, "usedForSlots"))[0]);
        frames(20);
        assertEquals(ItemHandler.getItemTypeNotNull(51).index, storage.detailItemIndex);
        assertTrue(call(storage.sellingBtn::isChecked));
        tap(storage.sellingBtn);
        assertFalse(plate.selling);
        assertEquals(" " + handler.local.get("saleOff"), text(storage.sellingBtn.getLabel()));
    }
}
