/*
 * Builds one fixed-height loan slot that shows either a centered get-loan button or, while a loan
 * is active, a detail panel with the amount, installments, credit score and a countdown. The
 * constructor places every child at absolute coordinates measured down from the slot's top edge.
 * It puts all detail widgets into one non-touchable group, so a single visibility flag swaps
 * between the two states. setData later fills the labels from a LoanData and flips that flag. The
 * button is named with the slot id and wired to the listener the caller passes in.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.data.LoanData;

public final class LoanLayout extends GroupEx {
    /**
     * Height of the whole slot, and also the top reference: loanAmount and dealPercentage both sit
     * 11 px below it.
     */
    private static final float WIDGET_HEIGHT = 250;

    public final Label loanAmount, dealPercentage, installmentCount, installmentAmount, creditScore, timer;
    public final TextButton getLoanBtn;
    private final GroupEx loanDetail;

    public LoanLayout(Skin skin, float width, ClickListener listener, int id, I18NBundle bundles) {
        setHeight(WIDGET_HEIGHT);
        // With childrenOnly the group itself never takes a hit, but the button can; the background
        // and detail group are disabled so they do not catch touches either.
        setTouchable(Touchable.childrenOnly);

        final Image slotBg = new Image(skin.getDrawable("deal_slot_bg_s"));
        slotBg.setSize(width, WIDGET_HEIGHT);
        slotBg.setPosition(0, 0);
        slotBg.setTouchable(Touchable.disabled);

        //loan detail
        loanDetail = new GroupEx();
        loanDetail.setTouchable(Touchable.disabled);

        loanAmount = new Label("", Ui.bigTitle);
        loanAmount.setSize(300, 60);
        loanAmount.setAlignment(Align.center);
        // Centers the 300x60 amount label horizontally: with width 600, x = 300 - 150 = 150 and y
        // = 250 - 60 - 11 = 179.
        loanAmount.setPosition(width / 2f - loanAmount.getWidth() / 2f,
                WIDGET_HEIGHT - loanAmount.getHeight() - 11);
        loanAmount.setColor(Color.YELLOW);

        dealPercentage = new Label("10%", skin);
        dealPercentage.setAlignment(Align.right);
        // Anchored by its top-right corner, so longer percentage text grows leftward from 21 px
        // inside the right edge.
        dealPercentage.setPosition(width - 21, WIDGET_HEIGHT - 11, Align.topRight);
        dealPercentage.setColor(Color.GREEN);
        dealPercentage.setTouchable(Touchable.disabled);

        final Image installmentBg = new Image(skin.getDrawable("white"));
        installmentBg.setColor(Color.DARK_GRAY);
        installmentBg.setSize(width - 30, 60);
        // The dark strip hangs directly under loanAmount: with the numbers above its y is 179 - 60
        // = 119, so it spans 119 to 179, and the widgets below are placed from it.
        installmentBg.setPosition(15, loanAmount.getY() - installmentBg.getHeight());

        final Label installments = new Label(bundles.get("installments"), skin);
        // Uses half the strip width as the center x, measured from the group's origin rather than
        // from the strip's left edge at 15.
        installments.setPosition(installmentBg.getWidth() / 2, installmentBg.getY() + installmentBg.getHeight() / 2,
                Align.center);

        installmentCount = new Label("0/10", skin);
        installmentCount.setAlignment(Align.right);
        installmentCount.setSize(400, installmentBg.getHeight());
        // A wide, right-aligned label anchored at its bottom-right, so the count text always ends
        // 10 px inside the strip's right edge whatever its length.
        installmentCount.setPosition(installmentBg.getRight() - 10, installmentBg.getY(),
                Align.bottomRight);

        final Image moneyIcon = new Image(skin.getDrawable("money_icon"));
        moneyIcon.setPosition(24, installmentBg.getY() - moneyIcon.getHeight() - 5);

        installmentAmount = new Label("1", Ui.defaultStyle);
        installmentAmount.setPosition(moneyIcon.getRight() + 5,
                moneyIcon.getY() + moneyIcon.getHeight() / 2 - installmentAmount.getHeight() / 2);
        installmentAmount.setAlignment(Align.left);
        installmentAmount.setColor(Color.YELLOW);

        final Label creditScore1 = new Label(bundles.get("csShort"), skin, "title");
        creditScore1.setFontScale(0.7f);
        // Sizing to the preferred size after the 0.7 scale makes the top-right anchor on the next
        // line use the scaled text bounds.
        creditScore1.setSize(creditScore1.getPrefWidth(), creditScore1.getPrefHeight());
        creditScore1.setPosition(installmentBg.getRight() - 20, installmentBg.getY() - 5, Align.topRight);
        creditScore1.setColor(Color.GREEN);

        creditScore = new Label("200", skin);
        creditScore.setWidth(300);
        creditScore.setFontScale(0.8f);
        creditScore.setAlignment(Align.right);
        // Anchored by its right-middle point, 16 px left of the caption and at its vertical
        // center, so the number reads just before the caption.
        creditScore.setPosition(creditScore1.getX() - 16, creditScore1.getY() + creditScore1.getHeight() / 2, Align.right);

        timer = new Label("00:00", skin);
        // Placed 5 px under the caption and sharing its right edge, 20 px inside the strip.
        timer.setPosition(installmentBg.getRight() - 20, creditScore1.getY() - 5, Align.topRight);
        timer.setAlignment(Align.left);

        loanDetail.addActor(loanAmount);
        loanDetail.addActor(installmentBg);
        loanDetail.addActor(installments);
        loanDetail.addActor(installmentCount);
        loanDetail.addActor(moneyIcon);
        loanDetail.addActor(installmentAmount);
        loanDetail.addActor(creditScore1);
        loanDetail.addActor(creditScore);
        loanDetail.addActor(timer);

        //get loan button
        addActor(slotBg);
        addActor(dealPercentage);
        addActor(loanDetail);
        // The detail panel starts hidden; only setData shows it, and only for an active loan.
        loanDetail.setVisible(false);

        getLoanBtn = new TextButton(bundles.get("getLoan"), Ui.btnStyle);
        getLoanBtn.setName("" + id);
        getLoanBtn.setSize(420, 96);
        getLoanBtn.setPosition(width / 2, WIDGET_HEIGHT / 2, Align.center);
        getLoanBtn.addListener(listener);

        addActor(getLoanBtn);
    }

    /**
     * Refreshes the slot from loanData and reuses sb for the composed strings. The loan amount and
     * credit score are rewritten only when updateValue is true; the other labels change on every
     * call.
     */
    public void setData(LoanData loanData, StringBuilderX sb, boolean updateValue) {
        // A hidden layout keeps its last text until it is shown and refreshed again.
        if (!isVisible())
            return;

        // clearAppend empties sb first, then writes '@', the percentage and '%'.
        dealPercentage.setText(sb.clearAppend("@").append(loanData.percentage).append('%'));
        // Button and detail panel take opposite visibility, so exactly one of them shows.
        getLoanBtn.setVisible(!loanData.active);
        loanDetail.setVisible(loanData.active);

        if (loanData.active) {
            if (updateValue) {
                loanAmount.setText(TextFormat.addComa(loanData.loanAmount));
                creditScore.setText(TextFormat.addComa(loanData.creditScore));
            }

            // Reuses sb after the percentage text; for example 3 installments done out of 10 reads
            // "3/10".
            installmentCount.setText(sb.clearAppend(loanData.installmentDone).append('/').append(loanData.totalInstallment));
            installmentAmount.setText(TextFormat.addComa(loanData.installmentAmount));

            // The countdown is reformatted on every call, unlike the amount and credit score.
            timer.setText(TextFormat.formatTime(loanData.timer, true));
        }
    }
}
