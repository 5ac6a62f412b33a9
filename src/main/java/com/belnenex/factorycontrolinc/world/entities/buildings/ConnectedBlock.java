package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;

/**
 * Base class for all connected block's.
 */
public abstract class ConnectedBlock extends Block {
    public boolean inS, outS;
    public transient int inR, inC, outR, outC;

    public ConnectedBlock(int i, int b) {
        super(i, b);
    }

    /**
     * Set a blocks Output Stream.
     *
     * @param b             true or false.
     * @param cellRow       The row of the block that this one should output into.
     * @param cellColumn    the column of the block that this one should output into.
     * @return  True if it was set.
     */
    public boolean setOutStream(boolean b, int cellRow, int cellColumn) {
        if (outS == b) return false;
        if (cellRow == outR && cellColumn == outC) {
            outS = b;
            outStreamChanged();
            return true;
        }
        return false;
    }

    /**
     * Set a blocks Input Stream.
     *
     * @param b             true or false.
     * @param cellRow       The row of the block that should input into this one.
     * @param cellColumn    the column of the block that should be input into this one.
     * @return  True if it was set.
     */
    public boolean setInStream(boolean b, int cellRow, int cellColumn) {
        if (inS == b) return false;
        if (cellRow == inR && cellColumn == inC)
        {
            inS = b;
            inStreamChanged();
            return true;
        }
        return false;
    }

    /**
     * Check the row and column with {@link #outR} and {@link #outC}
     *
     * @param row       The row
     * @param column    The column
     */
    public boolean checkOutStream(int row, int column) {
        return row == outR && column == outC;
    }

    public abstract void inStreamChanged();

    public abstract void outStreamChanged();

    public abstract void clear();

    @Override
    public void write(DataWriter data) throws IOException {
        super.write(data);

        data.opt(direction.id).write(inS).write(outS);
    }

    @Override
    public void read(DataReader data) throws IOException {
        super.read(data);

        direction = Directions.directions[data.opt()];
        inS = data.getBoolean();
        outS = data.getBoolean();
    }

    @Override
    public void report() {
        super.report();

        Log.log("Direction: " + direction.name + "\ninSteam: " + inS + " r: " + inR + " c: " + inC
                + "\nOutStream: " + outS + " r: " + outR + " c: " + outC);
    }
}
