/*
 * Reads an XML layout description into a spec tree. For each start element the outer loop sees,
 * process creates a group or field spec and hands over the reader through its parseXmlFrom; that
 * method calls back into this parser for attributes, the datatype factory and the id map. Any
 * other element name fails, and the last spec built is returned. After both streams are closed,
 * the shared static passes compute variable offsets and REDEFINES overlays, with no source-line
 * notes added.
 */
package com.ibm.recordgen.cobol;

import com.ibm.jzos.FileFactory;
import com.ibm.jzos.fields.CobolDatatypeFactory;
import com.ibm.recordgen.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Build a Record Layout Spec tree from COBOL XML documentation.
 */
public class RecordSpecTreeXMLParser {
    static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Corp. All Rights Reserved."; //$NON-NLS-1$

    /*
     * Force use of non-Data-In-Storage Fields; this helps during
     * testing of Record Layouts on non-z/OS platforms.
     */
    static { 
        System.setProperty("com.ibm.jzos.fields.use-daa", "false"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Set by process and shared with specs through getReader, so the attribute getters read the
     * element currently under the cursor.
     */
    private XMLStreamReader reader;
    /**
     * Kept in a field so process can close it, because closing the XML reader leaves the stream
     * under it open.
     */
    private InputStream inputStream;
    /**
     * Filled only through addSpecById while specs parse, so a lookup finds only specs that were
     * registered earlier in the document.
     */
    private Map<Integer,ElementSpec> specsById = new HashMap<Integer, ElementSpec>();
    private StorageSpec specTree = null;
    private CobolDatatypeFactory factory = new CobolDatatypeFactory();
    
    public StorageSpec process(String filename) throws IOException, XMLStreamException {
        reader = makeXMLReader(filename);
        try {
            while( reader.hasNext() ) {
                final int event = reader.next();
                switch( event ) {
                case XMLStreamConstants.START_ELEMENT:
                    String ename = reader.getLocalName();
                    if( ename.equalsIgnoreCase("group") ) { //$NON-NLS-1$
                        specTree = new GroupSpec();
                        specTree.parseXmlFrom(this);
                    } else if( ename.equalsIgnoreCase("field") ) { //$NON-NLS-1$
                        specTree = new FieldSpec();
                        specTree.parseXmlFrom(this);
                    } else {
                        throw new XMLStreamException(
                            String.format(Messages.getString("COBOL.RecordSpecTreeXMLParser.UnexpectedElement"), ename), //$NON-NLS-1$
                                reader.getLocation());           
                    }
                    break;
                default:
                    break;
                }
            }
        } finally {
            // Closing the reader does not close the stream under it.
            reader.close();
            inputStream.close();
        }
        RecordSpecTreeBuilder.calculateVariableOffsets(null, specTree);
        // Passing false still turns off code generation for a REDEFINES of an ODO object, but adds
        // no NOTE line to its source lines.
        RecordSpecTreeBuilder.calculateStorageOverlays(specTree, false);
        return specTree;
    }

    private XMLStreamReader makeXMLReader(String filename) throws IOException, XMLStreamException {
        XMLInputFactory xmlif = XMLInputFactory.newInstance();
        // do not resolve external entities from the input document
        xmlif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        inputStream = FileFactory.newInputStream(filename);
        return xmlif.createXMLStreamReader(inputStream);
    }

    XMLStreamReader getReader() {
        return reader;
    }

    CobolDatatypeFactory getFactory() {
        return factory;
    }

    ElementSpec getSpecById(int id) {
        // Returns null for an id that has not been registered.
        return specsById.get(id);
    }

    void addSpecById(ElementSpec spec) {
        specsById.put(spec.getSymbolId(), spec);
    }
    
    String getAttributeValue(String name) {
        return reader.getAttributeValue(null, name);
    }

    String getAttributeValue(String name, String def) {
        String v = reader.getAttributeValue(null, name);
        if ( v == null ) return def;
        return v;
    }

    int getAttributeIntValue(String name) {
        // A missing attribute yields 0.
        return getAttributeIntValue(name,0);
    }
    
    int getAttributeIntValue(String name, int def) {
        String v = reader.getAttributeValue(null, name);
        if ( v == null ) return def;
        // The default applies only when the attribute is absent; a present non-numeric value such
        // as "12a" makes parseInt throw NumberFormatException.
        return Integer.parseInt(v);
    }
    
    boolean getAttributeBooleanValue(String name, boolean def) {
        String v = reader.getAttributeValue(null, name);
        if ( v == null ) return def;
        // When present, only "true" in any letter case gives true; "yes" or "1" gives false.
        return "true".equalsIgnoreCase(v); //$NON-NLS-1$
    }
    
    StorageSpec getStorageSpecForId(int id) throws XMLStreamException {
        ElementSpec e = getSpecById(id);
        // An unknown id returns null, which also fails this test, so missing and non-storage specs
        // both raise an XMLStreamException at the reader's current location.
        if( !(e instanceof StorageSpec) ) {
            throw new XMLStreamException(
                String.format(Messages.getString("COBOL.RecordSpecTreeXMLParser.InvalidStorageSpec"), id), //$NON-NLS-1$
                getReader().getLocation());
        }
        return (StorageSpec)e;
    }
}
