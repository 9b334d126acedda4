/*
 * Tests the COBOL class generator on the sample ADATA and on small XML layouts. Generated classes
 * are compiled and run through driver bodies that set values, read them back through a second
 * instance on the same buffer, and return the bytes for hex checks. The tests cover OCCURS
 * DEPENDING ON, REDEFINES, condition names, initial values, caching, naming generators, options,
 * argument errors and library input with a failing member.
 */
package com.ibm.recordgen.cobol;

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

	/**
	 * Runs main with the sample ADATA, the given package and a fresh output directory ahead of the
	 * caller's options, and returns that directory.
	 */
	private File generate(String pkg, String... options) throws Exception {
		File dir = tmp.newFolder();
		stderrOf(() -> RecordClassGenerator.main(concat(new String[] { "adatafile=" + COBOL_ADATA, "package=" + pkg,
				"outputDir=" + dir }, options)));
		return dir;
	}

	private static final String COND_XML = "src/test/resources/xml/CONDREC.xml";
	private static final String VAR_XML = "src/test/resources/xml/VARREC.xml";

	/**
	 * Generates the class from the input and options and runs the body of sample.Drive.get() against it.
	 */
	private Object drive(String body, String... inputAndOptions) throws Exception {
		File dir = tmp.newFolder();
		// Only the package and output directory are fixed here; the caller must supply adatafile
		// or xmlfile.
		stderrOf(() -> RecordClassGenerator.main(concat(new String[] { "package=sample", "outputDir=" + dir },
				inputAndOptions)));
		return runDrive(dir, "sample", "  public Object get() {\n" + body + "  }\n");
	}

	@Test
	public void adataGivesClassOfFirstRecord() throws Exception {
		File out = tmp.newFolder();
		RecordClassGenerator rcg = new RecordClassGenerator();
		rcg.setPackageName("sample");
		// processLibrary also takes a single file, which is reported as "Generating from" before
		// the class is written.
		String err = stderrOf(() -> assertTrue(RecordClassGenerator.processLibrary(COBOL_ADATA, out.getPath(), rcg, null)));
		assertTrue(err, err.contains("Generating from " + COBOL_ADATA));
		String java = read(new File(out, "sample/CustomerRecord.java"));
		assertTrue(java.contains("public class CustomerRecord {"));
		assertTrue(java.contains("protected static final StringField CUST_NAME = factory.getStringField(20);"));
		// A condition name becomes a boolean is-method, and a group with OCCURS becomes a nested
		// static class with its own accessors.
		assertTrue(java.contains("public boolean isCustRetail() {"));
		assertTrue(java.contains("public static class Contact {"));
		// Only the first 01 record is generated, so OrderRecord must not appear.
		assertFalse(java.contains("OrderRecord"));
	}

	@Test
	public void xmlGivesTheSameClassAsAdata() throws Exception {
		File fromAdata = generate("sample");
		File fromXml = tmp.newFolder();
		RecordClassGenerator rcg = new RecordClassGenerator();
		rcg.setPackageName("sample");
		stderrOf(() -> assertTrue(RecordClassGenerator.processXMLFile(COBOL_XML, fromXml.getPath(), rcg)));
		assertEquals(withoutTimestamp(read(new File(fromAdata, "sample/CustomerRecord.java"))),
				withoutTimestamp(read(new File(fromXml, "sample/CustomerRecord.java"))));
	}

	@Test
	public void generatedClassReadsAndWritesTheRecord() throws Exception {
		// The default constructor applies the initial values, so before any setter region is 1,
		// isRegionEast is true and the status code is OK.
		Object[] result = (Object[]) drive("    CustomerRecord r = new CustomerRecord();\n"
				+ "    String init = r.getRegion() + \" \" + r.isRegionEast() + \" \" + r.getStatusCode() + \"|\";\n"
				+ "    r.setCustId(123456); r.setCustType(\"R\"); r.setCustPhone(\"5551234567\");\n"
				+ "    r.setAmount_In_CurrentBal(new java.math.BigDecimal(\"-1234.56\")); r.setOrderCount(-5);\n"
				+ "    r.setCreditLimit(12345678901L); r.setDiscountRate(1.0f); r.setLifetimeTotal(-1.0);\n"
				+ "    r.setRiskScore(-0.0125); r.setYtdUnits(-42); r.setAddressLine(1, \"SECOND\");\n"
				+ "    r.getContact(1).setContactExt(77); r.setFeeRate(new java.math.BigDecimal(\"12.34\"));\n"
				+ "    r.setNickname(new byte[] { 0, 65, 0, 66, 0, 67, 0, 68 });\n"
				+ "    CustomerRecord q = new CustomerRecord(r.getByteBuffer());\n"
				+ "    return new Object[] { init + q.getCustId() + \" \" + q.isCustRetail() + \" \" + q.getAreaCode()\n"
				+ "        + \" \" + q.getAmount_In_CurrentBal() + \" \" + q.getOrderCount() + \" \" + q.getCreditLimit()\n"
				+ "        + \" \" + q.getDiscountRate() + \" \" + q.getLifetimeTotal() + \" \" + q.getRiskScore()\n"
				+ "        + \" \" + q.getYtdUnits() + \" \" + q.getAddressLine(1).trim() + \" \" + q.getContact(1).getContactExt()\n"
				+ "        + \" \" + q.getFeeRate() + \" \" + q.getNickname()[7], r.getByteBuffer() };\n",
				"adatafile=" + COBOL_ADATA);
		assertEquals("1 true OK|123456 true 555 -1234.56 -5 12345678901 1.0 -1.0 -0.0125 -42 SECOND 77 12.34 68", result[0]);
		byte[] b = (byte[]) result[1];
		// The record is 222 bytes long.
		assertEquals(222, b.length);
		// CustId 123456 is written unsigned and zoned, F1 to F6, at offset 0.
		assertEquals("F1F2F3F4F5F6", hex(b, 0, 6));
		// -1234.56 is stored as the digits 123456 with sign D in 5 packed bytes at 37; the scale
		// of 2 is not stored.
		assertEquals("000123456D", hex(b, 37, 5));
		// From 47: OrderCount -5 as halfword FFFB, CreditLimit 12345678901 in 8 binary bytes,
		// DiscountRate 1.0 as a short hex float and LifetimeTotal -1.0 as a long hex float.
		assertEquals("FFFB" + "00000002DFDC1C35" + "41100000" + "C110000000000000", hex(b, 47, 22));
		// RiskScore is written in EBCDIC as the text -1.25E-02, which is -0.0125.
		assertEquals("60F14BF2F5C560F0F2", hex(b, 69, 9));
		// YtdUnits -42 is 00042 with a separate trailing minus sign, followed by region 1 as the
		// zoned digits 01 at 84.
		assertEquals("F0F0F0F4F260" + "F0F1", hex(b, 78, 8));
		assertEquals("E2C5C3D6D5C4", hex(b, 116, 6));
		// From 200: contact 1's extension 77 as 0077, status OK, four blanks, then FeeRate 12.34
		// as the binary 1234 (X'4D2'), its scale not stored.
		assertEquals("F0F0F7F7" + "D6D2" + "40404040" + "000004D2", hex(b, 200, 14));
		// The nickname bytes come back unchanged, so byte 7 is 68.
		assertEquals("0041004200430044", hex(b, 214, 8));
	}

	@Test
	public void occursDependingOnPlacesFollowingFieldsAtRunTime() throws Exception {
		// With OCCURS DEPENDING ON no default constructor is generated, so the record is placed in
		// a caller's buffer at an offset.
		File dir = generate("sample", "symbol=ORDER-RECORD", "bufOffset=true", "stringTrim=true");
		String java = read(new File(dir, "sample/OrderRecord.java"));
		assertFalse("no default constructor for a record with ODO", java.contains("public OrderRecord () {"));
		// o is built with false and sets the line count; q, built with true on the same buffer,
		// reads that count, and so finds the order line and the note after the lines.
		Object[] result = (Object[]) runDrive(dir, "sample", "  public Object get() {\n"
				+ "    byte[] buf = new byte[140];\n"
				+ "    OrderRecord o = new OrderRecord(buf, 10, false);\n"
				+ "    o.setOrderId(\"ORD1\"); o.setLineCount(3); o.getOrderLine(2).setQuantity(-12345); o.setOrderNote(\"NOTE\");\n"
				+ "    OrderRecord q = new OrderRecord(buf, 10, true);\n"
				+ "    String s = q.getOrderId() + \" \" + q.getLineCount() + \" \" + q.getOrderLine(2).getQuantity() + \" \" + q.getOrderNote();\n"
				+ "    try { o.setLineCount(4); } catch (IllegalStateException e) { s += \" fixed\"; }\n"
				+ "    try { new OrderRecord(buf, 10, false).getLineCount(); } catch (IllegalStateException e) { s += \" unset\"; }\n"
				+ "    return new Object[] { s, buf };\n"
				+ "  }\n");
		// Once set, the count cannot be changed, and a record built with false throws if its count
		// is read before it is set.
		assertEquals("ORD1 3 -12345 NOTE fixed unset", result[0]);
		byte[] b = (byte[]) result[1];
		assertEquals("12345D", hex(b, 10 + 10 + 2 * 9 + 6, 3));
		assertEquals("D5D6E3C5", hex(b, 10 + 10 + 3 * 9, 4));
	}

	@Test
	public void aRedefinesOfAGroupHoldingTheOdoObjectIsSkipped() throws Exception {
		File xml = tmp.newFile();
		// HDR-RAW redefines HDR, the group holding LINE-COUNT, which is the count of ITEM's OCCURS
		// DEPENDING ON; no accessor must be generated for HDR-RAW.
		write(xml, "<group symbol=\"ORDER\" level=\"1\" symbolId=\"1\" offset=\"0\">\n"
				+ "<group symbol=\"HDR\" level=\"5\" symbolId=\"2\" size=\"10\" offset=\"0\">\n"
				+ "<field symbol=\"ORDER-ID\" level=\"10\" symbolId=\"3\" size=\"8\" offset=\"0\" fieldType=\"String\" length=\"8\"/>\n"
				+ "<field symbol=\"LINE-COUNT\" level=\"10\" symbolId=\"4\" size=\"2\" offset=\"8\" fieldType=\"Binary\" precision=\"4\"/>\n"
				+ "</group>\n"
				+ "<field symbol=\"HDR-RAW\" level=\"5\" symbolId=\"5\" size=\"10\" offset=\"0\" redefines=\"2\" fieldType=\"String\" length=\"10\"/>\n"
				+ "<field symbol=\"ITEM\" level=\"5\" symbolId=\"6\" size=\"4\" offset=\"10\" occursMin=\"1\" occursMax=\"5\""
				+ " occursDependingOn=\"4\" fieldType=\"String\" length=\"4\"/>\n"
				+ "</group>\n");
		File dir = tmp.newFolder();
		stderrOf(() -> assertTrue(RecordClassGenerator.processXMLFile(xml.getPath(), dir.getPath(), new RecordClassGenerator())));
		String java = read(new File(dir, "mypackage/Order.java"));
		assertTrue(java.contains("public int getLineCount() {"));
		assertTrue(java.contains("public String getItem(int _arrayIndex) {"));
		assertFalse(java.contains("HDR_RAW"));
	}

	@Test
	public void genSettersFalseStillSetsInitialValuesAndPlacesItemsAfterAnOdo() throws Exception {
		// With genSetters=false the constructor still sets the initial values: region 01 at 84,
		// and at 204 status OK followed by blanks.
		byte[] b = (byte[]) drive("    return new CustomerRecord().getByteBuffer();\n", "adatafile=" + COBOL_ADATA, "genSetters=false");
		assertEquals("F0F1", hex(b, 84, 2));
		assertEquals("D6D2" + "40404040", hex(b, 204, 6));
		// setInitialValues writes ZZZZ into the tail code, which lies after the three text bytes
		// at offset 5.
		Object[] result = (Object[]) drive("    " + VAR_REC_TXT_ABC + " v.setInitialValues();\n"
				+ "    return new Object[] { v.getTailCode(), b };\n", "xmlfile=" + VAR_XML, "genSetters=false");
		assertEquals("ZZZZ", result[0]);
		// The count and text ABC stay in bytes 0 to 4, and the tail's initial value fills 5 to 8.
		assertEquals("F0F3C1C2C3" + "E9E9E9E9", hex((byte[]) result[1], 0, 9));
	}

	/**
	 * @return the condition's answers on the record that setup makes, before and after change
	 */
	private Object condition(String xml, String setup, String condition, String change) throws Exception {
		// Evaluates the condition, applies the change and evaluates it again, returning the two
		// answers separated by a space.
		return drive("    " + setup + "\n    String s = " + condition + " + \" \";\n    " + change
				+ ";\n    return s + " + condition + ";\n", "xmlfile=" + xml);
	}

	/**
	 * A record of all EBCDIC blanks, X'40', the value the conditions below test for.
	 */
	private static final String BLANK_COND_REC = "byte[] b = new byte[CondRec.COND_REC_len];"
			+ " java.util.Arrays.fill(b, (byte) 0x40); CondRec r = new CondRec(b);";

	/** TXT-LEN 03 and TXT ABC, so that the items after TXT start at offset 5 */
	private static final String VAR_REC_TXT_ABC = "byte[] b = new byte[9]; java.util.Arrays.fill(b, (byte) 0x40);"
			+ " b[0] = (byte) 0xF0; b[1] = (byte) 0xF3; b[2] = (byte) 0xC1; b[3] = (byte) 0xC2; b[4] = (byte) 0xC3;"
			+ " VarRec v = new VarRec(b, true);";

	@Test
	public void aConditionOnTheRecordItselfTestsTheWholeRecord() throws Exception {
		// The condition on the record is true while all of it is blank and false once the key
		// holds K.
		assertEquals("true false", condition(COND_XML, BLANK_COND_REC, "r.isCondEmpty()", "r.setCondKey(\"K\")"));
	}

	@Test
	public void aConditionOnAnOccursGroupTestsEachElement() throws Exception {
		// Both slots start free; setting slot 1's id makes only slot 1 not free, so each element
		// is tested on its own bytes.
		assertEquals("true true true false", condition(COND_XML, BLANK_COND_REC,
				"r.getSlot(0).isSlotFree() + \" \" + r.getSlot(1).isSlotFree()", "r.getSlot(1).setSlotId(\"S1\")"));
	}

	@Test
	public void aConditionOnAGroupAfterAnOdoReadsWhereTheCountPutsIt() throws Exception {
		// TAIL lies at offset 5 because the count is 3, and the condition reads it there.
		assertEquals("true false", condition(VAR_XML, VAR_REC_TXT_ABC, "v.isTailBlank()", "v.setTailCode(\"T\")"));
	}

	@Test
	public void aConditionOnAScaledFieldComparesTheValue() throws Exception {
		// 10.00 meets the condition and 10.01 does not, so the scaled value is compared and not
		// the raw digits.
		assertEquals("true false", condition(COND_XML, "CondRec r = new CondRec(); r.setAmt(new java.math.BigDecimal(\"10.00\"));",
				"r.isAmtTen()", "r.setAmt(new java.math.BigDecimal(\"10.01\"))"));
	}

	@Test
	public void quotesInAValueKeepTheirKindAndADoubledDelimiterIsOne() throws Exception {
		byte[] b = (byte[]) drive("    return new CondRec().getByteBuffer();\n", "xmlfile=" + COND_XML);
		// At 16, a value IT'S in apostrophes keeps its apostrophe, X'7D', padded with blanks, and
		// two values give A"B with one X'7F' each.
		assertEquals("C9E37DE24040" + "C17FC2" + "C17FC2", hex(b, 16, 12));
	}

	@Test
	public void cachedGettersKeepTheirValueAndUncachedOnesReread() throws Exception {
		// The two packages are generated separately and moved under one directory so that one
		// driver can use both.
		File dir = generate("cached");
		File uncached = generate("uncached", "genCache=false", "preInitialize=true");
		Files.move(new File(uncached, "uncached").toPath(), new File(dir, "uncached").toPath());
		// genCache=false generates no field to hold the region once it has been read.
		assertFalse(read(new File(dir, "uncached/CustomerRecord.java")).contains("protected Integer region;"));
		// Another instance writes 2 to the same buffer: the cached class still returns its kept 1
		// and the uncached one rereads 2; preInitialize=true leaves the name as 20 blanks.
		assertEquals("1 1 [                    ] 1 2", runDrive(dir, null, "  public Object get() {\n"
				+ "    cached.CustomerRecord c = new cached.CustomerRecord();\n"
				+ "    uncached.CustomerRecord u = new uncached.CustomerRecord();\n"
				+ "    String s = c.getRegion() + \" \" + u.getRegion() + \" [\" + u.getCustName() + \"]\";\n"
				+ "    new cached.CustomerRecord(c.getByteBuffer()).setRegion(2);\n"
				+ "    new uncached.CustomerRecord(u.getByteBuffer()).setRegion(2);\n"
				+ "    return s + \" \" + c.getRegion() + \" \" + u.getRegion();\n"
				+ "  }\n"));
	}

	@Test
	public void namesFollowTheNameGeneratorAndQualifyNonUniqueSymbols() throws Exception {
		String plain = read(new File(generate("p"), "p/CustomerRecord.java"));
		assertTrue(plain.contains("public BigDecimal getAmount_In_CurrentBal() {"));
		assertTrue(plain.contains("AMOUNT_In_PRIOR_BAL = factory.getPackedDecimalAsBigDecimalField(9, 2, true);"));
		// JavaNameGenerator2 keeps the upper-case names with underscores for fields and accessors,
		// while the class name stays CustomerRecord.
		String underscored = read(new File(generate("p",
				"nameGenerator=com.ibm.recordgen.cobol.JavaNameGenerator2"), "p/CustomerRecord.java"));
		assertTrue(underscored.contains("public int getCUST_ID() {"));
		assertTrue(underscored.contains("protected Integer cust_id;"));
		assertTrue(underscored.contains("public BigDecimal getAMOUNT_In_CURRENT_BAL() {"));
		assertTrue(underscored.contains("public class CustomerRecord {"));
	}

	@Test
	public void optionsShapeTheGeneratedClass() throws Exception {
		// ignoreOccurs1 turns ALT-PHONE into a plain getter, genProtectedFields=false makes the
		// fields public, and stringEncoding is set on the factory in a static block.
		String java = read(new File(generate("p", "ignoreOccurs1=true", "genSetters=false",
				"genProtectedFields=false", "genAccessorJavadoc=true", "stringEncoding=Cp037"), "p/CustomerRecord.java"));
		assertTrue(java.contains("public String getAltPhone() {"));
		assertFalse(java.contains("public void setCustId("));
		assertTrue(java.contains("public static final StringField CUST_NAME"));
		assertTrue(java.contains("static { factory.setStringEncoding(\"Cp037\"); }"));
		// genAccessorJavadoc puts the item's source line in a <pre> comment before its getter.
		assertTrue(java.contains("/** <pre>\n\t     05  CUST-ID             PIC 9(6). </pre> */\n\tpublic int getCustId() {"));
	}

	@Test
	public void argumentErrorsAreReported() throws Exception {
		assertRefused("Malformed argument (name=value expected): package", () -> RecordClassGenerator.main(new String[] { "package" }));
		assertRefused("Unrecognized argument: color", () -> RecordClassGenerator.main(new String[] { "color=red" }));
		assertRefused("xmlfile may not be specified with adatafile or symbol", () -> RecordClassGenerator.main(new String[] { "xmlfile=" + COBOL_XML, "symbol=X" }));
		File lib = tmp.newFolder();
		// An empty directory is refused; with two members, main must be given an output directory.
		assertRefused("The library or directory holds no members", () -> RecordClassGenerator.main(new String[] { "adatafile=" + lib }));
		write(new File(lib, "A"), "");
		write(new File(lib, "B"), "");
		assertRefused("An output directory must be specified when adatafile names a library", () -> RecordClassGenerator.main(new String[] { "adatafile=" + lib }));
	}

	@Test
	public void aFailingMemberIsReportedAndTheOthersProcessed() throws Exception {
		// GOOD holds the sample ADATA and BAD holds plain text, which cannot be read as ADATA.
		File lib = tmp.newFolder();
		Files.copy(new File(COBOL_ADATA).toPath(), new File(lib, "GOOD").toPath());
		write(new File(lib, "BAD"), "not an ADATA file");
		File out = tmp.newFolder();
		RecordClassGenerator rcg = new RecordClassGenerator();
		rcg.setClassName("Ignored");
		// The class name and symbol are ignored for a library with a warning, and BAD makes the
		// call return false while GOOD is still generated.
		String err = stderrOf(() -> assertFalse(RecordClassGenerator.processLibrary(lib.getPath(), out.getPath(), rcg, "ORDER-RECORD")));
		assertTrue(err, err.contains("class is ignored when adatafile names a library"));
		assertTrue(err, err.contains("symbol is ignored when adatafile names a library"));
		assertTrue(err, err.contains("Error while processing " + new File(lib, "BAD").getCanonicalPath()));
		assertTrue(new File(out, "mypackage/CustomerRecord.java").exists());

		// processFile returns false and reports an output directory that does not exist.
		String missing = stderrOf(() -> assertFalse(RecordClassGenerator.processFile(COBOL_ADATA, "no/such/dir", rcg, null)));
		assertTrue(missing, missing.contains("Output directory does not exist: no/such/dir"));
	}
}
