/*
 * Draws one storage entry for an item type in a 104 px tall box: background, an 80 px icon, a sell
 * marker while sellOn is true, the unit price and the stored count. Neither label is a child
 * actor; draw repositions and renders both each frame. updateItemCount pulls the stored amount
 * from the item's data into the count label.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;

public final class ItemStorageLayout extends Actor {
    private final Drawable itemDrawable;

    public final ItemType itemType;
    public final Label priceLbl;
    private final NumberLabel countLbl; // How many of this are in the storage.
    private final ItemStorageLayoutStyle style;
    public boolean sellOn;

    /**
     * type must be non-null; its drawable and price are read once here, so the price text is fixed
     * at construction.
     */
    public ItemStorageLayout(Label.LabelStyle ls, ItemType type, ItemStorageLayoutStyle style, float width) {
        setSize(width, 104);
        this.itemType = type;
        this.style = style;
        itemDrawable = type.drawable;
        countLbl = new NumberLabel("0",ls);
        countLbl.setSize(width - 30, 32);
        countLbl.setAlignment(Align.right);
        countLbl.setFontScale(0.8f);
        priceLbl = new Label(TextFormat.addComa(type.price),ls);
        priceLbl.setSize(width/2, 25);
        priceLbl.setAlignment(Align.right);
        priceLbl.setFontScale(0.65f);
        priceLbl.setColor(Ui.moneyColor);
        priceLbl.getColor().a = 0.8f;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        batch.setColor(1, 1, 1, getColor().a * alpha);

        float x = getX();
        float y = getY();
        float w = getWidth();
        style.background.draw(batch, x, y, w, getHeight());

        // A 12 px inset on each side with an 80 px icon fills the 104 px height.
        itemDrawable.draw(batch, x + 12, y + 12, 80, 80);

        if (sellOn) {
            // The 63 px marker starts 32 px left of centre, so it sits centred at w/2.
            style.sellIndicator.draw(batch, (w / 2) + x - 32, y + 23, 63, 54);
        }

        // The price's bottom-right corner sits 54 px in from the right edge and 70 px up.
        priceLbl.setPosition(x + w - 54, y + 70, Align.bottomRight);
        priceLbl.draw(batch, alpha);

        countLbl.setPosition(x + 15, y + 10);
        countLbl.draw(batch, alpha);
    }

    public void updateItemCount() {
        // Reads the current stored amount from the item's data; nothing refreshes it
        // automatically.
        countLbl.updateNumber(itemType.data.storedUnit);
    }

    public static class ItemStorageLayoutStyle {
        public Drawable background;
        public Drawable sellIndicator;
    }
}
