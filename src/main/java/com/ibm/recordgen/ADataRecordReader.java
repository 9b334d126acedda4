package com.ibm.recordgen;

import com.ibm.jzos.ZFile;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads ASMAOUT library member, ADATA output file, individual member of a PDS
 * or individual z/OS sequential dataset.
 *
 */
public class ADataRecordReader {
	static final String COPYRIGHT = "Copyright Example Corp. All Rights Reserved."; //$NON-NLS-1$

	private String filename;
	private ZFile zfile;
	private byte[] zfilebuf;
	private DataInputStream dataInputStream;
	private boolean dataIncludesRDWs = false;

	/**
	 * Create a reader for fully qualified file name or PDS1/PDS2/ADATAOUT(MEMBER).
	 */
	public ADataRecordReader(final String filename) {
		this.filename = filename;
	}

	/**
	 * @return a new ADataRecord or null on end-of-file.
	 * @throws IOException
	 */
	public ADataRecord readRecord() throws IOException {
		byte[] bytes = null;
		try {
			bytes = readRecordBytes();
		}
		catch(EOFException ee) {
			cleanup();
			return null;
		}
		
		ADataRecord record = new ADataRecord(bytes);
		if (record.getCONT() == ADataRecord.ADATA_ISCONT) {
			// The recursion combines a chain of continued records from the tail first, so each
			// record absorbs everything after it.
			ADataRecord contRec = readRecord();
			combine(record, contRec);
		}
		return record;
	}
	
	/**
	 * Closes the file or dataset, for a caller that stops reading before end-of-file.
	 */
	public void close() {
		cleanup();
	}

	private void cleanup() {
		try {
			if (dataInputStream != null) {
				dataInputStream.close();
			}
			if (zfile != null) {
				zfile.close();
			}
		}
		catch(IOException ioe) {
		}
	}
	
	private void combine(final ADataRecord rec, final ADataRecord contRec) {
		// Only the first header is kept. For example, data lengths 100 and 50 give a 12 + 150 =
		// 162 byte buffer, and the continuation's own 12-byte header is skipped.
		int newbuflen = ADataRecord.ADATA_EQU_LEN + rec.getDATA_LEN() + contRec.getDATA_LEN();
		byte[] newbuf = new byte[newbuflen];
		System.arraycopy(rec.getBytes(), 0, newbuf, 0, ADataRecord.ADATA_EQU_LEN + rec.getDATA_LEN());
		System.arraycopy(contRec.getBytes(), ADataRecord.ADATA_EQU_LEN, newbuf, ADataRecord.ADATA_EQU_LEN + rec.getDATA_LEN(), contRec.getDATA_LEN());
		rec.setBytes(newbuf);
		// The merged length goes into the kept header, so a record that has absorbed its own
		// continuation passes all of it on when it is absorbed in turn.
		rec.setDATA_LEN(newbuflen - ADataRecord.ADATA_EQU_LEN);
		// This clears the flag so the merged record reads as not continued.
		rec.setCONT(ADataRecord.ADATA_NOTCONT);
	}
	
	private byte[] readRecordBytes() throws IOException {
		byte[] bytes = null;
		
		// The source is opened lazily on the first read and is closed at end-of-file, on a ZFile
		// read error or by close().
		if (dataInputStream == null && zfile == null) {
			if (filename.startsWith("//")) { //$NON-NLS-1$
				// Names starting with "//" are read one record per call, so a buffer of LRECL
				// bytes holds any record.
				zfile = new ZFile(filename, "rb,type=record,noseek"); //$NON-NLS-1$
				zfilebuf = new byte[zfile.getLrecl()];
			}
			else {
				dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));
				peekDetectRDWs();
			}
		}

		if (dataInputStream != null) {
			if (dataIncludesRDWs) {
				// The RDW length includes the 4-byte RDW itself, and the second halfword is
				// ignored. For example, a length of 52 leaves 48 record bytes.
				int recLen = dataInputStream.readShort();
				dataInputStream.readShort();
				recLen -= 4;
				
				bytes = new byte[recLen];
				dataInputStream.readFully(bytes, 0, recLen);
			}
			else {
				byte[] headerBytes = new byte[ADataRecord.HEADER_LEN];
				dataInputStream.readFully(headerBytes);

				ADataRecord header = new ADataRecord(headerBytes);
				
				bytes = new byte[ADataRecord.HEADER_LEN + header.getDATA_LEN()];
				System.arraycopy(headerBytes, 0, bytes, 0, headerBytes.length);
				dataInputStream.readFully(bytes, headerBytes.length, header.getDATA_LEN());
			}
		}
		else {
			int nRead;
			try {
				nRead = zfile.read(zfilebuf);
			}
			catch(IOException ioe) {
				cleanup();
				throw ioe;
			}
			if (nRead < 0) {
				throw new EOFException(filename);
			}
			bytes = new byte[nRead];
			System.arraycopy(zfilebuf, 0, bytes, 0, nRead);
		}
		
		return bytes;
	}
	
	private void peekDetectRDWs() throws IOException {
		if (dataInputStream == null) {
			return;
		}
		
		dataInputStream.mark(1);
		byte firstByte = dataInputStream.readByte();
		dataInputStream.reset();
		// A leading zero byte is taken to mean each record is prefixed by an RDW. mark(1) is
		// enough because only one byte is read before reset.
		dataIncludesRDWs = firstByte == 0;
	}
	
}
