package com.ibm.recordgen.asm;

import com.ibm.jzos.fields.Field;

/**
 * One operand of a DC or DS statement, mapped to a field of the section.
 */
public class FieldSpec extends ElementSpec {

    private Field field;
    private int dupCount;
    private int operandIndex;
    private int bitOffset;
    private String typeAttr;
    private String typeExt;

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public int getDupCount() {
        return dupCount;
    }

    public void setDupCount(int dupCount) {
        this.dupCount = dupCount;
    }

    /**
     * @return true when the duplication factor repeats the field, so it is generated as an array
     */
    public boolean isArray() {
        return dupCount > 1;
    }

    public int getOperandIndex() {
        return operandIndex;
    }

    public void setOperandIndex(int operandIndex) {
        this.operandIndex = operandIndex;
    }

    public int getBitOffset() {
        return bitOffset;
    }

    public void setBitOffset(int bitOffset) {
        this.bitOffset = bitOffset;
    }

    public String getTypeAttr() {
        return typeAttr;
    }

    public void setTypeAttr(String typeAttr) {
        this.typeAttr = typeAttr;
    }

    public String getTypeExt() {
        return typeExt;
    }

    public void setTypeExt(String typeExt) {
        this.typeExt = typeExt;
    }
}
