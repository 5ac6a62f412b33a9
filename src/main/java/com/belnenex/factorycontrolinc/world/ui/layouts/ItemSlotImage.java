/*
 * Draws an item slot: first the style's background tinted by the actor's colour, then, if an item
 * drawable is set, the item drawn white and inset 5% on each side. The item keeps only the actor's
 * alpha. The style defaults to Ui.slotImageStyle.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belnenex.factorycontrolinc.utils.Ui;

public class ItemSlotImage extends Actor {

    // STYLE -----------------------------------------------------------------------------

    public static class ItemSlotImageStyle {
        public Drawable background;

        public ItemSlotImageStyle() {
        }

        public ItemSlotImageStyle(Drawable background) {
            this.background = background;
        }
    }

    private ItemSlotImageStyle style;
    /**
     * Package-private so subclasses in this package can read and set it directly.
     */
    Drawable itemDrawable;


    public ItemSlotImage(Drawable itemDrawable) {
        this(itemDrawable, Ui.slotImageStyle);
    }

    public ItemSlotImage(Drawable itemDrawable, ItemSlotImageStyle style) {
        this.itemDrawable = itemDrawable;
        this.style = style;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color col = getColor();
        // Parent alpha is multiplied in, so fading a parent group fades the slot too.
        batch.setColor(col.r, col.g, col.b, col.a * parentAlpha);

        float x = getX();
        float y = getY();
        float w = getWidth();
        float h = getHeight();

        style.background.draw(batch, x, y, w, h);
        // An empty slot draws only its background.
        if (itemDrawable == null) return;

        batch.setColor(1f, 1f, 1f, col.a * parentAlpha);
        // With w = 100, the item is drawn at x + 5 with a size of 90.
        itemDrawable.draw(batch, x + w * 0.05f, y + 0.05f * h, w * 0.9f, h * 0.9f);
    }

    public void setItemDrawable(Drawable itemDrawable) {
        this.itemDrawable = itemDrawable;
    }

    /**
     * Sets color alpha actually.
     */
    public void setAlpha(float a) {
        // Only alpha changes; the red, green and blue channels are kept.
        getColor().a = a;
    }


    public void setStyle(ItemSlotImageStyle style) {
        this.style = style;
    }
}
