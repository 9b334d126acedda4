package com.ibm.recordgen.cobol;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Base class for the specification of a storage area
 */
public abstract class StorageSpec extends ElementSpec {
	final static String COPYRIGHT = 
		IBMCopyrightIdentifierProvider.COPYRIGHT; //$NON-NLS-1$

	private Occurs occurs;
	private StorageSpec redefines;
	/**
	 * Kept in source order. XML output writes the children in this order.
	 */
	private List<ElementSpec> children = new ArrayList<ElementSpec>();
	private String valueClause;
	
	/**True if we should generate accessors that can be cached */
	private boolean generateCachedAccessors = true;
	private boolean skipCodeGeneration = false;
	
	public void addChild(ElementSpec elementSpec) {
		children.add(elementSpec);
	}
	
	public List<ElementSpec> getChildren() {
		return children;
	}

	/**
	 * @param children the children to set
	 */
	public void setChildren(List<ElementSpec> children) {
		// The given list is kept as is, so later changes to it show up here.
		this.children = children;
	}


	/**
	 * @return the occurs clause, or null if there is none
	 */
	public Occurs getOccurs() {
		return occurs;
	}

	/**
	 * @param occurs the occurs to set
	 */
	public void setOccurs(Occurs occurs) {
		this.occurs = occurs;
	}
	
	/**
	 * @return the redefines
	 */
	public StorageSpec getRedefines() {
		return redefines;
	}

	
	/**
	 * @param redefines the redefines to set
	 */
	public void setRedefines(StorageSpec redefines) {
		this.redefines = redefines;
	}


	/**
	 * @return true if this is a VL group (a group with OCCURS DEPENDING ON clause)
	 */
	public boolean isOdo() {
		// OccursDependingOn is a kind of Occurs, so every ODO spec also counts as an array.
		return occurs != null && occurs instanceof OccursDependingOn;
	}

	/**
	 * @return true if this storageSpec redefines another storage spec
	 */
	public boolean isRedefines() {
		return redefines != null;
	}

	/**
	 * @return true if this is an array
	 */
	public boolean isArray() {
		return occurs != null;
	}
	
	/**
	 * @return true if this storage spec contains a child array
	 * that itself includes an OCCURS DEPENDING ON clause.
	 * This also accounts for references to other such storage specs 
	 * (e.g. a redefinition of a storage spec containing a child with an ODO clause).
	 */
	public boolean containsOdo() {
		return false;
	}

	/**
	 * Dump tree.  Useful for development and diagnosis
	 * @param w
	 * @throws IOException
	 */
	public void dumpOn(Writer w) throws IOException {
		super.dumpOn(w);
		Iterator<ElementSpec> iter = getChildren().iterator();
		while (iter.hasNext()) {
			ElementSpec fs = iter.next();
			fs.dumpOn(w);
		}
	}
	

	/**
	 * @see com.ibm.recordgen.cobol.ElementSpec#toString()
	 */
	public String toString() {
		// Produces, for example, "NAME [Redefines OTHER <occurs>] ". The bracket is appended only
		// when a redefines or an occurs is present.
		StringBuffer sb = new StringBuffer(super.toString());
		if (redefines != null || occurs != null) {
			sb.append(" ["); //$NON-NLS-1$
			if (redefines != null) {
				sb.append("Redefines " + redefines.getSymbol()); //$NON-NLS-1$
				sb.append(" "); //$NON-NLS-1$
			}
			if (occurs != null) {
				sb.append(occurs);
			}
			sb.append("] "); //$NON-NLS-1$
		}
		return sb.toString();
	}

	
	/**
	 * @return Returns the generateCachedAccessors.
	 */
	public boolean isGenerateCachedAccessors() {
		return this.generateCachedAccessors;
	}
	
	/**
	 * Only a false value is taken; once cleared, the flag stays cleared.
	 * @param value the generateCachedAccessors value to set
	 */
	public void setGenerateCachedAccessors(boolean value) {
		if (!value) {
			this.generateCachedAccessors = value;
		}
	}

	/**
	 * @return true if this spec contains an ODO object forcing
	 * us into an interface that includes an ODO object
	 */
	public boolean containsOdoObject() {
		return false;
	}
	
	/**
	 * @return Returns the skipCodeGeneration.
	 */
	public boolean isSkipCodeGeneration() {
		return skipCodeGeneration;
	}


	/**
	 * @param skipCodeGeneration The skipCodeGeneration to set.
	 */
	public void setSkipCodeGeneration(boolean skipCodeGeneration) {
		this.skipCodeGeneration = skipCodeGeneration;
	}
	

	/**
	 * @return true if this storage spec has a nonempty value clause
	 */
	public boolean hasNonemptyValueClause() {
		// A value made only of blanks, such as "   ", counts as empty.
		return valueClause != null && valueClause.trim().length() > 0;
	}

	/**
	 * @return the valueClause
	 */
	public String getValueClause() {
		return valueClause;
	}

	/**
	 * @param valueClause the valueClause to set
	 */
	public void setValueClause(String valueClause) {
		this.valueClause = valueClause;
	}
	
	/**
	 * @see com.ibm.recordgen.cobol.ElementSpec#writeXmlAttributesOn(javax.xml.stream.XMLStreamWriter)
	 */
	protected void writeXmlAttributesOn(XMLStreamWriter writer) 
	  throws XMLStreamException {
		super.writeXmlAttributesOn(writer);
		if (getOccurs() != null) {
			// The occurs attributes go onto this element's start tag, so this must run before any
			// child content is written.
			getOccurs().writeXmlAttributesOn(writer);
		}
		if (getValueClause() != null) {
			// A blank value is still written; only null is left out.
			writer.writeAttribute("value", getValueClause());
		}
		if (getRedefines() != null) {
			writer.writeAttribute("redefines", Integer.toString(getRedefines().getSymbolId()));
		}
	}

	/**
	 * Writes each child spec as XML.
	 * @throws XMLStreamException 
	 */
	protected void writeXmlChildrenOn(XMLStreamWriter writer, int indentLevel) 
	  throws XMLStreamException {
		Iterator<ElementSpec> i = getChildren().iterator();
		while (i.hasNext()) {
			ElementSpec spec = i.next();
			spec.writeXmlOn(writer,indentLevel);
		}
	}

	/**
	 * @throws XMLStreamException 
	 * @see com.ibm.recordgen.cobol.ElementSpec#parseXmlFrom(com.ibm.recordgen.cobol.RecordSpecTreeXMLParser)
	 */
	protected void parseXmlFrom(RecordSpecTreeXMLParser parser) throws XMLStreamException {
		// Attributes are read first because they supply the id. The spec is registered before its
		// children so that later references to this id can resolve.
		parseXmlAttributesFrom(parser);
		parser.addSpecById(this);
		parseXmlChildrenFrom(parser);
	}
	

	/**
	 * @throws XMLStreamException 
	 * @see com.ibm.recordgen.cobol.ElementSpec#parseXmlAttributesFrom(com.ibm.recordgen.cobol.RecordSpecTreeXMLParser)
	 */
	protected void parseXmlAttributesFrom(RecordSpecTreeXMLParser parser) 
	  throws XMLStreamException {
		super.parseXmlAttributesFrom(parser);
		Occurs occurs = Occurs.parseXmlFrom(parser);
		// instanceof is false for a null result.
		if (occurs instanceof OccursDependingOn) {
			OccursDependingOn odo = (OccursDependingOn) occurs;
			RecordSpecTreeBuilder.configureOdoEnclosures(this);
			// The object the count depends on is flagged while reading, so it carries the flag
			// once the tree is rebuilt from XML.
			odo.getOdoObject().setContainsOdoObject(true);
		}
		setOccurs(occurs);
		setValueClause(parser.getAttributeValue("value"));
		// -1 is returned when the attribute is absent, so any negative value means no
		// redefinition. The target must appear earlier in the document.
		int redefinesId = parser.getAttributeIntValue("redefines", -1);
		if (redefinesId >= 0) {
		    setRedefines(parser.getStorageSpecForId(redefinesId));
		}
	}

	
	/**
	 * Template method to handle parsing of any child specs
	 * (conditions, fields, groups and renames) and source text
	 * @param parser
	 * @throws XMLStreamException
	 */
	protected void parseXmlChildrenFrom(RecordSpecTreeXMLParser parser) 
	  throws XMLStreamException {
		XMLStreamReader reader = parser.getReader();
		// Starts from the source text already gathered. Text found between child elements is
		// appended to it.
		StringBuffer sb = new StringBuffer(getSourceLinesAsString());
		boolean endElement = false;
		// Each child's parseXmlFrom consumes its own end tag. The first END_ELEMENT seen here
		// therefore closes this element.
		while (!endElement && reader.hasNext()) {
			int eventType = reader.next();
			switch(eventType){
				case XMLStreamConstants.START_ELEMENT:         
					String ename = reader.getLocalName();
					ElementSpec child;
					// Names are compared without regard to case. Any other name stops parsing and
					// reports its location.
					if (ename.equalsIgnoreCase("condition")) {
						child = new ConditionSpec(null);
					} else if (ename.equalsIgnoreCase("field")) {
						child = new FieldSpec();
					} else if (ename.equalsIgnoreCase("group")) {
						child = new GroupSpec();
					} else if (ename.equalsIgnoreCase("rename")) {
						child = new RenameSpec(null);
					} else if (ename.equalsIgnoreCase("renameRange")) {
						child = new RenameRangeSpec(null,null);
					} else {
						throw new XMLStreamException("unrecognized element: "+ename,reader.getLocation()); //$NON-NLS-1$
					}
					addChild(child);
					// The parent is set before the child parses, so the child is already linked
					// into the tree while its attributes are read.
					child.setParent(this);
					child.parseXmlFrom(parser);
					break;
				case XMLStreamConstants.END_ELEMENT:
					endElement = true;
					break;
				case XMLStreamConstants.CHARACTERS:
					// The reader's character array may be reused on the next event, so the text is
					// copied right away.
					sb.append(new String(
							reader.getTextCharacters(),
							reader.getTextStart(),
							reader.getTextLength()));
					break;
				case XMLStreamConstants.CDATA:
					// Only text and CDATA are kept. Comments and other events are ignored.
					if (reader.hasText()) {
						sb.append(reader.getText());
					}
					break;
			}
		}
		setSourceLines(sb.toString());
	}
}
