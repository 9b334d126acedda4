/*
 * Describes one elementary data item of a record: a StorageSpec that also holds the JZOS Field
 * used to read and write its bytes, plus the precision, COMP-5 flag and containsOdoObject flag
 * kept alongside that Field. writeXmlOn emits a "field" element with the shared attributes, then
 * type-specific ones chosen by the Field's runtime class. parseXmlAttributesFrom reverses this by
 * reading "fieldType" and asking the parser's factory for a matching Field. The attribute names
 * written in one method and the defaults read in the other must stay paired, or a write followed
 * by a read will rebuild a different Field.
 */
package com.ibm.recordgen.cobol;

import com.ibm.jzos.fields.BinaryAsBigDecimalField;
import com.ibm.jzos.fields.BinaryAsBigIntegerField;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.BinaryAsLongField;
import com.ibm.jzos.fields.ByteArrayField;
import com.ibm.jzos.fields.ExternalDecimalAsBigDecimalField;
import com.ibm.jzos.fields.ExternalDecimalAsBigIntegerField;
import com.ibm.jzos.fields.ExternalDecimalAsIntField;
import com.ibm.jzos.fields.ExternalDecimalAsLongField;
import com.ibm.jzos.fields.ExternalFloatField;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.IbmDoubleField;
import com.ibm.jzos.fields.IbmFloatField;
import com.ibm.jzos.fields.PackedDecimalAsBigDecimalField;
import com.ibm.jzos.fields.PackedDecimalAsBigIntegerField;
import com.ibm.jzos.fields.PackedDecimalAsIntField;
import com.ibm.jzos.fields.PackedDecimalAsLongField;
import com.ibm.jzos.fields.StringField;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class FieldSpec extends StorageSpec
{

    /**
     * Defaults to false. writeXmlAttributesOn emits it only when true, and it also makes
     * isGenerateCachedAccessors return true.
     */
    private boolean containsOdoObject = false;
    
    // the jzos field assigned to this symbol.
    private Field field; 
    /**
     * Set during parsing only for the Binary, PackedDecimal, ExternalDecimal and ExternalFloat
     * types; for other types it keeps its previous value (0 on a new instance). It is written only
     * for those same four families.
     */
    private int precision;
    
    // true for COMP-5 binary fields.
    private boolean isComp5;

    /**
     * Tag of the element that writeXmlOn writes for this spec.
     */
    static final String XML_ELEMENT_NAME = "field";

    public FieldSpec()
    {
    }

    @Override
    public boolean containsOdoObject()
    {
        return containsOdoObject;
    }

    public Field getField()
    {
        return field;
    }

    public int getPrecision()
    {
        return precision;
    }

    /**
     * True for strings and the external decimal and external float kinds, whose values are held as
     * characters. Binary, packed, IBM float and double, byte array and a null field all give
     * false, since instanceof on null is false.
     */
    public boolean isAlphaNumericField()
    {
        return (field instanceof StringField
            || field instanceof ExternalDecimalAsIntField
            || field instanceof ExternalDecimalAsLongField
            || field instanceof ExternalDecimalAsBigIntegerField
            || field instanceof ExternalDecimalAsBigDecimalField
            || field instanceof ExternalFloatField);
    }

    public boolean isArray()
    {
        // A varying-length string, as judged by isVarLenString, is never reported as an array,
        // even when StorageSpec would report one.
        return super.isArray() && !isVarLenString();
    }

    public boolean isComp5()
    {
        return isComp5;
    }

    public boolean isGenerateCachedAccessors()
    {
        // A field that holds an ODO object gets cached accessors even when the superclass would
        // not ask for them.
        return super.isGenerateCachedAccessors()
               || containsOdoObject();
    }

    public boolean isVarLenString()
    {
        // Requires all three conditions: a StringField, exactly one byte long, with isOdo true.
        // Such a field is treated as one varying-length string instead of an array of single
        // characters, which is why isArray excludes it.
        return getField() instanceof StringField 
            && getField().getByteLength() == 1 && isOdo();
    }

    public void setContainsOdoObject(boolean value)
    {
        containsOdoObject = value;
    }

    public void setComp5(boolean value)
    {
        isComp5 = value;
    }

    public void setField(Field field)
    {
        this.field = field;
    }

    public void setPrecision(int precision)
    {
        this.precision = precision;
    }

    public String toString()
    {
        // Appends the simple class name of the Field, giving e.g. "NAME FieldSpec (…,20)
        // StringField". The Field must be set, or getField().getClass() throws
        // NullPointerException.
        StringBuffer sb = new StringBuffer(super.toString());

        sb.append(" "); //$NON-NLS-1$
        String field = this.getField().getClass().toString();
        field = field.substring(field.lastIndexOf('.') + 1);
        sb.append(field);
        return sb.toString();
    }

    @Override
    public void writeXmlOn(XMLStreamWriter writer, int indentLevel)
            throws XMLStreamException
    {
        // The order matters: newline and indent, start tag, attributes (which must come before any
        // content), source text, children one level deeper, and finally a newline at this level so
        // the end tag lines up with the start tag.
        writeXmlNewline(writer, indentLevel);
        writer.writeStartElement(XML_ELEMENT_NAME);
        writeXmlAttributesOn(writer);
        writeXmlSourceLinesOn(writer);
        writeXmlChildrenOn(writer, indentLevel + 1);
        writeXmlNewline(writer, indentLevel);
        writer.writeEndElement();
    }

    protected void writeXmlAttributesOn(XMLStreamWriter writer)
            throws XMLStreamException
    {
        // Shared attributes come first. containsOdoObject is written only when true.
        super.writeXmlAttributesOn(writer);
        if (containsOdoObject()) {
            writer.writeAttribute("containsOdoObject", "true");
        }
        // One branch per Field class, each writing fieldType plus the attributes the matching
        // parse branch reads. A Field class with no branch, or a null field, gets no fieldType
        // attribute at all.
        if (field instanceof StringField) {
            StringField f = (StringField) field;
            writer.writeAttribute("fieldType", "String");
            writer.writeAttribute("length", Integer.toString(f.getByteLength()));
            writer.writeAttribute("trim", (f.isTrim()) ? "true":"false");
            writer.writeAttribute("padLeft", (f.isPadLeft()) ? "true":"false");
        } else if (field instanceof BinaryAsIntField) {
            BinaryAsIntField f = (BinaryAsIntField) field;
            writer.writeAttribute("fieldType", "Binary");
            // Precision comes from this spec, not from the Field. The Int and Long binary variants
            // write no scale, while the BigInteger and BigDecimal variants take scale from the
            // Field.
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("signed", (f.isSigned()) ? "true" : "false");
            if (isComp5) 
                writer.writeAttribute("comp5", "true");
        } else if (field instanceof BinaryAsLongField) {
            BinaryAsLongField f = (BinaryAsLongField) field;
            writer.writeAttribute("fieldType", "Binary");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("signed", (f.isSigned()) ? "true" : "false");
            if (isComp5)
                writer.writeAttribute("comp5", "true");
        } else if (field instanceof BinaryAsBigIntegerField) {
            BinaryAsBigIntegerField f = (BinaryAsBigIntegerField) field;
            writer.writeAttribute("fieldType", "Binary");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(f.getScale()));
            writer.writeAttribute("signed", (f.isSigned()) ? "true" : "false");
            if (isComp5)
                writer.writeAttribute("comp5", "true");
        } else if (field instanceof BinaryAsBigDecimalField) {
            BinaryAsBigDecimalField f = (BinaryAsBigDecimalField) field;
            writer.writeAttribute("fieldType", "Binary");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(f.getScale()));
            writer.writeAttribute("signed", (f.isSigned()) ? "true" : "false");
            if (isComp5)
                writer.writeAttribute("comp5", "true");
        } else if (field instanceof PackedDecimalAsBigDecimalField) {
            PackedDecimalAsBigDecimalField f = (PackedDecimalAsBigDecimalField) field;
            writer.writeAttribute("fieldType", "PackedDecimal");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(f.getScale()));
            writer.writeAttribute("signed", (f.isSigned()) ? "true":"false");
        } else if (field instanceof PackedDecimalAsBigIntegerField) {
            PackedDecimalAsBigIntegerField f = (PackedDecimalAsBigIntegerField) field;
            writer.writeAttribute("fieldType", "PackedDecimal");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(f.getScale()));
            writer.writeAttribute("signed", (f.isSigned()) ? "true":"false");
        } else if (field instanceof PackedDecimalAsLongField) {
            PackedDecimalAsLongField f = (PackedDecimalAsLongField) field;
            writer.writeAttribute("fieldType", "PackedDecimal");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            // The Long and Int packed variants have no fractional digits, so scale is always
            // written as 0.
            writer.writeAttribute("scale", Integer.toString(0));
            writer.writeAttribute("signed", (f.isSigned()) ? "true":"false");
        } else if (field instanceof PackedDecimalAsIntField) {
            PackedDecimalAsIntField f = (PackedDecimalAsIntField) field;
            writer.writeAttribute("fieldType", "PackedDecimal");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(0));
            writer.writeAttribute("signed", (f.isSigned()) ? "true":"false");
        } else if (field instanceof ExternalDecimalAsBigDecimalField) {
            ExternalDecimalAsBigDecimalField f = (ExternalDecimalAsBigDecimalField) field;
            writer.writeAttribute("fieldType", "ExternalDecimal");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(f.getScale()));
            writer.writeAttribute("signed", (f.isSigned()) ? "true":"false");
            // Sign position flags are written only for signed fields. Parsing also ANDs them with
            // signed, so unsigned fields read back false either way.
            if (f.isSigned()) {
                writer.writeAttribute("signTrailing", (f.isSignTrailing()) ? "true":"false");
                writer.writeAttribute("signExternal", (f.isSignExternal()) ? "true":"false");
            }
            writer.writeAttribute("blankWhenZero", (f.isBlankWhenZero()) ? "true":"false");
        } else if (field instanceof ExternalDecimalAsBigIntegerField) {
            ExternalDecimalAsBigIntegerField f = (ExternalDecimalAsBigIntegerField) field;
            writer.writeAttribute("fieldType", "ExternalDecimal");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(f.getScale()));
            writer.writeAttribute("signed", (f.isSigned()) ? "true":"false");
            if (f.isSigned()) {
                writer.writeAttribute("signTrailing", (f.isSignTrailing()) ? "true":"false");
                writer.writeAttribute("signExternal", (f.isSignExternal()) ? "true":"false");
            }
            writer.writeAttribute("blankWhenZero", (f.isBlankWhenZero()) ? "true":"false");
        } else if (field instanceof ExternalDecimalAsIntField) {
            ExternalDecimalAsIntField f = (ExternalDecimalAsIntField) field;
            writer.writeAttribute("fieldType", "ExternalDecimal");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(0));
            writer.writeAttribute("signed", (f.isSigned()) ? "true":"false");
            if (f.isSigned()) {
                writer.writeAttribute("signTrailing", (f.isSignTrailing()) ? "true":"false");
                writer.writeAttribute("signExternal", (f.isSignExternal()) ? "true":"false");
            }
            writer.writeAttribute("blankWhenZero", (f.isBlankWhenZero()) ? "true":"false");
        } else if (field instanceof ExternalDecimalAsLongField) {
            ExternalDecimalAsLongField f = (ExternalDecimalAsLongField) field;
            writer.writeAttribute("fieldType", "ExternalDecimal");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(0));
            writer.writeAttribute("signed", (f.isSigned()) ? "true":"false");
            if (f.isSigned()) {
                writer.writeAttribute("signTrailing", (f.isSignTrailing()) ? "true":"false");
                writer.writeAttribute("signExternal", (f.isSignExternal()) ? "true":"false");
            }
            writer.writeAttribute("blankWhenZero", (f.isBlankWhenZero()) ? "true":"false");
        } else if (field instanceof ExternalFloatField) {
            ExternalFloatField f = (ExternalFloatField) field;
            writer.writeAttribute("fieldType", "ExternalFloat");
            writer.writeAttribute("precision", Integer.toString(this.getPrecision()));
            writer.writeAttribute("scale", Integer.toString(f.getScale()));
            // These three flags are the only ExternalFloat options besides precision and scale,
            // and each has a matching default in the parse branch.
            writer.writeAttribute("showMantissaPlusSign", (f.isShowMantissaPlusSign()) ? "true":"false");
            writer.writeAttribute("showExponentPlusSign", (f.isShowExponentPlusSign()) ? "true":"false");
            writer.writeAttribute("impliedDecimal", (f.isImpliedDecimal()) ? "true":"false");
        } else if (field instanceof IbmFloatField) {
            // IbmFloat and IbmDouble carry only their type, since the factory builds them without
            // any arguments.
            writer.writeAttribute("fieldType", "IbmFloat");
        } else if (field instanceof IbmDoubleField) {
            writer.writeAttribute("fieldType", "IbmDouble");
        } else if (field instanceof ByteArrayField) {
            writer.writeAttribute("fieldType", "ByteArray");
            // The byte array length comes from the Field itself, because this spec keeps no
            // separate length.
            writer.writeAttribute("length", Integer.toString(field.getByteLength()));
        }
    }

    protected void parseXmlFrom(RecordSpecTreeXMLParser parser) throws XMLStreamException
    {
        // Attributes are parsed before addSpecById so the symbol id is already set when this spec
        // is registered. Children are read after that.
        parseXmlAttributesFrom(parser);
        parser.addSpecById(this);
        parseXmlChildrenFrom(parser);
    }

    protected void parseXmlAttributesFrom(RecordSpecTreeXMLParser parser) throws XMLStreamException
    {
        super.parseXmlAttributesFrom(parser);
        
        // Matched ignoring case. A value that matches no branch leaves field unchanged, which is
        // null on a new instance.
        String fieldType = parser.getAttributeValue("fieldType"); //$NON-NLS-1$
        
        if (fieldType.equalsIgnoreCase("String")) { //$NON-NLS-1$
            // If an attribute is absent, trim defaults to true and padLeft to false, the values
            // given as the second argument of getAttributeBooleanValue.
            field = parser.getFactory().getStringField(
                    parser.getAttributeIntValue("length"), //$NON-NLS-1$
                    parser.getAttributeBooleanValue("trim", true), //$NON-NLS-1$
                    parser.getAttributeBooleanValue("padLeft", false)); //$NON-NLS-1$
        } else if (fieldType.equalsIgnoreCase("Binary")) { //$NON-NLS-1$
            precision = parser.getAttributeIntValue("precision"); //$NON-NLS-1$
            // comp5 is both kept on this spec, so it is written back later, and passed to the
            // factory. signed defaults to true.
            isComp5 = parser.getAttributeBooleanValue("comp5", false); //$NON-NLS-1$
            field = parser.getFactory().getBinaryField(
                    precision, 
                    parser.getAttributeIntValue("scale"), //$NON-NLS-1$
                    parser.getAttributeBooleanValue("signed", true), //$NON-NLS-1$
                    isComp5);
        } else if (fieldType.equalsIgnoreCase("PackedDecimal")) { //$NON-NLS-1$
            precision = parser.getAttributeIntValue("precision"); //$NON-NLS-1$
            field = parser.getFactory().getPackedDecimalField(
                    precision, 
                    parser.getAttributeIntValue("scale"), //$NON-NLS-1$
                    parser.getAttributeBooleanValue("signed", true)); //$NON-NLS-1$
        } else if (fieldType.equalsIgnoreCase("ExternalDecimal")) { //$NON-NLS-1$
            precision = parser.getAttributeIntValue("precision"); //$NON-NLS-1$
            // signed is read once so it can gate the sign flags. For example, signed="false" with
            // signTrailing="true" passes false for signTrailing. The signExternal default of true
            // applies only to signed fields.
            boolean signed = parser.getAttributeBooleanValue("signed", true); //$NON-NLS-1$
            field = parser.getFactory().getExternalDecimalField(
                    precision, 
                    parser.getAttributeIntValue("scale"), //$NON-NLS-1$
                    signed,
                    signed && parser.getAttributeBooleanValue("signTrailing", false), //$NON-NLS-1$
                    signed && parser.getAttributeBooleanValue("signExternal", true), //$NON-NLS-1$
                    parser.getAttributeBooleanValue("blankWhenZero", false)); //$NON-NLS-1$
        } else if (fieldType.equalsIgnoreCase("ExternalFloat")) { //$NON-NLS-1$
            precision = parser.getAttributeIntValue("precision"); //$NON-NLS-1$
            // If absent, both plus-sign flags default to true and impliedDecimal defaults to
            // false.
            field = parser.getFactory().getExternalFloatField(
                    precision, 
                    parser.getAttributeIntValue("scale"), //$NON-NLS-1$
                    parser.getAttributeBooleanValue("showMantissaPlusSign", true), //$NON-NLS-1$
                    parser.getAttributeBooleanValue("showExponentPlusSign", true), //$NON-NLS-1$
                    parser.getAttributeBooleanValue("impliedDecimal", false)); //$NON-NLS-1$
        } else if (fieldType.equalsIgnoreCase("IbmFloat")) { //$NON-NLS-1$
            field = parser.getFactory().getIbmFloatField();
        } else if (fieldType.equalsIgnoreCase("IbmDouble")) { //$NON-NLS-1$
            field = parser.getFactory().getIbmDoubleField();
        } else if (fieldType.equalsIgnoreCase("ByteArray")) { //$NON-NLS-1$
            // Only the length is needed to rebuild a byte array field.
            field = parser.getFactory().getByteArrayField(parser.getAttributeIntValue("length")); //$NON-NLS-1$
        }
    }

}
