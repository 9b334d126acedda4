/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * A field read and written as a Java double.
 */
public interface DoubleAccessor extends ValueAccessor<Double> {
    double getDouble(byte[] buffer, int bufOffset);

    void putDouble(double value, byte[] buffer, int bufOffset);

    default double getDouble(byte[] buffer) {
        return getDouble(buffer, 0);
    }

    default void putDouble(double value, byte[] buffer) {
        putDouble(value, buffer, 0);
    }
}
