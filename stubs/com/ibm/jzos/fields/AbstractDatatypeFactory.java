/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.util.ArrayList;

/**
 * Hands out fields at its current offset and advances the offset by each field's length.
 */
abstract class AbstractDatatypeFactory {
    protected int offset;
    private int maximumOffset;
    private final ArrayList<Integer> savedOffsets = new ArrayList<Integer>();
    private boolean stringTrimDefault;
    private String stringEncoding = StringField.DEFAULT_ENCODING;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        maximumOffset = Math.max(maximumOffset, offset);
    }

    public void incrementOffset(int increment) {
        setOffset(offset + increment);
    }

    public void pushOffset() {
        savedOffsets.add(offset);
    }

    public void popOffset() {
        setOffset(savedOffsets.remove(savedOffsets.size() - 1));
    }

    /**
     * @return the furthest offset reached
     */
    public int getMaximumOffset() {
        return maximumOffset;
    }

    public void setStringTrimDefault(boolean stringTrimDefault) {
        this.stringTrimDefault = stringTrimDefault;
    }

    public void setStringEncoding(String stringEncoding) {
        this.stringEncoding = stringEncoding;
    }

    protected <T extends Field> T next(T field) {
        incrementOffset(field.getByteLength());
        return field;
    }

    public StringField getStringField(int length) {
        return getStringField(length, stringTrimDefault);
    }

    public StringField getStringField(int length, boolean trim) {
        return string(length, trim, false);
    }

    StringField string(int length, boolean trim, boolean padLeft) {
        return next(new StringField(offset, length, trim, padLeft, stringEncoding));
    }

    public ByteArrayField getByteArrayField(int length) {
        return next(new ByteArrayField(offset, length));
    }

    public IbmFloatField getIbmFloatField() {
        return next(new IbmFloatField(offset));
    }

    public IbmDoubleField getIbmDoubleField() {
        return next(new IbmDoubleField(offset));
    }

    /**
     * The Java type follows the value range: with scale 0, up to 9 digits int, up to 18 long, else
     * BigInteger; a nonzero scale BigDecimal.
     */
    Field packed(int precision, int scale, boolean signed) {
        if (scale != 0) {
            return next(new PackedDecimalAsBigDecimalField(offset, precision, scale, signed));
        }
        return next(precision <= 9 ? new PackedDecimalAsIntField(offset, precision, signed)
                : precision <= 18 ? new PackedDecimalAsLongField(offset, precision, signed)
                : new PackedDecimalAsBigIntegerField(offset, precision, 0, signed));
    }

    Field external(int precision, int scale, boolean signed, boolean signTrailing, boolean signExternal,
            boolean blankWhenZero) {
        if (scale != 0) {
            return next(new ExternalDecimalAsBigDecimalField(offset, precision, scale, signed, signTrailing,
                    signExternal, blankWhenZero));
        }
        return next(precision <= 9
                ? new ExternalDecimalAsIntField(offset, precision, signed, signTrailing, signExternal, blankWhenZero)
                : precision <= 18
                ? new ExternalDecimalAsLongField(offset, precision, signed, signTrailing, signExternal, blankWhenZero)
                : new ExternalDecimalAsBigIntegerField(offset, precision, 0, signed, signTrailing, signExternal,
                        blankWhenZero));
    }
}
