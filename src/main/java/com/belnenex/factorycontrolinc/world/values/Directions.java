/*
 * Defines the four fixed grid directions and helpers that map angles, flags and rotations onto
 * them. Each Direction precomputes, from its inLine and flow flags, the offsets, multipliers and
 * angles that placement, belt shadow and arm code read. Callers therefore compare the shared
 * instances by identity instead of building new ones. The four instances are linked to each other
 * once during static initialization, and rotation walks the shared array by id.
 */
package com.belnenex.factorycontrolinc.world.values;

import com.belnenex.factorycontrolinc.world.entities.buildings.ConnectedBlock;

public class Directions {


    public static final Direction forward = new Direction(0, "forward", true, true);
    public static final Direction upward = new Direction(1, "upward", false, true);
    public static final Direction backward = new Direction(2, "backWard", true, false);
    public static final Direction downward = new Direction(3, "downward", false, false);

    /**
     * This field is initialized after the four constants above, so getDirections sees them
     * non-null. Its array order must match each id, because rotate indexes the array by id.
     */
    public static final Direction[] directions = getDirections();

    private static Direction[] getDirections(){
        Direction[] d = new Direction[]{forward, upward, backward, downward};

        // Links each direction to the next id as its side input and the previous id as its
        // place-in neighbour. For example, forward (0) gets upward (1) and downward (3).
        forward.set(upward, downward);
        upward.set(backward, forward);
        backward.set(downward, upward);
        downward.set(forward, backward);
        return d;
    }

    /**
     * Buckets a degree angle into four 90-degree bands centred on 0, 90, 180 and 270. For example,
     * 100 gives upward, while 330 or any negative angle falls back to forward.
     */
    public static Direction getDirection(float angle) {
        if (angle <= 45)
            return forward;
        else if (angle <= 135)
            return upward;
        else if (angle <= 225)
            return backward;
        else if (angle <= 315)
            return downward;
        return forward;
    }

    /**
     * Swaps the axis while keeping the flow sign: forward becomes upward, backward becomes
     * downward, and the vertical pair maps back the same way.
     */
    public static Direction getRotatedDirection(Direction direction) {
        boolean inLine = direction.inLine;
        boolean flow = direction.flow;
        return inLine ? (flow ? upward : downward) : (flow ? forward : backward);
    }

    public static Direction getDirection(boolean inLine, boolean flow){
        return inLine ? (flow ? forward : backward) : (flow ? upward : downward);
    }

    /**
     * Picks an output on the other axis, with rotateDirection choosing the positive-flow side; for
     * an in-line input, true gives upward and false gives downward.
     */
    public static Direction getAngledBeltOutDirection(Direction direction, boolean rotateDirection) {
        return direction.inLine ? (rotateDirection ? upward : downward) : (rotateDirection ? forward : backward);
    }


    /**
     * Clockwise steps one id down and wraps, so forward (0) goes to -1, then to 3, which is
     * downward. Counter-clockwise steps up, so downward (3) wraps to forward (0).
     */
    public static Direction rotate(Direction direction, boolean clockWise) {
        int index = direction.id;
        if (clockWise) {
            if (--index < 0)
                index += directions.length;
        } else {
            if (++index >= 4)
                index -= 4;
        }
        return directions[index];
    }

    public static class Direction {
        public final String name;
        public final int id;
        public final int flowValue;
        public final int inlineIndex, inLineAddValue; //0 is for inline and 1 is for vertical
        public final int armOffsetX, armOffsetY, armStartAngle;
        public final int angle;
        public final int xMul, yMul;
        public final int beltOutShadowX, beltOutShadowY, beltInShadowX, beltInShadowY;
        public final boolean inLine;
        public final boolean flow; //positive or negative
        public final boolean switched;
        public final int inRowMulti, inColumnMulti, outRowMulti, outColumnMulti;
        public final int beltShadowTopX, beltShadowTopY, beltShadowBottomX, beltShadowBottomY;
        public final int oppositeIndex;
        public Direction opposite;
        public Direction sideInDirection, placeIn;

        private Direction(int id, String name, boolean inLine, boolean flow) {
            this.id = id;
            this.name = name;
            this.inLine = inLine;
            this.flow = flow;
            flowValue = flow ? 0 : 1;
            inlineIndex = inLine ? 0 : 1;
            inLineAddValue = inLine ? 0 : 2;
            switched = inLine != flow;
            inRowMulti = inLine ? 0 : (flow ? 1 : -1);
            inColumnMulti = inLine ? (flow ? -1 : 1) : 0;
            outRowMulti = inLine ? 0 : (flow ? -1 : 1);
            outColumnMulti = inLine ? (flow ? 1 : -1) : 0;
            angle = inLine ? (flow ? 0 : 180) : (flow ? 90 : 270);
            xMul = inLine ? (flow ? 1 : -1) : 0;
            yMul = inLine ? 0 : (flow ? 1 : -1);
            beltInShadowX = inLine ? (flow ? 0 : 48) : 0;
            beltInShadowY = inLine ? 0 : (flow ? 0 : 48);
            beltOutShadowX = inLine ? (flow ? 48 : 0) : 0;
            beltOutShadowY = inLine ? 0 : (flow ? 48 : 0);
            // This is the id two steps away, modulo four; for example, downward (3) gives 1, which
            // is upward. It matches the opposite link that set assigns.
            oppositeIndex = id + 2 >= 4 ? id + 2 - 4 : id + 2;

            int armStartAngle = inLine ? (flow ? 180 : 0) : (flow ? 270 : 90);
            armOffsetX = inLine ? (flow ? 64 : -64) : 0;
            armOffsetY = inLine ? 0 : (flow ? 64 : -64);
            this.armStartAngle = armStartAngle;

            //shadow
            beltShadowBottomX = inLine ? 0 : 64;
            beltShadowBottomY = inLine ? -15 : 0;
            beltShadowTopX = inLine ? 0 : -15;
            beltShadowTopY = inLine ? 64 : 0;
        }

        private void set(Direction sideInDirection, Direction placeIn) {
            this.sideInDirection = sideInDirection;
            this.placeIn = placeIn;
            this.opposite = inLine ? (flow ? backward : forward) : (flow ? downward : upward);
        }

        public float getArmAngle(float angle){
            return flow ? armStartAngle - angle : armStartAngle + angle;
        }

        public boolean isRotated(Direction otherDirection) {
            return inLine != otherDirection.inLine;
        }

        public int getSideInRow(Direction sideDirection) {
            return sideDirection == sideInDirection ? 0 : 1;
        }

        /**
         * Offsets the input cell from the block's own cell by sideRow cells along the axis. For
         * forward with sideRow 1, inC becomes column minus one, while setOut makes outC column
         * plus one.
         */
        public void setIn(ConnectedBlock connectedBlock, int sideRow) {
            connectedBlock.inR = connectedBlock.row + inRowMulti * sideRow;
            connectedBlock.inC = connectedBlock.column + inColumnMulti * sideRow;
        }

        public void setOut(ConnectedBlock connectedBlock, int sideRow) {
            connectedBlock.outR = connectedBlock.row + outRowMulti * sideRow;
            connectedBlock.outC = connectedBlock.column + outColumnMulti * sideRow;
        }

        public int getPlaceRow(Direction otherDirection) {
            return (otherDirection == placeIn || otherDirection == this) ? 0 : 1;
        }

        /**
         * Returns 32 when the side input arrives on the first place row, or when any other side
         * direction arrives on a later row; otherwise it returns 0.
         */
        public int sideInPosition(int placeRow, Direction sideDirection) {
            return (sideDirection == sideInDirection ? placeRow == 0 : placeRow != 0) ? 32 : 0;
        }


    }
}
