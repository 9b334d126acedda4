/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;

/**
 * Binary read and written as a Java BigDecimal.
 */
public class BinaryAsBigDecimalField extends BinaryField implements BigDecimalAccessor {
    public BinaryAsBigDecimalField(int offset, int length, int scale, boolean signed) {
        super(offset, length, scale, signed);
    }

    public BigDecimal getBigDecimal(byte[] buffer, int bufOffset) {
        return readDecimal(buffer, bufOffset);
    }

    public void putBigDecimal(BigDecimal value, byte[] buffer, int bufOffset) {
        writeDecimal(value, buffer, bufOffset);
    }

    public int getScale() {
        return scale;
    }
}
