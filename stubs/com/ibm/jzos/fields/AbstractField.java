/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * Offset and byte length, common to every field class.
 */
abstract class AbstractField implements Field {
    protected int offset;
    protected int length;

    AbstractField(int offset, int length) {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getByteLength() {
        return length;
    }
}
