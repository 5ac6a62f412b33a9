/*
 * First-launch consent screen on its own Stage, showing a localized title, a wrapped agreement
 * message, a tappable privacy-link label and a Continue button inside a centred popup. Tapping the
 * link opens the policy page in the system browser. Continue records in preferences that the first
 * open is done and switches the handler to the main menu screen. Input is taken over in the
 * constructor rather than in show, and render clears to black before drawing.
 */
package com.belnenex.factorycontrolinc.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.utils.Ui;

public class PrivacyPolicyScreen extends ScreenAdapter {
    Stage stage;
    Handler handler;

    public PrivacyPolicyScreen(final Handler handler) {
        this.handler = handler;
        Skin skin = handler.skin;
        Viewport viewport = handler.viewport;
        stage = new Stage(viewport, handler.batch);


        Image bg = new Image(skin.getDrawable("popup_bg"));
        bg.setName("0");
        // Popup of 600 × 510 units centred in the world using the viewport's world size at
        // construction time.
        bg.setSize(600, 510);
        bg.setPosition(viewport.getWorldWidth() / 2f - bg.getWidth() / 2f,
                       viewport.getWorldHeight() / 2f - bg.getHeight() / 2f);


        // Title
        Label titleLbl = new Label(handler.local.get("privacyPolicy"), Ui.bigTitle);
        titleLbl.setSize(bg.getWidth() - 40, 64);
        titleLbl.setPosition(bg.getX() + 20, bg.getTop() - 81 + 5);
        titleLbl.setColor(Color.YELLOW);
        titleLbl.setAlignment(Align.center);


        Label tvMessage = new Label(handler.local.get("agreeMsg"), Ui.defaultStyle);
        tvMessage.setAlignment(Align.center);
        tvMessage.setSize(bg.getWidth() - 46, 180);
        tvMessage.setWrap(true);
        Ui.pos(titleLbl, Align.bottom, tvMessage, Align.top, 0, -20);

        Label privacyTitleLbl = new Label(handler.local.get("privacyLink"), Ui.defaultStyle);
        privacyTitleLbl.setColor(Color.YELLOW);
        privacyTitleLbl.setSize(tvMessage.getWidth(), 60);
        privacyTitleLbl.setAlignment(Align.center);
        Ui.pos(tvMessage, Align.bottom, privacyTitleLbl, Align.top);

        privacyTitleLbl.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handler.sound.click();
                Gdx.net.openURI("https://games.example/privacy_policy.html");
            }
        });


        // Button panel at bottom
        Image line = new Image(skin.getDrawable("white"));
        line.setSize(bg.getWidth() - 36, 120);
        line.setPosition(bg.getX() + 18, bg.getY() + 18);
        line.setColor(Color.DARK_GRAY);

        TextButton btnSelect = new TextButton(handler.local.get("continue"), Ui.btnStyle);
        btnSelect.setSize(400, 100);
        Ui.pos(line, Align.center, btnSelect, Align.center);
        btnSelect.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handler.sound.click();
                // Flushing immediately persists first_open even if the app is closed right after
                // Continue is tapped.
                handler.preferences.putBoolean("first_open", false).flush();
                handler.setScreen(handler.screens.mainMenu);
            }
        });


        stage.addActor(bg);
        stage.addActor(titleLbl);
        stage.addActor(tvMessage);
        stage.addActor(privacyTitleLbl);
        stage.addActor(line);
        stage.addActor(btnSelect);

        // Constructing this screen grabs input at once, before it is set as the current screen.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void render(float delta) {
        // The batch is shared with other stages, so its projection is reset to this viewport's
        // camera before drawing.
        handler.batch.setProjectionMatrix(handler.viewport.getCamera().combined);
        ScreenUtils.clear(Color.BLACK);
        stage.act();
        stage.draw();
    }
}
