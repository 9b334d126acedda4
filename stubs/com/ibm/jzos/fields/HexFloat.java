/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * IBM hexadecimal floating point: a sign bit, a 7-bit base-16 exponent in excess-64 and a
 * fraction of the remaining bytes, value = 0.fraction * 16^(exponent - 64).
 */
final class HexFloat {
    private HexFloat() {
    }

    static double read(byte[] buf, int at, int length) {
        long fraction = 0;
        for (int i = 1; i < length; i++) {
            fraction = (fraction << 8) | (buf[at + i] & 0xFF);
        }
        int exponent = buf[at] & 0x7F;
        double value = Math.scalb((double) fraction, 4 * (exponent - 64) - 8 * (length - 1));
        return (buf[at] & 0x80) != 0 ? -value : value;
    }

    static void write(double value, byte[] buf, int at, int length) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException(value + " has no IBM hexadecimal float form");
        }
        double a = Math.abs(value);
        int exponent = 64;
        long fraction = 0;
        if (a != 0) {
            for (; a >= 1; exponent++) {
                a /= 16;
            }
            for (; a < 1.0 / 16; exponent--) {
                a *= 16;
            }
            fraction = Math.round(Math.scalb(a, 8 * (length - 1)));
            if (fraction >= 1L << (8 * (length - 1))) {
                fraction >>>= 4;
                exponent++;
            }
            if (exponent < 0 || exponent > 127) {
                throw new IllegalArgumentException(value + " is out of the IBM hexadecimal float range");
            }
        } else {
            exponent = 0;
        }
        for (int i = length - 1; i > 0; i--, fraction >>>= 8) {
            buf[at + i] = (byte) fraction;
        }
        buf[at] = (byte) (exponent | (value < 0 ? 0x80 : 0));
    }
}
