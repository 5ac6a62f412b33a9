/*
 * Collects one or more straight lines of the builder's current building before anything is placed.
 * Each LineBlock stores a start cell, a line and item direction, a block count, and a pixel
 * rectangle kept in step with them for drawing and hit tests. handleInput starts a line at a cell,
 * stretches the selected line while in lineDrawMode, grabs and drags lines, and opens item
 * selection for some building types; handleButtonEvent edits the selected line. commitEditMode
 * hands every line to the world builder, and commit, cancel, reset and delete return LineBlocks to
 * the pool.
 */
package com.belnenex.factorycontrolinc.world.helper.editmodes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.helper.EditModeBuilder;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.popups.ItemSelectionHandler;
import com.belnenex.factorycontrolinc.world.ui.popups.ItemSelectionUi;
import com.belnenex.factorycontrolinc.world.values.Directions;

public final class LineDrawHandler implements ItemSelectionHandler {
    private final GameWorld world;
    private final EditModeBuilder editHandler;

    /**
     * Lines in creation order; grabLine tests them from the end, so the newest wins where lines
     * overlap.
     */
    public final Array<LineBlock> lineBlocks;

    private final Point lastPoint;
    private final Point lastGrabPoint;
    public LineBlock selectedLine;
    /**
     * Set only by a successful grabLine and cleared on release, so a drag moves nothing without a
     * prior grab.
     */
    private boolean grabbed;
    private final Pool<LineBlock> pool;

    private static final int buildingBlocks = 3968;
    private static final int lineDrawBlocks = 4068;

    public LineDrawHandler(GameWorld world, EditModeBuilder editHandler) {
        this.world = world;
        this.editHandler = editHandler;
        lineBlocks = new Array<>();
        lastPoint = new Point();
        lastGrabPoint = new Point();

        pool = new Pool<LineBlock>() {
            @Override
            protected LineBlock newObject() {
                return new LineBlock();
            }
        };

        pool.fill(8);
    }

    public void startLineDraw(int r, int c) {
        lastPoint.set(r, c);
        editHandler.setMode(EditModeBuilder.lineDrawMode);
        // Each start adds a new line rather than replacing the selected one, so several lines
        // collect until commit or cancel.
        LineBlock b = pool.obtain();
        b.set(world.builder.currentBuilding, world.builder.currentModule, r, c, world.builder.currentDir);
        lineBlocks.add(b);
        setSelectedLine(b);
    }

    private void drawLine(int r, int c) {
        if (selectedLine == null) {
            editHandler.setMode(0);
            return;
        }

        //back on the start cell: reset the line to a single block
        if (selectedLine.redrawLine(r, c)) {
            // The builder settings are read again here, so a change of building, module or
            // direction since the start takes effect.
            selectedLine.set(world.builder.currentBuilding, world.builder.currentModule, r, c, world.builder.currentDir);
        }

        world.ui.editModeUi.updateSelectedLineInfo(selectedLine);
    }

    private void setSelectedLine(LineBlock b) {
        if (selectedLine == b) return;
        selectedLine = b;

    }

    private void grabLine(int row, int column) {
        grabbed = false;
        if (lineBlocks.size == 0) return;

        for (int i = lineBlocks.size - 1; i >= 0; i--) {
            LineBlock b = lineBlocks.get(i);
            // The test point sits one unit inside the cell's top-left corner; checkGrab includes
            // edges, so the exact corner would also match a line ending just left of or above the
            // cell.
            if (b.checkGrab(column * 64 + 1, -row * 64 - 1)) {
                lastGrabPoint.set(row, column);
                // gradPreMode marks a grab that has not moved yet; the first drag switches it to
                // grabMode.
                editHandler.setMode(EditModeBuilder.gradPreMode);
                setSelectedLine(b);
                grabbed = true;
                return;
            }
        }

    }

    private void deleteSelectedLine() {
        if (selectedLine == null) return;
        lineBlocks.removeValue(selectedLine, true);
        pool.free(selectedLine);
        selectedLine = null;
    }

    private void dragLine(int row, int column) {
        if (selectedLine == null || lastGrabPoint.equal(row, column)) return;
        // Moves by the change since the last drag step and then stores this cell, so each call
        // applies only the new step.
        selectedLine.drag(row - lastGrabPoint.r, column - lastGrabPoint.c);
        lastGrabPoint.set(row, column);
    }

    public boolean handleInput(short vector, int r, int c) {
        switch (vector) {
            case 2:
                if (editHandler.mode == EditModeBuilder.lineDrawMode) {
                    // Clamping keeps the end inside the grid: with 100 rows, a drag to row 120
                    // ends at row 99.
                    drawLine(MathUtils.clamp(r, 0, world.data.row - 1), MathUtils.clamp(c, 0, world.data.column - 1));
                    if (world.inputHandler.firstTouch) world.ui.overlay.showBuildingSlots(false);
                    return true;
                } else if (grabbed) {
                    if (editHandler.mode == EditModeBuilder.gradPreMode)
                        editHandler.setMode(EditModeBuilder.grabMode);
                    dragLine(r, c);
                    return true;
                }
                break;
            case 1:
                // Returning grabbed lets a press that misses every line pass on to other handlers.
                grabLine(r, c);
                if (grabbed) world.handler.sound.click();
                return grabbed;
            case 3:
                // Release keeps the selection when it lands on the selected line and clears it
                // otherwise; either way the mode goes back to 0.
                LineBlock b = selectedLine;
                if (b == null) return false;
                grabbed = false;
                if (!b.checkGrab(c * 64 + 1, -r * 64 - 1)) {
                    setSelectedLine(null);
                    world.handler.sound.close();
                }
                editHandler.setMode(0);
                return true;
            case 6:
                if (editHandler.mode == EditModeBuilder.lineDrawMode || grabbed) {
                    grabbed = false;
                    editHandler.setMode(0);
                    return true;
                }
                break;
            case 4:
                if (selectedLine != null && (selectedLine.type == 256 ||
                        selectedLine.type == 512 || selectedLine.type == 1024)) {
                    world.ui.itemSelectionUi.openSelectionMenu(this, ItemSelectionUi.buildingAvailability, selectedLine.type, selectedLine.module, selectedLine.producingItem);
                    return true;
                }
                break;
            case 5:
                // Line drawing starts only when the current building shares a bit with the
                // lineDrawBlocks mask.
                if ((world.builder.currentBuilding & lineDrawBlocks) != 0) {
                    grabbed = false;
                    startLineDraw(r, c);
                    world.handler.sound.beep();
                    return true;
                }
        }
        return false;
    }

    public boolean handleButtonEvent(int button) {
        if (selectedLine == null) {
            world.ui.editModeUi.showLineEditUi(null);
            return false;
        }

        switch (button) {
            case 136:
                // A delete that leaves no lines goes through cancelEditMode, which also clears the
                // list.
                deleteSelectedLine();
                if (lineBlocks.size == 0) cancelEditMode();
                else editHandler.setMode(0);
                return true;
            case 33:
                selectedLine.changeRotated();
                world.ui.editModeUi.updateSelectedLineInfo(selectedLine);
                return true;
            case 31:
                selectedLine.addBlock();
                world.ui.editModeUi.updateSelectedLineInfo(selectedLine);
                return true;
            case 32:
                selectedLine.removeBLock();
                world.ui.editModeUi.updateSelectedLineInfo(selectedLine);
                return true;
            case 34:
                // Flow changes apply only to types 4, 32 and 64, and alternate only to 32 and 64;
                // other types fall through and return false.
                if (selectedLine.type == 4 || selectedLine.type == 32 ||
                        selectedLine.type == 64) {
                    selectedLine.changeFlow();
                    world.ui.editModeUi.updateSelectedLineInfo(selectedLine);
                    return true;
                }
                break;
            case 35:
                if (selectedLine.type == 32 || selectedLine.type == 64) {
                    selectedLine.changeAlternate();
                    world.ui.editModeUi.updateSelectedLineInfo(selectedLine);
                    return true;
                }
                break;
        }
        return false;
    }

    public void commitEditMode() {
        if (lineBlocks.size == 0) return;

        // The builder gets the lines before they are returned to the pool and the list is cleared.
        world.builder.buildLines(lineBlocks);
        pool.freeAll(lineBlocks);
        lineBlocks.clear();
        selectedLine = null;
        editHandler.setMode(0);
    }

    public void cancelEditMode() {
        pool.freeAll(lineBlocks);
        lineBlocks.clear();
        selectedLine = null;
        editHandler.setMode(0);
    }

    public void drawOutLine(CustomSpriteBatch batch) {
        batch.setColor(0, 0, 1, 0.5f);
        int i;
        LineBlock b;

        for (i = 0; i < lineBlocks.size; i++) {
            b = lineBlocks.get(i);
            if (b == selectedLine) continue;
            batch.border(b.x, b.y, b.w, b.h);
        }

        if (selectedLine != null) {
            // The selected line is drawn last in green so its border shows over the others.
            batch.setColor(Color.GREEN);
            batch.border(selectedLine.x, selectedLine.y, selectedLine.w, selectedLine.h);
        }
    }

    @Override
    public void itemSelected(int slotIndex, boolean requestInventory, int itemId) {
        // Only the item id is stored; the slot index and inventory flag are not used.
        if (selectedLine == null) return;
        selectedLine.producingItem = itemId;
    }

    @Override
    public void selectionCanceled() {

    }

    public void reset() {
        pool.freeAll(lineBlocks);
        lineBlocks.clear();
        selectedLine = null;
    }

    public static class LineBlock implements Pool.Poolable {
        public int x, y, w, h;
        public int r, c;
        public int count;
        public int blockCount;
        public int type, module;
        public Directions.Direction lineDirection, itemDirection;
        public boolean alternate;
        public int producingItem;

        @Override
        public void reset() {
            alternate = false;
            producingItem = 0;
        }

        void set(int type, int module, int r, int c, Directions.Direction itemDirection) {
            this.type = type;
            this.module = module;
            this.lineDirection = Directions.forward;
            this.itemDirection = itemDirection;

            // blockCount is the module's row count and is used for both sides, so each block
            // covers blockCount by blockCount cells.
            this.blockCount = ItemHandler.getBuildingModule(type, module).rCount;

            this.r = r;
            this.c = c;
            count = 1;
            x = c * 64;
            // y is the bottom edge, with y growing upward: r = 3, blockCount = 2 gives y = -320
            // and h = 128, spanning up to -192.
            y = -r * 64 - 64 * blockCount;
            w = 64 * blockCount;
            h = 64 * blockCount;
        }

        boolean redrawLine(int r, int c) {
            //check if new line is the same
            if (r == this.r && c == this.c) return true;

            // Rows are negated into an upward angle from 0 to 360: a row delta of -2 with column
            // delta 0 gives atan2 -90, turned into 90, and a pure rightward move gives 0, turned
            // into 360.
            float angle = (float) Math.atan2(r - this.r, c - this.c) * MathUtils.radiansToDegrees;
            if (angle < 0) angle *= -1;
            else angle = 360 - angle;

            lineDirection = Directions.getDirection(angle);

            // Types 32 and 64 get an item direction built from the opposite inLine value, with
            // forward chosen from the half of the circle the angle lies in.
            if (type != 32 && type != 64) itemDirection = lineDirection;
            else {
                boolean forward = lineDirection.inLine ? angle <= 180 : angle <= 90 || angle >= 270;
                itemDirection = Directions.getDirection(!lineDirection.inLine, forward);
            }

            // Distance along the line in cells, split into whole blocks and never below 1: from
            // column 5 to 12 with blockCount 2 gives 8 / 2 = 4; one cell away with blockCount 3
            // gives 2 / 3 = 0, raised to 1.
            count = (lineDirection.inLine ? Math.abs(this.c - c) : Math.abs(this.r - r)) + 1;
            count /= blockCount;
            if (count <= 0) count = 1;

            // When flow is false the rectangle extends back from the start cell: c = 10,
            // blockCount 1, count 4 gives x = 448 and w = 256, columns 7 to 10.
            if (lineDirection.inLine) {

                y = -this.r * 64 - 64 * blockCount;
                x = lineDirection.flow ? this.c * 64 : this.c * 64 - (64 * blockCount) * (count - 1);
                w = blockCount * 64 * count;
                h = 64 * blockCount;
            } else {
                x = this.c * 64;
                y = lineDirection.flow ? -this.r * 64 - 64 * blockCount : -this.r * 64 - 64 * blockCount - (64 * blockCount) * (count - 1);
                w = blockCount * 64;
                h = 64 * blockCount * count;
            }

            return false;
        }

        /**
         * Edges are inclusive, which is why callers probe one unit inside a cell.
         */
        boolean checkGrab(int x, int y) {
            return x >= this.x && x <= this.x + w && y >= this.y && y <= this.y + h;
        }

        void drag(int row, int column) {
            this.r += row;
            this.c += column;
            this.y -= row * 64;
            this.x += column * 64;
        }

        void changeRotated() {
            int c, r;
            // The new start is the block count / 2 blocks from the start, shifted by the same
            // distance on the other axis: in-line, flow, r = 5, c = 10, count 5, blockCount 1
            // gives c = 12, r = 7.
            if (lineDirection.inLine) {
                if (lineDirection.flow) {
                    c = this.c + ((count / 2 + 1) * blockCount - blockCount);
                    r = this.r + c - this.c;
                } else {
                    c = this.c - (count / 2 * blockCount);
                    r = this.r - (this.c - c);
                }
            } else {
                if (lineDirection.flow) {
                    r = this.r - (count / 2 * blockCount);
                    c = this.c - (this.r - r);
                } else {
                    r = this.r + ((count / 2 + 1) * blockCount - blockCount);
                    c = this.c + r - this.r;
                }
            }

            this.r = r;
            this.c = c;
            this.lineDirection = Directions.getRotatedDirection(lineDirection);
            this.itemDirection = Directions.getRotatedDirection(itemDirection);

            setSize();
        }

        void changeFlow() {
            itemDirection = itemDirection.opposite;
        }

        void addBlock() {
            count += 1;
            // For type 4 lines whose item flow runs against the line direction, the start also
            // moves one step along the line; removeBLock steps it back.
            if (type == 4 && lineDirection.flow != itemDirection.flow) {
                drag(lineDirection.inRowMulti, lineDirection.inColumnMulti);
            }
            setSize();
        }

        void removeBLock() {
            // A line never shrinks below one block.
            if (count <= 1) return;
            count -= 1;

            if (type == 4 && lineDirection.flow != itemDirection.flow) {
                drag(-lineDirection.inRowMulti, -lineDirection.inColumnMulti);
            }


            setSize();
        }

        void setSize() {
            // Same rectangle rules as redrawLine, worked from the stored start, count and
            // direction.
            if (lineDirection.inLine) {
                y = -r * 64 - 64 * blockCount;
                x = lineDirection.flow ? c * 64 : c * 64 - (64 * blockCount) * (count - 1);
                w = blockCount * 64 * count;
                h = 64 * blockCount;
            } else {
                x = c * 64;
                y = lineDirection.flow ? -r * 64 - 64 * blockCount : -r * 64 - 64 * blockCount - (64 * blockCount) * (count - 1);
                w = blockCount * 64;
                h = 64 * blockCount * count;
            }
        }

        void changeAlternate() {
            alternate = !alternate;
        }
    }

}
