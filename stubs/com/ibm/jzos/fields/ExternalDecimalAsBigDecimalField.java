/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;

/**
 * External decimal read and written as a Java BigDecimal.
 */
public class ExternalDecimalAsBigDecimalField extends ExternalDecimalField implements BigDecimalAccessor {
    public ExternalDecimalAsBigDecimalField(int offset, int precision, int scale, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        super(offset, precision, scale, signed, signTrailing, signExternal, blankWhenZero);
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
