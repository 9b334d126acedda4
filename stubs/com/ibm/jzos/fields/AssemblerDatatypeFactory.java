/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * Makes fields from assembler byte lengths.
 */
public class AssemblerDatatypeFactory extends AbstractDatatypeFactory {
    /**
     * @return an IntAccessor when every value fits an int, else a LongAccessor
     */
    public Field getBinaryField(int length, boolean signed) {
        if (length < 4 || (length == 4 && signed)) {
            return getBinaryAsIntField(length, signed);
        }
        return getBinaryAsLongField(length, signed);
    }

    public BinaryAsIntField getBinaryAsIntField(int length, boolean signed) {
        return next(new BinaryAsIntField(offset, length, signed));
    }

    public BinaryAsLongField getBinaryAsLongField(int length, boolean signed) {
        return next(new BinaryAsLongField(offset, length, signed));
    }

    public Field getPackedDecimalField(int length, int scale, boolean signed) {
        return packed(2 * length - 1, scale, signed);
    }

    public PackedDecimalAsIntField getPackedDecimalAsIntField(int length, boolean signed) {
        return next(new PackedDecimalAsIntField(offset, 2 * length - 1, signed));
    }

    public PackedDecimalAsLongField getPackedDecimalAsLongField(int length, boolean signed) {
        return next(new PackedDecimalAsLongField(offset, 2 * length - 1, signed));
    }

    public PackedDecimalAsBigIntegerField getPackedDecimalAsBigIntegerField(int length) {
        return next(new PackedDecimalAsBigIntegerField(offset, 2 * length - 1, 0, true));
    }

    /**
     * Zoned decimal: one digit a byte, the sign in the zone of the last byte.
     */
    public Field getZonedDecimalField(int length, int scale, boolean signed) {
        return external(length, scale, signed, true, false, false);
    }

    public ExternalDecimalAsIntField getExternalDecimalAsIntField(int length, boolean signed) {
        return next(new ExternalDecimalAsIntField(offset, length, signed, true, false, false));
    }

    public ExternalDecimalAsLongField getExternalDecimalAsLongField(int length, boolean signed) {
        return next(new ExternalDecimalAsLongField(offset, length, signed, true, false, false));
    }

    public ExternalDecimalAsBigIntegerField getExternalDecimalAsBigIntegerField(int length) {
        return next(new ExternalDecimalAsBigIntegerField(offset, length, 0, true, true, false, false));
    }
}
