/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Big-endian binary: two's complement when signed, else unsigned.
 */
abstract class BinaryField extends NumericField {
    BinaryField(int offset, int length, int scale, boolean signed) {
        super(offset, length, scale, signed);
    }

    BigInteger read(byte[] buf, int at) {
        byte[] b = new byte[length];
        System.arraycopy(buf, at, b, 0, length);
        return signed ? new BigInteger(b) : new BigInteger(1, b);
    }

    void write(BigInteger value, byte[] buf, int at) {
        if (value.bitLength() > length * 8 - (signed ? 1 : 0)) {
            throw tooLarge(value);
        }
        byte[] b = value.toByteArray();
        byte fill = (byte) (value.signum() < 0 ? 0xFF : 0);
        for (int i = 0; i < length; i++) {
            int j = b.length - length + i;
            buf[at + i] = j >= 0 ? b[j] : fill;
        }
    }
}
