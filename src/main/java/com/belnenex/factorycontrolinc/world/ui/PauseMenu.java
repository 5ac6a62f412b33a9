/*
 * Builds and drives the in-game pause overlay. prepare lays out a dimmed backdrop, a centered
 * panel, a title and five stacked buttons, and adds a separate full-screen exitBg to the stage.
 * Each clickable actor is named with an index: clicked parses that name, plays a press animation
 * and then hands the index on, and processAction dispatches it to resume, floor style, settings or
 * save. Saving passes this object as the load handler, so gameDataSaved ends the flow, either by
 * re-enabling clicks or by fading to exitBg and returning to the main menu.
 */
package com.belnenex.factorycontrolinc.world.ui;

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
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;

public final class PauseMenu extends UIX implements FileLoader.DataLoadHandler {
    //main idx
    private static final int resumeIndex = 1, floorColorIndex = 2, settingIndex = 3,
            saveIndex = 4, saveQuitIndex = 5, resumeGameIndex = 6, saveDoneIndex = 7;
    private Image bg, exitBg;
    /**
     * Set when a save starts and read in gameDataSaved to choose between staying paused and
     * leaving to the main menu.
     */
    private boolean quitGame;

    PauseMenu(GameWorld world, UiHandler ui) {
        super(world, ui);
    }

    @Override
    public void prepare() {
        groupEx = new GroupEx();
        groupEx.setVisible(false);
        final I18NBundle local = world.handler.local;
        // exitBg sits directly on the stage, outside groupEx, so it stays on screen while the
        // group fades out after a save-and-quit.
        exitBg = new Image(skin.getDrawable("black"));
        // Named 0 so that clicked parses it and returns early without consuming the clickable
        // flag.
        exitBg.setName("0");
        exitBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        exitBg.setVisible(false);
        exitBg.addListener(this);
        ui.stage.addActor(exitBg);
        bg = new Image(skin.getDrawable("black"));
        bg.setName("0");
        bg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        bg.setPosition(0, 0);
        bg.addListener(this);
        final Image bgImg = new Image(skin.getDrawable("popup_bg"));
        // The 622 by 766 panel is centered in the world, and its top edge is the reference for the
        // title and button column below.
        bgImg.setSize(622, 766);
        bgImg.setPosition(viewport.getWorldWidth() / 2f - bgImg.getWidth() * 0.5f,
                viewport.getWorldHeight() / 2f - bgImg.getHeight() * 0.5f);
        bgImg.setTouchable(Touchable.disabled);
        final Label title = new Label(local.get("pausedMenu"), Ui.bigTitle);
        title.setSize(bgImg.getWidth() - 40, 64);
        // The title is 582 wide, with a margin of 20 on each side, and its bottom sits 75 below
        // the panel top.
        title.setPosition(bgImg.getX() + 20, bgImg.getTop() - 64 - 16 + 5);
        title.setColor(Color.YELLOW);
        title.setAlignment(Align.center);
        final TextButton resumeBtn = new TextButton(local.get("resume"), Ui.btnStyle);
        resumeBtn.setName("" + resumeIndex);
        final int btnW = 500, btnH = 100;
        resumeBtn.setSize(btnW, btnH);
        // Buttons stack downward 120 apart (100 tall plus a gap of 20). Relative to the panel top,
        // resume sits at top-220, then top-340, top-460 and top-580, with save-and-quit at
        // top-700. Its bottom is then 66 above the panel bottom at top-766.
        resumeBtn.setPosition(viewport.getWorldWidth() / 2f - resumeBtn.getWidth() * 0.5f,
                title.getY() - 5 - btnH - 40);
        resumeBtn.getLabel().setAlignment(Align.center);
        resumeBtn.addListener(this);
        // A centered origin makes the press scale shrink around the button's middle rather than
        // its corner.
        resumeBtn.setOrigin(Align.center);
        resumeBtn.getLabel().setColor(Color.GREEN);
        final TextButton floorColorBtn = new TextButton(local.get("floorStyle"), Ui.btnStyle);
        floorColorBtn.setName("" + floorColorIndex);
        floorColorBtn.setSize(btnW, btnH);
        floorColorBtn.setPosition(resumeBtn.getX(), resumeBtn.getY() - btnH - 20);
        floorColorBtn.getLabel().setAlignment(Align.center);
        floorColorBtn.addListener(this);
        floorColorBtn.setOrigin(Align.center);
        final TextButton settingBtn = new TextButton(local.get("setting"), Ui.btnStyle);
        settingBtn.setName("" + settingIndex);
        settingBtn.setSize(btnW, btnH);
        settingBtn.setPosition(resumeBtn.getX(), floorColorBtn.getY() - btnH - 20);
        settingBtn.getLabel().setAlignment(Align.center);
        settingBtn.addListener(this);
        settingBtn.setOrigin(Align.center);
        final TextButton saveBtn = new TextButton(local.get("save"), Ui.btnStyle);
        saveBtn.setName("" + saveIndex);
        saveBtn.setSize(btnW, btnH);
        saveBtn.setPosition(resumeBtn.getX(), settingBtn.getY() - btnH - 20);
        saveBtn.getLabel().setAlignment(Align.center);
        saveBtn.addListener(this);
        saveBtn.setOrigin(Align.center);
        final TextButton saveQuitBtn = new TextButton(local.get("saveQuit"), Ui.btnStyle);
        saveQuitBtn.setName("" + saveQuitIndex);
        saveQuitBtn.setSize(btnW, btnH);
        saveQuitBtn.setPosition(resumeBtn.getX(), saveBtn.getY() - btnH - 20);
        saveQuitBtn.getLabel().setAlignment(Align.center);
        saveQuitBtn.addListener(this);
        saveQuitBtn.setOrigin(Align.center);
        saveQuitBtn.getLabel().setColor(Color.ORANGE);
        // Add order sets draw order: the backdrop first, then the panel and title, then the
        // buttons on top.
        groupEx.addActor(bg);
        groupEx.addActor(bgImg);
        groupEx.addActor(title);
        groupEx.addActor(resumeBtn);
        groupEx.addActor(floorColorBtn);
        groupEx.addActor(settingBtn);
        groupEx.addActor(saveBtn);
        groupEx.addActor(saveQuitBtn);
        ui.stage.addActor(groupEx);
    }

    @Override
    public void clicked(final InputEvent event, final float x, final float y) {
        if (clickable) {
            final Actor a = event.getListenerActor();
            // Every listening actor's name must be an integer string, or parseInt throws.
            final int idx = Integer.parseInt(a.getName());
            // Background clicks return before clickable is cleared, so they neither block nor
            // trigger anything.
            if (idx == 0) return;
            // Cleared before the animation, so further clicks are ignored until a case or show
            // re-enables it.
            clickable = false;
            sound.click();
            a.clearActions();
            // The press feedback scales to 0.95 and back over 0.2 s in total, and the final step
            // hands idx on only after that.
            a.addAction(Actions.sequence(ActionX.transform(true), Actions.scaleTo(0.95f, 0.95f, 0.1f),
                    Actions.scaleTo(1f, 1f, 0.1f), ActionX.transform(false), ActionX.process(this, idx)));
        }
    }

    @Override
    public void processAction(final int idx) {
        switch (idx) {
            case resumeIndex:
                // The world is not resumed here directly; resumeGameIndex is handed to hide
                // instead.
                hide(resumeGameIndex);
                break;
            case floorColorIndex:
                hide(0);
                ui.floorColorUi.show();
                break;
            case settingIndex:
                // The settings panel opens over this menu, which stays visible, so clicks are
                // re-enabled at once.
                world.handler.screens.mainMenu.settingUi.show(ui.stage, true);
                clickable = true;
                break;
            case saveIndex:
            case saveQuitIndex:
                // Must be set before saveGame, since gameDataSaved reads it. clickable stays false
                // until that callback runs.
                quitGame = idx == saveQuitIndex;
                ui.showSavingLoading(true, 0);
                world.saveGame(0, this, 0);
                break;
            case resumeGameIndex:
                world.setGameRunning(true);
                break;
            case saveDoneIndex:
                groupEx.setVisible(false);
                // Reached from the exitBg fade in gameDataSaved. It hides the group before
                // switching screens.
                world.handler.setScreen(world.handler.screens.mainMenu);
                break;
        }
    }

    @Override
    public void show() {
        groupEx.setVisible(true);
        // The backdrop restarts from transparent and dims to 0.65 over 0.5 s, slower than the 0.2
        // s group fade-in, after which clicks are re-enabled.
        bg.getColor().a = 0;
        bg.clearActions();
        bg.addAction(Actions.alpha(0.65f, 0.5f));
        groupEx.clearActions();
        groupEx.getColor().a = 0;
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));
    }

    @Override
    public void hide(final int idx) {
        // Clicks stay blocked for the whole fade, and idx travels on to the closing ActionX.hide
        // step.
        clickable = false;
        groupEx.clearActions();
        groupEx.addAction(Actions.sequence(Actions.fadeOut(0.2f), ActionX.hide(this, idx, false, 0)));
    }

    @Override
    public void reset() {
        // Drops any running fade and hides both the group and exitBg at once, with clicks
        // disabled.
        clickable = false;
        groupEx.clearActions();
        groupEx.setVisible(false);
        exitBg.setVisible(false);
    }

    @Override
    public void gameDataSaved(final int slot) {
        ui.showSavingLoading(false, 0);
        if (quitGame) {
            // hide disables clicks, but the clearActions below replaces its fade sequence with one
            // that fades the group and then makes it invisible.
            hide(0);
            bg.getColor().a = 0;
            groupEx.clearActions();
            groupEx.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
            exitBg.setVisible(true);
            exitBg.clearActions();
            // exitBg starts at 0.65 to match the backdrop's dimming and fades to full black before
            // saveDoneIndex is processed.
            exitBg.getColor().a = 0.65f;
            exitBg.addAction(Actions.sequence(Actions.fadeIn(0.3f), ActionX.process(this, saveDoneIndex, 0.2f)));
        } else clickable = true;
    }

    /**
     * Fades out and hides the exitBg that the save-and-quit flow leaves fully black.
     */
    public void hideExitBg() {
        exitBg.clearActions();
        exitBg.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.visible(false)));
    }

    @Override
    public void failedToLoad(final int slot) {

    }

    @Override
    public void gameDataLoaded(final int slot) {

    }
}
