/*
 * Stand-in for the z/OS-only com.ibm.jzos library, which cannot be had here: a small working
 * replacement holding only the members that this project calls. See the README.
 */
package com.ibm.jzos;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The member list of a partitioned dataset, which ZFile maps to a directory of member files.
 */
public class PdsDirectory {
    private final List<MemberInfo> members = new ArrayList<MemberInfo>();

    /**
     * @throws IOException when the name is no PDS
     */
    public PdsDirectory(String name) throws IOException {
        File dir = ZFile.localFile(name);
        String[] names = dir.list();
        if (names == null) {
            throw new IOException(name + " is not a partitioned dataset");
        }
        Arrays.sort(names);
        for (String member : names) {
            members.add(new MemberInfo(member));
        }
    }

    public Iterator<MemberInfo> iterator() {
        return members.iterator();
    }

    public void close() {
        members.clear();
    }

    /**
     * One member of the directory.
     */
    public static class MemberInfo {
        private final String name;

        MemberInfo(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
