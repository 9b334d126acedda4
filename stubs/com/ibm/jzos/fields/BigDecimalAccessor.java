/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;

/**
 * A field read and written as a Java BigDecimal.
 */
public interface BigDecimalAccessor extends ValueAccessor<BigDecimal> {
    BigDecimal getBigDecimal(byte[] buffer, int bufOffset);

    void putBigDecimal(BigDecimal value, byte[] buffer, int bufOffset);

    default BigDecimal getBigDecimal(byte[] buffer) {
        return getBigDecimal(buffer, 0);
    }

    default void putBigDecimal(BigDecimal value, byte[] buffer) {
        putBigDecimal(value, buffer, 0);
    }
}
