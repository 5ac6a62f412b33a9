/*
 * Shows a chemical plant's module sprite with a fan drawn on top. act rotates the fan only while
 * the plant's onStat flag is set, and draw uses the resulting angle. setChemicalPlant has to run
 * before act, since act reads the plant.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;

public final class AnimatedChemicalPlantImage extends Image {
    private final Skin skin;
    private final TextureRegion fanRegion;

    private Assembler chemicalPlant;
    private float angle;

    public AnimatedChemicalPlantImage(Skin skin) {
        this.skin = skin;
        fanRegion = skin.getAtlas().findRegion("plant_fan");
    }

    public void setChemicalPlant(Assembler val) {
        setVisible(true);
        chemicalPlant = val;
        setDrawable(skin.getDrawable("chemical_plant_" + val.module));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Draws the 94-pixel fan at offset 53 and rotates it about its own centre (origin 47, 47).
        batch.draw(fanRegion, getX() + 53f, getY() + 53f, 47f, 47f, 94, 94, 1f, 1f, angle);
    }

    @Override
    public void act(float delta) {
        if (!isVisible()) return;
        super.act(delta);
        if (chemicalPlant.onStat) {
            // The angle moves per act call, not per unit of delta. It turns 4 degrees when stat is
            // 1 and 2 degrees otherwise.
            angle -= chemicalPlant.stat == 1 ? 4f : 2f;
            // Wrapping keeps the angle within 0 to 360; for example, 2 - 2 = 0 becomes 360.
            if (angle <= 0) {
                angle += 360;
            }
        }
    }
}
