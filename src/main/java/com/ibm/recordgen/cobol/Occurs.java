/*
 * Holds the fixed maximum repeat count of an OCCURS clause and moves it to and from an "occurs"
 * XML attribute. On reading, the attributes present decide whether a plain Occurs, an
 * OccursDependingOn or nothing is returned.
 */
package com.ibm.recordgen.cobol;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class Occurs {

    static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor " +
        "5655-CI2 " +
        "(c) Copyright Sample Vendor " +
        "2007, 2017 All Rights Reserved. " +
        "US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted " +
        "by GSA ADP Schedule Contract " +
        "with Sample Vendor.";

    private int max;

    public Occurs(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public String toString() {
        return "Occurs: "+max;
    }

    public void writeXmlAttributesOn(XMLStreamWriter writer)
        throws XMLStreamException {
        writer.writeAttribute("occurs", Integer.toString(getMax()));
    }

    public static Occurs parseXmlFrom(RecordSpecTreeXMLParser parser)
        throws XMLStreamException {
        Occurs answer = null;

        // -1 marks a missing attribute; occurs="0" still yields an Occurs with max 0.
        int occurs = parser.getAttributeIntValue("occurs", -1);
        if (occurs >= 0) {
            answer = new Occurs(occurs);
        } else {
            // Checked only when "occurs" is absent: for example occursMin="1" occursMax="5" hands
            // off to OccursDependingOn, while a node with neither attribute gives null.
            int occursMin = parser.getAttributeIntValue("occursMin", -1);
            if (occursMin >= 0) {
                answer = OccursDependingOn.parseXmlFrom(parser);
            }
        }

        return answer;
    }

    /**
     * A missing attribute yields def, and a non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    protected int parseAttributeIntValue(XMLStreamReader reader, String name, int def) {
        String v = reader.getAttributeValue(null, name);
        if (v == null) {
            return def;
        } else {
            return Integer.parseInt(v);
        }
    }

}
