/*
 * Moves items across a tile in two lanes, each an array of item codes with matching positions kept
 * front first: slot 0 is nearest the exit and code 0 marks an empty slot. Each update advances
 * items by speed, keeps trailing items adjustedItemSize behind the one ahead, and hands the front
 * item at border to nextBelt. Active 1 means something moved, 2 means stalled and only retrying
 * handoffs, 0 means idle. placeItem, side feeds and collectItem add and remove items, each keeping
 * hasItems, accepting and active current.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;
import java.util.Arrays;

public class Belt extends ConnectedBlock implements ArmCallHandler {

    /**
     * Positions run toward beltEnd 44 on a 64-unit tile; adjustedItemSize 22 is the least spacing
     * inside a lane, and maxItem 3 the default lane capacity.
     */
    static final int STAT_NOT_ACTIVE = 0, STAT_MOVING = 1, STAT_NOT_MOVING = 2,
            maxItem = 3, adjustedItemSize = 22 /*32 - 10*/, overlapOffset = 12,
            beltEnd = 64 - 20;

    private static final int placeItemPos = 16;
    public transient int border;
    public transient boolean isAngled;

    /**
     * Set by setData only when the output cell holds a belt; cleared when the output goes away.
     */
    protected transient Belt nextBelt;
    transient float speed;
    public final int[] itemCount = new int[2];
    public final int[][] items;
    public final float[][] pos;
    public boolean sideInput, sideOutput;

    /**
     * Count-first request list with the single code -1, the value collectItem treats as any item.
     */
    private static final int[] reqItemList = {1, -1};
    /**
     * Distance moved per update, indexed by module.
     */
    static final float[] baseSpeed = {.5f, 3f / 4f, 1};

    Belt(int type, int lane0Capacity, int lane1Capacity)
    {
        super(type, 2);
        items = new int[][]{new int[lane0Capacity], new int[lane1Capacity]};
        pos = new float[][]{new float[lane0Capacity], new float[lane1Capacity]};

    }

    public Belt() {
        this(4, maxItem, maxItem);
    }

    @Override
    public void update(boolean updated, boolean load){
        // Kept so acceptItem can compare it with the feeding belt's flag.
        this.updated = updated;

        if(active == 0)
            return;

        else if(active == 1){
            // Assumes a stall; any item that moves sets active back to 1.
            active = 2;
            for(int l = 0; l < 2; l++) {
                for (int i = 0; i < itemCount[l]; i++) {
                    if(items[l][i] != 0) {
                        float itemPos = pos[l][i];
                        float nPose = itemPos;
                        if (i == 0) {
                            // The front item waits at border until nextBelt takes it; a handoff
                            // shifts the lane forward and --i reruns slot 0 for the new front
                            // item.
                            if (itemPos >= border) {
                                if (nextBelt != null &&
                                        (outS ? nextBelt.acceptItem(updated, items[l][i], l, itemPos) : nextBelt.acceptSideItem(items[l][i], l, direction))) {
                                    itemCount[l]--;
                                    hasItems = itemCount[0] > 0 || itemCount[1] > 0;
                                    accepting = true;
                                    active = hasItems ? 1 : 0;
                                    swap(l, 0, 1, true);
                                    if (items[l].length > 2)
                                        swap(l, 1, 2, true);
                                    --i;
                                }
                                continue;
                            } else
                                nPose += speed;
                        } else {
                            nPose += speed;
                            // With speed 1 and the item ahead at 40, an item at 30 steps to 31,
                            // gap 9; the overlap of 13 exceeds speed, so it is pushed back to 29.
                            // A smaller overlap snaps it exactly 22 behind.
                            float gap = Math.abs(pos[l][i - 1] - nPose);
                            if (gap < adjustedItemSize) {
                                if (adjustedItemSize - gap > speed)
                                    nPose -= speed * 2;
                                else
                                    nPose = pos[l][i - 1] - adjustedItemSize;
                            }
                        }
                        if (nPose != itemPos) {
                            pos[l][i] = nPose;

                            if (active != 1)
                                active = 1;
                        }
                    }
                }
            }
        } else if(nextBelt != null){
            // While stalled only front items are offered, and only when nextBelt reports room.
            if(!nextBelt.accepting)
                return;

            for(int l = 0; l < 2; l++) {
                if (itemCount[l] > 0) {
                    if (outS ? nextBelt.acceptItem(updated, items[l][0], l, pos[l][0]) :
                            nextBelt.acceptSideItem(items[l][0], l, direction)) {
                        itemCount[l]--;
                        hasItems = itemCount[0] > 0 || itemCount[1] > 0;
                        accepting = true;
                        active = hasItems ? 1 : 0;
                        swap(l, 0, 1, true);
                        if (items[l].length > 2)
                            swap(l, 1, 2, true);
                    }
                }
            }
        } else
            active = 0;
    }

    @Override
    public void setData(Block[][] block) {
        direction.setIn(this, 1);
        direction.setOut(this, 1);

        // A non-belt output cell is only logged, leaving nextBelt as it was.
        if(outS || sideOutput){
            if(block[outR][outC] instanceof Belt)
                nextBelt = (Belt) block[outR][outC];
            else
                report();
        }

        // 64 world units per tile; higher rows map to more negative y.
        x = (column * 64);
        y = -(row * 64)-64;

        speed = baseSpeed[module];
        hasItems = itemCount[0] > 0 || itemCount[1] > 0;
        border = beltEnd;
    }

    public void set(int row, int column, Directions.Direction direction, int module){
        this.row = row;
        this.column = column;
        this.direction = direction;
        this.module = module;

        active = 0;
        x = (column * 64);
        y = -(row * 64)- 64;
        border = beltEnd;

        speed = baseSpeed[module];
        hasItems = itemCount[0] > 0 || itemCount[1] > 0;
        accepting = true;
    }


    @Override
    public void upgrade(int module) {
        this.module = module;
        speed = baseSpeed[module];
    }

    /**
     * Replace mode moves slot b into a and empties b; if b was empty, a is only zeroed and keeps
     * its old position. Otherwise the two slots exchange code and position.
     */
    public void swap(int layer, int a, int b, boolean replace){
        if(replace){
            items[layer][a] = items[layer][b];

            if(items[layer][b] == 0)
                return;

            items[layer][b] = 0;
            pos[layer][a] = pos[layer][b];

        } else {
            int temp = items[layer][a];
            items[layer][a] = items[layer][b];
            items[layer][b] = temp;

            float tPos = pos[layer][a];
            pos[layer][a] = pos[layer][b];
            pos[layer][b] = tPos;
        }
    }

    boolean checkItemOverlap(float a, float b){
        // True when a is less than adjustedItemSize ahead of b, so the items would overlap.
        if(a < b + adjustedItemSize)
            return true;

        return false;
    }

    boolean acceptItem(boolean updated, int item, int side, float nextBeltPos){

        if(itemCount[side] >= items[side].length)
            return false;

        // Converts from the feeding belt's coordinates: an item at 44 there arrives at -20 here.
        // One speed step is added when this belt's updated flag equals the caller's.
        nextBeltPos -= 64;
        if(this.updated == updated)
            nextBeltPos += speed;

        // Items join at the back and are refused when too close to the last one: last at 0 and
        // incoming at -20 gives 0 < 2, so it is refused.
        if(itemCount[side] != 0 && checkItemOverlap(pos[side][itemCount[side]-1], nextBeltPos)) {
            return false;
        }

        items[side][itemCount[side]] = item;
        pos[side][itemCount[side]] = nextBeltPos;

        active = 1;

        itemCount[side]++;
        hasItems = true;
        // Stays true while either lane has room; acceptingItems checks one lane.
        accepting = itemCount[0] < items[0].length || itemCount[1] < items[1].length;
        return true;
    }

    boolean acceptSideItem(int item, int side, Directions.Direction fromDirection){
        // The lane comes from the feeding direction, the entry point from sideInPosition.
        int row = direction.getSideInRow(fromDirection);
        if(itemCount[row] >= items[row].length)
            return false;

        float pos = direction.sideInPosition(side, fromDirection);
        return insertItem(item, row, pos);
    }

    private boolean insertItem(int item, int side, float xOrZ){
        if(itemCount[side] >= items[side].length)
            return false;

        // Finds the slot that keeps positions front first. pXoZ holds the item ahead, starting at
        // 64; the new item goes before the first item not ahead of it, unless it is within 6 units
        // of that item or that item sits 24 units or less behind the one ahead.
        int index = 0;
        if(itemCount[side] != 0){
            float pXoZ = 64;
            for(; index < items[side].length; index++){
                if(items[side][index] == 0)
                    break;
                else {
                    float cxoz = pos[side][index];
                    if(xOrZ >= cxoz){
                        // insert in front of this item if there is enough room
                        if(xOrZ <= cxoz + 6 || pXoZ - cxoz <= 24)
                            return false;
                        break;
                    }
                    pXoZ = cxoz;
                }
            }

            if(index == items[side].length)
                index = -1;
        }

        if(index == -1)
            return false;

        // Shifts items back from the rear so slot index is free; each swap copies slot i into i +
        // 1.
        if(index < itemCount[side]){
            for(int i = itemCount[side]-1; i >= index; i--) {
                swap(side, i + 1, i, true);
            }
        }

        items[side][index] = item;
        pos[side][index] = xOrZ;

        itemCount[side]++;
        hasItems = true;
        accepting = itemCount[0] < items[0].length || itemCount[1] < items[1].length;
        active = 1;

        return true;
    }

    @Override
    public int collectItem(int layer, int item) {

        if(itemCount[0] == 0 && itemCount[1] == 0) {
            return 0;
        }

        // An empty requested lane falls back to the other lane.
        if(itemCount[layer] == 0){
            layer = layer == 0 ? 1 : 0;
            if(itemCount[layer] == 0) {
                return 0;
            }
        }

        // Searches from the rearmost item, so the last match is taken; -1 matches any code.
        for(int i = itemCount[layer]-1; i >= 0; i--){
            int data = items[layer][i];
            if(data != 0 && (data == item || item == -1)){

                itemCount[layer]--;
                if(itemCount[layer] < 0)
                    itemCount[layer] = 0;
                items[layer][i] = 0;

                // Closes the gap by pulling later items one slot forward up to the first empty
                // slot.
                if(itemCount[layer] > i) {
                    for (; i < items[layer].length-1 && items[layer][i + 1] != 0; i++) {
                        swap(layer, i, i + 1, true);
                    }
                }

                hasItems = itemCount[0] > 0 || itemCount[1] > 0;
                accepting = true;
                active = hasItems ? 1 : 0;

                return data;
            }
        }

        return 0;
    }

    @Override
    public boolean placeItem(int item, int onSide) {
        // Placed items enter at position 16 under insertItem's spacing rules.
        return insertItem(item, onSide, placeItemPos);
    }

    @Override
    public int[] getRequestedItems() {
        return reqItemList;
    }

    @Override
    public boolean hasItems() {
        return hasItems;
    }

    @Override
    public boolean acceptingItems(int onSide) {
        return itemCount[onSide] < items[onSide].length;
    }

    @Override
    public int getPlaceRow(Directions.Direction conveyorSide) {return direction.getPlaceRow(conveyorSide);}

    @Override
    public void inStreamChanged() {
        if(inS){
            active = 1;
        }
    }

    @Override
    public void outStreamChanged() {
        // Regaining an output wakes an idle belt that holds items; losing it drops nextBelt, so
        // update stops handing off and goes idle once stalled.
        if(outS || sideOutput){
            if(active == 0 && hasItems)
                active = 1;
        } else {
            nextBelt = null;
        }
    }

    @Override
    public void clear() {
        // Every held item goes back to storage before the lanes are emptied.
        if(hasItems) {
            for (int l = 0; l < 2; l++) {
                for (int i = 0; i < itemCount[l]; i++)
                     ItemHandler.storeItem(items[l][i], 1);
                itemCount[l] = 0;
                Arrays.fill(items[l], 0);
            }
        }
        hasItems = false;
        accepting = true;
    }

    public void setNextBelt(Belt belt){
        nextBelt = belt;
    }

    @Override
    public void report(){
        super.report();
        Log.log("side in : "+sideInput+" side Out: "+sideOutput+"\nItemsCode: "+ Arrays.deepToString(items)
                +" \n itemPos: "+ Arrays.deepToString(pos)+"\nCount: "+ Arrays.toString(itemCount)+
                "\nNext Belt: "+outR+", "+outC+" prvBelt: "+inR+", "+inC+" accepting: "+accepting+" hasItem: "+
                hasItems);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        super.write(writer);
        // Order must match read: items, pos, both side flags, then itemCount.
        writer.opt(items).write(pos).write(sideInput).write(sideOutput).opt(itemCount);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        super.read(reader);
        reader.optFillArray(items);
        reader.fillArray(pos);
        sideInput = reader.getBoolean();
        sideOutput = reader.getBoolean();
        reader.optFillArray(itemCount);
    }
}
