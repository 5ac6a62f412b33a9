/*
 * Horizontal progress bar drawn from the skin's ProgressBarXStyle: a background, a fill up to the
 * knob, and the knob. setSize centres the parts vertically and sets the knob track width.
 * setMaxValue sets the range and the starting knob position, and update advances the value by one
 * per call. When valueIncrement is false, the stored value starts at maxValue minus the given
 * value.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class ProgressBarX extends Actor {

    private final boolean valueIncrement;

    private final ProgressBarXStyle style;
    private float barYOffset, knobYOffset;

    public float knobTrackWidth;
    public float barHeight;
    public float knobX;
    private float value, maxValue;

    public ProgressBarX(Skin skin, boolean valueIncrement) {
        style = skin.get(ProgressBarXStyle.class);
        barHeight = style.background.getMinHeight();
        this.valueIncrement = valueIncrement;
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Centres the bar vertically; height 40 and barHeight 10 give an offset of 15.
        barYOffset = (height / 2f) - (barHeight / 2f);
        knobYOffset = (height / 2f) - (style.knob.getMinHeight() / 2f);
        // Knob travel is the width less the knob width plus 5; width 200 with a 20-wide knob gives
        // 185.
        knobTrackWidth = width - style.knob.getMinWidth() + 5f;
    }

    public void setMaxValue(float maxValue, float value) {
        this.maxValue = maxValue;
        this.value = valueIncrement ? value : maxValue - value;
        // knobTrackWidth is 0 until setSize has run, so setSize needs to be called first for the
        // knob to move.
        this.knobX = (knobTrackWidth * value) / maxValue;
    }

    public void update() {
        // Increments before clamping; with maxValue 10, a value of 9.5 becomes 10.5 and is then
        // held at 10.
        if((++value) >= maxValue)
            value = maxValue;
        knobX = (knobTrackWidth * value) / maxValue;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if(!isVisible())
            return;

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX();
        float y = getY();

        style.background.draw(batch, x, y + barYOffset, getWidth(), barHeight);
        style.fill.draw(batch, x, y + barYOffset, knobX + 5f, barHeight);
        style.knob.draw(batch, x + knobX, y + knobYOffset, style.knob.getMinWidth(), style.knob.getMinHeight());
    }

    public static class ProgressBarXStyle {

        public Drawable background, fill, knob;

    }
}
