/*
 * Holds a mutable byte offset inside a record, which can be shifted in place or copied with clone.
 * It is written to and read from an "offset" XML attribute. On reading, an extra
 * "offsetDependingOn" id yields a VariableOffset tied to that storage spec instead of a plain
 * Offset.
 */
package com.ibm.recordgen.cobol;

import com.ibm.recordgen.Messages;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class Offset implements Cloneable {

    static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor " +
        "5655-CI2 " +
        "(c) Copyright Sample Vendor " +
        "2007, 2017 All Rights Reserved. " +
        "US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted " +
        "by GSA ADP Schedule Contract " +
        "with Sample Vendor.";

    /**
     * Package-private, so classes in this package can read and change it without the accessors.
     */
    int offset;

    public Offset(int pos) {
        offset = pos;
    }

    @Override
    public Object clone() {
        try {
            // Object.clone copies the int field, so the copy can be moved with incrementOffset
            // without changing this one. Since the class implements Cloneable, the catch branch is
            // not reached for it.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            System.err.println(String.format(Messages.getString("Common.InternalExceptionThrown"), e.toString()));
            return null;
        }
    }

    public int getOffset() {
        return offset;
    }

    public void incrementOffset(int inc) {
        // No bounds or overflow check: a negative inc moves the offset back, and the result can go
        // below zero.
        offset += inc;
    }

    public void setOffset(int pos) {
        offset = pos;
    }

    @Override
    public String toString() {
        // Prints as a signed displacement, for example "+12" for an offset of 12.
        return "+" + offset;
    }

    public void writeXmlAttributesOn(XMLStreamWriter writer)
        throws XMLStreamException {
        writer.writeAttribute("offset", Integer.toString(getOffset()));
    }

    public static Offset parseXmlFrom(RecordSpecTreeXMLParser parser)
        throws XMLStreamException {

        int offset = parser.getAttributeIntValue("offset", -1);
        // A missing or negative offset attribute means the node has no offset, so null is
        // returned.
        if (offset < 0) {
            return null;
        } else {
            int offsetDependingOn = parser.getAttributeIntValue("offsetDependingOn", -1);
            if (offsetDependingOn < 0) {
                return new Offset(offset);
            }
            else {
                // Looked up with getSpecById, which can return any element, so it is checked for
                // StorageSpec before the VariableOffset is built.
                ElementSpec spec = parser.getSpecById(offsetDependingOn);
                if (!(spec instanceof StorageSpec)) {
                    throw new XMLStreamException("offsetDependingOn invalid id",
                            parser.getReader().getLocation());
                } else {
                    return new VariableOffset(offset, (StorageSpec)spec);
                }
            }
        }
    }
}
