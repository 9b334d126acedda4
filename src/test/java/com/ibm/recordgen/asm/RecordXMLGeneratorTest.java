/*
 * Tests the assembler XML route: XML is generated from ADATA for a chosen section, parsed back
 * into a RecordSpec, written with each statement's source lines once, and moved comment lines land
 * before their declaration. RecordSpecBuilder's DSECT names and its dump of the ADATA records to
 * stderr are checked too.
 */
package com.ibm.recordgen.asm;

import static com.ibm.recordgen.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordXMLGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void adataGivesXmlThatReadsBack() throws Exception {
		File xml = new File(tmp.getRoot(), "ord.xml");
		// The section is given in lower case and still selects ORDPGM.
		stderrOf(() -> RecordXMLGenerator.main(new String[] { "adatafile=" + ASM_ADATA, "section=ordpgm", "outputfile=" + xml }));
		String text = read(xml);
		assertTrue(text.contains("<section name=\"ORDPGM\">"));
		assertTrue(text.contains("<field name=\"ORDPAIR\" sourceStmnt=\"24\" offset=\"18\" byteLength=\"2\" operandIndex=\"1\" typeAttr=\"P\" dupCount=\"1\"></field>"));
		assertFalse(text.contains("CUSTID"));

		RecordSpec spec = new RecordSpecXMLParser().process(ASM_XML);
		assertEquals("CUSTMAP", spec.getSectionName());
		List<String> elements = new ArrayList<String>();
		for (Iterator<ElementSpec> i = spec.elementSpecIterator(); i.hasNext(); ) {
			ElementSpec e = i.next();
			elements.add(e.getLabel() + (e instanceof ConstantSpec ? "=" + ((ConstantSpec) e).getValue() : "@" + ((FieldSpec) e).getField().getOffset()));
		}
		// Constants show their value and fields their offset: CUST#NO shares 105 with CUSTKEY,
		// CUST@REG is at 109 inside it, CUSTACT is 128 and CUSTTYP is the character R.
		assertEquals("[CUSTMAP=0, CUSTID@0, CUSTBAL@8, CUSTCNT@14, CUSTFLG@16, CUSTACT=128, CUSTLIM@20, CUSTRATE@24,"
				+ " CUSTTOT@32, CUSTZON@40, CUSTADR@45, CUSTKEY@105, CUST#NO@105, CUST@REG@109, CUSTTYP=R, CUSTLEN=117, CUSTEND=117]",
				elements.toString());
	}

	@Test
	public void aSecondOperandWritesItsSourceLinesOnce() throws Exception {
		File xml = new File(tmp.getRoot(), "pair.xml");
		// One field, the operand at index 1 of a statement that declares two operands, and its
		// source line holds both.
		write(xml, "<section name=\"S\"><field name=\"PAIR\" sourceStmnt=\"2\" offset=\"4\" byteLength=\"2\" operandIndex=\"1\""
				+ " typeAttr=\"H\">\nPAIR     DS    F,H\n</field></section>");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		new RecordXMLGenerator(new RecordSpecXMLParser().process(xml.getPath())).generateXmlOn(out);
		// Splitting on the statement text gives two pieces, so the source line appears exactly
		// once in the output.
		assertEquals(2, out.toString("UTF-8").split("DS    F,H").length);
	}

	@Test
	public void commentsPrecedeDeclarationMovesCommentLines() throws Exception {
		File xml = new File(tmp.getRoot(), "cust.xml");
		stderrOf(() -> RecordXMLGenerator.main(new String[] { "adatafile=" + ASM_ADATA, "outputfile=" + xml, "commentsPrecedeDeclaration=true" }));
		// The comment line is written before CUSTLIM's own source line inside CUSTLIM's field.
		assertTrue(read(xml).contains("<field name=\"CUSTLIM\" sourceStmnt=\"9\" offset=\"20\" byteLength=\"4\" operandIndex=\"0\" typeAttr=\"F\" dupCount=\"1\">\n"
				+ "*        The credit limit is in whole dollars\nCUSTLIM  DS    F                   Credit limit\n   </field>"));
	}

	@Test
	public void dsectNamesAndRecordDumpAreAvailableToCallers() throws Exception {
		assertArrayEquals(new String[] { "CUSTMAP" }, RecordSpecBuilder.getDsectNames(ASM_ADATA));
		String err = stderrOf(() -> {
			RecordSpecBuilder builder = new RecordSpecBuilder();
			// With dumpSourceRecords set, process writes the records to stderr: source lines with
			// their statement number (a continued statement gives two lines with the same number),
			// symbol records and DC/DS records.
			builder.setDumpSourceRecords(true);
			builder.process(ASM_ADATA);
		});
		assertTrue(err, err.startsWith("1: *        Customer record map"));
		assertTrue(err, err.contains("\n13: CUSTADR  DS    3CL20               Address lines, three of             X        \n"
				+ "13:                them"));
		// TYPE 0x02 is a DSECT and LOCTR is printed as eight hex digits, as in
		// ADataSymbolRecord.dumpOn.
		assertTrue(err, err.contains("Symbol: CUSTMAP  TYPE=0x02  ESDID=1  LOCTR=0x00000000  ATTR=J\n"));
		assertTrue(err, err.contains("DCDS: TYPE_FLAG=0x80  ESDID=2  OPS_NUM=1 \n  Operand: LOCTR=0x0008  DUP=1  TYPE=F  EXT= \n"
				+ "  Value: BYTE_LEN=4  BIT_LEN=32  Object: 0x00000001\n  Value: BYTE_LEN=4  BIT_LEN=32\n"));
	}
}
