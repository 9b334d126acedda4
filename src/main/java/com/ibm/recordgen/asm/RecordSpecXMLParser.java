/*
 * Rebuilds a RecordSpec from an XML description instead of ADATA records. process streams the
 * document with StAX and dispatches on each start element: section sets the section name, symbol
 * yields a ConstantSpec, field yields a FieldSpec whose Field comes from
 * RecordSpecBuilder.makeField, and any other element name aborts with XMLStreamException. Each
 * handler reads its attributes first and then calls getSourceLines, which moves the reader past
 * the element's text, so attributes must be read before that call. A section element only sets the
 * name and consumes nothing, so its child elements are read by the same loop.
 */
package com.ibm.recordgen.asm;

import com.ibm.jzos.FileFactory;
import com.ibm.recordgen.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class RecordSpecXMLParser {

	/**
	 * Disable the use of DAA by the JZOS field classes.
	 */
    static {
        System.setProperty("com.ibm.jzos.fields.use-daa", "false");
    }

	private RecordSpec recordSpec;
	/**
	 * Used only for makeField, so XML input maps types exactly as ADATA input does.
	 */
	private RecordSpecBuilder recordSpecBuilder;
	private XMLStreamReader reader;
	/**
	 * Opened by makeXMLReader and closed by process along with the reader.
	 */
	private InputStream inputStream;
	
	public RecordSpecXMLParser() {
		recordSpec = new RecordSpec();
		recordSpecBuilder = new RecordSpecBuilder();
	}
	
	public RecordSpec process(String filename) throws IOException, XMLStreamException {
		reader = makeXMLReader(filename);
		try {
			while(reader.hasNext()) {
				// Only start elements are dispatched; stray text between elements is skipped.
				if (reader.next() == XMLStreamReader.START_ELEMENT) {
					String ename = reader.getLocalName();
					if (ename.equalsIgnoreCase("symbol")) {
						processSymbol();
					} else if (ename.equalsIgnoreCase("field")) {
						processField();
					} else if (ename.equalsIgnoreCase("section")) {
						processSection();
					} else {
					throw new XMLStreamException
						(String.format(Messages.getString("COBOL.RecordSpecTreeXMLParser.UnexpectedElement"), ename),
						 reader.getLocation());
					}
				}
			}
		} finally {
			// Closing the reader does not close the stream under it.
			reader.close();
			inputStream.close();
		}
		return recordSpec;
	}
	
	protected void processSection() throws XMLStreamException {
		recordSpec.setSectionName(getAttributeValue("name"));
	}
	
	protected void processSymbol() throws XMLStreamException {
		ConstantSpec constantSpec = new ConstantSpec();
		constantSpec.setLabel(getAttributeValue("name"));
		// The attribute is spelled "sourceStmnt", here and for fields.
		constantSpec.setSourceStmt(getAttributeIntValue("sourceStmnt"));
		constantSpec.setRelocatable("true".equalsIgnoreCase(getAttributeValue("relocatable")));
		constantSpec.setTypeAttr(getAttributeValue("typeAttr"));
		// A one-character value that is no digit was written for a character constant. Any other
		// value must parse as an int; a missing value gives 0.
		String value = getAttributeValue("value", "0");
		// For example, value "C" becomes Character 'C', while "7" is a digit and becomes Integer
		// 7.
		if (value.length() == 1 && !Character.isDigit(value.charAt(0))) {
			constantSpec.setValue(new Character(value.charAt(0)));
		} else {
			constantSpec.setValue(new Integer(getAttributeIntValue("value")));
		}
		constantSpec.setSourceLines(getSourceLines());
		recordSpec.addElementSpec(constantSpec);	
	}

	protected void processField() throws XMLStreamException {
		FieldSpec fieldSpec = new FieldSpec();
		fieldSpec.setLabel(getAttributeValue("name"));
		fieldSpec.setSourceStmt(getAttributeIntValue("sourceStmnt"));
		
		int offset = getAttributeIntValue("offset");
		int byteLen = getAttributeIntValue("byteLength");
		
		fieldSpec.setOperandIndex(getAttributeIntValue("operandIndex"));
		// A missing typeAttr defaults to 'X', so makeField yields binary or a byte array; a
		// missing typeExt defaults to blank, meaning no extension.
		char type = getAttributeValue("typeAttr", "X").charAt(0);
		char ext  = getAttributeValue("typeExt", " ").charAt(0);
	
		fieldSpec.setDupCount(getAttributeIntValue("dupCount"));
	    fieldSpec.setBitOffset(getAttributeIntValue("bitOffset"));
	 	// Unlike RecordSpecBuilder, a bit field still gets a FieldSpec here, just without a Field.
	 	if (fieldSpec.getBitOffset() == 0) { 
		   fieldSpec.setField(recordSpecBuilder.makeField(type, ext, offset, byteLen));
	   } 
	
		// Only the first character of typeAttr and typeExt is kept.
		fieldSpec.setTypeAttr("" + type);
		if (!(ext == ' ' || ext == 0)) {
		  	fieldSpec.setTypeExt("" + ext);
		}
		fieldSpec.setSourceLines(getSourceLines());
		recordSpec.addElementSpec(fieldSpec);	
	}
	
	private XMLStreamReader makeXMLReader(String filename) throws IOException, XMLStreamException {
		XMLInputFactory xmlif = XMLInputFactory.newInstance();
		// Do not resolve DTDs or external entities
		xmlif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		
		inputStream = FileFactory.newInputStream(filename);
		return xmlif.createXMLStreamReader(inputStream);
	}
	
	private String getAttributeValue(String name) {
		return reader.getAttributeValue(null, name);
	}
	
	private String getAttributeValue(String name, String def) {
	   String v = reader.getAttributeValue(null, name);  
	   if (v == null) {
		   return def;
	   }
	   return v;
	}
	
	private int getAttributeIntValue(String name) {
		return getAttributeIntValue(name, 0);
	}
	
	private int getAttributeIntValue(String name, int def) {
		String v = reader.getAttributeValue(null, name);
		if (v == null) {
			return def;
		}
		// A value that is not an integer throws NumberFormatException.
		return Integer.parseInt(v);
	}
	
	/**
	 * Gathers text and CDATA until the first end element, which for a symbol or field is its own
	 * closing tag; a nested start element is passed over without stopping. The text is then split
	 * into lines, and blank lines are dropped from both ends. For example, "\n  L1\n\n" gives ["
	 * L1"].
	 */
	private ArrayList<String> getSourceLines() throws XMLStreamException {
		StringBuffer sb = new StringBuffer();
		boolean endElement = false;
		while (!endElement && reader.hasNext()) {
			switch (reader.next()) {
			case XMLStreamReader.END_ELEMENT:
				endElement = true;
				break;
			case XMLStreamReader.COMMENT:
				/* comments are ignored */
				break;
			case XMLStreamReader.CHARACTERS:
				sb.append(new String(reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength()));
				break;
			case XMLStreamReader.CDATA:
				/* CDATA sections keep the source lines' indentation */
				if (reader.hasText()) {
					sb.append(reader.getText());
				}
				break;
			}
		}
		ArrayList<String> lines = new ArrayList<String>();
		boolean leading = true;
		BufferedReader sr = new BufferedReader(new StringReader(sb.toString()));
		try {
	        String line;
		    while ((line = sr.readLine()) != null) {
		    	if (leading && line.trim().length() == 0) {
	  	    	   /* skip leading blank lines */
		    	   continue;
		    	}
		    	leading = false;
		    	lines.add(line);
		    }
		} catch (IOException canthappen) {
			throw new RuntimeException(canthappen);  // because we're reading from a String
		}
	    /* remove trailing empty lines */
		for (int i = lines.size() - 1; i > 0 && lines.get(i).trim().length() == 0; i--) {
			lines.remove(i);
		}
		return lines;
	}


}
