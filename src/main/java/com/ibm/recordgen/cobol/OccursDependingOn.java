/*
 * Extends the fixed OCCURS maximum with a minimum and the field whose value sets the actual count.
 * The count field is written to XML as its symbol id, not its name, and parseXmlFrom turns that id
 * back into a FieldSpec through the parser. So the referenced field must already be known to the
 * parser when this node is read. toString and writeXmlAttributesOn both dereference the count
 * field, so it must be non-null when they are called.
 */
package com.ibm.recordgen.cobol;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * OCCURS {FOO} TO {BAR} TIMES DEPENDING ON {BAZ}.
 * {FOO} maps to min {BAR} maps to max and {BAZ} is the ODO object.
 */
public class OccursDependingOn extends Occurs {

    static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor " +
        "5655-CI2 " +
        "(c) Copyright Sample Vendor " +
        "2007, 2017 All Rights Reserved. " +
        "US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted " +
        "by GSA ADP Schedule Contract " +
        "with Sample Vendor.";

    private int min;
    /**
     * Must be non-null for toString and writeXmlAttributesOn, which call methods on it.
     */
    private FieldSpec odoObject;

    public OccursDependingOn(int min, int max, FieldSpec odoObject) {
        super(max);
        this.min = min;
        this.odoObject = odoObject;
    }

    public int getMin() {
        return min;
    }

    public FieldSpec getOdoObject() {
        return odoObject;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setOdoObject(FieldSpec odoObject) {
        this.odoObject = odoObject;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(" ODO: {");
        sb.append(getMin());
        sb.append(",");
        sb.append(getMax());
        sb.append("} Object: ");
        sb.append(getOdoObject().getSymbol());
        return sb.toString();
    }

    @Override
    public void writeXmlAttributesOn(XMLStreamWriter writer)
        throws XMLStreamException {
        writer.writeAttribute("occursMin", Integer.toString(getMin()));
        writer.writeAttribute("occursMax", Integer.toString(getMax()));
        // Stored as a numeric id; parseXmlFrom resolves the same id back through
        // getStorageSpecForId.
        writer.writeAttribute("occursDependingOn", Integer.toString(getOdoObject().getSymbolId()));
    }

    public static OccursDependingOn parseXmlFrom(RecordSpecTreeXMLParser parser)
        throws XMLStreamException {

        // Missing attributes default to 0 here, unlike the -1 used by Occurs.parseXmlFrom.
        int occursMin = parser.getAttributeIntValue("occursMin", 0);
        int occursMax = parser.getAttributeIntValue("occursMax", 0);
        int odo = parser.getAttributeIntValue("occursDependingOn", 0);

        // Null only when all three values are 0 or absent; if only one is nonzero, the lookup
        // below still runs, for example occursMin="0" occursMax="0" occursDependingOn="7".
        if (occursMin == 0 && occursMax == 0 && odo == 0) { // none specified
            return null;
        } else {
            StorageSpec ss = parser.getStorageSpecForId(odo);
            // The id must resolve to a FieldSpec; a group or an unknown id fails here, reporting
            // the reader's current location.
            if (!(ss instanceof FieldSpec)) {
                throw new XMLStreamException(
                        "occursDependingOn=\"" + odo + "\" is not a field",
                        parser.getReader().getLocation());
            }
            return new OccursDependingOn(occursMin, occursMax, (FieldSpec) ss);
        }
    }
}
