/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * IBM hexadecimal floating point, double precision (8 bytes).
 */
public class IbmDoubleField extends AbstractField implements DoubleAccessor {
    IbmDoubleField(int offset) {
        super(offset, 8);
    }

    public double getDouble(byte[] buffer, int bufOffset) {
        return HexFloat.read(buffer, bufOffset + offset, length);
    }

    public void putDouble(double value, byte[] buffer, int bufOffset) {
        HexFloat.write(value, buffer, bufOffset + offset, length);
    }
}
