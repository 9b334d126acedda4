/*
 * Models a rename of a single storage spec, written and read as a rename element whose storage
 * attribute holds that spec's symbol id. Reading turns the id back into a spec through the parser,
 * so the renamed spec must already be registered.
 */
package com.ibm.recordgen.cobol;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class RenameSpec extends ElementSpec {
	final static String COPYRIGHT = 
		IBMCopyrightIdentifierProvider.COPYRIGHT; //$NON-NLS-1$

	private StorageSpec storageSpec;

	final static String XML_ELEMENT_NAME = "rename"; //$NON-NLS-1$
	
	/**
	 * @param renamedSpec
	 */
	public RenameSpec(StorageSpec renamedSpec) {
		storageSpec = renamedSpec;
	}
	/**
	 * @return the storageSpec
	 */
	public StorageSpec getStorageSpec() {
		return storageSpec;
	}
	/**
	 * @param storageSpec the storageSpec to set
	 */
	public void setStorageSpec(StorageSpec storageSpec) {
		this.storageSpec = storageSpec;
	}
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Needs storageSpec to be set, since its symbol is read directly.
		return "Renames: " + getStorageSpec().getSymbol();
	}
	
	/**
	 * @see com.ibm.recordgen.cobol.ElementSpec#writeXmlOn(javax.xml.stream.XMLStreamWriter, int)
	 */
	public void writeXmlOn(XMLStreamWriter writer, int indentLevel) 
	  throws XMLStreamException {
		writeXmlNewline(writer, indentLevel);
		writer.writeStartElement(XML_ELEMENT_NAME);
		writeXmlAttributesOn(writer);
		// Source lines sit between the start and end tags and are read back by
		// parseXmlSourceLinesFrom.
		writeXmlSourceLinesOn(writer);
		writeXmlNewline(writer, indentLevel);
		writer.writeEndElement();
	}
	
	/**
	 * @see com.ibm.recordgen.cobol.ElementSpec#writeXmlAttributesOn(javax.xml.stream.XMLStreamWriter)
	 */
	protected void writeXmlAttributesOn(XMLStreamWriter writer) 
	  throws XMLStreamException {
		super.writeXmlAttributesOn(writer);
		writer.writeAttribute("storage",Integer.toString(getStorageSpec().getSymbolId()));
	}
	
	/**
	 * @throws XMLStreamException 
	 * @see com.ibm.recordgen.cobol.ElementSpec#parseXmlFrom(com.ibm.recordgen.cobol.RecordSpecTreeXMLParser)
	 */
	protected void parseXmlFrom(RecordSpecTreeXMLParser parser) throws XMLStreamException {
		super.parseXmlAttributesFrom(parser);
		// Registered under its own id before the storage lookup, unlike RenameRangeSpec, which
		// registers only after both ends are resolved.
		parser.addSpecById(this);
		setStorageSpec(parser.getStorageSpecForId(parser.getAttributeIntValue("storage")));
	    parseXmlSourceLinesFrom(parser);
	}
}
