package com.belnenex.factorycontrolinc.world.helper.editmodes;

import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.render.GameRenderer;

public class UGBeltBuilder {

    private final GameWorld world;

    private boolean active, placingEntry, paused;

    /**
     * Both ends share type 8 and differ only in item.
     */
    BlockInfo entryBlock, exitBlock;

    public UGBeltBuilder(GameWorld world) {
        this.world = world;
        entryBlock = new BlockInfo();
        entryBlock.type = 8;
        entryBlock.item = 0;

        exitBlock = new BlockInfo();
        exitBlock.type = 8;
        exitBlock.item = 1;
    }

    public boolean handleInput(short type, int r, int c) {
        if (!active || paused) return false;

        boolean handled = false;
        switch (type) {
            case 3:
                // 1. Don't place on top of something
                if (world.dataHandler.mapArray[r][c] != null) break;

                // 2. Set the entry or exit block position
                final BlockInfo block;
                if (placingEntry) {
                    block = entryBlock;
                } else {
                    // Entry and exit blocks can't be in the same tile
                    if (entryBlock.r == r && entryBlock.c == c) {
                        // The tap is consumed but changes nothing, so the entry stays placed and
                        // the exit is still awaited.
                        return true;
                    }
                    block = exitBlock;
                }
                block.r = r;
                block.c = c;

                // 3. Set other parameters
                entryBlock.module = world.builder.currentModule;
                exitBlock.module = world.builder.currentModule;
                block.direction = world.builder.currentDir;

                // 4. Build or register this block
                validate();
                handled = true;
                break;
        }
        return handled;
    }

    private void validate() {
        // The entry is registered first; once the exit is set the belt is built and placement starts over.
        if (placingEntry) {
            placingEntry = false;
        } else if (world.builder.buildUgBelt(entryBlock, exitBlock, true)) {
            world.renderer.validate(true, true);
            placingEntry = true;
        } else {
            // A failed build also restarts from the entry, so the exit is never kept without its
            // entry.
            placingEntry = true;
        }
    }

    public void activate(boolean activate) {
        // Reactivating always clears the pause. placingEntry is reset only when the active state
        // actually changes.
        if (activate && paused) paused = false;
        if (active == activate) return;
        active = activate;
        placingEntry = true;
    }


    public void pause() {
        paused = true;
    }

    public void draw() {
        // Draw the preview of the placed entry block
        if (active && !placingEntry) {
            world.renderer.beltSprite.drawOverlay(entryBlock, GameRenderer.overlayColor);
            world.renderer.beltOverlaySprite.drawOverlayTop(entryBlock, GameRenderer.overlayColor);
        }
    }
}
