package com.ibm.recordgen.asm;

/**
 * A symbol of the section that is not storage, such as an EQU: its value is an Integer, or a
 * Character for a one-byte character value.
 */
public class ConstantSpec extends ElementSpec {

    private Object value;
    private boolean relocatable;
    private String typeAttr;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean isRelocatable() {
        return relocatable;
    }

    public void setRelocatable(boolean relocatable) {
        this.relocatable = relocatable;
    }

    public String getTypeAttr() {
        return typeAttr;
    }

    public void setTypeAttr(String typeAttr) {
        this.typeAttr = typeAttr;
    }
}
