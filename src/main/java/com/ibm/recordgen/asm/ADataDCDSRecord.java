/*
 * Wraps one DC/DS ADATA record, whose fixed fields after the common ADATA header give the ESDID, a
 * type flag byte, the statement and the count and offset of the first operand. getFirstOperand
 * starts a walk through ADataDCDSOperand and then ADataDCDSValue objects, all reading the same
 * byte array. dumpOn drives that walk, bounding the operands by OPS_NUM and each operand's values
 * by its VALUES_NUM.
 */
package com.ibm.recordgen.asm;

import com.ibm.jzos.ByteUtil;
import com.ibm.recordgen.Messages;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.recordgen.ADataRecord;

import java.io.IOException;
import java.io.Writer;

public class ADataDCDSRecord extends ADataRecord
{
    static final String COPYRIGHT="Licensed Materials - Property of IBM "+
    "5655-CI2 (c) Copyright IBM Corp. 2007, 2017 All Rights Reserved. "+
    "US Government Users Restricted Rights - Use, duplication or disclosure "+
    "restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    // Class fields
    public static final int HEADER_LEN = 38;
    public static final int ADATA_RECDCDS=0x34;
    public static final int ADATA_EDNDCDS=0x01;

    protected static final BinaryAsIntField _ADDCDS_ESDID;
    /**
     * Flag values for the byte returned by getTYPE_FLAG.
     */
    public static final int ADDCDS_TYPE_DC = 0x80;
    public static final int ADDCDS_TYPE_DS = 0x00;
    public static final int ADDCDS_TYPE_CXD = 0xC0;
    public static final int ADDCDS_TYPE_CCW = 0xA0;
    public static final int ADDCDS_TYPE_DXD = 0x40;
    public static final int ADDCDS_TEXT_REC = 0x10;
    protected static final BinaryAsIntField _ADDCDS_TYPE_FLAG;
    protected static final BinaryAsIntField _ADDCDS_STMT;
    protected static final BinaryAsIntField _ADDCDS_OPS_NUM;
    protected static final BinaryAsIntField _ADDCDS_OPS_OFF;

    // Static code to initialize class fields
    static
    {
        // factory is a static inherited from ADataRecord and is also laid out by
        // ADataSourceRecord, so its offset is first reset to the end of the common header. The
        // fields below then sit at that offset plus 0 (ESDID), 4 (TYPE_FLAG), 10 (STMT, after five
        // reserved bytes), 14 (OPS_NUM) and 18 (OPS_OFF).
        factory.setOffset(ADataRecord.ADATA_EQU_LEN);
        _ADDCDS_ESDID = (BinaryAsIntField)factory.getBinaryField(4, true);
        _ADDCDS_TYPE_FLAG = (BinaryAsIntField)factory.getBinaryField(1, false);
        factory.getByteArrayField(5); // reserved bytes
        _ADDCDS_STMT = (BinaryAsIntField)factory.getBinaryField(4, true);
        _ADDCDS_OPS_NUM = (BinaryAsIntField)factory.getBinaryField(4, true);
        _ADDCDS_OPS_OFF = (BinaryAsIntField)factory.getBinaryField(4, true);
    }

    /**
     * Build an ADataDCDSRecord object (primary)
     *
     * @param buffer the array of bytes containing the record data
     */
    public ADataDCDSRecord(byte[] buffer)
    {
        super(buffer);
        // The buffer is handed to the superclass first and then checked here; anything shorter
        // than 50 bytes is rejected.
        if (buffer.length < 50)
            throw new IllegalArgumentException(Messages
			       .getString("Common.BufferLength"));
        this.bytes = buffer;
    }

    /**
     * Return java integer representing supported edition.
     */
    public int getSupportedEdition()
    {
        return ADATA_EDNDCDS;
    }

    /**
     * Return ADDCDS_ESDID field converted to binary.
     *
     * @see bytes
     */
    public int getESDID()
    {
	    return _ADDCDS_ESDID.getInt(bytes);
    }

    /**
     * Return ADDCDS_TYPE_FLAG field converted to binary.
     *
     * @see bytes
     */
    public int getTYPE_FLAG()
    {
    	return _ADDCDS_TYPE_FLAG.getInt(bytes);
    }

    /**
     * Return ADDCDS_OPS_NUM field converted to binary.
     *
     * @see bytes
     */
    public int getOPS_NUM()
    {
        return ADataDCDSRecord._ADDCDS_OPS_NUM.getInt(bytes);
    }

    /**
     * Return ADDCDS_OPS_OFF field converted to binary.
     *
     * @see bytes
     */
    public int getOPS_OFF()
    {
        return ADataDCDSRecord._ADDCDS_OPS_OFF.getInt(bytes);
    }

    /**
     * Return ADDCDS_STMT field converted to binary.
     *
     * @see bytes
     */
    public int getSTMT()
    {
        return ADataDCDSRecord._ADDCDS_STMT.getInt(bytes);
    }

    public ADataDCDSOperand getFirstOperand()
    {
    	// Returns null when OPS_NUM is zero or negative. Otherwise OPS_OFF, a byte offset from the
    	// start of the record buffer, becomes the first operand's bufOffset.
    	if (getOPS_NUM() <= 0)
    		return null;
    	return new ADataDCDSOperand(bytes, getOPS_OFF());
    }

    /**
     * Debugging method
     *
     * @param writer the debug stream
     */
    public void dumpOn(Writer writer) throws IOException
    {
    	writer.write("DCDS: TYPE_FLAG=0x"+ByteUtil.toHexString(getTYPE_FLAG(), 2));
        writer.write("  ESDID="+getESDID());
        writer.write("  OPS_NUM="+getOPS_NUM()+" \n");
        ADataDCDSOperand op = getFirstOperand();
        // getNextOperand never returns null, so this count is what ends the outer loop; the null
        // test only covers a record with no operands.
        int cnt = getOPS_NUM();
        for (int i=0; op != null && i < cnt;
               op = op.getNextOperand(), i++)
        {
            op.dumpOn(writer);
            ADataDCDSValue value = op.getFirstValue();
            // The value loop stops at whichever comes first, VALUES_NUM or a value whose
            // NEXT_VAL_OFF is 0. For example, OPS_NUM 2 with 3 values on the first operand writes
            // the record line, the first operand's line, its three value lines, and then the
            // second operand.
            int v_cnt = op.getVALUES_NUM();
            for (int j=0; value != null && j < v_cnt;
                 value = value.getNextValue(), j++)
            {
                value.dumpOn(writer);
            }
        }
    }
}
