/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Packed decimal read and written as a Java long.
 */
public class PackedDecimalAsLongField extends PackedDecimalField implements LongAccessor {
    public PackedDecimalAsLongField(int offset, int precision, boolean signed) {
        super(offset, precision, 0, signed);
    }

    public long getLong(byte[] buffer, int bufOffset) {
        return readBig(buffer, bufOffset).longValue();
    }

    public void putLong(long value, byte[] buffer, int bufOffset) {
        writeBig(BigInteger.valueOf(value), buffer, bufOffset);
    }
}
