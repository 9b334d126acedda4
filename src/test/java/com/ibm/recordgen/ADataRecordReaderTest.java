/*
 * Checks how ADATA records are read: a file with an RDW before each record gives the same records
 * as one without, continued records are joined into one, and a wrong edition or a short buffer is
 * refused with its message.
 */
package com.ibm.recordgen;

import static com.ibm.recordgen.TestSupport.*;
import static org.junit.Assert.*;

import com.ibm.recordgen.asm.ADataSourceRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ADataRecordReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void recordsReadTheSameWithOrWithoutRdws() throws Exception {
		// The sample gives 88 records once continued ones are joined, and the copy with RDWs must
		// give the same count and the same bytes for each record.
		List<byte[]> plain = readRecords(COBOL_ADATA);
		assertEquals(88, plain.size());
		File withRdws = tmp.newFile();
		Files.write(withRdws.toPath(), withRdws(plain));
		List<byte[]> rdw = readRecords(withRdws.getPath());
		assertEquals(plain.size(), rdw.size());
		for (int i = 0; i < plain.size(); i++) {
			assertArrayEquals(plain.get(i), rdw.get(i));
		}
	}

	@Test
	public void aChainOfContinuedRecordsIsJoinedWhole() throws Exception {
		// the sample's source record for line 13 was written as three continued records
		ADataRecord line13 = new ADataRecord(readRecords(COBOL_ADATA).get(12));
		// After joining, the record is marked not continued and holds 48 + 80 = 128 data bytes, so
		// its buffer is HEADER_LEN + 128 bytes long.
		assertEquals(ADataRecord.ADATA_NOTCONT, line13.getCONT());
		assertEquals(48 + 80, line13.getDATA_LEN());
		assertEquals(ADataRecord.HEADER_LEN + 48 + 80, line13.getBytes().length);
		assertEquals(13, new com.ibm.recordgen.cobol.ADataSourceRecord(line13.getBytes()).getLineNum());
		assertTrue(new com.ibm.recordgen.cobol.ADataSourceRecord(line13.getBytes()).getSourceRecord()
				.startsWith("001300     05  CUST-PHONE-PARTS REDEFINES CUST-PHONE."));
	}

	@Test
	public void wrongEditionsAndShortBuffersAreRefused() throws Exception {
		byte[] rec = new byte[ADataSourceRecord.ADSRC_EQU_LEN];
		// Byte 5 is set to edition 2 in a buffer of full length, so the edition check fails rather
		// than the length check.
		rec[5] = 2;
		try {
			new ADataSourceRecord(rec);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("ADATA record edition 1 expected, but the record has edition 2", e.getMessage());
		}
		try {
			new ADataRecord(new byte[ADataRecord.HEADER_LEN - 1]);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Buffer is too short for the record", e.getMessage());
		}
	}
}
