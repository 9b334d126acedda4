/*
 * Stand-in for the z/OS-only com.ibm.jzos library, which cannot be had here: a small working
 * replacement holding only the members that this project calls. See the README.
 */
package com.ibm.jzos;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens local files and, by names starting with "//", datasets as ZFile maps them.
 */
public final class FileFactory {
    private FileFactory() {
    }

    /**
     * A dataset is read as its records, each followed by a newline.
     */
    public static InputStream newInputStream(String name) throws IOException {
        if (name.startsWith("//")) {
            return new ByteArrayInputStream(ZFile.readAll(name));
        }
        return new FileInputStream(name);
    }
}
