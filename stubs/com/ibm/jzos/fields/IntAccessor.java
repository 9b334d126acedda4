/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * A field read and written as a Java int.
 */
public interface IntAccessor extends ValueAccessor<Integer> {
    int getInt(byte[] buffer, int bufOffset);

    void putInt(int value, byte[] buffer, int bufOffset);

    boolean isSigned();

    default int getInt(byte[] buffer) {
        return getInt(buffer, 0);
    }

    default void putInt(int value, byte[] buffer) {
        putInt(value, buffer, 0);
    }
}
