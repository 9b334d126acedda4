/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * A field read and written as a Java BigInteger.
 */
public interface BigIntegerAccessor extends ValueAccessor<BigInteger> {
    BigInteger getBigInteger(byte[] buffer, int bufOffset);

    void putBigInteger(BigInteger value, byte[] buffer, int bufOffset);

    default BigInteger getBigInteger(byte[] buffer) {
        return getBigInteger(buffer, 0);
    }

    default void putBigInteger(BigInteger value, byte[] buffer) {
        putBigInteger(value, buffer, 0);
    }
}
