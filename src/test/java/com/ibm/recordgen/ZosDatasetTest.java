/*
 * Runs the generators as on z/OS, with each dataset or DD written as an RDW file under a temporary
 * root. The tests check that the SYSADATA DD is the default input, that a PDS lists into its
 * members, and that XML can be read from a dataset. onZos saves the system properties it
 * overwrites and restore puts them back, so later tests see their own values.
 */
package com.ibm.recordgen;

import static com.ibm.recordgen.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Datasets as the ZFile stand-in maps them to files under the directory named by zos.datasets.
 */
public class ZosDatasetTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String osName;
	private String userName;

	@Before
	public void onZos() {
		// os.name and user.name are saved before being overwritten; user name tester becomes the
		// prefix of an unqualified dataset name such as //ADATA.
		osName = System.getProperty("os.name");
		userName = System.getProperty("user.name");
		System.setProperty("zos.datasets", tmp.getRoot().getPath());
		System.setProperty("os.name", "z/OS");
		System.setProperty("user.name", "tester");
	}

	@After
	public void restore() {
		// No earlier value of zos.datasets is saved, so it is cleared rather than restored.
		System.clearProperty("zos.datasets");
		System.setProperty("os.name", osName);
		System.setProperty("user.name", userName);
	}

	/** Copies the records of a sample with RDWs, as a variable dataset is copied. */
	private File dataset(String path, String sample) throws Exception {
		return dataset(path, readRecords(sample));
	}

	private File dataset(String path, List<byte[]> records) throws Exception {
		// The path is relative to the root: "DD/SYSADATA" holds the DD SYSADATA and
		// "HLQ.ADATA/CUSTMAP" holds member CUSTMAP of HLQ.ADATA; mkdirs makes the DD or PDS
		// directory.
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), withRdws(records));
		return f;
	}

	@Test
	public void defaultAdatafileIsTheSysadataDd() throws Exception {
		dataset("DD/SYSADATA", COBOL_ADATA);
		File xml = tmp.newFile();
		// No adatafile argument is given, so the generator must read DD:SYSADATA, the dataset
		// written just above.
		stderrOf(() -> com.ibm.recordgen.cobol.RecordXMLGenerator.main(new String[] { "outputfile=" + xml }));
		assertTrue(read(xml).contains("<group symbol=\"CUSTOMER-RECORD\""));
	}

	@Test
	public void aPdsIsListedIntoMembers() throws Exception {
		dataset("HLQ.ADATA/CUSTMAP", ASM_ADATA);
		dataset("TESTER.ADATA/CUSTPROG", COBOL_ADATA);
		// A quoted name is used as it stands, an unquoted one gets the user name as its prefix,
		// and a DD name lists as itself with no members.
		assertEquals(Arrays.asList("//'HLQ.ADATA(CUSTMAP)'"), LibraryUtil.getLibraryMembers("//'HLQ.ADATA'"));
		assertEquals(Arrays.asList("//'TESTER.ADATA(CUSTPROG)'"), LibraryUtil.getLibraryMembers("//ADATA"));
		assertEquals(Arrays.asList("//DD:SYSADATA"), LibraryUtil.getLibraryMembers("//DD:SYSADATA"));

		File out = tmp.newFolder();
		com.ibm.recordgen.asm.RecordClassGenerator rcg = new com.ibm.recordgen.asm.RecordClassGenerator();
		stderrOf(() -> assertTrue(com.ibm.recordgen.asm.RecordClassGenerator.processLibrary("//'HLQ.ADATA'", out.getPath(), rcg, null, false)));
		assertTrue(new File(out, "mypackage/Custmap.java").exists());
		com.ibm.recordgen.cobol.RecordClassGenerator crcg = new com.ibm.recordgen.cobol.RecordClassGenerator();
		stderrOf(() -> assertTrue(com.ibm.recordgen.cobol.RecordClassGenerator.processLibrary("//'TESTER.ADATA(CUSTPROG)'", out.getPath(), crcg, null)));
		assertTrue(new File(out, "mypackage/CustomerRecord.java").exists());
	}

	@Test
	public void xmlIsReadFromADataset() throws Exception {
		List<byte[]> lines = new ArrayList<byte[]>();
		// Each XML line becomes one UTF-8 record, so reading the dataset must join the records
		// back into the document.
		for (String line : read(new File(COBOL_XML)).split("\n")) {
			lines.add(line.getBytes("UTF-8"));
		}
		dataset("DD/XMLIN", lines);
		File dir = tmp.newFolder();
		com.ibm.recordgen.cobol.RecordClassGenerator rcg = new com.ibm.recordgen.cobol.RecordClassGenerator();
		stderrOf(() -> assertTrue(com.ibm.recordgen.cobol.RecordClassGenerator.processXMLFile("//DD:XMLIN", dir.getPath(), rcg)));
		assertTrue(read(new File(dir, "mypackage/CustomerRecord.java")).contains("/** <pre>\n\t     05  CUST-ID             PIC 9(6). </pre> */"));
	}
}
