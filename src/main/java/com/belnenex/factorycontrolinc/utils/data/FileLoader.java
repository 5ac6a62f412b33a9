/*
 * Loads and saves Serializable objects as files in a gamedata folder on background threads, using
 * pooled DataReader and DataWriter instances to run each object's own read or write. Results go to
 * an optional DataLoadHandler as callbacks posted to the libGDX application thread, after the work
 * is padded to a minimum duration. Files identify block subclasses by integer tags: getBlockType
 * turns a block into a tag when writing, and getBlock turns a tag back into a new block when
 * reading, so the two must stay in agreement.
 */
package com.belnenex.factorycontrolinc.utils.data;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.DataInput;
import com.badlogic.gdx.utils.DataOutput;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.world.entities.buildings.AngledBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.ChemicalPlant;
import com.belnenex.factorycontrolinc.world.entities.buildings.Collector;
import com.belnenex.factorycontrolinc.world.entities.buildings.ElectronicsPlant;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticLongArm;
import com.belnenex.factorycontrolinc.world.entities.buildings.Supplier;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltIn;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltOut;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public final class FileLoader {
    /**
     * Tags for the three block classes that getBlockType checks by class instead of by their type
     * field.
     */
    static final int angledBelt = 9;
    static final int ugIn = 10;
    static final int ugOut = 11;
    /**
     * Shared pools whose instances are obtained and freed by the load and save threads.
     */
    static final Pool<DataReader> readerPool = Pools.get(DataReader.class);
    static final Pool<DataWriter> writerPool = Pools.get(DataWriter.class);

    /**
     * Returns the new, still-empty instance at once, and a background thread fills it. Callers
     * must wait for gameDataLoaded with the same id before using it. internal chooses the internal
     * gamedata folder over the local one.
     */
    public static <T extends Serializable> T loadData(final String name, Class<T> sClass, final DataLoadHandler handler, final int id, final int minTime, final boolean internal) {
        final T data;
        try {
            data = sClass.getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
            // Throwing null raises a NullPointerException, so a class without a usable no-argument
            // constructor fails at the call site instead of on the thread.
            throw null;
        }

        new Thread(() -> {
            long time = TimeUtils.millis();
            FileHandle file;
            if (internal) file = Gdx.files.internal("gamedata/" + name);
            else {
                // On desktop the local path goes up two directories to reach
                // desktop/data/gamedata, while other platforms use gamedata under local storage.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop)
                    file = Gdx.files.local("../../desktop/data/gamedata/" + name);
                else file = Gdx.files.local("gamedata/" + name);
            }
            if (file.exists()) {
                final DataReader reader = readerPool.obtain();
                try {
                    // The whole file is read into memory first, then decoded from a byte array
                    // stream.
                    reader.init(data, new DataInput(new ByteArrayInputStream(file.readBytes())));
                } catch (IOException e) {
                    e.printStackTrace();
                    // On a read error, the failure callback is posted and the thread ends without
                    // waiting out minTime.
                    if (handler != null) Gdx.app.postRunnable(() -> handler.failedToLoad(id));
                    return;
                }
                readerPool.free(reader);
                Log.log(name + " Loaded in : " + TimeUtils.timeSinceMillis(time));
                // Keep loading visible for at least minTime milliseconds
                long timeLeft = minTime - TimeUtils.timeSinceMillis(time);
                if (timeLeft > 0) {
                    try {
                        Thread.sleep(timeLeft);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // postRunnable runs the callback on the application thread, not on this loader
                // thread.
                if (handler != null) Gdx.app.postRunnable(() -> handler.gameDataLoaded(id));
            } else {
                Log.log(name + " does not exit..");
                if (handler != null) Gdx.app.postRunnable(() -> handler.failedToLoad(id));
            }
        }).start();
        return data;
    }

    /**
     * Writes asynchronously: the writer is taken from the pool on the caller's thread and freed on
     * the worker thread. file.write(false) replaces any existing file rather than appending to it.
     */
    public static void saveFile(Serializable data, String name, DataLoadHandler handler, int minTime, int id) {
        final DataWriter writer = writerPool.obtain();

        new Thread(() -> {
            long time = TimeUtils.millis();
            FileHandle file;
            if (Gdx.app.getType() == Application.ApplicationType.Desktop)
                file = Gdx.files.local("../../desktop/data/gamedata/" + name);
            else file = Gdx.files.local("gamedata/" + name);

            try {
                writer.startWriting(data, new DataOutput(new BufferedOutputStream(file.write(false))));
            } catch (IOException e) {
                e.printStackTrace();
            }

            writerPool.free(writer);
            // The remaining time is measured before the log call, then padded the same way as in
            // loadData.
            long timeLeft = minTime - TimeUtils.timeSinceMillis(time);
            Log.log(name + " Saved in : " + TimeUtils.timeSinceMillis(time));
            if (timeLeft > 0) {
                try {
                    Thread.sleep(timeLeft);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (handler != null) Gdx.app.postRunnable(() -> handler.gameDataSaved(id));
        }).start();
    }


    /**
     * The instanceof checks run before block.type, so these three classes get tags 9, 10 and 11
     * whatever their type field holds.
     */
    public static int getBlockType(Block block) {
        if (block instanceof AngledBelt) return angledBelt;
        if (block instanceof UnderGroundBeltIn) return ugIn;
        if (block instanceof UnderGroundBeltOut) return ugOut;
        return block.type;
    }

    /**
     * Inverse of getBlockType: each tag yields a fresh block for its read method to fill, for
     * example 128 gives a Furnace. Any tag not listed falls back to a new Belt.
     */
    public static Block getBlock(int type) {
        switch (type) {
            case ugIn:
                return new UnderGroundBeltIn();
            case ugOut:
                return new UnderGroundBeltOut();
            case angledBelt:
                return new AngledBelt();
            case 1:
                return new Supplier();
            case 2:
                return new Collector();
            case 4:
                return new Belt();
            case 16:
                return new BeltBalancer();
            case 32:
                return new RoboticArm();
            case 64:
                return new RoboticLongArm();
            case 128:
                return new Furnace();
            case 256:
                return new Assembler();
            case 512:
                return new ChemicalPlant();
            case 1024:
                return new ElectronicsPlant();
            case 2048:
                return new PowerGenerator();
        }
        return new Belt();
    }

    /**
     * Runs on the caller's thread with the same path choice as saveFile, and only logs whether the
     * delete succeeded.
     */
    public static void deleteFile(final String name) {
        FileHandle file;
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            file = Gdx.files.local("../../desktop/data/gamedata/" + name);
        else file = Gdx.files.local("gamedata/" + name);
        if (file.delete()) {
            Log.log("deleted");
        } else {
            Log.log("error deleting");
        }
    }



    /**
     * Each callback receives the id passed to loadData or saveFile and runs on the application
     * thread.
     */
    public interface DataLoadHandler {
        void gameDataLoaded(int ID);
        void gameDataSaved(int ID);
        void failedToLoad(int ID);
    }

    /**
     * read must consume exactly what write produced, in the same order and with matching opt or
     * fixed-width calls, because the format has no field markers.
     */
    public interface Serializable {
        void write(DataWriter writer) throws IOException;
        void read(DataReader reader) throws IOException;
    }

}
