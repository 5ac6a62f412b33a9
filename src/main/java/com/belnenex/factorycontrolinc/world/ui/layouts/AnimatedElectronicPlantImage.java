/*
 * Shows an electronic plant's module sprite and overlays two wheel frames chosen from the
 * assembler's frame counter. setElectronicPlant has to run before draw, which reads
 * assembler.frame.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;

public final class AnimatedElectronicPlantImage extends Image {
    private final Skin skin;
    private final Array<TextureAtlas.AtlasRegion> regions;
    private Assembler assembler;

    public AnimatedElectronicPlantImage(Skin skin) {
        this.skin = skin;
        regions = skin.getAtlas().findRegions("electronic_wheel");
    }

    public void setElectronicPlant(Assembler val) {
        setVisible(true);
        assembler = val;
        setDrawable(skin.getDrawable("electronic_plant_" + val.module));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // One wheel frame per 9 counter steps; for example, counter 20 selects region 2.
        int frame = assembler.frame / 9;

        float x = getX() + 72f, y = getY();
        batch.draw(regions.get(frame), x, y + 153, 56f, 19f);
        // The negative width mirrors this wheel horizontally. Starting at x + 56, it covers the
        // same x + 72 to x + 128 span as the upper wheel, lower down at y + 28.
        batch.draw(regions.get(frame), x + 56f, y + 28f, -56, 19f);
    }
}
