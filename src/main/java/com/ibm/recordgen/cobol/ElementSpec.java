/*
 * Abstract base for one node of a record layout tree. It holds the data every node carries: symbol
 * and symbol id, level, offset, size, parent link, source statement number and the source lines
 * the node came from. Writing to XML relies on the protected helpers here for attributes,
 * indentation and source text. Reading restores the same attribute names through
 * parseXmlAttributesFrom, and source text through parseXmlSourceLinesFrom. Every path that sets
 * source lines goes through setSourceLines, so stored lines never have blank lines at either end
 * or whitespace at the end of a line.
 */
package com.ibm.recordgen.cobol;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

abstract public class ElementSpec
{
    /**
     * Starts as an empty list, so getSourceLinesAsString and dumpOn work before anything is set.
     * setSourceLines replaces this list rather than editing it.
     */
    private ArrayList<String> sourceLines = new ArrayList<String>();
    private int sourceStmt = 0;
    private String symbol;
    private int symbolId;         /* the id assigned to symbol */
    /**
     * Defaults to true. The XML records only the false case, and parsing defaults to true, so a
     * write followed by a read gives back the same value.
     */
    private boolean symbolUnique = true;
    private boolean varLoc;
    private int level;
    private Offset offset;
    private int size;
    private ElementSpec parent;

    /**
     * Returns the text after the last dot of the class name, e.g.
     * "com.ibm.recordgen.cobol.FieldSpec" gives "FieldSpec". A name with no dot is returned whole.
     */
    static String getUnqualifiedClassname(Class c)
    {
        String fqn = c.getName();
        int i = fqn.lastIndexOf('.');
        if (i < 0)
            return fqn;
        return fqn.substring(i+1);
    }

    public ElementSpec()
    {
        super();
    }

    /* like toString but give more info */
    public void dumpOn(Writer writer) throws IOException
    {
        // Indents by one '.' per level, so level 5 prefixes ".....". Output is two newlines, then
        // each source line followed by "\n", then the indented toString text.
        String pindent = this.getIndentString('.');

        writer.write("\n\n");
        
        for (Iterator<String> i = this.getSourceLines().iterator(); i.hasNext(); ) {
            writer.write(i.next());
            writer.write("\n");
        }
        
        writer.write(pindent);
        writer.write(this.toString());
        writer.write("\n");
    }

    public int getLevel()
    {
        return level;
    }

    public Offset getOffset()
    {
        return offset;
    }

    public ElementSpec getParent()
    {
        return parent;
    }

    public int getSize()
    {
        return size;
    }

    /**
     * Returns the live list, so a caller that changes it changes this spec.
     */
    public ArrayList<String> getSourceLines()
    {
        return sourceLines;
    }

    public String getSourceLinesAsString()
    {
        StringBuffer sb = new StringBuffer();
        
        // Puts NL between lines but not after the last one: ["A","B"] gives "A"+NL+"B", and an
        // empty list gives "".
        for (Iterator<String> iter = sourceLines.iterator(); iter.hasNext(); ) {
            String line = iter.next();
            sb.append(line);
            if (iter.hasNext())
                sb.append(NL);
        }
        return sb.toString();
    }

    public int getSourceStmt()
    {
        return sourceStmt;
    }

    public String getSymbol()
    {
        return symbol;
    }

    public boolean isSymbolUnique()
    {
        return symbolUnique;
    }

    public boolean isVarLoc()
    {
        return varLoc;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }

    public void setOffset(Offset offset)
    {
        this.offset = offset;
    }

    public void setParent(ElementSpec parent)
    {
        this.parent = parent;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    /* Set the lines to the source. Any blank lines at the start or end are 
     * removed.   Any blanks at the end of the lines are also removed.    */
    public void setSourceLines(ArrayList<String> lines)
    {
        String s;
        int ifirst = 0;
        int ilast = lines.size() - 1;
        
        // Finds the first non-blank line. If every line is blank, ifirst ends past ilast, the
        // second loop never runs, and the new list has capacity 0 and stays empty. An empty input
        // list also gives an empty result.
        for(ifirst = 0; ifirst <= ilast; ifirst++) {
            s = lines.get(ifirst);
            if (s.trim().length() > 0)
                break;
        }
        // Scans back from the end but never below ifirst. For ["", "  05 A.  ", "   "] both
        // indexes stop at 1, giving ["  05 A."]. Leading spaces inside a kept line are not
        // touched.
        for (; ilast >= ifirst; ilast--) {
            s = lines.get(ilast);
            if (s.trim().length() > 0)
                break;
        }
        sourceLines = new ArrayList<String>((ilast - ifirst) + 1);
        for (int i = ifirst; i <= ilast; i++) {
            s = lines.get(i);
            s = s.replaceAll("\\s+$", ""); // remove trailing whitespace
            sourceLines.add(s);
        }
    }

    /**
     * BufferedReader.readLine splits on "\n", "\r" or "\r\n", so text from any platform becomes
     * lines that get the same trimming. A StringReader does not raise IOException in practice, so
     * it is rethrown unchecked.
     */
    public void setSourceLines(String s)
    {
        ArrayList<String> lines = new ArrayList<String>();
        String line;
        BufferedReader sr = new BufferedReader(new StringReader(s));

        try {
            while ((line = sr.readLine()) != null)
                lines.add(line);
        } catch (IOException canthappen) {
            throw new RuntimeException(canthappen);
        }
        setSourceLines(lines);
    }

    public void setSourceStmt(int sourceStmt)
    {
        this.sourceStmt = sourceStmt;
    }

    public void setSymbol(String label)
    {
        this.symbol = label;
    }

    public void setSymbolUnique(boolean symbolUnique)
    {
        this.symbolUnique = symbolUnique;
    }

    public int getSymbolId()
    {
        return symbolId;
    }

    public void setSymbolId(int val)
    {
        this.symbolId = val;
    }

    public void setVarLoc(boolean varLoc)
    {
        this.varLoc = varLoc;
    }

    public String toString()
    {
        // Builds "symbol ClassName (offset,size)". Class.toString gives "class a.b.FieldSpec", and
        // the substring after the last dot leaves "FieldSpec". The offset appears as its own
        // toString text.
        StringBuffer sb = new StringBuffer(this.getSymbol());

        sb.append(" "); //$NON-NLS-1$
        String name = this.getClass().toString();
        name = name.substring(name.lastIndexOf('.') + 1);
        sb.append(name);
        sb.append(" ("); //$NON-NLS-1$
        sb.append(this.getOffset());
        sb.append(","); //$NON-NLS-1$
        sb.append(this.getSize());
        sb.append(")"); //$NON-NLS-1$

        return sb.toString();
    }

    public abstract void writeXmlOn(XMLStreamWriter writer, int indentLevel)
            throws XMLStreamException;

    /**
     * @param c the char to use for each level in the indent. Useful values are 
     * ' ' and '.'
     */
    protected String getIndentString(char c)
    {
        StringBuffer sb = new StringBuffer();
        // Gives one copy of c per level, so level 0 or a negative level yields "".
        for (int i = 0; i < this.level; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Write the attributes for this Spec. These are intended to be the
     * attributes for the XML element.
     */
    protected void writeXmlAttributesOn(XMLStreamWriter writer)
            throws XMLStreamException
    {
        // These attribute names must match those read by parseXmlAttributesFrom. symbolUnique and
        // varLoc are written only when they differ from the defaults (true and false) that parsing
        // falls back to.
        writer.writeAttribute("symbol", this.getSymbol());
        writer.writeAttribute("level", Integer.toString(this.getLevel()));
        writer.writeAttribute("symbolId", Integer.toString(this.getSymbolId()));

        // size may not be assigned yet.
        if (getSize() >= 0)
            writer.writeAttribute("size", Integer.toString(this.getSize()));
        writer.writeAttribute("sourceStmt", Integer
                .toString(this.getSourceStmt()));
        if (offset != null) // may not have been set yet
            offset.writeXmlAttributesOn(writer);
        if (!this.isSymbolUnique()) 
            writer.writeAttribute("symbolUnique", "false");
        if (this.isVarLoc()) 
            writer.writeAttribute("varLoc", "true");
    }

    protected void writeXmlSourceLinesOn(XMLStreamWriter writer)
            throws XMLStreamException
    {
        // put it off by itself
        writer.writeCharacters(NL);
        writer.writeCharacters(this.getSourceLinesAsString());
    }

    protected void writeXmlNewline(XMLStreamWriter writer, int indentLevel)
            throws XMLStreamException
    {
        // Writes NL and then indentLevel copies of INDENT, so level 2 gives NL followed by six
        // spaces. Zero or a negative level gives NL alone.
        writer.writeCharacters(NL);
        for (int i = indentLevel; i > 0; i--)
            writer.writeCharacters(INDENT);
    }
    
    protected abstract void parseXmlFrom(RecordSpecTreeXMLParser parser) throws XMLStreamException;

    protected void parseXmlAttributesFrom(RecordSpecTreeXMLParser parser) throws XMLStreamException 
    {
        // Restores each value written by writeXmlAttributesOn. The offset is rebuilt by Offset
        // from the same element's attributes.
        setSymbol(parser.getAttributeValue("symbol"));
        setLevel(parser.getAttributeIntValue("level"));
        setSymbolId(parser.getAttributeIntValue("symbolId"));
        setSize(parser.getAttributeIntValue("size"));
        setSourceStmt(parser.getAttributeIntValue("sourceStmt"));
        setOffset(Offset.parseXmlFrom(parser));
        setSymbolUnique(parser.getAttributeBooleanValue("symbolUnique", true));
        setVarLoc(parser.getAttributeBooleanValue("varLoc", false));
    }
    
    protected ArrayList<String> parseXmlSourceLinesFrom(RecordSpecTreeXMLParser parser) throws XMLStreamException
    {
        XMLStreamReader reader = parser.getReader();
        // Starts from the current source text and appends every CHARACTERS and CDATA chunk until
        // the first END_ELEMENT of any element. Other events are skipped.
        StringBuffer sb = new StringBuffer(getSourceLinesAsString());
        boolean endElement = false;
        while(!endElement && reader.hasNext()) {
            switch(reader.next()) {
                case XMLStreamConstants.END_ELEMENT:
                    endElement = true;
                    break;
                case XMLStreamConstants.CHARACTERS:
                    // One text run may arrive as several CHARACTERS events, and each is appended
                    // in order.
                    sb.append(new String(reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength()));
                    break;
                case XMLStreamConstants.CDATA:
                    if(reader.hasText()) {
                        sb.append(reader.getText());
                    }
                    break;
                default:
                    break;
            }
        }
        // Re-splitting and trimming drops the blank line and indentation that surround the text in
        // the XML. For example, NL+"  05 A." reads back as ["  05 A."].
        setSourceLines(sb.toString());
        return sourceLines;
    }
    
    /**
     * A newline in the XML document, which has no significance.
     */
    static protected final String NL =
        System.getProperty("line.separator");
    /**
     * One nesting level of XML indentation, three spaces, used by writeXmlNewline.
     */
    static protected final String INDENT = "   ";

}
