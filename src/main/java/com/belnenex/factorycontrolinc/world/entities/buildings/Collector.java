/*
 * Deposits items arriving on its two lanes into storage. When active is 1, update moves each
 * lane's items forward, deposits the front item once it passes beltEnd, and keeps the rest spaced
 * behind it. Any other non-zero active value only retries depositing front items. active drops to
 * 2 at the start of a moving pass, returns to 1 on any movement, and becomes 0 when both lanes are
 * empty, so an idle collector skips update entirely. It never outputs: side input and output
 * streams are refused.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

/**
 * A Belt end that deposits the items reaching it into storage.
 */
public final class Collector extends Belt {
    private static final int beltEnd = 22;
    private final ItemData[] itemsData = new ItemData[2];

    public Collector() {
        super(2, 2, 2);
    }

    @Override
    public void update(boolean render, boolean state) {
        updated = render;
        if (active == 0) return;
        if (active == 1) {
            // Set to 2 first; it goes back to 1 only if some item moves or a deposit leaves items
            // behind.
            active = 2;
            for (int s = 0; s < 2; s++) {
                for (int i = 0; i < itemCount[s]; i++) {
                    if (items[s][i] == 0) continue;
                    float nextPos = pos[s][i];
                    nextPos += speed;
                    float buffSize = beltEnd;
                    if (i == 0) {
                        if ((nextPos > beltEnd)) {
                            // On a failed deposit the item is held at beltEnd. On success the lane
                            // shifts, and i steps back so the new front item is processed against
                            // the reduced count.
                            if (deposit(s, items[s][0])) {
                                itemCount[s]--;
                                hasItems = itemCount[0] > 0 || itemCount[1] > 0;
                                accepting = true;
                                active = hasItems ? 1 : 0;
                                swap(s, 0, 1, true);
                                i--;
                            } else pos[s][i] = beltEnd;
                            continue;
                        }
                    } else {
                        float range = Math.abs(pos[s][i - 1] - nextPos);
                        if (range < buffSize) {
                            // A follower closer than 22 to the item ahead is pulled back, by twice
                            // speed when well inside the gap and otherwise snapped to 22 behind.
                            // With speed 2 and the item ahead at 50, 40 becomes 36 and 30 becomes
                            // 28.
                            if (buffSize - range > speed) buffSize = speed * 2;
                            else nextPos = pos[s][i - 1];
                            nextPos -= buffSize;
                        }
                    }
                    if (active != 1 && nextPos != pos[s][i]) {
                        active = 1;
                    }
                    pos[s][i] = nextPos;
                }
            }
        } else {
            for (int s = 0; s < 2; s++) {
                if (itemCount[s] > 0) {
                    if (deposit(s, items[s][0])) {
                        itemCount[s]--;
                        hasItems = itemCount[0] > 0 || itemCount[1] > 0;
                        accepting = true;
                        active = hasItems ? 1 : 0;
                        swap(s, 0, 1, true);
                    }
                }
            }
        }
    }

    private boolean deposit(int s, int i) {
        ItemData d = itemsData[s];
        // ItemData is cached per lane and fetched again only when the item id changes.
        if (d == null || d.id != i) itemsData[s] = d = ItemHandler.getItemData(i);
        return ItemHandler.depositItem(d);
    }

    @Override
    public void setData(Block[][] area) {
        super.setData(area);
        // A collector never passes items on, so both output flags are cleared.
        sideOutput = outS = false;
        accepting = true;
    }

    @Override
    public void set(int ROW, int COL, Directions.Direction Dir, int m) {
        super.set(ROW, COL, Dir, m);
        accepting = true;
    }

    @Override
    public void report() {
        super.report();
    }

    @Override
    boolean acceptSideItem(int num, int side, Directions.Direction dir) {
        return false;
    }

    @Override
    public boolean setOutStream(boolean state, int r, int c) {
        return false;
    }

}
