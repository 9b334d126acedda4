/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/**
 * COBOL external floating point in EBCDIC: a sign, precision mantissa digits (scale of them after
 * a '.', which is left out when the decimal point is implied), 'E', an exponent sign and two
 * exponent digits, for example "+1.250E-03".
 */
public class ExternalFloatField extends AbstractField implements DoubleAccessor {
    private final int precision;
    private final int scale;
    private final boolean showMantissaPlusSign;
    private final boolean showExponentPlusSign;
    private final boolean impliedDecimal;

    ExternalFloatField(int offset, int precision, int scale, boolean showMantissaPlusSign,
            boolean showExponentPlusSign, boolean impliedDecimal) {
        super(offset, precision + (impliedDecimal ? 5 : 6));
        this.precision = precision;
        this.scale = scale;
        this.showMantissaPlusSign = showMantissaPlusSign;
        this.showExponentPlusSign = showExponentPlusSign;
        this.impliedDecimal = impliedDecimal;
    }

    public int getScale() {
        return scale;
    }

    public boolean isShowMantissaPlusSign() {
        return showMantissaPlusSign;
    }

    public boolean isShowExponentPlusSign() {
        return showExponentPlusSign;
    }

    public boolean isImpliedDecimal() {
        return impliedDecimal;
    }

    public double getDouble(byte[] buffer, int bufOffset) {
        String s = StringField.decode(buffer, bufOffset + offset, length, StringField.DEFAULT_ENCODING);
        int e = s.indexOf('E');
        if (e < 0) {
            throw new IllegalArgumentException("not an external float: " + s);
        }
        String mantissa = s.substring(1, e).trim();
        BigDecimal value = impliedDecimal ? new BigDecimal(new BigInteger(mantissa), scale) : new BigDecimal(mantissa);
        int exponent = Integer.parseInt(s.substring(e + 2).trim());
        value = value.scaleByPowerOfTen(s.charAt(e + 1) == '-' ? -exponent : exponent);
        return s.charAt(0) == '-' ? -value.doubleValue() : value.doubleValue();
    }

    public void putDouble(double value, byte[] buffer, int bufOffset) {
        BigDecimal a = new BigDecimal(Math.abs(value)).round(new MathContext(precision));
        String digits = a.unscaledValue().toString();
        // a = digits * 10^-a.scale(); with the digits padded to precision and scale of them after
        // the point, the exponent is what is left over.
        int exponent = a.signum() == 0 ? 0 : -a.scale() - (precision - digits.length()) + scale;
        while (digits.length() < precision) {
            digits += "0";
        }
        if (Math.abs(exponent) > 99) {
            throw new IllegalArgumentException(value + " does not fit an external float exponent");
        }
        StringBuilder sb = new StringBuilder();
        sb.append(value < 0 ? '-' : showMantissaPlusSign ? '+' : ' ');
        sb.append(digits, 0, precision - scale);
        sb.append(impliedDecimal ? "" : ".");
        sb.append(digits, precision - scale, precision);
        sb.append('E').append(exponent < 0 ? '-' : showExponentPlusSign ? '+' : ' ');
        sb.append(Math.abs(exponent) < 10 ? "0" : "").append(Math.abs(exponent));
        System.arraycopy(StringField.encode(sb.toString(), StringField.DEFAULT_ENCODING), 0, buffer, bufOffset + offset, length);
    }
}
