/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * A field read and written as a Java float.
 */
public interface FloatAccessor extends ValueAccessor<Float> {
    float getFloat(byte[] buffer, int bufOffset);

    void putFloat(float value, byte[] buffer, int bufOffset);

    default float getFloat(byte[] buffer) {
        return getFloat(buffer, 0);
    }

    default void putFloat(float value, byte[] buffer) {
        putFloat(value, buffer, 0);
    }
}
