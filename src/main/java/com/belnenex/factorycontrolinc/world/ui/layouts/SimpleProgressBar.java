/*
 * Draws a horizontal bar from a skin style: the background at full width and the fill from the
 * left edge to a width proportional to the value. setRange stores the span, not the upper bound,
 * in max. setValue caches the fill width from the current width, so the bar must be sized before
 * values are set.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class SimpleProgressBar extends Actor {
    private float min, max, value, fillWidth;
    public SimpleProgressBarStyle style;

    public SimpleProgressBar(Skin skin, float min, float max) {
        style = skin.get(SimpleProgressBarStyle.class);
        setRange(min, max);
        prepare();
    }

    public SimpleProgressBar(SimpleProgressBarStyle style, float min, float max) {
        this.style = style;
        setRange(min, max);
        prepare();
    }

    private void prepare() {
        setSize(style.background.getMinWidth(), style.background.getMinHeight());
    }

    public void setRange(float min, float max) {
        this.min = min;
        // Example: range 20 to 50 stores min 20 and span 30.
        this.max = max - min;
    }

    public void setValue(float value) {
        value -= min;
        // The early return compares offset values, so setting the same value after a resize keeps
        // the old fill width.
        if (this.value == value)
            return;
        this.value = value;
        // Example: span 30, offset value 15 and width 200 give a fill of 100.
        fillWidth = value * getWidth() / max;
    }

    public void setReversedValue(float value) {
        // Passes value mirrored within the range to setValue. For example, span 10 and value 3 fill 7.
        setValue(min + min + max - value);
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public void draw(Batch batch, float parentAlpha) {
        if (!isVisible())
            return;

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float x = getX(), y = getY(), h = getHeight();
        style.background.draw(batch, x, y, getWidth(), h);

        if (fillWidth > 0)
            style.fill.draw(batch, x, y, fillWidth, h);
    }

    public static class SimpleProgressBarStyle {
        public Drawable background, fill;
    }
}
