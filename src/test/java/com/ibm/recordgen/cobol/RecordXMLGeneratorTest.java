/*
 * Tests XML written by RecordXMLGenerator and read back by RecordSpecTreeXMLParser. The generator
 * runs through main with key=value arguments, or directly on a parsed tree. The tests cover
 * attribute forms, a tree that reads back identical to the ADATA-built one, a wide binary field,
 * ODO references written as symbol ids, and the parser's errors.
 */
package com.ibm.recordgen.cobol;

import static com.ibm.recordgen.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.xml.stream.XMLStreamException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordXMLGeneratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void adataGivesXmlThatReadsBackToTheSameTree() throws Exception {
		File xml = new File(tmp.getRoot(), "cust.xml");
		// stderrOf captures and drops whatever main writes to standard error.
		stderrOf(() -> RecordXMLGenerator.main(new String[] { "adatafile=" + COBOL_ADATA, "outputfile=" + xml }));
		String text = read(xml);
		assertTrue(text.contains("<group symbol=\"CUSTOMER-RECORD\" level=\"1\""));
		// A level-88 condition has size 0 and keeps its VALUE literal with its quotes.
		assertTrue(text.contains("<condition symbol=\"CUST-RETAIL\" level=\"88\" symbolId=\"6\" size=\"0\" sourceStmt=\"10\" offset=\"0\" value=\"'R'\">"));
		// The redefines attribute holds the symbol id 8 of the redefined item, not its name.
		assertTrue(text.contains("<group symbol=\"CUST-PHONE-PARTS\" level=\"5\" symbolId=\"9\" size=\"10\" sourceStmt=\"13\" offset=\"27\" redefines=\"8\">"));
		assertTrue(text.contains("<renameRange symbol=\"CUST-KEY\""));
		assertTrue(text.contains("fieldType=\"Binary\" precision=\"5\" scale=\"2\" signed=\"true\""));

		// For the round trip, the parsed tree's dump must equal the dump of the tree built
		// straight from the ADATA.
		StorageSpec tree = new RecordSpecTreeXMLParser().process(xml.getPath());
		StringBuilder fromXml = new StringBuilder();
		java.io.StringWriter w = new java.io.StringWriter();
		tree.dumpOn(w);
		fromXml.append(w);
		w = new java.io.StringWriter();
		new RecordSpecTreeBuilder().process(COBOL_ADATA).dumpOn(w);
		assertEquals(w.toString(), fromXml.toString());
	}

	@Test
	public void aBinaryFieldBeyondALongIsWrittenWhole() throws Exception {
		File xml = new File(tmp.getRoot(), "big.xml");
		// The binary field has precision 20, more digits than a long can hold.
		write(xml, "<group symbol=\"G\" level=\"1\" symbolId=\"1\" offset=\"0\">"
				+ "<field symbol=\"F\" level=\"5\" symbolId=\"2\" offset=\"0\" fieldType=\"Binary\" precision=\"20\" signed=\"false\"/></group>");
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		new RecordXMLGenerator(new RecordSpecTreeXMLParser().process(xml.getPath())).generateXmlOn(out);
		// The output fills in scale 0, which the input left out.
		assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("fieldType=\"Binary\" precision=\"20\" scale=\"0\" signed=\"false\""));
	}

	@Test
	public void occursDependingOnIsWrittenById() throws Exception {
		File xml = new File(tmp.getRoot(), "order.xml");
		stderrOf(() -> RecordXMLGenerator.main(new String[] { "adatafile=" + COBOL_ADATA, "symbol=order-record", "outputfile=" + xml }));
		String text = read(xml);
		// The ODO object and the variable-location offset are both written as symbol ids.
		assertTrue(text.contains("occursMin=\"1\" occursMax=\"10\" occursDependingOn=\"36\""));
		assertTrue(text.contains("offset=\"0\" offsetDependingOn=\"37\" varLoc=\"true\""));
		assertTrue(new RecordSpecTreeXMLParser().process(xml.getPath()).containsOdo());
	}

	@Test
	public void xmlThatNamesNoKnownElementOrIdIsRefused() throws Exception {
		File bad = new File(tmp.getRoot(), "bad.xml");
		// An unknown root element is refused with its name in the message.
		write(bad, "<record/>");
		try {
			new RecordSpecTreeXMLParser().process(bad.getPath());
			fail();
		} catch (XMLStreamException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unexpected element: record"));
		}
		// The redefines id 9 names no element in this document, so parsing fails.
		write(bad, "<group symbol=\"G\" level=\"1\" symbolId=\"1\" offset=\"0\">"
				+ "<field symbol=\"F\" level=\"5\" symbolId=\"2\" offset=\"0\" redefines=\"9\" fieldType=\"String\" length=\"1\"/></group>");
		try {
			new RecordSpecTreeXMLParser().process(bad.getPath());
			fail();
		} catch (XMLStreamException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Symbol id 9 does not name a group or field"));
		}
	}
}
