/*
 * Encodes values into the byte layout that DataReader decodes, so each write method here has a
 * matching read method. A Serializable must therefore write its fields in the same order it reads
 * them. startWriting binds a DataOutput, lets the root object write itself through these chainable
 * methods, then closes the output. Lengths, counts and tags go through opt as variable-length
 * ints, and other values are written at fixed width.
 */
package com.belnenex.factorycontrolinc.utils.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataOutput;
import com.belnenex.factorycontrolinc.world.data.arrays.BlockArray;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class DataWriter {
    private DataOutput output;
    
    /**
     * No-argument constructor that FileLoader's writer pool uses to create instances.
     */
    DataWriter() {
    
    }
    
    /**
     * Closing here means the stream is finished once the root object has written itself, so
     * nothing can be appended afterwards.
     */
    public void startWriting(FileLoader.Serializable serializable, DataOutput output) throws IOException {
        this.output = output;
        serializable.write(this);
        output.close();
    }
    
    // Length prefix: 0 means null, 1 means empty, otherwise byte count + 1
    public DataWriter write(String text) throws IOException {
        if (text==null){
            opt(0);
            return this;
        }
        if(text.length()==0){
            opt(1);
            return this;
        }
        // Example: "é" is one character but two UTF-8 bytes, so the prefix is 3. The byte count is
        // what DataReader.getString needs to read the right amount.
        byte[] strBytes = text.getBytes(StandardCharsets.UTF_8);
        opt(strBytes.length+1);
        output.write(strBytes);
        return this;
    }
    
    public DataWriter opt(int val) throws IOException {
        // The variable-length encoding only takes non-negative values, so negatives are clamped:
        // opt(-5) writes 0, and DataReader.opt returns 0.
        if(val<0) val = 0;
        output.writeInt(val, true);
        return this;
    }
    
    public DataWriter write(int val) throws IOException {
        output.writeInt(val);
        return this;
    }
    public DataWriter write(long val) throws IOException {
        output.writeLong(val);
        return this;
    }
    public DataWriter write(float val) throws IOException {
        output.writeFloat(val);
        return this;
    }
    
    public DataWriter write(boolean val) throws IOException {
        output.writeBoolean(val);
        return this;
    }
    public DataWriter write(boolean[] val) throws IOException {
        opt(val.length);
        for (boolean o : val) {
            write(o);
        }
        return this;
    }

    /**
     * Each element also goes through opt, so negative entries are stored as 0.
     */
    public DataWriter opt(int[] val) throws IOException {
        opt(val.length);
        for (int o : val) {
            opt(o);
        }
        return this;
    }
    public DataWriter opt(int[][] val) throws IOException {
        opt(val.length);
        for (int[] o : val) {
            opt(o);
        }
        return this;
    }
    
    public DataWriter write(int[] val) throws IOException {
        opt(val.length);
        for (int o : val) {
            write(o);
        }
        return this;
    }
    public DataWriter write(int[][] val) throws IOException {
        opt(val.length);
        for (int[] o : val) {
            write(o);
        }
        return this;
    }
    public DataWriter write(float[] val) throws IOException {
        opt(val.length);
        for (float o : val) {
            write(o);
        }
        return this;
    }
    
    public DataWriter write(float[][] val) throws IOException {
        opt(val.length);
        for (float[] o : val) {
            write(o);
        }
        return this;
    }
    public DataWriter write(float[][][] val) throws IOException {
        opt(val.length);
        for (float[][] o : val) {
            write(o);
        }
        return this;
    }

    /**
     * Writes a count, then each object's own data. DataReader.readObjectArray skips the count and
     * reads into objects that already exist.
     */
    public DataWriter write(FileLoader.Serializable[] val) throws IOException {
        opt(val.length);
        for (FileLoader.Serializable o : val) {
            o.write(this);
        }
        return this;
    }
    public <T extends FileLoader.Serializable> DataWriter write(Array<T> a) throws IOException {
        
        // The count is written even when it is 0, so the reader sees 0 and reads no elements.
        opt(a.size);
        if(a.size<=0) return this;
        for (int i = 0; i < a.size; i++) {
            a.get(i).write(this);
        }
        return this;
    }

    public DataWriter write(BlockArray a) throws IOException {
        opt(a.size);
        opt(a.incrementSize);
        for (int i = 0; i < a.size; i++) {
            // The type tag comes before each block so DataReader.getBlockArray can construct the
            // right subclass before reading its fields.
            opt(FileLoader.getBlockType(a.list[i]));
            a.list[i].write(this);
        }
        return this;
    }
}
