package com.ibm.recordgen.asm;

import com.ibm.jzos.ByteUtil;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.StringField;
import com.ibm.recordgen.ADataRecord;
import com.ibm.recordgen.Messages;

import java.io.IOException;
import java.io.Writer;

/**
 * Assembler symbol record (type X'0042'): a fixed part after the common header, then the symbol
 * name, located through an offset from the start of the record.
 */
public class ADataSymbolRecord extends ADataRecord
{
    // Class fields
    public static final int ADSYM_EQU_LEN;
    protected static final BinaryAsIntField _ADSYM_ESDID;
    protected static final BinaryAsIntField _ADSYM_STMT;
    protected static final BinaryAsIntField _ADSYM_LOCTR;
    /**
     * Symbol types: X'01' CSECT, X'02' DSECT, X'0C' EQU and others.
     */
    protected static final BinaryAsIntField _ADSYM_TYPE;
    protected static final StringField _ADSYM_ATTR;
    protected static final StringField _ADSYM_ASM_TYPE;
    protected static final BinaryAsIntField _ADSYM_FLAGS;
    protected static final BinaryAsIntField _ADSYM_NAME_OFF;
    protected static final BinaryAsIntField _ADSYM_NAME_LEN;

    // Static code to initialize class fields
    static
    {
        // After the common header: ESDID +0, STMT +4, LOCTR +8, TYPE +12, duplication factor +13,
        // ATTR +17, ASM_TYPE +18, program type +22, length +26, integer +30, scaling +32, FLAGS
        // +34, seven reserved bytes, NAME_OFF +42 and NAME_LEN +46, 50 bytes in all.
        factory.setOffset(ADataRecord.ADATA_EQU_LEN);
        _ADSYM_ESDID = (BinaryAsIntField)factory.getBinaryField(4, true);
        _ADSYM_STMT = (BinaryAsIntField)factory.getBinaryField(4, true);
        _ADSYM_LOCTR = (BinaryAsIntField)factory.getBinaryField(4, true);
        _ADSYM_TYPE = (BinaryAsIntField)factory.getBinaryField(1, false);
        factory.getByteArrayField(4); // duplication factor
        _ADSYM_ATTR = factory.getStringField(1, false);
        _ADSYM_ASM_TYPE = factory.getStringField(4, true);
        factory.getByteArrayField(4 + 4 + 2 + 2); // program type, length, integer and scaling
        _ADSYM_FLAGS = (BinaryAsIntField)factory.getBinaryField(1, false);
        factory.getByteArrayField(7); // reserved bytes
        _ADSYM_NAME_OFF = (BinaryAsIntField)factory.getBinaryField(4, true);
        _ADSYM_NAME_LEN = (BinaryAsIntField)factory.getBinaryField(4, true);
        ADSYM_EQU_LEN = factory.getOffset();
    }

    /**
     * Build an ADataSymbolRecord object
     *
     * @param buffer the array of bytes containing the record data
     */
    public ADataSymbolRecord(byte[] buffer)
    {
        super(buffer);
        if (buffer.length < ADSYM_EQU_LEN)
            throw new IllegalArgumentException(Messages
                   .getString("Common.BufferLength"));
    }

    public int getESDID()
    {
        return _ADSYM_ESDID.getInt(bytes);
    }

    public int getSTMT()
    {
        return _ADSYM_STMT.getInt(bytes);
    }

    public int getLOCTR()
    {
        return _ADSYM_LOCTR.getInt(bytes);
    }

    public int getTYPE()
    {
        return _ADSYM_TYPE.getInt(bytes);
    }

    /**
     * Return the type attribute, one EBCDIC letter.
     */
    public String getATTR()
    {
        return _ADSYM_ATTR.getString(bytes);
    }

    /**
     * Return the assembler type without trailing blanks.
     */
    public String getASM_TYPE()
    {
        return _ADSYM_ASM_TYPE.getString(bytes);
    }

    /**
     * Return the symbol flags; X'80' marks a relocatable symbol.
     */
    public int getRELOC_FLAG()
    {
        return _ADSYM_FLAGS.getInt(bytes);
    }

    /**
     * Return the symbol name, found NAME_OFF bytes from the start of the record.
     */
    public String getSymbolName()
    {
        StringField f = new StringField(_ADSYM_NAME_OFF.getInt(bytes), _ADSYM_NAME_LEN.getInt(bytes));
        return f.getString(bytes);
    }

    /**
     * Debugging method
     *
     * @param writer the debug stream
     */
    public void dumpOn(Writer writer) throws IOException
    {
        writer.write("Symbol: " + getSymbolName());
        writer.write("  TYPE=0x" + ByteUtil.toHexString(getTYPE(), 2));
        writer.write("  ESDID=" + getESDID());
        writer.write("  LOCTR=0x" + ByteUtil.toHexString(getLOCTR(), 8));
        writer.write("  ATTR=" + getATTR());
        writer.write("\n");
    }
}
