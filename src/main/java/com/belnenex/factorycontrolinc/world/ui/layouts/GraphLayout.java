/*
 * Draws a scrolling graph from a fixed number of sections whose heights are stored in pixels.
 * addValue shifts the history left, appends the newest value scaled against maxValue, and restarts
 * a frame counter. act then advances that counter up to updateRate, and draw offsets the sections
 * by sectionWidth / 15 per frame, which makes them slide left. Segments are stretched only when
 * the batch is a CustomSpriteBatch. setSize and reset (or setMaxValue) have to run before
 * addValue, because the scaling divides by maxValue.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;

import java.util.Arrays;

public final class GraphLayout extends Actor {
    /**
     * The style is looked up under "default" in the skin, and section names the atlas region that
     * is stretched for each segment.
     */
    static public class GraphLayoutStyle {
        Drawable background, line, overlay;
        String section;
    }

    // vars
    private final int[] shift;
    private final int padding;
    private final int updateRate;
    private final boolean drawCapacityLine;
    private final GraphLayoutStyle style;
    private final TextureRegion region;

    private float maxValue, sectionWidth;
    private int cFrame;

    private float capacityYPos;

    public GraphLayout(Skin skin, int sectionCount, int padding, int updateRate, boolean drawCapacityLine) {
        this.style = skin.get("default", GraphLayoutStyle.class);
        this.padding = padding;
        this.updateRate = updateRate;
        this.drawCapacityLine = drawCapacityLine;
        shift = new int[sectionCount];
        region = skin.getAtlas().findRegion(style.section);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Changing the size also clears the history, since the stored heights were scaled to the
        // old height.
        sectionWidth = width / shift.length;
        Arrays.fill(shift, 0);
    }

    public void addValue(int value) {
        System.arraycopy(shift, 1, shift, 0, shift.length - 1);
        // Scales the value into the inner height. With a height of 200, padding 10 and max 50, a
        // value of 25 gives 180 * 25 / 50 = 90. Nothing clamps the result here.
        shift[shift.length - 1] = (int)((getHeight() - (padding * 2)) * value / maxValue);
        // Resetting the counter restarts the scroll, so the new point slides into place.
        cFrame = 0;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;

        float x = getX(), y = getY();
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        style.background.draw(batch, x, y, w, h);

        // sections scroll left as the frame counter advances
        float startX = x - sectionWidth / 15f * cFrame;
        if (batch instanceof CustomSpriteBatch) {
            // Draws one segment fewer than there are sections, each running from shift[i] to
            // shift[i + 1]. The first starts one section width right of startX.
            for (int i = 0; i < shift.length - 1; i++) {
                ((CustomSpriteBatch) batch).drawStretch(region, startX + sectionWidth + sectionWidth * i, y + padding, sectionWidth, sectionWidth, shift[i], shift[i + 1]);
            }
        }

        if (drawCapacityLine) {
            style.line.draw(batch, x, y + capacityYPos, w, 3);
        }

        // The overlay extends 12 pixels beyond the bounds on every side.
        style.overlay.draw(batch, x - 12, y - 12, w + 24, h + 24);
    }

    /**
     * The capacity line is placed after the new max is stored, so it is scaled against that max;
     * the history is then cleared.
     */
    public void reset(float maxValue, float dmgCapacity) {
        this.maxValue = maxValue;
        if (drawCapacityLine) {
            setCapacity(dmgCapacity);
        }
        Arrays.fill(shift, 0);
    }

    public void setMaxValue(float value) {
        if (maxValue == value) return;
        float oldMax = maxValue;
        maxValue = value;
        int h = (int) (getHeight() - (padding * 2));
        for (int i = 0; i < shift.length; i++) {
            // Rescales the stored heights; for example, 90 with the max going from 50 to 100
            // becomes 45. A smaller max can push heights past the inner height, so they are
            // clamped to it.
            shift[i] = (int)(shift[i] * oldMax / maxValue);
            if (shift[i] > h) shift[i] = h;
        }
    }

    public void setCapacity(float dmgCapacity) {
        // The line sits at padding plus capacity / max of the inner height; capacity 40 with max
        // 50 and height 200 gives 10 + 144 = 154.
        capacityYPos = padding + ((getHeight() - (padding * 2)) * dmgCapacity / maxValue);
    }

    @Override
    public void act(float delta) {
        // The counter stops at updateRate, so the scroll halts until addValue resets it.
        if (cFrame < updateRate) cFrame++;
    }
}
