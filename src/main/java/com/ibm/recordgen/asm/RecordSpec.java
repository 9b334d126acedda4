package com.ibm.recordgen.asm;

import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;
import com.ibm.jzos.fields.Field;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The elements of one section, in the order they are declared.
 */
public class RecordSpec {

    private String sectionName;
    private ArrayList<ElementSpec> elementSpecs = new ArrayList<ElementSpec>();

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void addElementSpec(ElementSpec spec) {
        elementSpecs.add(spec);
    }

    public Iterator<ElementSpec> elementSpecIterator() {
        return elementSpecs.iterator();
    }

    /**
     * @return the other field specs whose bytes (all dupCount elements, at least one) share a byte
     *         with those of fieldSpec
     */
    public Iterator<FieldSpec> overlappingFieldSpecsIterator(FieldSpec fieldSpec) {
        ArrayList<FieldSpec> answer = new ArrayList<FieldSpec>();
        Field field = fieldSpec.getField();
        int start = field.getOffset();
        int end = start + field.getByteLength() * Math.max(fieldSpec.getDupCount(), 1);
        for (Iterator<ElementSpec> i = elementSpecs.iterator(); i.hasNext(); ) {
            ElementSpec spec = i.next();
            if (spec == fieldSpec || !(spec instanceof FieldSpec) || ((FieldSpec) spec).getField() == null)
                continue;
            FieldSpec other = (FieldSpec) spec;
            int oStart = other.getField().getOffset();
            int oEnd = oStart + other.getField().getByteLength() * Math.max(other.getDupCount(), 1);
            if (oStart < end && start < oEnd)
                answer.add(other);
        }
        return answer.iterator();
    }

    /**
     * @return true when a field is read as a BigDecimal or BigInteger, so java.math is needed
     */
    public boolean containsBigDecimalsOrIntegers() {
        for (Iterator<ElementSpec> i = elementSpecs.iterator(); i.hasNext(); ) {
            ElementSpec spec = i.next();
            if (spec instanceof FieldSpec) {
                Field field = ((FieldSpec) spec).getField();
                if (field instanceof BigDecimalAccessor || field instanceof BigIntegerAccessor)
                    return true;
            }
        }
        return false;
    }
}
