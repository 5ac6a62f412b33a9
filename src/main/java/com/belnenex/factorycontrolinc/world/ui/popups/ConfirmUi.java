/*
 * Provides a shared modal dialog that shows a message with either Yes/No buttons or a single OK
 * button, and reports the outcome to a ConfirmUiListener along with a caller-chosen code. Callers
 * open it through showYesNo or showInfo. These store the listener and code, set the text, toggle
 * which buttons are visible, and add the dimming layer and the panel to a stage. A button press
 * hides the dialog and then calls back; the code lets one listener tell several pending questions
 * apart.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;

public final class ConfirmUi extends UIX {
    private Image visibleBg;
    private TextButton okBtn, noBtn, yesBtn;
    private Label msgLabel;
    /**
     * Listener and code from the most recent show call; a new call overwrites them, so only the
     * latest caller gets the answer.
     */
    private ConfirmUiListener listener;
    private int code;
    private static final int yesIndex = 1, noIndex = 2, okIndex = 3;

    public ConfirmUi(GameWorld world, UiHandler handler) {
        super(world, handler);
    }

    @Override
    public void prepare() {
        I18NBundle local = world.handler.local;

        groupEx = new GroupEx();

        float centerX = viewport.getWorldWidth() / 2;

        // Full-screen dimming layer kept outside groupEx and added to the stage first, so it draws
        // beneath the panel. It is named "0" with a listener so taps on it are swallowed without
        // closing the dialog.
        visibleBg = new Image(skin.getDrawable("black"));
        visibleBg.setName("0");
        visibleBg.setPosition(0, 0);
        visibleBg.addListener(this);

        // bg
        Image bg = new Image(skin.getDrawable("popup_bg_no_title"));
        bg.setSize(800, 350);
        bg.setPosition(centerX, viewport.getWorldHeight() / 2f, Align.center);

        msgLabel = new Label("", ui.defaultStyle);
        msgLabel.setSize(bg.getWidth() - 54, 180);
        msgLabel.setPosition(centerX, bg.getTop() - 27, Align.top);
        msgLabel.setAlignment(Align.center);
        msgLabel.setFontScale(1.1f);
        msgLabel.setWrap(true);

        // yes Btn
        yesBtn = new TextButton(local.get("yesBtn"), skin);
        yesBtn.setName("" + yesIndex);
        yesBtn.setSize(260, 90);
        // Yes ends 50 left of centre and No starts 50 right of it, leaving a 100 gap; OK is
        // centred on the same baseline and is only shown when the other two are hidden.
        yesBtn.setPosition(centerX - 50, bg.getY() + 26, Align.bottomRight);
        yesBtn.addListener(this);

        noBtn = new TextButton(local.get("noBtn"), skin);
        noBtn.setName("" + noIndex);
        noBtn.setSize(yesBtn.getWidth(), yesBtn.getHeight());
        noBtn.setPosition(centerX + 50, yesBtn.getY(), Align.bottomLeft);
        noBtn.addListener(this);

        // ok btn
        okBtn = new TextButton(local.get("ok"), skin);
        okBtn.setName("" + okIndex);
        okBtn.setSize(260, yesBtn.getHeight());
        okBtn.setPosition(centerX, yesBtn.getY(), Align.bottom);
        okBtn.addListener(this);

        groupEx.addActor(bg);
        groupEx.addActor(msgLabel);
        groupEx.addActor(yesBtn);
        groupEx.addActor(noBtn);
        groupEx.addActor(okBtn);
        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (clickable) {
            Actor actor = event.getListenerActor();
            int id = Integer.parseInt(actor.getName());
            if (id == 0) return;
            // clickable is not restored here; the dialog closes, and the next show turns input
            // back on after its fade.
            clickable = false;
            sound.click();
            processAction(id);
        }
    }

    @Override
    public void processAction(int id) {
        switch (id) {
            case noIndex: {
                // Hiding before calling back lets the listener open this same dialog again from
                // inside its callback without that new dialog being removed afterwards.
                hide(0);

                if (listener != null)
                    listener.confirmUiResult(false, code);
                break;
            }
            case yesIndex: {
                hide(0);

                if (listener != null)
                    listener.confirmUiResult(true, code);
                break;
            }
            case okIndex: {
                hide(0);

                if (listener != null) {
                    listener.confirmUiClosed(code);
                }
                break;
            }
        }
    }

    @Override
    public void show() {
        clickable = false;

        // fade animation
        groupEx.clearActions();
        groupEx.getColor().a = 0f;
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));

        // Sized on every show so the layer covers the current world size; it fades to 0.8 alpha
        // over one second while the panel fades in over 0.2 s.
        visibleBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        visibleBg.clearActions();
        visibleBg.getColor().a = 0f;
        visibleBg.addAction(Actions.alpha(0.8f, 1f));
    }

    @Override
    public void hide(int id) {
        groupEx.remove();
        visibleBg.remove();
    }

    @Override
    public void reset() {
        // Clears pending actions as well, so a queued clickable action cannot fire after the
        // dialog is gone.
        groupEx.clearActions();
        groupEx.remove();
        visibleBg.clearActions();
        visibleBg.remove();
    }

    /**
     * Uses the UI handler's stage; the overload that takes a Stage lets the dialog be shown on
     * another stage.
     */
    public void showYesNo(ConfirmUiListener listener, CharSequence text, int code) {
        showYesNo(ui.stage, listener, text, code);
    }

    public void showYesNo(Stage stage, ConfirmUiListener listener, CharSequence text, int code) {
        this.listener = listener;
        this.code = code;

        msgLabel.setText(text);
        yesBtn.setVisible(true);
        noBtn.setVisible(true);
        okBtn.setVisible(false);

        // popup
        stage.addActor(visibleBg);
        stage.addActor(groupEx);
        show();
    }

    public void showInfo(Stage stage, ConfirmUiListener listener, CharSequence text, int code) {
        this.listener = listener;
        this.code = code;

        msgLabel.setText(text);
        yesBtn.setVisible(false);
        noBtn.setVisible(false);
        okBtn.setVisible(true);

        stage.addActor(visibleBg);
        stage.addActor(groupEx);
        show();
    }

    public void showInfo(ConfirmUiListener listener, CharSequence text, int code) {
        showInfo(ui.stage, listener, text, code);
    }

    public interface ConfirmUiListener {
        void confirmUiResult(boolean result, int code);

        void confirmUiClosed(int code);
    }
}
