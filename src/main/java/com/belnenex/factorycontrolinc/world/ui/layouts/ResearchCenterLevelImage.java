/*
 * Draws a row of totalLevel square icons left to right, the first level of them with the on region
 * and the rest with the off region; the actor is sized to fit them all.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public final class ResearchCenterLevelImage extends Actor {
    public final int totalLevel;
    private final float iconSize;
    private final TextureRegion onRegion, offRegion;

    public int level;

    public ResearchCenterLevelImage(Skin skin, int totalLevel, float iconSize) {
        this.totalLevel = totalLevel;
        this.iconSize = iconSize;

        onRegion = skin.getRegion("research_center_level_on");
        offRegion = skin.getRegion("research_center_level_off");

        setSize(totalLevel * iconSize, iconSize);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Starting one icon to the left lets the loop advance x before each draw, so the first
        // icon lands at getX().
        float x = getX() - iconSize,
                y = getY(), width = iconSize, height = iconSize;
        TextureRegion region;
        for (int i = 0; i < totalLevel; i++) {
            // Example: level 2 of 5 draws two on icons, then three off; level is a public field
            // set from outside.
            if (i < level)
                region = onRegion;
            else
                region = offRegion;
            x += iconSize;
            batch.draw(region, x, y, width, height);
        }
    }
}
