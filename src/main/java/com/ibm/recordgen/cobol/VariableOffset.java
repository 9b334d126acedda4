package com.ibm.recordgen.cobol;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An offset which includes a reference to an ODO object
 * 
 */
public class VariableOffset extends Offset {
	final static String COPYRIGHT = 
		IBMCopyrightIdentifierProvider.COPYRIGHT; //$NON-NLS-1$

	/**
	 * The storage spec whose runtime value shifts this offset.
	 */
	private StorageSpec odo;
	
	/**
	 * @param offset
	 * @param odo
	 */
	public VariableOffset(int offset, StorageSpec odo) {
		super(offset);
		this.odo = odo;
	}
	
	/**
	 * The fixed part is 0, so the position is set entirely by the ODO object.
	 */
	public VariableOffset(StorageSpec odo) {
		super(0);
		this.odo = odo;
	}

	/**
	 * @return the odo
	 */
	public StorageSpec getOdo() {
		return odo;
	}

	/**
	 * @param odo the odo to set
	 */
	public void setOdo(StorageSpec odo) {
		this.odo = odo;
	}
	

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Gives, for example, "12->COUNT" followed by the base text. Requires odo to be non-null.
		return odo.getOffset() + "->" + odo.getSymbol() + super.toString(); //$NON-NLS-1$
	}
	
	public Object clone() {
		return super.clone();
	}
	
	/**
	 * @see com.ibm.recordgen.cobol.Offset#writeXmlAttributesOn(javax.xml.stream.XMLStreamWriter)
	 */
	public void writeXmlAttributesOn(XMLStreamWriter writer) 
	  throws XMLStreamException {
		super.writeXmlAttributesOn(writer);
		// The ODO object is written as its symbol id.
		writer.writeAttribute("offsetDependingOn",Integer.toString(getOdo().getSymbolId()));
	}
}
