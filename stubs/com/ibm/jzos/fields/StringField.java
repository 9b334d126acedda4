/*
 * Stand-in for the z/OS-only com.ibm.jzos.fields library, which cannot be had here: a small
 * working replacement holding only the members that this project and the classes it generates
 * call. See the README.
 */
package com.ibm.jzos.fields;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Text in the field's encoding, by default the EBCDIC code page Cp1047. putString pads with
 * blanks (on the left when padLeft) and refuses a longer value; with trim, getString drops
 * leading and trailing blanks.
 */
public class StringField extends AbstractField {
    static final String DEFAULT_ENCODING = "Cp1047";

    /** The character that encodes to X'FF' in the default encoding. */
    public static final char HIGH_VALUE = decode(new byte[] { (byte) 0xFF }, 0, 1, DEFAULT_ENCODING).charAt(0);

    private final boolean trim;
    private final boolean padLeft;
    private final String encoding;

    public StringField(int offset, int length) {
        this(offset, length, false);
    }

    public StringField(int offset, int length, boolean trim) {
        this(offset, length, trim, false, DEFAULT_ENCODING);
    }

    StringField(int offset, int length, boolean trim, boolean padLeft, String encoding) {
        super(offset, length);
        this.trim = trim;
        this.padLeft = padLeft;
        this.encoding = encoding;
    }

    public static String makeString(int n, char c) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    static String decode(byte[] buffer, int at, int n, String encoding) {
        try {
            return new String(buffer, at, n, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static byte[] encode(String s, String encoding) {
        try {
            return s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public boolean isTrim() {
        return trim;
    }

    public boolean isPadLeft() {
        return padLeft;
    }

    public void setByteLength(int length) {
        this.length = length;
    }

    public String getString(byte[] buffer) {
        return getString(buffer, 0);
    }

    public String getString(byte[] buffer, int bufOffset) {
        String s = decode(buffer, bufOffset + offset, length, encoding);
        return trim ? s.replaceAll("^ +| +$", "") : s;
    }

    public void putString(String value, byte[] buffer) {
        putString(value, buffer, 0);
    }

    public void putString(String value, byte[] buffer, int bufOffset) {
        byte[] b = encode(value, encoding);
        if (b.length > length) {
            throw new IllegalArgumentException("\"" + value + "\" is longer than " + length + " bytes");
        }
        int at = bufOffset + offset;
        int pad = length - b.length;
        System.arraycopy(b, 0, buffer, at + (padLeft ? pad : 0), b.length);
        System.arraycopy(encode(makeString(pad, ' '), encoding), 0, buffer, at + (padLeft ? 0 : b.length), pad);
    }

    public boolean equals(String cached, String value) {
        return cached != null && cached.equals(value);
    }
}
