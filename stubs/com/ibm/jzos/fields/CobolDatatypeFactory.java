/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * Makes fields from COBOL precisions (digits) and scales.
 */
public class CobolDatatypeFactory extends AbstractDatatypeFactory {
    /** 2 bytes up to 4 digits, 4 up to 9, else 8. */
    private static int binaryLength(int precision) {
        return precision <= 4 ? 2 : precision <= 9 ? 4 : 8;
    }

    public Field getBinaryField(int precision, int scale, boolean signed, boolean comp5) {
        if (scale != 0) {
            return getBinaryAsBigDecimalField(precision, scale, signed);
        }
        return precision <= 9 ? getBinaryAsIntField(precision, signed)
                : precision <= 18 ? getBinaryAsLongField(precision, signed)
                : getBinaryAsBigIntegerField(precision, 0, signed);
    }

    public BinaryAsIntField getBinaryAsIntField(int precision, boolean signed) {
        return next(new BinaryAsIntField(offset, binaryLength(precision), signed));
    }

    public BinaryAsLongField getBinaryAsLongField(int precision, boolean signed) {
        return next(new BinaryAsLongField(offset, binaryLength(precision), signed));
    }

    public BinaryAsBigIntegerField getBinaryAsBigIntegerField(int precision, int scale, boolean signed) {
        return next(new BinaryAsBigIntegerField(offset, binaryLength(precision), scale, signed));
    }

    public BinaryAsBigDecimalField getBinaryAsBigDecimalField(int precision, int scale, boolean signed) {
        return next(new BinaryAsBigDecimalField(offset, binaryLength(precision), scale, signed));
    }

    public Field getPackedDecimalField(int precision, int scale, boolean signed) {
        return packed(precision, scale, signed);
    }

    public PackedDecimalAsIntField getPackedDecimalAsIntField(int precision, boolean signed) {
        return next(new PackedDecimalAsIntField(offset, precision, signed));
    }

    public PackedDecimalAsLongField getPackedDecimalAsLongField(int precision, boolean signed) {
        return next(new PackedDecimalAsLongField(offset, precision, signed));
    }

    public PackedDecimalAsBigIntegerField getPackedDecimalAsBigIntegerField(int precision, int scale, boolean signed) {
        return next(new PackedDecimalAsBigIntegerField(offset, precision, scale, signed));
    }

    public PackedDecimalAsBigDecimalField getPackedDecimalAsBigDecimalField(int precision, int scale, boolean signed) {
        return next(new PackedDecimalAsBigDecimalField(offset, precision, scale, signed));
    }

    public Field getExternalDecimalField(int precision, int scale, boolean signed, boolean signTrailing,
            boolean signExternal, boolean blankWhenZero) {
        return external(precision, scale, signed, signTrailing, signExternal, blankWhenZero);
    }

    public ExternalDecimalAsIntField getExternalDecimalAsIntField(int precision, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        return next(new ExternalDecimalAsIntField(offset, precision, signed, signTrailing, signExternal,
                blankWhenZero));
    }

    public ExternalDecimalAsLongField getExternalDecimalAsLongField(int precision, boolean signed,
            boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        return next(new ExternalDecimalAsLongField(offset, precision, signed, signTrailing, signExternal,
                blankWhenZero));
    }

    public ExternalDecimalAsBigIntegerField getExternalDecimalAsBigIntegerField(int precision, int scale,
            boolean signed, boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        return next(new ExternalDecimalAsBigIntegerField(offset, precision, scale, signed, signTrailing,
                signExternal, blankWhenZero));
    }

    public ExternalDecimalAsBigDecimalField getExternalDecimalAsBigDecimalField(int precision, int scale,
            boolean signed, boolean signTrailing, boolean signExternal, boolean blankWhenZero) {
        return next(new ExternalDecimalAsBigDecimalField(offset, precision, scale, signed, signTrailing,
                signExternal, blankWhenZero));
    }

    public ExternalFloatField getExternalFloatField(int precision, int scale, boolean showMantissaPlusSign,
            boolean showExponentPlusSign, boolean impliedDecimal) {
        return next(new ExternalFloatField(offset, precision, scale, showMantissaPlusSign,
                showExponentPlusSign, impliedDecimal));
    }

    public StringField getStringField(int length, boolean trim, boolean padLeft) {
        return string(length, trim, padLeft);
    }
}
