/*
 * Static helpers: a linear search of an int array and the direction between two points in degrees.
 */
package com.belnenex.factorycontrolinc.utils;

import com.badlogic.gdx.math.MathUtils;

public final class MathX {
    public static boolean contain(int[] array, int value) {
        for (int i : array) {
            if (i == value) {
                return true;
            }

        }
        return false;
    }

    public static float getAngle(float x1, float y1, float x2, float y2){
        float angle= MathUtils.atan2(y2-y1,x2-x1)*MathUtils.radiansToDegrees;
        // Negative atan2 results are moved into 0 to 360; from (0, 0) to (0, -1) gives -90,
        // returned as 270.
        return angle>=0?angle:360+angle;
    }
}
