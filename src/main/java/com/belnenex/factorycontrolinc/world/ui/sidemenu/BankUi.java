/*
 * Builds and drives the bank side menu, which lists loan slots, shows the player's credit score
 * and slides out a detail panel for the selected loan. prepare() creates every actor once, tagging
 * each clickable one with a numeric name. clicked() parses that name and routes it through
 * processAction() to the world's bank object. The bank's answers then come back through the public
 * update methods. The selected slot index and its LoanData are shared state: every detail refresh
 * does nothing while no slot is selected, and setData() must run before show() or update() read
 * bankingData.
 */
package com.belnenex.factorycontrolinc.world.ui.sidemenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.BankingData;
import com.belnenex.factorycontrolinc.world.data.LoanData;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.LoanLayout;

public final class BankUi extends UIX {

    /*--------------------------------Variables-------------------------------*/
    private static final int loanLayoutIndex = 1;
    /**
     * Action ids for the detail-panel buttons, stored as actor names; they sit above the loan slot
     * ids 1..4, so one switch can tell them apart.
     */
    private static final int loanMinusIndex = 11;
    private static final int loanPlusIndex = 12;
    private static final int durationMinusIndex = 13;
    private static final int durationPlusIndex = 14;
    private static final int takeLoanBtnIndex = 17;

    private BankingData bankingData;

    /**
     * LoanData of the slot whose detail panel is open; it keeps its old value after the panel
     * closes, so readers check extendedIndex first.
     */
    private LoanData extendedLoanData;
    /**
     * Selected slot index, or -1 when the detail panel is closed; showLoanMenu reads it to work
     * out the panel's vertical position.
     */
    private int extendedIndex;

    private LoanLayout[] loanLayouts;


    private GroupEx loanMenu;

    private Image selectedImage;
    private Label titleLabel;

    private Label loanAmount, percentage, creditScore;
    private Label requireCS;
    private Label totalDuration;
    private Label installmentAmount, totalInstallment;
    private TextButton takeLoanBtn;
    private Label csWarning;

    /*----------------------------Constructor---------------------------------*/

    public BankUi(GameWorld world, UiHandler handler) {
        super(world, handler);
    }

    @Override
    public void prepare() {
        // Builds the whole actor tree; the loan detail panel is stacked top to bottom, each row
        // placed 5 px below the one above it.
        I18NBundle local = world.handler.local;

        groupEx = new GroupEx();
        groupEx.setSize(580, viewport.getWorldHeight());

        //--------------------------------Extension bg
        {
            loanMenu = new GroupEx(false);
            // The panel is 20 px wider than the side menu, giving 600 x 768, and starts hidden at
            // x 0 behind the menu.
            loanMenu.setSize(groupEx.getWidth() + 20f, 768);
            loanMenu.setPosition(0, 0);
            loanMenu.setVisible(false);

            Image loanMenuBg = new Image(skin.getDrawable("deal_slot_bg_s"));
            // Named "0" so a click on the panel background reaches clicked(), which then ignores
            // it instead of closing anything.
            loanMenuBg.setName("0");
            // Grows the background by 11 px on each side so its border frames the panel's content.
            loanMenuBg.setSize(loanMenu.getWidth() + 22f, loanMenu.getHeight() + 22f);
            loanMenuBg.setPosition(-11f, -11f);
            loanMenuBg.addListener(this);


            float centerX = loanMenu.getWidth() / 2f;

            Label label = new Label(local.get("loanAMount"), Ui.defaultTitleShadowBg);
            label.setSize(loanMenu.getWidth() - 2, 80f);
            label.setPosition(0, loanMenu.getTop(), Align.topLeft);
            label.setAlignment(Align.center);


            //percentage
            percentage = new Label("", skin);
            percentage.setSize(200, 80);
            percentage.setAlignment(Align.right);
            // Right-aligned inside the title row, so the rate sits at the right end of the
            // loan-amount header.
            percentage.setPosition(label.getRight() - 5f, label.getY(), Align.bottomRight);
            percentage.setColor(Color.LIME);
            percentage.setFontScale(.8f);

            loanMenu.addActor(loanMenuBg);
            loanMenu.addActor(label);
            loanMenu.addActor(percentage);

            //loan amount
            {
                loanAmount = new Label("", Ui.defaultStyle);
                loanAmount.setSize(310, 80f);
                loanAmount.setPosition(centerX, label.getY(), Align.top);
                loanAmount.setAlignment(Align.center);
                loanAmount.setFontScale(1.2f);

                ImageButton minus = new ImageButton(skin, "minus");
                minus.setName(loanMinusIndex + "");
                minus.setSize(80, 80);
                // Aligned top-right at the amount label's left edge, so the minus button sits just
                // left of the amount and plus just right of it.
                minus.setPosition(loanAmount.getX(), label.getY(), Align.topRight);
                minus.addListener(this);

                ImageButton plus = new ImageButton(skin, "plus");
                plus.setName(loanPlusIndex + "");
                plus.setSize(80, 80);
                plus.setPosition(loanAmount.getRight(), minus.getY());
                plus.addListener(this);

                loanMenu.addActor(minus);
                loanMenu.addActor(loanAmount);
                loanMenu.addActor(plus);
            }

            //require credit score
            {
                Label label1 = new Label(local.get("reqCS"), Ui.defaultTitleShadowBg);
                label1.setSize(label.getWidth(), 80f);
                label1.setAlignment(Align.center);
                label1.setPosition(0, loanAmount.getY() - 5f, Align.topLeft);

                requireCS = new Label("", Ui.defaultStyle);
                requireCS.setAlignment(Align.center);
                requireCS.setSize(300f, 80f);
                requireCS.setPosition(centerX, label1.getY(), Align.top);
                requireCS.setFontScale(1.4f);

                loanMenu.addActor(label1);
                loanMenu.addActor(requireCS);
            }

            //Duration
            {
                Label label1 = new Label(local.get("loadDur"), Ui.defaultTitleShadowBg);
                label1.setSize(label.getWidth(), 80f);
                label1.setAlignment(Align.center);
                label1.setPosition(0, requireCS.getY() - 5f, Align.topLeft);

                totalDuration = new Label("", Ui.defaultStyle);
                totalDuration.setSize(300f, 80f);
                totalDuration.setAlignment(Align.center);
                totalDuration.setPosition(centerX, label1.getY(), Align.top);
                totalDuration.setFontScale(1.2f);

                ImageButton minus = new ImageButton(skin, "minus");
                minus.setName(durationMinusIndex + "");
                minus.setSize(80, 80);
                minus.setPosition(totalDuration.getX(), label1.getY(), Align.topRight);
                minus.addListener(this);

                ImageButton plus = new ImageButton(skin, "plus");
                plus.setName(durationPlusIndex + "");
                plus.setSize(80, 80);
                plus.setPosition(totalDuration.getRight(), minus.getY());
                plus.addListener(this);

                loanMenu.addActor(label1);
                loanMenu.addActor(totalDuration);
                loanMenu.addActor(minus);
                loanMenu.addActor(plus);
            }

            //installment
            {
                Label label1 = new Label(local.get("instPayment"), Ui.defaultTitleShadowBg);
                label1.setSize(label.getWidth(), 80f);
                label1.setAlignment(Align.center);
                label1.setPosition(0, totalDuration.getY() - 5f, Align.topLeft);

                Label label2 = new Label(local.get("every2in"), skin);
                label2.setSize(100, 80f);
                label2.setWrap(true);
                label2.setFontScale(.7f);
                label2.setAlignment(Align.center);
                label2.setPosition(label1.getX() + 4f, label1.getY(), Align.topLeft);
                label2.setColor(Color.LIGHT_GRAY);

                // Starts as placeholder text; setExtendedLoanData overwrites it before the panel
                // is ever shown.
                installmentAmount = new Label("1,000", skin, "title");
                installmentAmount.setAlignment(Align.center);
                installmentAmount.setSize(300f, 80f);
                installmentAmount.setPosition(centerX, label1.getY(), Align.top);
                installmentAmount.setColor(Color.YELLOW);

                totalInstallment = new Label("", skin);
                totalInstallment.setAlignment(Align.left);
                totalInstallment.setSize(100f, 80f);
                // Initial x only; updateInstallmentAmount moves it so it follows the width of the
                // installment text.
                totalInstallment.setPosition(loanMenu.getRight() - 10f, label1.getY(), Align.topRight);

                Image bg = new Image(skin.getDrawable("item_table_row_s"));
                bg.setSize(label.getWidth(), 110f);
                bg.setPosition(0, installmentAmount.getY() - 5, Align.topLeft);

                takeLoanBtn = new TextButton(local.get("takeLoan"), skin);
                takeLoanBtn.setName(takeLoanBtnIndex + "");
                takeLoanBtn.setSize(360f, 90f);
                // Centered on the strip background; the take-loan button and csWarning occupy the
                // same spot, and updateRequireCS shows exactly one of them.
                takeLoanBtn.setPosition(centerX, bg.getY() + (bg.getHeight() / 2f), Align.center);
                takeLoanBtn.addListener(this);
                takeLoanBtn.getLabel().setColor(Color.GREEN);

                csWarning = new Label(local.get("noCS"), skin);
                csWarning.setSize(bg.getWidth() - 40f, bg.getHeight());
                csWarning.setAlignment(Align.center, Align.center);
                csWarning.setPosition(centerX, bg.getY(), Align.bottom);
                csWarning.setVisible(false);
                csWarning.setWrap(true);

                loanMenu.addActor(label1);
                loanMenu.addActor(label2);
                loanMenu.addActor(installmentAmount);
                loanMenu.addActor(totalInstallment);

                loanMenu.addActor(bg);
                loanMenu.addActor(takeLoanBtn);
                loanMenu.addActor(csWarning);
            }

            groupEx.addActor(loanMenu);
        }

        //side menu bg
        titleLabel = ui.createSideMenuBg(this, local.get("bankCenter"));

        //credit score text
        Label label = new Label(local.get("creditScore") + " : ", Ui.bigTitle);
        label.setColor(Color.GREEN);
        label.setFontScale(.8f);
        // Placed directly under the side menu title returned by createSideMenuBg.
        label.setPosition(27, titleLabel.getY() - label.getHeight());
        label.setWidth(label.getPrefWidth());

        creditScore = new Label("1,000", Ui.bigTitle);
        // Vertically centers the number on the caption beside it, 5 px to its right.
        creditScore.setPosition(label.getRight() + 5, label.getY() + (label.getHeight() / 2f) - (creditScore.getHeight() / 2f));
        creditScore.setAlignment(Align.left);
        creditScore.setFontScale(.8f);

        groupEx.addActor(label);
        groupEx.addActor(creditScore);

        //create loan layout
        {
            loanLayouts = new LoanLayout[4];
            // Slots are the menu width minus a 16 px margin on each side, stacked downward from
            // the credit score row.
            float width = groupEx.getWidth() - (16 * 2);
            float tempy = label.getY();

            for (int i1 = 0; i1 < loanLayouts.length; i1++) {
                // Slot i gets id i + 1 (1..4), which processAction maps back to array index i.
                int index = i1 + loanLayoutIndex;

                LoanLayout layout = new LoanLayout(skin, width, this, index, local);
                tempy -= layout.getHeight();
                layout.setPosition(16, tempy);
                layout.addListener(this);

                groupEx.addActor(layout);
                loanLayouts[i1] = layout;
            }

            selectedImage = new Image(skin.getDrawable("research_slot_active"));
            selectedImage.setSize(width, loanLayouts[0].getHeight());
            // Only the x is fixed here; setExtendedLoanData moves it to the y of the selected
            // slot.
            selectedImage.setPosition(20, 0);
            selectedImage.setVisible(false);
            groupEx.addActor(selectedImage);
        }

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // Ignores input while an animation is running; processAction sets clickable back to true
        // once the action is handled.
        if (clickable) {
            String val = event.getListenerActor().getName();
            // Every actor given this listener carries a numeric name, so the name doubles as the
            // action id.
            int index = Integer.parseInt(val);
            if (index == 0)
                return;

            clickable = false;
            sound.click();
            processAction(index);
        }
    }

    @Override
    public void processAction(int action) {
        switch (action) {
            case loanLayoutIndex:
            case loanLayoutIndex + 1:
            case loanLayoutIndex + 2:
            case loanLayoutIndex + 3: {
                // Converts the slot id to an array index. Clicking the already open slot passes
                // -1, so the same click toggles the panel closed.
                int index = action - loanLayoutIndex;
                if (extendedIndex == index)
                    index = -1;

                setExtendedLoanData(index);
                clickable = true;
                return;
            }

            case loanMinusIndex: {
                clickable = true;

                if (extendedIndex == -1)
                    return;

                // The bank decides whether the step is allowed; the labels and the credit-score
                // check are refreshed only when it reports a change.
                if (world.bank.minusLoanAmount(extendedLoanData)) {
                    loanAmount.setText(TextFormat.addComa(extendedLoanData.loanAmount));
                    updateRequireCS();
                }
                return;
            }

            case loanPlusIndex: {
                clickable = true;
                if (extendedIndex == -1)
                    return;

                if (world.bank.plusLoanAmount(extendedLoanData)) {
                    loanAmount.setText(TextFormat.addComa(extendedLoanData.loanAmount));
                    updateRequireCS();
                }
                return;
            }

            case durationMinusIndex: {
                clickable = true;
                if (extendedIndex == -1)
                    return;

                // Changing the duration does not redraw anything here; the duration and
                // installment labels are refreshed through updateTime and updateInstallmentAmount.
                world.bank.changeLoanDuration(false, extendedLoanData);
                return;
            }

            case durationPlusIndex: {
                clickable = true;
                if (extendedIndex == -1)
                    return;

                world.bank.changeLoanDuration(true, extendedLoanData);
                return;
            }

            case takeLoanBtnIndex: {
                clickable = true;
                if (extendedIndex == -1)
                    return;

                // The take-loan button is visible only when the credit score meets the
                // requirement, so this is reached only for loans the player qualifies for.
                world.bank.takeLoan(extendedLoanData);
            }
        }
    }

    @Override
    public void update(boolean firstFrameOfSecond) {
        // Running countdowns are redrawn once per second, and only while the menu is on screen.
        if (!groupEx.isVisible())
            return;

        if (firstFrameOfSecond) {
            for (LoanData loanData : bankingData.loans) {
                // Only active loans tick; each timer is written to the slot given by the loan's
                // own index.
                if (loanData.active)
                    loanLayouts[loanData.index].timer.setText(TextFormat.formatTime(loanData.timer, true));
            }


        }
    }

    @Override
    public void show() {
        clickable = false;
        ui.leftMenuGroup.addActor(groupEx);
        visible = true;

        creditScore.setText(TextFormat.addComa(bankingData.creditScore));

        // The menu starts three quarters off screen and transparent, then fades in while sliding
        // to ui.sideOffset over 0.2 s; clicks turn on only when that finishes.
        groupEx.setPosition(-groupEx.getWidth(), groupEx.getY());
        groupEx.clearActions();
        groupEx.setX(-groupEx.getWidth() * .75f);
        groupEx.getColor().a = 0;
        groupEx.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeIn(.2f),
                        Actions.moveTo(ui.sideOffset, groupEx.getY(), .2f)),
                ActionX.clickable(this, true)));

        // Reopening always starts with no slot highlighted.
        selectedImage.setVisible(false);
        titleLabel.setColor(1, 1, 1, 1);

        // Asks the bank to check the interest rates before the slots below are filled from
        // bankingData.
        world.bank.checkPercentageUpdate(false);

        for (int i = 0; i < loanLayouts.length; i++) {
            loanLayouts[i].setData(bankingData.loans[i], sb, false);
        }
    }

    @Override
    public void hide(int cause) {
        clickable = false;
        visible = false;
        // Collapses the detail panel first so it slides back in with the menu, then the menu fades
        // out and removes itself from its parent.
        setExtendedLoanData(-1);
        groupEx.clearActions();
        groupEx.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeOut(.2f),
                        Actions.moveTo(-groupEx.getWidth() * .75f, groupEx.getY(), .2f)),
                Actions.removeActor()));
    }

    @Override
    public void reset() {
        // Puts everything back to its resting state at once, with no animation, and clears any
        // open selection.
        visible = false;
        clickable = false;

        extendedIndex = -1;
        extendedLoanData = null;

        groupEx.clearActions();
        groupEx.setX(0f);

        selectedImage.setVisible(false);

        loanMenu.clearActions();
        loanMenu.setVisible(false);
        loanMenu.setX(0f);
    }

    @Override
    public boolean handleBgClick() {
        if (loanMenu.isVisible()) {
            setExtendedLoanData(-1);
            return true;
        }

        return false;
    }

    /*-----------------------Private Methods------------------------------*/

    private void setExtendedLoanData(int index) {
        // The bank validates the new selection before the index is stored and the panel is moved.
        world.bank.validate(index);
        // Must be set before showLoanMenu, because the panel's target y depends on it.
        extendedIndex = index;

        showLoanMenu(index != -1);
        selectedImage.setVisible(index != -1);

        if (index == -1)
            return;

        selectedImage.setY(loanLayouts[index].getY());

        // Only reached for a real slot, so extendedLoanData is never read through index -1.
        extendedLoanData = bankingData.loans[index];

        //set data
        percentage.setText(sb.clearAppend('@').append(extendedLoanData.percentage).append('%'));
        loanAmount.setText(TextFormat.addComa(extendedLoanData.loanAmount));

        updateRequireCS();

        updateInstallmentAmount();

        totalDuration.setText(TextFormat.formatTime(extendedLoanData.duration, true));
    }

    private void showLoanMenu(boolean show) {
        // Cancels any slide still running so a fast second click starts from where the panel
        // currently is.
        loanMenu.clearActions();
        if (show) {
            clickable = false;
            titleLabel.setColor(.8f, .8f, .8f, 1f);

            // Splits the free height, minus a 50 px margin, into three steps. With a height of
            // 1080 the gap is (1080 - 768 - 50) / 3 ≈ 87.3.
            float gapInMenus = (groupEx.getHeight() - loanMenu.getHeight() - (50f)) / 3f;

            // Moves the panel down one gap per slot index. Slot 0 puts its top at the menu top, y
            // 312; slot 2 gives y 1080 - 768 - 174.7 ≈ 137.3.
            float targetY = groupEx.getHeight() - (loanMenu.getHeight())
                    - (gapInMenus * extendedIndex);
            // A hidden panel is placed at the target y first, so it only slides sideways; an open
            // panel also glides vertically to its new slot.
            if (!loanMenu.isVisible())
                loanMenu.setY(targetY);


            loanMenu.setVisible(true);
            loanMenu.addAction(Actions.sequence(
                    Actions.moveTo(groupEx.getWidth(), targetY, .2f),
                    ActionX.clickable(this, true)));

        } else {
            titleLabel.setColor(Color.WHITE);
            // Also clears the selection when closing, so refresh methods stop updating the
            // collapsed panel.
            extendedIndex = -1;
            loanMenu.addAction(Actions.sequence(
                    Actions.moveTo(0, loanMenu.getY(), .15f),
                    Actions.visible(false)));
        }
    }

    /**
     * Must be called before the menu is shown, since show, update and every refresh read
     * bankingData.
     */
    public void setData(BankingData data) {
        this.bankingData = data;

        for (int i = 0; i < loanLayouts.length; i++) {

            // Only the first three slots are shown; the fourth is laid out but hidden, matching
            // percentageUpdated, which loops over three.
            loanLayouts[i].setVisible(i < 3);

            loanLayouts[i].setData(data.loans[i], sb, true);
        }
    }

    /**
     * Returns false without touching the layout when the menu is closed; returns true once the
     * slot has been redrawn.
     */
    public boolean loanCompleted(int index) {
        if (!visible)
            return false;

        loanLayouts[index].setData(bankingData.loans[index], sb, false);
        return true;
    }

    public void loanStarted(int index) {
        // Redraws the slot that just started, then closes the detail panel because that offer is
        // no longer open.
        loanLayouts[index].setData(bankingData.loans[index], sb, true);
        setExtendedLoanData(-1);
    }

    public void creditScoreUpdated(int value) {
        if (!visible)
            return;

        // Also re-runs the requirement check, so a rising score can unlock the take-loan button
        // while the panel is open.
        creditScore.setText(TextFormat.addComa(value));

        updateRequireCS();
    }

    private void updateRequireCS() {
        if (extendedIndex < 0)
            return;

        // White when the score meets the requirement, dull red otherwise. For example, a
        // requirement of 500 with a score of 450 gives red, hides the button and shows csWarning.
        requireCS.setColor(extendedLoanData.requireCS <= bankingData.creditScore
                ? Color.WHITE : Ui.dullRed);

        requireCS.setText(TextFormat.addComa(extendedLoanData.requireCS));

        // The loan amount copies the requirement's color, so both turn red together.
        loanAmount.setColor(requireCS.getColor());

        takeLoanBtn.setVisible(extendedLoanData.requireCS <= bankingData.creditScore);
        csWarning.setVisible(!takeLoanBtn.isVisible());
    }


    /**
     * Called from outside as well as from setExtendedLoanData; it returns early when no slot is
     * selected.
     */
    public void updateInstallmentAmount() {
        if (extendedIndex < 0)
            return;

        installmentAmount.setText(TextFormat.addComa(extendedLoanData.installmentAmount));
        // Shows the number of installments as "x" + count, for example "x10".
        totalInstallment.setText(sb.clearAppend('x').append(extendedLoanData.totalInstallment));
        // Puts the count 10 px to the right of the centered amount's text. The label center is x +
        // width/2 (150 + 150 = 300); with a text width of 120 that gives 300 + 60 + 10 = 370.
        totalInstallment.setX(installmentAmount.getX() + (installmentAmount.getWidth() / 2f)
                + (installmentAmount.getPrefWidth() / 2f) + 10f);
    }

    /**
     * Keeps the panel's duration in step after the bank changes it through the duration buttons.
     */
    public void updateTime() {
        if (extendedIndex < 0)
            return;

        totalDuration.setText(TextFormat.formatTime(extendedLoanData.duration, true));
    }

    public void updateInstallmentDone(int index) {
        if (!visible)
            return;

        LoanData loanData = bankingData.loans[index];

        // Shows progress as done/total, for example "3/10".
        loanLayouts[index].installmentCount.setText(sb.clearAppend(loanData.installmentDone)
                .append('/').append(loanData.totalInstallment));
    }

    public void percentageUpdated() {
        if (!visible)
            return;

        // Updates only the three visible slots, writing each rate as the number followed by '%'.
        for (int i = 0; i < 3; i++) {
            loanLayouts[i].dealPercentage.setText(sb.clearAppend(bankingData.loans[i].percentage)
                    .append('%'));
        }
    }

}
