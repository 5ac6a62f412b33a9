/*
 * Decodes the binary format that DataWriter produces, reading values in the same order they were
 * written, since the stream carries no field names or type tags. init binds a DataInput and hands
 * the reader to the root Serializable's read method. That method pulls primitives, strings and
 * arrays through the getters and nests into child objects, and init then closes the input. Counts
 * and small non-negative numbers use libGDX's variable-length int encoding through opt, while
 * getInt, getFloat and the like read fixed-width values. Arrays come in two kinds: get methods
 * allocate from the stored length, and fill methods discard the length and fill an array the
 * caller has already sized.
 */
package com.belnenex.factorycontrolinc.utils.data;

import com.badlogic.gdx.utils.DataInput;
import com.belnenex.factorycontrolinc.world.data.arrays.BlockArray;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;

public final class DataReader {
    /**
     * Set by init and read from by every method below.
     */
    DataInput input;
    public int version;

    
    public void init(FileLoader.Serializable data, DataInput input) throws IOException {
        this.input = input;
        data.read(this);
        input.close();
    }
    
    /**
     * Reads and discards one variable-length int, which passes over the length prefix that fill
     * methods don't need.
     */
    private void skipValue() throws IOException {
        opt();
    }
    
    /**
     * Reads the variable-length non-negative int that DataWriter.opt writes for lengths, counts
     * and tags. It must pair with opt on the write side, never with a fixed-width int.
     */
    public int opt() throws IOException {
        return input.readInt(true);
    }
    
    public int getInt() throws IOException {
        return input.readInt();
    }
    public float getFloat() throws IOException {
        return input.readFloat();
    }
    public long getLong() throws IOException {
        return input.readLong();
    }
    // Length prefix: 0 means null, 1 means empty, otherwise byte count + 1
    public String getString() throws IOException {
        // Example: "hi" is stored as prefix 3 followed by its 2 UTF-8 bytes, because the prefix
        // counts bytes, not characters.
        int len = opt();
        if(len==0) return null;
        if(len==1) return "";
        len--;
        byte[] data = new byte[len];
        input.readFully(data);
        return new String(data, StandardCharsets.UTF_8);
    }
    public boolean getBoolean() throws IOException {
        return input.readBoolean();
    }
    
    /**
     * Reads a length, then that many variable-length ints, matching DataWriter.opt(int[]). A
     * stored length of 0 gives an empty array.
     */
    public int[] optArray() throws IOException {
        int len=opt();
        int[] data=new int[len];
        for (int i=0; i<len; i++) data[i]=opt();
        return data;
    }
    /**
     * Each row carries its own length, so rows may differ in size.
     */
    public int[][] optArray2d() throws IOException {
        int len=opt();
        int[][] data=new int[len][];
        for (int i=0; i<len; i++) data[i]=optArray();
        return data;
    }

    /**
     * The stored length is read and ignored, and the loop runs over array.length. The caller's
     * array must already have the written size, or the reads that follow fall out of step.
     */
    public void optFillArray(int[] array) throws IOException {
        skipValue();
        for (int i=0; i<array.length; i++) {
            array[i]=opt();
        }
    }
    /**
     * Skips the outer length, then each row skips its own before filling, mirroring the nested
     * prefixes written by opt(int[][]).
     */
    public void optFillArray(int[][] array) throws IOException {
        skipValue();
        for (int[] ints : array) {
            optFillArray(ints);
        }
    }
    
    /**
     * Same layout as optArray, but the elements are fixed 4-byte ints, matching
     * DataWriter.write(int[]).
     */
    public int[] getIntArray() throws IOException {
        int len=opt();
        int[] data=new int[len];
        for (int i=0; i<len; i++) data[i]=getInt();
        return data;
    }
    public int[][] getIntArray2d() throws IOException {
        int len=opt();
        int[][] data=new int[len][];
        for (int i=0; i<len; i++) data[i]=getIntArray();
        return data;
    }

    /**
     * Like optFillArray but for fixed-width ints, so the target array must already be sized to
     * match.
     */
    public void fillArray(int[] array) throws IOException {
        skipValue();
        for (int i=0; i<array.length; i++) {
            array[i]=getInt();
        }
    }
    public void fillArray(int[][] array) throws IOException {
        skipValue();
        for (int[] ints : array) {
            fillArray(ints);
        }
    }
    
    public void fillArray(float[] array) throws IOException {
        skipValue();
        for (int i=0; i<array.length; i++) {
            array[i]=getFloat();
        }
    }
    public void fillArray(float[][] array) throws IOException {
        skipValue();
        for (float[] floats : array) {
            fillArray(floats);
        }
    }
    /**
     * One length prefix is skipped at each of the three nesting levels, so every sub-array must be
     * pre-sized.
     */
    public void fillArray(float[][][] array) throws IOException {
        skipValue();
        for (float[][] surface : array) {
            fillArray(surface);
        }
    }
    
    public float[] getFloatArray() throws IOException {
        int len=opt();
        float[] data=new float[len];
        for (int i=0; i<len; i++) data[i]=getFloat();
        return data;
    }
    public float[][] getFloatArray2d() throws IOException {
        int len=opt();
        float[][] data=new float[len][];
        for (int i=0; i<len; i++) data[i]=getFloatArray();
        return data;
    }
    /**
     * Reads a prefix at each level, so ragged shapes come back exactly as written.
     */
    public float[][][] getFloatArray3d() throws IOException {
        int len=opt();
        float[][][] data=new float[len][][];
        for (int i=0; i<len; i++) data[i]=getFloatArray2d();
        return data;
    }
    public boolean[] getBooleanArray() throws IOException {
        int len=opt();
        boolean[] data=new boolean[len];
        for (int i=0; i<len; i++) data[i]=getBoolean();
        return data;
    }
    
    /**
     * Reads into existing objects instead of constructing them. The count is discarded, so ob must
     * hold as many objects as DataWriter.write(Serializable[]) wrote, in the same order.
     */
    public void readObjectArray(FileLoader.Serializable[] ob) throws IOException {
        skipValue();
        for (FileLoader.Serializable o : ob) {
            o.read(this);
        }
    }
    
    /**
     * Builds a typed array of the stored length and fills it with new instances from type's
     * no-argument constructor, each reading itself. type must implement FileLoader.Serializable.
     * If reflection fails, the exception is printed and that slot stays null.
     */
    public <T> T[] getList(Class<T> type) throws IOException {
        int len=opt();
        Object[] list=(Object[])Array.newInstance(type, len);
        for(int i=0; i<len; i++){
            try {
                final T construct = type.getDeclaredConstructor().newInstance();
                ((FileLoader.Serializable) construct).read(this);
                list[i]=construct;
            } catch (InstantiationException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {e.printStackTrace();}
        }
        return (T[])list;
    }
    /**
     * Appends to the given array rather than replacing its contents. An entry whose construction
     * fails is printed and not added.
     */
    public <T extends FileLoader.Serializable> void fillArray(com.badlogic.gdx.utils.Array<T> array, Class<T> type) throws IOException {
        int len=opt();
        for(int i=0; i<len; i++){
            try {
                final T construct = type.getDeclaredConstructor().newInstance();
                construct.read(this);
                array.add(construct);
            } catch (InstantiationException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {e.printStackTrace();}
        }
    }
    /**
     * Same as getList, but returns a libGDX Array pre-sized to the stored count.
     */
    public <T> com.badlogic.gdx.utils.Array<T> getArray(Class<T> type) throws IOException {
        int len=opt();
        com.badlogic.gdx.utils.Array<T> array=new com.badlogic.gdx.utils.Array<>(len);
        for(int i=0; i<len; i++){
            try {
                final T construct = type.getDeclaredConstructor().newInstance();
                ((FileLoader.Serializable) construct).read(this);
                array.add(construct);
            } catch (InstantiationException | IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {e.printStackTrace();}
        }
        return array;
    }
    
    /**
     * Mirrors DataWriter.write(BlockArray): size, then increment size, then a type tag and the
     * block's own data for each block. The constructor gets size plus increment, so size 10 and
     * increment 5 pass 15.
     */
    public BlockArray getBlockArray() throws IOException {
        int size = opt();
        int inc = opt();
        final BlockArray array = new BlockArray(size + inc, inc);
        for (int i = 0; i < size; i++) {
            // The tag picks the concrete Block subclass through FileLoader.getBlock before the
            // block reads its own fields.
            int type = opt();
            Block block = FileLoader.getBlock(type);
            block.read(this);
            array.add(block);
        }
        return array;
    }
}
