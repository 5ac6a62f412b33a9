/*
 * Renders plain belts, angled belts, the fade strips at open belt ends, placement previews and
 * dragged lines. Straight belts come from one vertex block built from twelve regions, indexed by
 * module*4 + direction id and scrolled through the batch by update. Angled belts are animation
 * frames chosen from per-module frame counters. update advances the three counters, each module at
 * its own speed, and the draw calls read the current frames.
 */
package com.belnenex.factorycontrolinc.world.render.sprites;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.AngledBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.helper.editmodes.BlockInfo;
import com.belnenex.factorycontrolinc.world.helper.editmodes.LineDrawHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

public class BeltSprite {
    /**
     * The frame counters wrap at this count.
     */
    private static final int maxFrame = 16;
    /**
     * Per-module animation speed, in frames per update; module 0 advances one frame every two
     * updates.
     */
    private static final float[] frameSpeed = {0.5f, 0.75f, 1};
    private final CustomSpriteBatch batch;
    private final float[] cFrames;
    private final int[] frame;
    private final int beltVertex;
    private final Array<TextureRegion>[] angledBelts;
    private final Array<TextureAtlas.AtlasRegion> beltFadeIn, beltFadeOut;
    private final Array<TextureAtlas.AtlasRegion> angledBeltFade;

    public BeltSprite(GameWorld world, CustomSpriteBatch _b) {
        batch = _b;
        cFrames = new float[frameSpeed.length];
        frame = new int[frameSpeed.length];
        String[] directions = new String[]{"forward", "top", "backward", "down"};
        TextureRegion[] belts = new TextureRegion[12];
        int c = 0;
        // Regions are added module-major with the four directions inside each module, matching the
        // module*4 + direction id indexing used below.
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 4; j++)
                belts[c++] = world.atlas.findRegion("belt_" + i + "_" + directions[j]);
        beltVertex = _b.generateBeltVertices(belts, 64, 64);
        angledBelts = new Array[]{world.atlas.findRegions("belt_angled_0"),
                world.atlas.findRegions("belt_angled_1"),
                world.atlas.findRegions("belt_angled_2")};
        beltFadeIn = world.atlas.findRegions("belt_fade_in");
        beltFadeOut = world.atlas.findRegions("belt_fade_out");
        angledBeltFade = world.atlas.findRegions("belt_angled _fade_in");
    }

    public void draw(Array<Belt> b) {
        for (Belt e : b)
            batch.drawX(beltVertex + e.module * 4 + e.direction.id, e.x, e.y);
    }

    public void drawAngled(Array<AngledBelt> abs) {
        for (AngledBelt ab : abs) {
            Directions.Direction d = ab.direction;
            // Mirroring comes from the two directions: flip X when the input direction doesn't
            // flow, and flip Y when its inLine differs from the output's flow.
            boolean flip = ab.outDirection.flow;
            boolean flipX = !d.flow;
            boolean flipY = d.inLine != flip;
            // The module picks the animation and frame[module] picks the current frame, so all
            // angled belts of one module animate together.
            batch.drawX(angledBelts[ab.module].get(frame[ab.module]), ab.x, ab.y,
                    64, 64, flipX, flipY, !d.inLine, false);
        }
    }

    public void drawEnds(Array<Belt> abs) {
        for (Belt b : abs) {
            Directions.Direction dir = b.direction;
            if (b instanceof AngledBelt) {
                Directions.Direction dir2 = ((AngledBelt)b).outDirection;
                // When inS is false, the input end gets a 16x64 fade strip placed by the
                // direction's in-shadow offset. Angled belts use one fade texture for both ends
                // and only change the flips.
                if (!b.inS) //Belt Input end
                    batch.drawX(angledBeltFade.get(b.module),
                            b.x + dir.beltInShadowX, b.y + dir.beltInShadowY,
                            16, 64, !dir.flow, dir.inLine != dir2.flow, !dir.inLine, false);
                if (!b.outS) //Angled Belt Output
                    batch.drawX(angledBeltFade.get(b.module),
                            b.x + dir2.beltOutShadowX,
                            b.y + dir2.beltOutShadowY,
                            16, 64, dir2.flow, dir.inLine != dir.flow, dir.inLine, false);
                // Angled belts are finished here; the straight fade textures below are only used
                // for other belts.
                continue;
            }

            //End of Belt
            if (!b.inS) //Belt Input end
                batch.drawX(beltFadeIn.get(b.module),
                        b.x + dir.beltInShadowX, b.y + dir.beltInShadowY,
                        16, 64, !dir.flow, false, !dir.inLine, false);
            if (!b.outS) //Belt Output end
                batch.drawX(beltFadeOut.get(b.module),
                        b.x + dir.beltOutShadowX, b.y + dir.beltOutShadowY,
                        16, 64, !dir.flow, false, !dir.inLine, false);
        }
    }

    public void update() {
        for (int i = 0; i < cFrames.length; i++) {
            // Fractional counters keep slow modules exact: 0.5 per update reaches 16 after 32
            // updates and wraps to 0.
            cFrames[i] += frameSpeed[i];
            if (cFrames[i] >= maxFrame)
                cFrames[i] -= maxFrame;
            // Integer frame used to index the angled belt animations.
            frame[i] = (int) cFrames[i];
        }
        // The fractional counters go to the batch together with the belt vertex block and the wrap
        // count.
        batch.updateBelt(beltVertex, cFrames, maxFrame);
    }

    public void drawLine(LineDrawHandler.LineBlock line, float alpha) {
        Directions.Direction d = line.lineDirection;
        int region = beltVertex + (line.module*4) + line.itemDirection.id;
        // Grid to world: row r maps to y = -64r - 64, so r=2 gives -192.
        float xc = line.c*64, yc = -(64*(line.r)) - 64;
        for (int i = 0; i < line.count; i++)
            batch.drawAlpha(region, ((d.xMul*64)*i) + xc, ((d.yMul*64)*i) + yc, alpha);
    }

    public void drawOverlay(BlockInfo oi, float alpha) {
        Directions.Direction d = oi.direction;
        if (oi.isAngled) {
            // For an angled preview, item indexes the output direction in Directions.directions.
            boolean flip = Directions.directions[oi.item].flow;
            boolean flipX = !d.flow;
            boolean flipY = d.inLine != flip;
            batch.draw(angledBelts[oi.module].get(frame[oi.module]), oi.c*64, (oi.r+1)*-64,
                    64, 64, flipX, flipY, !d.inLine, false, alpha);
            return;
        }
        // A straight preview uses the same vertex block indexing as draw.
        batch.drawAlpha(beltVertex + (oi.module * 4) + oi.direction.id, oi.c*64, (oi.r+1)*-64, alpha);
    }
}
