/*
 * Builds a modal settings panel with a volume slider, vibration and FPS toggles and a language
 * picker, all on one GroupEx that show() adds to a stage and hide() fades out and removes. Each
 * clickable actor's name holds an action index, so clicked() parses the name and hands the index
 * to processAction(). Toggle and slider changes take effect through the handler at once, and
 * volume and vibration are also written to preferences. A language change goes through the game
 * world's confirm dialog, sometimes a save, then an info dialog whose closing exits the app except
 * on iOS.
 */
package com.belnenex.factorycontrolinc.screens.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.handlers.LocalSupport;
import com.belnenex.factorycontrolinc.screens.MainMenu;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.SliderBarX;
import com.belnenex.factorycontrolinc.utils.ui.ToggleButton;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionHandler;
import com.belnenex.factorycontrolinc.world.ui.popups.ConfirmUi;

/**
 * Acts as its own click listener, action handler, slider listener, confirm-dialog listener and
 * save/load callback, so every event from the panel comes back to this one object.
 */
public class SettingUi extends ClickListener implements ActionHandler, SliderBarX.SliderBarXListener, ConfirmUi.ConfirmUiListener, FileLoader.DataLoadHandler {

    private final MainMenu main;
    private final Skin skin;
    private final ExtendViewport viewport;
    /**
     * Gates clicked(); it is false while the panel fades in and after close is pressed, and true
     * again after each non-close action.
     */
    private boolean clickable;
    private GroupEx groupEx;
    private Image bg;
    private SliderBarX soundSlider;
    private ToggleButton vibrationToggle, fpsToggle;
    private SelectBox<String> langSelectBox;
    /**
     * Action indexes that are also stored as actor names; 0 is left for the panel background,
     * which clicked() ignores.
     */
    private static final int closeIndex = 1, soundSliderIndex = 2, vibrationIndex = 3, showFpsIndex = 4,
            langSelectBoxIndex = 5;
    /**
     * Set by show(); when true, a confirmed language change saves the game before the restart
     * message is shown.
     */
    private boolean inGame;

    @Override
    public void failedToLoad(int result) {
    }

    @Override
    public void gameDataLoaded(int result) {
    }

    /**
     * Called once the save started in confirmUiResult finishes, whatever its result; it shows the
     * restart message with code 2, so closing it runs the same exit path as the menu case.
     */
    @Override
    public void gameDataSaved(int result) {
        main.handler.screens.gameWorld.ui.confirmUi.showInfo(getStage(), this,
                main.handler.local.get(Gdx.app.getType() == Application.ApplicationType.iOS ? "langChangeMsgIOS" : "langChangeMsg"), 2);
    }

    public SettingUi(MainMenu main) {
        this.main = main;
        skin = main.skin;
        viewport = main.handler.viewport;
        prepare();
    }

    /**
     * Positions are worked out from the viewport's world size and from the widgets already placed,
     * so the order of construction matters.
     */
    private void prepare() {
        I18NBundle local = main.handler.local;
        float sectionHeight;
        groupEx = new GroupEx();
        bg = new Image(skin.getDrawable("black"));
        // A full-screen backdrop named with the close index, so a click outside the panel closes
        // it.
        bg.setName(closeIndex + "");
        bg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        bg.addListener(this);
        Image mainBg = new Image(skin.getDrawable("popup_bg"));
        // Named "0" so a click on the panel is parsed to index 0 and dropped instead of reaching
        // the backdrop and closing the dialog.
        mainBg.setName("0");
        mainBg.setSize(650, 578);
        // Centres the 650x578 panel in the world; on a 1280x720 world it sits at (315, 71).
        mainBg.setPosition(viewport.getWorldWidth() / 2 - mainBg.getWidth() / 2, viewport.getWorldHeight() / 2 - mainBg.getHeight() / 2);
        mainBg.addListener(this);

        Label titleLabel = new Label(local.get("setting"), Ui.bigTitle);
        titleLabel.setSize(mainBg.getWidth() - 50, 64);
        // Top edge of the 64-high title is 17 below the panel's top, since its bottom is placed 81
        // below.
        titleLabel.setPosition(mainBg.getX() + 25, mainBg.getTop() - 81);
        titleLabel.setColor(Color.YELLOW);
        titleLabel.setAlignment(Align.center);
        float padding = mainBg.getX() + 30;
        soundSlider = new SliderBarX(local.get("sound"), soundSliderIndex, skin, this, 16);
        sectionHeight = 120;
        soundSlider.setSize(mainBg.getWidth() - 60, sectionHeight, 30, 52, 10);
        // Each section below is anchored by its top-left corner 20 units under the bottom of the
        // one above it, so the sections stack downwards.
        soundSlider.setPosition(padding, titleLabel.getY() - 20, Align.topLeft);
        vibrationToggle = new ToggleButton(skin, local.get("vib"), 16, 8
                , 20, 15
        );
        vibrationToggle.setName(vibrationIndex + "");
        sectionHeight = 80;
        vibrationToggle.setSize(soundSlider.getWidth(), sectionHeight);
        vibrationToggle.setPosition(padding, soundSlider.getY() - 20, Align.topLeft);
        vibrationToggle.addListener(this);
        fpsToggle = new ToggleButton(skin, local.get("showFps"), 16, 8
                , vibrationToggle.gape, vibrationToggle.sidePadding);
        fpsToggle.setName(showFpsIndex + "");
        sectionHeight = 80;
        fpsToggle.setSize(soundSlider.getWidth(), sectionHeight);
        fpsToggle.setPosition(padding, vibrationToggle.getY() - 20, Align.topLeft);
        fpsToggle.addListener(this);
        Image langBg = new Image(skin.getDrawable("setting_slot_bg"));
        langBg.setSize(fpsToggle.getWidth() + 22, 122);
        // Backdrop is 22 wider than the toggles and shifted 11 left, so it overhangs them by 11 on
        // each side; its top sits 9 below the FPS toggle.
        langBg.setPosition(padding - 11, fpsToggle.getY() - 20 + 11, Align.topLeft);
        Label langLabel = new Label(local.get("lang"), Ui.defaultStyle);
        langLabel.setSize(200, langBg.getHeight());
        langLabel.setPosition(langBg.getX() + fpsToggle.gape + 11, langBg.getY());
        langSelectBox = new SelectBox<String>(skin);
        langSelectBox.setName(langSelectBoxIndex + "");
        langSelectBox.setItems(LocalSupport.langNames);
        langSelectBox.setWidth(langBg.getWidth() / 2 - 30);
        // Set before the change listener is added, so this first selection does not open a confirm
        // dialog.
        langSelectBox.setSelectedIndex(main.handler.langIndex);
        // Puts the select box's right-centre point 23 units left of the backdrop's right-centre
        // point.
        Ui.pos(langBg, Align.right, langSelectBox, Align.right, -23, 0);
        // Inside the anonymous ChangeListener, this means the listener, so the outer object is
        // captured here for the confirm callback.
        final SettingUi confirmUiListener = this;
        langSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                main.handler.sound.click();
                // Also fires when confirmUiResult resets the selection after a "no"; since the
                // index then equals the current language, no second dialog opens.
                if (main.handler.langIndex == langSelectBox.getSelectedIndex()) {
                    return;
                }
                // Code 1 marks this yes/no dialog in confirmUiResult.
                main.handler.screens.gameWorld.ui.confirmUi.
                        showYesNo(getStage(), confirmUiListener
                                , local.format("langChangeConfirm", LocalSupport.langNames[langSelectBox.getSelectedIndex()]), 1);
            }
        });
        // Also a click listener so the box plays the click sound; index 5 has no case in
        // processAction, which then makes clicks possible again.
        langSelectBox.addListener(this);
        groupEx.addActor(bg);
        groupEx.addActor(mainBg);
        groupEx.addActor(titleLabel);
        groupEx.addActor(soundSlider);
        groupEx.addActor(vibrationToggle);
        groupEx.addActor(fpsToggle);
        groupEx.addActor(langBg);
        groupEx.addActor(langLabel);
        groupEx.addActor(langSelectBox);
        // Called once, after every actor has been added.
        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void confirmUiResult(boolean result, int index) {
        if (index == 1) {
            if (result) {
                // On "yes" the language changes first, so the message below is looked up in the
                // new bundle.
                main.handler.changeLanguage(langSelectBox.getSelectedIndex());
                if (inGame) {
                    // The save calls back gameDataSaved, which shows the restart message.
                    main.handler.screens.gameWorld.saveGame(0, this, 1);
                } else {
                    main.handler.screens.gameWorld.ui.confirmUi.showInfo(getStage(), this,
                            main.handler.local.format(Gdx.app.getType() == Application.ApplicationType.iOS ? "langChangeMsgIOS"
                                    : "langChangeMsg", LocalSupport.langNames[langSelectBox.getSelectedIndex()]), 2);
                }

            } else {
                // On "no" the box goes back to the current language, so what it shows stays in
                // line with langIndex.
                langSelectBox.setSelectedIndex(main.handler.langIndex);
            }
            return;
        }
    }

    @Override
    public void confirmUiClosed(int code) {
        if (code == 2) {
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                return;
            }
            Gdx.app.exit();
        }
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!clickable) {
            return;
        }
        // actor names hold their action index
        int index = Integer.parseInt(event.getListenerActor().getName());
        // Checked before clickable is cleared, so a click on the panel background never blocks
        // later clicks.
        if (index == 0) {
            return;
        }
        // Cleared before the action runs so a second click can't start it twice; processAction
        // sets it again unless the panel is closing.
        clickable = false;
        if (index == closeIndex) {
            main.handler.sound.close();
        } else {
            main.handler.sound.click();
        }
        processAction(index);
    }

    /**
     * Also reachable through ActionHandler. Close keeps clicks blocked while the fade-out runs.
     */
    @Override
    public void processAction(int index) {
        switch (index) {
            case closeIndex:
                hide();
                break;
            case vibrationIndex:
                // The toggle's checked state has already flipped by the time this click reaches
                // the panel, and it is read as the new value.
                main.handler.sound.setVibrationOn(vibrationToggle.isChecked());
                main.handler.preferences.putBoolean("vibration", vibrationToggle.isChecked()).flush();
                break;
            case showFpsIndex:
                main.handler.setShowFps(fpsToggle.isChecked());
                break;
        }
        if (index != closeIndex) {
            clickable = true;
        }
    }

    /**
     * Panel parts are re-read from the handler on every show, so changes made elsewhere appear in
     * them.
     */
    public void show(Stage stage, boolean inGame) {
        this.inGame = inGame;
        clickable = false;
        stage.addActor(groupEx);
        // The backdrop fades to 65% opacity over 1 s, while the group as a whole fades in over 0.2
        // s.
        bg.getColor().a = 0;
        bg.clearActions();
        bg.addAction(Actions.alpha(0.65f, 1f));
        groupEx.clearActions();
        groupEx.getColor().a = 0;
        // Clicks stay off until the fade-in ends and the sequence's ActionX.clickable step runs.
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));
        soundSlider.setValue(main.handler.sound.getVolume());
        fpsToggle.setChecked(main.handler.showFps);
        vibrationToggle.setChecked(main.handler.sound.vibrationOn);
    }

    public Stage getStage() {
        // Null when the panel is not on a stage, so the dialogs opened from here need show() to
        // have run.
        return groupEx.getStage();
    }

    private void hide() {
        groupEx.clearActions();
        // The fade-out finishes before the group is taken off the stage; clicks stay off until the
        // next show().
        groupEx.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.removeActor()));
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;

    }

    @Override
    public void sliderBarValueChanged(int index, float value) {
        main.handler.sound.slider();
        main.handler.sound.setVolume(value);
        main.handler.preferences.putFloat("volume", value).flush();
    }
}
