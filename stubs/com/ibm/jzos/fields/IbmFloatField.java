/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * IBM hexadecimal floating point, single precision (4 bytes).
 */
public class IbmFloatField extends AbstractField implements FloatAccessor {
    IbmFloatField(int offset) {
        super(offset, 4);
    }

    public float getFloat(byte[] buffer, int bufOffset) {
        return (float) HexFloat.read(buffer, bufOffset + offset, length);
    }

    public void putFloat(float value, byte[] buffer, int bufOffset) {
        HexFloat.write(value, buffer, bufOffset + offset, length);
    }
}
