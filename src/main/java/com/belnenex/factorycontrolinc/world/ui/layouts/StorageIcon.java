/*
 * Draws a storage button: a base image, a translucent fill Image whose height follows the storage
 * level, and an icon overlay on top. setSize and setPosition keep the fill inset 12 pixels inside
 * the actor. act and draw forward to the fill, since it is not in a group. updateIndicator
 * animates the fill height to a fraction of the maximum and can tint it green below full or red
 * when full.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public final class StorageIcon extends Actor {
    private final TextureRegion base, icon;
    private final Image indicator;

    private float indicatorMaxHeight;
    private final Color gColor, rColor;

    public StorageIcon(Skin skin) {
        base = skin.getRegion("image_progress_base");
        icon = skin.getRegion("storage_btn_icon");

        indicator = new Image(skin.getDrawable("white"));

        gColor = new Color(0, 1, 0, .4f);
        rColor = new Color(1, 0, 0, .4f);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Remembers the full inner height so updateIndicator can scale it.
        indicator.setSize(width - 24, indicatorMaxHeight = (height - 24));
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        indicator.setPosition(x + 12, y + 12);
    }

    @Override
    public void act(float delta) {
        indicator.act(delta);
    }

    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1, 1, 1, parentAlpha);

        float w = getWidth(),
                h = getHeight(),
                x = getX(),
                y = getY();
        batch.draw(base, x, y, w, h);

        indicator.draw(batch, parentAlpha);

        // The fill Image sets its own batch colour, so white is restored before the icon is drawn.
        batch.setColor(1, 1, 1, parentAlpha);
        batch.draw(icon, x, y, w, h);
    }

    public void updateIndicator(float per, boolean changeColor) {
        indicator.clearActions();
        // Example: per 0.5 on a 120 high actor animates the height to 48 over 0.8 seconds, keeping
        // the width.
        indicator.addAction(Actions.sizeTo(indicator.getWidth(), indicatorMaxHeight * per, .8f));
        if (changeColor) {
            // A per of 1 or more counts as full and fades to red over half a second.
            indicator.addAction(Actions.color(per < 1 ? gColor : rColor, .5f));
        }
    }
}
