/*
 * Shows an assembler's module sprite and overlays two gear frames picked from that assembler's
 * frame counter. setAssembler has to be called before the first draw, because draw reads
 * assembler.frame.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;

public final class AnimatedAssemblerImage extends Image {
    private final Skin skin;
    private final Array<TextureAtlas.AtlasRegion> regions;
    Assembler assembler;

    public AnimatedAssemblerImage(Skin skin) {
        regions = skin.getAtlas().findRegions("assembler_gears");
        this.skin = skin;
    }

    public void setAssembler(Assembler val) {
        setVisible(true);
        assembler = val;
        setDrawable(skin.getDrawable("assembler_" + val.module));
    }

    @Override
    public void act(float delta) {
        // A hidden image runs none of its actions.
        if (!isVisible()) return;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The gear advances one atlas frame per 6 counter steps; for example, counter 13 selects
        // region 2. The counter must stay below 6 times the region count.
        int frame = assembler.frame / 6;

        batch.draw(regions.get(frame), getX() + 112.5f, getY() + 25f, 60, 60);
        // The negative width and height mirror the second gear on both axes, so it covers x + 27.5
        // to x + 87.5 and y + 115 to y + 175.
        batch.draw(regions.get(frame), getX() + 87.5f, getY() + 175f, -60, -60);
    }
}
