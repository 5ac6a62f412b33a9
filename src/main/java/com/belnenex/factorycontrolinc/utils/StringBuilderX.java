/*
 * Lets one builder be reused: each clearAppend sets length to 0, reusing the buffer, then appends
 * a single value and returns the builder for chaining. For example, clearAppend(42) on a builder
 * holding "abc" leaves "42".
 */
package com.belnenex.factorycontrolinc.utils;

public final class StringBuilderX extends com.badlogic.gdx.utils.StringBuilder{
    public StringBuilderX(int initialCapacity) {
        super(initialCapacity);
    }

    public StringBuilderX() {
        super();
    }

    public StringBuilderX clearAppend(char c){
        length=0;
        append(c);
        return this;
    }

    public StringBuilderX clearAppend(int i){
        length=0;
        append(i);
        return this;
    }

    public StringBuilderX clearAppend(long l){
        length=0;
        append(l);
        return this;
    }

    public StringBuilderX clearAppend(String s){
        length=0;
        append(s);
        return this;
    }

    public StringBuilderX clearAppend(StringBuilderX builderX){
        length=0;
        append(builderX);
        return this;
    }

    public StringBuilderX clearAppend(Object o){
        length=0;
        append(o);
        return this;
    }
}
