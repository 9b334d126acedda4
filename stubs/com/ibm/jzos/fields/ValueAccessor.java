/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

/**
 * What the typed accessors share: the test that generated setters use to skip an unchanged write.
 */
interface ValueAccessor<T> extends Field {
    /**
     * @return true when cached is not null and holds value
     */
    default boolean equals(T cached, T value) {
        return cached != null && cached.equals(value);
    }
}
