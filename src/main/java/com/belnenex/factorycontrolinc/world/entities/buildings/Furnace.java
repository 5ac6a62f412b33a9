/*
 * Runs a smelting building as a tick-driven state machine. Items delivered through placeItem pick
 * a recipe from the current module's input/output table. Each update consumes one batch of inputs
 * per job and burns fuel items or draws power while a timer counts down, and collectItem hands
 * finished items out one at a time. The stat code (0 waiting, 1 producing, 2 checking, 3 output
 * full, 4 no fuel, 5 no power) and the active flag are shared by all three paths. Changes to fuel,
 * inputs or on/off state refresh reqItemList, which arms read to decide what to bring.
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

public final class Furnace extends Building implements ArmCallHandler
{
    /**
     * Item code of fuel; PowerGenerator uses the same code 1 for its fuel.
     */
    public static final int fuelName = 1;
    /**
     * setRequestedItem stops listing fuel once fuelCount reaches this, so only one fuel item is
     * asked for at a time; placeItem itself counts every fuel item it receives.
     */
    private static final int fuelStoreCapacity = 1;

    // per module: pairs of {input item, output item}
    private static final int[][][] initialItems =
    {
        {{2, 51}, {3, 52}, {5, 54}},
        {{2, 51}, {3, 52}, {51, 101}, {5, 54}, {4, 53}},
        {{2, 51}, {3, 52}, {51, 101}, {5, 54}, {6, 55}, {4, 53}, {10, 61}},
    };
    /**
     * Ticks per fuel item are 1800 divided by this, so module 0 gets 600 ticks and module 1 gets
     * 360; only modules 0 and 1 read it, since module 2 runs on power.
     */
    public static final int[] fuelConsumeSpeed = {3, 5};
    /**
     * Indexed by module: modules 0 and 1 burn fuel items, and module 2 draws power through
     * PowerHandler instead.
     */
    private static final boolean[] fuelRequiredModule = {true, true, false};
    public int fuelCount;
    /**
     * Derived from fuelRequiredModule in set, setData and upgrade, so it is not saved.
     */
    public transient boolean fuelRequire;
    /**
     * Production ticks already paid for by fuel or power; update tops it up only after it has
     * reached zero.
     */
    public int fuelTicks;

    public int inputItem;
    /**
     * Input count one batch consumes, taken from the first entry of the output item's
     * itemRequired.
     */
    public transient int inputItemRequiredCount;
    public int inputItemsCount;

    private transient ItemData itemData;
    /**
     * How many output items one finished batch adds to outputItemCount.
     */
    private transient int producedItemCount;
    /**
     * Per-tick power draw of the current module, used only when fuelRequire is false.
     */
    private transient int tickPowerUsage;

    public int[] smokeInfo;

    public Furnace()
    {
        // Type code 128 is the same one passed to ItemHandler.getBuildingModule below.
        super(128, PowerHandler.FURNACE_KEY);
        cCount = 2;
        rCount = 2;
        stat = 0;// has all items then 2
        onStat = true;
        smokeInfo = new int[]{0, 1, 100, 100, 100};
    }

    @Override
    public void update(boolean isGamePause, boolean fastMove)
    {
        // Idle states 0, 3 and 4 set active to 2, so they cost nothing here; placeItem and
        // collectItem set active back to 1.
        if (!onStat || active != 1) return;
        switch (stat)
        {
            case 0:
                // waiting for items
                return;
            case 1:
                // producing items
                if (fuelTicks <= 0)
                {
                    // Fuel or power is only taken when the paid ticks run out, so one fuel item
                    // may cover several jobs or only part of one.
                    if (fuelRequire)
                    {
                        if (fuelCount > 0)
                        {
                            fuelCount--;
                            // Module 0 adds 600 ticks and module 1 adds 360; the fuel slot frees
                            // up, so setRequestedItem lists fuel again.
                            fuelTicks += 1800 / fuelConsumeSpeed[module];
                            setRequestedItem();
                        }
                        else
                        {
                            // placeItem resumes stat 1 with active 1 when the next fuel item
                            // arrives.
                            stat = 4;
                            active = 2;
                            return;
                        }
                    }
                    else
                    {
                        // Adds whatever getPowerTicks grants for this draw; a negative total means
                        // no power, and stat 5 keeps retrying.
                        if ((fuelTicks += PowerHandler.getPowerTicks(tickPowerUsage, powerKey)) < 0)
                        {
                            fuelTicks = 0;
                            stat = 5;
                            return;// no power
                        }
                    }
                }
                --fuelTicks;
                --timer;
                if (timer <= 0)
                {
                    // Done
                    outputItemCount += producedItemCount;
                    // outputItem 0 means no recipe is set, so there is no ItemData to credit.
                    if (outputItem != 0) itemData.produced(producedItemCount);
                    hasItems = true;
                    // Without another full batch of input, the furnace asks for more and idles in
                    // stat 0 until placeItem delivers it.
                    if (inputItemsCount < inputItemRequiredCount)
                    {
                        setRequestedItem();
                        stat = 0;
                        active = 2;
                        return;
                    }
                    // go to next job
                    stat = 2;
                }
                break;
            case 2:
                // check if ready to produce
                if (outputItem != 0 && inputItemsCount >= inputItemRequiredCount)
                {
                    // The output buffer must hold fewer items than one batch yields before a new
                    // job starts; otherwise stat 3 waits for collectItem. With producedItemCount
                    // 1, any unsent output item blocks the next job.
                    if (outputItemCount < producedItemCount)
                    {
                        // remove for production for output item
                        inputItemsCount -= inputItemRequiredCount;
                        // The tick spent here counts as the first production tick: with
                        // produceTime 60, timer starts at 59 and stat 1 finishes it 59 ticks
                        // later.
                        timer = produceTime - 1;
                        stat = 1;
                        // Inputs were just consumed, so the input slot may reopen.
                        setRequestedItem();
                    }
                    else
                    {
                        stat = 3;
                        // waiting for output items to go out
                        active = 2;
                    }
                }
                else
                {
                    stat = 0;
                    // inactive if no input item has been set
                    active = 2;
                }
                break;
            case 3:
                // waiting for output items to go out
                break;
            case 4:
                // no fuel
                break;
            case 5:
                //no power
                if ((fuelTicks += PowerHandler.getPowerTicks(tickPowerUsage, powerKey)) > 0)
                {
                    if (timer > 0)
                    {
                        stat = 1;
                    }
                    else
                    {
                        stat = 2;
                    }
                }
        }
    }

    @Override
    public void setData(Block[][] gameArea)
    {
        // Rebuilds every transient field from the saved state.
        super.setData(gameArea);
        // check if any items are present
        //noinspection SimplifiableIfStatement
        if (outputItemCount > 0)
        {
            hasItems = true;
        }
        else
        {
            hasItems = false;
        }

        if (inputItem != 0)
        {
            // The recipe is looked up through the output item: produceTime is scaled by the
            // module's SPEED entry, and the batch size comes from its first required item.
            final ItemType temp = ItemHandler.getItemTypeNotNull(outputItem);
            itemData = temp.data;
            produceTime = (int) (temp.produceTime / SPEED[module]);
            producedItemCount = temp.producedCount;
            inputItemRequiredCount = temp.itemRequired[0][1];
        }
        else
        {
            // No recipe means no job can be in progress.
            stat = 0;
            timer = 0;
        }
        //noinspection SimplifiableIfStatement
        if (fuelRequiredModule[module] == true)
        {
            fuelRequire = true;
        }
        else
        {
            fuelRequire = false;
            tickPowerUsage = ItemHandler.getBuildingModule(128, module).activePowerUsage;
        }
        // Slot 0 holds the count, one slot is kept for fuel and one for each selectable input, so
        // module 0 needs 5 slots.
        reqItemList = new int[initialItems[module].length + 2];
        setRequestedItem();
    }

    @Override
    public void set(int row, int column, int module)
    {
        super.set(row, column, module);
        //noinspection SimplifiableIfStatement
        if (fuelRequiredModule[module] == true)
        {
            fuelRequire = true;
        }
        else
        {
            fuelRequire = false;
            tickPowerUsage = ItemHandler.getBuildingModule(128, module).activePowerUsage;
        }
        reqItemList = new int[initialItems[module].length + 2];
        setRequestedItem();
    }

    /**
     * Switches module in place, rescaling a running job and moving between fuel and power.
     */
    @Override
    public void upgrade(int module)
    {
        this.module = module;
        fuelRequire = fuelRequiredModule[module];
        if (inputItem != 0)
        {
            final ItemType itemType = ItemHandler.getItemTypeNotNull(outputItem);
            final int oldProduceTime = produceTime;
            produceTime = (int) (itemType.produceTime / SPEED[module]);
            // The remaining time keeps its proportion: timer 30 of an old produceTime 60 becomes
            // 20 when produceTime drops to 40. The long cast keeps the product from overflowing
            // int.
            if (timer > 0) timer = (int) ((long) timer * produceTime / oldProduceTime);
        }

        if (!fuelRequire)
        {
            tickPowerUsage = ItemHandler.getBuildingModule(128, module).activePowerUsage;
            // A power module no longer burns fuel, so stored fuel goes back to ItemHandler
            // storage.
            if (fuelCount > 0)
            {
                ItemHandler.storeItem(fuelName, fuelCount);
                fuelCount = 0;
            }
            // Stat 5 makes the next update draw power before resuming or rechecking work.
            stat = 5;
        }

        final int size = initialItems[module].length + 2;
        // Only a module with a different input count needs a new array.
        if (reqItemList.length != size) reqItemList = new int[size];
        setRequestedItem();
        active = 1;
    }

    /**
     * Picks the recipe whose input matches itemCode in the current module's table and fills the
     * derived production fields. With no match, both item codes are reset to 0 and false is
     * returned. No table entry uses input 0, so setItem(0) always clears.
     */
    private boolean setItem(int itemCode)
    {
        for (int[] item : initialItems[module])
        {
            if (item[0] == itemCode)
            {
                inputItem = itemCode;
                outputItem = item[1];
                final ItemType temp = ItemHandler.getItemTypeNotNull(outputItem);
                itemData = temp.data;
                produceTime = (int) (temp.produceTime / SPEED[module]);
                producedItemCount = temp.producedCount;
                inputItemRequiredCount = temp.itemRequired[0][1];
                setRequestedItem();
                return true;
            }
        }
        inputItem = 0;
        outputItem = 0;
        setRequestedItem();
        return false;
    }

    /**
     * Fills reqItemList as a count in slot 0 followed by item codes. Module 0 with fuel required,
     * no fuel and no recipe gives 4, 1, 2, 3, 5; with a recipe whose batch is already buffered it
     * starts 1, 1.
     */
    private void setRequestedItem()
    {
        // A furnace that is off asks for nothing.
        if (!onStat)
        {
            accepting = false;
            reqItemList[0] = 0;
            return;
        }
        int index = 1;
        if (fuelRequire && fuelCount < fuelStoreCapacity)
        {
            reqItemList[index++] = fuelName;
        }
        if (inputItem == 0)
        {
            for (int[] item : initialItems[module])
            {
                reqItemList[index++] = item[0];
            }
        }
        else
        {
            // With a recipe set, only its input is requested, and only until one batch is
            // buffered.
            if (inputItemsCount < inputItemRequiredCount) reqItemList[index++] = inputItem;
        }
        reqItemList[0] = index - 1;
        // accepting is true only when at least one item is listed.
        accepting = index > 1;
    }

    /**
     * Hands out one output item. itemType -1 accepts any type; any type other than outputItem
     * returns 0, meaning nothing was given.
     */
    @Override
    public int collectItem(int from, int itemType)
    {
        if (itemType != -1 && itemType != outputItem) return 0;
        --outputItemCount;
        //noinspection SimplifiableIfStatement
        if (outputItemCount > 0)
        {
            hasItems = true;
        }
        else
        {
            hasItems = false;
        }
        // Taking output may make room for the next job.
        if (stat == 3) stat = 2;// waiting for output
        if (onStat)
        {
            active = 1;
        }
        // When output, input and the running job are all exhausted, the recipe is dropped so any
        // input can choose a new one. outputItem is saved first so the caller still gets its item
        // code.
        if (hasItems || inputItemsCount > 0 || timer > 0) return outputItem;
        int out = outputItem;
        outputItem = 0;
        inputItem = 0;
        setRequestedItem();
        return out;
    }

    /**
     * Returns true whenever the furnace is on; items with no use here go to ItemHandler storage.
     */
    @Override
    public boolean placeItem(int itemCode, int fromEndPoint)
    {
        if (!onStat) return false;
        if (itemCode == fuelName)
        {
            if (fuelRequire)
            {
                ++fuelCount;
                if (stat == 4)
                {
                    stat = 1;
                    active = 1;
                }
            }
            else
            {
                ItemHandler.storeItem(itemCode, 1);
            }
        }
        else
        {
            // A matching input is counted; otherwise setItem tries to pick a recipe with this
            // item.
            if (inputItem == itemCode || setItem(itemCode))
            {
                ++inputItemsCount;
                // Stat 0 is idle, so moving to stat 2 makes the next update check whether a batch
                // can start.
                if (stat == 0)
                {
                    stat = 2;
                    active = 1;
                }
            }
            else
            {
                ItemHandler.storeItem(itemCode, 1);
            }
        }
        setRequestedItem();
        return true;
    }

    @Override
    public int[] getRequestedItems()
    {
        return reqItemList;
    }

    @Override
    public boolean hasItems()
    {
        return hasItems;
    }

    @Override
    public boolean acceptingItems(int fromEndPoint)
    {
        return accepting;
    }

    @Override
    public int getPlaceRow(Directions.Direction direction)
    {
        return 0;
    }

    @Override
    public void setOnStat(boolean isOn)
    {
        super.setOnStat(isOn);
        // Turning off empties the request list; turning on rebuilds it.
        setRequestedItem();
    }

    /**
     * Returns held input and output to ItemHandler storage, resets the counters and the job, and
     * drops the recipe.
     */
    public void clear()
    {
        if (outputItem != 0)
        {
            if (outputItemCount > 0) ItemHandler.storeItem(outputItem, outputItemCount);
            if (inputItemsCount > 0) ItemHandler.storeItem(inputItem, inputItemsCount);
        }
        outputItemCount = 0;
        inputItemsCount = 0;
        timer = 0;
        stat = 0;
        setItem(0);
    }

    @Override
    public void report()
    {
        super.report();
        Log.log("state: "+stat+" active: "+active+" accepting: "+accepting+" fuelRequire: "+fuelRequire+"\ninputItem: "+inputItem+"oi : "+outputItem+" c: "+outputItemCount+"\n iCount: "+inputItemsCount+" Timer: "+timer+" itemReq: "+ Arrays.toString(reqItemList)+"accepting: "+accepting);
    }

    @Override
    public void write(DataWriter saveWriter) throws IOException
    {
        super.write(saveWriter);
        // Field order here must match read.
        saveWriter.write(fuelCount)
                  .write(fuelTicks)
                  .write(inputItem)
                  .write(inputItemsCount)
                  .write(timer)
                  .write(smokeInfo);
    }

    @Override
    public void read(DataReader reader) throws IOException
    {
        super.read(reader);
        fuelCount = reader.getInt();
        fuelTicks = reader.getInt();
        inputItem = reader.getInt();
        inputItemsCount = reader.getInt();
        timer = reader.getInt();
        // smokeInfo is filled into the array made by the constructor.
        reader.fillArray(smokeInfo);
    }
}
