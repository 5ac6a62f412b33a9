/*
 * Draws a frame around the selected block that breathes in and out, plus, for an underground belt,
 * dots on its entry and exit ends joined by a line. setSelectedBlock works out the frame and the
 * belt markers once for each selection; draw and drawLight then only read that state. draw also
 * advances the breathing animation when asked, while drawLight draws the same frame without
 * changing it.
 */
package com.belnenex.factorycontrolinc.world.render.sprites;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.belnenex.factorycontrolinc.utils.MathX;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.utils.graphic.NinePatchSprite;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBelt;

public class SelectedBlockOverlay {
    /**
     * The frame sits this far outside the block on each side, which is why the frame sizes are the
     * block size plus 10.
     */
    private final static int selectedBlockOffset = 5;
    private final CustomSpriteBatch batch;
    private final NinePatch selectedBlockSprite;
    private final Sprite entryDot;
    private final Sprite exitDot;
    private final Sprite connectedLine;
    private float x, y, width, height, sizeDif;
    private int sizeStat, sizeTimer;
    private boolean visible, isUgBelt;

    public SelectedBlockOverlay(TextureAtlas atlas, CustomSpriteBatch batch){
        this.batch = batch;
        selectedBlockSprite = new NinePatchSprite(atlas.findRegion("selected_block"), 30, 30, 30, 30);
        entryDot = new Sprite(atlas.findRegion("ug_entry_dot"));
        exitDot = new Sprite(atlas.findRegion("ug_exit_dot"));
        connectedLine = new Sprite(atlas.findRegion("ug_connected_line"));
        // The line's origin is at its left end and mid height, so rotating it pivots on the entry
        // point.
        connectedLine.setOrigin(0, connectedLine.getHeight()/2);
    }

    public void drawLight(){
        if(!visible){
            return;
        }
        // Same frame as draw but without advancing the animation, so calling both in one frame
        // does not speed it up.
        selectedBlockSprite.draw(batch, x - sizeDif, y - sizeDif, width + 2 * sizeDif, height + 2 * sizeDif);
    }

    public void draw(boolean animate){
        if(!visible){
            return;
        }

        if(animate){
            // Each call is one step: shrink by 0.5 down to 0, hold 30 calls, grow by 0.5 up to 5,
            // hold 10 calls, then repeat. After a new selection sizeDif starts at 10, so the first
            // shrink takes 20 calls.
            switch (sizeStat) {
                case 0 -> {
                    sizeDif -= 0.5f;
                    if(sizeDif <= 0) {
                        sizeDif = 0;
                        sizeStat = 1;
                        sizeTimer = 30;
                    }
                }
                case 1 -> {
                    sizeTimer--;
                    if (sizeTimer <= 0) {
                        sizeStat = 2;
                    }
                }
                case 2 -> {
                    sizeDif += 0.5f;
                    if (sizeDif >= selectedBlockOffset) {
                        sizeDif = selectedBlockOffset;
                        sizeStat = 3;
                        sizeTimer = 10;
                    }
                }
                case 3 -> {
                    sizeTimer--;
                    if (sizeTimer <= 0) {
                        sizeStat = 0;
                    }
                }
            }
        }
        // sizeDif is added on every side, so the frame grows by twice sizeDif in width and height
        // around its centre.
        selectedBlockSprite.draw(batch, x - sizeDif, y - sizeDif, width + 2 * sizeDif, height + 2 * sizeDif);
        if(isUgBelt){
            connectedLine.draw(batch);
            entryDot.draw(batch);
            exitDot.draw(batch);
        }
    }

    public void setSelectedBlock(Block block){
        if(block == null){
            // A null block only hides the overlay; the previous frame and dots remain stored but
            // are not drawn.
            visible = false;
            return;
        }
        sizeStat = 0;
        sizeDif = 10;
        visible = true;
        x = block.x - selectedBlockOffset;
        y = block.y - selectedBlockOffset;
        if(block instanceof Building){
            Building b = (Building) block;
            // A building spans cCount by rCount blocks; for 2 by 3 the frame is 138 by 202.
            width = b.cCount * 64 + 10;
            height = b.rCount * 64 + 10;
        }else if(block instanceof BeltBalancer){
            BeltBalancer b = (BeltBalancer) block;
            // An in-line balancer covers its own block and the one below it, so the frame starts
            // 64 lower and is two blocks high (138); otherwise it is two blocks wide.
            if(b.direction.inLine){
                x = b.x - selectedBlockOffset;
                y = b.y - 64 - selectedBlockOffset;
                width = 74;
                height = 138;
            }else{
                width = 138;
                height = 74;
            }
        }else{
            height = width = 74;
        }

        isUgBelt = block instanceof UnderGroundBelt;
        if(isUgBelt){
            UnderGroundBelt entryBlock = (UnderGroundBelt) block;
            // Whichever end was selected, the in-belt end becomes the entry and its connected belt
            // the exit.
            if(!entryBlock.inBelt){
                entryBlock = entryBlock.connectedBlock;
            }
            UnderGroundBelt exitBlock = entryBlock.connectedBlock;
            // The entry dot sits 44 or 20 into the block depending on flow; the exit uses the
            // reverse, so each dot lands toward the side where items enter or leave.
            int entryOffset = entryBlock.direction.flow ? 44 : 20;
            if(entryBlock.direction.inLine){
                entryDot.setCenter(entryBlock.x + entryOffset, entryBlock.y + 32);
            }else{
                entryDot.setCenter(entryBlock.x + 32, entryBlock.y + entryOffset);
            }
            int exitOffset = exitBlock.direction.flow ? 20 : 44;
            if(exitBlock.direction.inLine){
                exitDot.setCenter(exitBlock.x + exitOffset, exitBlock.y + 32);
            }else{
                exitDot.setCenter(exitBlock.x + 32, exitBlock.y + exitOffset);
            }

            // Half the dot width is added on both axes to get back to the dot centre set above.
            float offset = entryDot.getWidth() / 2;
            float ax1 = entryDot.getX() + offset;
            float ay1 = entryDot.getY() + offset;

            float ax2 = exitDot.getX() + offset;
            float ay2 = exitDot.getY() + offset;

            float line_lenght = Vector2.dst(ax1, ay1, ax2, ay2);
            float line_angle = MathX.getAngle(ax1, ay1, ax2, ay2);

            connectedLine.setRotation(line_angle);
            connectedLine.setSize(line_lenght, 12);
            // Moving down by half the 12-unit height puts the line's middle on the entry point,
            // where its origin pivots.
            connectedLine.setPosition(ax1, ay1 - 6);
        }
    }

}
