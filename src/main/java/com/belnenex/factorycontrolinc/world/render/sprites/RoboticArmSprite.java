/*
 * Draws robotic arms (a base, an arm and, where present, a carried item) for placed arms, for
 * line-placement previews and for single-block overlays. The constructor caches atlas regions in
 * the shared batch and keeps the returned ids. Each static sprite is then found as one of those
 * ids plus module * 4 plus a direction index 0 to 3. Moving arms are drawn from the raw region
 * arrays, rotated to the arm angle. The four offset tables share that direction index and move
 * each static sprite relative to the block corner.
 */
package com.belnenex.factorycontrolinc.world.render.sprites;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.helper.editmodes.BlockInfo;
import com.belnenex.factorycontrolinc.world.helper.editmodes.LineDrawHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

public class RoboticArmSprite {
    public int idleArmId;
    public int longArmId;
    public int armBaseId;
    /**
     * Per-direction offsets for the short idle arm: with direction index 2 it sits 36 left of the
     * block corner and 13 above it.
     */
    private final static int[] armXOffset = {22, 13, -36, 13};
    private final static int[] armYOffset = {13, 22, 13, -36};
    private final static int[] longArmXOffset = {22, 20, -36, 20};
    private final static int[] longArmYOffset = {20, 22, 20, -36};
    /**
     * Offsets for the long arm's extension piece, which reaches far past the block (96 right for
     * index 0, 100 left for index 2).
     */
    private final static int[] extArmXOffset = {96, 13, -100, 13};
    private final static int[] extArmYOffset = {13, 96, 13, -100};
    public Array<TextureAtlas.AtlasRegion> handRegions;
    public Array<TextureAtlas.AtlasRegion> longHandRegions;
    public Array<TextureAtlas.AtlasRegion> longExtRegions;
    public int longExtendedId;
    private final CustomSpriteBatch batch;
    private final ItemSprite itemSprite;

    public RoboticArmSprite(TextureAtlas atlas, CustomSpriteBatch batch, ItemSprite itemSprite){
        this.batch = batch;
        this.itemSprite = itemSprite;

        // Only the id returned for frame 0 is kept; the two calls below it are expected to cache
        // frames 1 and 2 after it, since drawing adds module * 4 to this id to reach them.
        armBaseId = batch.cachedDirection(atlas.findRegion("robotic_arm_base", 0));
        batch.cachedDirection(atlas.findRegion("robotic_arm_base",1));
        batch.cachedDirection(atlas.findRegion("robotic_arm_base",2));

        handRegions = atlas.findRegions("robotic_arm_hand");

        longHandRegions = atlas.findRegions("robotic_long_arm_hand");

        longExtRegions = atlas.findRegions("robotic_long_arm_hand_extension");

        idleArmId = batch.cachedRegionsDirection(handRegions);

        longArmId = batch.cachedRegionsDirection(longHandRegions);

        longExtendedId = batch.cachedRegionsDirection(longExtRegions);
    }

    public void drawBase(Array<RoboticArm> roboticArms){
        //draw base
        for (RoboticArm arm: roboticArms) {
            // The base sprite is armBaseId + module * 4 + direction id; for module 1 facing
            // direction 2 that is armBaseId + 6.
            batch.drawX(armBaseId + arm.module * 4 + arm.direction.id, arm.x, arm.y);
        }
    }

    public void drawArms(Array<RoboticArm> roboticArms){
        for (RoboticArm arm: roboticArms) {
            Directions.Direction direction = arm.direction;
            // Only the two moving states get the rotated drawing; every other state uses a static
            // sprite picked by direction.
            boolean isAnimated = arm.stat == RoboticArm.movingToTarget || arm.stat == RoboticArm.movingToCollect;

            // The angle the arm is drawn at comes from the arm's current angle, mapped through the
            // arm's facing direction.
            float armAngle = direction.getArmAngle(arm.armAngle);
            // Type 32 takes the short-arm path; every other type takes the long-arm path with an
            // extension piece.
            if(arm.type == 32){
                //draw item

                if(arm.item != 0) {
                    // The item sits 64 out from the arm centre along (cosV, sinV), moved 16 back
                    // on both axes; with cosV 1 and sinV 0 it lands at (cX + 48, cY - 16).
                    batch.drawX((int) itemSprite.itemIds.get(arm.item), arm.cX + arm.cosV * 64.0f - 16.0f, arm.cY + arm.sinV * 64.0f - 16.0f);
                }

                //draw arm
                if(isAnimated) {
                    // The 10 and 19 taken off the position match the 10 and 19 passed after them,
                    // so that point of the 78 by 38 hand region stays on (cX, cY) while the region
                    // turns by armAngle.
                    batch.drawX(handRegions.get(arm.module), arm.cX - 10, arm.cY - 19, 10.0f, 19.0f, 78.0f, 38.0f, 1, 1, armAngle);
                }else{
                    // While collecting, the arm points the opposite way from its facing, so the
                    // sprite and both offsets use the opposite index.
                    int finalDir = (arm.stat == RoboticArm.collecting)? direction.oppositeIndex : direction.id;
                    batch.drawX(idleArmId + arm.module * 4 + finalDir, arm.x + armXOffset[finalDir], arm.y + armYOffset[finalDir]);
                }
            }else{
                //draw item

                if(arm.item != 0) {
                    // On a long arm the item is carried extendV further out than on a short arm,
                    // at 64 + extendV along the arm.
                    batch.drawX((int) itemSprite.itemIds.get(arm.item), arm.cX + arm.cosV * (arm.extendV + 64.0f) - 16.0f, arm.cY + arm.sinV * (arm.extendV + 64.0f) - 16.0f);
                }

                //draw arm
                if(isAnimated) {
                    // The extension is drawn first, starting extendV out along the arm and turning
                    // about its left edge; the hand drawn after it covers its inner end.
                    batch.drawX(longExtRegions.get(arm.module), arm.cX + arm.cosV * arm.extendV, arm.cY + arm.sinV * arm.extendV - 19.0f, 0, 19.0f, 68.0f, 38.0f, 1, 1, armAngle);
                    batch.drawX(longHandRegions.get(arm.module), arm.cX - 10, arm.cY - 12, 10.0f, 12.0f, 78.0f, 24.0f, 1, 1, armAngle);
                }else{
                    int finalDir = (arm.stat == RoboticArm.collecting)? direction.oppositeIndex : direction.id;
                    // Extension before arm here too, so the arm sprite lies on top when both
                    // overlap.
                    batch.drawX(longExtendedId + arm.module * 4 + finalDir, arm.x + extArmXOffset[finalDir], arm.y + extArmYOffset[finalDir]);
                    batch.drawX(longArmId + arm.module * 4 + finalDir, arm.x + longArmXOffset[finalDir], arm.y + longArmYOffset[finalDir]);
                }
            }
        }
    }

    /**
     * Draws a faded preview of a row of arms, one per block, stepping 64 units along the line
     * direction.
     */
    public void drawLine(LineDrawHandler.LineBlock lineBlock, float alpha){
        Directions.Direction direction = lineBlock.lineDirection;
        Directions.Direction itemDirection = lineBlock.itemDirection;
        float originX = lineBlock.c * 64;
        // Rows run downward into negative y; row r has its lower edge at -64 * (r + 1), so row 0
        // gives -64 and row 2 gives -192.
        float originY = (lineBlock.r * -64) - 64;

        int c = 0;
        // The starting parity decides which blocks the alternate mode skips: from -1 the first
        // block gets c = 0 and is drawn; from 0 it gets c = 1 and is skipped.
        if(direction.flow || (lineBlock.count & 1) != 0){
            c = -1;
        }

        // The base faces the item direction while the arm uses its opposite, the same pairing
        // drawOverlayTop uses.
        int baseId = armBaseId + lineBlock.module * 4 + itemDirection.id;
        int finalItemDirection = itemDirection.oppositeIndex;
        // Unlike drawArms, which tests for 32, the long form here is picked only by type 64.
        boolean isLong = lineBlock.type == 64;

        int armId, extendedId = 0;
        int armXO, armYO, extXO = 0, extYO = 0;
        if(isLong){
            armId = longArmId + lineBlock.module * 4 + finalItemDirection;
            extendedId = longExtendedId + lineBlock.module * 4 + finalItemDirection;
            armXO = longArmXOffset[finalItemDirection];
            armYO = longArmYOffset[finalItemDirection];
            extXO = extArmXOffset[finalItemDirection];
            extYO = extArmYOffset[finalItemDirection];
        }else{
            armId = idleArmId + lineBlock.module * 4 + finalItemDirection;
            armXO = armXOffset[finalItemDirection];
            armYO = armYOffset[finalItemDirection];
        }

        for (int i = 0; i < lineBlock.count; i++) {
            c ++;
            // With alternate set, only every second block is drawn; the loop index still moves, so
            // the drawn ones stay at their true positions.
            if(lineBlock.alternate && (c & 1) != 0){
                continue;
            }
            float x = originX + direction.xMul * 64 * i;
            float y = originY + direction.yMul * 64 * i;
            batch.drawAlpha(baseId, x, y, alpha);
            batch.drawAlpha(armId, x + armXO, y + armYO, alpha);
            if(isLong) {
                batch.drawAlpha(extendedId, x + extXO, y + extYO, alpha);
            }
        }
    }

    public void drawOverlayBase(BlockInfo blockInfo, float alpha){
        // The y value (r + 1) * -64 is the same lower row edge that drawLine works out.
        batch.drawAlpha(armBaseId + blockInfo.module * 4 + blockInfo.direction.id, blockInfo.c * 64, (blockInfo.r + 1) * -64, alpha);
    }

    public void drawOverlayTop(BlockInfo blockInfo, float alpha){
        // The preview arm always points opposite to the block direction, matching an arm in the
        // collecting state.
        int finalItemDirection = blockInfo.direction.oppositeIndex;
        if(blockInfo.type == 32){
            batch.drawAlpha(idleArmId + blockInfo.module * 4 + finalItemDirection, blockInfo.c * 64 + armXOffset[finalItemDirection], (blockInfo.r + 1) * -64 + armYOffset[finalItemDirection], alpha);
        }else{
            batch.drawAlpha(longExtendedId + blockInfo.module * 4 + finalItemDirection, blockInfo.c * 64 + extArmXOffset[finalItemDirection], (blockInfo.r + 1) * -64 + extArmYOffset[finalItemDirection], alpha);
            batch.drawAlpha(longArmId + blockInfo.module * 4 + finalItemDirection, blockInfo.c * 64 + longArmXOffset[finalItemDirection], (blockInfo.r + 1) * -64 + longArmYOffset[finalItemDirection], alpha);
        }
    }
}
