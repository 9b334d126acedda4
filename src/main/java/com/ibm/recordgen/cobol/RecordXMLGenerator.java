/*
 * Turns an ADATA file into an XML description of record layouts. main reads name=value arguments
 * and passes them to process, which builds a StorageSpec tree with RecordSpecTreeBuilder,
 * optionally limited to one symbol. It then writes the tree with generateXmlOn to the named file,
 * or to standard output when no file is given. The output starts with an XML declaration and a
 * comment naming the generator, followed by the elements the tree writes itself.
 */
package com.ibm.recordgen.cobol;

import com.ibm.recordgen.LibraryUtil;
import com.ibm.recordgen.Messages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Processes an associated data (ADATA) file that describes
 * record definitions.  Generates an XML stream file that describes the layout
 * of the records. 
 */
public class RecordXMLGenerator {
	final static String COPYRIGHT = 
		IBMCopyrightIdentifierProvider.COPYRIGHT; //$NON-NLS-1$

	static {
		// We do not need the PHDAA data structure created
		System.setProperty("com.ibm.jzos.fields.use-daa","false"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Formatted once at class load, so its timestamp is the load time, not the time each document
	 * is written.
	 */
	private static final String GeneratorDetail = 
	  String.format(Messages.getString("Common.GeneratorDetail"),
	  		"IBM Record Generator for Java",
	  		"3.0.1",
	  		"20180227-1206",
	  		Calendar.getInstance().getTime());
	
	private final static String NL = 
		System.getProperty("line.separator"); //$NON-NLS-1$

	private StorageSpec specTree;
	private XMLStreamWriter writer;
	private RecordSpecTreeBuilder specTreeBuilder;

	/**
	 * Command line interface
	 * @param args command line arguments, each arg is name=value
	 * currently uses the following names: adatafile, outputfile and symbol
	 * @throws IOException 
	 */
	public static void main(String args[]) throws IOException {
		// Used when no adatafile argument is given.
		String adataFile = "//DD:SYSADATA"; //$NON-NLS-1$
		String outputFile = null;
		String symbol = null;
		System.err.println(GeneratorDetail);
		
		for (int i = 0; i < args.length; i++) {
			// Needs exactly two tokens: "symbol=REC" passes, while "a=b=c" (three tokens) or
			// "flag" (one token) is rejected below.
			StringTokenizer strtok = new StringTokenizer(args[i], "="); //$NON-NLS-1$
			if (strtok.countTokens() != 2) {
				throw new IllegalArgumentException(
						String.format(Messages.getString("Common.MalformedArgument"), //$NON-NLS-1$
				    		  args[i]));
			}
			String name = strtok.nextToken();
			String value = strtok.nextToken();
			// Names match case-insensitively, and a repeated name keeps its last value.
			if ("adatafile".equalsIgnoreCase(name)) { //$NON-NLS-1$
				adataFile = value;
			} else if ("outputfile".equalsIgnoreCase(name)) { //$NON-NLS-1$
				outputFile = value;
			} else if ("symbol".equalsIgnoreCase(name)) { //$NON-NLS-1$
				symbol = value;
			} else {
				throw new IllegalArgumentException(
						String.format(Messages.getString("Common.UnrecognizedArgument"),//$NON-NLS-1$
				    		  name));
			}
		}
			
		RecordXMLGenerator rxg = new RecordXMLGenerator();
		rxg.process(adataFile, symbol, outputFile);
	}

	/**
	 * Used only by main; process fills specTree before any output is generated.
	 */
	private RecordXMLGenerator() {
	}
	
	/**
	 * Takes an already built tree, so generateXmlOn can be called without reading an ADATA file.
	 */
	public RecordXMLGenerator(StorageSpec storageSpec) {
		this.specTree = storageSpec;
	}

	private void process(String adataFile, String symbol, String xmlFile) throws IOException {
		adataFile = LibraryUtil.resolveLeadingTilde(adataFile);
		
		specTreeBuilder = new RecordSpecTreeBuilder();
		specTreeBuilder.setSelectedSymbolName(symbol);
		specTree = specTreeBuilder.process(adataFile);
		generateXmlOn(xmlFile);
	}

	public void generateXmlOn(String xmlFile) throws IOException {
		OutputStream os = null;
		try {
			if (xmlFile != null) {
				File f = new File(LibraryUtil.resolveLeadingTilde(xmlFile));
				os = new FileOutputStream(f);
			} else {
				os = System.out;
			}
			generateXmlOn(os);
	   	} finally {
			// Close errors are swallowed so they cannot replace an exception raised while writing.
			try {
				if (os != null) {
					os.close();
				}
			} catch (Throwable  e) {
				//ignore
			}
		}
	}

	/**
	 * Requires specTree to be set by the public constructor or by process, and always closes os,
	 * including System.out.
	 */
	public void generateXmlOn(OutputStream os) throws IOException {
		try {
			writer = makeXmlWriter(os);
			writer.writeStartDocument();
			writer.writeCharacters(NL);
			writer.writeComment(GeneratorDetail);
		
			specTree.writeXmlOn(writer,0);
			writer.flush();
			// Closing an XMLStreamWriter does not close the underlying stream, so os is closed
			// below.
			writer.close();
		} catch (XMLStreamException xse) {
			// StAX failures are rethrown as IOException, the only checked exception this method
			// declares.
			throw new IOException(xse);
		} finally {
			os.close();
		}
	}
	
	protected XMLStreamWriter makeXmlWriter(OutputStream os) throws XMLStreamException {
		XMLOutputFactory xof = XMLOutputFactory.newInstance();
		return xof.createXMLStreamWriter(os);
	}
	
}
