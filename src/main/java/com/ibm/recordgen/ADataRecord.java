package com.ibm.recordgen;

import com.ibm.jzos.ByteUtil;
import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BinaryAsIntField;

import java.io.IOException;
import java.io.Writer;

/**
 * Common prefix for all A-data segments versions.
 *
 */
public class ADataRecord {
	static final String COPYRIGHT = "Copyright Example Corp. All Rights Reserved."; //$NON-NLS-1$

	public static final int HEADER_LEN = 12;
	protected byte[] bytes;
	protected static final AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();

	/*
	 * Architecture version, S1
	 */
	protected static final BinaryAsIntField _ADATA_VERSION = (BinaryAsIntField) factory.getBinaryField(1, true);
	public static final int ADATA_VERASM = 0x16; 

	/*
	 * Record type, unsigned 2 bytes
	 */
	protected static final BinaryAsIntField _ADATA_RECTYPE = (BinaryAsIntField) factory.getBinaryField(2, false);

	/*
	 * Architecture level, S1
	 */
	protected static final BinaryAsIntField _ADATA_LEVEL = (BinaryAsIntField) factory.getBinaryField(1, true);
	public static final int ADATA_L1 = 1;
	public static final int ADATA_L2 = 2;
	public static final int ADATA_L3 = 3;
	public static final int ADATA_LVL = ADATA_L3;

	/*
	 * B'0'- not continued, B'1'- is continued
	 */
	protected static final BinaryAsIntField _ADATA_CONT = (BinaryAsIntField) factory.getBinaryField(1, false);
	public static final int ADATA_NOTCONT = 0;
	public static final int ADATA_ISCONT = 1;

	/*
	 * Record edition, S1
	 */
	protected static final BinaryAsIntField _ADATA_EDITION = (BinaryAsIntField) factory.getBinaryField(1, true); 

	/*
	 * Length of the data following the header, S2
	 */
	protected static final BinaryAsIntField _ADATA_DATA_LEN; 
	static {
		// Skip the 4 byte flags field
		factory.getBinaryField(4, false);
		// This lands at offset 10 only because the unnamed 4-byte call above advanced the factory
		// first. Static initializers run in textual order.
		_ADATA_DATA_LEN = (BinaryAsIntField) factory.getBinaryField(2, true); 
	}
	/**
	 * Field offsets come from the shared factory in declaration order, so this is the running
	 * total 1+2+1+1+1+4+2 = 12, the same as HEADER_LEN. Reordering or adding field declarations
	 * moves every later offset.
	 */
	public static final int ADATA_EQU_LEN = factory.getOffset(); 
	
	/**
	 * Create an ADataRecord base on the provided byte array.
	 * The referenced byte array is not copied.
	 */
	public ADataRecord(final byte[] buffer) {
		setBytes(buffer);

		// This runs inside the constructor, so a subclass override runs before the subclass's own
		// fields are set and must return a constant. A value of zero or less skips the edition
		// check.
		int expectedEdition = getSupportedEdition();
		if (expectedEdition > 0) {
			if (getEDITION() != expectedEdition) {
				String msg = String.format(Messages.getString("ADataRecord.ExpectedRecordEdition"), expectedEdition, getEDITION()); //$NON-NLS-1$
				throw new IllegalArgumentException(msg);
			}
		}
	}

	/**
	 * Return the ADATA edition supported by this record
	 */
	public int getSupportedEdition() {
		// Override in sub-class
		return -1;
	}

	/**
	 * Retrieves the internal byte array - reference copy
	 */
	public byte[] getBytes() {
		return bytes;
	}
	
	/**
	 * Sets the data for this record. A reference copy is made.
	 */
	public void setBytes(final byte[] buffer) {
		// Only the 12-byte header is required here. DATA_LEN is not compared with the buffer
		// length.
		if (buffer.length < HEADER_LEN) {
			throw new IllegalArgumentException(Messages.getString("Common.BufferLength")); //$NON-NLS-1$
		}
		this.bytes = buffer;
	}
	
	public int getVERSION() {
		return _ADATA_VERSION.getInt(bytes);
	}
	
	public int getRECTYPE() {
		return _ADATA_RECTYPE.getInt(bytes);
	}
	
	public int getLEVEL() {
		return _ADATA_LEVEL.getInt(bytes);
	}

	public int getCONT() {
		return _ADATA_CONT.getInt(bytes);
	}
	public void setCONT(final int value) {
		_ADATA_CONT.putInt(value, bytes);
	}
	
	public int getEDITION() {
		return _ADATA_EDITION.getInt(bytes);
	}
	
	public int getDATA_LEN() {
		return _ADATA_DATA_LEN.getInt(bytes);
	}
	public void setDATA_LEN(final int value) {
		_ADATA_DATA_LEN.putInt(value, bytes);
	}

	public void dumpOn(final Writer wtr) throws IOException {
		String label = getClass().getName();
		int i = label.lastIndexOf('.');
		label = label.substring(i+1);
		// The dump covers the header plus the declared data length, 32 bytes per line. For
		// example, DATA_LEN 20 dumps 12 + 20 = 32 bytes.
		ByteUtil.dumpHex(label, bytes, 0, ADATA_EQU_LEN + getDATA_LEN(), 32, wtr);
	}

	
}
