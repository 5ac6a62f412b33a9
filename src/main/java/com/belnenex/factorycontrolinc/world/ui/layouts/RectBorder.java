/*
 * Draws a rectangular frame from three skin drawables: one corner piece mirrored into all four
 * corners, plus edge pieces stretched between them. The frame is a fixed 6 pixels thick, so each
 * edge spans the actor size minus 12 in its direction.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class RectBorder extends Actor {
    RectBorderStyle style;

    public static class RectBorderStyle {
        public Drawable corner, horizontal, vertical;
    }

    public RectBorder(Skin skin) {
        style = skin.get(RectBorderStyle.class);
    }

    public void draw(Batch batch, float parentAlpha) {
        final Color color = getColor();
        final RectBorderStyle s = style;
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX(), y = getY(), w = getWidth(), h = getHeight();
        // A negative width or height flips the drawable, so drawing from the far edge with -6
        // mirrors the corner into place.
        s.corner.draw(batch, x, y, 6, 6);
        s.corner.draw(batch, x + w, y, -6, 6);
        s.corner.draw(batch, x, y + h, 6, -6);
        s.corner.draw(batch, x + w, y + h, -6, -6);

        // Example: a 100 by 40 frame leaves horizontal edges 88 long and vertical edges 28 high
        // between the corners.
        w -= 6 * 2;
        h -= 6 * 2;
        s.horizontal.draw(batch, x + 6, y, w, 6);
        s.horizontal.draw(batch, x + 6, y + h + 6, w, 6);

        s.vertical.draw(batch, x, y + 6, 6, h);
        s.vertical.draw(batch, x + w + 6, y + 6, 6, h);
    }
}
