/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * External decimal read and written as a Java BigInteger.
 */
public class ExternalDecimalAsBigIntegerField extends ExternalDecimalField implements BigIntegerAccessor {
    public ExternalDecimalAsBigIntegerField(int offset, int precision, int scale, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        super(offset, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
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
