/*
 * Tests the assembler class generator end to end. Java source is generated from the ADATA and XML
 * samples, its text is checked, and small driver bodies are compiled and run against the generated
 * classes to check the values and bytes they read and write. The class from ADATA must match the
 * class from XML apart from the timestamp. Library input, naming options and argument errors are
 * covered as well.
 */
package com.ibm.recordgen.asm;

import static com.ibm.recordgen.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordClassGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String BIG_ADATA = "src/test/resources/adata/asm/BIGNUMS.adata";

	/**
	 * Runs main with the sample ADATA, package p and a fresh output directory ahead of the
	 * caller's options, then returns the source of the named class.
	 */
	private String generate(String className, String... options) throws Exception {
		File dir = tmp.newFolder();
		stderrOf(() -> RecordClassGenerator.main(concat(new String[] { "adatafile=" + ASM_ADATA, "package=p",
				"outputdir=" + dir }, options)));
		return read(new File(dir, "p/" + className + ".java"));
	}

	/**
	 * Goes through processXmlFile or processLibrary instead of main, with package sample; each
	 * call must report success, and the output directory is returned.
	 */
	private File generateFrom(boolean xml, String input) throws Exception {
		File dir = tmp.newFolder();
		RecordClassGenerator rcg = new RecordClassGenerator();
		rcg.setPackageName("sample");
		stderrOf(() -> assertTrue(xml ? RecordClassGenerator.processXmlFile(input, dir.getPath(), rcg)
				: RecordClassGenerator.processLibrary(input, dir.getPath(), rcg, null, false)));
		return dir;
	}

	@Test
	public void adataGivesClassOfFirstSection() throws Exception {
		String java = read(new File(generateFrom(false, ASM_ADATA), "sample/Custmap.java"));
		assertTrue(java.contains("public class Custmap {"));
		// CUSTBAL ends at offset 13, so one byte is skipped to put the halfword CUSTCNT at its
		// aligned offset 14.
		assertTrue(java.contains("\tstatic { factory.incrementOffset(1); } \n\tprotected static final BinaryAsIntField CUSTCNT = factory.getBinaryAsIntField(2, true);"));
		// CUSTADR is declared with a duplication factor of 3, which becomes a count constant.
		assertTrue(java.contains("protected static final int CUSTADR_num = 3;"));
		assertTrue(java.contains("public static final char CUSTTYP = 'R';"));
		// The default length is the largest offset reached, 117, which is also the value of
		// CUSTEND.
		assertTrue(java.contains("public static final int _DEFAULT_LEN = factory.getMaximumOffset(); // 117 bytes"));
		// Only the first section is generated, so ORDID must not appear.
		assertFalse(java.contains("ORDID"));
	}

	@Test
	public void xmlGivesTheSameClassAsAdata() throws Exception {
		assertEquals(withoutTimestamp(read(new File(generateFrom(false, ASM_ADATA), "sample/Custmap.java"))),
				withoutTimestamp(read(new File(generateFrom(true, ASM_XML), "sample/Custmap.java"))));
	}

	@Test
	public void everyMemberOfALibraryGetsTheSameLayout() throws Exception {
		File lib = tmp.newFolder();
		// Both members hold the same ADATA and both produce Custmap.java; the section argument is
		// ignored for a library, with a warning.
		Files.copy(new File(ASM_ADATA).toPath(), new File(lib, "FIRST").toPath());
		Files.copy(new File(ASM_ADATA).toPath(), new File(lib, "SECOND").toPath());
		File dir = tmp.newFolder();
		RecordClassGenerator rcg = new RecordClassGenerator();
		rcg.setPackageName("sample");
		String err = stderrOf(() -> assertTrue(RecordClassGenerator.processLibrary(lib.getPath(), dir.getPath(), rcg, "ORDPGM", true)));
		assertTrue(err, err.contains("section is ignored when adatafile names a library"));
		// Splitting on "Generating from" gives one more piece than the number of messages, so each
		// of the two members is processed once.
		assertEquals(2, err.split("Generating from").length - 1);
		// The <pre> source comments are stripped, so only the declarations must match the class
		// generated from the single file.
		assertEquals(withoutTimestamp(read(new File(generateFrom(false, ASM_ADATA), "sample/Custmap.java")))
				.replaceAll("/\\*\\* <pre>(.|\n)*?</pre> \\*/", ""),
				withoutTimestamp(read(new File(dir, "sample/Custmap.java"))).replaceAll("/\\*\\* <pre>(.|\n)*?</pre> \\*/", ""));
	}

	@Test
	public void generatedClassReadsAndWritesTheSection() throws Exception {
		File dir = tmp.newFolder();
		// bufOffset=true gives a constructor that takes a buffer and an offset; Custmap and then
		// Ordpgm are generated into the same directory.
		stderrOf(() -> RecordClassGenerator.main(new String[] { "adatafile=" + ASM_ADATA, "package=sample",
				"outputdir=" + dir, "bufOffset=true", "stringTrim=true" }));
		stderrOf(() -> RecordClassGenerator.main(new String[] { "adatafile=" + ASM_ADATA, "package=sample",
				"outputdir=" + dir, "bufOffset=true", "section=ORDPGM" }));
		// Custmap sits at offset 3 of a buffer of 3 + 117 bytes, and a second instance q on the
		// same buffer reads back what c wrote.
		Object[] result = (Object[]) runDrive(dir, "sample", "  public Object get() {\n"
				+ "    byte[] buf = new byte[3 + Custmap._DEFAULT_LEN];\n"
				+ "    Custmap c = new Custmap(buf, 3);\n"
				+ "    c.setCustid(\"C1\"); c.setCustbal(-12345); c.setCustcnt(-2); c.setCustflg(0x80);\n"
				+ "    c.setCustlim(100000); c.setCustrate(-1.0f); c.setCusttot(1.0); c.setCustzon(-123);\n"
				+ "    c.setCustadr(2, \"THIRD\");\n"
				+ "    String before = c.getCust_hash_No() + \"|\";\n"
				+ "    c.setCustkey(\"ABCDWXYZ1234\");\n"
				+ "    Custmap q = new Custmap(buf, 3);\n"
				+ "    return new Object[] { before + Custmap._DEFAULT_LEN + \" \" + Custmap.CUSTEND + \" \" + Custmap.CUSTLEN\n"
				+ "        + \" \" + Custmap.CUSTACT + \" \" + Custmap.CUSTTYP + \" \" + c.getCust_hash_No() + \" \" + q.getCust_at_Reg()\n"
				+ "        + \" \" + q.getCustid() + \" \" + q.getCustbal() + \" \" + q.getCustcnt() + \" \" + q.getCustflg()\n"
				+ "        + \" \" + q.getCustrate() + \" \" + q.getCusttot() + \" \" + q.getCustzon() + \" \" + q.getCustadr(2), buf, tokens() };\n"
				+ "  }\n"
				+ "  Object[] tokens() {\n"
				+ "    Ordpgm o = new Ordpgm(new byte[1 + Ordpgm._DEFAULT_LEN], 1);\n"
				+ "    o.setOrdtoks(1, new byte[] { 1, 2, 3, 4, 5, 6 }); o.setOrdtok(new byte[] { 9, 8, 7, 6, 5, 4 });\n"
				+ "    return new Object[] { Ordpgm._DEFAULT_LEN + \" \" + o.getOrdtok()[1] + \" \" + o.getOrdtoks(1)[5]\n"
				+ "        + \" \" + o.getOrdtoks(0)[0], o.getByteBuffer() };\n"
				+ "  }\n");
		// Before CUSTKEY is set, CUST#NO reads four zero bytes; CUST#NO shares offset 105 with
		// CUSTKEY, so afterwards it reads ABCD and CUST@REG at 109 reads WXYZ1234; CUSTACT is
		// X'80' = 128.
		assertEquals("\0\0\0\0|117 117 117 128 R ABCD WXYZ1234 C1 -12345 -2 128 -1.0 1.0 -123 THIRD", result[0]);
		byte[] b = (byte[]) result[1];
		// From offset 0: CUSTID "C1" in EBCDIC padded with blanks to 8, CUSTBAL -12345 packed in 5
		// bytes, one pad byte, CUSTCNT -2 at 14, CUSTFLG X'80' plus 3 bytes, CUSTLIM 100000 at 20,
		// CUSTRATE -1.0 as a short hex float, 4 bytes, CUSTTOT 1.0 as a long hex float at 32, and
		// CUSTZON -123 zoned at 40.
		assertEquals("C3F1404040404040" + "000012345D" + "00" + "FFFE" + "80000000" + "000186A0" + "C1100000"
				+ "00000000" + "4110000000000000" + "F0F0F1F2D3", hex(b, 3, 45));
		// CUSTADR starts at 45 with 20-byte elements, so element 2 is at 45 + 40 = 85.
		assertEquals("E3C8C9D9C4", hex(b, 3 + 45 + 40, 5));
		assertEquals("C1C2C3C4E6E7E8E9F1F2F3F4", hex(b, 3 + 105, 12));
		Object[] tokens = (Object[]) result[2];
		// ORDTOK takes offsets 20 to 25 and ORDTOKS elements 0 and 1 take 26 and 32, ending at 38,
		// the default length; element 0 is left zero.
		assertEquals("38 8 6 0", tokens[0]);
		assertEquals("090807060504" + "000000000000" + "010203040506", hex((byte[]) tokens[1], 1 + 20, 18));
	}

	@Test
	public void characterConstantsOfAQuoteAndABackslashCompile() throws Exception {
		File dir = tmp.newFolder();
		File xml = new File(dir, "big.xml");
		// BIGNUMS is turned into XML first, so the class generated from XML can be compared with
		// the one generated from ADATA.
		stderrOf(() -> RecordXMLGenerator.main(new String[] { "adatafile=" + BIG_ADATA, "outputfile=" + xml }));
		File fromXml = generateFrom(true, xml.getPath());
		stderrOf(() -> RecordClassGenerator.main(new String[] { "adatafile=" + BIG_ADATA, "package=sample", "outputdir=" + dir }));
		assertEquals(withoutTimestamp(read(new File(dir, "sample/Bignums.java"))), withoutTimestamp(read(new File(fromXml, "sample/Bignums.java"))));
		// Q_APOS and Q_BSL hold an apostrophe and a backslash, which must be escaped in the
		// generated char literals for the class to compile.
		assertEquals("'\\", runDrive(dir, "sample", "  public Object get() { return \"\" + Bignums.Q_APOS + Bignums.Q_BSL; }\n"));
	}

	@Test
	public void packedAndZonedFieldsBeyondALongReadAndWrite() throws Exception {
		File dir = tmp.newFolder();
		// The same section is generated into package cached and, with genCache=false, into package
		// uncached.
		stderrOf(() -> RecordClassGenerator.main(new String[] { "adatafile=" + BIG_ADATA, "package=cached", "outputdir=" + dir }));
		stderrOf(() -> RecordClassGenerator.main(new String[] { "adatafile=" + BIG_ADATA, "package=uncached", "outputdir=" + dir,
				"genCache=false" }));
		// u and q work on c's buffer, so a value set through one class is read back through the
		// other.
		Object[] result = (Object[]) runDrive(dir, null, "  public Object get() {\n"
				+ "    java.math.BigInteger v = new java.math.BigInteger(\"-9876543210987654321\");\n"
				+ "    cached.Bignums c = new cached.Bignums();\n"
				+ "    uncached.Bignums u = new uncached.Bignums(c.getByteBuffer());\n"
				+ "    c.setBigP10(v); c.setBigZ19(v); c.setBigPs(1, v); u.setBigPs(0, java.math.BigInteger.TEN);\n"
				+ "    cached.Bignums q = new cached.Bignums(c.getByteBuffer());\n"
				+ "    return new Object[] { u.getBigP10() + \" \" + u.getBigZ19() + \" \" + u.getBigPs(1) + \" \" + q.getBigPs(0)\n"
				+ "        + \" \" + q.getBigP10(), c.getByteBuffer() };\n"
				+ "  }\n");
		// -9876543210987654321 is outside the range of a long, so these fields must be read and
		// written as BigInteger.
		assertEquals("-9876543210987654321 -9876543210987654321 -9876543210987654321 10 -9876543210987654321", result[0]);
		// BigP10 is 19 digits and a sign in 10 packed bytes at 0, BigZ19 is 19 zoned bytes at 10
		// with the sign in the last byte, and BigPs elements 0 (10) and 1 are 10 packed bytes each
		// at 29 and 39, 49 bytes in all.
		assertEquals("9876543210987654321D" + "F9F8F7F6F5F4F3F2F1F0F9F8F7F6F5F4F3F2D1" + "0000000000000000010C" + "9876543210987654321D",
				hex((byte[]) result[1], 0, 49));
	}

	@Test
	public void aSectionThatIsNotThereIsReportedAndNoClassWritten() throws Exception {
		File dir = tmp.newFolder();
		// Section NOPE is not in the ADATA, so the call returns false and no file is written.
		String err = stderrOf(() -> assertFalse(RecordClassGenerator.processLibrary(ASM_ADATA, dir.getPath(), new RecordClassGenerator(), "NOPE", false)));
		assertTrue(err, err.contains("A class name or a section name is needed to name the output file"));
		assertEquals(0, dir.list().length);
	}

	@Test
	public void sectionAndNamingOptionsApply() throws Exception {
		String java = generate("Ordpgm", "section=ORDPGM", "genCache=false");
		// With genCache=false the getter reads the buffer on each call; ORDPAIR's operand at index
		// 1 gets the suffix _1.
		assertTrue(java.contains("public int getOrdpair_1() {\n\t\treturn ORDPAIR_1.getInt(_byteBuffer);"));
		// The section label ORDPGM becomes an int constant at the offset where the section starts.
		assertTrue(java.contains("public static final int ORDPGM = factory.getOffset();"));
		java = generate("CUSTMAP", "camelCaseAccessors=false", "genSetters=false");
		// camelCaseAccessors=false keeps the labels in upper case, and # becomes _hash_.
		assertTrue(java.contains("public String getCUST_hash_NO() {"));
		assertFalse(java.contains("public void set"));
		java = generate("Custmap", "commentsPrecedeDeclaration=true", "genProtectedFields=false", "class=Custmap");
		// With commentsPrecedeDeclaration=true the comment line goes with the CUSTLIM statement
		// after it; without that option it stays with the CUSTACT EQU before it.
		assertTrue(java.contains("/** <pre>\n\t*        The credit limit is in whole dollars\n\tCUSTLIM  DS    F"));
		assertTrue(java.contains("public static final BinaryAsIntField CUSTLIM"));
		java = generate("Custmap");
		assertTrue(java.contains("/** <pre>\n\tCUSTACT  EQU   X'80'               Active flag\n\t*        The credit limit is in whole dollars </pre> */"));
		assertTrue(java.contains("protected static final StringField CUST_HASH_NO = factory.getStringField(4);"));
		// @ is written as a character reference inside the source comment.
		assertTrue(java.contains("CUST&#x0040;REG DS    CL8"));
	}

	@Test
	public void argumentErrorsAreReported() throws Exception {
		assertRefused("xmlfile and adatafile are mutually exclusive", () -> RecordClassGenerator.main(new String[] { "xmlfile=" + ASM_XML, "adatafile=" + ASM_ADATA }));
		assertRefused("section may not be specified with xmlfile", () -> RecordClassGenerator.main(new String[] { "xmlfile=" + ASM_XML, "section=CUSTMAP" }));
		assertRefused("commentsPrecedeDeclaration may not be specified with xmlfile", () -> RecordClassGenerator.main(new String[] { "xmlfile=" + ASM_XML,
				"commentsPrecedeDeclaration=true" }));
		assertRefused("Unrecognized argument: sections", () -> RecordClassGenerator.main(new String[] { "sections=A" }));
	}
}
