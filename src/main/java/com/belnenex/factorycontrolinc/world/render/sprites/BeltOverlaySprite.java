/*
 * Draws the parts laid over belts, both for placed belts and for the placement preview: supplier,
 * collector and underground-belt roofs, and belt-balancer roofs with a sliding knob. Region bases
 * are cached once in the batch, and a region is then picked by adding an offset for the module and
 * the direction or lane. update moves three shared knob positions, one per module, so all
 * balancers of a module slide in step; the draw methods read whatever positions update last left.
 */
package com.belnenex.factorycontrolinc.world.render.sprites;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBelt;
import com.belnenex.factorycontrolinc.world.helper.editmodes.BlockInfo;
import com.belnenex.factorycontrolinc.world.values.Directions;

public class BeltOverlaySprite {
    private final CustomSpriteBatch batch;
    private final int supplierVert;
    private final int collectorVert;
    private final int ugBeltVert;
    private final int bbVKnobs, bbHKnobs;
    /**
     * Per-module knob offsets that bounce between 0 and about 40; movingUp holds the current
     * direction of each one.
     */
    private final float[] knobPos;
    private final boolean[] movingUp;
    private final int bbVRoof;
    private final int bbHRoof;

    public BeltOverlaySprite(GameWorld world, CustomSpriteBatch _b) {
        batch = _b;
        TextureAtlas atlas = world.atlas;
        supplierVert = _b.cachedRegionsDirection(atlas.findRegions("supplier"));
        collectorVert = _b.cachedRegionsDirection(atlas.findRegions("collector"));
        ugBeltVert = _b.cachedRegionsDirection(atlas.findRegions("ug_belt_roof"));
        bbVKnobs = _b.cachedRegions(atlas.findRegions("bb_v_knob"));
        bbHKnobs = _b.cachedRegions(atlas.findRegions("bb_h_knob"));
        knobPos = new float[3];
        movingUp = new boolean[]{true, true, true};
        bbVRoof = _b.cachedRegions(atlas.findRegions("bb_v_roof"));
        bbHRoof = _b.cachedRegions(atlas.findRegions("bb_h_roof"));
    }

    public void update() {
        for (int i = 0; i < 3; i++){
            if (movingUp[i]) {
                // Module i moves (i+1)*1.5 per update, that is 1.5, 3 or 4.5. The check comes
                // after the step, so a value can pass 40 slightly: at 1.5 it reaches 40.5 before
                // turning.
                knobPos[i] += (i + 1) * 1.5f;
                if (knobPos[i] >= 40)
                    movingUp[i] = false;
            }else {
                knobPos[i] -= (i + 1)*1.5f;
                if (knobPos[i] <=0)
                    movingUp[i] = true;
            }
        }
    }

    public void draw(Array<Belt> belts) {
        for (Belt b : belts) {
            Directions.Direction d = b.direction;
            // Each module owns four consecutive direction regions, so module 2 facing direction id
            // 1 uses base + 9.
            int region = b.module*4;

            switch (b.type) {
                case 1: // supplier
                    region += supplierVert + d.id;
                    break;
                case 2: // collector
                    region += collectorVert + d.id;
                    break;
                case 8: // underground belt
                    // An input underground belt shows its roof turned the opposite way.
                    region += ugBeltVert + (((UnderGroundBelt)b).inBelt ? d.oppositeIndex : d.id);
                    break;
                case 16: // belt balancer
                    BeltBalancer bb = (BeltBalancer)b;
                    int bx = b.x;
                    int by = b.y;
                    int i = bb.beltIndex;
                    int knobRegionIndex = b.module;
                    // Vertical balancers slide the knob along y, and horizontal ones slide it
                    // along x.
                    if (d.inLine) {
                        // Roof regions are grouped by lane with three modules in each group, hence
                        // beltIndex*3 + module.
                        batch.drawX(bbVRoof + i*3 + knobRegionIndex, bx+10, by);
                        by = (int) (i == 0 ? by + knobPos[knobRegionIndex] : by + (40f - knobPos[knobRegionIndex]));
                        batch.drawX(bbVKnobs + knobRegionIndex, bx + 13, by);
                    } else {
                        batch.drawX(bbHRoof + i*3 + knobRegionIndex, bx, by+10);
                        bx = (int) (i == 0 ? bx + (40f - knobPos[knobRegionIndex]) : bx + knobPos[knobRegionIndex]);
                        batch.drawX(bbHKnobs + knobRegionIndex, bx, by + 13);
                    }
                    // The balancer parts are already drawn, so skip the shared draw below.
                    continue;
            }
            batch.drawX(region, b.x, b.y);
        }
    }

    public void drawOverlayTop(BlockInfo info, float alpha) {
        Directions.Direction d = info.direction;
        int region = info.module*4;
        // Grid column and row become world coordinates, with rows running downward; c=2, r=0 gives
        // (128, -64).
        int x = info.c * 64, y = (info.r + 1) * -64;

        switch (info.type) {
            case 1: // supplier
                region += supplierVert + d.id;
                break;
            case 2: // collector
                region += collectorVert + d.id;
                break;
            case 8: // underground belt
                // In the preview, item 0 marks the input end, which takes the opposite roof.
                region += ugBeltVert + (info.item == 0 ? d.oppositeIndex : d.id);
                break;
            case 16: // belt balancer
                // Here item carries the balancer lane and is used the same way as beltIndex above.
                int i = info.item;
                int knobRegionIndex = info.module;
                if (d.inLine) {
                    batch.drawAlpha(bbVRoof + i*3 + knobRegionIndex, x+10, y, alpha);
                    y = (int) (i == 0 ? y + knobPos[knobRegionIndex] : y + (40f - knobPos[knobRegionIndex]));
                    batch.drawAlpha(bbVKnobs + knobRegionIndex, x + 13, y, alpha);
                } else {
                    batch.drawAlpha(bbHRoof + i*3 + knobRegionIndex, x, y+10, alpha);
                    x = (int) (i == 0 ? x + (40f - knobPos[knobRegionIndex]) : x + knobPos[knobRegionIndex]);
                    batch.drawAlpha(bbHKnobs + knobRegionIndex, x, y + 13, alpha);
                }
                // Return to skip the single-region draw, as continue does in draw.
                return;
        }

        batch.drawAlpha(region, x, y, alpha);
    }
}
