/*
 * Runs a recipe-driven production machine. setOutPutItem picks the product and loads its recipe,
 * placeItem fills itemsCount, and update walks a numeric stat state machine. That machine consumes
 * one batch of inputs, spends power ticks while a timer counts down, then adds producedItemCount
 * to the output pile. collectItem drains the pile and restarts the input check once less than a
 * batch remains. setRequestedItem keeps reqItemList and accepting in step with the inputs still
 * short. Only itemsCount, timer and powerTicks are saved here; setData rebuilds the recipe fields
 * from outputItem.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.helper.PowerHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;
import java.util.Arrays;

public class Assembler extends Building implements ArmCallHandler{

    /**
     * Recipe rows from the item type: [i][0] is an input item code and [i][1] the amount one batch
     * needs; row i pairs with itemsCount[i].
     */
    public transient int[][] itemRequired;
    public transient int producedItemCount;
    private ItemData itemData;
    public final int[] itemsCount;

    private transient int tickPowerUsage;
    /**
     * Power budget left from PowerHandler grants; each production tick spends one, and it is saved
     * so a reload resumes mid-batch.
     */
    private int powerTicks;

    public Assembler() {
        super(256, PowerHandler.ASSEMBLER_KEY);
        cCount = 2;
        rCount = 2;
        stat = 0;
        onStat = true;
        // Slot 0 holds how many inputs are short, slots 1 to 4 their codes.
        reqItemList = new int[5]; // max 4 items required
        this.itemsCount = new int[4];
    }

    Assembler(int type, int powerKey)
    {
        super(type, powerKey);
        cCount = 2;
        rCount = 2;
        stat = 0;
        onStat = true;
        reqItemList = new int[5]; // max 4 items required
        this.itemsCount = new int[4];
    }

    @Override
    public void update(boolean updated, boolean load) {
        // Only an enabled, woken machine (active 1) runs; stats 0 and 3 reach default, which parks
        // it at active 2 until placeItem, collectItem or setRequestedItem wakes it.
        if(onStat && active == 1) {
            switch (stat){
                case 1: // is producing
                    // A grant is only asked for once the budget is used up; if none comes,
                    // production pauses in stat 5 with the timer untouched.
                    if(powerTicks <= 0 && (powerTicks += PowerHandler.getPowerTicks(tickPowerUsage, powerKey)) <= 0){
                        stat = 5;
                        break;
                    }
                    powerTicks--;

                    timer--;
                    // The batch is finished and the machine waits in stat 3 until collections
                    // bring the pile under one batch.
                    if(timer <= 0){
                        outputItemCount += producedItemCount;
                        itemData.produced(producedItemCount);
                        stat = 3;
                        hasItems = true;
                        active = 2;
                    }
                    break;

                case 2: // check for enough items to produce
                    // Every row must be satisfied before anything is taken, so a short input
                    // leaves all counts untouched.
                    for(int i = 0; i < itemRequired.length; i++){
                        if(itemsCount[i] < itemRequired[i][1]){
                            stat = 0;
                            active = 2;
                            return; // more items required
                        }
                    }

                    for(int i = 0; i < itemRequired.length; i++)
                        itemsCount[i] -= itemRequired[i][1];

                    // Runs after the deduction so emptied slots are requested again while this
                    // batch is made.
                    setRequestedItem();
                    timer = produceTime;
                    stat = 1; // can produce
                    break;

                case 5: // waiting for power
                    if((powerTicks += PowerHandler.getPowerTicks(tickPowerUsage, powerKey)) > 0)
                        stat = 1;
                    break;

                default:
                    active = 2;
                    break;
            }
        }
    }

    @Override
    public void set(int row, int column, int module) {
        super.set(row, column, module);
        tickPowerUsage = ItemHandler.getBuildingModule(type, module).activePowerUsage;
    }

    @Override
    public void setData(Block[][] blocks) {
        super.setData(blocks);
        // Recomputes the transient recipe fields after a load.
        tickPowerUsage = ItemHandler.getBuildingModule(type, module).activePowerUsage;
        hasItems = outputItemCount > 0;
        if(outputItem != 0){
            ItemType itemType = ItemHandler.getItemTypeNotNull(outputItem);
            itemData = itemType.data;
            itemRequired = itemType.itemRequired;
            producedItemCount = itemType.producedCount;
            // Module speed shortens the time: a produceTime of 120 with SPEED 1.5 gives 80 ticks.
            produceTime = (int) (itemType.produceTime / SPEED[module]);
        }
        setRequestedItem();
    }

    public void setOutPutItem(int itemCode){
        if(itemCode == outputItem)
            return;
        // Switching products returns the finished pile through itemData.stored and the held inputs
        // through ItemHandler.storeItem.
        if(outputItem != 0){
            if(outputItemCount > 0) // clear ready to pick
                itemData.stored(outputItemCount);

            outputItemCount = 0;
            for(int i = 0; i < itemsCount.length; i++){
                if(itemsCount[i] > 0)
                    ItemHandler.storeItem(itemRequired[i][0], itemsCount[i]);
                itemsCount[i] = 0;
            }
        }

        if(itemCode == 0){
            outputItem = 0;
            outputItemCount = 0;
            itemRequired = null;
            active = 0;
            hasItems = false;
            accepting = false;
            itemData = null;
            timer = 0;
        } else {
            ItemType itemInfo = ItemHandler.getItemTypeNotNull(itemCode);
            itemData = itemInfo.data;
            outputItem = itemCode;
            itemRequired = itemInfo.itemRequired;
            producedItemCount = itemInfo.producedCount;
            outputItemCount = 0;
            accepting = true;
            hasItems = false;

            produceTime = (int) (itemInfo.produceTime / SPEED[module]);
            timer = produceTime;
        }

        stat = 0;
        // With stat back at 0, setRequestedItem can start the input check at once if nothing is
        // short.
        setRequestedItem();
    }

    @Override
    public void setOnStat(boolean isOn){
        super.setOnStat(isOn);
        if(isOn)
            setRequestedItem();
    }

    @Override
    public void upgrade(int module) {
        this.module = module;
        tickPowerUsage = ItemHandler.getBuildingModule(type, module).activePowerUsage;
        if(outputItem == 0)
            return;
        ItemType itemInfo = ItemHandler.getItemTypeNotNull(outputItem);
        // Progress is kept as a fraction: timer 30 of 60 is 0.5, so a new produceTime of 40 leaves
        // 20 ticks.
        float timeRatio = (float) timer / produceTime;
        produceTime = (int) (itemInfo.produceTime / SPEED[module]);
        if(timer > 0)
            timer = (int) (produceTime * timeRatio);
    }

    @Override
    public int collectItem(int conveyorSide, int itemCode) {
        if(outputItemCount <= 0)
            return 0;

        // -1 takes whatever is produced; any other code must match the output item.
        if(itemCode != outputItem && itemCode != -1){
            return 0;
        }

        outputItemCount--;
        hasItems = outputItemCount > 0;

        // Production resumes only below one batch: with producedItemCount 2, taking one of two
        // leaves 1 and sends the machine back to the stat 2 check.
        if(stat == 3 && outputItemCount < producedItemCount){
            stat = 2;
            if(onStat)
                active = 1;
        }
        return outputItem;
    }

    @Override
    public boolean placeItem(int itemCode, int conveyorSide) {
        if(!onStat || outputItem == 0)
            return false;

        for(int i = 0; i < itemRequired.length; i++){
            if(itemRequired[i][0] == itemCode){
                itemsCount[i]++;
                setRequestedItem();
                return true;
            }
        }
        // Items outside the recipe go to storage but still count as placed, so the feeder releases
        // them.
        ItemHandler.storeItem(itemCode, 1);
        return true;
    }

    private void setRequestedItem(){
        if(!onStat || outputItem == 0){
            accepting = false;
            reqItemList[0] = 0;
        } else {
            int count = 0;
            // Lists, after the count in slot 0, each input still below its batch amount.
            for(int i = 0; i < itemRequired.length; i++){
                if(itemsCount[i] < itemRequired[i][1])
                    reqItemList[++count] = itemRequired[i][0];
            }
            reqItemList[0] = count;
            accepting = count > 0;

            // An idle machine with nothing short is woken into the stat 2 check.
            if(stat == 0 && !accepting){
                stat = 2;
                active = 1;
            }
        }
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
    public boolean acceptingItems(int conveyorSide) {
        return accepting;
    }

    @Override
    public void report(){
        super.report();
        Log.log("oi : "+outputItem+" c: "+outputItemCount+"\n iCount: "+ Arrays.toString(itemsCount)+
                "\nreItem: "+ Arrays.toString(reqItemList)+"\nStat: "+stat);
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        super.write(writer);
        // Order must match read.
        writer.opt(itemsCount).opt(timer).opt(powerTicks);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        super.read(reader);
        reader.optFillArray(itemsCount);
        timer = reader.opt();
        powerTicks = reader.opt();
    }

    @Override
    public int getPlaceRow(Directions.Direction conveyorSide) {
        // All inputs land in row 0 whatever side they come from.
        return 0;
    }
}
