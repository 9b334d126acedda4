/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Binary read and written as a Java int.
 */
public class BinaryAsIntField extends BinaryField implements IntAccessor {
    public BinaryAsIntField(int offset, int length, boolean signed) {
        super(offset, length, 0, signed);
    }

    public int getInt(byte[] buffer, int bufOffset) {
        return readBig(buffer, bufOffset).intValue();
    }

    public void putInt(int value, byte[] buffer, int bufOffset) {
        writeBig(BigInteger.valueOf(value), buffer, bufOffset);
    }
}
