/*
 * Mutable row and column pair recording the last grab or draw cell for the edit handlers.
 */
package com.belnenex.factorycontrolinc.world.helper.editmodes;

final class Point {
    int r, c;

    void set(int row, int column) {
        r = row;
        c = column;
    }

    boolean equal(int row, int column) {
        return r == row && c == column;
    }
}
