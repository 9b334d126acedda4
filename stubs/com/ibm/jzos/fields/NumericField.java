/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * A decimal number held as digits (or bits) and a scale: the value is unscaled * 10^-scale. Each
 * encoding reads and writes the unscaled value; the typed fields convert it.
 */
abstract class NumericField extends AbstractField {
    protected final boolean signed;
    protected final int scale;

    NumericField(int offset, int length, int scale, boolean signed) {
        super(offset, length);
        this.scale = scale;
        this.signed = signed;
    }

    public boolean isSigned() {
        return signed;
    }

    /** Reads the unscaled value from the field's bytes, which start at buf[at]. */
    abstract BigInteger read(byte[] buf, int at);

    /** Writes the unscaled value to the field's bytes, which start at buf[at]. */
    abstract void write(BigInteger value, byte[] buf, int at);

    BigInteger readBig(byte[] buf, int bufOffset) {
        return read(buf, bufOffset + offset);
    }

    void writeBig(BigInteger value, byte[] buf, int bufOffset) {
        if (!signed && value.signum() < 0) {
            throw new IllegalArgumentException("negative value for an unsigned field: " + value);
        }
        write(value, buf, bufOffset + offset);
    }

    BigDecimal readDecimal(byte[] buf, int bufOffset) {
        return new BigDecimal(readBig(buf, bufOffset), scale);
    }

    /** Digits beyond the scale are dropped, as a COBOL MOVE drops them. */
    void writeDecimal(BigDecimal value, byte[] buf, int bufOffset) {
        writeBig(value.setScale(scale, RoundingMode.DOWN).unscaledValue(), buf, bufOffset);
    }

    IllegalArgumentException tooLarge(BigInteger value) {
        return new IllegalArgumentException(value + " does not fit a " + length + " byte "
                + getClass().getSimpleName());
    }
}
