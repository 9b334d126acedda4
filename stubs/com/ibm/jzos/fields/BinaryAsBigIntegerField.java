/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Binary read and written as a Java BigInteger.
 */
public class BinaryAsBigIntegerField extends BinaryField implements BigIntegerAccessor {
    public BinaryAsBigIntegerField(int offset, int length, int scale, boolean signed) {
        super(offset, length, scale, signed);
    }

    public BigInteger getBigInteger(byte[] buffer, int bufOffset) {
        return readBig(buffer, bufOffset);
    }

    public void putBigInteger(BigInteger value, byte[] buffer, int bufOffset) {
        writeBig(value, buffer, bufOffset);
    }

    public int getScale() {
        return scale;
    }
}
