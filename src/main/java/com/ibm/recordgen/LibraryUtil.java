/*
 * Builds the list of inputs to process from one name. On z/OS, a name starting with "//" is opened
 * as a partitioned dataset, and each member is returned as a dataset-and-member string. Any other
 * name is a file or a directory, and a directory yields its regular files. If the dataset
 * directory cannot be opened, the name itself becomes the only entry.
 */
package com.ibm.recordgen;

import com.ibm.jzos.PdsDirectory;
import com.ibm.jzos.ZFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LibraryUtil {
	static final String COPYRIGHT = "Copyright Example Corp. All Rights Reserved."; //$NON-NLS-1$

	public static List<String> getLibraryMembers(final String adatafile) throws IOException {
		// The "//" dataset path is taken only when "os.name" contains "z/OS"; elsewhere such a
		// name is looked up as a file or directory.
		boolean onZOS = System.getProperty("os.name").indexOf("z/OS") >= 0; //$NON-NLS-1$ //$NON-NLS-2$
		if (onZOS && adatafile.startsWith("//")) { //$NON-NLS-1$
			return getPDSDatasetAndMembers(adatafile);
		}
		
		return getDirectoryFiles(adatafile);
	}
	
	/**
	 * Replaces leading tilde (~) by the content of the user.home system property.
	 * @param path
	 */
	public static String resolveLeadingTilde(final String path) {
		if (path != null) {
			if (path.startsWith("~")) { //$NON-NLS-1$
				return System.getProperty("user.home", "") + path.substring(1); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return path;
	}
	
	private static String getDatasetAndMemberName(final String dsname, final String member) {
		// A name holding "DD:" in any case keeps its form and only gets the member appended, e.g.
		// "//DD:ADATA" with member MEM1 gives "//DD:ADATA(MEM1)". Other names are fully qualified
		// and quoted.
		if (dsname.toUpperCase().indexOf("DD:") >= 0) { //$NON-NLS-1$
			return dsname + "(" + member + ")"; //$NON-NLS-1$ //$NON-NLS-2$ 
		}
		else {
			String dsn = ZFile.getFullyQualifiedDSN(dsname);
			return "//'" + dsn + "(" + member + ")'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
		}
	}
	
	private static List<String> getDirectoryFiles(final String dirname) throws IOException {
		List<String> answer = new ArrayList<String>();
		
		File d = new File(dirname);
		if (!d.exists()) {
			throw new IllegalArgumentException(String.format(Messages.getString("LibraryUtil.DoesNotExist"), dirname)); //$NON-NLS-1$
		}
		if (d.isDirectory()) {
			File[] files = d.listFiles();
			// Only regular files are added, each by canonical path; subdirectories are not
			// descended into.
			for (int i = 0; i < files.length; ++i) {
				File f = files[i];
				if (f.isFile()) {
					answer.add(f.getCanonicalPath());
				}
			}
		}
		else {
			// A plain file is returned exactly as given, not canonicalized.
			answer.add(dirname);
		}
		
		return answer;
	}
	
	private static List<String> getPDSDatasetAndMembers(final String pdsname) throws IOException {
		List<String> answer = new ArrayList<String>();
		
		PdsDirectory pdsDir = null; 
		try {
			pdsDir = new PdsDirectory(pdsname);
		}
		catch(IOException ioe) {
			// A name whose directory cannot be read, such as a sequential dataset, is returned as
			// the single entry.
			answer.add(pdsname);
			return answer;
		}
		
		try {
			for( Iterator i = pdsDir.iterator(); i.hasNext(); ) {
				PdsDirectory.MemberInfo mem = (PdsDirectory.MemberInfo)i.next();
				answer.add(getDatasetAndMemberName(pdsname, mem.getName()));
			}
		}
		finally {
			// Errors from closing are ignored, so they cannot replace the listing or an exception
			// already thrown.
			try {
				pdsDir.close();
			}
			catch(Throwable e) {

			}
		}
		
		return answer;
	}
	
	
}
