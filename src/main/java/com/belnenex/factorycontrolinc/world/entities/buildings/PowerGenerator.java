/*
 * Turns fuel items into power. placeItem counts delivered fuel and wakes the generator from stat
 * 4. Each update burns fuel at the module's rate, adds one tick's output to powerStored and hands
 * it to the shared PowerHandler. While monitoring is on, update also sums output over 15-tick
 * windows for the static PowerGeneratorUi and the frame value. Smoke puffs alternate between the
 * two smokeFrame slots.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.badlogic.gdx.math.MathUtils;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.helper.PowerHandler;
import com.belnenex.factorycontrolinc.world.ui.popups.PowerGeneratorUi;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;

public final class PowerGenerator extends Building implements ArmCallHandler
{
    private static final int fuelName = 1;
    public static final int monitorTime = 15;
    private static transient PowerGeneratorUi ui;
    /**
     * Fuel items held per module before accepting turns false.
     */
    private static final int[] maxFuelStored = {5, 10, 10};
    public static final int[] powerProduced = {400, 880, 1920};
    /**
     * Subtracted from fuelPowerLeft on each producing tick; a fuel item worth 1800 lasts 180 ticks
     * in module 0, 90 in module 1 and 45 in module 2.
     */
    private static final int[] fuelConsumeSpeed = {10, 20, 40};
    /**
     * Request lists in the count-then-codes format: one entry, fuel (code 1), or none.
     */
    private static final int[] fuelReqList = {1, 1};
    private static final int[] notReqList = {0};
    /**
     * Ticks left in the current monitoring window, and the power summed during it.
     */
    private transient int dataTimer;
    private transient int dataPower;
    public int fuelPowerLeft;
    private transient boolean monitor;
    private transient PowerHandler powerHandler;

    /**
     * Power made but not yet taken by PowerHandler; production pauses while this is at least one
     * tick's output.
     */
    private int powerStored;
    private int smokeIndex;
    /**
     * Ticks until the next smoke puff.
     */
    private int smokeSpawnTimer = 200;

    public boolean updateGraph;
    public int fuelCount;
    public final int[] smokeFrame;

    public PowerGenerator()
    {
        super(2048, 0);
        cCount = 2;
        rCount = 2;
        onStat = true;
        fuelCount = 0;
        stat = 4;// no fuel
        smokeFrame = new int[]{100, 100};
    }

    @Override
    public void update(boolean storageFull, boolean fastMove)
    {
        //update smoke
        if (smokeFrame[0] < 100) ++smokeFrame[0];
        // Smoke frames count up to 100 even while the generator is off, so started puffs keep
        // advancing.
        if (smokeFrame[1] < 100) ++smokeFrame[1];

        if (!onStat) return;
        if (smokeSpawnTimer > 0) --smokeSpawnTimer;

        if (updateGraph)
        {
            --dataTimer;
            if (dataTimer <= 0)
            {
                if (monitor) ui.updatePowerProduce(dataPower);
                // Average per-tick output scaled to eight levels of the module's full output,
                // minus one. Module 0 producing every tick gives 6000 / 15 = 400, times 8 / 400 =
                // 8, so frame 7; no output gives -1.
                frame = MathUtils.ceil(((float) dataPower / monitorTime) * 8 / powerProduced[module]) - 1;
                dataTimer = monitorTime;
                dataPower = 0;
            }
        }
        // Full storage halts burning, but only after the smoke and graph updates.
        if (storageFull) return;
        if (stat == 1)
        {
            // active
            if (powerStored < powerProduced[module])
            {
                // Fuel burns only on ticks that produce power.
                fuelPowerLeft -= fuelConsumeSpeed[module];
                if (fuelPowerLeft <= 0)
                {
                    if (fuelCount > 0)
                    {
                        --fuelCount;
                        fuelPowerLeft += 1800;
                        // Taking a fuel item frees room, so accepting is recomputed.
                        accepting = fuelCount < maxFuelStored[module];
                    }
                    else
                    {
                        // placeItem restarts production when fuel arrives.
                        stat = 4;
                        return;
                    }
                }
                if (updateGraph)
                {
                    dataPower += powerProduced[module];
                }
                powerStored += powerProduced[module];
            }
            if (smokeSpawnTimer <= 0)
            {
                // Puffs alternate between slots every 50 ticks, restarting the chosen slot's frame
                // at 10.
                smokeIndex = smokeIndex == 0 ? 1 : 0;
                smokeSpawnTimer = 50;
                smokeFrame[smokeIndex] = 10;
            }
            // storePower's return value is kept as the power still held here and carried into the
            // next tick.
            powerStored = powerHandler.storePower(powerStored);
            return;
        }
        //no fuel
    }

    @Override
    public void setData(Block[][] gameArea)
    {
        super.setData(gameArea);
        // PowerHandler.self is fetched on both setup paths so update can store power.
        powerHandler = PowerHandler.self;
    }

    @Override
    public void set(int row, int column, int module)
    {
        super.set(row, column, module);
        powerHandler = PowerHandler.self;
    }

    /**
     * Only the module changes; accepting is recomputed at the next fuel placement or fuel use.
     */
    @Override
    public void upgrade(int module)
    {
        this.module = module;
    }

    public void startMonitoring(boolean on)
    {
        // Both flags follow on; update sends values to the UI only when monitor is set.
        monitor = on;
        updateGraph = on;
    }

    @Override
    public void setOnStat(boolean isOn)
    {
        super.setOnStat(isOn);
        // Switching on or off starts a fresh monitoring window and shows 0 on the shared UI.
        if (updateGraph)
        {
            dataTimer = monitorTime;
            dataPower = 0;
            ui.updatePowerProduce(0);
        }
    }

    public static void setUi(PowerGeneratorUi ui)
    {
        PowerGenerator.ui = ui;
    }

    @Override
    public boolean placeItem(int itemCode, int fromEndPoint)
    {
        if (!onStat) return false;
        // Fuel beyond capacity is still counted; accepting just turns false so arms stop bringing
        // more.
        if (itemCode == fuelName)
        {
            accepting = (++fuelCount) < maxFuelStored[module];
            if (stat == 4)
            {
                stat = 1;
                active = 1;
            }
        }
        else
        {
            // dump the item
            ItemHandler.storeItem(itemCode, 1);
        }
        return true;
    }

    @Override
    public int collectItem(int from, int itemType)
    {
        // Nothing can be collected here, and hasItems is always false.
        return 0;
    }

    @Override
    public int[] getRequestedItems()
    {
        return accepting ? fuelReqList : notReqList;
    }

    @Override
    public boolean hasItems()
    {
        return false;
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
    public void report()
    {
        super.report();
        Log.log("stat: "+stat+" fuelLeft: "+fuelPowerLeft);
    }

    @Override
    public void write(DataWriter saveWriter) throws IOException
    {
        super.write(saveWriter);
        // Field order must match read.
        saveWriter.opt(fuelCount)
                  .opt(fuelPowerLeft)
                  .opt(powerStored);
    }

    @Override
    public void read(DataReader reader) throws IOException
    {
        super.read(reader);
        fuelCount = reader.opt();
        fuelPowerLeft = reader.opt();
        powerStored = reader.opt();
    }
}
