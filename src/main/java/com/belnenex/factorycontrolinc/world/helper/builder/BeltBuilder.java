/*
 * Places belt-type blocks into the world grid and keeps their stream links consistent. Each add
 * method writes the block into mapArray and the block list, then calls setConnection, which links
 * the input cell, the output cell, side feeders and nearby robotic arms. deleteBelt undoes this
 * through closeConnection. rotateBelt either re-links a block in place or deletes and re-adds it.
 * setOutputConnection can call rotateBelt on the downstream belt, so placing one belt may rebuild
 * its neighbour.
 */
package com.belnenex.factorycontrolinc.world.helper.builder;

import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.AngledBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.ArmCallHandler;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Collector;
import com.belnenex.factorycontrolinc.world.entities.buildings.ConnectedBlock;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.entities.buildings.Supplier;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltIn;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltOut;
import com.belnenex.factorycontrolinc.world.helper.Builder;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.helper.editmodes.BlockInfo;
import com.belnenex.factorycontrolinc.world.values.Directions;
import com.belnenex.factorycontrolinc.world.values.Directions.Direction;

public final class BeltBuilder {

    private final GameWorld world;
    private final Builder builder;
    /**
     * Eight {row, column} offsets, one and two tiles away along each axis; entries that are never
     * set stay 0.
     */
    private final int[][] armPos = new int[8][2];

    public BeltBuilder(GameWorld world, Builder builder) {
        this.world = world;
        this.builder = builder;

        // row/column offsets of tiles where a robotic arm can reach a belt
        armPos[0][1] = armPos[2][0] = -1;
        armPos[1][1] = armPos[3][0] = 1;
        // Entries 4-7 reach two tiles away, e.g. armPos[6] = {-2, 0} is two rows above the belt.
        armPos[4][1] = armPos[6][0] = -2;
        armPos[5][1] = armPos[7][0] = 2;
    }

    public Block addSupplier(int row, int column, Direction direction, int module) {
        Supplier b = new Supplier();
        b.set(row, column, direction, module);
        world.dataHandler.mapArray[row][column] = b;
        builder.data.blocks.add(b);
        // Wired last, because the arm pass reads this cell back from mapArray as the source belt.
        setConnection(b);
        return b;
    }

    public Block addCollector(int row, int column, Direction direction, int module) {
        Collector b = new Collector();
        world.dataHandler.mapArray[row][column] = b;
        builder.data.blocks.add(b);
        b.set(row, column, direction, module);
        setConnection(b);
        return b;
    }

    /**
     *
     * @param pair0 start location of the under-ground belt to be constructed
     * @param pair1 end location of the under-ground belt to be constructed
     * @return returns entry UnderGroundBeltIn Block if constructs successfully
     */
    public UnderGroundBelt addUnderGroundBelt(BlockInfo pair0, BlockInfo pair1) {
        // Both endpoints must be on the grid and empty; the cells between them are not examined.
        if(!world.dataHandler.isOutsideArea(pair0.r, pair0.c) && !world.dataHandler.isOutsideArea(pair1.r, pair1.c) &&
                world.dataHandler.mapArray[pair0.r][pair0.c] == null && world.dataHandler.mapArray[pair1.r][pair1.c] == null) {
            // Counts the tiles between the two ends: (2,3) to (2,7) gives 0 + 4 - 1 = 3.
            int pipeLen = Math.abs(pair0.r - pair1.r) + Math.abs(pair0.c - pair1.c) - 1;

            UnderGroundBeltIn b0 = new UnderGroundBeltIn();
            b0.set(pair0.r, pair0.c, pair0.direction, pair0.module, pipeLen);

            UnderGroundBeltOut b1 = new UnderGroundBeltOut();
            b1.set(pair1.r, pair1.c, pair1.direction, pair1.module, pipeLen);
            // Each end records the other's position and object, and the entry forwards items
            // straight to the exit.
            b0.setConnection(pair1.r, pair1.c, b1);
            b1.setConnection(pair0.r, pair0.c, b0);
            b0.setNextBelt(b1);

            world.dataHandler.mapArray[b0.row][b0.column] = b0;
            world.dataHandler.mapArray[b1.row][b1.column] = b1;

            world.data.blocks.add(b0);
            world.data.blocks.add(b1);

            // Only the entry looks for a feeder behind it, and only the exit links to the block
            // ahead.
            b0.inS = setInputStream(b0);
            setOutputConnection(b1);

            setRoboticArmConnection(b0.row, b0.column, true, b0);
            setRoboticArmConnection(b1.row, b1.column, true, b1);

            return b0;
        }
        // Null when either end is off the grid or occupied.
        return null;
    }

    public Block addBeltBalancer(int row, int column, Direction direction, int module) {
        int pairRow, pairColumn;
        // The second half sits one row below when direction.inLine, otherwise one column to the
        // right.
        if(direction.inLine) {
            pairRow = row + 1;
            pairColumn = column;
        }
        else {
            pairRow = row;
            pairColumn = column + 1;
        }

        // Only the pair cell is tested here.
        if((world.dataHandler.isOutsideArea(pairRow, pairColumn)) || (world.dataHandler.mapArray[pairRow][pairColumn] != null)) {
            return null;
        }

        int[][] pair = {{row, column}, {pairRow, pairColumn}};
        for(int i = 0; i < 2; i++) {
            BeltBalancer b = new BeltBalancer();
            // Each half receives its index (0 or 1) and the other half's row and column.
            b.set(pair[i][0], pair[i][1], direction, module, i, pair[i == 0 ? 1 : 0][0], pair[i == 0 ? 1 : 0][1]);
            world.dataHandler.mapArray[pair[i][0]][pair[i][1]] = b;
            builder.data.blocks.add(b);
            // Connecting inside the loop means the second half already sees the first in mapArray.
            setConnection(b);
        }

        BeltBalancer b0 = (BeltBalancer) world.dataHandler.mapArray[row][column];
        BeltBalancer b1 = (BeltBalancer) world.dataHandler.mapArray[pairRow][pairColumn];
        // The halves are cross-linked only after both exist, and the index-0 half is returned.
        b0.secondary = b1;
        b1.secondary = b0;
        return b0;
    }

    public Block addNewBelt(int row, int column, Direction direction, int module, int dirI) {//dirI is angled belt direction index, -1 is non-angled belt
        Belt b;
        // The caller chooses the angled out direction; no neighbour check is made.
        if(dirI != -1) {
            b = new AngledBelt();
            AngledBelt ab = (AngledBelt) b;
            ab.set(row, column, direction, Directions.directions[dirI], module);
        }
        else {
            b = new Belt();
            b.set(row, column, direction, module);
        }
        world.dataHandler.mapArray[row][column] = b;
        builder.data.blocks.add(b);
        setConnection(b); //always do this at the end of block addition
        return b;
    }

    public Block addNewBelt(int row, int column, Direction direction, int module) {
        // Neighbours decide the shape: one side feeder and no straight feeder give an angled belt
        // whose first direction is the feeder's.
        Direction angledDirection = checkIfAngledRequire(row, column, direction);
        Belt belt;
        if(angledDirection != null) {
            belt = new AngledBelt();
            AngledBelt alb = (AngledBelt) belt;
            alb.set(row, column, angledDirection, direction, module);
        }
        else {
            belt = new Belt();
            belt.set(row, column, direction, module);
        }
        world.dataHandler.mapArray[row][column] = belt;
        builder.data.blocks.add(belt);
        setConnection(belt); //always do this at the end of block addition
        return belt;
    }

    /** Connects the belts on both sides of this belt whose output points into it.
     *
     * @param belt the belt receiving side input
     *
     */
    private void setSideInputConnection(Belt belt) {
        int r, c;
        for(int i = 0; i < 2; i++) {
            // The two cells across the belt's axis: above and below when direction.inLine,
            // otherwise left and right.
            if(belt.direction.inLine) {
                r = belt.row + (i == 0 ? -1 : 1);
                c = belt.column;
            }
            else {
                r = belt.row;
                c = belt.column + (i == 0 ? -1 : 1);
            }
            if((r >= 0 && r < builder.data.row) && (c >= 0 && c < builder.data.column)) {
                Block b = world.dataHandler.mapArray[r][c];
                if(b != null && b instanceof Belt) {
                    Belt b0 = (Belt) b;
                    // A neighbour whose out cell is this belt becomes a side feeder: its straight
                    // output flag drops and it forwards into this belt.
                    if(b0.outR == belt.row && b0.outC == belt.column) {
                        b0.outS = false;
                        b0.sideOutput = true;
                        b0.setNextBelt(belt);
                        b0.active = 1;
                        belt.sideInput = true;
                    }
                }
            }
        }
    }

    /**
     * Recomputes the out cell and then tries to link forward; outS stays false when that cell is
     * off the grid or holds no accepting belt.
     */
    private void setOutputConnection(Belt belt) {
        belt.outS = false;
        boolean isAngled = belt instanceof AngledBelt;
        if(isAngled) {
            // Angled belts leave one tile along outDirection.
            belt.outR = belt.row + ((AngledBelt) belt).outDirection.outRowMulti;
            belt.outC = belt.column + ((AngledBelt) belt).outDirection.outColumnMulti;
        }
        else {
            belt.direction.setOut(belt, 1);
        }

        if(!world.dataHandler.isInsideArea(belt.outR, belt.outC)) return;//if outside, don't check for connection
        Block nextBlock = world.dataHandler.mapArray[belt.outR][belt.outC];
        if(nextBlock instanceof Belt) {
            Belt b0 = (Belt) nextBlock;
            // outS takes the downstream belt's answer, and the link is made only if that belt
            // accepted this one as its straight input.
            if((belt.outS = b0.setInStream(true, belt.row, belt.column))) {
                belt.setNextBelt(b0);
            }
            else if(b0.type == 4) {
                Direction d = isAngled ? ((AngledBelt) belt).outDirection : belt.direction;
                if(!(b0 instanceof AngledBelt)) {
                    // If the target is perpendicular and has no straight input, it is rotated to
                    // its own direction; that reruns checkIfAngledRequire and may turn it into an
                    // angled belt fed by this one. If it already has a straight input, this belt
                    // becomes its side feeder.
                    if(b0.direction.inLine != d.inLine) {
                        if(!b0.inS) rotateBelt(b0, b0.direction);
                        else {
                            b0.sideInput = true;
                            belt.sideOutput = true;
                            belt.setNextBelt(b0);
                        }
                    }
                }
                else if((!b0.inS && ((AngledBelt) b0).outDirection == d) || (b0.inS && d.inLine != ((AngledBelt) b0).outDirection.inLine)) {//check next belt angled out direction
                    // Rebuilt in its current out direction, so its angle is worked out again with
                    // this belt as a neighbour.
                    rotateBelt(b0, ((AngledBelt) b0).outDirection);
                }
            }
        }
    }

    /**
     * Links the block at the in cell forward to this belt when that block accepts; callers store
     * the result as inS.
     */
    private boolean setInputStream(Belt belt) {
        if(builder.world.dataHandler.isOutsideArea(belt.inR, belt.inC)) return false;//if outside, don't check for connection

        boolean newInCon = false;

        Block previousBlock = world.dataHandler.mapArray[belt.inR][belt.inC];
        if(previousBlock instanceof Belt) {
            Belt b0 = (Belt) previousBlock;
            newInCon = b0.setOutStream(true, belt.row, belt.column);
        }

        if(newInCon) ((Belt) previousBlock).setNextBelt(belt);
        return newInCon;
    }

    /**
     * Visits the eight armPos offsets. When add is true, an arm that accepts this cell as input
     * takes belt0 as its source, and one that accepts it as output takes belt0 as its target along
     * with a place row.
     */
    private void setRoboticArmConnection(int row, int column, boolean add, ArmCallHandler belt0) {
        Block[][] array = world.dataHandler.mapArray;
        // Used only when add is true; on removal deleteBelt has already nulled this cell.
        Belt srcBelt = (Belt) array[row][column];
        for(int index = 0; index < armPos.length; index++) {
            int y = armPos[index][0] + row;
            int x = armPos[index][1] + column;
            if(!world.dataHandler.isOutsideArea(y, x)) {
                Block b0 = array[y][x];
                // Any block with a bit of roboticArmBlocks set is treated as a RoboticArm.
                if(b0 != null && (b0.type & Block.roboticArmBlocks) != 0) {
                    RoboticArm arm = (RoboticArm) b0;
                    if(arm.setInStream(add, row, column) && add) arm.source = belt0;
                    // Refreshed on every visit, removals included, from whatever source the arm
                    // holds.
                    arm.isSrcBelt = arm.source instanceof Belt;
                    if(arm.setOutStream(add, row, column) && add) {
                        arm.target = belt0;
                        arm.placeRow = srcBelt.getPlaceRow(arm.direction);
                    }
                }
            }
        }
    }

    public void deleteBelt(Belt belt, boolean saveItems) {
        // Returns early when the cell no longer holds this belt, so a repeated or
        // partner-triggered call does nothing.
        if(world.dataHandler.mapArray[belt.row][belt.column] != belt) return; //if block is already deleted, return
        if(belt instanceof BeltBalancer) {
            // Only deleting the index-0 half also removes its partner, and the partner's items are
            // not stored.
            if(((BeltBalancer) belt).beltIndex == 0) {
                Block b0 = world.dataHandler.mapArray[((BeltBalancer) belt).sR][((BeltBalancer) belt).sC];
                if(b0 instanceof BeltBalancer) deleteBelt((BeltBalancer) b0, false);
            }
        }
        if(saveItems) storeItems(belt);
        // The cell is cleared before closeConnection, so the arm pass there sees an empty cell.
        world.dataHandler.mapArray[belt.row][belt.column] = null;
        builder.data.blocks.remove(belt);
        closeConnection(belt);
    }

    private void storeItems(Belt belt) {
        // Clears the belt; for a Supplier it then returns both slots' storage to the item stock,
        // skipping any slot whose item id is 0.
        belt.clear();
        if(belt instanceof Supplier) {
            Supplier s = (Supplier) belt;
            if(s.item[0] != 0) ItemHandler.storeItem(s.item[0], s.storage[0]);
            if(s.item[1] != 0) ItemHandler.storeItem(s.item[1], s.storage[1]);
        }
    }

    /**
     * Returns null for a straight belt: when the cell behind feeds this position, when both side
     * cells do, or when neither does. Otherwise it returns the single side feeder's direction, or
     * its outDirection if that feeder is angled.
     */
    private Direction checkIfAngledRequire(int r, int c, Direction direction) {
        int r0 = r + direction.inRowMulti;
        int c0 = c + direction.inColumnMulti;
        if(builder.world.dataHandler.isInsideArea(r0, c0)) {
            Block block = world.dataHandler.mapArray[r0][c0];
            if(block instanceof Belt) if(((Belt) block).checkOutStream(r, c)) return null;
        }

        Direction angledDirection = null;
        for(int y, x, count = 0; count < 2; count++) {
            if(direction.inLine) {
                y = (count == 0) ? (r - 1) : (r + 1);
                x = c;
            }
            else {
                y = r;
                x = (count == 0) ? (c - 1) : (c + 1);
            }
            if(!world.dataHandler.isOutsideArea(y, x)) if(world.dataHandler.mapArray[y][x] instanceof Belt) {
                Belt nextBelt = (Belt) world.dataHandler.mapArray[y][x];
                if(nextBelt.checkOutStream(r, c)) {
                    // A second feeder was found, so the belt stays straight.
                    if(angledDirection != null) return null;//both sides feed this position
                    angledDirection = nextBelt.isAngled ? ((AngledBelt) nextBelt).outDirection : nextBelt.direction;
                }
            }
        }
        return angledDirection;
    }

    private void closeConnection(Belt belt) {//disconnect connection
        //first check in and out
        if(belt.inS) {
            // The feeder and the downstream block each drop their link to this position.
            Block b = world.dataHandler.mapArray[belt.inR][belt.inC];
            if(b instanceof ConnectedBlock) {
                ((ConnectedBlock) b).setOutStream(false, belt.row, belt.column);
            }
        }
        if(belt.outS) {
            Block b = world.dataHandler.mapArray[belt.outR][belt.outC];
            if(b instanceof ConnectedBlock) {
                ((ConnectedBlock) b).setInStream(false, belt.row, belt.column);
            }
        }
        //and for side belts, if block type is belt
        Belt b0;
        belt.sideOutput = false;
        belt.setNextBelt(null);
        // Plain belts also release side feeders; a feeder's sideOutput is cleared only if it
        // points at this cell.
        if(belt.type == 4) {
            for(int r, c, i = 0; i < 2; i++) {
                if(belt.direction.inLine) {
                    r = belt.row + (i == 0 ? -1 : 1);
                    c = belt.column;
                }
                else {
                    r = belt.row;
                    c = belt.column + (i == 0 ? -1 : 1);
                }
                if((r >= 0 && r < builder.data.row) && (c >= 0 && c < builder.data.column)) {
                    Block b = world.dataHandler.mapArray[r][c];
                    if (b instanceof Belt) {
                        b0 = (Belt) b;
                        b0.setOutStream(false, belt.row, belt.column);
                        if (b0.outR == belt.row && b0.outC == belt.column) b0.sideOutput = false;
                    }
                }
            }
        }

        // Arms around the cell drop this belt as source or target.
        setRoboticArmConnection(belt.row, belt.column, false, null);
    }

    public void setConnection(Belt belt) {
        // Order matters: input first, then output, side feeders and arms. Type 1 skips input, type
        // 2 and an underground entry skip output, and type 16 gets no arm links.
        int t = belt.type;

        if(t != 1) {
            belt.direction.setIn(belt, 1);
            belt.inS = setInputStream(belt);
        }
        if(t != 2 && !(belt instanceof UnderGroundBeltIn)) {
            setOutputConnection(belt);
            belt.outStreamChanged();
        }
        if(t == 4 && !belt.isAngled) {
            setSideInputConnection(belt);
        }//if current belt is Belt and not angled
        if(belt.type != 16) {
            setRoboticArmConnection(belt.row, belt.column, true, belt);
        }
    }

    public void rotateBelt(Belt belt, Direction direction) {
        // Handled by type code: 1 is rebuilt as a Supplier, 2 as a collector, 4 is a plain or
        // angled belt, 8 an underground end, 16 a balancer.
        switch(belt.type) {
            case 1:
                if(belt instanceof Supplier) {
                    // deleteBelt stores the supplier's stock first, and the new supplier is given
                    // the same two item ids taken from the old object.
                    deleteBelt(belt, true);
                    addSupplier(belt.row, belt.column, direction, belt.module);
                    Supplier s0 = (Supplier) belt;
                    Supplier s = (Supplier) world.dataHandler.mapArray[belt.row][belt.column];
                    s.setItem(0, s0.item[0]);
                    s.setItem(1, s0.item[1]);
                }
                break;

            case 2:
                deleteBelt(belt, true);
                addCollector(belt.row, belt.column, direction, belt.module);
                break;

            case 4:
                Direction possibleAngledDirection = checkIfAngledRequire(belt.row, belt.column, direction);
                // Rebuilt only when the shape must switch between straight and angled; otherwise
                // the belt is turned in place.
                if((possibleAngledDirection == null && belt.isAngled) || (possibleAngledDirection != null && !belt.isAngled)) {
                    deleteBelt(belt, true);
                    addNewBelt(belt.row, belt.column, direction, belt.module);
                }
                else {
                    if(belt instanceof AngledBelt) {
                        // An angled belt drops its items and keeps its feed direction while taking
                        // the new out direction; a plain belt keeps its items.
                        storeItems(belt);
                        AngledBelt ab = (AngledBelt) belt;
                        ab.set(belt.row, belt.column, belt.direction, direction, belt.module);
                    }
                    else belt.direction = direction;
                    closeConnection(belt);
                    setConnection(belt);
                }
                break;

            case 8:
                belt.direction = direction;
                closeConnection(belt);
                // Only the side that end uses is reconnected, with its arms; the pairing with the
                // other end is kept.
                if(belt instanceof UnderGroundBeltIn) {
                    belt.direction.setIn(belt, 1);
                    belt.inS = setInputStream(belt);
                }
                else {
                    belt.direction.setOut(belt, 1);
                    setOutputConnection(belt);
                }
                setRoboticArmConnection(belt.row, belt.column, true, belt);
                break;

            case 16:
                if(belt instanceof BeltBalancer) rotateBeltBalancer((BeltBalancer) belt, direction);
        }
    }

    private void rotateBeltBalancer(BeltBalancer bb, Direction direction) {
        Block[][] array = world.dataHandler.mapArray;
        // Works from the index-0 half and computes where the partner would sit for the new
        // direction.
        if(bb.beltIndex != 0) bb = (BeltBalancer) array[bb.sR][bb.sC];
        int r, c;
        r = bb.row;
        c = bb.column;
        if(direction.inLine) r++;
        else c++;
        // Only a change of axis moves the partner, and then the new cell must be on the grid and
        // empty or nothing changes. For example, an index-0 half at (4,4) turned from inLine to
        // not inLine needs (4,5) free.
        if(bb.direction.inLine != direction.inLine) {
            if(world.dataHandler.isOutsideArea(r, c) || array[r][c] != null) return;
        }
        // Deleting the index-0 half removes both halves, and the pair is rebuilt at the same
        // primary cell.
        deleteBelt(bb, true);
        addBeltBalancer(bb.row, bb.column, direction, bb.module);
    }
}
