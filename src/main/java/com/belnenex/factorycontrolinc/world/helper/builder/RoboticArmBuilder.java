/*
 * Places, rotates and removes single-cell robotic arms. On placement and rotation the arm's input
 * and output cells, inR/inC and outR/outC, are looked up in mapArray, and only blocks that are
 * ArmCallHandlers become its source or target. setConnection lets BuildingBuilder patch these
 * links when a building appears or disappears beside an arm.
 */
package com.belnenex.factorycontrolinc.world.helper.builder;

import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.ArmCallHandler;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticLongArm;
import com.belnenex.factorycontrolinc.world.helper.Builder;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

public final class RoboticArmBuilder {
    private final GameWorld world;
    private final Builder builder;

    public RoboticArmBuilder(GameWorld world, Builder builder) {
        this.world = world;
        this.builder = builder;
    }

    /**
     * block 32 gives a RoboticArm and any other value a RoboticLongArm; both streams are resolved
     * before the arm is written into its own cell, and inS and outS record whether each lookup
     * found a handler.
     */
    public Block addRoboticArm(int block, int row, int column, Directions.Direction direction, int module) {
        RoboticArm ra = null;
        if (block == 32)
            ra = new RoboticArm();
        else
            ra = new RoboticLongArm();
        ra.set(row, column, direction, module);

        ra.inS = setInputSteam(ra);
        ra.outS = setOutputStream(ra);
        world.dataHandler.mapArray[row][column] = ra;
        builder.data.blocks.add(ra);
        return ra;
    }

    /**
     * Clears source first, so an off-map cell or a block that is not an ArmCallHandler leaves the
     * arm with no source and returns false; isSrcBelt changes only on success.
     */
    private boolean setInputSteam(RoboticArm ra) {
        ra.source = null;
        if (world.dataHandler.isOutsideArea(ra.inR, ra.inC)) return false;

        Block block = world.dataHandler.mapArray[ra.inR][ra.inC];

        if (!(block instanceof ArmCallHandler)) return false;

        ra.source = (ArmCallHandler) block;
        ra.isSrcBelt = block instanceof Belt;
        return true;
    }

    private boolean setOutputStream(RoboticArm ra) {
        ra.target = null;
        if (world.dataHandler.isOutsideArea(ra.outR, ra.outC)) return false;

        Block block = world.dataHandler.mapArray[ra.outR][ra.outC];

        if (!(block instanceof ArmCallHandler)) return false;

        ra.target = (ArmCallHandler) block;
        // placeRow depends on both the target and the arm's direction, so it is refreshed whenever
        // either changes.
        ra.placeRow = ra.target.getPlaceRow(ra.direction);
        return true;
    }

    /**
     * Updates the arm's source and target when the given cell is its input or output.
     */
    void setConnection(RoboticArm ra, boolean set, int row, int column, ArmCallHandler handler) {

        if (ra.setInStream(set, row, column)) {
            if (set) ra.source = handler;
        }
        // Recomputed on every call, even when the cell matched neither stream.
        ra.isSrcBelt = ra.source instanceof Belt;

        if (ra.setOutStream(set, row, column)) {
            if (set) {
                ra.target = handler;
                ra.placeRow = ra.target.getPlaceRow(ra.direction);
            }
        }
    }

    public void deleteRoboticArm(RoboticArm ra) {
        // The carried item goes back to storage as one unit, and only the arm's own cell is
        // cleared.
        if (ra.item != 0) ItemHandler.storeItem(ra.item, 1);
        world.dataHandler.mapArray[ra.row][ra.column] = null;
        builder.data.blocks.remove(ra);
    }

    public void rotateRoboticArm(RoboticArm ra, Directions.Direction direction) {
        if (ra.direction == direction) return;

        // A carried item is returned to storage and dropped before the direction changes; both
        // streams are then looked up afresh for the new direction.
        if (ra.item != 0) {
            ItemHandler.storeItem(ra.item, 1);
            ra.item = 0;
        }

        ra.setDirection(direction);
        ra.inS = setInputSteam(ra);
        ra.outS = setOutputStream(ra);
        ra.active = 1;
    }
}
