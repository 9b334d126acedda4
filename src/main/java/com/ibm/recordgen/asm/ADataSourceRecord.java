package com.ibm.recordgen.asm;

import com.ibm.recordgen.Messages;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.StringField;
import com.ibm.recordgen.ADataRecord;

import java.io.IOException;
import java.io.Writer;

/**
 * Source record: a fixed part ending at ADSRC_EQU_LEN, then variable-length name and text areas
 * located through offsets in the record. It can be linked to a continuation, a DC/DS record and a
 * symbol record, each possibly null.
 */
public class ADataSourceRecord extends ADataRecord
{
    static final String COPYRIGHT="Licensed Materials - Property of IBM "+
    "5655-CI2 (c) Copyright IBM Corp. 2007, 2017 All Rights Reserved. "+
    "US Government Users Restricted Rights - Use, duplication or disclosure "+
    "restricted by GSA ADP Schedule Contract with IBM Corp.";
    

    // Reference to its continuation (if set)
    private ADataSourceRecord _continuationRecord;
    // Reference to the DCDS record (if any)
    private ADataDCDSRecord _dcdsRecord = null; // possibly null
    // Reference to the Symbol record (if any)
    private ADataSymbolRecord _symbolRecord = null; // possibly null
    // Class fields
    public static final int HEADER_LEN = 140;
    public static final int ADATA_RECSOURCE= 0x30;
    public static final int ADATA_EDNSOURCE= 0x01;
    protected static final BinaryAsIntField _ADSRC_ESDID;
    protected static final BinaryAsIntField _ADSRC_STMT;

    /*
     * Cached STMT value, read from the record on first access.
     * @see getSTMT
     */
    private Integer _stmt;

    protected static final BinaryAsIntField _ADSRC_INPUT_REC;
    protected static final BinaryAsIntField _ADSRC_PARENT_REC;
    protected static final BinaryAsIntField _ADSRC_INPUT_NUM;
    protected static final BinaryAsIntField _ADSRC_PARENT_NUM;
    protected static final BinaryAsIntField _ADSRC_LOCTR;
    protected static final BinaryAsIntField _ADSRC_REC_ORIGIN;
    /**
     * Origin codes are compared as whole values, not bit masks.
     */
    public static final int ADSRC_REC_PINP = 1;
    public static final int ADSRC_REC_MACGEN = 2;
    public static final int ADSRC_REC_MAC = 3;
    public static final int ADSRC_REC_AINSERT = 5;
    protected static final BinaryAsIntField _ADSRC_PARENT_ORIGIN;
    /**
     * Print flags are single bits in one byte and may be combined.
     */
    public static final int ADSRC_PRINT_GEN = 0x80;
    public static final int ADSRC_PRINT_DATA = 0x40;
    public static final int ADSRC_PRINT_ON = 0x20;
    public static final int ADSRC_PRINT_NOMSOURCE = 0x10;
    public static final int ADSRC_PRINT_UHEAD = 0x08;
    public static final int ADSRC_PRINT_MCALL = 0x04;
    protected static final BinaryAsIntField _ADSRC_PRINT_FLAGS;
    /**
     * Record types are plain codes. ASM (3) equals COMM | MACH as bits, so test by equality, not
     * by masking.
     */
    public static final int ADSRC_REC_COMM = 1;
    public static final int ADSRC_REC_MACH = 2;
    public static final int ADSRC_REC_ASM = 3;
    public static final int ADSRC_REC_MACR = 4;
    public static final int ADSRC_REC_MACD = 5;
    protected static final BinaryAsIntField _ADSRC_REC_TYPE;
    protected static final BinaryAsIntField _ADSRC_ASM_OPCODE;
    protected static final BinaryAsIntField _ADSRC_RECORD_OFF;
    protected static final BinaryAsIntField _ADSRC_RECORD_LEN;
    public static final int ADSRC_EQU_LEN;
    protected static final StringField _ADSRC_MEMBER_NAME;
    protected static final StringField _ADSRC_PARENT_NAME;
    protected static final StringField _ADSRC_RECORD;

    // Static code to initialize class fields
    static
      {
        // Fields after the common header: seven 4-byte fields from ESDID to LOCTR (28 bytes), then
        // REC_ORIGIN, PARENT_ORIGIN, PRINT_FLAGS, two reserved bytes, REC_TYPE and ASM_OPCODE, 35
        // bytes in all.
        factory.setOffset(ADataRecord.ADATA_EQU_LEN);
	_ADSRC_ESDID = (BinaryAsIntField)factory.getBinaryField(4, true);
	_ADSRC_STMT = (BinaryAsIntField)factory.getBinaryField(4, true);
	_ADSRC_INPUT_REC = (BinaryAsIntField)factory.getBinaryField(4, true);
	_ADSRC_PARENT_REC = (BinaryAsIntField)factory.getBinaryField(4, true);
	_ADSRC_INPUT_NUM = (BinaryAsIntField)factory.getBinaryField(4, true);
	_ADSRC_PARENT_NUM = (BinaryAsIntField)factory.getBinaryField(4, true);
	_ADSRC_LOCTR = (BinaryAsIntField)factory.getBinaryField(4, true);
	_ADSRC_REC_ORIGIN = (BinaryAsIntField)factory.getBinaryField(1, false);
	_ADSRC_PARENT_ORIGIN = (BinaryAsIntField)factory.getBinaryField(1, false);
	_ADSRC_PRINT_FLAGS = (BinaryAsIntField)factory.getBinaryField(1, false);
	factory.getBinaryField(2, false); // reserved bytes
	_ADSRC_REC_TYPE = (BinaryAsIntField)factory.getBinaryField(1, false);
	_ADSRC_ASM_OPCODE = (BinaryAsIntField)factory.getBinaryField(1, false);
    	// The position jumps to a fixed 120 instead of following on from ASM_OPCODE, so the bytes
    	// in between are skipped.
    	factory.setOffset(120);
	_ADSRC_RECORD_OFF = (BinaryAsIntField)factory.getBinaryField(4, true);
	_ADSRC_RECORD_LEN = (BinaryAsIntField)factory.getBinaryField(4, true);
    factory.getByteArrayField(8); // reserved bytes
	// 120 + 4 + 4 + 8 = 136. This is the fixed part's length and the smallest buffer the
	// constructor accepts.
	ADSRC_EQU_LEN = factory.getOffset();
	// end of "normal" fields.
	// Next, 3 variable length fields; no predictable offsets
	factory.pushOffset();
	_ADSRC_MEMBER_NAME = factory.getStringField(256, true);
	factory.popOffset();
	factory.pushOffset();
	_ADSRC_PARENT_NAME = factory.getStringField(256, true);
    factory.popOffset();
	factory.pushOffset();
	_ADSRC_RECORD = factory.getStringField(80, true);
	factory.popOffset();
     }

    /**
     * Builds an ADataSourceRecord object (primary)
     *
     * @param buffer the array of bytes containing the record data
     */
    public ADataSourceRecord(byte[] buffer)
    {
        super(buffer);
        // Buffers shorter than the 136-byte fixed part are rejected, after super(buffer) has run.
        if (buffer.length < ADataSourceRecord.ADSRC_EQU_LEN)
            throw new IllegalArgumentException(Messages
			       .getString("Common.BufferLength"));
        this.bytes = buffer;
    }

    /**
     * Returns a java integer representing supported edition.
     */
    public int getSupportedEdition()
    {
        return ADATA_EDNSOURCE;
    }

    /**
     * Returns ADSRC_STMT field converted to binary. The value is read once
     * and cached in this record.
     *
     * @see bytes
     */
    public int getSTMT()
    {
    	// Read once. Later changes to the bytes array are not seen by this record.
    	if (_stmt == null)
    		_stmt = new Integer(_ADSRC_STMT.getInt(bytes));
    	return _stmt;
    }

    /**
     * Returns ADSRC_ESDID field converted to binary.
     *
     * @see bytes
     */
    public int getESDID()
    {
        return _ADSRC_ESDID.getInt(bytes);
    }

    /**
     * Returns ADSRC_RECORD_OFF field converted to binary.
     *
     * @see bytes
     */
    public int getRECORD_OFF()
    {
        return _ADSRC_RECORD_OFF.getInt(bytes);
    }

    /**
     * Returns ADSRC_RECORD_LEN field converted to binary.
     *
     * @see bytes
     */
    public int getRECORD_LEN()
    {
        return _ADSRC_RECORD_LEN.getInt(bytes);
    }

    /**
     * Returns ADSRC_RECORD field as EBCDIC string.
     *
     * @see bytes
     */
    public String getSourceLine()
    {
        int offset = getRECORD_OFF();
        int len = getRECORD_LEN();
        // RECORD_OFF is measured from the start of the record buffer, and RECORD_LEN bytes are
        // decoded from there rather than through the fixed 80-byte _ADSRC_RECORD field.
        StringField f = new StringField(offset, len);
	return f.getString(bytes);
    }

    /**
     * Gets the associated DCDS record
     */
    public ADataDCDSRecord getDCDSRecord()
    {
        return _dcdsRecord;
    }

    /**
     * Sets the associated DCDS record
     */
    public void setDCDSRecord(ADataDCDSRecord dcdsRecord)
    {
        _dcdsRecord = dcdsRecord;
    }

    /**
     * Gets the associated Symbol record
     */
    public ADataSymbolRecord getSymbolRecord()
    {
        return _symbolRecord;
    }

    /**
     * Sets the associated Symbol record
     */
    public void setSymbolRecord(ADataSymbolRecord symbolRecord)
    {
        _symbolRecord = symbolRecord;
    }

    /**
     * Returns the continuation record
     */
    public ADataSourceRecord getContinuationRecord()
    {
        return _continuationRecord;
    }

    /**
     * Remember the continuation of this source record
     */
    public void setContinuationRecord(ADataSourceRecord record)
    {
        // Holds one link. Longer chains are followed record by record through
        // getContinuationRecord.
        _continuationRecord = record;
    }

    /**
     * Debugging method
     *
     * @param writer the debug stream
     */
    public void dumpOn(Writer writer) throws IOException
    {
        writer.write(""+getSTMT());
        writer.write(": ");
        writer.write(getSourceLine());
        writer.write("\n");
    }
}
