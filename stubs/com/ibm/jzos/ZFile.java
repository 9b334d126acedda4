/*
 * Stand-in for the z/OS-only com.ibm.jzos library, which cannot be had here: a small working
 * replacement holding only the members that this project calls. See the README.
 */
package com.ibm.jzos;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A z/OS dataset, which these machines lack, mapped to a local file under the directory named by
 * the system property zos.datasets (default: the working directory): //DD:NAME is DD/NAME,
 * //'HLQ.A.B' is HLQ.A.B, a member //'HLQ.A.B(MEM)' is the file MEM in the directory HLQ.A.B, and an
 * unquoted name is first prefixed with the user's name in upper case. Each record in the file is
 * preceded by a 4-byte RDW (its length including the RDW), as a variable dataset copied with RDWs.
 */
public class ZFile {
    private final ArrayList<byte[]> records = new ArrayList<byte[]>();
    private int next;
    private int lrecl;

    /**
     * Opens the dataset for reading records; the options are not looked at.
     */
    public ZFile(String name, String options) throws IOException {
        File f = localFile(name);
        DataInputStream in = new DataInputStream(new FileInputStream(f));
        try {
            while (in.available() > 0) {
                byte[] rec = new byte[in.readUnsignedShort() - 4];
                in.readShort();
                in.readFully(rec);
                records.add(rec);
                lrecl = Math.max(lrecl, rec.length);
            }
        } finally {
            in.close();
        }
    }

    /**
     * @return the length of the longest record
     */
    public int getLrecl() {
        return lrecl;
    }

    /**
     * Copies the next record into buf.
     * @return its length, or -1 at the end
     */
    public int read(byte[] buf) throws IOException {
        if (next >= records.size()) {
            return -1;
        }
        byte[] rec = records.get(next++);
        System.arraycopy(rec, 0, buf, 0, rec.length);
        return rec.length;
    }

    public void close() {
        records.clear();
    }

    /**
     * @return the dataset name in upper case without slashes or quotes, an unquoted name prefixed
     *         with the user's name
     */
    public static String getFullyQualifiedDSN(String name) {
        String dsn = name.startsWith("//") ? name.substring(2) : name;
        if (dsn.startsWith("'")) {
            dsn = dsn.substring(1, dsn.lastIndexOf('\''));
        } else {
            dsn = System.getProperty("user.name") + "." + dsn;
        }
        return dsn.toUpperCase();
    }

    static File localFile(String name) {
        String dsn = name.startsWith("//") ? name.substring(2) : name;
        String path = dsn.toUpperCase().startsWith("DD:") ? "DD/" + dsn.substring(3).toUpperCase()
                : getFullyQualifiedDSN(dsn);
        return new File(System.getProperty("zos.datasets", "."), path.replace('(', '/').replace(")", ""));
    }

    /**
     * @return the records of a dataset, each followed by a newline
     */
    static byte[] readAll(String name) throws IOException {
        ZFile zfile = new ZFile(name, "rb,type=record");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] rec : zfile.records) {
            out.write(rec);
            out.write('\n');
        }
        return out.toByteArray();
    }
}
