/*
 * Holds one value-clause string on top of ElementSpec and maps it to and from a "condition" XML
 * element, with the clause carried in a "value" attribute. Writing puts the base attributes, then
 * value, then the source lines, then a newline and indent, then the end tag. Parsing reads the
 * attributes the same way, registers the spec with the parser, then reads the source lines.
 */
package com.ibm.recordgen.cobol;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class ConditionSpec extends ElementSpec
{
	static final String COPYRIGHT = 
          "Licensed Materials - Property of IBM 5655-CI2 " +
                   "(c) Copyright IBM Corp. 2007, 2017 All Rights Reserved. " +
                    "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                 "restricted by GSA ADP Schedule Contract with IBM Corp.";

    private String valueClause;
    
	public ConditionSpec(String valueClause)
	{
		super();
		this.valueClause = valueClause;
	}

	public String getValueClause()
	{
		return valueClause;
	}

	public void setValueClause(String valueClause)
	{
		this.valueClause = valueClause;
	}

	// ================================================================================
	// XML-related methods
	// ================================================================================
	
	static final String XML_ELEMENT_NAME = "condition";
	
	/**
	 * The second newline-and-indent comes after the source lines, so the end tag lines up with the
	 * start tag.
	 */
	public void writeXmlOn(XMLStreamWriter writer, int indentLevel)
		throws XMLStreamException
	{
		writeXmlNewline(writer, indentLevel);
		writer.writeStartElement(XML_ELEMENT_NAME);
		writeXmlAttributesOn(writer);
		writeXmlSourceLinesOn(writer);
		writeXmlNewline(writer, indentLevel);
		writer.writeEndElement();
	}
	protected void writeXmlAttributesOn(XMLStreamWriter writer)
	    throws XMLStreamException
	{
		super.writeXmlAttributesOn(writer);
		// A null clause omits the attribute.
		if (getValueClause() != null)
		    writer.writeAttribute("value", getValueClause());
	}
	protected void parseXmlFrom(RecordSpecTreeXMLParser parser)
	   throws XMLStreamException
	{
		super.parseXmlAttributesFrom(parser);
        setValueClause(parser.getAttributeValue("value"));
		// Registration comes after the attributes are read and before the source lines are parsed.
		parser.addSpecById(this);
		parseXmlSourceLinesFrom(parser);
	}
	
	
}
