/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * A field read and written as a Java long.
 */
public interface LongAccessor extends ValueAccessor<Long> {
    long getLong(byte[] buffer, int bufOffset);

    void putLong(long value, byte[] buffer, int bufOffset);

    boolean isSigned();

    default long getLong(byte[] buffer) {
        return getLong(buffer, 0);
    }

    default void putLong(long value, byte[] buffer) {
        putLong(value, buffer, 0);
    }
}
