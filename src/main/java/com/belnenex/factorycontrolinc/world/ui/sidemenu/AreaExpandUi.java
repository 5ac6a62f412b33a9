/*
 * Runs a side-menu panel for area expansion, showing the target size, steps done out of the total,
 * a bar for the current step and one for all steps, a step time and money requirement, and a
 * start/pause/resume button. Values are read from an AreaExpandData given through setData and from
 * world.areaHandler. So setData must come before show, validate, update or stepDone. validate
 * refreshes every field. update advances the step bar on each tick while the panel is visible and
 * expansion is running, and stepDone resets it when a step completes. A button press calls
 * areaHandler.start and then relabels the button from the data's new state.
 */
package com.belnenex.factorycontrolinc.world.ui.sidemenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.AreaExpandData;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.RectBorder;
import com.belnenex.factorycontrolinc.world.ui.layouts.SimpleProgressBar;

public final class AreaExpandUi extends UIX {

    private static final int startIndex = 1;

    private Label stepDoneLabel, expandSizeLabel, stepTime, moneyLabel;
    private SimpleProgressBar stepProgressBar, totalProgressBar;
    private TextButton startBtn;
    private AreaExpandData expandData;

    public AreaExpandUi(GameWorld world, UiHandler h) {
        super(world, h);
    }

    @Override
    public void prepare() {
        I18NBundle local = world.handler.local;
        // The returned title label's y anchors the first element, and each later element is placed
        // a fixed offset below the one above it.
        Label lbl = ui.createSideMenuBg(this, local.get("areaMenu"));

        // top
        expandSizeLabel = new Label("", Ui.defaultTitle);
        expandSizeLabel.setSize(groupEx.getWidth(), 50);
        expandSizeLabel.setFontScale(1.f);
        expandSizeLabel.setAlignment(Align.center);
        expandSizeLabel.setPosition(0, lbl.getY() - 10, Align.topLeft);

        // step + total progress bar
        Image img = new Image(skin.getDrawable("item_table_row_s"));
        img.setSize(groupEx.getWidth(), 60);
        img.setPosition(0, expandSizeLabel.getY() - 20, Align.topLeft);

        lbl = new Label(local.get("totalSteps"), Ui.defaultTitle);
        lbl.setSize(groupEx.getWidth() * 0.6f, img.getHeight());
        // The caption shares the row background's top edge and fills the left 60% right-aligned,
        // and stepDoneLabel starts 10 px to its right.
        lbl.setPosition(0, expandSizeLabel.getY() - 20, Align.topLeft);
        lbl.setAlignment(Align.right);

        stepDoneLabel = new Label("", Ui.defaultStyle);
        stepDoneLabel.setSize(groupEx.getWidth() / 2, lbl.getHeight());
        stepDoneLabel.setPosition(lbl.getRight() + 10, lbl.getY());
        stepDoneLabel.setAlignment(Align.left);

        // The 0..1 range here is replaced by validate, which sets the step bar to 0..120 and the
        // total bar to 0..totalStep.
        stepProgressBar = new SimpleProgressBar(skin, 0, 1);
        stepProgressBar.setSize(groupEx.getWidth() - 40, 10);
        stepProgressBar.setPosition(20, img.getY() - 20, Align.topLeft);

        totalProgressBar = new SimpleProgressBar(skin, 0, 1);
        totalProgressBar.setSize(stepProgressBar.getWidth(), stepProgressBar.getHeight());
        totalProgressBar.setPosition(stepProgressBar.getX(), stepProgressBar.getY() - 20, Align.topLeft);

        // requirement
        Image bar = new Image(skin.getDrawable("white"));
        bar.setSize(groupEx.getWidth() - 40, 60);
        bar.setPosition(20, totalProgressBar.getY() - 20, Align.topLeft);
        bar.setColor(Color.DARK_GRAY);

        Label esReq = new Label(local.get("esReq"), Ui.defaultTitle);
        esReq.setSize(bar.getWidth(), esReq.getHeight());
        esReq.setPosition(bar.getX(), bar.getY() + 10);
        esReq.setAlignment(Align.center, Align.center);
        esReq.setFontScale(0.9f);

        // icon
        Image icon = new Image(skin.getDrawable("clock_icon"));
        icon.setPosition(bar.getX() + 20, bar.getY() - 10, Align.topLeft);
        Image fadeRight = new Image(skin.getDrawable("fade_right_bg"));
        fadeRight.setSize(120, 32);
        fadeRight.setPosition(icon.getX() + icon.getWidth() + 6, icon.getY() + icon.getHeight() / 2 - fadeRight.getHeight() / 2);

        // label
        stepTime = new Label("00:10", Ui.defaultStyle);
        stepTime.setHeight(50);
        stepTime.setPosition(icon.getX() + icon.getWidth() + 12, icon.getY());
        stepTime.setAlignment(Align.left);
        stepTime.setFontScale(0.9f);

        Image moneyIcon = new Image(skin.getDrawable("money_icon"));
        moneyIcon.setSize(70, 50);
        moneyIcon.setPosition(bar.getRight() - 20, icon.getY(), Align.bottomRight);

        Image fadeLeft = new Image(skin.getDrawable("fade_left_bg"));
        fadeLeft.setSize(140, 32);
        fadeLeft.setPosition(moneyIcon.getX() - fadeLeft.getWidth() - 6, moneyIcon.getY() + moneyIcon.getHeight() / 2 - fadeLeft.getHeight() / 2);

        moneyLabel = new Label("10,000", Ui.defaultStyle);
        moneyLabel.setHeight(50);
        // The x comes from the width the label has for its initial text, so its right edge stays
        // 12 px left of the money icon, and right alignment keeps later amounts flush against that
        // edge.
        moneyLabel.setPosition(moneyIcon.getX() - moneyLabel.getWidth() - 12, moneyIcon.getY());
        moneyLabel.setAlignment(Align.right);
        moneyLabel.setFontScale(0.9f);

        // border
        RectBorder b = new RectBorder(skin);
        // The border runs from 15 px below the icon row up to the top of the dark requirement bar,
        // framing both.
        b.setSize(bar.getWidth(), bar.getTop() - icon.getY() + 15);
        b.setPosition(bar.getX(), icon.getY() - 15);

        // bottom
        Image bottomBg = new Image(skin.getDrawable("white"));
        bottomBg.setSize(groupEx.getWidth(), 100);
        bottomBg.setPosition(0, b.getY() - 20, Align.topLeft);
        bottomBg.setColor(Color.DARK_GRAY);

        startBtn = new TextButton("", Ui.btnStyle);
        startBtn.setName(startIndex + "");
        startBtn.setSize(400, bottomBg.getHeight());
        // The button is centered horizontally and its bottom sits on the bottom background's
        // bottom edge.
        startBtn.setPosition(groupEx.getWidth() / 2, bottomBg.getY(), Align.bottom);
        startBtn.addListener(this);

        groupEx.addActor(expandSizeLabel);
        groupEx.addActor(img);
        groupEx.addActor(lbl);
        groupEx.addActor(stepDoneLabel);
        groupEx.addActor(stepProgressBar);
        groupEx.addActor(totalProgressBar);
        groupEx.addActor(bar);
        groupEx.addActor(esReq);
        groupEx.addActor(icon);
        groupEx.addActor(fadeRight);
        groupEx.addActor(stepTime);
        groupEx.addActor(moneyIcon);
        groupEx.addActor(fadeLeft);
        groupEx.addActor(moneyLabel);
        groupEx.addActor(b);
        groupEx.addActor(bottomBg);
        groupEx.addActor(startBtn);

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent e, float x, float y) {
        if (!clickable) return;

        // clickable is cleared before dispatch, and processAction sets it back for indices 0 and
        // 1.
        clickable = false;
        int index = Integer.parseInt(e.getListenerActor().getName());
        // Index 0 still reaches processAction but plays no click sound.
        if (index != 0) sound.click();
        processAction(index);
    }

    @Override
    public void processAction(int index) {
        switch (index) {
            case startIndex:
                // The button text is rebuilt after start so that it reflects whatever state the
                // handler has just moved the data into.
                world.areaHandler.start();
                validateStartBtn();
                clickable = true;
                break;
            case 0:
                clickable = true;
                break;
        }
    }

    private void validateStartBtn() {
        String s = "";
        // These are localisation keys: expansion off with stat 0 gives "start", off with any other
        // stat gives "resume", and running gives "pause". The label is green when off and orange
        // when running.
        if (expandData.expandOff) s = expandData.stat == 0 ? "start" : "resume";
        else s = "pause";

        startBtn.setText(world.handler.local.get(s));
        startBtn.getLabel().setColor(expandData.expandOff ? Color.GREEN : Color.ORANGE);
    }

    // validate
    public void validate() {
        // The bracketed tags are libGDX color markup, so a target of 12 renders the expandTo text
        // followed by "12 x 12" with both numbers in orange.
        expandSizeLabel.setText(sb.clearAppend(world.handler.local.get("expandTo")).append(" [ORANGE]")
                .append(world.areaHandler.target).append("[] x [ORANGE]").append(world.areaHandler.target));

        // button
        validateStartBtn();

        // progress bar + step done + step time
        int totalStep = world.areaHandler.totalStep;
        stepDoneLabel.setText(sb.clearAppend(expandData.stepDone)
                .append("/").append(totalStep));

        totalProgressBar.setRange(0, totalStep);
        totalProgressBar.setValue(expandData.stepDone);

        // Step length is fixed at 120 here and in update, and the bar fills only in stat 3, as 120
        // minus the timer. For example, a timer of 90 shows 30 of 120.
        int stepTime = 120;
        stepProgressBar.setRange(0, stepTime);
        stepProgressBar.setValue(expandData.stat == 3 ? stepTime - expandData.timer : 0);
        this.stepTime.setText(TextFormat.formatTime(stepTime, true));

        // money
        moneyLabel.setText(TextFormat.addComa(world.areaHandler.money));
    }

    // update progress bar
    @Override
    public void update(boolean slowTick) {
        // The bar is not updated while the panel is hidden or expansion is off, so a paused step
        // keeps its last value on screen.
        if (!visible) return;
        // expand off, return
        if (expandData.expandOff) return;

        stepProgressBar.setValue(expandData.stat == 3 ? 120 - expandData.timer : 0);
    }

    // step finished
    public void stepDone() {
        // Only the values change here, and the total bar keeps the 0..totalStep range that
        // validate last set.
        if (!visible) return;

        stepDoneLabel.setText(expandData.stepDone + "/" + world.areaHandler.totalStep);
        stepProgressBar.setValue(0);
        totalProgressBar.setValue(expandData.stepDone);
    }

    public void setData(AreaExpandData expandData) {
        // The reference is stored, not copied, so later reads see changes the area handler makes
        // to the same object.
        this.expandData = expandData;
    }

    // show and hide
    @Override
    public void show() {
        // The content is refreshed before the panel is attached, so it never slides in with stale
        // values.
        validate();

        clickable = false;
        visible = true;
        ui.leftMenuGroup.addActor(groupEx);
        // The panel starts 75% of its width to the left, fades in over 0.2 s and slides to
        // ui.sideOffset over 0.25 s. Only the final ActionX.clickable step re-enables clicks, so
        // taps during the slide are ignored.
        groupEx.setX(-groupEx.getWidth() * 0.75f);

        groupEx.clearActions();
        groupEx.getColor().a = 0f;
        groupEx.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeIn(0.2f),
                        Actions.moveTo(ui.sideOffset, groupEx.getY(), 0.25f, Interpolation.pow2Out)),
                ActionX.clickable(this, true)));
    }

    @Override
    public void hide(int index) {
        clickable = false;
        // Clearing visible right away stops update and stepDone from touching the labels while the
        // 0.2 s fade-and-slide runs, and the group is removed only once that animation ends.
        visible = false;

        groupEx.clearActions();
        groupEx.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeOut(0.2f),
                        Actions.moveTo(-groupEx.getWidth() * 0.75f, groupEx.getY(), 0.2f)),
                Actions.removeActor()
        ));
    }

    @Override
    public void reset() {
        // Only the flags and running actions are cleared here, and the group is not detached from
        // leftMenuGroup.
        clickable = false;
        visible = false;
        groupEx.clearActions();
    }
}
