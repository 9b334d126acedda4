/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Binary read and written as a Java long.
 */
public class BinaryAsLongField extends BinaryField implements LongAccessor {
    public BinaryAsLongField(int offset, int length, boolean signed) {
        super(offset, length, 0, signed);
    }

    public long getLong(byte[] buffer, int bufOffset) {
        return readBig(buffer, bufOffset).longValue();
    }

    public void putLong(long value, byte[] buffer, int bufOffset) {
        writeBig(BigInteger.valueOf(value), buffer, bufOffset);
    }
}
