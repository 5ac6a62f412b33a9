/*
 * Builds a centred popup on its own Stage with a title, a vertically scrolling list of language
 * labels taken from LocalSupport.langNames, and a bottom panel holding a Select button, and routes
 * input to that stage as soon as it is constructed. A click on a label records the label's index
 * and moves a highlight image behind it. Select passes that index to handler.changeLanguage,
 * detaches input and asks the splash screen to remove this popup. The owner must call render each
 * frame to animate and draw the stage.
 */
package com.belnenex.factorycontrolinc.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.handlers.LocalSupport;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;

public class LanguageSelectScreen {
    Stage stage;
    Handler handler;

    public LanguageSelectScreen(final Handler handler, final SplashScreen splashScreen) {
        this.handler = handler;
        Skin skin = handler.skin;
        Viewport viewport = handler.viewport;
        stage = new Stage(viewport, handler.batch);


        ClickListener langClickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handler.sound.click();
                Actor listenerActor = event.getListenerActor();
                // The index comes back from the actor name, which the loop sets to the decimal
                // loop index, so parsing it yields the row's position in langNames.
                selectedIndex = Integer.parseInt(listenerActor.getName());
                // Highlight and labels are children of the same list group, so copying the label's
                // local position places the highlight exactly behind it.
                selectedBg.setPosition(listenerActor.getX(), listenerActor.getY());
            }
        };


        Image bg = new Image(skin.getDrawable("popup_bg"));
        bg.setName("0");
        bg.setSize(540, 620);
        bg.setPosition(viewport.getWorldWidth() / 2f - bg.getWidth() / 2f,
                       viewport.getWorldHeight() / 2f - bg.getHeight() / 2f);


        // Title
        Label titleLbl = new Label("Select Language", Ui.bigTitle);
        titleLbl.setSize(bg.getWidth() - 40, 64);
        // 81 - 5 puts the title's bottom 76 units below the popup top; with a height of 64 its top
        // sits 12 units below the edge.
        titleLbl.setPosition(bg.getX() + 20, bg.getTop() - 81 + 5);
        titleLbl.setColor(Color.YELLOW);
        titleLbl.setAlignment(Align.center);


        // Button panel at bottom
        Image line = new Image(skin.getDrawable("white"));
        line.setSize(bg.getWidth() - 36, 120);
        line.setPosition(bg.getX() + 18, bg.getY() + 18);
        line.setColor(Color.DARK_GRAY);


        Image lineShadow = new Image(skin.getDrawable("shadow_top"));
        lineShadow.setSize(line.getWidth(), 6);
        lineShadow.setPosition(line.getX(), line.getTop());


        TextButton btnSelect = new TextButton("Select", Ui.btnStyle);
        btnSelect.setSize(300, 100);
        Ui.pos(line, Align.center, btnSelect, Align.center, 0, 0);
        btnSelect.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                handler.sound.click();
                handler.changeLanguage(selectedIndex);
                // Clearing the processor stops this stage from receiving events once the splash
                // screen drops the popup.
                Gdx.input.setInputProcessor(null);
                splashScreen.removeLanguageSelectScreen();
            }
        });


        // Language panel
        float offset = 20;
        // The visible list height is the gap from 8 units under the title down to the top of the
        // button panel, which is bg.y + 18 + 120.
        float listHeight = titleLbl.getY() - 8 - line.getTop();
        String[] names = LocalSupport.langNames;
        float titleWidth = titleLbl.getWidth() - offset * 2;
        float btnHeight = 80;

        GroupEx list = new GroupEx();
        // Content height is the rows plus top and bottom padding, but never less than the visible
        // area. Rows are laid out downward from the top, so a short list still starts at the top.
        // Example: 3 names give 3*80+40=280; with listHeight 400 the height becomes 400 and the first
        // row sits at y=300.
        list.setSize(titleLbl.getWidth(), names.length * btnHeight + offset * 2);
        if (list.getHeight() < listHeight) list.setHeight(listHeight);
        float y = list.getHeight() - offset;

        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            Label lbl = new Label(name, Ui.defaultStyle);
            lbl.setName(i + "");
            lbl.setSize(titleWidth, btnHeight);
            y -= btnHeight;
            lbl.setPosition(offset, y);
            lbl.setAlignment(Align.center);
            lbl.addListener(langClickListener);


            if (i == 0) {
                // The highlight is created with row 0 so the default selectedIndex of 0 is shown
                // at once; it is added before the label so it draws underneath.
                selectedBg = new Image(skin.getDrawable("game_selected"));
                selectedBg.setSize(titleWidth, btnHeight);
                selectedBg.setPosition(lbl.getX(), lbl.getY());
                list.addActor(selectedBg);
            }

            list.addActor(lbl);
        }

        ScrollPane listScrollPane = new ScrollPane(list, skin);
        listScrollPane.setSize(list.getWidth(), listHeight);
        // Anchored by its top-left corner, so the pane hangs 8 units below the title and extends
        // down by listHeight.
        listScrollPane.setPosition(titleLbl.getX(), titleLbl.getY() - 8, Align.topLeft);
        // Only vertical scrolling is allowed; rows never exceed the list width.
        listScrollPane.setScrollingDisabled(true, false);
        listScrollPane.setFadeScrollBars(false);


        stage.addActor(bg);
        stage.addActor(titleLbl);
        stage.addActor(listScrollPane);
        stage.addActor(line);
        stage.addActor(lineShadow);
        stage.addActor(btnSelect);

        Gdx.input.setInputProcessor(stage);
    }

    /**
     * Instance initializers run before the constructor body, so selectedIndex is already 0 when
     * the loop runs, and selectedBg is assigned there before any click can reach the listener.
     */
    int selectedIndex = 0;
    Image selectedBg;

    public void render(float delta) {
        stage.act(delta);
        stage.draw();
    }
}
