/*
 * Builds a high-score popup with one tab per difficulty and a fixed table of five ranked rows,
 * filled from handler.highScoreList for the selected difficulty. One click listener serves the
 * backdrop, the popup panel and the tabs, each identified by the number in its actor name: the
 * backdrop closes the popup, the panel swallows taps, and a tab switches the shown level. show
 * fades the group in and enables clicks only after the fade finishes; hide fades it out and then
 * removes it. The last selected difficulty stays in currentDifficultyLevel across shows.
 */
package com.belnenex.factorycontrolinc.screens.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.screens.MainMenu;
import com.belnenex.factorycontrolinc.screens.data.ScoreData;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionHandler;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

public class HighScoreUI extends ClickListener implements ActionHandler {
    /**
     * Ids are stored as actor names; tab i gets 11 + i, so with three difficulties the tabs are
     * 11, 12 and 13.
     */
    private static final int closeIndex = 1, tabFirstIndex = 10 + 1;
    /**
     * Cleared on every accepted click and at the start of show; tab clicks and the end of the
     * fade-in set it again.
     */
    private boolean clickable;
    /**
     * -1 means nothing has been shown yet; validateHighScore clamps it to 0, so the first show
     * opens the first tab.
     */
    public int currentDifficultyLevel = -1;

    private final MainMenu main;
    private final Skin skin;
    private final ExtendViewport viewport;
    private GroupEx groupEx;
    private Image visibleBg;
    private Label[] names, times, tabBtns;

    public HighScoreUI(MainMenu main) {
        this.main = main;
        viewport = main.handler.viewport;
        skin = main.skin;
        prepare();
    }

    private void prepare() {
        I18NBundle local = main.handler.local;
        groupEx = new GroupEx();
        float popupWidth = 1000, popupHeight = 570;

        visibleBg = new Image(skin.getDrawable("black"));
        // The backdrop carries the close id, so tapping outside the panel closes the popup.
        visibleBg.setName(closeIndex + "");
        visibleBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        visibleBg.addListener(this);

        Image popupBg = new Image(skin.getDrawable("popup_bg"));
        // The panel's id 0 makes clicked ignore taps inside it, and because it is added above the
        // backdrop those taps never reach the close id.
        popupBg.setName(0 + "");
        popupBg.setSize(popupWidth, popupHeight);
        popupBg.setPosition(viewport.getWorldWidth() / 2 - popupBg.getWidth() / 2,
                viewport.getWorldHeight() / 2 - popupBg.getHeight() / 2);
        popupBg.addListener(this);

        //title
        Label title = new Label(local.get("highScores"),Ui.bigTitle);
        title.setSize(popupBg.getWidth()-40, 64);
        // The title spans the panel minus 20 on each side and sits 17 below the panel's top edge.
        title.setPosition(popupBg.getX()+20, popupBg.getTop() - title.getHeight()-17);
        title.setColor(Color.YELLOW);
        title.setAlignment(Align.center);

        groupEx.addActor(visibleBg);
        groupEx.addActor(popupBg);
        groupEx.addActor(title);

        //tab btns
        int length=DifficultiesValues.difficultyNames.length;
        tabBtns = new Label[DifficultiesValues.difficultyNames.length];
        // Tabs share the panel width minus 100 on each side: with a 1000-wide panel and three
        // difficulties each tab is 800 / 3 ≈ 266.7 wide.
        float tabBtnWidth = (popupBg.getWidth() - 100 * 2)/length;
        float tabBtnHeight = 60, tabBtnPadding = 10;
        float x = popupBg.getX() + 100;
        float y = title.getY() - tabBtnHeight - tabBtnPadding;
        for (int i = 0; i < length; i++) {
            Label btn = new Label(DifficultiesValues.difficultyNames[i], Ui.bigTitle);
            btn.setName((i + tabFirstIndex) + "");
            btn.setSize(tabBtnWidth, tabBtnHeight);
            btn.setPosition(x, y);
            btn.setAlignment(Align.center);
            btn.addListener(this);
            tabBtns[i] = btn;
            groupEx.addActor(btn);
            x += tabBtnWidth;
        }

        //item table
        Image shadow = new Image(skin.getDrawable("shadow_bottom"));
        shadow.setSize(popupBg.getWidth(), 4);
        shadow.setPosition(popupBg.getX(), y - tabBtnPadding,
                Align.topLeft);

        // Columns split the 960-wide title width: rank 10% = 96, name 55% = 528, time takes the
        // remaining 336.
        float width = title.getWidth();
        float w1 = 0.1f * width;
        float w2 = 0.55f * width;
        float w3 = width - w1 - w2;

        x = title.getX();
        float x2 = x + w1;
        float x3 = x2 + w2;

        Image tableHeader = new Image(skin.getDrawable("item_table_row_s"));
        float tHeadHeight = 80;
        tableHeader.setSize(title.getWidth(), tHeadHeight);
        tableHeader.setPosition(title.getX(), y - tabBtnPadding, Align.topLeft);
        tableHeader.setTouchable(Touchable.disabled);

        float paddingY = 10;
        float itemHeight = 60;
        // The header labels are raised 10 above the header's bottom so the 60-high labels sit
        // inside the 80-high strip.
        y = tableHeader.getY() + paddingY;

        Label nameHeader = new Label(local.get("factoryName"), Ui.defaultStyle);
        nameHeader.setSize(w2, itemHeight);
        nameHeader.setPosition(x2, y);
        nameHeader.setAlignment(Align.center);

        Label timeHeader = new Label(local.get("playedTime"), Ui.defaultStyle);
        timeHeader.setSize(w3, itemHeight);
        timeHeader.setPosition(x3, y);
        timeHeader.setAlignment(Align.center);

        groupEx.addActor(tableHeader);
        groupEx.addActor(nameHeader);
        groupEx.addActor(timeHeader);

        //items rows
        length = 5;
        this.names = new Label[length];
        times = new Label[length];
        y = tableHeader.getY() - paddingY;
        for (int i = 0; i < length; i++) {
            y -= itemHeight;

            Label rankLabel = new Label((i + 1) + ".", Ui.defaultStyle);
            rankLabel.setSize(w1, itemHeight);
            rankLabel.setAlignment(Align.center);
            rankLabel.setPosition(x, y);

            // These placeholder texts match the ones validateHighScore writes into empty slots.
            Label nameLabel = new Label("--", Ui.bigTitle);
            nameLabel.setSize(w2, itemHeight);
            nameLabel.setPosition(x2, y);
            nameLabel.setAlignment(Align.center);

            Label timeLabel = new Label("-- : --", Ui.defaultStyle);
            timeLabel.setSize(w3, itemHeight);
            timeLabel.setPosition(x3, y);
            timeLabel.setAlignment(Align.center);
            names[i] = nameLabel;
            times[i] = timeLabel;

            groupEx.addActor(rankLabel);
            groupEx.addActor(nameLabel);
            groupEx.addActor(timeLabel);
        }

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!clickable) return;
        Actor actor = event.getListenerActor();
        int index = Integer.parseInt(actor.getName());
        if (index == 0) return;
        clickable = false;
        // The close id plays its own sound; the action then runs at once, with no press animation.
        if (index == closeIndex) main.handler.sound.close();
        else main.handler.sound.click();
        processAction(index);
    }

    @Override
    public void processAction(int index) {
        switch (index) {
            case closeIndex:
                hide();
                break;
            // Only the first three tab ids are handled. A tab click turns input back on because
            // the popup stays open, while close leaves it off through the fade-out.
            case tabFirstIndex + 0:
            case tabFirstIndex + 1:
            case tabFirstIndex + 2: {
                validateHighScore(index - tabFirstIndex);
                clickable = true;
                break;
            }
        }
    }

    private void validateHighScore(int index) {
        // Negative levels, such as the initial -1, fall back to the first tab.
        if (index < 0) index = 0;
        // Returns early when the level is already selected, so rows and tab colours are rewritten
        // only on a level change; showing again at the same level keeps the existing row text.
        if (index == currentDifficultyLevel) return;
        currentDifficultyLevel = index;

        for (int i = 0; i < tabBtns.length; i++) {
            Label btn = tabBtns[i];
            // The selected tab is yellow at 1.2× font scale; the others are light gray at scale 1.
            if (i == index) {
                btn.setColor(Color.YELLOW);
                btn.setFontScale(1.2f);
            } else {
                btn.setColor(Color.LIGHT_GRAY);
                btn.setFontScale(1);
            }
        }

        Array<ScoreData> dataArray = main.handler.highScoreList.scores[index];
        int length = dataArray.size;

        // Rows are filled in list order; e.g. a list of 2 scores fills ranks 1 and 2 and resets
        // ranks 3 to 5 to the placeholders.
        for (int i = 0; i < times.length; i++) {
            if (i < length) {
                ScoreData data = dataArray.get(i);
                times[i].setText(TextFormat.getTime(data.time));
                names[i].setText(data.factoryName);
            } else {
                times[i].setText("-- : --");
                names[i].setText("--");
            }
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    void show() {
        validateHighScore(currentDifficultyLevel);
        clickable = false;
        // Alpha is reset to 0 first so every show starts transparent; the backdrop then fades to
        // 65% over one second while the whole group fades in over 0.2 s.
        visibleBg.getColor().a = 0;
        visibleBg.clearActions();
        groupEx.clearActions();
        visibleBg.addAction(Actions.alpha(0.65f, 1f));
        main.stage.addActor(groupEx);
        groupEx.getColor().a = 0;
        // Clicks are enabled only as the last step of the fade-in, so taps during the fade are
        // ignored.
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));
    }

    void hide() {
        groupEx.clearActions();
        // Clearing actions first drops a pending fade-in together with its clickable step, so
        // hiding during the fade-in cannot turn input back on; removeActor detaches the group once
        // the fade-out ends.
        groupEx.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()));
    }
}
