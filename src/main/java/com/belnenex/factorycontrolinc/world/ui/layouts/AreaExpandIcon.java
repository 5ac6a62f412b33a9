/*
 * Draws a progress icon in three layers: a base, then a green or red fill bar, then a top icon
 * whose variant follows the same active flag. setActive turns a fraction into the bar's pixel
 * height and stores it for draw.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public final class AreaExpandIcon extends Actor {
    private final TextureRegion base;
    private final TextureRegion progressOn;
    private final TextureRegion progressOff;
    private final TextureRegion iconActive;
    private final TextureRegion icon;

    private boolean progressActive;
    private float progressHeight;

    public AreaExpandIcon(Skin skin) {
        base = skin.getRegion("image_progress_base");
        progressOn = skin.getRegion("progress_green");
        progressOff = skin.getRegion("progress_red");
        iconActive = skin.getRegion("area_expand_top_active");
        icon = skin.getRegion("area_expand_top");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Resets the batch tint to white so that only the parent alpha affects these regions.
        batch.setColor(1, 1, 1, parentAlpha);
        float width = getWidth(), height = getHeight();
        float x = getX(), y = getY();
        batch.draw(base, x, y, width, height);
        // The bar is inset 10 pixels on the left, right and bottom, and is skipped entirely at
        // zero height.
        if (progressHeight > 0) {
            batch.draw(progressActive ? progressOn : progressOff, x + 10, y + 10, width - 20, progressHeight);
        }
        batch.draw(progressActive ? iconActive : icon, x, y, width, height);
    }

    public void setActive(boolean value, float height) {
        progressActive = value;
        // height is a 0 to 1 fraction of the inner height; with an actor 120 pixels high, 0.5
        // gives (120 - 20) * 0.5 = 50. The size must be set before this call, because a later
        // resize does not rescale the bar.
        progressHeight = (getHeight() - 20) * height;
    }
}
