/*
 * A poolable, serializable description of one block: type, module, cell (r, c), direction, three
 * item values, an angled flag and an optional linked second record. The transform methods shift
 * it, or rotate and mirror it about a pivot row or column, adjusting direction and the item values
 * that follow orientation. write and read store the same fields in one fixed order, recursing into
 * second.
 */
package com.belnenex.factorycontrolinc.world.helper.editmodes;

import com.badlogic.gdx.utils.Pool;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;

public class BlockInfo implements Pool.Poolable, FileLoader.Serializable {
    public int type;
    public int module;
    public int r;
    public int c;

    public Directions.Direction direction = Directions.directions[0];
    public int item;
    public int item2;
    public int item3;
    public boolean isAngled;
    public BlockInfo second;

    void set(int type, int module, int row, int column, Directions.Direction direction) {
        this.type = type;
        this.module = module;
        this.r = row;
        this.c = column;
        this.direction = direction;
    }

    /**
     * Clears the flags and items and sets direction to null, which write stores as id 0; type,
     * module, r, c and second keep their values until set or read overwrites them.
     */
    @Override
    public void reset() {
        isAngled = false;
        item = 0;
        item2 = 0;
        item3 = 0;
        direction = null;
    }

    void moveBlock(int rows, int columns) {
        r += rows;
        c += columns;
    }

    /**
     * Turns the cell a quarter turn about (row, column): the new row offset is the old column
     * offset and the new column offset is the old row offset negated. Example: pivot (5, 5) and
     * cell (3, 7) give (7, 7). hor and buildings each move the column one further left; direction
     * is then turned, and for angled blocks item, an index into Directions.directions, turns with
     * it.
     */
    void rotateBlock(int row, int column, boolean hor) {
        int newRow = row - (column - c);
        int newColumn;
        newColumn = column - (r - row);
        if (hor) newColumn--;

        // buildings occupy more than one cell
        if ((type & 0xf80) != 0) {
            newColumn--;
        }
        r = newRow;
        c = newColumn;

        // For type 16 the 0/1 values in item and item3 swap when the direction is in line, as in
        // flipVer, while flipHor swaps them in the other case; an item3 of -1 is left alone.
        if (type == 16) {
            if (direction.inLine) {
                item = item == 0 ? 1 : 0;
                if (item3 != -1) item3 = item3 == 0 ? 1 : 0;
            }
        }

        if (direction != null) {
            direction = Directions.rotate(direction, true);
            if (isAngled) item = Directions.rotate(Directions.directions[item], true).id;
        }
    }

    void flipHor(int column, boolean even) {
        // Mirrors the column across column, e.g. column 4 and c 1 give c 7, or 6 when even is set.
        c = column - c + column;
        if (even) c--;

        // The mask 0xf80 covers exactly the bits 128 through 2048, the codes BuildingBuilder turns
        // into buildings.
        if ((type & 0xf80) != 0) {
            c--;
        }

        if (type == 16) {
            if (!direction.inLine) {
                item = item == 0 ? 1 : 0;
                if (item3 != -1) item3 = item3 == 0 ? 1 : 0;
            }
        }

        // In line directions reverse; otherwise an angled type 4 block maps item to its opposite
        // index, and type 1 swaps item with item2 either way.
        if (direction != null) {
            if (direction.inLine) direction = direction.opposite;
            else if (type == 4) if (isAngled) item = Directions.directions[item].oppositeIndex;

            if (type == 1) {
                int temp = item;
                item = item2;
                item2 = temp;
            }
        }
        // Type 8 mirrors its linked record about the same column.
        if (type == 8) {
            if (second != null) second.flipHor(column, even);
        }
    }

    void flipVer(int row, boolean even) {
        // Mirrors the row across row, e.g. row 4 and r 1 give r 7, or 6 when even is set.
        r = row - r + row;
        if (even) r--;

        if ((type & 0xf80) != 0) {
            r--;
        }

        if (type == 16) {
            if (direction.inLine) {
                item = item == 0 ? 1 : 0;
                if (item3 != -1) item3 = item3 == 0 ? 1 : 0;
            }
        }

        if (direction != null) {
            // Here only directions not in line reverse, the opposite of flipHor.
            if (!direction.inLine) direction = direction.opposite;
            else if (type == 4) {
                if (isAngled) item = Directions.directions[item].oppositeIndex;
            }

            if (type == 1) {
                int temp = item;
                item = item2;
                item2 = temp;
            }
        }
        if (type == 8) {
            if (second != null) second.flipVer(row, even);
        }
    }

    @Override
    public void write(DataWriter d) throws IOException {
        // Order must match read: five opt values, three ints, a boolean, then a 1 or 0 flag
        // followed by the second record when present.
        d.opt(type).opt(module).opt(r).opt(c).opt(direction == null ? 0 : direction.id)
                .write(item).write(item2).write(item3)
                .write(isAngled);

        if (second != null) {
            d.opt(1);
            second.write(d);
        } else d.opt(0);
    }

    @Override
    public void read(DataReader d) throws IOException {
        type = d.opt();
        module = d.opt();
        r = d.opt();
        c = d.opt();
        // A null direction was written as 0, so it reads back as directions[0], never null.
        direction = Directions.directions[d.opt()];
        item = d.getInt();
        item2 = d.getInt();
        item3 = d.getInt();
        isAngled = d.getBoolean();
        int t = d.opt();
        if (t == 1) {
            // This branch builds a fresh BlockInfo rather than taking one from a pool.
            second = new BlockInfo();
            second.read(d);
        } else
            second = null;
    }
}
