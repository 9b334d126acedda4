/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * External decimal read and written as a Java long.
 */
public class ExternalDecimalAsLongField extends ExternalDecimalField implements LongAccessor {
    public ExternalDecimalAsLongField(int offset, int precision, boolean signed, boolean signTrailing,
            boolean signExternal, boolean blankWhenZero) {
        super(offset, precision, 0, signed, signTrailing, signExternal, blankWhenZero);
    }

    public long getLong(byte[] buffer, int bufOffset) {
        return readBig(buffer, bufOffset).longValue();
    }

    public void putLong(long value, byte[] buffer, int bufOffset) {
        writeBig(BigInteger.valueOf(value), buffer, bufOffset);
    }
}
