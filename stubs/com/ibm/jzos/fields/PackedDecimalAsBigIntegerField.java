/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Packed decimal read and written as a Java BigInteger.
 */
public class PackedDecimalAsBigIntegerField extends PackedDecimalField implements BigIntegerAccessor {
    public PackedDecimalAsBigIntegerField(int offset, int precision, int scale, boolean signed) {
        super(offset, precision, scale, signed);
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
