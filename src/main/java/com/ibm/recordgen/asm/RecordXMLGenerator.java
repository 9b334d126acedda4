/*
 * Turns the assembler input named by the adatafile argument into a RecordSpec through
 * RecordSpecBuilder, then writes that spec as an XML document. The root "section" element holds
 * one "field" or "symbol" child per element spec, in the spec's iteration order, and each child
 * may carry the element's source lines as text. Control runs from main, through process, to
 * generateXmlOn(String), which chooses the output stream, and then to generateXmlOn(OutputStream),
 * which drives the writer. The writer field is shared by the start, end and gen methods, so they
 * work only after makeXmlWriter has assigned it.
 */
package com.ibm.recordgen.asm;

import com.ibm.jzos.fields.Field;
import com.ibm.recordgen.LibraryUtil;
import com.ibm.recordgen.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class RecordXMLGenerator
{
	static final String COPYRIGHT = 
          "Licensed Materials - Property of IBM 5655-CI2 " +
                   "(c) Copyright IBM Corp. 2007, 2017 All Rights Reserved. " +
                    "US Government Users Restricted Rights - Use, duplication or disclosure " +
                                 "restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Runs at class initialization, so the property is already set before main or any generator
	 * method executes.
	 */
	static
	{
		// disable jzos DAA use
		System.setProperty("com.ibm.jzos.fields.use-daa", "false");
	}
	
	/**
	 * Formatted once when the class loads, so the embedded time is load time; it is printed to
	 * stderr and also written as a comment in the XML.
	 */
	private static final String GeneratorDetail = 
	    String.format(Messages.getString("Common.GeneratorDetail"),
	                  "IBM Record Generator for Java", "3.0.1",
	                  "20180227-1206", Calendar.getInstance().getTime());

	public static void main(String[] args) throws IOException
	{
		String adataFile = "//DD:SYSADATA";  // default
		String outputFile = null;
		String section = null;  // default
		boolean commentsPrecedeDeclaration = false;  // default

		System.err.println(GeneratorDetail);
			
		// Each argument must be name=value; StringTokenizer skips empty tokens, so "a==b" passes
		// as two tokens, while "a=b=c" (three) and "=b" (one) are rejected; names match
		// case-insensitively and a repeated name overrides the earlier one.
		for (int i = 0; i < args.length; i++)
		{
			StringTokenizer strtok = new StringTokenizer(args[i], "=");
			if (strtok.countTokens() != 2)
				throw new IllegalArgumentException(
					    String.format(Messages.getString("Common.MalformedArgument"), 
					                  args[i]));
			String name = strtok.nextToken();
			String value = strtok.nextToken();
			if ("adatafile".equalsIgnoreCase(name))
				adataFile = value;
			else if ("outputfile".equalsIgnoreCase(name))
                outputFile = value;
			else if ("section".equalsIgnoreCase(name))
				section = value;
			else if ("commentsPrecedeDeclaration".equalsIgnoreCase(name))
				commentsPrecedeDeclaration = "true".equalsIgnoreCase(value);
			else 
				throw new IllegalArgumentException(
						String.format(Messages.getString("Common.UnrecognizedArgument"), 
								      name));
		}

		RecordXMLGenerator rxg = new RecordXMLGenerator();
		rxg.process(adataFile, section, commentsPrecedeDeclaration, outputFile);
		return;
	}	

	private RecordSpec recordSpec;
	private XMLStreamWriter writer;
	/**
	 * Nothing shown sets this to false, so source lines are written whenever an element has a
	 * non-empty list.
	 */
	private boolean includeSource = true;

	private static final String NL =
            System.getProperty("line.separator");
	private static final String INDENT = "   ";

    /**
     * Leaves recordSpec null until process assigns it; only main uses this path.
     */
    private RecordXMLGenerator() {};
    
	/**
	 * For callers that already hold a spec; they skip process and call generateXmlOn directly.
	 */
	public RecordXMLGenerator(RecordSpec spec)
	{
		this.recordSpec = spec;
	}
	
	private void process(String adataFile, String sectionName, 
			             boolean commentsPrecedeDeclaration, String xmlFile) 
			throws IOException
	{
        adataFile = LibraryUtil.resolveLeadingTilde(adataFile);
        RecordSpecBuilder specBuilder = new RecordSpecBuilder();
		specBuilder.setSelectedSectionName(sectionName);
		specBuilder.setCommentsPrecedeDeclaration(commentsPrecedeDeclaration);
	    recordSpec = specBuilder.process(adataFile);
		
		generateXmlOn(xmlFile);
	}

	/**
	 * A null xmlFile sends the XML to System.out; the finally closes the stream again after the
	 * inner call has closed it, and any error from that second close is ignored, so it cannot
	 * replace an exception thrown while writing.
	 */
	public void generateXmlOn(String xmlFile) throws IOException 
	{
		OutputStream os = null;
		try
		{
			if (xmlFile != null)
			{
				File f = new File(LibraryUtil.resolveLeadingTilde(xmlFile));
				os = new FileOutputStream(f);
			}
			else // no outputFile specified
			{
				os = System.out;
			}
			generateXmlOn(os);
		}
		finally
		{
			try
			{
				if (os != null) os.close();
			}
			catch (Throwable t) {}
		}

	}
	
	/**
	 * Order matters: create the writer, open the section, emit the elements, close the section,
	 * then flush. Specs that are neither FieldSpec nor ConstantSpec produce no output. StAX errors
	 * are rethrown as IOException. XMLStreamWriter.close does not close the underlying stream,
	 * which is why os is closed in the finally, even on failure.
	 */
	public void generateXmlOn(OutputStream os) throws IOException
	{
		try
		{
			writer = makeXmlWriter(os);
	
			startSectionElement();
	
			Iterator<ElementSpec> itr = recordSpec.elementSpecIterator();
			while (itr.hasNext())
			{
				ElementSpec spec = itr.next();
				if (spec instanceof FieldSpec)
					genFieldElement((FieldSpec)spec);
				else if (spec instanceof ConstantSpec)
					genSymbolElement((ConstantSpec)spec);
			}
	
			endSectionElement();
	
			// explicitly flush and close
			writer.flush();
			writer.close();
		}
		catch (XMLStreamException xse)
		{
			throw new IOException(xse);
		}
		finally
		{
			os.close();
		}
	}

	/**
	 * Overridable hook; the default uses whatever StAX implementation XMLOutputFactory finds.
	 */
	protected XMLStreamWriter makeXmlWriter(OutputStream os) throws XMLStreamException
	{
		XMLOutputFactory xof = XMLOutputFactory.newInstance();
		return xof.createXMLStreamWriter(os);
	}

	/**
	 * Newlines and indents are written as character data, so the output is line-broken without
	 * relying on a pretty-printing writer.
	 */
	protected void startSectionElement() throws XMLStreamException
	{
		writer.writeStartDocument();
		writer.writeCharacters(NL);

		writer.writeComment(GeneratorDetail);
		writer.writeCharacters(NL);
		
		writer.writeStartElement("section");
		writer.writeAttribute("name", recordSpec.getSectionName());
		writer.writeCharacters(NL);
	}
	
	/**
	 * Closes the section element that startSectionElement left open; the two calls must be paired.
	 */
	protected void endSectionElement() throws XMLStreamException
	{
		// ends the section element
		writer.writeEndElement();
		writer.writeCharacters(NL);
	}

	/**
	 * Every attribute must be written before genSourceLines, because writing characters closes the
	 * start tag. The relocatable attribute appears only when true, so its absence means false.
	 */
	protected void genSymbolElement(ConstantSpec constantSpec)
	   throws XMLStreamException 
	{
		writer.writeCharacters(INDENT);
		writer.writeStartElement("symbol");
		writer.writeAttribute("name", constantSpec.getLabel());
		writer.writeAttribute("sourceStmnt", Integer.toString(constantSpec.getSourceStmt()));
		writer.writeAttribute("typeAttr", constantSpec.getTypeAttr());
		if (constantSpec.isRelocatable())
		    writer.writeAttribute("relocatable", "true");
		writer.writeAttribute("value", constantSpec.getValue().toString());
		genSourceLines(constantSpec);
		writer.writeEndElement();
		writer.writeCharacters(NL);
	}

	/**
	 * Name is omitted for unlabeled fields, and bitOffset and dupCount are omitted when zero, so a
	 * reader should treat a missing attribute as 0; offset and byteLength come from the jzos
	 * Field.
	 */
	protected void genFieldElement(FieldSpec fieldSpec) throws XMLStreamException
	{
		writer.writeCharacters(INDENT);
		writer.writeStartElement("field");
		if (fieldSpec.getLabel() != null)
			writer.writeAttribute("name", fieldSpec.getLabel());
		writer.writeAttribute("sourceStmnt", Integer.toString(fieldSpec.getSourceStmt()));

		Field field = fieldSpec.getField();
		writer.writeAttribute("offset", Integer.toString(field.getOffset()));
		writer.writeAttribute("byteLength", Integer.toString(field.getByteLength()));
		writer.writeAttribute("operandIndex", Integer.toString(fieldSpec.getOperandIndex()));
		writer.writeAttribute("typeAttr", fieldSpec.getTypeAttr());

		if (fieldSpec.getTypeExt() != null)
			writer.writeAttribute("typeExt", fieldSpec.getTypeExt());

		if (fieldSpec.getBitOffset() != 0)
			writer.writeAttribute("bitOffset", Integer.toString(fieldSpec.getBitOffset()));
		if (fieldSpec.getDupCount() != 0)
			writer.writeAttribute("dupCount", Integer.toString(fieldSpec.getDupCount()));

		genSourceLines(fieldSpec);

		writer.writeEndElement();
		writer.writeCharacters(NL);
	}
	
	/**
	 * Drops blank lines at both ends, then writes the remaining lines as one text node that starts
	 * with a newline and ends with newline plus INDENT, so the end tag aligns. Example: ["", "  L1
	 * ", "L2", "   "] gives ifirst=1 and ilast=2, and the text is NL "  L1" NL "L2" NL INDENT. If
	 * every line is blank, ifirst ends past ilast and only the newlines and indent are written.
	 */
	protected void genSourceLines(ElementSpec spec) throws XMLStreamException
	{
		if (!includeSource) return;
		
		ArrayList<String> lines = spec.getSourceLines();
		if (lines.size() == 0) return;
		
		int ifirst = 0;
		int ilast = lines.size() - 1;
		
		// skip lines at beginning that are entirely blank
		for (ifirst = 0; ifirst <= ilast; ifirst++)
		{
			String s = lines.get(ifirst);
			if (s.trim().length() > 0) break;
		}
		
		// skip lines at end that are entirely blank
		for (; ilast >= ifirst; ilast--)
		{
			String s = lines.get(ilast);
			if (s.trim().length() > 0) break;
		}
		
		
		StringWriter sw = new StringWriter();
		
		sw.append(NL);
		
		// append each line with trailing whitespace removed
		for (int i = ifirst; i <= ilast; i++)
		{
			String s = lines.get(i);
			// Only trailing whitespace is removed; leading indentation is kept.
			s = s.replaceAll("\\s+$", "");
			sw.append(s);
			if (i < ilast) sw.append(NL);
		}
		
		writer.writeCharacters(sw.toString());
		writer.writeCharacters(NL);
		writer.writeCharacters(INDENT);


	}
}
