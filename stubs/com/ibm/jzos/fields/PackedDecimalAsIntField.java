/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Packed decimal read and written as a Java int.
 */
public class PackedDecimalAsIntField extends PackedDecimalField implements IntAccessor {
    public PackedDecimalAsIntField(int offset, int precision, boolean signed) {
        super(offset, precision, 0, signed);
    }

    public int getInt(byte[] buffer, int bufOffset) {
        return readBig(buffer, bufOffset).intValue();
    }

    public void putInt(int value, byte[] buffer, int bufOffset) {
        writeBig(BigInteger.valueOf(value), buffer, bufOffset);
    }
}
