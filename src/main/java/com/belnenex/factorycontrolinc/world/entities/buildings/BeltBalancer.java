/*
 * Splits items between two paired balancer belts. Items enter slots 1 and 2 of a lane through
 * acceptItem. Slot 1 advances to balancerBorder, and update then hands it via acceptBalancerItem
 * to slot 0 of this belt or of its secondary. Slot 0 runs to border and is then pushed onto
 * nextBelt. The pair shares routing state: priorityBelt is written into both instances, and
 * setMode and setPriority copy their values to secondary. setData must run before update or the
 * setters, since it resolves secondary from the grid at sR, sC and rebuilds the transient
 * balancerBorder.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;

public final class BeltBalancer extends Belt {
    public int beltIndex;
    /**
     * Per lane, the beltIndex to try first and second. Each handoff sets it to {other index,
     * receiving index} on both balancers, so the next item in that lane goes to the other belt
     * first; for example, after belt 0 accepts, both copies become {1, 0}.
     */
    private final int[][] priorityBelt = {{0, 1}, {0, 1}};
    /**
     * -1 means alternate using priorityBelt; any other value is a beltIndex that is always tried
     * first, with the other belt second.
     */
    public int forcePriorityBelt = -1;
    /**
     * Position at which a slot-1 item is handed off, 22 before border; set and setData recompute
     * it because it is not saved.
     */
    private transient int balancerBorder;
    public int mode;
    public int sR, sC;
    public transient BeltBalancer secondary;
    public int mixBeltRow;

    public BeltBalancer() {
        super(16, 3, 3);
    }

    @Override
    public void update(boolean render, boolean world) {
        updated = render;
        // 2 while either lane holds fewer than two items and 0 otherwise; any movement below
        // overwrites it with 1, and an output that leaves both lanes empty sets 3.
        active = (itemCount[0] < 2 || itemCount[1] < 2) ? 2 : 0;
        int i;
        for (int s = 0; s < 2; s++) {
            for (int j = 0; j < 3; j++) {
                if (items[s][j] == 0) continue;
                float nextPos = pos[s][j];
                if (j == 0) {
                    // Slot 0 stops at border and waits until nextBelt takes it; the continue skips
                    // the position write-back, so the item stays put.
                    if (nextPos >= border) {
                        if (nextBelt != null) {
                            boolean outputted;
                            // With outS set, the item goes onto the next belt's same lane at its
                            // current position; otherwise it is inserted from the side using this
                            // belt's direction.
                            if (outS) outputted = nextBelt.acceptItem(render, items[s][j], s, pos[s][j]);
                            else outputted = nextBelt.acceptSideItem(items[s][j], s, direction);
                            if (outputted) {
                                itemCount[s]--;
                                active = (itemCount[0] > 0 || itemCount[1] > 0) ? 1 : 3;
                                items[s][j] = 0;
                            }
                        }
                        continue;
                    } else {
                        nextPos += speed;
                    }
                } else if (j == 1) {
                    if (items[s][j] == 0) continue;
                    nextPos += speed;
                    if (nextPos > balancerBorder) {
                        i = 0;
                        boolean moved = false;
                        while (i < 2) {
                            BeltBalancer balancer;
                            // i picks the first (0) or second (1) choice. With no forced belt,
                            // priorityBelt decides; otherwise the forced index comes first and the
                            // other belt second.
                            if (forcePriorityBelt == -1) {
                                balancer = priorityBelt[s][i] == beltIndex ? this : secondary;
                            } else if (i == 0) {
                                balancer = forcePriorityBelt == beltIndex ? this : secondary;
                            } else {
                                balancer = forcePriorityBelt != beltIndex ? this : secondary;
                            }
                            boolean receiver = balancer == this;
                            // Whichever balancer receives, the other belt of the pair is passed
                            // along, so both copies of priorityBelt stay in step.
                            if (balancer.acceptBalancerItem(receiver ? secondary : this, items[s][j], s, nextPos)) {
                                itemCount[s]--;
                                accepting = true;
                                swap(s, 1, 2, true);
                                moved = true;
                                active = 1;
                                // Stepping j back makes the for loop revisit slot 1 with what swap
                                // left there. Reading pos[s][0] makes the write-back below leave
                                // slot 0 untouched.
                                j--;
                                nextPos = pos[s][j];
                                break;
                            }
                            else {
                                i++;
                            }
                        }
                        // Both balancers refused, so the item waits at the border.
                        if (!moved) nextPos = balancerBorder;
                    }
                } else {
                    nextPos += speed;
                    // Slot 2 stays at least 22 behind slot 1: with slot 1 at 100 and slot 2 moved
                    // to 90, the gap is 10, so slot 2 is set to 78.
                    if (pos[s][j - 1] - nextPos < 22) {
                        nextPos = pos[s][j - 1] - 22;
                    }
                }
                if (nextPos != pos[s][j]) {
                    active = 1;
                    pos[s][j] = nextPos;
                }
            }
        }
    }

    @Override
    public void setData(Block[][] area) {
        super.setData(area);
        secondary = (BeltBalancer) area[sR][sC];
        // Recomputed here because balancerBorder is transient and never read back from saved data.
        balancerBorder = border - 22;
    }

    /**
     * Puts an item into this belt's slot 0 if that slot is free, and gives receiver, the other
     * belt of the pair, the same priority update. Mode 0 keeps the item's lane; other modes ignore
     * side and rotate through the lanes.
     */
    private boolean acceptBalancerItem(BeltBalancer receiver, int num, int side, float p) {
        if (mode == 0) {
            if (items[side][0] != 0) return false;
            items[side][0] = num;
            pos[side][0] = p;
            itemCount[side]++;
            active = 1;
            priorityBelt[side][0] = (beltIndex == 0) ? 1 : 0;
            priorityBelt[side][1] = beltIndex;
            receiver.priorityBelt[side][0] = priorityBelt[side][0];
            receiver.priorityBelt[side][1] = priorityBelt[side][1];
            return true;
        } else {
            for (int j = 0; j < 2; j++) {
                // mixBeltRow advances before each try, so lanes alternate across calls; if both
                // slot 0 positions are full, both tries fail and false is returned.
                if (++mixBeltRow > 1) mixBeltRow = 0;
                if (items[mixBeltRow][0] == 0) {
                    items[mixBeltRow][0] = num;
                    pos[mixBeltRow][0] = p;
                    itemCount[mixBeltRow]++;
                    active = 1;
                    priorityBelt[mixBeltRow][0] = (beltIndex == 0) ? 1 : 0;
                    priorityBelt[mixBeltRow][1] = beltIndex;
                    receiver.priorityBelt[mixBeltRow][0] = priorityBelt[mixBeltRow][0];
                    receiver.priorityBelt[mixBeltRow][1] = priorityBelt[mixBeltRow][1];
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    boolean acceptItem(boolean render, int num, int side, float p) {
        int slot;
        // Incoming items fill slot 1 first, then slot 2; only acceptBalancerItem fills slot 0.
        if (items[side][1] == 0) slot = 1;
        else if (items[side][2] == 0) slot = 2;
        else return false;
        p -= 64;
        if (slot != 1) {
            // An item placed in slot 2 must not overlap the one already in slot 1.
            if (checkItemOverlap(pos[side][1], p)) return false;
        }
        // update sets updated to render, so equality means this belt already moved this tick, and
        // the new item gets the speed step it missed.
        if (updated == render) p += speed;
        items[side][slot] = num;
        pos[side][slot] = p;
        active = 1;
        itemCount[side]++;
        hasItems = true;
        // Stays accepting while either lane holds fewer than two items.
        accepting = itemCount[0] < 2 || itemCount[1] < 2;
        return true;
    }

    public void set(int r, int c, Directions.Direction d, int mod, int b, int sr, int sc) {
        super.set(r, c, d, mod);
        beltIndex = b;
        sR = sr;
        sC = sc;
        balancerBorder = border - 22;
    }

    public void setMode(int m) {
        mode = m;
        // Mirrored into secondary so both belts of the pair share one mode; secondary must already
        // be resolved by setData.
        secondary.mode = m;
    }

    public void setPriority(int p) {
        forcePriorityBelt = p;
        secondary.forcePriorityBelt = p;
    }

    @Override
    public void upgrade(int m) {
        super.upgrade(m);
        // Only belt 0 forwards to secondary, so one call covers the pair once instead of bouncing
        // between the two.
        if (beltIndex == 0) secondary.upgrade(m);
    }

    @Override
    public void clear() {
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < items[s].length; i++) {
                ItemHandler.storeItem(items[s][i], 1);
                items[s][i] = 0;
            }
            itemCount[s] = 0;
        }
        hasItems = false;
        accepting = true;
        // As with upgrade, only belt 0 forwards, so both belts are emptied by one call.
        if (beltIndex == 0) secondary.clear();
    }

    @Override
    public void report() {
        super.report();
        Log.log(" index: " + beltIndex + " balanceBorder: " + balancerBorder + " mode: " + mode + " Force Priority: " + forcePriorityBelt);
    }

    @Override
    public void write(DataWriter data) throws IOException {
        super.write(data);
        // The order must match read. secondary and balancerBorder are not stored; setData rebuilds
        // them.
        data.opt(beltIndex).opt(sR).opt(sC).opt(priorityBelt);
        data.opt(mode).opt(mixBeltRow);
        data.write(forcePriorityBelt);
    }

    @Override
    public void read(DataReader data) throws IOException {
        super.read(data);
        beltIndex = data.opt();
        sR = data.opt();
        sC = data.opt();
        data.optFillArray(priorityBelt);
        mode = data.opt();
        mixBeltRow = data.opt();
        // Read with getInt to match the plain write used for forcePriorityBelt, whose value can be
        // -1.
        forcePriorityBelt = data.getInt();
    }
}
