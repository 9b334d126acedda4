/*
 * Reads one value entry of a DC/DS operand in place: four 4-byte signed fields at bufOffset plus
 * 0, 4, 8 and 12, which together fill BUFFER_LEN 16. Values form a chain. getNextValue follows
 * NEXT_VAL_OFF, an offset from the start of the whole buffer, and stops at 0. dumpOn uses the gap
 * between a value's object bytes and the next value to size its hex dump.
 */
package com.ibm.recordgen.asm;

import com.ibm.jzos.ByteUtil;
import com.ibm.recordgen.Messages;
import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BinaryAsIntField;

import java.io.IOException;
import java.io.Writer;

public class ADataDCDSValue
{
    static final String COPYRIGHT="Licensed Materials - Property of IBM "+
    "5655-CI2 (c) Copyright IBM Corp. 2007, 2017 All Rights Reserved. "+
    "US Government Users Restricted Rights - Use, duplication or disclosure "+
    "restricted by GSA ADP Schedule Contract with IBM Corp.";
    

    public static final int BUFFER_LEN = 16;

    private byte[] bytes;
    private int bufOffset;

    protected static final AssemblerDatatypeFactory factory =
        new AssemblerDatatypeFactory();
    /**
     * Declaration order sets the offsets, since each factory call takes and then advances the
     * current offset. This class has its own factory, separate from ADataRecord's, so record
     * classes do not move it.
     */
    private static final BinaryAsIntField _ADDCDS_NEXT_VAL_OFF = (BinaryAsIntField)factory.getBinaryField(4, true);
    private static final BinaryAsIntField _ADDCDS_OBJECT_OFF = (BinaryAsIntField)factory.getBinaryField(4, true);
    private static final BinaryAsIntField _ADDCDS_BYTE_LEN = (BinaryAsIntField)factory.getBinaryField(4, true);
    private static final BinaryAsIntField _ADDCDS_BIT_LEN = (BinaryAsIntField)factory.getBinaryField(4, true);

    public ADataDCDSValue(byte[] buffer, int bufOffset)
    {
        if (buffer.length < ADataDCDSValue.BUFFER_LEN)
            throw new IllegalArgumentException(Messages
						   .getString("Common.BufferLength"));
        this.bytes = buffer;
        this.bufOffset = bufOffset;
    }

    /**
     * Return ADDCDS_NEXT_VAL_OFF field converted to binary.
     *
     * @see bytes
     */
    public int getNEXT_VAL_OFF()
    {
        return ADataDCDSValue._ADDCDS_NEXT_VAL_OFF.getInt(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_OBJECT_OFF field converted to binary.
     *
     * @see bytes
     */
    public int getOBJECT_OFF()
    {
        return ADataDCDSValue._ADDCDS_OBJECT_OFF.getInt(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_BYTE_LEN field converted to binary.
     *
     * @see bytes
     */
    public int getBYTE_LEN()
    {
        return ADataDCDSValue._ADDCDS_BYTE_LEN.getInt(bytes, bufOffset);
    }

    /**
     * Return ADDCDS_BIT_LEN field converted to binary.
     *
     * @see bytes
     */
    public int getBIT_LEN()
    {
        return ADataDCDSValue._ADDCDS_BIT_LEN.getInt(bytes, bufOffset);
    }

    public ADataDCDSValue getNextValue()
    {
    	int off = getNEXT_VAL_OFF();
    	// A NEXT_VAL_OFF of 0 marks the last value; ADataDCDSRecord.dumpOn also stops once it has
    	// walked VALUES_NUM values.
    	if (off == 0)
    	    return null;
        return new ADataDCDSValue(bytes, off);
    }

    /**
     * Debugging method
     *
     * @param writer the debug stream
     */
    public void dumpOn(Writer writer) throws IOException
    {
        writer.write("  Value: BYTE_LEN=");
        writer.write(Integer.toString(getBYTE_LEN()));
        writer.write("  BIT_LEN=");
        writer.write(Integer.toString(getBIT_LEN()));
        // The object's length is taken as the distance to the next value: for example, OBJECT_OFF
        // 120 and NEXT_VAL_OFF 124 give 4 bytes. On the last value NEXT_VAL_OFF is 0, so olen is
        // negative and no object bytes are written.
        int olen = getNEXT_VAL_OFF() - getOBJECT_OFF();
        if (olen > 0)
        {
	        writer.write("  Object: 0x");
	        // OBJECT_OFF, like NEXT_VAL_OFF, is taken from the start of the whole buffer.
	        writer.write(ByteUtil.toHexString(bytes, getOBJECT_OFF(), olen));
        }
        writer.write("\n");
    }
}
