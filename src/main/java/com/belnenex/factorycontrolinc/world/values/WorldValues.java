/*
 * Shared sizes: block and item sizes paired with their halves, v_width by v_height of 1920 by
 * 1080, and fft.
 */
package com.belnenex.factorycontrolinc.world.values;

public final class WorldValues {

    public static final int offset = 384, blockSize = 64, halfBlockSize = 32, itemSize = 32, halfItemSize = 16;
    public static final int v_width = 1920, v_height = 1080;

    public static final float fft = 0.0167f;
}
