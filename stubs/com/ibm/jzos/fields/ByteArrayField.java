/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.util.Arrays;

/**
 * Raw bytes, copied out and in.
 */
public class ByteArrayField extends AbstractField {
    ByteArrayField(int offset, int length) {
        super(offset, length);
    }

    public byte[] getByteArray(byte[] buffer) {
        return getByteArray(buffer, 0);
    }

    public byte[] getByteArray(byte[] buffer, int bufOffset) {
        return Arrays.copyOfRange(buffer, bufOffset + offset, bufOffset + offset + length);
    }

    public void putByteArray(byte[] value, byte[] buffer) {
        putByteArray(value, buffer, 0);
    }

    /** The value must have the field's length. */
    public void putByteArray(byte[] value, byte[] buffer, int bufOffset) {
        if (value.length != length) {
            throw new IllegalArgumentException(value.length + " bytes given for a " + length + " byte field");
        }
        System.arraycopy(value, 0, buffer, bufOffset + offset, length);
    }

    public boolean equals(byte[] cached, byte[] value) {
        return cached != null && Arrays.equals(cached, value);
    }
}
