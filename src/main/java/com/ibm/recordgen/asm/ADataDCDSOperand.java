/*
 * Reads one DC/DS operand entry in place from an ADATA record buffer. Each getter adds a fixed
 * field offset to bufOffset and reads the same byte array. Operands chain through NEXT_OP_OFF, and
 * each operand points at its first value through VALUES_OFF. Both are offsets from the start of
 * the whole buffer, so they are passed straight in as the next object's bufOffset. The getters can
 * be called in any order, and a field is only decoded when its getter runs.
 */
package com.ibm.recordgen.asm;

import com.ibm.jzos.ByteUtil;
import com.ibm.recordgen.Messages;
import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.BinaryAsLongField;
import com.ibm.jzos.fields.StringField;

import java.io.IOException;
import java.io.Writer;

public class ADataDCDSOperand {
    static final String COPYRIGHT="Licensed Materials - Property of IBM "+
    "5655-CI2 (c) Copyright IBM Corp. 2007, 2017 All Rights Reserved. "+
    "US Government Users Restricted Rights - Use, duplication or disclosure "+
    "restricted by GSA ADP Schedule Contract with IBM Corp.";
    

    public static final int BUFFER_LEN = 31;

    private byte[] bytes;
    private int bufOffset;

    protected static final AssemblerDatatypeFactory factory =
        new AssemblerDatatypeFactory();
    /**
     * Field positions come from the order of these declarations, because each factory call takes
     * the factory's current offset and then advances it. That gives NEXT_OP_OFF 0, LOCTR 4, DUP 8,
     * BIT_OFFSET 12, TYPE_ATTR 13, TYPE_EXT 14 and PROGRAM_TYPE 15, so reordering any of them
     * moves every later field.
     */
    private static final BinaryAsIntField _ADDCDS_NEXT_OP_OFF = (BinaryAsIntField)factory.getBinaryField(4, true);
    private static final BinaryAsIntField _ADDCDS_LOCTR = (BinaryAsIntField)factory.getBinaryField(4, true);
    private static final BinaryAsIntField _ADDCDS_DUP = (BinaryAsIntField)factory.getBinaryField(4, true);
    private static final BinaryAsIntField _ADDCDS_BIT_OFFSET = (BinaryAsIntField)factory.getBinaryField(1, false);
    private static final StringField _ADDCDS_TYPE_ATTR = factory.getStringField(1, false);
    private static final StringField _ADDCDS_TYPE_EXT = factory.getStringField(1, false);
    /**
     * An unsigned four-byte value can exceed Integer.MAX_VALUE, so this field is read as a long.
     */
    private static final BinaryAsLongField _ADDCDS_PROGRAM_TYPE = (BinaryAsLongField)factory.getBinaryField(4, false);
    private static final BinaryAsIntField _ADDCDS_VALUES_NUM;
    private static final BinaryAsIntField _ADDCDS_VALUES_OFF;

    /**
     * Java runs static initializers and this block in text order, so the block continues from
     * offset 19, right after PROGRAM_TYPE.
     */
    static
    {
    	// Steps over the four bytes at 19 to 22 without keeping a field, which puts VALUES_NUM at
    	// 23 and VALUES_OFF at 27; 27 plus 4 is BUFFER_LEN, 31.
    	factory.getBinaryField(4, false);
        _ADDCDS_VALUES_NUM = (BinaryAsIntField)factory.getBinaryField(4, true);
        _ADDCDS_VALUES_OFF = (BinaryAsIntField)factory.getBinaryField(4, true);
    }

    public ADataDCDSOperand(byte[] buffer, int bufOffset)
    {
        // Rejects a buffer shorter than one 31-byte operand; bufOffset is stored as given and
        // added to every field offset when a field is read.
        if (buffer.length < ADataDCDSOperand.BUFFER_LEN)
            throw new IllegalArgumentException(Messages
							   .getString("Common.BufferLength"));
        this.bytes = buffer;
        this.bufOffset = bufOffset;
    }

    /**
     * Return ADDCDS_NEXT_OP_OFF field converted to binary.
     *
     * @see bytes
     */
    public int getNEXT_OP_OFF()
    {
        return ADataDCDSOperand._ADDCDS_NEXT_OP_OFF.getInt(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_LOCTR field converted to binary.
     *
     * @see bytes
     */
    public int getLOCTR()
    {
        return ADataDCDSOperand._ADDCDS_LOCTR.getInt(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_PROGRAM_TYPE field converted to binary.
     *
     * @see bytes
     */
    public long getPROGRAM_TYPE()
    {
        return ADataDCDSOperand._ADDCDS_PROGRAM_TYPE.getLong(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_DUP field converted to binary.
     *
     * @see bytes
     */
    public int getDUP()
    {
        return ADataDCDSOperand._ADDCDS_DUP.getInt(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_BIT_OFFSET field converted to binary.
     *
     * @see bytes
     */
    public int getBIT_OFFSET()
    {
        return ADataDCDSOperand._ADDCDS_BIT_OFFSET.getInt(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_TYPE_ATTR field as EBCDIC string.
     *
     * @see bytes
     */
    public String getTYPE_ATTR()
    {
        return ADataDCDSOperand._ADDCDS_TYPE_ATTR.getString(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_TYPE_EXT field as EBCDIC string.
     *
     * @see bytes
     */
    public String getTYPE_EXT()
    {
        return ADataDCDSOperand._ADDCDS_TYPE_EXT.getString(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_VALUES_NUM field converted to binary.
     *
     * @see bytes
     */
    public int getVALUES_NUM()
    {
        return ADataDCDSOperand._ADDCDS_VALUES_NUM.getInt(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_VALUES_OFF field converted to binary.
     *
     * @see bytes
     */
    public int getVALUES_OFF()
    {
        return ADataDCDSOperand._ADDCDS_VALUES_OFF.getInt(bytes, bufOffset);
    }

    public ADataDCDSOperand getNextOperand()
    {
        // There is no end test here: NEXT_OP_OFF is used as is, so callers stop the walk with the
        // record's operand count, as ADataDCDSRecord.dumpOn does.
        return new ADataDCDSOperand(bytes, getNEXT_OP_OFF());
    }
    public ADataDCDSValue getFirstValue()
    {
        // A zero or negative VALUES_NUM yields null, so VALUES_OFF is only read when the operand
        // has values.
        if (getVALUES_NUM() <= 0)
            return null;
        return new ADataDCDSValue(bytes, getVALUES_OFF());
    }

    /**
     * Debugging method
     *
     * @param writer the debug stream
     */
    public void dumpOn(Writer writer) throws IOException
    {
    	// Writes one line per operand; ADataDCDSRecord.dumpOn writes this operand's values
    	// afterwards.
    	writer.write("  Operand: LOCTR=0x"+ByteUtil.toHexString(getLOCTR(), 4));
        writer.write("  DUP="+getDUP());
        writer.write("  TYPE="+getTYPE_ATTR());
        writer.write("  EXT="+getTYPE_EXT());
        writer.write("\n");
    }
}
