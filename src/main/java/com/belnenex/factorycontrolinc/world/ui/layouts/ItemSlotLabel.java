/*
 * An item slot that owns a count label and draws it itself, since the label is not added as a
 * scene child. setSize derives the icon's size (70% of width) and offset and keeps the label as
 * wide as the slot. The class holds its own style field alongside the parent's private one, and
 * setStyle updates both. The background is drawn untinted, so actor colour does not affect it.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.Ui;

/**
 * Has a label in it.
 */
public class ItemSlotLabel extends ItemSlotImage {

    /**
     * Field initialisers run after the super constructor and before prepare(), so prepare sees
     * this style.
     */
    public ItemSlotLabelStyle style = Ui.slotLabelStyle;
    public Label label;

    private float iconSize;
    private float iconOffset;

    public ItemSlotLabel() {
        super(null, Ui.slotLabelStyle);
        prepare();
    }

    public ItemSlotLabel(Drawable itemDrawable) {
        super(itemDrawable, Ui.slotLabelStyle);
        prepare();
    }

    void prepare() {
        label = new Label("0", style.labelStyle);
        label.setAlignment(Align.center);
        label.setFontScale(0.8f);
    }


    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        label.setSize(width, 30);
        // With width 100, the icon is 70 px drawn at (x + 15, y + 22.5), which leaves room below
        // it for the count label.
        iconSize = width * 0.7f;
        iconOffset = width * 0.15f;
    }

    @Override
    public void setItemDrawable(Drawable itemDrawable) {
        this.itemDrawable = itemDrawable;
    }

    /** Moves everything, including label and rectangle of bg. */
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // The label is not a child, so its coordinates are kept equal to the slot's own.
        label.setPosition(x, y);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Unlike the parent, this ignores the actor's colour, so setColor and setAlpha do not tint
        // it.
        batch.setColor(1f, 1f, 1f, parentAlpha);

        float x = getX();
        float y = getY();

        style.background.draw(batch, x, y, getWidth(), getHeight());
        if (itemDrawable == null) return;

        itemDrawable.draw(batch, x + iconOffset, y + iconOffset * 1.5f, iconSize, iconSize);
        // The label is re-synced every frame because setX calls, such as the centring in
        // ItemOrderSlot, bypass the setPosition override.
        label.setPosition(x, y);

        // The count shows only when the slot holds an item.
        label.draw(batch, parentAlpha);
    }

    @Override
    public void setColor(Color color) {
        super.setColor(color);
    }

    public void setItemCount(int count) {
        label.setText(count);
    }

    public void setStyle(ItemSlotLabelStyle style) {
        super.setStyle(style);
        this.style = style;
    }


    // ************************************************************************************
    // -----------------------------------  STYLE  ----------------------------------------
    // ************************************************************************************

    public static class ItemSlotLabelStyle extends ItemSlotImageStyle {
        public Label.LabelStyle labelStyle;
    }
}
