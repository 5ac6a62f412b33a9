/*
 * Holds a copy of the current selection as pooled BlockInfo records and lets the player move,
 * rotate, mirror and then build it. copySelection takes a snapshot of the SelectionHandler's
 * rectangle and per-block settings and makes negative extents positive. After that, moveSelection
 * and rotate keep the origin r,c, the sizes rCount,cCount and the pixel box x,y,w,h in step.
 * handleInput grabs the copy on a cell inside it and drags it by whole cells, and commitBuild
 * passes the records to the world builder. Records go back to the pool only in copySelection and
 * reset, so a built copy can be shown again.
 */
package com.belnenex.factorycontrolinc.world.helper.editmodes;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.AngledBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.Supplier;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltIn;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltOut;
import com.belnenex.factorycontrolinc.world.helper.EditModeBuilder;

public final class CopyHandler {
    private final GameWorld world;
    private final EditModeBuilder editHandler;
    /**
     * Top-level records; an underground entrance carries its exit in its second field, so exits
     * never appear here directly.
     */
    public Array<BlockInfo> copiedBlocks;

    private final Point lastGrabPoint;
    public int value;

    public int x, y, w, h;
    public int r, c;
    public int rCount, cCount;
    public boolean grabbed;

    private final Pool<BlockInfo> blockInfoPool;

    public CopyHandler(GameWorld world, EditModeBuilder editHandler) {
        this.world = world;
        this.editHandler = editHandler;

        copiedBlocks = new Array<>();
        lastGrabPoint = new Point();

        // Freeing a record also frees its chained second record and clears the link, so an
        // underground pair goes back to the pool together; freeAll sends each element through this
        // free.
        blockInfoPool = new Pool<BlockInfo>() {
            @Override
            protected BlockInfo newObject() {
                return new BlockInfo();
            }

            @Override
            public void free(BlockInfo object) {
                super.free(object);
                if (object.second != null) {
                    free(object.second);
                    object.second = null;
                }
            }

            @Override
            public void freeAll(Array<BlockInfo> objects) {
                for (BlockInfo b : objects) {
                    free(b);
                }
            }
        };
        blockInfoPool.fill(50);
    }

    public void commitBuild() {
        // The records stay in copiedBlocks after building, so reShowCopy can bring the same copy
        // back.
        world.builder.buildCopiedBLocks(copiedBlocks);
        cancel();
        world.ui.overlay.showCopyBtn(true);
    }

    public void copySelection(boolean cut) {
        SelectionHandler s = editHandler.selectionHandler;
        value = s.value;
        blockInfoPool.freeAll(copiedBlocks);
        copiedBlocks.clear();

        r = s.r;
        c = s.c;
        x = s.x;
        y = s.y;
        w = s.w;
        h = s.h;
        rCount = s.rCount;
        cCount = s.cCount;

        // A negative count moves the origin to the far end and makes the count positive: r = 10,
        // rCount = -3 gives r = 8, rCount = 3, covering rows 8 to 10.
        if (rCount < 0) {
            r += rCount + 1;
            rCount *= -1;
        }

        if (cCount < 0) {
            c += cCount + 1;
            cCount *= -1;
        }

        for (Block b : s.selectedBlocks) {
            // Exits are skipped because each is stored as the second record of its entrance below.
            if (b instanceof UnderGroundBeltOut) continue;
            BlockInfo info = blockInfoPool.obtain();
            info.set(b.type, b.module, b.row, b.column, b.direction);
            // Extra state depends on the block kind: type 4 keeps whether it is an AngledBelt and
            // its out direction id (-1 if not), types 256, 512 and 1024 keep the output item, type
            // 1 keeps both Supplier items, and balancers keep index, mode and priority flag.
            if (b.type == 4) {
                info.isAngled = b instanceof AngledBelt;
                info.item = info.isAngled ? ((AngledBelt) b).outDirection.id : -1;
            } else if (b.type == 256 ||
                    b.type == 512 ||
                    b.type == 1024) {
                info.item = ((Building) b).outputItem;
            } else if (b.type == 1) {
                Supplier f = (Supplier) b;
                info.item = f.item[0];
                info.item2 = f.item[1];
            } else if (b instanceof BeltBalancer) {
                BeltBalancer a = (BeltBalancer) b;
                info.item = a.beltIndex;
                info.item2 = a.mode;
                info.item3 = a.forcePriorityBelt;
            } else if (b instanceof UnderGroundBeltIn) {
                info.item = 0;
                info.second = blockInfoPool.obtain();
                UnderGroundBeltIn belt = (UnderGroundBeltIn) b;
                UnderGroundBelt out = belt.connectedBlock;
                info.second.set(out.type, out.module, out.row, out.column, out.direction);
                info.second.item = 1;
            }
            copiedBlocks.add(info);
        }

        // Deletion comes after the loop so every block has been read before it is removed.
        if (cut) s.deleteSelection();

        editHandler.setMode(EditModeBuilder.copyMode);
    }

    public void reShowCopy() {
        editHandler.setMode(EditModeBuilder.copyMode);

        if (c < world.renderer.cEnd && c + cCount > world.renderer.cStart && r < world.renderer.rEnd &&
                r + rCount > world.renderer.rStart) return;

        // With the grab point at the origin, moveSelection's delta is target minus origin.
        // Example: rStart 0, rEnd 20, rCount 4 gives target row 0 + 10 - 2 = 8.
        lastGrabPoint.set(r, c);

        moveSelection(world.renderer.rStart + ((world.renderer.rEnd - world.renderer.rStart) / 2) - rCount / 2,
                world.renderer.cStart + ((world.renderer.cEnd - world.renderer.cStart) / 2) - cCount / 2);
    }

    private void moveSelection(int r, int c) {
        if (lastGrabPoint.equal(r, c)) return;

        int r2 = r - lastGrabPoint.r;
        int c2 = c - lastGrabPoint.c;

        this.r += r2;
        this.c += c2;

        // The pixel box uses 64 units per cell with y growing upward, so y is the bottom edge: r =
        // 2, rCount = 3 gives y = -320.
        x = this.c * 64;
        y = -(this.r + rCount) * 64;

        for (BlockInfo b : copiedBlocks) {
            b.moveBlock(r2, c2);
            if (b.second != null) b.second.moveBlock(r2, c2);
        }

        lastGrabPoint.set(r, c);
    }

    public void rotate() {
        // The pivot is the cell at half the row and column count; each record, including a chained
        // exit, is rotated about it with a flag for an even row count.
        int r = this.r + rCount / 2;
        int c = this.c + cCount / 2;
        boolean even = rCount % 2 == 0;

        for (BlockInfo b : copiedBlocks) {
            b.rotateBlock(r, c, even);
            if (b.second != null) b.second.rotateBlock(r, c, even);
        }

        // The new origin swaps the old offsets across the pivot before the counts swap: r = 4, c =
        // 10, rCount = 2, cCount = 6 gives pivot (5, 13), origin (2, 12), then rCount = 6, cCount
        // = 2.
        int temp = (c - this.c);
        int r2 = r - temp;

        temp = (r - this.r);
        int c2 = c - temp;

        this.r = r2;
        this.c = c2;
        int temp2 = rCount;
        rCount = cCount;
        cCount = temp2;

        x = this.c * 64;
        y = -(this.r + rCount) * 64;
        w = temp2 * 64;
        h = rCount * 64;
    }

    public void flipHor() {
        // Only the records are mirrored about the middle column; the rectangle itself is left
        // unchanged.
        int c = this.c + cCount / 2;
        boolean even = this.cCount % 2 == 0;

        for (BlockInfo b : copiedBlocks) {
            b.flipHor(c, even);
        }

    }

    public void flipVer() {
        int r = this.r + rCount / 2;
        boolean even = this.rCount % 2 == 0;

        for (BlockInfo b : copiedBlocks) {
            b.flipVer(r, even);
        }
    }

    public void cancel() {
        editHandler.setMode(0);
    }

    public boolean handleInput(short vector, int r, int c) {
        // Returns whether this handler used the input: vectors 3 and 5 outside the copy close it,
        // 2 drags while grabbed, 1 inside starts a grab, and 6 ends one.
        switch (vector) {
            case 5:
            case 3:
                if (!inside(r, c)) {
                    cancel();
                    world.ui.overlay.showCopyBtn(true);
                    world.handler.sound.close();
                }
                return true;
            case 2:
                if (grabbed) {
                    moveSelection(r, c);
                    return true;
                }
                break;
            case 1:
                if (inside(r, c)) {
                    grabbed = true;
                    lastGrabPoint.set(r, c);
                    world.handler.sound.click();
                    editHandler.setMode(EditModeBuilder.copyMode);
                    return true;
                } else {
                    grabbed = false;
                }
                break;
            case 6:
                if (grabbed) {
                    grabbed = false;
                    return true;
                }
                break;
        }
        return false;
    }

    public void drawOutLine(CustomSpriteBatch batch) {
        batch.setColor(0, 1, 0, 1);
        batch.border(x, y, w, h);
    }

    /**
     * Bounds are inclusive: r = 8, rCount = 3 accepts rows 8 to 10.
     */
    private boolean inside(int posR, int posC) {
        if (posR < r || posR > r + rCount - 1) return false;
        return posC >= c && posC <= c + cCount - 1;
    }

    public void reset() {
        blockInfoPool.freeAll(copiedBlocks);
        copiedBlocks.clear();
    }
}
