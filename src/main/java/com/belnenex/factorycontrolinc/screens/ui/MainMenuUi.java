/*
 * Builds and animates the main menu. It adds a black cover image and a group to the menu screen's
 * stage; the group holds a background strip, two logos, a column of four central buttons and four
 * side buttons. Every button uses this object as its click listener. A click plays a sound, runs a
 * short press animation and then, through process, passes the number parsed from the button's name
 * to processAction. The clickable flag gates input: each click clears it, and it is set again by
 * show, by setClickable, or by the handlers that keep the menu on screen.
 */
package com.belnenex.factorycontrolinc.screens.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.screens.MainMenu;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionHandler;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static com.belnenex.factorycontrolinc.utils.ui.ActionX.process;
import static com.belnenex.factorycontrolinc.utils.ui.ActionX.transform;

//here is the code for loading main menu screen
public class MainMenuUi extends ClickListener implements ActionHandler {
    private final MainMenu main;
    private final ExtendViewport viewport;
    private final Skin skin;
    private TextButton moreGamesBtn;
    private TextButton removeAdBtn;
    /**
     * Starts false, so clicks are ignored until show or setClickable sets it.
     */
    private boolean clickable;
    private TextButton continueBtn;
    /**
     * Position in the saved game list that the load-selected-game action reads; startGame stores
     * it before deferring that action.
     */
    private int loadGameIndex;
    private Image bgStrip;
    private Image controlLogo, factoryLogo;
    private GroupEx groupEx;
    private Image bg;
    private TextButton feedbackBtn;
    private FeedbackUi feedbackUi;
    /**
     * Buttons carry these ids as decimal strings in their names, and clicked parses them back, so
     * each must stay unique and be handled in processAction. Ids 11 to 13 belong to no button and
     * arrive only through startGame.
     */
    private static final int playIndex = 2, continueIndex = 1, highScoreIndex = 3, settingIndex = 4;
    private static final int continueGameIndex = 11, loadSelectedGameIndex = 12, removeAdIndex = 5;
    private static final int moreGameIndex = 7, reportBugIndex = 8, rateGameIndex = 6;
    static final int createNewGameIndex = 13;
    private TextButton rateBtn;
    private boolean showRateBtn;

    public MainMenuUi(MainMenu main) {
        this.main = main;
        viewport = main.handler.viewport;
        skin = main.skin;
        // Defaults to true when the preference has never been written.
        showRateBtn = main.handler.preferences.getBoolean("show_rate_btn", true);
        prepare();
    }

    private void prepare() {
        groupEx = new GroupEx();
        I18NBundle local = main.handler.local;
        bg = new Image(skin.getDrawable("black"));
        bg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());

        bgStrip = new Image(skin.getDrawable("bg_strip"));
        bgStrip.setTouchable(Touchable.disabled);

        factoryLogo = new Image(skin.getDrawable("factory_logo"));
        factoryLogo.setSize(factoryLogo.getWidth() * 1.3f, factoryLogo.getHeight() * 1.3f);
        factoryLogo.setOrigin(Align.center);

        controlLogo = new Image(skin.getDrawable("control_logo"));
        controlLogo.setSize(controlLogo.getWidth() * 1.3f, controlLogo.getHeight() * 1.3f);
        controlLogo.setOrigin(Align.center);

        // Puts the factory logo's top where both logos plus 560 units reserved for the buttons are
        // centred vertically; with world height 1920 and logo heights 200 and 150, logoY is 960 +
        // (200 + 150 + 560) * 0.5 = 1415.
        float logoY = (viewport.getWorldHeight() * 0.5f) + (factoryLogo.getHeight() + controlLogo.getHeight() + 560) * 0.5f;
        factoryLogo.setPosition(viewport.getWorldWidth() * 0.5f, logoY, Align.top);

        // Bottom edge of the factory logo, where the control logo hangs from.
        float y = logoY - factoryLogo.getHeight();
        controlLogo.setPosition(viewport.getWorldWidth() * 0.5f, y, Align.top);

        float h1 = controlLogo.getHeight();
        float gap = 20f;
        continueBtn = new TextButton(local.get("continue"), Ui.btnStyle);
        continueBtn.setName("" + continueIndex);
        continueBtn.setSize(500, 120);
        // Top of the continue button sits gap units below the control logo's bottom edge.
        continueBtn.setPosition(viewport.getWorldWidth() * 0.5f, y - (h1 + gap), Align.top);
        continueBtn.getLabel().setAlignment(Align.center);
        continueBtn.addListener(this);
        // Hidden until show finds at least one saved game.
        continueBtn.setVisible(false);
        continueBtn.setOrigin(Align.center);

        TextButton playBtn = new TextButton(local.get("play"), Ui.btnStyle);
        playBtn.setName("" + playIndex);
        playBtn.setSize(500, 120);
        // Align.topLeft puts this button's top edge gap units under the continue button's bottom
        // edge, with the same x. The column is laid out even while continue is hidden, so its slot
        // stays empty.
        playBtn.setPosition(continueBtn.getX(), continueBtn.getY() - gap, Align.topLeft);
        playBtn.getLabel().setAlignment(Align.center);
        playBtn.addListener(this);
        playBtn.setOrigin(Align.center);

        TextButton highScoresBtn = new TextButton(local.get("highScores"), Ui.btnStyle);
        highScoresBtn.setName("" + highScoreIndex);
        highScoresBtn.setSize(500, 120);
        highScoresBtn.setPosition(continueBtn.getX(), playBtn.getY() - gap, Align.topLeft);
        highScoresBtn.getLabel().setAlignment(Align.center);
        highScoresBtn.addListener(this);
        highScoresBtn.setOrigin(Align.center);

        TextButton settingBtn = new TextButton(local.get("setting"), Ui.btnStyle);
        settingBtn.setName("" + settingIndex);
        settingBtn.setSize(500, 120);
        settingBtn.setPosition(continueBtn.getX(), highScoresBtn.getY() - gap, Align.topLeft);
        settingBtn.getLabel().setAlignment(Align.center);
        settingBtn.addListener(this);
        settingBtn.setOrigin(Align.center);

        removeAdBtn = new TextButton(local.get("removeAds"), Ui.btnStyle);
        removeAdBtn.setName("" + removeAdIndex);
        // Only y is fixed here; show sets x each time the menu appears.
        removeAdBtn.setY(100);
        removeAdBtn.setSize(500, 120);
        removeAdBtn.addListener(this);
        removeAdBtn.setOrigin(Align.center);
        removeAdBtn.getLabel().setColor(0, 0.8f, 0.9f, 1f);

        moreGamesBtn = new TextButton(local.get("moreGames"), Ui.btnStyle);
        moreGamesBtn.setName("" + moreGameIndex);
        moreGamesBtn.setSize(500, 120);
        moreGamesBtn.addListener(this);
        moreGamesBtn.setOrigin(Align.center);
        moreGamesBtn.getLabel().setColor(0, 0.8f, 0.9f, 1f);

        feedbackBtn = new TextButton(local.get("sendFeedback"), Ui.btnStyle);
        feedbackBtn.setName("" + reportBugIndex);
        feedbackBtn.setSize(500, 120);
        feedbackBtn.addListener(this);
        feedbackBtn.setOrigin(Align.center);
        feedbackBtn.getLabel().setColor(Color.ORANGE);
        // A localized label taller than the button makes it 140 high; show places it by its
        // top-left corner, so the extra height goes downward.
        if (feedbackBtn.getLabel().getPrefHeight() > 120)
            feedbackBtn.setHeight(140);

        rateBtn = new TextButton(local.get("rateGame"), Ui.btnStyle);
        rateBtn.setName("" + rateGameIndex);
        rateBtn.setSize(500, 120);
        rateBtn.addListener(this);
        rateBtn.setOrigin(Align.center);
        rateBtn.getLabel().setColor(0, 0.8f, 0.9f, 1f);

        // Add order is draw order, so the strip goes first and stays behind the logos and buttons.
        groupEx.addActor(bgStrip);
        groupEx.addActor(factoryLogo);
        groupEx.addActor(controlLogo);
        groupEx.addActor(continueBtn);
        groupEx.addActor(playBtn);
        groupEx.addActor(highScoresBtn);
        groupEx.addActor(settingBtn);
        groupEx.addActor(removeAdBtn);
        groupEx.addActor(rateBtn);
        groupEx.addActor(moreGamesBtn);
        groupEx.addActor(feedbackBtn);

        // The cover is added before the group, so it draws beneath it.
        main.stage.addActor(bg);
        main.stage.addActor(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // The flag is cleared at once, so further taps during the press animation are ignored.
        if (clickable) {
            clickable = false;
            main.handler.sound.click();
            Actor target = event.getListenerActor();
            // Clears any slide-in still running on this button. The press then scales to 0.95 and
            // back over 0.2 seconds before process delivers the id.
            target.clearActions();
            target.addAction(sequence(transform(true), scaleTo(0.95f, 0.95f, 0.1f), scaleTo(1f, 1f, 0.1f)
                    , transform(false), process(this, Integer.parseInt(target.getName()))));
        }
    }

    @Override
    public void processAction(int id) {
        // Handlers that stay on the menu set clickable again. The ones that leave it (continue,
        // 11, 12, 13) do not, so input stays off while the game screen takes over.
        switch (id) {
            case playIndex:
                main.loadGameUi.show();
                clickable = true;
                break;
            case highScoreIndex:
                main.highScoreUI.show();
                clickable = true;
                break;
            case continueIndex:
                // Fades the menu out and defers id 11, which does the actual loading.
                startGame(continueGameIndex, 0);
                break;
            case continueGameIndex://continue game
                // Prefers the game already held by the game world, then the last entry in the
                // saved list. With neither, continue is hidden and show runs again, which also
                // re-enables clicks.
                String fileName = null;
                if (main.handler.screens.gameWorld.data != null) {
                    fileName = main.handler.screens.gameWorld.data.fileName;
                } else if (main.handler.savedGameList.games.size > 0) {
                    fileName = main.handler.savedGameList.games.get(main.handler.savedGameList.games.size - 1).fileName;
                }
                if (fileName != null) {
                    main.handler.setScreen(main.handler.screens.gameWorld);
                    main.handler.screens.gameWorld.loadSavedGame(fileName);
                } else {
                    continueBtn.setVisible(false);
                    show();
                }
                break;
            case loadSelectedGameIndex://load selected game
                main.handler.setScreen(main.handler.screens.gameWorld);
                // loadGameIndex must be a valid position in games, as set by the preceding
                // startGame call.
                main.handler.screens.gameWorld.loadSavedGame(main.handler.savedGameList.games.get(loadGameIndex).fileName);
                break;
            case createNewGameIndex://create new game
                main.handler.setScreen(main.handler.screens.gameWorld);
                // The new game takes its name from the load game UI's text field and its
                // difficulty from the saved game list.
                main.handler.screens.gameWorld.createNewGame(main.loadGameUi.gameNameField.getText(),
                        main.handler.savedGameList.difficultyLevel);
                break;
            case settingIndex:
                main.settingUi.show(main.stage, false);
                clickable = true;
                break;
            case removeAdIndex:
                // The loading screen covers the stage while the purchase request runs; clicks are
                // re-enabled immediately.
                main.loadingScreen.show(main.stage);
                main.handler.platformCallListener.purchaseRemoveAds(false);
                clickable = true;
                break;
            case moreGameIndex:
                // iOS devices open one store page and every other platform type opens the other.
                if (Gdx.app.getType() == Application.ApplicationType.iOS)
                    Gdx.net.openURI("https://appstore.example/us/developer/sample-studio/id0000000000");
                else Gdx.net.openURI("https://playstore.example/store/apps/developer?id=Sample+Studio");
                clickable = true;
                break;
            case reportBugIndex:
                // Created on first use and reused after that.
                if (feedbackUi == null)
                    feedbackUi = new FeedbackUi(main.handler, skin, viewport);
                feedbackUi.show(main.stage);
                clickable = true;
                break;
            case rateGameIndex:
                main.openRatingLink();
                clickable = true;
                break;
            // Id 0 only re-enables clicks.
            case 0:
                clickable = true;
                break;
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Every animated actor is reset because show can run many times. clearActions comes before
     * repositioning so a leftover moveTo cannot drag an actor back.
     */
    public void show() {
        bg.getColor().a = 1;
        bg.clearActions();
        bg.setVisible(true);
        bg.addAction(sequence(fadeOut(0.5f), visible(false)));

        groupEx.setVisible(true);
        // Alpha is zeroed first, otherwise fadeIn would start from whatever value the group had.
        groupEx.getColor().a = 0;
        groupEx.addAction(fadeIn(0.3f));

        clickable = true;
        continueBtn.setVisible(main.handler.savedGameList.games.size > 0);

        removeAdBtn.clearActions();
        removeAdBtn.setVisible(main.handler.showAds);
        if (removeAdBtn.isVisible()) {
            // Starts just past the right edge and slides so 22 units hang off it; with world width
            // 1080 and button width 500 it ends at x = 602, right edge 1102.
            removeAdBtn.setX(viewport.getWorldWidth());
            removeAdBtn.addAction(moveTo(viewport.getWorldWidth() - removeAdBtn.getWidth() + 22, removeAdBtn.getY(), 0.25f));
        }

        moreGamesBtn.clearActions();
        // Side buttons start fully off the left edge and slide to x = -22, leaving 22 units
        // hidden. Feedback's top is 50 below more-games' bottom, and rate sits 50 below feedback's
        // bottom.
        moreGamesBtn.setPosition(-moreGamesBtn.getWidth(), viewport.getWorldHeight() - 100f, Align.topLeft);
        moreGamesBtn.addAction(moveTo(-22, moreGamesBtn.getY(), 0.25f));

        feedbackBtn.clearActions();
        feedbackBtn.setPosition(-feedbackBtn.getWidth(), moreGamesBtn.getY() - 50f, Align.topLeft);
        feedbackBtn.addAction(moveTo(-22, feedbackBtn.getY(), 0.25f));

        // Visibility follows the stored flag; the slide runs only when it is shown.
        rateBtn.setVisible(showRateBtn);
        rateBtn.clearActions();
        if (showRateBtn) {
            rateBtn.setPosition(-rateBtn.getWidth(), feedbackBtn.getY() - 50f, Align.topLeft);
            rateBtn.addAction(moveTo(-22, rateBtn.getY(), 0.25f));
        }

        factoryLogo.clearActions();
        factoryLogo.setScale(0);
        factoryLogo.addAction(scaleTo(1f, 1f, 0.3f, Interpolation.swingOut));

        controlLogo.clearActions();
        controlLogo.setScale(0);
        controlLogo.addAction(sequence(delay(0.2f), scaleTo(1f, 1f, 0.3f, Interpolation.swingOut)));

        bgStrip.clearActions();
        // The strip starts 100 wide and centred. Over 0.4 seconds it moves left 320 and widens by
        // 640 to 740, so its centre stays at half the world width.
        bgStrip.setSize(100, viewport.getWorldHeight());
        bgStrip.getColor().a = 0f;
        bgStrip.setPosition(viewport.getWorldWidth() * 0.5f - 50f, 0);
        bgStrip.addAction(parallel(moveBy(-320, 0, 0.4f), sizeBy(640, 0, 0.4f), fadeIn(0.2f)));
    }

    /**
     * Disables clicks, fades the black cover in and the group out, then queues process on the
     * group with the action id and 0.5. The two group actions run concurrently because actor
     * actions all run at once.
     */
    public void startGame(int action, int loadGameIndex) {
        this.loadGameIndex = loadGameIndex;
        clickable = false;
        bg.setVisible(true);
        bg.getColor().a = 0;
        bg.clearActions();
        bg.addAction(fadeIn(0.4f));

        groupEx.clearActions();
        groupEx.addAction(fadeOut(0.2f));
        groupEx.addAction(process(this, action, 0.5f));
    }

    /**
     * Only disables input; the menu actors stay as they are.
     */
    public void hide() {
        clickable = false;
    }

    public void showContinueButton(boolean visible) {
        continueBtn.setVisible(visible);
    }

    /**
     * Only hiding is handled: the button slides past the right edge and is then detached from the
     * group. The hasParent check skips the slide once it has been removed.
     */
    public void updateShowAds(boolean show) {
        if (!show) {
            if (removeAdBtn.hasParent()) {
                removeAdBtn.clearActions();
                removeAdBtn.addAction(sequence(moveTo(viewport.getWorldWidth(), removeAdBtn.getY(), 0.2f), removeActor()));
            }
        }
    }

    /**
     * Stores the flag for the next show. While the group is hidden, visibility is simply toggled.
     * While it is visible, a newly shown button slides in and a hidden one disappears at once.
     */
    public void showRateBtn(boolean show) {
        showRateBtn = show;
        if (!groupEx.isVisible()) {
            rateBtn.setVisible(show);
            return;
        }
        if (show) {
            if (!rateBtn.isVisible()) {
                rateBtn.setVisible(true);
                rateBtn.clearActions();
                rateBtn.setPosition(-rateBtn.getWidth(), feedbackBtn.getY() - 50f, Align.topLeft);
                rateBtn.addAction(moveTo(-22, rateBtn.getY(), 0.25f));
            }
        } else {
            if (rateBtn.isVisible()) {
                rateBtn.clearActions();
                rateBtn.setVisible(false);
            }
        }
    }
}
