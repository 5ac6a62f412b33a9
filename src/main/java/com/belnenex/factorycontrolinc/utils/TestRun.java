/*
 * Prints one fixed line to standard output.
 */
package com.belnenex.factorycontrolinc.utils;

public class TestRun {
    public static void main(String[] args) {
        System.out.print("val :" + 7 + " r: " + 3 * 2);
        int[][] a = new int[100][100];
    }
}
