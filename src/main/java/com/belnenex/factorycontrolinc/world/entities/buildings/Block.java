package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;

/**
 * Base class for all buildings.
 */
public abstract class Block implements FileLoader.Serializable {
    // block types for group functions.
    public static final int directionBlocks = 127;
    public static final int roboticArmBlocks = 96;
    public final transient int type;
    /**
     * Power usage key. Used to look up power usage of this Block in Power table.
     */
    public final transient int powerKey;
    public int active;
    public int row, column, module;
    /**
     * Direction of this Block.
     * Returned as an {@link Directions.Direction} object.
     *
     * @see Directions.Direction
     */
    public Directions.Direction direction;
    //transient stuff
    public transient int x, y;
    transient boolean hasItems;
    boolean accepting;
    transient boolean updated;

    public Block(int type, int powerKey) {
        this.type = type;
        this.powerKey = powerKey;
    }

    public abstract void update(boolean render, boolean state);

    public abstract void setData(Block[][] area);

    public abstract void upgrade(int l);

    public void report() {
        Log.log("======= Report =========\nType: " + type + " module: " + module + " active: " + active +
                "\nr: " + row + " c: " + column + "  BLock Pos: " + x + ", " + y);
    }

    /**
     * Write only data that need to be written data that can be calculated from the game data should be excladed
     *
     * @param data The {@link DataWriter} to write the data too.
     * @throws IOException Throws by DataWriter
     * @see ConnectedBlock
     * @see Building
     */
    @Override
    public void write(DataWriter data) throws IOException {
        data.opt(row).opt(column).opt(module).opt(active).write(accepting);
    }

    /**
     * read data
     *
     * @param data The {@link DataReader} to read the data from
     * @throws IOException Thrown by DataReader
     */
    @Override
    public void read(DataReader data) throws IOException {
        row = data.opt();
        column = data.opt();
        module = data.opt();
        active = data.opt();
        accepting = data.getBoolean();
    }
}
