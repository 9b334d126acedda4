/*
 * Gives typed read and write access to the fields of one fixed-layout record held in a byte
 * buffer, starting after the common header length ADATA_EQU_LEN. The static block lays out the
 * field descriptors in sequence through one factory, each call advancing the running offset.
 * Getters decode a field from the bytes on first use and cache it, and setters write the bytes and
 * refresh the cache. The source text has variable length: its length is read from RECORD_LEN, and
 * the shared static SOURCE_RECORD descriptor is resized on each access.
 */
package com.ibm.recordgen.cobol;

import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.StringField;
import com.ibm.recordgen.ADataRecord;

import java.io.IOException;
import java.io.Writer;

public class ADataSourceRecord extends ADataRecord
{
	static final String COPYRIGHT = 
          "Licensed Materials - Property of IBM 5655-CI2 " +
                   "(c) Copyright IBM Corp. 2007, 2017 All Rights Reserved. " +
                    "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                 "restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * Shared by the whole layout; offsets accumulate in call order, so inserting, removing or
	 * reordering a call in the static block shifts every later field.
	 */
	protected static final AssemblerDatatypeFactory factory = 
		new AssemblerDatatypeFactory();

	/**
	 * Offset where the record-specific part begins, equal to ADATA_EQU_LEN.
	 */
	public static final int ADSRC;
	
	public static final int ADATA_RECSOURCE = 0x38;  // X'38' 
	public static final int ADATA_EDNSOURCE = 0x01;
	protected static final BinaryAsIntField LINE_NUM;
	protected static final BinaryAsIntField INPUT_REC_NUM;
	protected static final BinaryAsIntField PRIM_FILE_NUM;
	protected static final BinaryAsIntField LIB_FILE_NUM;
	protected static final BinaryAsIntField PARENT_REC_NUM;
	protected static final BinaryAsIntField PARENT_PRIM_FILE_NUM;
	protected static final BinaryAsIntField PARENT_LIB_FILE_NUM;
	protected static final BinaryAsIntField RECORD_LEN;
	protected static final StringField SOURCE_RECORD;


	/**
	 * With base B = ADATA_EQU_LEN the offsets are LINE_NUM B, INPUT_REC_NUM B+4, PRIM_FILE_NUM
	 * B+8, LIB_FILE_NUM B+10, PARENT_REC_NUM B+20, PARENT_PRIM_FILE_NUM B+24, PARENT_LIB_FILE_NUM
	 * B+26, RECORD_LEN B+36 and SOURCE_RECORD B+48.
	 */
	static
	{
		factory.setOffset(ADataRecord.ADATA_EQU_LEN);
		
		ADSRC = factory.getOffset();
		LINE_NUM = factory.getBinaryAsIntField(4,true);
		INPUT_REC_NUM = factory.getBinaryAsIntField(4,true);
		PRIM_FILE_NUM = factory.getBinaryAsIntField(2,true);
		LIB_FILE_NUM = factory.getBinaryAsIntField(2,true);
		// Descriptors that are discarded only move the offset past bytes this class does not
		// expose (8, 8 and 10 bytes).
		factory.getStringField(8,true);
		PARENT_REC_NUM = factory.getBinaryAsIntField(4,true);
		PARENT_PRIM_FILE_NUM = factory.getBinaryAsIntField(2,true);
		PARENT_LIB_FILE_NUM  = factory.getBinaryAsIntField(2,true);
		factory.getStringField(8,true);
		RECORD_LEN = factory.getBinaryAsIntField(2,true);
		factory.getStringField(10,true);
		// Created with length 1; the real length is set on each access from RECORD_LEN or from the
		// string being stored.
		SOURCE_RECORD = factory.getStringField(1,false);
	}

	private Integer lineNum;
	private Integer inputRecNum;
	private Integer primFileNum;
	private Integer libFileNum;
	private Integer parentRecNum;
	private Integer parentPrimFileNum;
	private Integer parentLibFileNum;
	private Integer recordLen;
	private String sourceRecord;

	/**
	 * The buffer must reach at least B+48, the start of the text; the check does not confirm that
	 * the text itself, RECORD_LEN bytes long, fits.
	 */
	public ADataSourceRecord(byte[] buffer)
	{
		super(buffer);
		if (buffer.length < SOURCE_RECORD.getOffset())
			throw new IllegalArgumentException("buffer length");
		
	}

	/**
	 * Each getter decodes once and then returns the cached value, so later changes made to bytes
	 * by other means are not seen.
	 */
	public int getLineNum()
	{
		if (lineNum == null)
			lineNum = new Integer(LINE_NUM.getInt(bytes));
		return lineNum;
	}
	public void setLineNum(int lineNum)
	{
		// Each setter returns early when the cached value already matches, leaving the buffer
		// untouched; otherwise it writes the bytes and then updates the cache.
		if (LINE_NUM.equals(this.lineNum, lineNum)) return;
		LINE_NUM.putInt(lineNum, bytes);
		this.lineNum = new Integer(lineNum);
	}

	public int getInputRecNum()
	{
		if (inputRecNum == null)
			inputRecNum = new Integer(INPUT_REC_NUM.getInt(bytes));
		return inputRecNum;
	}
	public void setInputRecNum(int inputRecNum)
	{
		if (INPUT_REC_NUM.equals(this.inputRecNum, inputRecNum)) return;
		INPUT_REC_NUM.putInt(inputRecNum, bytes);
		this.inputRecNum = new Integer(inputRecNum);
	}

	public int getPrimFileNum()
	{
		if (primFileNum == null)
			primFileNum = new Integer(PRIM_FILE_NUM.getInt(bytes));
		return primFileNum;
	}
	public void setPrimFileNum(int primFileNum)
	{
		if (PRIM_FILE_NUM.equals(this.primFileNum, primFileNum)) return;
		PRIM_FILE_NUM.putInt(primFileNum, bytes);
		this.primFileNum = new Integer(primFileNum);
	}

	public int getLibFileNum()
	{
		if (libFileNum == null)
			libFileNum = new Integer(LIB_FILE_NUM.getInt(bytes));
		return libFileNum;
	}
	public void setLibFileNum(int libFileNum)
	{
		if (LIB_FILE_NUM.equals(this.libFileNum, libFileNum)) return;
		LIB_FILE_NUM.putInt(libFileNum, bytes);
		this.libFileNum = new Integer(libFileNum);
	}

	public int getParentRecNum()
	{
		if (parentRecNum == null)
			parentRecNum = new Integer(PARENT_REC_NUM.getInt(bytes));
		return parentRecNum;
	}
	public void setParentRecNum(int parentRecNum)
	{
		if (PARENT_REC_NUM.equals(this.parentRecNum, parentRecNum)) return;
		PARENT_REC_NUM.putInt(parentRecNum, bytes);
		this.parentRecNum = new Integer(parentRecNum);
	}

	public int getParentPrimFileNum()
	{
		if (parentPrimFileNum == null)
			parentPrimFileNum = new Integer(PARENT_PRIM_FILE_NUM.getInt(bytes));
		return parentPrimFileNum;
	}
	public void setParentPrimFileNum(int parentPrimFileNum)
	{
		if (PARENT_PRIM_FILE_NUM.equals(this.parentPrimFileNum, parentPrimFileNum)) return;
		PARENT_PRIM_FILE_NUM.putInt(parentPrimFileNum, bytes);
		this.parentPrimFileNum = new Integer(parentPrimFileNum);
	}

	public int getParentLibFileNum()
	{
		if (parentLibFileNum == null)
			parentLibFileNum = new Integer(PARENT_LIB_FILE_NUM.getInt(bytes));
		return parentLibFileNum;
	}
	public void setParentLibFileNum(int parentLibFileNum)
	{
		if (PARENT_LIB_FILE_NUM.equals(this.parentLibFileNum, parentLibFileNum)) return;
		PARENT_LIB_FILE_NUM.putInt(parentLibFileNum, bytes);
		this.parentLibFileNum = new Integer(parentLibFileNum);
	}

	public int getRecordLen()
	{
		if (recordLen == null)
			recordLen = new Integer(RECORD_LEN.getInt(bytes));
		return recordLen;
	}
	public void setRecordLen(int recordLen)
	{
		if (RECORD_LEN.equals(this.recordLen, recordLen)) return;
		RECORD_LEN.putInt(recordLen, bytes);
		this.recordLen = new Integer(recordLen);
	}

	/**
	 * Example: a RECORD_LEN of 80 reads 80 bytes starting at B+48. The byte length set on the
	 * static descriptor stays in place for whichever instance uses it next.
	 */
	public String getSourceRecord()
	{
		if (sourceRecord == null)
		{
			SOURCE_RECORD.setByteLength(getRecordLen());
			sourceRecord = SOURCE_RECORD.getString(bytes);
		}
		return sourceRecord;
	}
	public void setSourceRecord(String sourceRecord)
	{
		if (SOURCE_RECORD.equals(this.sourceRecord, sourceRecord)) return;
		// Byte length is the string's char count, and RECORD_LEN is not updated by this method.
		SOURCE_RECORD.setByteLength(sourceRecord.length());
		SOURCE_RECORD.putString(sourceRecord, bytes);
		this.sourceRecord = sourceRecord;
	}
	
	/**
	 * Writes one line: line number, input and parent record numbers, then the text, ending with
	 * "\n" rather than the platform separator.
	 */
	@Override
	public void dumpOn(Writer writer) throws IOException
	{
		writer.write("" + getLineNum());
		writer.write(" inputRecNum="+getInputRecNum());
		writer.write(" parentRecNum="+getParentRecNum());
		writer.write(" : ");
		writer.write(getSourceRecord());
		writer.write("\n");
	}
	

}
