/*
 * Draws the wall border around the world's edges, one 64-unit tile per visible row or column.
 * updateDrawStat must run before draw, because draw only reads the side flags it sets from the
 * view area. The world spans x from 0 to column * 64 and y from 0 down to -row * 64. The walls lie
 * just outside those edges, and corners are drawn only where two visible sides meet.
 */
package com.belnenex.factorycontrolinc.world.render.sprites;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.render.ViewArea;

public class WallSprite {
    private final int topRegion, bottomRegion, leftRegion, rightRegion;
    private final int offsetSize;
    private final int topLeft, topRight, bottomLeft, bottomRight;
    private final GameWorld world;
    private final CustomSpriteBatch cBatch;
    private boolean drawTop, drawBottom, drawLeft, drawRight, drawWall;
    public WallSprite(GameWorld world, CustomSpriteBatch cBatch){
        this.world = world;
        this.cBatch = cBatch;

        TextureAtlas atlas = world.atlas;
        topRegion = cBatch.cachedRegion(atlas.findRegion("wall_top"));
        bottomRegion = cBatch.cachedRegion(atlas.findRegion("wall_bottom"));
        leftRegion = cBatch.cachedRegion(atlas.findRegion("wall_left"));
        rightRegion = cBatch.cachedRegion(atlas.findRegion("wall_right"));
        // The top wall's height is used as the wall thickness on all four sides and for the
        // corners.
        offsetSize = atlas.findRegion("wall_top").getRegionHeight();

        topLeft = cBatch.cachedRegion(atlas.findRegion("wall_corner_top_left"));
        topRight = cBatch.cachedRegion(atlas.findRegion("wall_corner_top_right"));
        bottomLeft = cBatch.cachedRegion(atlas.findRegion("wall_corner_bottom_left"));
        bottomRight = cBatch.cachedRegion(atlas.findRegion("wall_corner_bottom_right"));
    }

    public void updateDrawStat(ViewArea viewArea){
        drawTop = viewArea.yEnd > 0;
        // The bottom wall is needed only when the view reaches below the world's lowest edge at
        // row * -64.
        drawBottom = viewArea.y < world.data.row * -64;
        drawLeft = viewArea.x < 0;
        drawRight = viewArea.xEnd > world.data.column * 64;
        drawWall = (drawTop || drawBottom || drawLeft || drawRight);
    }

    /**
     * The row and column ranges are inclusive and come from the caller; only tiles in them are
     * drawn along each side.
     */
    public void draw(int rS, int cS, int rE, int cE){
        if(!drawWall){
            return;
        }

        if(drawTop){
            for (int i = cS; i <= cE; i++) {
                cBatch.drawX(topRegion, i * 64, 0);
            }

            if(drawLeft){
                cBatch.drawX(topLeft, -offsetSize, 0);
            }
            if(drawRight){
                cBatch.drawX(topRight, world.data.column * 64, 0);
            }
        }

        if(drawBottom){
            // The bottom wall sits fully below the world: with 10 rows and thickness 16 its y is
            // -656.
            int y = world.data.row * -64 - offsetSize;
            for (int i = cS; i <= cE; i++) {
                cBatch.drawX(bottomRegion, i * 64, y);
            }

            if(drawLeft){
                cBatch.drawX(bottomLeft, -offsetSize, y);
            }
            if(drawRight){
                cBatch.drawX(bottomRight, world.data.column * 64, y);
            }
        }

        if(drawLeft){
            int x = -offsetSize;
            for (int i = rS; i <= rE; i++) {
                // Each left tile is placed at its row's lower edge, -64 * (i + 1), so row 0 draws
                // at -64.
                cBatch.drawX(leftRegion, x, i * -64 - 64);
            }
        }

        if(drawRight){
            // The right wall starts exactly at the world's right edge; for 10 columns that is x =
            // 640.
            int x = world.data.column * 64;
            for (int i = rS; i <= rE; i++) {
                cBatch.drawX(rightRegion, x, i * -64 - 64);
            }
        }

    }
}
