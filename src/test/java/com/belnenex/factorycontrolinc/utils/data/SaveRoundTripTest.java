/*
 * Checks that DataWriter and DataReader agree for every block type and for a world holding every
 * section. An object is filled with distinct values by reflection, written to bytes, read into a
 * fresh object and written again, and both byte arrays must match. Because each field gets a value
 * no default would have, a field the reader skips or takes out of order shows up as differing
 * bytes. fill and fillValue walk the object graph, threading one seed counter through it so no two
 * fields share a value.
 */
package com.belnenex.factorycontrolinc.utils.data;

import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataInput;
import com.badlogic.gdx.utils.DataOutput;
import com.belnenex.factorycontrolinc.world.data.CompanyData;
import com.belnenex.factorycontrolinc.world.data.OrderData;
import com.belnenex.factorycontrolinc.world.data.RewardData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.data.arrays.BlockArray;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltOut;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A save read back through FileLoader's reader and written again gives the same bytes: every
 * field is read in the order and encoding it was written, for every block type and the world.
 */
public class SaveRoundTripTest {
    /** Every id FileLoader.getBlock knows: the block types and the three subclasses. */
    private static final int[] blockIds = {1, 2, 4, 9, 10, 11, 16, 32, 64, 128, 256, 512, 1024, 2048};

    @Test
    public void everyBlockTypeReadsBackWhatItWrote() throws Exception {
        // The seed carries over between blocks, so each block's values differ from the previous
        // ones.
        int seed = 1;
        for (int id : blockIds) {
            Block block = placed(id);
            // getBlockType must map the built block back to the same id, so saving and loading
            // agree on which class to rebuild.
            assertEquals(id, FileLoader.getBlockType(block));
            seed = fill(block, seed);
            byte[] saved = write(block);
            Block loaded = FileLoader.getBlock(id);
            read(loaded, saved);
            // The class name in the message tells which block type failed.
            assertArrayEquals(block.getClass().getSimpleName(), saved, write(loaded));
        }
    }

    @Test
    public void worldDataWithEverySectionReadsBackWhatItWrote() throws Exception {
        WorldData data = new WorldData();
        // The data maps are filled from ItemHandler and the selected-building array is sized to
        // the building list, so both sections have entries to write.
        ItemHandler.getDefaultDataMap(data);
        data.uiSelectedBuildings = new int[ItemHandler.buildings.size];
        data.rcData.researchesDoneIndex = new int[]{1201, 1202};
        data.rewardsData = new Array<>();
        // Sections get different non-zero counts (3 rewards, 2 companies, 1 active and 2 market
        // orders, 1 generator), so a count read for the wrong section would show.
        for (int i = 0; i < 3; i++)
            data.rewardsData.add(new RewardData());
        data.tradingData.companies = new CompanyData[]{new CompanyData(), new CompanyData()};
        data.tradingData.activeOrders.add(new OrderData());
        data.tradingData.marketOrders.add(new OrderData());
        data.tradingData.marketOrders.add(new OrderData());
        data.powerData.generators.add(new PowerGenerator());
        data.blocks = new BlockArray();
        for (int id : blockIds)
            if (id != 2048)
                data.blocks.add(placed(id));
        int seed = fill(data, 1);
        // Each placed block is filled through the block list, continuing the world's seed.
        for (int i = 0; i < data.blocks.size; i++)
            seed = fill(data.blocks.list[i], seed);

        byte[] saved = write(data);
        WorldData loaded = new WorldData();
        read(loaded, saved);
        assertArrayEquals(saved, write(loaded));
        // These checks confirm the values reached the loaded object itself, and the class check
        // that each block was rebuilt as its own subclass.
        assertEquals(data.gameName, loaded.gameName);
        assertEquals(data.money, loaded.money);
        assertEquals(data.itemsData.size, loaded.itemsData.size);
        assertEquals(3, loaded.rewardsData.size);
        assertEquals(1, loaded.powerData.generators.size);
        assertEquals(data.blocks.size, loaded.blocks.size);
        for (int i = 0; i < data.blocks.size; i++)
            assertSame(data.blocks.list[i].getClass(), loaded.blocks.list[i].getClass());
    }

    /** A new block as FileLoader makes it; an underground exit gets its tunnel as the builder sets it. */
    private static Block placed(int id) {
        Block block = FileLoader.getBlock(id);
        if (block instanceof UnderGroundBeltOut)
            ((UnderGroundBeltOut) block).set(3, 4, Directions.forward, 1, 2);
        return block;
    }

    private static byte[] write(FileLoader.Serializable data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // DataOutput wraps the byte stream, so the array holds exactly what the writer produced
        // for this object.
        new DataWriter().startWriting(data, new DataOutput(bytes));
        return bytes.toByteArray();
    }

    private static void read(FileLoader.Serializable data, byte[] bytes) throws IOException {
        new DataReader().init(data, new DataInput(new ByteArrayInputStream(bytes)));
    }

    /** Gives every saved field of the object (and of the saved objects it holds) its own value. */
    private static int fill(Object o, int seed) throws IllegalAccessException {
        // Walks up the superclass chain so inherited fields are filled too; static and transient
        // fields are skipped.
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m))
                    continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                Object v = f.get(o);
                // Final fields keep their reference; the objects they hold are filled in place
                // through fillValue instead.
                boolean settable = !Modifier.isFinal(m);
                if (t == int.class && settable)
                    f.setInt(o, seed++);
                else if (t == float.class && settable)
                    f.setFloat(o, seed++ + 0.25f);
                else if (t == long.class && settable)
                    f.setLong(o, seed++);
                else if (t == boolean.class && settable)
                    f.setBoolean(o, seed++ % 2 == 0);
                else if (t == String.class && settable)
                    f.set(o, "n" + seed++);
                else if (t == Directions.Direction.class && settable)
                    f.set(o, Directions.directions[seed++ % 4]);
                else if (v != null)
                    seed = fillValue(v, seed);
            }
        }
        return seed;
    }

    private static int fillValue(Object v, int seed) throws IllegalAccessException {
        if (v instanceof int[]) {
            int[] a = (int[]) v;
            for (int i = 0; i < a.length; i++)
                a[i] = seed++;
        } else if (v instanceof float[]) {
            float[] a = (float[]) v;
            for (int i = 0; i < a.length; i++)
                a[i] = seed++ + 0.5f;
        } else if (v instanceof boolean[]) {
            boolean[] a = (boolean[]) v;
            for (int i = 0; i < a.length; i++)
                a[i] = seed++ % 2 == 0;
        } else if (v instanceof Object[]) {
            for (Object e : (Object[]) v)
                if (e != null)
                    seed = fillValue(e, seed);
        } else if (v instanceof Array) {
            for (Object e : (Array<?>) v)
                seed = fillValue(e, seed);
        } else if (v instanceof FileLoader.Serializable) {
            seed = fill(v, seed);
        }
        // Any other value is left unchanged and the seed is returned as it came.
        return seed;
    }
}
