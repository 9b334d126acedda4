/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * A run of bytes at an offset in a record buffer.
 */
public interface Field {
    int getOffset();

    void setOffset(int offset);

    int getByteLength();
}
