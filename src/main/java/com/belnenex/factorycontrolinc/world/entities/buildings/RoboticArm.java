/*
 * Moves one item at a time from a source block to a target block through a four-step stat cycle:
 * collecting, swinging armAngle from 0 to 180, placing, and swinging back. setData and
 * setDirection link source and target through the grid cells the direction marks as in and out.
 * The target's request list decides which item type is asked of the source on each tick. A source
 * that is a Belt is read from alternating rows.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

import java.io.IOException;
import java.util.Arrays;

public class RoboticArm extends ConnectedBlock
{
    /**
     * Degrees per tick for each module when fastMove is set; module 0 needs 42 ticks for the
     * 180-degree swing.
     */
    protected static final float[] moveSpeed = {4.3f, 6.5f, 8.6f};
    /**
     * Degrees per tick without fastMove, so a swing takes 180 ticks.
     */
    private static final int noPowerSpeed = 1;
    public static final int collecting = 0, movingToTarget = 1, movingToCollect = 3;
    static final int placingItem = 2;

    public int item;
    public int placeRow;
    public int stat;
    /**
     * Source row the arm collects from; it toggles between 0 and 1 for belts.
     */
    int collectRow;
    public float armAngle;
    public transient ArmCallHandler source, target;
    public transient float extendV;// arm reach in pixels, derived from armAngle

    public transient int cX, cY;
    public transient float sinV, cosV;
    // iterator for optional input item of target
    private int reqItemIndex = 1;
    transient float armSpeed;
    public transient boolean isSrcBelt;

    RoboticArm(int type)
    {
        super(type, 3);
        module = 0;
    }

    public RoboticArm()
    {
        this(32);
    }

    @Override
    public void update(boolean isGamePause, boolean fastMove)
    {
        // active 0 parks the arm until a stream change or setDirection sets it back to 1.
        if (active == 0) return;

        switch (stat)
        {
            case collecting:
                if (source == null || target == null)
                {
                    active = 0;
                    return;
                }
                if (source.hasItems() && target.acceptingItems(placeRow))
                {
                    // The list holds a count in slot 0, then item codes; reqItemIndex moves
                    // through them one per tick and wraps to 1 once past the count.
                    final int[] list = target.getRequestedItems();
                    if (list[0] == 0) return; // no item needed
                    if (reqItemIndex > list[0]) reqItemIndex = 1;
                    // The source returns 0 when it has none of the requested type. With the list
                    // 2, 1, 4 the arm asks for 1, then for 4 on the next tick, then wraps back to
                    // 1.
                    item = source.collectItem(collectRow, list[reqItemIndex]);
                    if (item == 0)
                    {
                        // no need for this item type
                        if ((++reqItemIndex) > list[0] && isSrcBelt)
                        {
                            // Once every listed type has failed, a belt source is tried on its
                            // other row.
                            collectRow = collectRow == 0 ? 1 : 0;
                        }
                        break;
                    }
                    if (isSrcBelt)
                    {
                        // turn the input arm end
                        collectRow = collectRow == 0 ? 1 : 0;
                    }
                    stat = movingToTarget;
                }
                break;
            case movingToTarget:
                // The angle grows by armSpeed with fastMove, otherwise by 1 degree.
                armAngle += fastMove ? armSpeed : noPowerSpeed;
                if (armAngle >= 180f)
                {
                    stat = placingItem;
                    armAngle = 180f;// to prevent overshooting
                }
                break;
            case placingItem:
                if (target == null)
                {
                    // disable this
                    active = 0;
                    return;
                }
                // Retries each tick until the target takes the item.
                if (target.placeItem(item, placeRow))
                {
                    item = 0;
                    stat = movingToCollect;
                }
                break;
            case movingToCollect:
                armAngle -= fastMove ? armSpeed : noPowerSpeed;
                if (armAngle <= 0)
                {
                    stat = collecting;
                    armAngle = 0;
                }
                break;
        }
    }

    @Override
    public void setData(Block[][] gameArea)
    {
        // Reach 1 links the adjacent cells; RoboticLongArm uses 2.
        direction.setIn(this, 1);
        direction.setOut(this, 1);
        // Cells at the in and out positions must implement ArmCallHandler, or the cast throws.
        if (inS) source = (ArmCallHandler) gameArea[inR][inC];
        isSrcBelt = source instanceof Belt;
        if (outS) target = (ArmCallHandler) gameArea[outR][outC];
        // Cells are 64 pixels and y is negative going down: row 2, column 3 gives x 192, y -192,
        // and centre 224, -160.
        x = column * 64;
        y = -row * 64 - 64;
        cX = x + 32;
        cY = y + 32;

        armSpeed = moveSpeed[module];

        setExtendValue();
    }

    public void set(int row, int column, Directions.Direction direction, int module)
    {
        this.row = row;
        this.column = column;
        this.module = module;
        // Full reach, the same value setExtendValue gives at angle 0.
        extendV = 64;
        x = this.column * 64;
        y = -this.row * 64 - 64;
        cX = x + 32;
        cY = y + 32;

        armSpeed = moveSpeed[module];
        setDirection(direction);
    }

    public void setDirection(Directions.Direction direction)
    {
        this.direction = direction;
        // Type 64 is the long arm, which reaches two cells.
        direction.setIn(this, type == 64 ? 2 : 1);
        direction.setOut(this, type == 64 ? 2 : 1);
        armAngle = 0;
        stat = collecting;
        active = 1;
    }

    @Override
    public void upgrade(int module)
    {
        this.module = module;
        armSpeed = moveSpeed[module];
    }

    @Override
    public void inStreamChanged()
    {
        // Losing a stream drops the link; gaining one reactivates the arm.
        if (!inS) source = null;
        else
        {
            active = 1;
        }
    }

    @Override
    public void outStreamChanged()
    {
        if (!outS) target = null;
        else
        {
            active = 1;
        }
    }

    @Override
    public void clear()
    {
        // An item in flight goes back to ItemHandler storage, and the arm swings back empty.
        if (stat == movingToTarget || stat == placingItem)
        {
            ItemHandler.storeItem(item, 1);
            stat = movingToCollect;
            active = 1;
            item = 0;
        }
    }

    @Override
    public void report()
    {
        super.report();
        Log.log("in: "+inS+" out: "+outS+" active: "+active+" Stat: "+stat+"\n itemsCode: "+item+"\nplaceRow : "+placeRow+" Req Item: "+(target != null ? Arrays.toString(target.getRequestedItems()) : 0));
    }

    @Override
    public void write(DataWriter saveWriter) throws IOException
    {
        super.write(saveWriter);
        // Order must match read; transient links are rebuilt by setData.
        saveWriter.opt(item)
                  .opt(stat)
                  .write(armAngle)
                  .opt(collectRow)
                  .opt(placeRow)
                  .opt(reqItemIndex);
    }

    @Override
    public void read(DataReader reader) throws IOException
    {
        super.read(reader);
        item = reader.opt();
        stat = reader.opt();
        armAngle = reader.getFloat();
        collectRow = reader.opt();
        placeRow = reader.opt();
        reqItemIndex = reader.opt();
    }

    /**
     * Angle 0 or 180 gives 64 and angle 45 gives 32; angles from 75 to 105 give the minimum 15 *
     * 64 / 90, about 10.7.
     */
    public float setExtendValue()
    {
        // reach scales with the angle's distance from 90 degrees, at least 15 degrees' worth, 64 at most
        float temp = armAngle > 90 ? armAngle - 90 : 90 - armAngle;
        if (temp < 15) temp = 15;
        return extendV = ((64f * temp) / 90);
    }
}
