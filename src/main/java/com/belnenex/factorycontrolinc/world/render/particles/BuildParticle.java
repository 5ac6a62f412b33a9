/*
 * Holds one dust sprite, reused through a pool via set, that grows outward and fades as it counts
 * down its steps.
 */
package com.belnenex.factorycontrolinc.world.render.particles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;

public class BuildParticle {
    TextureRegion region;
    float x, y, width, height;
    int totalSteps;
    float stepsLeft;
    float increment;

    public BuildParticle set(TextureRegion region, float x, float y, float width, float height, int totalSteps, int pad, float _inc) {
        this.region = region;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        increment = _inc;
        this.totalSteps = totalSteps;
        // pad skips the first steps, so the particle starts partly faded. For example, 50 and 25
        // give 25 steps starting at alpha 0.5.
        stepsLeft = totalSteps - pad;
        return this;
    }

    public boolean update() {
        // Returns true once expired. Each live step moves the origin back by increment and grows
        // the size by twice that, so the box stays centred.
        stepsLeft--;
        if (stepsLeft <= 0)
            return true;
        x -= increment;
        y -= increment;
        width += increment*2;
        height += increment*2;
        return false;
    }

    public void draw(CustomSpriteBatch batch) {
        // stepsLeft is a float, so this divides as floats: 29 of 30 gives about 0.97.
        batch.setAlpha(stepsLeft/totalSteps);
        batch.draw(region, x, y, width, height);
    }
}
