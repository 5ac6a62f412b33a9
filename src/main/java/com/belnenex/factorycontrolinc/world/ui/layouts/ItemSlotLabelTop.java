/*
 * Adds a second, gold, right-aligned label at the slot's top that shows "x" followed by a count.
 * It is drawn only when the slot has an item drawable. Its text changes only when the value does.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;

/**
 * Similar to ItemSlotLabel, but has additional label to draw on top
 */
public final class ItemSlotLabelTop extends ItemSlotLabel {

    public Label topLabel;
    private int topCount;

    /**
     * This runs from the parent constructors, so topLabel exists before any setSize call reaches
     * it.
     */
    @Override
    void prepare() {
        super.prepare();
        topLabel = new Label("", style.labelStyle);
        topLabel.setAlignment(Align.right);
        topLabel.setFontScale(0.7f);
        topLabel.setColor(1f, 0.85f, 0f, 1f);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Five px narrower, so the right-aligned text clears the slot's edge.
        topLabel.setSize(width - 5, 30);
    }

    public void setTopCount(int value, StringBuilderX sb) {
        // topCount starts at 0, so a first call with 0 changes nothing and the label stays empty.
        if (topCount == value) return;
        topCount = value;
        if (value == 0) {
            topLabel.setText(null);
        } else {
            // The text is built in the caller's builder; for example, 5 shows as "x5".
            topLabel.setText(sb.clearAppend("x").append(value));
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (itemDrawable == null) return;

        // The label's bottom sits 30 px below the slot's top, so its 30 px height ends at the top
        // edge.
        topLabel.setPosition(getX(), getTop() - 30);
        topLabel.draw(batch, parentAlpha);
    }
}
