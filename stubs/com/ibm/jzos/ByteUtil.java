/*
 * Stand-in for the z/OS-only com.ibm.jzos library, which cannot be had here: a small working
 * replacement holding only the members that this project calls. See the README.
 */
package com.ibm.jzos;

import java.io.IOException;
import java.io.Writer;

/**
 * Hexadecimal forms of numbers and bytes.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    /**
     * @return value in upper case hex, padded with zeros on the left to at least digits characters
     */
    public static String toHexString(int value, int digits) {
        StringBuilder sb = new StringBuilder(Integer.toHexString(value).toUpperCase());
        while (sb.length() < digits) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(toHexString(bytes[i] & 0xFF, 2));
        }
        return sb.toString();
    }

    /**
     * Writes the label, then bytesPerLine bytes a line, each line led by its offset from the start
     * of the dump.
     */
    public static void dumpHex(String label, byte[] bytes, int offset, int length, int bytesPerLine,
            Writer writer) throws IOException {
        writer.write(label + ":\n");
        for (int i = 0; i < length; i += bytesPerLine) {
            writer.write("  +" + toHexString(i, 4) + "  ");
            writer.write(toHexString(bytes, offset + i, Math.min(bytesPerLine, length - i)) + "\n");
        }
    }
}
