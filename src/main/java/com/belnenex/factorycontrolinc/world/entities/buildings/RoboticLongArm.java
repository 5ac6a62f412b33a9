/*
 * Robotic arm of type 64 that links a source and target two cells away.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

public final class RoboticLongArm extends RoboticArm
{
    public RoboticLongArm()
    {
        super(64);
    }

    /**
     * Same as RoboticArm.setData, but with reach 2 and without recomputing extendV.
     */
    @Override
    public void setData(Block[][] gameArea)
    {
        direction.setIn(this, 2);
        direction.setOut(this, 2);
        if (inS) source = (ArmCallHandler) gameArea[inR][inC];
        isSrcBelt = source instanceof Belt;
        if (outS) target = (ArmCallHandler) gameArea[outR][outC];
        x = column * 64;
        y = -row * 64 - 64;
        cX = x + 32;
        cY = y + 32;
        armSpeed = moveSpeed[module];
    }
}
