/*
 * Belt corner that carries items, stored as ints, across a 64-pixel tile on two lanes and turns
 * them from the in direction to outDirection. pathStats records each item's stage: 0 for the
 * straight in path, 1 for the circular path, 2 for the out path. Lane 0 skips the circle and lane
 * 1 goes round it, tracked by angle. update() moves items through these stages and hands any item
 * whose out position reaches 44 to nextBelt, while active switches between moving (1), stalled (2)
 * and idle (0). set() or setData() must run first so that setBasic() can derive the arc geometry,
 * laneSwitch and speeds.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.badlogic.gdx.math.MathUtils;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;
import java.util.Arrays;

public final class AngledBelt extends Belt {
    public final static float beltStartAngle = 270f;
    public final static float beltEndAngle = 360.2f;
    /**
     * Minimum gap in degrees between consecutive lane-1 items on the circular path.
     */
    private final static float angleGape = 40f;
    /**
     * Out-path position where a lane-0 item lands once its in path ends.
     */
    private final static int moveOutPos = 32;
    /**
     * Angles advance at twice the linear speed per update.
     */
    private final static float circularSpeedMultiplier = 2f;
    /**
     * Out-path position where a lane-1 item lands after leaving the circle.
     */
    private final static int circularEndPos = 32;

    /**
     * Lane 0 tracks a single slot and lane 1 tracks four; read() fills these arrays in place, so
     * their sizes never change.
     */
    public final int[][] pathStats;//0 = in path, 1 = circular path, 2 = out path

    /**
     * Circular progress in degrees for each lane-1 slot, indexed by slot only; swap() moves
     * entries along with their items.
     */
    public float[] angles;

    public Directions.Direction outDirection;

    /**
     * Recomputed by setBasic() and never saved by write(); cX/cY are the arc centre in world
     * pixels.
     */
    public transient int startAngle, endAngle, cX, cY;

    private transient float circularSpeed;

    /**
     * When set, every hand-off in or out flips lane 0 and lane 1.
     */
    public transient boolean laneSwitch;
    public transient boolean incrementAngle;

    public AngledBelt() {
        super(4, 1, 4);
        isAngled = true;
        pathStats = new int[][]{new int[1], new int[4]};
        angles = new float[4];
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public void update(boolean updated, boolean pushing) {
        // Stored so that acceptItem() can tell whether this belt has already moved its items
        // during the current tick.
        this.updated = updated;

        if (active == 0) {
            return;
        }

        if (active == 1) {
            // Set to stalled first; any item that actually moves puts it back to 1, so a fully
            // blocked belt drops into the cheaper else branch on the next tick.
            active = 2;
            for (int lane = 0; lane < 2; lane++) {
                for (int i = 0; i < itemCount[lane]; i++) {
                    if (items[lane][i] != 0) {
                        switch (pathStats[lane][i]) {
                            case 0://in path
                                if (lane == 0) {
                                    active = 1;
                                    // Lane 0 runs at 1.6x speed on a negative scale ending at 0.
                                    // An item handed over at position 10 starts at -54 and, at
                                    // speed 1, reaches 0 after 34 updates before it jumps to the
                                    // out path.
                                    pos[lane][i] += (speed * 1.6f);
                                    if (pos[lane][i] >= 0f) {
                                        //change to out path
                                        pathStats[lane][i] = 2;
                                        pos[lane][i] = moveOutPos;
                                    }
                                } else {
                                    float newPos = pos[lane][i] + speed;
                                    //wait while the item ahead on the circular path is too close
                                    if (i == 0 || !(MathUtils.cosDeg(angles[i - 1]) * 32f + 16f - 16f - newPos < 22f)) {
                                        if (active != 1) {
                                            active = 1;
                                        }

                                        if (newPos >= 0f) {
                                            // Circle progress always runs from 270 towards
                                            // beltEndAngle in this fixed frame, independent of
                                            // startAngle; the linear position is left as it was.
                                            pathStats[lane][i] = 1;//change to circular path
                                            angles[i] = 270f;
                                        } else {
                                            pos[lane][i] = newPos;
                                        }
                                    }
                                }

                                break;
                            case 1://circular path
                                float angle = angles[i] + circularSpeed;
                                if (i != 0) {
                                    // Once slot 0 has reached the out path, spacing is measured on
                                    // the linear scale. At angle 330° the mapped value is 16, so
                                    // with slot 0 at 32 the gap of 16 is under 22 and slot 1
                                    // waits; at 300° the gap of about 27.7 lets it move.
                                    if (i == 1 && pathStats[lane][0] == 2) {
                                        float val = (MathUtils.sinDeg(angle) * 32f) + 48f;
                                        val -= 16f;
                                        if (Math.abs(pos[lane][i - 1] - val) < 22) {
                                            // A waiting item skips the active = 1 below, so a belt
                                            // whose items all wait stays stalled.
                                            continue;
                                        }
                                    } else if (angle + angleGape > angles[i - 1]) {//queue system
                                        continue;
                                    }
                                }
                                // Only the head slot may leave the circle; beltEndAngle sits a
                                // little past 360, so the turn completes just over 90 degrees.
                                if (i == 0 && angle >= beltEndAngle) {
                                    pathStats[lane][i] = 2;//change to out path
                                    pos[lane][i] = circularEndPos;
                                } else {//update angle
                                    angles[i] = angle;
                                }
                                if (active != 1) {
                                    active = 1;
                                }
                                break;

                            case 2://out path
                                if (pos[lane][i] >= 44f) {
                                    if (nextBelt != null) {
                                        //first check what next buildingData can accept
                                        if (outS ? nextBelt.acceptItem(updated, items[lane][i], laneSwitch ? (lane == 0 ? 1 : 0) : lane, pos[lane][i]) :
                                                nextBelt.acceptSideItem(items[lane][i], laneSwitch ? (lane == 0 ? 1 : 0) : lane, outDirection)) {
                                            itemCount[lane]--;
                                            items[lane][i] = 0;
                                            hasItems = (itemCount[0] + itemCount[1]) > 0;
                                            active = (hasItems ? 1 : 0);
                                            accepting = true;
                                            // Lane 1 shifts every later item down one slot so that
                                            // slot 0 stays the head; i-- revisits the item now in
                                            // slot i. Lane 0 holds a single tracked slot, so it
                                            // needs no shift.
                                            if (lane == 1) {
                                                for (int c = 0; c < itemCount[lane]; c++) {
                                                    swap(lane, c, c + 1, true);
                                                }
                                                i--;
                                            }
                                        }
                                        // A blocked item at the exit waits here without marking
                                        // the belt active.
                                        continue;
                                    }
                                } else {
                                    // Lane 0 keeps its 1.6x speed on the out path, and only a real
                                    // change of position counts as movement.
                                    float newPos = pos[lane][i] + (speed * (lane == 0 ? 1.6f : 1f));
                                    if (newPos != pos[lane][i]) {
                                        active = 1;
                                    }
                                    pos[lane][i] = newPos;
                                }
                                break;
                        }
                    }
                }
            }
        } else {
            //Send output items.
            if(nextBelt == null){
                active = 0;
                return;
            }
            if(!nextBelt.accepting){
                // Stays stalled and retries on the next tick.
                return;
            }
            for (int lane = 0; lane < 2; lane++) {
                if (itemCount[lane] > 0) {
                    if (outS ? nextBelt.acceptItem(updated, items[lane][0], laneSwitch ? (lane == 0 ? 1 : 0) : lane, pos[lane][0]) :
                            nextBelt.acceptSideItem(items[lane][0], laneSwitch ? (lane == 0 ? 1 : 0) : lane, outDirection)) {
                        itemCount[lane]--;
                        hasItems = itemCount[0] > 0 || itemCount[1] > 0;
                        accepting = true;
                        active = hasItems ? 1 : 0;
                        // Lane 1 moves its remaining items down one slot after a hand-off.
                        if (lane == 1) {
                            for (int c = 0; c < itemCount[lane]; c++) {
                                swap(lane, c, c + 1, true);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setData(Block[][] grid) {
        // The in and out directions each get a turn with this belt before the grid lookup below.
        direction.setIn(this, 1);
        outDirection.setOut(this, 1);

        if (outS || sideOutput) {
            // The cast assumes the output cell holds a Belt.
            this.nextBelt = (Belt) grid[outR][outC];
        }

        // The tile origin in world pixels grows downward as negative y: row 2, column 3 gives x =
        // 192, y = -192.
        x = column * 64;
        y = -row * 64 - 64;

        setBasic();
    }

    public void set(int row, int column, Directions.Direction in, Directions.Direction out, int module) {
        super.set(row, column, in, module);
        outDirection = out;
        //setup some basic info
        setBasic();
    }

    /**
     * Places the arc centre at 16 or 48 pixels inside the tile, picks the quarter-circle and its
     * turning sense from the two flows, and derives the speeds. startAngle is 270 or 180 for a
     * positive out flow and 90 or 0 for a negative one, depending on whether the in direction is
     * in line.
     */
    private void setBasic() {
        cX = x;
        cY = y;

        // True when inLine equals whether the two switched flags differ; for example inLine with
        // matching switched flags gives false.
        laneSwitch = (direction.inLine == (direction.switched != outDirection.switched));

        if (outDirection.flow) {//is beltOut is flow positive
            if (direction.inLine) {// if beltOut and beltInA are in line
                startAngle = 270;
                cX += direction.flow ? 16 : 48;
                cY += 48;
                incrementAngle = direction.flow == outDirection.flow;//if inA flow is positive then for positive flow angle will increase
            } else {//if beltOut and beltInA are switched
                startAngle = 180;
                cX += outDirection.flow ? 48 : 16;
                cY += direction.flow ? 16 : 48;//if inA flow is positive then for positive flow y value will decrease
                incrementAngle = direction.flow == !outDirection.flow;//if inA flow is positive then for positive flow angle will decrease
            }
        } else {//if out flow is not flow positive
            if (direction.inLine) {// if beltOut and beltInA are in line
                startAngle = 90;
                cX += direction.flow ? 16 : 48;//if direction flow is positive then x will reduce
                cY += 16;
                incrementAngle = direction.flow == outDirection.flow;//if beltOut and beltIn are in line then consider the flow is both In and Out H is from negative to positive or  vice versa
            } else {//if beltOut and beltInA are switched
                startAngle = 0;
                cX += outDirection.flow ? 48 : 16;
                cY += direction.flow ? 16 : 48;//if beltInflow is then reduce y value
                incrementAngle = direction.flow == !outDirection.flow;//if beltIn flow is positive then angle will decrease
            }
        }
        speed = Belt.baseSpeed[module];
        // A quarter turn from startAngle: 180 with incrementAngle false gives 90.
        endAngle = startAngle + (incrementAngle ? 1 : -1) * 90;
        circularSpeed = speed * circularSpeedMultiplier;

        // Recomputed because the item counts may already have been filled by read().
        hasItems = itemCount[0] > 0 || itemCount[1] > 0;
    }

    @Override
    public void upgrade(int module) {
        super.upgrade(module);
        // circularSpeed is derived from speed, so it is recomputed after the superclass upgrade
        // runs.
        circularSpeed = speed * circularSpeedMultiplier;
    }

    @Override
    boolean acceptItem(boolean updated, int item, int lane, float pos) {
        // The caller's lane is mapped into this corner's lanes before any check.
        if (laneSwitch) {
            lane = lane == 0 ? 1 : 0;
        }
        if (itemCount[lane] >= items[lane].length) {
            return false;
        }
        // Lane 1 takes a new item only when its last item has left the in path, so at most one
        // lane-1 item is ever on the straight approach.
        if (lane == 0 || (itemCount[lane] <= 0 || pathStats[lane][itemCount[lane] - 1] != 0)) {
            pathStats[lane][itemCount[lane]] = 0;
            // The incoming position minus 64 continues the item on this belt's negative in-path
            // scale. When both update flags match, this belt has already run this tick, so the
            // item is advanced one step straight away.
            this.pos[lane][itemCount[lane]] = (pos - 64f) + (this.updated == updated ? speed * (lane == 0 ? 1.6f : 1f) : 0);
            items[lane][itemCount[lane]++] = item;
        } else {
            return false;
        }

        hasItems = true;
        // Keeps taking items while the two lanes hold fewer than 5 in total.
        accepting = (itemCount[0] + itemCount[1]) < 5;
        active = 1;
        return true;
    }

    @Override
    boolean acceptSideItem(int item, int lane, Directions.Direction out) {
        // A corner refuses every side input.
        return false;
    }

    @Override
    public void swap(int lane, int slot1, int slot2, boolean transfer) {
        // Transfer moves slot2 into slot1 along with its angle, stage and position; an empty slot2
        // copies only the zero item and returns.
        if (transfer) {
            items[lane][slot1] = items[lane][slot2];
            if (items[lane][slot2] == 0) {
                return;
            }
            items[lane][slot2] = 0;
            angles[slot1] = angles[slot2];
            pathStats[lane][slot1] = pathStats[lane][slot2];
            pos[lane][slot1] = pos[lane][slot2];
        } else {
            // A plain swap exchanges only items and positions; angles and stages stay with their
            // slots.
            int t = items[lane][slot1];
            items[lane][slot1] = items[lane][slot2];
            items[lane][slot2] = t;

            float tt = pos[lane][slot1];
            pos[lane][slot1] = pos[lane][slot2];
            pos[lane][slot2] = tt;
        }
    }

    @Override
    public boolean placeItem(int item, int lane) {
        if (itemCount[lane] >= items[lane].length) {
            return false;
        }

        // Lane 0 items are dropped straight onto the out path at position 32.
        if (lane == 0) {
            pos[lane][itemCount[lane]] = 32f;
            pathStats[lane][itemCount[lane]] = 2;
        } else if (itemCount[lane] > 0 && pathStats[lane][itemCount[lane] - 1] == 0) {
            return false;
        } else {
            pathStats[lane][itemCount[lane]] = 0;
            pos[lane][itemCount[lane]] = 0f;
        }

        items[lane][itemCount[lane]++] = item;

        hasItems = true;
        accepting = (itemCount[0] + itemCount[1]) < 5;
        active = 1;

        return true;
    }

    @Override
    public boolean acceptingItems(int lane) {
        if (itemCount[lane] <= 0) {
            return true;
        }
        if (itemCount[lane] >= items[lane].length) {
            return false;
        }
        return lane == 0 || (pathStats[lane][itemCount[lane] - 1] != 0);
    }

    @Override
    public int getPlaceRow(Directions.Direction direction) {
        int row;
        // For directions rotated relative to the in direction the superclass decides; otherwise
        // the row comes from the flows. For example, in line with a positive out flow and a
        // negative direction flow gives row 1, or 0 when laneSwitch is set.
        if (this.direction.isRotated(direction)) {
            row = super.getPlaceRow(direction);
        } else {
            if (this.direction.inLine) {
                row = ((outDirection.flow) ? (!direction.flow) : direction.flow) ? 1 : 0;
            } else {
                row = ((outDirection.flow) ? direction.flow : (!direction.flow)) ? 1 : 0;
            }
        }
        if (laneSwitch) {
            return (row == 0) ? 1 : 0;
        } else {
            return row;
        }
    }

    @Override
    public void write(DataWriter out) throws IOException {
        super.write(out);
        // Saves the out direction as its id, then angles and stages, after the superclass data.
        out.opt(outDirection.id)
                .write(angles)
                .opt(pathStats);
    }

    @Override
    public void read(DataReader in) throws IOException {
        super.read(in);
        // outDirection is restored by index into Directions.directions; the transient geometry is
        // not rebuilt here but by set() or setData().
        outDirection = Directions.directions[in.opt()];
        angles = in.getFloatArray();
        // Fills the existing final pathStats arrays instead of replacing them.
        in.optFillArray(pathStats);
    }

    @Override
    public void report() {
        super.report();
        Log.log("switch: " + laneSwitch + " Out Direction: " + outDirection.name + "\n" +
                " angles: " + Arrays.toString(angles) + "\n PathStats : " + Arrays.deepToString(pathStats) + "\n" +
                " start Angle: " + startAngle + " endAngle: " + endAngle + " inc: " + incrementAngle
                + " laneSwitch : " + laneSwitch + "\n circular Speed: " + circularSpeed);
    }
}
