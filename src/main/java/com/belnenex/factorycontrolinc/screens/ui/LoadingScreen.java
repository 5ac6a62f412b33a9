/*
 * Shows a dimmed full-screen backdrop with a spinning image over a given stage, and removes it
 * again. show adds the group to the stage and sizes the backdrop to the stage's current viewport.
 * It fades the backdrop to 0.7 alpha and starts the spin. hide stops the spin, then fades the
 * group out and removes it. show can follow a hide, because it clears the leftover actions and
 * resets the alpha and rotation.
 */
package com.belnenex.factorycontrolinc.screens.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.belnenex.factorycontrolinc.screens.MainMenu;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;

public class LoadingScreen {
    private final GroupEx groupX;
    private final Image bg, loadingImg;
    MainMenu mainMenu;

    public LoadingScreen(MainMenu mainMenu) {
        this.mainMenu = mainMenu;
        this.groupX = new GroupEx();
        bg = new Image(this.mainMenu.skin.getDrawable("black"));
        // Swallows clicks so nothing underneath reacts while loading
        bg.addListener(new ClickListener());
        loadingImg = new Image(this.mainMenu.skin.getDrawable("loading_image"));
        loadingImg.setOrigin(Align.center);

        groupX.addActor(bg);
        groupX.addActor(loadingImg);
    }

    public void show(Stage stage) {
        stage.addActor(groupX);
        groupX.clearActions();
        // The alpha is reset because a previous hide leaves the group faded to 0.
        groupX.getColor().a = 1;

        Viewport viewport = stage.getViewport();
        bg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        bg.getColor().a = 0;
        bg.clearActions();
        bg.addAction(Actions.alpha(0.7f, 1f));

        loadingImg.setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, Align.center);
        loadingImg.clearActions();
        loadingImg.setRotation(0);
        // Each half turn of 180 degrees takes 0.6 s with smooth easing, so one full turn takes 1.2
        // s and slows at each half.
        loadingImg.addAction(Actions.forever(Actions.sequence(
                Actions.rotateBy(180, 0.6f, Interpolation.smooth),
                Actions.rotateBy(180, 0.6f, Interpolation.smooth)
        )));

    }

    public void hide() {
        groupX.clearActions();
        // Clearing the image's actions ends the forever spin, which would otherwise never finish.
        loadingImg.clearActions();
        groupX.addAction(Actions.sequence(
                Actions.fadeOut(0.2f),
                Actions.removeActor(groupX)
        ));
    }
}
