/*
 * Models one group level of a record layout, whose children may be nested groups, fields or other
 * storage specs. Most queries (BigDecimal/BigInteger content, ODO objects) walk the children
 * recursively and stop at the first match, while the cached-accessor setting is pushed down to
 * every storage child. A group can also be viewed as one string field laid over its own bytes,
 * built once and then reused. It carries a one-way "generated" flag and writes itself, its
 * attributes, source lines and children as a nested XML element.
 */
package com.ibm.recordgen.cobol;

import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.StringField;

import java.util.Iterator;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Represents a group in the Record's hierarchy.
 */
public class GroupSpec extends StorageSpec {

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
     * Set from outside through setContainsOdo; while true, getSize reports -1 instead of the
     * stored size.
     */
    private boolean containsOdo = false;
    /**
     * Created lazily by getStringField and reused on every later call, so it keeps the size and
     * offset seen on that first call.
     */
    private FieldSpec stringFieldSpec = null;
    /**
     * One-way flag: setGenerated turns it on and nothing in this class turns it off.
     */
    private boolean alreadyGenerated = false;

    /**
     * Return true if any of the descendants
     * of this group are BigDecimal or BigInteger fields.
     */
    public boolean containsBigDecimalsOrIntegers() {
        // Depth-first search that returns on the first match, so later siblings are not examined
        // once a match is found. Children that are neither groups nor fields are skipped.
        Iterator<ElementSpec> i = getChildren().iterator();
        while (i.hasNext()) {
            ElementSpec child = i.next();
            if (child instanceof GroupSpec) {
                GroupSpec groupSpec = (GroupSpec)child;
                if (groupSpec.containsBigDecimalsOrIntegers()) {
                    return true;
                }
            } else if (child instanceof FieldSpec) {
                FieldSpec fieldSpec = (FieldSpec)child;
                Field field = fieldSpec.getField();
                // The field's accessor interfaces decide the result; a field of any other kind
                // does not count.
                if (field instanceof BigDecimalAccessor ||
                    field instanceof BigIntegerAccessor) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean containsOdo() {
        return containsOdo;
    }

    @Override
    public boolean containsOdoObject() {
        // Returns true as soon as any storage child, at any depth, holds an ODO object. A group
        // with no storage children therefore returns false.
        Iterator<ElementSpec> i = getChildren().iterator();
        while (i.hasNext()) {
            ElementSpec child = i.next();
            if (child instanceof StorageSpec) {
                StorageSpec storageSpec = (StorageSpec)child;
                if (storageSpec.containsOdoObject()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getSize() {
        // A group holding an ODO table has no fixed length, so -1 is reported in place of the
        // stored size.
        return containsOdo() ? -1 : super.getSize();
    }

    @Override
    public boolean isGenerateCachedAccessors() {
        // A group with no parent, such as the record's top level, never reports cached accessors,
        // whatever was set.
        return super.isGenerateCachedAccessors() && getParent() != null;
    }

    /**
     * @see com.ibm.recordgen.cobol.StorageSpec#isGenerateStringField()
     */
    public boolean isGenerateStringField() {
        return false;
    }

    /**
     * Return a string field that redefines this group,
     * creating it on first use.
     */
    public FieldSpec getStringField() {
        if (stringFieldSpec == null) {
            stringFieldSpec = new FieldSpec();
            stringFieldSpec.setRedefines(this);
            // The new field has the same parent, symbol, offset and variable location as this
            // group, so it overlays the same bytes.
            stringFieldSpec.setParent(getParent());
            stringFieldSpec.setSymbol(getSymbol());
            stringFieldSpec.setSymbolUnique(isSymbolUnique());
            stringFieldSpec.setOffset(getOffset());
            stringFieldSpec.setVarLoc(isVarLoc());
            // The string's length comes from getSize at creation time, so with containsOdo set it
            // is -1.
            stringFieldSpec.setField(new StringField(0, getSize()));
            // The overlay never asks for cached accessors, even when the group itself does.
            stringFieldSpec.setGenerateCachedAccessors(false);
        }
        return stringFieldSpec;
    }

    public boolean isGenerated() {
        return alreadyGenerated;
    }

    public void setGenerated() {
        alreadyGenerated = true;
    }

    public void setContainsOdo(boolean containsOdo) {
        this.containsOdo = containsOdo;
    }

    @Override
    public void setGenerateCachedAccessors(boolean generateCachedAccessors) {
        super.setGenerateCachedAccessors(generateCachedAccessors);
        // Child groups run this same override, so the setting reaches every storage descendant,
        // not just direct children.
        Iterator<ElementSpec> i = getChildren().iterator();
        while (i.hasNext()) {
            ElementSpec child = i.next();
            if (child instanceof StorageSpec) {
                StorageSpec storageSpec = (StorageSpec)child;
                storageSpec.setGenerateCachedAccessors(generateCachedAccessors);
            }
        }
    }

    static final String XML_ELEMENT_NAME = "group";

    @Override
    public void writeXmlOn(
            XMLStreamWriter writer,
            int indentLevel)
    throws
            XMLStreamException {
        // A newline and indent go before the start tag, and again before the end tag, so both tags
        // line up at this level.
        writeXmlNewline(writer, indentLevel);
        writer.writeStartElement(XML_ELEMENT_NAME);
        // StAX requires attributes right after the start element, so they must be written before
        // source lines or children.
        writeXmlAttributesOn(writer);
        writeXmlSourceLinesOn(writer);
        // Children are indented one level deeper than this group's own tags.
        writeXmlChildrenOn(writer, indentLevel + 1);
        writeXmlNewline(writer, indentLevel);
        writer.writeEndElement();
    }

}
