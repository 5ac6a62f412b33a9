/*
 * Builds a ranking popup once in prepare(): a centred background and title, a vertically scrolling
 * list with one RankSlot per entry in CompanyNames.companies, and three labelled deal counters
 * under the list. setData routes each CompanyData to the slot at its index. show, and rankUpdated
 * while the popup is visible, call updateRankSlot, which refreshes every slot's indicator and
 * writes the three trading totals. prepare must run before show, setData or rankUpdated, because
 * they all use the arrays it allocates.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.CompanyData;
import com.belnenex.factorycontrolinc.world.data.TradingData;
import com.belnenex.factorycontrolinc.world.helper.CompanyNames;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.RankSlot;

public final class RankUi extends UIX {

    /**
     * Fetched once from ui.skin and passed to every slot on each refresh; RankSlot.update picks
     * among them.
     */
    private final TextureRegion upRegion, downRegion, sameRegion;

    /**
     * One slot per company name, addressed by CompanyData.index in setData.
     */
    private RankSlot[] rankSlots;
    /**
     * Ordered total, accepted, completed, matching the writes in updateRankSlot.
     */
    private NumberLabel[] dealNumbers;

    public ScrollPane scrollPane;

    public RankUi(GameWorld world, UiHandler uiHandler) {
        super(world, uiHandler);
        upRegion = ui.skin.getRegion("rank_up_ind");
        downRegion = ui.skin.getRegion("rank_down_ind");
        sameRegion = ui.skin.getRegion("rank_same_ind");
    }

    @Override
    public void prepare() {
        I18NBundle local = world.handler.local;
        groupEx = new GroupEx();
        Image img = new Image(skin.getDrawable("popup_bg"));
        img.setName("0");
        img.setSize(800, 879);
        img.setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, Align.center);
        img.addListener(this);

        Label titleLabel = new Label(local.get("rankingTitle"), Ui.bigTitle);
        titleLabel.setSize(img.getWidth() - 40, 64);
        titleLabel.setPosition(img.getX() + 20, img.getTop() - 81);
        titleLabel.setColor(Color.YELLOW);
        titleLabel.setAlignment(Align.center);

        groupEx.addActor(img);
        groupEx.addActor(titleLabel);

        GroupEx scrollGroup = new GroupEx();
        // Content height is 60 per company, the same as the fixed slot height below; for example,
        // 20 companies give 1200 px of content behind a 600 px viewport.
        scrollGroup.setSize(titleLabel.getWidth(), CompanyNames.companies.length * 60f);
        // Leaves a 5 px margin on each side, matching the slot x of 5.
        float slotWidth = scrollGroup.getWidth() - 10;
        scrollPane = new ScrollPane(scrollGroup, skin);
        scrollPane.setSize(titleLabel.getWidth(), 600f);
        // Anchored by its top-left corner 84 px below the popup top, which is 3 px under the
        // title's bottom edge at top minus 81.
        scrollPane.setPosition(titleLabel.getX(), img.getTop() - 84, Align.topLeft);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.layout();

        rankSlots = new RankSlot[CompanyNames.companies.length];
        // One Color object is reused. Slot 0 is built with this translucent green, and after each
        // slot is built its channels are overwritten with a random tint for the next slot.
        Color playerColor = new Color(0.2f, 0.6f, 0.2f, 0.7f);
        // Reseeding the shared MathUtils.random with a fixed value gives the same sequence of
        // company tints every time prepare runs.
        MathUtils.random.setSeed(487539034510743L);
        final float height = 60f;
        for (int i = 0; i < rankSlots.length; i++) {
            RankSlot rankSlot;
            // Only index 0 gets the true flag and the green colour. Each following slot gets a
            // tint with channels from 0.2 to 0.8 and alpha 0.6.
            if (i == 0) {
                rankSlot = new RankSlot(skin, slotWidth, height, true, playerColor);
                playerColor.set(MathUtils.random(0.2f, 0.8f), MathUtils.random(0.2f, 0.8f), MathUtils.random(0.2f, 0.8f), 0.6f);
            } else {
                rankSlot = new RankSlot(skin, slotWidth, height, false, playerColor);
                playerColor.set(MathUtils.random(0.2f, 0.8f), MathUtils.random(0.2f, 0.8f), MathUtils.random(0.2f, 0.8f), 0.6f);
            }
            // Slots take no touches, so drags over them go to the scroll pane.
            rankSlot.setTouchable(Touchable.disabled);
            // Every slot starts at y 0; prepare gives them no per-rank vertical offset.
            rankSlot.setPosition(5f, 0);
            rankSlots[i] = rankSlot;
            scrollGroup.addActor(rankSlot);
        }

        groupEx.addActor(scrollPane);

        Image img2 = new Image(skin.getDrawable("shadow_top"));
        img2.setWidth(img.getWidth() - 34);
        // Sits at the scroll pane's bottom edge and is inset 17 px from each side of the popup.
        img2.setPosition(img.getX() + 17, scrollPane.getY());
        groupEx.addActor(img2);

        // The column split lies 50 px right of the popup centre. Labels end at x and numbers start
        // 10 px to its right.
        float x = img.getX() + img.getWidth() / 2 + 50;
        // Rows stack downward from the shadow's bottom. Each label's top is placed at y, then y
        // moves to that label's bottom, so rows are 60 px apart.
        float y = img2.getY();

        final String[] labelStr = {local.get("totalDeals"), local.get("accepted"), local.get("completed1")};

        dealNumbers = new NumberLabel[labelStr.length];

        Drawable img3 = skin.getDrawable("shadow_border_bottom");

        for (int i = 0; i < labelStr.length; i++) {
            Label label = new Label(labelStr[i], skin);
            label.setAlignment(Align.right);
            label.setHeight(60);
            label.setPosition(x, y, Align.topRight);
            label.setColor(Color.YELLOW);

            NumberLabel numberLabel = new NumberLabel("0", skin);
            numberLabel.setAlignment(Align.left);
            numberLabel.setHeight(60);
            // Uses the label's bottom so the number shares its row.
            numberLabel.setPosition(x + 10, label.getY());
            dealNumbers[i] = numberLabel;

            groupEx.addActor(label);
            groupEx.addActor(numberLabel);

            y = label.getY();

            // Draws a divider under every row except the last, so three rows get two lines.
            if (i != labelStr.length - 1) {
                Image line = new Image(img3);
                line.setSize(img.getWidth() - 34, 8);
                // Anchored top-left at the row boundary, so the 8 px line hangs just below it.
                line.setPosition(img.getX() + 17, y, Align.topLeft);

                groupEx.addActor(line);
            }
        }

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void show() {
        visible = true;
        clickable = false;
        ui.showPopUpBg(this);
        groupEx.clearActions();
        // Clearing actions and forcing alpha to 0 makes a reopen during a running fade start again
        // from transparent. Clicks stay off until the 0.2 s fade finishes.
        groupEx.getColor().a = 0.0f;
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));
        // Refreshes on every open because rankUpdated skips refreshes while the popup is hidden.
        updateRankSlot(world.data.tradingData);
        // Wheel scrolling goes to the list while the popup is open; hide releases the focus.
        ui.stage.setScrollFocus(scrollPane);
    }

    @Override
    public void hide(int transitionTime) {
        clickable = false;
        visible = false;
        groupEx.remove();
        ui.stage.setScrollFocus(null);
    }

    @Override
    public void reset() {
        clickable = false;
    }

    @Override
    public void processAction(int action) {

    }

    public void setData(TradingData tradingData) {
        // Each companyData.index must lie from 0 to total minus 1. Slots with no matching entry
        // keep their earlier data.
        int total = CompanyNames.companies.length;
        for (CompanyData companyData : tradingData.companies) {
            rankSlots[companyData.index].setData(companyData, skin, total);
        }
    }

    public void rankUpdated() {
        // A hidden popup is skipped; the next show refreshes it anyway.
        if (!visible) return;

        updateRankSlot(world.data.tradingData);
    }

    private void updateRankSlot(TradingData data) {
        int totalCompany = CompanyNames.companies.length;
        for (RankSlot rankSlot : rankSlots) {
            rankSlot.update(totalCompany, sameRegion, upRegion, downRegion);
        }
        dealNumbers[0].updateNumber(data.totalDeals);
        dealNumbers[1].updateNumber(data.acceptedDeals);
        dealNumbers[2].updateNumber(data.completedDeals);
    }

}
