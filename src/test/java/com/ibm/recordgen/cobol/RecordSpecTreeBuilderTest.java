/*
 * Tests RecordSpecTreeBuilder against the shared COBOL_ADATA file from TestSupport. The tests
 * cover the text dump of the built tree, picking the root record by symbol name, the
 * ignore-OCCURS-1 option, stopping after the root record, the error when no root is found, and the
 * hex dump of source records to standard error. Most checks search the output of dumpOn, which
 * writes the source lines and then one line per element giving its spec kind, offset and length.
 */
package com.ibm.recordgen.cobol;

import static com.ibm.recordgen.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.recordgen.ADataRecord;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordSpecTreeBuilderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs the given builder, with whatever options it carries, over COBOL_ADATA and returns the
	 * dump text for the tests to search.
	 */
	private static String dump(RecordSpecTreeBuilder builder) throws Exception {
		StringWriter w = new StringWriter();
		builder.process(COBOL_ADATA).dumpOn(w);
		return w.toString();
	}

	@Test
	public void dumpShowsSourceLinesAndOneLinePerElement() throws Exception {
		String dump = dump(new RecordSpecTreeBuilder());
		// With no symbol chosen, the root is CUSTOMER-RECORD at offset 0 with length 222. The dots
		// before a name match its level number: one for 01, five for 05.
		assertTrue(dump, dump.startsWith("\n\n 01  CUSTOMER-RECORD.\n.CUSTOMER-RECORD GroupSpec (+0,222)\n"));
		assertTrue(dump.contains("\n     05  CUST-ID             PIC 9(6).\n.....CUST-ID FieldSpec (+0,6) ExternalDecimalAsIntField\n"));
		assertTrue(dump.contains("* Contacts, one per shift\n     05  CONTACT OCCURS 2 TIMES.\n.....CONTACT GroupSpec (+156,24) [Occurs: 2] \n"));
		assertTrue(dump.contains(".....CUST-PHONE-PARTS GroupSpec (+27,10) [Redefines CUST-PHONE ] \n"));
		assertTrue(dump.contains(".....FILLER_1 FieldSpec (+206,4) StringField\n"));
		assertTrue(dump.contains("Renames From: CUST-ID To: CUST-NAME"));
		assertFalse(dump.contains("ORDER-RECORD"));
	}

	@Test
	public void symbolSelectsTheRecordAndOptionsApply() throws Exception {
		RecordSpecTreeBuilder builder = new RecordSpecTreeBuilder();
		// The mixed-case name still selects ORDER-RECORD.
		builder.setSelectedSymbolName("Order-Record");
		String dump = dump(builder);
		// This record holds an OCCURS DEPENDING ON group, and its length shows as -1.
		assertTrue(dump, dump.contains(".ORDER-RECORD GroupSpec (+0,-1)"));
		assertTrue(dump.contains("     05  ORDER-LINE OCCURS 1 TO 10 TIMES\n             DEPENDING ON LINE-COUNT.\n"
				+ ".....ORDER-LINE GroupSpec (+10,9) [ ODO: {1,10} Object: LINE-COUNT] \n"));
		// ORDER-NOTE follows the variable group, so its offset is shown relative to ORDER-LINE.
		assertTrue(dump.contains(".....ORDER-NOTE FieldSpec (+10->ORDER-LINE+0,20) StringField"));

		builder = new RecordSpecTreeBuilder();
		// With this option set, ALT-PHONE is dumped as a plain FieldSpec at offset 146.
		builder.setIgnoreOccurs1(true);
		assertTrue(dump(builder).contains(".....ALT-PHONE FieldSpec (+146,10) StringField"));
	}

	@Test
	public void recordsAfterTheRootAreNotBuilt() throws Exception {
		// ORDER-LINE, in the record after the root, now depends on ORDER-COUNT (id 16) in the root
		List<byte[]> records = readRecords(COBOL_ADATA);
		for (byte[] rec : records) {
			// Only the symbol record with id 37 gets its ODO object id rewritten, to 16.
			if (new ADataRecord(rec).getRECTYPE() == ADataSymbolRecord.ADATA_RECSYM && new ADataSymbolRecord(rec).getSymbolId() == 37) {
				ADataSymbolRecord.ODO_SYMBOL_ID.putInt(16, rec);
			}
		}
		// The patched records get their RDWs back and are written to a temp file, because process
		// reads from a path.
		File adata = tmp.newFile();
		Files.write(adata.toPath(), withRdws(records));
		RecordSpecTreeBuilder builder = new RecordSpecTreeBuilder();
		builder.process(adata.getPath());
		// Symbol 34 was never built, and the root's ORDER-COUNT is not marked as an ODO object.
		assertNull(builder.getSpecWithId(34));
		assertFalse(((StorageSpec) builder.getSpecWithId(16)).containsOdoObject());
	}

	@Test
	public void aSymbolThatIsNotThereLeavesNoRoot() throws Exception {
		RecordSpecTreeBuilder builder = new RecordSpecTreeBuilder();
		builder.setSelectedSymbolName("NO-SUCH-RECORD");
		try {
			builder.process(COBOL_ADATA);
			fail();
		} catch (IllegalStateException e) {
			assertEquals("No record (group or field) was found to be the root of the spec tree", e.getMessage());
		}
	}

	@Test
	public void dumpSourceRecordsWritesEachSourceRecordInHex() throws Exception {
		String err = stderrOf(() -> {
			RecordSpecTreeBuilder builder = new RecordSpecTreeBuilder();
			builder.setDumpSourceRecords(true);
			builder.process(COBOL_ADATA);
		});
		// Each record is dumped under an "ADataRecord:" label, 32 bytes per line, and each line
		// starts with its hex offset.
		assertTrue(err, err.startsWith("ADataRecord:\n  +0000  1000380300010000000000800000000100000001000100000000000000000000\n"));
		// the source record of line 13 came in three continued ADATA records and is dumped whole
		assertTrue(err, err.contains("  +0060  C6C9D5C5E240C3E4E2E360D7C8D6D5C54B404040404040404040404040404040\n"));
	}
}
