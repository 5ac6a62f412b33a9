/*
 * Shows the final task popup: an explanation, the task's time limit and order target for the
 * current difficulty, the completed count with a percentage, and a button that starts or stops the
 * task. The button does not act directly. It opens the shared ConfirmUi with code taskStartIndex
 * or taskStopIndex, and this class, as the listener, calls the trading handler's switchFinalTask
 * only when the answer is yes. show refreshes every value from world data each time it opens, and
 * updateCompleted lets other code push progress while the popup is visible.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

public final class FinalTaskUi extends UIX implements ConfirmUi.ConfirmUiListener {
    private TextButton startBtn;
    private Label completedOrderLbl, timeLabel, totalOrderLabel;
    private String startLocal, stopLocal;

    /**
     * 11 and 12 are not actor names but codes handed to ConfirmUi and returned in confirmUiResult.
     */
    private static final int startIndex = 1, taskStartIndex = 11, taskStopIndex = 12;

    public FinalTaskUi(GameWorld world, UiHandler handler) {
        super(world, handler);
    }

    @Override
    public void prepare() {
        I18NBundle local = world.handler.local;
        // Cached so show can swap the button text without another bundle lookup.
        startLocal = local.get("start");
        stopLocal = local.get("stop");

        groupEx = new GroupEx();

        Image bg = new Image(skin.getDrawable("popup_bg"));
        bg.setName("0");
        bg.setSize(800, 740);
        bg.setPosition(viewport.getWorldWidth() / 2f, viewport.getWorldHeight() / 2f, Align.center);
        bg.addListener(this);

        float centerX = bg.getX() + bg.getWidth() / 2f;

        Label title = new Label(local.get("finalTask"), ui.titleStyle);
        title.setSize(bg.getWidth(), 50);
        title.setPosition(bg.getX(), bg.getTop() - 73);
        title.setAlignment(Align.center);
        title.setTouchable(Touchable.disabled);
        title.setFontScale(1.1f);

        groupEx.addActor(bg);
        groupEx.addActor(title);

        // The three info paragraphs are joined with blank lines in the shared builder sb, which
        // updateCompleted reuses later.
        sb.clearAppend(local.get("ftInfo_1")).append("\n\n").append(local.get("ftInfo_2")).append("\n\n").append(local.get("ftInfo_3"));
        Label infoLbl = new Label(sb, ui.defaultStyle);
        infoLbl.setWrap(true);
        infoLbl.setWidth(bg.getWidth() - 54);
        // Wrap and width are set first so the preferred height reflects the wrapped text; the
        // label is then hung 91 below the panel top.
        infoLbl.setHeight(infoLbl.getPrefHeight());
        infoLbl.setAlignment(Align.center, Align.center);
        infoLbl.setPosition(centerX, bg.getTop() - 91, Align.top);

        // divider 1
        Image divider = new Image(skin.getDrawable("shadow_bottom"));
        divider.setSize(bg.getWidth() - 34, 4);
        divider.setPosition(centerX, infoLbl.getY() - 30, Align.top);

        // time
        Label info1 = new Label(local.get("taskTime"), ui.titleStyle);
        info1.setFontScale(0.8f);
        info1.setHeight(60);
        // Row labels are right-aligned to centre + 100; each value label starts 10 to the right of
        // that edge and stretches to 17 short of the panel's right side.
        info1.setPosition(centerX + 100, divider.getTop(), Align.topRight);
        info1.setAlignment(Align.right);

        timeLabel = new Label("", skin, "fade_right");
        timeLabel.setSize(bg.getRight() - info1.getRight() - 17, info1.getHeight());
        timeLabel.setPosition(info1.getRight() + 10, info1.getY() + info1.getHeight() / 2, Align.left);

        // total orders
        Label info2 = new Label(local.get("totalOrders"), ui.titleStyle);
        info2.setFontScale(0.8f);
        info2.setHeight(info1.getHeight());
        // Anchoring the top-right at info1's bottom stacks each row directly under the previous
        // one: time, then total orders, then completed orders.
        info2.setPosition(info1.getRight(), info1.getY(), Align.topRight);
        info2.setAlignment(Align.right);

        totalOrderLabel = new Label("", skin, "fade_right");
        totalOrderLabel.setSize(timeLabel.getWidth(), info2.getHeight());
        totalOrderLabel.setPosition(info2.getRight() + 10, info2.getY() + info2.getHeight() / 2, Align.left);

        // finished orders
        Label info3 = new Label(local.get("compOrders"), ui.titleStyle);
        info3.setFontScale(0.8f);
        info3.setHeight(info1.getHeight());
        info3.setPosition(info1.getRight(), info2.getY(), Align.topRight);
        info3.setAlignment(Align.right);

        completedOrderLbl = new Label("0", skin, "fade_right");
        completedOrderLbl.setSize(bg.getRight() - info3.getRight() - 17, info3.getHeight());
        completedOrderLbl.setPosition(info3.getRight() + 10, info3.getY() + info3.getHeight() / 2, Align.left);

        // divider 2
        Image div = new Image(skin.getDrawable("shadow_bottom"));
        div.setSize(bg.getWidth() - 34, 4);
        // The second divider sits under the last row, and the start button hangs 20 below it.
        div.setPosition(centerX, info3.getY(), Align.top);

        // start button
        startBtn = new TextButton(startLocal, skin);
        startBtn.setName("" + startIndex);
        startBtn.setSize(400, 100);
        startBtn.addListener(this);
        startBtn.setPosition(centerX, div.getY() - 20, Align.top);

        groupEx.addActor(infoLbl);

        groupEx.addActor(info1);
        groupEx.addActor(timeLabel);
        groupEx.addActor(info3);
        groupEx.addActor(completedOrderLbl);
        groupEx.addActor(info2);
        groupEx.addActor(totalOrderLabel);

        groupEx.addActor(divider);
        groupEx.addActor(div);

        groupEx.addActor(startBtn);

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (clickable) {
            Actor actor = event.getListenerActor();
            int id = Integer.parseInt(actor.getName());
            if (id == 0) return;
            clickable = false;
            sound.click();
            processAction(id);
        }
    }

    @Override
    public void processAction(int id) {
        switch (id) {
            case startIndex: {
                // Input is re-enabled at once because the question is asked in the separate
                // ConfirmUi; the final decision arrives in confirmUiResult.
                clickable = true;
                // if task is on, ask before stopping it
                if (world.data.tradingData.finalTaskOn) {
                    ui.confirmUi.showYesNo(this, world.handler.local.get("ftCancelWarning"), taskStopIndex);
                } else {
                    ui.confirmUi.showYesNo(this, world.handler.local.get("ftStartInfo"), taskStartIndex);
                }
                break;
            }
        }
    }

    @Override
    public void show() {
        // visible must be set before updateCompleted below, which does nothing while the popup is
        // hidden.
        visible = true;
        clickable = false;
        ui.showPopUpBg(this);
        // fade animation
        groupEx.clearActions();
        groupEx.getColor().a = 0f;
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));

        // total orders
        totalOrderLabel.setText(DifficultiesValues.finalTaskTotalOrders[world.data.difficultyLevel]);
        // total progress
        updateCompleted(world.data.tradingData.finalTaskProgress);
        // time
        timeLabel.setText(TextFormat.formatTime(DifficultiesValues.finalTaskTime[world.data.difficultyLevel], true));
        // update button
        boolean taskOn = world.data.tradingData.finalTaskOn;
        // The button reads stop in red while the task runs, and start in green otherwise.
        this.startBtn.setText(taskOn ? stopLocal : startLocal);
        this.startBtn.setColor(taskOn ? Color.RED : Color.GREEN);
    }

    @Override
    public void hide(int id) {
        clickable = false;
        visible = false;
        groupEx.remove();
    }

    @Override
    public void reset() {

    }

    @Override
    public void confirmUiResult(boolean result, int code) {
        if (result) {
            // Only a yes answer to one of this popup's own two questions switches the task: true
            // for start (11), false for stop (12).
            if (code == taskStartIndex || code == taskStopIndex) {
                world.tradingHandler.switchFinalTask(code == taskStartIndex);
                ui.popUpBgClicked();
            }
        }
    }

    @Override
    public void confirmUiClosed(int code) {
    }

    public void updateCompleted(int completedCount) {
        // Progress pushed while the popup is closed is skipped; show reloads it from world data
        // anyway.
        if (!visible) return;
        // completion
        int val = completedCount * 100 / DifficultiesValues.finalTaskTotalOrders[world.data.difficultyLevel];
        completedOrderLbl.setText(sb.clearAppend(completedCount).append(" (").append(val).append("%)"));
    }
}
