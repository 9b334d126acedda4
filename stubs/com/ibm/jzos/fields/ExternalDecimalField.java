/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigInteger;

/**
 * External (zoned) decimal: one EBCDIC digit X'F0'-X'F9' a byte. The sign is in the zone of the
 * last byte (the first when not trailing: X'C' plus, X'D' or X'B' minus, X'F' unsigned) or, when
 * signExternal, a separate '+' or '-' byte. blankWhenZero writes zero as blanks and reads blanks
 * as zero.
 */
abstract class ExternalDecimalField extends NumericField {
    private static final int BLANK = 0x40;
    private static final int PLUS = 0x4E;
    private static final int MINUS = 0x60;

    private final int precision;
    private final boolean signTrailing;
    private final boolean signExternal;
    private final boolean blankWhenZero;

    ExternalDecimalField(int offset, int precision, int scale, boolean signed, boolean signTrailing,
            boolean signExternal, boolean blankWhenZero) {
        super(offset, precision + (signExternal ? 1 : 0), scale, signed);
        this.precision = precision;
        this.signTrailing = signTrailing;
        this.signExternal = signExternal;
        this.blankWhenZero = blankWhenZero;
    }

    public boolean isSignTrailing() {
        return signTrailing;
    }

    public boolean isSignExternal() {
        return signExternal;
    }

    public boolean isBlankWhenZero() {
        return blankWhenZero;
    }

    /** Index of the first digit byte and of the byte that carries the sign. */
    private int firstDigit() {
        return signExternal && !signTrailing ? 1 : 0;
    }

    private int signIndex() {
        return signTrailing ? length - 1 : 0;
    }

    BigInteger read(byte[] buf, int at) {
        if (blankWhenZero) {
            boolean blank = true;
            for (int i = 0; i < length; i++) {
                blank &= (buf[at + i] & 0xFF) == BLANK;
            }
            if (blank) {
                return BigInteger.ZERO;
            }
        }
        StringBuilder digits = new StringBuilder();
        for (int i = firstDigit(); i < firstDigit() + precision; i++) {
            int d = buf[at + i] & 0x0F;
            if (d > 9) {
                throw new IllegalArgumentException("invalid zoned decimal digit at offset " + (at + i));
            }
            digits.append((char) ('0' + d));
        }
        int s = buf[at + signIndex()] & 0xFF;
        boolean negative = signExternal ? s == MINUS : (s >> 4) == 0x0D || (s >> 4) == 0x0B;
        BigInteger value = new BigInteger(digits.toString());
        return signed && negative ? value.negate() : value;
    }

    void write(BigInteger value, byte[] buf, int at) {
        String digits = value.abs().toString();
        if (digits.length() > precision) {
            throw tooLarge(value);
        }
        if (blankWhenZero && value.signum() == 0) {
            for (int i = 0; i < length; i++) {
                buf[at + i] = (byte) BLANK;
            }
            return;
        }
        while (digits.length() < precision) {
            digits = "0" + digits;
        }
        for (int i = 0; i < precision; i++) {
            buf[at + firstDigit() + i] = (byte) (0xF0 | (digits.charAt(i) - '0'));
        }
        int s = signIndex();
        if (signExternal) {
            buf[at + s] = (byte) (value.signum() < 0 ? MINUS : PLUS);
        } else if (signed) {
            buf[at + s] = (byte) ((value.signum() < 0 ? 0xD0 : 0xC0) | (buf[at + s] & 0x0F));
        }
    }
}
