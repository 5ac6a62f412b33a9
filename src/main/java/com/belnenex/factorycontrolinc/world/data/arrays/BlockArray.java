/*
 * Growable, unordered list of Block references that exposes its backing array and count directly.
 * add() grows the array by incrementSize slots when it is full. remove() fills the freed slot with
 * the last element, so elements can change order.
 */
package com.belnenex.factorycontrolinc.world.data.arrays;

import com.belnenex.factorycontrolinc.world.entities.buildings.Block;

public final class BlockArray {

    public Block[] list;
    public int size;
    public int incrementSize;

    public BlockArray() {
        incrementSize = 100;
        size = 0;
        list = new Block[incrementSize];
    }

    public BlockArray(int initiaSize, int incrementSize) {
        this.incrementSize = incrementSize;
        list = new Block[initiaSize];
    }

    private void increaseSize() {
        Block[] temp = new Block[list.length + incrementSize];
        // Only the first size slots are copied, and the new trailing slots stay null.
        System.arraycopy(list, 0, temp, 0, size);
        list = temp;
    }

    public void add(Block block) {
        if (size == list.length) {
            increaseSize();
        }
        list[size++] = block;
    }

    public void remove(Block block) {
        for (int i = 0; i < size; i++) {
            // Matching is by reference, not equals(); the last element is moved into the gap and
            // its old slot is nulled, so size always counts the live entries.
            if (list[i] == block) {
                size--;
                if (i != size) {
                    list[i] = list[size];
                }
                list[size] = null; // Removing reference.
            }
        }
    }
}
