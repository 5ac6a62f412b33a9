/*
 * Shows a modal feedback form: a dimming backdrop, a filtered text area and cancel/send buttons
 * that share one click listener, each identified by the number stored as its actor name. A click
 * plays a short press animation and then passes the number to processAction. That method either
 * closes the form or posts the text through the handler while a loading screen covers the form.
 * The HTTP callbacks move back to the render thread and report through the shared confirm popup,
 * whose close result (1 to keep editing, 2 to close) returns in confirmUiClosed. The clickable
 * flag gates input for the whole cycle.
 */
package com.belnenex.factorycontrolinc.screens.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionHandler;
import com.belnenex.factorycontrolinc.world.ui.popups.ConfirmUi;

public class FeedbackUi extends ClickListener
        implements ActionHandler, ConfirmUi.ConfirmUiListener, Net.HttpResponseListener {
    /**
     * Button ids double as actor names and are parsed back in clicked; the backdrop is named 0,
     * which clicked ignores.
     */
    private static final int cancelIndex=1,sendIndex=2;
    /**
     * Cleared on each accepted click so one press cannot start two actions; only show or
     * confirmUiClosed(1) set it again.
     */
    private boolean clickable;
    private final Handler handler;
    private final GroupEx groupEx;
    private final Image bg;
    private final Viewport viewport;
    private final TextArea textArea;

    FeedbackUi(Handler handler, Skin skin, Viewport viewport) {
        this.handler = handler;
        this.viewport=viewport;
        I18NBundle local = handler.local;
        groupEx = new GroupEx();
        bg = new Image(skin.getDrawable("black"));
        bg.setName("0");
        bg.addListener(this);
        textArea = new TextArea("", skin);
        // The width leaves room for a 300-wide button column plus two 60 gaps, e.g. a world width
        // of 1920 gives a 1500-wide area; the height is half the world minus 80.
        textArea.setSize(viewport.getWorldWidth() - 300 - 2 * 60, viewport.getWorldHeight() / 2 - 80);
        textArea.setPosition(40, viewport.getWorldHeight() - 40, Align.topLeft);
        // A typed character is kept only if TextFormat.checkCharAllowed accepts it.
        textArea.setTextFieldFilter((textField,c)-> TextFormat.checkCharAllowed(c));
        TextButton cancelBtn = new TextButton(local.get("cancel"), Ui.btnStyle);
        cancelBtn.setName("" + cancelIndex);
        cancelBtn.setSize(300, 100);
        Ui.pos(textArea, Align.right, cancelBtn, Align.bottomLeft, 40, 20);
        cancelBtn.addListener(this);
        cancelBtn.getLabel().setColor(Color.RED);
        TextButton sendBtn = new TextButton(local.get("send"), Ui.btnStyle);
        sendBtn.setName("" + sendIndex);
        sendBtn.setSize(300, cancelBtn.getHeight());
        Ui.pos(textArea, Align.right, sendBtn, Align.topLeft, 40, -20);
        sendBtn.addListener(this);
        sendBtn.getLabel().setColor(Color.GREEN);

        groupEx.addActor(bg);
        groupEx.addActor(textArea);
        groupEx.addActor(cancelBtn);
        groupEx.addActor(sendBtn);

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!clickable) return;
        Actor actor = event.getListenerActor();
        // The actor name is the button id; a tap on the backdrop yields 0 and is dropped, so
        // tapping outside the form does nothing.
        int index=Integer.parseInt(actor.getName());
        if (index==0) return;
        clickable = false;
        handler.sound.click();
        // Clearing first keeps a leftover pulse from stacking with the new one; the sequence's
        // last step hands the index back to this ActionHandler once the pulse is done.
        actor.clearActions();
        actor.addAction(Actions.sequence(
                ActionX.transform(true), Actions.scaleTo(0.95f, 0.95f, 0.1f),
                Actions.scaleTo(1, 1, 0.1f), ActionX.transform(false),
                ActionX.process(this, index)
        ));
    }

    @Override
    public void processAction(int index) {
        switch (index){
            case cancelIndex:{
                textArea.getOnscreenKeyboard().show(false);
                hide();
                break;
            }
            case sendIndex:{
                textArea.getOnscreenKeyboard().show(false);
                // Input is not re-enabled on any path here; after a rejected text, closing the
                // info popup with result 1 brings it back through confirmUiClosed.
                String data=textArea.getText().trim();
                // Fewer than 10 characters after trimming is rejected, e.g. "  hi  " counts as 2.
                if (data.length()<10){
                    handler.screens.gameWorld.ui.confirmUi.showInfo(groupEx.getStage(),this,
                            handler.local.get("longFeedback"),1);
                    return;
                }
                // While the request runs, clickable stays false and the loading screen covers the
                // form until one of the three HTTP callbacks hides it.
                handler.submitReportToServer(this,1,"text="+textArea.getText());
                handler.screens.mainMenu.loadingScreen.show(groupEx.getStage());
                break;
            }
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void confirmUiClosed(int result) {
        // Result 1 returns the user to editing with focus, keyboard and input restored; result 2
        // follows a successful send and closes the form; any other value does nothing.
        if (result==1){
            groupEx.getStage().setKeyboardFocus(textArea);
            textArea.getOnscreenKeyboard().show(true);
            clickable = true;
        }else if (result==2){
            hide();
        }
    }

    @Override
    public void confirmUiResult(boolean continuing, int result) {

    }

    /**
     * The backdrop is resized to the current world size on every show and fades from transparent
     * to 70% over one second.
     */
    void show(Stage stage) {
        stage.addActor(groupEx);
        bg.getColor().a=0;
        bg.setSize(viewport.getWorldWidth(),viewport.getWorldHeight());
        bg.clearActions();
        bg.addAction(Actions.alpha(0.7f,1f));
        stage.setKeyboardFocus(textArea);
        textArea.getOnscreenKeyboard().show(true);
        clickable=true;
    }

    void hide() {
        // Closing is immediate, with no fade; clearing the backdrop's actions stops a fade that is
        // still running.
        clickable=false;
        bg.clearActions();
        groupEx.remove();
    }

    @Override
    public void handleHttpResponse(Net.HttpResponse httpResponse) {
        HttpStatus status = httpResponse.getStatus();
        // libGDX delivers Net callbacks off the render thread, so every UI change is posted with
        // postRunnable; the loading screen is hidden whatever the status.
        Gdx.app.postRunnable(() -> handler.screens.mainMenu.loadingScreen.hide());
        // Only 2xx counts as success; it clears the text and uses result 2 so closing the popup
        // also closes the form, while errors use 1 and keep the text for a retry.
        if (status.getStatusCode() >= 200 && status.getStatusCode() < 300) {
            Gdx.app.postRunnable(() -> {
                textArea.setText("");
                handler.screens.gameWorld.ui.confirmUi.showInfo(groupEx.getStage(), this,
                        handler.local.get("feedbackSucMsg"),2);
            });
        } else {
            Gdx.app.postRunnable(() -> handler.screens.gameWorld.ui.confirmUi.showInfo(groupEx.getStage(), this,
                        handler.local.get("feedbackError"), 1));
        }
    }

    @Override
    public void failed(Throwable t) {
        // A failed request is reported the same way as a non-2xx status.
        Gdx.app.postRunnable(()-> {
            handler.screens.mainMenu.loadingScreen.hide();
            handler.screens.gameWorld.ui.confirmUi.showInfo(groupEx.getStage(),this,
                    handler.local.get("feedbackError"), 1);
        });
    }

    @Override
    public void cancelled() {
        // Cancellation is treated like a failure: the loading screen is hidden and the error popup
        // lets the user keep editing.
        Gdx.app.postRunnable(()-> {
            handler.screens.mainMenu.loadingScreen.hide();
            handler.screens.gameWorld.ui.confirmUi.showInfo(groupEx.getStage(),this,
                    handler.local.get("feedbackError"), 1);
        });
    }
}
