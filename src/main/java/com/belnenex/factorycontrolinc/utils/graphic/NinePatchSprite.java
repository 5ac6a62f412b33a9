package com.belnenex.factorycontrolinc.utils.graphic;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A nine-patch cut from one region with fixed corner sizes; the middle parts stretch.
 */
public class NinePatchSprite extends NinePatch {
    public NinePatchSprite(TextureRegion region, int left, int right, int top, int bottom) {
        super(region, left, right, top, bottom);
    }
}
