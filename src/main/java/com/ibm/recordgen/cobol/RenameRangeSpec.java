/*
 * Models a rename that covers a range from one storage spec to another, and writes or reads it as
 * a renameRange element. The start of the range is kept in the inherited storageSpec and the end
 * in toStorageSpec. In XML both ends are stored as symbol ids, which the parser's id lookup turns
 * back into specs.
 */
package com.ibm.recordgen.cobol;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class RenameRangeSpec extends RenameSpec {
    final static String COPYRIGHT = 
        IBMCopyrightIdentifierProvider.COPYRIGHT; //$NON-NLS-1$

    private StorageSpec toStorageSpec;

    final static String XML_ELEMENT_NAME = "renameRange"; //$NON-NLS-1$
    
    /**
     * @param fromStorageSpec
     * @param toStorageSpec
     */
    public RenameRangeSpec(StorageSpec fromStorageSpec, StorageSpec toStorageSpec) {
        // The start of the range becomes the inherited storageSpec, so getStorageSpec returns the
        // from side.
        super(fromStorageSpec);
        this.toStorageSpec = toStorageSpec;
    }
    /**
     * @return the toStorageSpec
     */
    public StorageSpec getToStorageSpec() {
        return toStorageSpec;
    }
    /**
     * @param toStorageSpec the toStorageSpec to set
     */
    public void setToStorageSpec(StorageSpec toStorageSpec) {
        this.toStorageSpec = toStorageSpec;
    }
    /**
    * @see java.lang.Object#toString()
    */
	public String toString() {
		// Both ends must be set; parsing creates the spec with nulls and fills them in later.
		return "Renames From: " + getStorageSpec().getSymbol() + " To: " + getToStorageSpec().getSymbol(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * @see com.ibm.recordgen.cobol.ElementSpec#writeXmlOn(javax.xml.stream.XMLStreamWriter, int)
	 */
	public void writeXmlOn(XMLStreamWriter writer, int indentLevel) 
	  throws XMLStreamException {
		writeXmlNewline(writer, indentLevel);
		writer.writeStartElement(XML_ELEMENT_NAME);
		writeXmlAttributesOn(writer);
		writeXmlSourceLinesOn(writer);
		writeXmlNewline(writer, indentLevel);
		writer.writeEndElement();
	}
	
	/**
	 * @see com.ibm.recordgen.cobol.ElementSpec#writeXmlAttributesOn(javax.xml.stream.XMLStreamWriter)
	 */
	protected void writeXmlAttributesOn(XMLStreamWriter writer) 
	  throws XMLStreamException {
		// RenameSpec also writes its storage attribute here, so a range from id 4 to id 9 gets
		// storage="4", fromStorage="4" and toStorage="9".
		super.writeXmlAttributesOn(writer);
		writer.writeAttribute("fromStorage", Integer.toString(getStorageSpec().getSymbolId()));
		writer.writeAttribute("toStorage", Integer.toString(getToStorageSpec().getSymbolId()));
	}
	
	/**
	 * @throws XMLStreamException 
	 * @see com.ibm.recordgen.cobol.ElementSpec#parseXmlFrom(com.ibm.recordgen.cobol.RecordSpecTreeXMLParser)
	 */
	protected void parseXmlFrom(RecordSpecTreeXMLParser parser) throws XMLStreamException {
		super.parseXmlAttributesFrom(parser);
		// Ids resolve only to specs the parser has already registered.
		setStorageSpec(parser.getStorageSpecForId(parser.getAttributeIntValue("fromStorage")));
		setToStorageSpec(parser.getStorageSpecForId(parser.getAttributeIntValue("toStorage")));
		parser.addSpecById(this);
	    parseXmlSourceLinesFrom(parser);
	}
}
