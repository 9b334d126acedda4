/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * Packed decimal: two digits a byte, the last nibble the sign (X'D' or X'B' minus, any other plus;
 * written X'C' or X'D' when signed, X'F' when not).
 */
abstract class PackedDecimalField extends NumericField {
    PackedDecimalField(int offset, int precision, int scale, boolean signed) {
        super(offset, precision / 2 + 1, scale, signed);
    }

    BigInteger read(byte[] buf, int at) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < length * 2 - 1; i++) {
            int d = (buf[at + i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0x0F;
            if (d > 9) {
                throw new IllegalArgumentException("invalid packed decimal digit at offset " + (at + i / 2));
            }
            digits.append((char) ('0' + d));
        }
        int sign = buf[at + length - 1] & 0x0F;
        BigInteger value = new BigInteger(digits.toString());
        return sign == 0x0D || sign == 0x0B ? value.negate() : value;
    }

    void write(BigInteger value, byte[] buf, int at) {
        String digits = value.abs().toString();
        int n = length * 2 - 1;
        if (digits.length() > n) {
            throw tooLarge(value);
        }
        while (digits.length() < n) {
            digits = "0" + digits;
        }
        digits += (char) ('0' + (!signed ? 0x0F : value.signum() < 0 ? 0x0D : 0x0C));
        for (int i = 0; i < length; i++) {
            buf[at + i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
        }
    }
}
