/*
 * Turns an assembler record layout, read either from assembler ADATA output or from an XML
 * description, into the Java source of a record class that reads and writes that layout in a byte
 * array. main parses name=value options into one generator, then sends it to processXmlFile or
 * processLibrary; processLibrary runs processFile once per library member. Each run builds a
 * RecordSpec, hands it to setRecordSpec, picks an output file or stdout, and calls
 * generateJavaSourceOn. That method writes the class in a fixed order: header, static layout,
 * cache fields, constructors, buffer accessors, getters and setters, closing brace. While writing,
 * the factory field tracks the same offsets that the emitted static blocks will compute when the
 * generated class loads, so offsets, relocatable constants and the default length agree with the
 * generated code.
 */
package com.ibm.recordgen.asm;

import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;
import com.ibm.jzos.fields.ByteArrayField;
import com.ibm.jzos.fields.DoubleAccessor;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.FloatAccessor;
import com.ibm.jzos.fields.IntAccessor;
import com.ibm.jzos.fields.LongAccessor;
import com.ibm.jzos.fields.StringField;
import com.ibm.recordgen.LibraryUtil;
import com.ibm.recordgen.LineFormatter;
import com.ibm.recordgen.Messages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Takes a {@link RecordSpec} and from this creates a source file
 * for a simple Java "record" class that represents an assembler
 * structure.
 */
public class RecordClassGenerator {

    static final String COPYRIGHT = 
              "Licensed Materials - Property of IBM 5655-CI2 (c) Copyright IBM Corp. 2007, 2017 "
            + "All Rights Reserved. US Government Users Restricted Rights - Use, "
            + "duplication or disclosure restricted by GSA ADP Schedule Contract with "
            + "IBM Corp.";
    
    /**
     * Package whose types the generated class imports with a wildcard and whose factory it uses to
     * build its field layout.
     */
    private final static String _TYPES_PACKAGE_NAME = "com.ibm.jzos.fields";
    private final static String GeneratorDetail;
    static {
        // Set in the static initializer, so the property is in place before any generator, and so
        // any factory held by one, is constructed.
        System.setProperty("com.ibm.jzos.fields.use-daa", "false");
        // Formatted once when the class loads, from a message template, the tool name, a version,
        // a build stamp and the current time. It is printed to stderr at startup and copied into
        // every generated file header, so all files from one run carry the same time.
        GeneratorDetail = String.format(
            Messages.getString("Common.GeneratorDetail"),  //$NON-NLS-1$
            "IBM Record Generator for Java",  //$NON-NLS-1$
            "3.0.1", //$NON-NLS-1$
            "20180227-1206", //$NON-NLS-1$
            Calendar.getInstance().getTime());
    }
    
    /**
     * Each argument must be name=value. Names are matched ignoring case, and any unknown name
     * throws. Boolean options are true only for the value "true" in any case, so "genSetters=TRUE"
     * enables setters and "genSetters=yes" disables them.
     */
    public static void main(String[] args) throws IOException {
        // -- process command line args
        String adatafile = "//DD:SYSADATA";   //$NON-NLS-1$
        boolean adatafileGiven = false;
        String xmlfile = null;
        String outputdir = null;
        String section = null;
        String packageName = "mypackage"; //$NON-NLS-1$
        String className = null;
        boolean useBufOffset = false;
        boolean genSetters = true;
        boolean genCache = true;
        boolean stringTrim = false;
        String stringEncoding = null;
        boolean commentsPrecedeDeclaration = false;
        boolean genAccessorJavadoc = false;
        boolean genProtectedFields = true;
        boolean camelCaseAccessors = true;
        boolean supportsFixedPointExplicitLength = true;
        
        System.err.println(GeneratorDetail);
        for (int i = 0; i < args.length; i++) {
            // StringTokenizer skips empty tokens. "name=" gives one token and "a=b=c" gives three,
            // so both are rejected, while "a==b" gives two tokens and is accepted as name a, value
            // b.
            StringTokenizer strtok = new StringTokenizer(args[i], "="); //$NON-NLS-1$
            if (strtok.countTokens() != 2)
                throw new IllegalArgumentException(String.format(
                        Messages.getString("Common.MalformedArgument"),  //$NON-NLS-1$
                        args[i]));
            String name = strtok.nextToken();
            String value = strtok.nextToken();
            if ("adatafile".equalsIgnoreCase(name)) { //$NON-NLS-1$
                adatafile = value;
                adatafileGiven = true;
            }
            else if ("xmlfile".equalsIgnoreCase(name)) { //$NON-NLS-1$
                xmlfile = value;                
            }
            else if ("outputdir".equalsIgnoreCase(name)) { //$NON-NLS-1$
                outputdir = value;
            }
            else if ("section".equalsIgnoreCase(name)) { //$NON-NLS-1$
                section = value;
            }
            else if ("package".equalsIgnoreCase(name)) { //$NON-NLS-1$
                packageName = value;
            }
            else if ("class".equalsIgnoreCase(name)) { //$NON-NLS-1$
                className = value;
            }
            else if ("genAccessorJavadoc".equalsIgnoreCase(name)) { //$NON-NLS-1$
            	genAccessorJavadoc = "true".equalsIgnoreCase(value);
            }
            else if ("genProtectedFields".equalsIgnoreCase(name)) { //$NON-NLS-1$
            	genProtectedFields = "true".equalsIgnoreCase(value);
            }
            else if ("genSetters".equalsIgnoreCase(name)) { //$NON-NLS-1$
                genSetters = "true".equalsIgnoreCase(value);
            }
            else if ("genCache".equalsIgnoreCase(name)) { //$NON-NLS-1$
                genCache = "true".equalsIgnoreCase(value);
            }
            else if ("bufOffset".equalsIgnoreCase(name)) { //$NON-NLS-1$
                useBufOffset = "true".equalsIgnoreCase(value);
            }            
            else if ("stringTrim".equalsIgnoreCase(name)) { //$NON-NLS-1$
                stringTrim = "true".equalsIgnoreCase(value);
            }
            else if ("stringEncoding".equalsIgnoreCase(name)) { //$NON-NLS-1$
                stringEncoding = value;
            }
            else if ("commentsPrecedeDeclaration".equalsIgnoreCase(name)) { //$NON-NLS-1$
                commentsPrecedeDeclaration = "true".equalsIgnoreCase(value); //$NON-NLS-1$
            }
            else if ("camelCaseAccessors".equalsIgnoreCase(name)) { //$NON-NLS-1$
                camelCaseAccessors = "true".equalsIgnoreCase(value); //$NON-NLS-1$
            }
            else if ("supportsFixedPointExplicitLength".equalsIgnoreCase(name)) { //$NON-NLS-1$
                supportsFixedPointExplicitLength = "true".equalsIgnoreCase(value); //$NON-NLS-1$
            }
            
            else {
                throw new IllegalArgumentException(String.format(
                        Messages.getString("Common.UnrecognizedArgument"),  //$NON-NLS-1$
                        name));
            }
        }

        // section and commentsPrecedeDeclaration only configure the ADATA reader, so they are
        // rejected together with xmlfile rather than silently ignored.
        if (xmlfile != null && adatafileGiven) {
            throw new IllegalArgumentException(
                    Messages.getString("ASM.RecordClassGenerator.MutuallyExclusive")); //$NON-NLS-1$
        }
        
        if (xmlfile != null && section != null) {
            throw new IllegalArgumentException(
                    Messages.getString("ASM.RecordClassGenerator.SectionMayNotBeSpecified")); //$NON-NLS-1$
        }

        if (xmlfile != null && commentsPrecedeDeclaration) {
            throw new IllegalArgumentException(
                    Messages.getString("ASM.RecordClassGenerator.CommentsPrecedeDeclarationMayNotBeSpecified")); //$NON-NLS-1$
        }

        // className may stay null here; getClassName then derives the name from the section name
        // of each record spec.
        RecordClassGenerator rcg = new RecordClassGenerator();
        rcg.setClassName(className);
        rcg.setPackageName(packageName);
        rcg.setUseBufOffset(useBufOffset);
        rcg.setGenSetters(genSetters);
        rcg.setGenCache(genCache);
        rcg.setStringTrimDefault(stringTrim);
        rcg.setStringEncoding(stringEncoding);
        rcg.setGenAccessorJavadoc(genAccessorJavadoc);
        rcg.setGenProtectedFields(genProtectedFields);
        rcg.setCamelCaseAccessors(camelCaseAccessors);
        rcg.setSupportsFixedPointExplicitLength(supportsFixedPointExplicitLength);
        
        boolean success;
        // processXmlFile handles a single file, while the ADATA path may expand to several library
        // members.
        if (xmlfile != null) {
            success = processXmlFile(xmlfile, outputdir, rcg);
        } else {
            success = processLibrary(adatafile, outputdir, rcg, section, commentsPrecedeDeclaration);
        }
        if (!success) {
            System.err.println(Messages.getString("Common.ErrorNoFiles")); //$NON-NLS-1$
            // Exit code 8 signals that at least one input failed; a fully successful run returns
            // normally with code 0.
            System.exit(8);
        }
    }

    /**
     * Expands adatafile into its members and generates one class per member. A failure in one
     * member is reported but does not stop the others, and the result is false if any member
     * failed.
     */
    public static boolean processLibrary(String adatafile, String outputDir,
            RecordClassGenerator rcg, String section, boolean commentsPrecedeDeclaration)
            throws IOException 
    {
        List<String> files = LibraryUtil.getLibraryMembers(adatafile);
        // No members at all is a usage error rather than a per-file failure, so it throws instead
        // of returning false.
        if (files.size() == 0)
                throw new IllegalArgumentException(
                        Messages.getString("Common.DirEmpty")); //$NON-NLS-1$
        
        // With several members, one explicit class name or section cannot fit them all, so both
        // are dropped with a warning. A directory is required because a null outputDir means
        // stdout, and several classes would then run together on one stream.
        if (files.size() > 1) {
            // multiple files 
            if (rcg.getClassName() != null) {
                System.err.println(
                        Messages.getString("Common.ClassMayNotBeSpecifiedWithDir")); //$NON-NLS-1$
                // With the explicit name cleared, getClassName falls back to each member's section
                // name.
                rcg.setClassName(null);
            }
            if (section != null) {
                System.err.println(
                    Messages.getString("ASM.RecordClassGenerator.SectionMayNotBeSpecifiedWithDir")); //$NON-NLS-1$
                section = null;
            }
            if (outputDir == null)
                throw new IllegalArgumentException(
                        Messages.getString("Common.OutputDirMustBeSpecifiedWithDir")); //$NON-NLS-1$
        }
        boolean success = true;
        for (Iterator<String> i = files.iterator(); i.hasNext(); ) {
            String filename = i.next();
            if (!processFile(filename, outputDir, rcg, section, commentsPrecedeDeclaration)) 
                success = false;
        }
        return success;
    }

    /**
     * Builds a RecordSpec from one ADATA file, optionally restricted to one section, and writes
     * its class. Every Throwable, including errors from the spec builder, is caught and reported
     * to stderr, and the method returns false instead of throwing, so the caller's loop over
     * members keeps going.
     */
    public static boolean processFile(String adatafile, String outputDir, 
            RecordClassGenerator rcg, String sectionName, boolean commentsPrecedeDeclaration) {
        BufferedWriter wtr = null;
        boolean success = true; 
        try {
            // The variable is reassigned, so the progress and error messages show the resolved
            // path.
            adatafile = LibraryUtil.resolveLeadingTilde(adatafile);
            RecordSpecBuilder specBuilder = new RecordSpecBuilder();
            specBuilder.setSelectedSectionName(sectionName);
            specBuilder.setCommentsPrecedeDeclaration(commentsPrecedeDeclaration);
            // The fixed-point option is copied from the generator so that the spec builder and the
            // generator use the same setting.
            specBuilder.supportsFixedPointExplicitLength(rcg.supportsFixedPointExplicitLength());
            
            RecordSpec recordSpec = specBuilder.process(adatafile);
            // The spec must be set before openOutputFile, because the file name may come from the
            // section name inside that spec.
            rcg.setRecordSpec(recordSpec);
            // A null result means no output directory was given, and the source goes to standard
            // output.
            File f = openOutputFile(rcg, outputDir);
            String outName;
            if (f != null) {
                wtr = new BufferedWriter(new FileWriter(f));
                outName = f.getCanonicalPath();
            } else {
                wtr = new BufferedWriter(new OutputStreamWriter(System.out));
                outName = "System.out (stdout)"; //$NON-NLS-1$
            }
            // Progress goes to stderr so that, when the source is written to stdout, stdout
            // carries nothing but Java source.
            System.err.println(String.format(
                    Messages.getString("Common.GeneratingTo"), //$NON-NLS-1$
                    adatafile, outName));
            rcg.generateJavaSourceOn(wtr);
            // Closed here so that a failing close is reported; the close below then does nothing.
            wtr.close();
        } catch (Throwable t) {
            success = false;
            System.err.println(String.format(
                    Messages.getString("Common.ErrorWhileProcessingFile"), //$NON-NLS-1$
                    adatafile)
                                    + "\n\t" + t); //$NON-NLS-1$
            t.printStackTrace();
        } finally {
            try {
                // When output goes to stdout, closing this writer also closes System.out. Errors
                // from this second close are ignored.
                if (wtr != null)
                    wtr.close();
            } catch (Throwable t) {
            }
        }
        return success;
    }

    
    /**
     * Same flow and error handling as processFile, except that the spec comes from the XML parser
     * and there are no section or comment-order options.
     */
    public static boolean processXmlFile(String xmlfile, String outputDir, 
            RecordClassGenerator rcg) {
        BufferedWriter wtr = null;
        boolean success = true; 
        try {
            xmlfile = LibraryUtil.resolveLeadingTilde(xmlfile);
            RecordSpecXMLParser specParser = new RecordSpecXMLParser();
            RecordSpec recordSpec = specParser.process(xmlfile);
            rcg.setRecordSpec(recordSpec);
            File f = openOutputFile(rcg, outputDir);
            String outName;
            if (f != null) {
                wtr = new BufferedWriter(new FileWriter(f));
                outName = f.getCanonicalPath();
            } else {
                wtr = new BufferedWriter(new OutputStreamWriter(System.out));
                outName = "System.out (stdout)"; //$NON-NLS-1$
            }
            System.err.println(String.format(
                    Messages.getString("Common.GeneratingTo"), //$NON-NLS-1$
                    xmlfile, outName));
            rcg.generateJavaSourceOn(wtr);
            // Closed here so that a failing close is reported; the close below then does nothing.
            wtr.close();
        } catch (Throwable t) {
            success = false;
            System.err.println(String.format(
                    Messages.getString("Common.ErrorWhileProcessingFile"), //$NON-NLS-1$
                    xmlfile)
                                    + "\n\t" + t); //$NON-NLS-1$
            t.printStackTrace();
        } finally {
            try {
                if (wtr != null)
                    wtr.close();
            } catch (Throwable t) {
            }
        }
        return success;
    }

    /**
     * Returns null when outputDir is null, meaning write to stdout. Otherwise it returns
     * outputDir/<package path>/<class>.java, creating the package directories as needed; for
     * package "a.b.c" and class "Rec" that is outputDir/a/b/c/Rec.java. The base directory itself
     * must already exist.
     */
    public static File openOutputFile(RecordClassGenerator rcg, String outputDir) throws IOException {
        if (outputDir == null)
            return null;

        // The class name is either the explicit one or the one derived from the section name;
        // without either there is no file name to write to.
        if (rcg.getClassName() == null) {
            throw new IllegalArgumentException(
                    Messages.getString("ASM.RecordClassGenerator.MustHaveClassNameOrSectionName")); //$NON-NLS-1$
        }
        
        outputDir = LibraryUtil.resolveLeadingTilde(outputDir);
        File dir = new File(outputDir);
        if (!dir.exists())
            throw new IllegalArgumentException(
                    String.format(Messages.getString("Common.OutputDirDoesNotExist"), //$NON-NLS-1$
                            outputDir));
        if (!dir.isDirectory())
            throw new IllegalArgumentException(
                    String.format(Messages.getString("Common.OutputDirInvalid"), //$NON-NLS-1$
                            outputDir));

        String packageName = rcg.getPackageName();
        packageName = packageName.replace('.', '/');
        dir = new File(dir, packageName);
        if (!dir.exists()) {
            // mkdirs is only attempted when the package path is missing. If it fails, an
            // IOException carries the canonical path it tried to create.
            if (!dir.mkdirs())
                throw new IOException(String.format(
                        Messages.getString("Common.MakeDirFailed"), //$NON-NLS-1$
                        dir.getCanonicalPath()));
        }
        return new File(dir, rcg.getClassName() + ".java"); //$NON-NLS-1$
    }
    
    /**
     * The spec currently being generated; it is replaced per input file by setRecordSpec.
     */
    private RecordSpec recordSpec;
    /**
     * Created anew by each generateJavaSourceOn call around the writer it is given; every gen
     * method prints through it with % placeholders.
     */
    private LineFormatter formatter;
    /**
     * Tracks, at generation time, the offset bookkeeping the emitted static blocks perform on the
     * generated class's own factory. genStaticFieldLayout compares field offsets against it, and
     * genConstant measures relocatable constants against it.
     */
    private AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();

    /**
     * These defaults match the ones main starts from, so a generator built directly behaves like
     * the command line with no options.
     */
    private String packageName = "mypackage"; //$NON-NLS-1$
    private String className = null;
    private boolean genSetters = true;
    private boolean genCache = true;
    private boolean genProtectedFields = true;
    private boolean useBufOffset = false;
    private boolean stringTrimDefault = false;
    private String stringEncoding = null;
    private boolean genAccessorJavadoc = false;
    private boolean camelCaseAccessors = true;
    private boolean supportsFixedPointExplicitLength = true;
    
    /**
     * Takes a spec without resetting the factory; a newly built generator already has a fresh
     * factory.
     */
    public RecordClassGenerator(RecordSpec recordSpec) {
        super();
        this.recordSpec = recordSpec;
    }

    public RecordClassGenerator() {
        super();
    }
    public void setRecordSpec(RecordSpec recordSpec) {
        this.recordSpec = recordSpec;
        // The layout mirror starts again at offset 0, so one generator can serve every member of
        // a library.
        factory = new AssemblerDatatypeFactory();
    }
 
    /**
     * Writes the whole class to writer but neither flushes nor closes it; callers close it. Order
     * matters: the static layout blocks must come before the _DEFAULT_LEN line they feed, and
     * static initializers run in source order. The factory tracker advances as the layout is
     * generated, so each call needs a fresh spec set through setRecordSpec or the constructor.
     */
    public void generateJavaSourceOn(Writer writer) throws IOException {
        this.formatter = new LineFormatter(writer);
        genHeader();
        genStaticFieldLayout();
        genInstanceVariables();
        genConstructors();
        genBufferAccessors();
        genSettersAndGetters();
        genTrailer();
    }
    
    /**
     * @return Returns the className, or one derived from the section name. 
     */
    public String getClassName() {
        // An explicit class name wins. Otherwise the name comes from the section name with an
        // upper-case first letter, or is null when no record spec or section name is set.
        if (className != null)
            return className;
        if (recordSpec == null || recordSpec.getSectionName() == null)
            return null;
        String sectionName = recordSpec.getSectionName();
        // Section "MY_REC" splits into "MY" and "REC", which become "My" and "Rec", giving class
        // name "MyRec".
        return getInstanceJavaName(sectionName, 0, true);
    }
    /**
     * @param className The className to set.
     */
    public void setClassName(String className) {
        this.className = className;
    }
    /**
     * @return Returns the packageName.
     */
    public String getPackageName() {
        return packageName;
    }
    /**
     * @param packageName The packageName to set.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    
    /**
     * @return true if accessor Javadoc is generated
     */
    public boolean isGenAccessorJavadoc() {
        return genAccessorJavadoc;
    }
    /**
     * @param value Set true to generate the source line comments as Javadoc
     * comments on the generated accessors 
     */
    public void setGenAccessorJavadoc(boolean value) {
        this.genAccessorJavadoc = value;
    }
            
    /**
     * @return true if cache fields and cache management code is generated.
     */
    public boolean isGenCache() {
        return genCache;
    }
    /**
     * @param value Set true to generate cache fields and cache management
     * code in the accessors.
     */
    public void setGenCache(boolean value) {
        this.genCache = value;
    }
    
    /**
     * @return true if the generated static field declarations are protected
     */
    public boolean isGenProtectedFields() {
        return genProtectedFields;
    }
    /**
     * @param value Set true to make the generated static field declarations protected
     */
    public void setGenProtectedFields(boolean value) {
        this.genProtectedFields = value;
    }
    
    /**
     * @return true if setters are generated
     */
    public boolean isGenSetters() {
        return genSetters;
    }
    /**
     * @param genSetters true to generate setters
     */
    public void setGenSetters(boolean genSetters) {
        this.genSetters = genSetters;
    }
    
    /**
     * If true the buffer constructor takes two parameters,
     * a byte buffer and an offset into that buffer.
     * @return Returns the useBufOffset.
     */
    public boolean isUseBufOffset() {
        return useBufOffset;
    }
    /**
     * @param useBufOffset true if the second constructor parameter is an offset
     */
    public void setUseBufOffset(boolean useBufOffset) {
        this.useBufOffset = useBufOffset;
    }
    
    /**
     * Emitted as a factory.setStringTrimDefault call in the generated class's static setup.
     */
    public boolean getStringTrimDefault() {
        return stringTrimDefault;
    }
    public void setStringTrimDefault(boolean value) {
        this.stringTrimDefault = value;
    }
    
    /**
     * When null, no setStringEncoding call is emitted and the generated factory keeps its own
     * default encoding.
     */
    public String getStringEncoding() {
        return stringEncoding;
    }
    public void setStringEncoding(String value) {
        this.stringEncoding = value;
    }

    /**
     * Only affects the letter case chosen in getInstanceJavaName, and so accessor, cache-field and
     * derived class names.
     */
    public boolean isCamelCaseAccessors() {
        return camelCaseAccessors;
    }
    public void setCamelCaseAccessors(boolean camelCaseAccessors) {
        this.camelCaseAccessors = camelCaseAccessors;
    }
 
    /**
     * Passed to the RecordSpecBuilder in processFile; generation itself does not read it.
     */
    public boolean supportsFixedPointExplicitLength() {
        return supportsFixedPointExplicitLength;
    }
    public void setSupportsFixedPointExplicitLength(boolean supportsFixedPointExplicitLength) {
        this.supportsFixedPointExplicitLength = supportsFixedPointExplicitLength;
    }

    /**
     * Emits a public static final int or char for a constant. Any other value type still gets its
     * source-line comment, because that comment is written before the type check, but no
     * declaration. Ints are written in hex, so 255 becomes 0xff and -1 becomes 0xffffffff, which
     * is still a valid int literal.
     */
    protected void genConstant(ConstantSpec constantSpec) throws IOException {
        genSourceLineComments(constantSpec);
        Object value = constantSpec.getValue();
        int intVal = 0;
        char charVal = 0;
        String primType;
        String valDecl;
        String javaName = getStaticJavaName(constantSpec.getLabel(), 0);
        
        if (value instanceof Integer) {
            intVal = ((Integer)value).intValue(); 
            primType = "int"; //$NON-NLS-1$
            valDecl = "0x" + Integer.toHexString(intVal); //$NON-NLS-1$
            
        } else if (value instanceof Character) {
            charVal = ((Character)value).charValue();
            primType = "char"; //$NON-NLS-1$
            // A quote or backslash is preceded by a backslash so that the char literal stays valid
            // Java.
            valDecl = "'" + (charVal == '\'' || charVal == '\\' ? "\\" : "") + Character.toString(charVal) + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        
        } else {
            return;
        }
        
        formatter.print("public static final % % = ", primType, javaName); //$NON-NLS-1$
        // A relocatable value is written relative to the generated factory's current offset, so it
        // follows the layout when the class loads. With value 0x20 and the tracker at 0x18, the
        // output is factory.getOffset() + 0x8. A negative bias such as -4 prints as + 0xfffffffc,
        // which wraps back to -4 in int arithmetic.
        if (constantSpec.isRelocatable()) {
            int bias = intVal - factory.getOffset();
            formatter.print("factory.getOffset()"); //$NON-NLS-1$
            if (bias != 0) {
                formatter.print(" + 0x%", Integer.toHexString(bias)); //$NON-NLS-1$
            }
        } else {
            formatter.print(valDecl);
        }
    
        formatter.println(";"); //$NON-NLS-1$
    }
    
    /**
     * The no-arg constructor allocates a new buffer of _DEFAULT_LEN bytes. The buffer constructor
     * keeps the caller's array itself and, with useBufOffset, also records where the record starts
     * in it.
     */
    protected void genConstructors() throws IOException {
        formatter.println();
        formatter.println("public %() {", getClassName()); //$NON-NLS-1$
        formatter.println("this._byteBuffer = new byte[_DEFAULT_LEN];"); //$NON-NLS-1$
        formatter.println("}"); //$NON-NLS-1$
        formatter.println();
        formatter.println("public %(byte[] buffer%) {", getClassName(),  //$NON-NLS-1$
                (useBufOffset ? ", int bufOffset" : "")); //$NON-NLS-1$ //$NON-NLS-2$
        formatter.println("this._byteBuffer = buffer;"); //$NON-NLS-1$
        if (useBufOffset)
            formatter.println("this._byteBufferOffset = bufOffset;"); //$NON-NLS-1$
        formatter.println("}"); //$NON-NLS-1$
    }
    
    /**
     * java.math is imported only when some field is a BigDecimal or BigInteger. The class brace
     * opened here is closed by genTrailer.
     */
    protected void genHeader() throws IOException {
        formatter.println("package %;", getPackageName()); //$NON-NLS-1$
        formatter.println("import %.*;", _TYPES_PACKAGE_NAME); //$NON-NLS-1$
        if (recordSpec.containsBigDecimalsOrIntegers())
            formatter.println("import java.math.*;"); //$NON-NLS-1$
        formatter.println();
        formatter.println("// Generated by " + GeneratorDetail); //$NON-NLS-1$
        formatter.println();
        formatter.println("public class % {", getClassName()); //$NON-NLS-1$
    }
    
    /**
     * Declares one private cache field per labeled field of a supported type. Unlabeled or
     * unsupported fields are skipped, and genSettersAndGetter skips the same ones, so every cache
     * name an accessor uses is declared. Label "REC_LEN" with operand index 2 gives cache field
     * recLen_2.
     */
    protected void genInstanceVariable(FieldSpec fieldSpec) throws IOException {
        Field field = fieldSpec.getField();
        String label = fieldSpec.getLabel();
        if (label == null)
            return;
        String javaName = getInstanceJavaName(label, fieldSpec.getOperandIndex(), false);
        String fieldName = getStaticJavaName(label, fieldSpec.getOperandIndex());
        String ivClassName = getIvClassName(field);
        if (ivClassName==null) 
            return;
        
        formatter.print("private %% %", ivClassName, fieldSpec.isArray()?"[]":"",  //$NON-NLS-1$ //$NON-NLS-2$
                        javaName);
        if (fieldSpec.isArray()) {
            // The initializer refers to the static <NAME>_num constant, which genStaticFieldLayout
            // emits for every labeled array field; the label is known to be non-null here.
            genArrayFieldInitializer(fieldName, ivClassName);
        }
        formatter.println(";"); //$NON-NLS-1$
    }

    /**
     * Maps a field to the type of its cache variable. The first matching interface wins, in the
     * same order genSettersAndGetter uses, so the cache type and the accessor type agree. Null
     * means the field gets no cache and no accessors.
     */
    protected String getIvClassName(Field field) {
    	String ivClassName;
        
        if (field instanceof StringField)
            ivClassName = "String"; //$NON-NLS-1$
        else if (field instanceof IntAccessor)
            ivClassName = "Integer"; //$NON-NLS-1$
        else if (field instanceof LongAccessor)
            ivClassName = "Long"; //$NON-NLS-1$
        else if (field instanceof BigDecimalAccessor)
            ivClassName = "BigDecimal"; //$NON-NLS-1$
        else if (field instanceof BigIntegerAccessor)
            ivClassName = "BigInteger"; //$NON-NLS-1$
        else if (field instanceof FloatAccessor)
            ivClassName = "Float"; //$NON-NLS-1$
        else if (field instanceof DoubleAccessor)
            ivClassName = "Double"; //$NON-NLS-1$
        else if (field instanceof ByteArrayField)
            ivClassName = "byte[]"; //$NON-NLS-1$
        else 
            return null;
        return ivClassName;
    }
    
    /**
     * The buffer field, and the offset field when enabled, are always emitted; cache fields only
     * when caching is on.
     */
    protected void genInstanceVariables() throws IOException {
        formatter.println();
        formatter.println("protected byte[] _byteBuffer;"); //$NON-NLS-1$
        if (useBufOffset)
            formatter.println("protected int _byteBufferOffset;"); //$NON-NLS-1$
        formatter.println();
        if (!isGenCache())
            return;
        formatter.println("// Instance variables used to cache field values"); //$NON-NLS-1$
        for (Iterator<ElementSpec> itr = recordSpec.elementSpecIterator(); itr.hasNext(); ) {
            ElementSpec spec = itr.next();
            if (spec instanceof FieldSpec) {
                FieldSpec fieldSpec = (FieldSpec)spec;
                genInstanceVariable(fieldSpec);
            }
        }
    }
    
   /**
    * Emits a getter and, optionally, a setter for one labeled field. For a non-array int field
    * REC_LEN with caching and no buffer offset, the getter body is: if (recLen == null) { recLen =
    * new Integer(REC_LEN.getInt(_byteBuffer)); } return recLen.intValue();. Without caching it
    * just returns REC_LEN.getInt(_byteBuffer).
    */
   protected void genSettersAndGetter(FieldSpec fieldSpec) throws IOException {
        Field field = fieldSpec.getField();
        String label = fieldSpec.getLabel();
        if (label == null)
            return;
        // javaName starts with a capital letter for get/set, and argName starts lower case and
        // doubles as the cache field name.
        String javaName = getInstanceJavaName(label, fieldSpec.getOperandIndex(), true);
        String argName = getInstanceJavaName(label, fieldSpec.getOperandIndex(), false);
        String ivName = argName;
        String fieldName = getStaticJavaName(label, fieldSpec.getOperandIndex());
        String fieldGetter = "";  //$NON-NLS-1$
        String fieldSetter = "";  //$NON-NLS-1$
        String typeGetter = "";  //$NON-NLS-1$
        String ivConstructor = ""; //$NON-NLS-1$
        // Array fields cache one value per element, indexed by the accessor's _arrayIndex
        // parameter.
        if (fieldSpec.isArray())
            ivName += "[_arrayIndex]"; //$NON-NLS-1$
        String typeName;
        if (field instanceof StringField) {
            typeName = "String"; //$NON-NLS-1$
            fieldGetter = ".getString"; //$NON-NLS-1$
            fieldSetter = ".putString"; //$NON-NLS-1$
        } else if (field instanceof IntAccessor) {
            typeName = "int"; //$NON-NLS-1$
            typeGetter = ".intValue()"; //$NON-NLS-1$
            fieldGetter = ".getInt"; //$NON-NLS-1$
            fieldSetter = ".putInt"; //$NON-NLS-1$
            // Primitive results are boxed before they go into the nullable cache field, and
            // unboxed with typeGetter on return.
            ivConstructor = "new Integer(";  //$NON-NLS-1$
        } else if (field instanceof LongAccessor) {
            typeName = "long"; //$NON-NLS-1$
            typeGetter = ".longValue()"; //$NON-NLS-1$
            fieldGetter = ".getLong"; //$NON-NLS-1$
            fieldSetter = ".putLong"; //$NON-NLS-1$
            ivConstructor = "new Long(";  //$NON-NLS-1$
        } else if (field instanceof BigDecimalAccessor) {
            typeName = "BigDecimal"; //$NON-NLS-1$
            fieldGetter = ".getBigDecimal"; //$NON-NLS-1$
            fieldSetter = ".putBigDecimal"; //$NON-NLS-1$
        } else if (field instanceof BigIntegerAccessor) {
            typeName = "BigInteger"; //$NON-NLS-1$
            fieldGetter = ".getBigInteger"; //$NON-NLS-1$
            fieldSetter = ".putBigInteger"; //$NON-NLS-1$
        } else if (field instanceof FloatAccessor) {
            typeName = "float"; //$NON-NLS-1$
            typeGetter = ".floatValue()"; //$NON-NLS-1$
            fieldGetter = ".getFloat"; //$NON-NLS-1$
            fieldSetter = ".putFloat"; //$NON-NLS-1$
            ivConstructor = "new Float(";  //$NON-NLS-1$
        } else if (field instanceof DoubleAccessor) {
            typeName = "double"; //$NON-NLS-1$
            typeGetter = ".doubleValue()"; //$NON-NLS-1$
            fieldGetter = ".getDouble"; //$NON-NLS-1$
            fieldSetter = ".putDouble"; //$NON-NLS-1$
            ivConstructor = "new Double(";  //$NON-NLS-1$
        } else if (field instanceof ByteArrayField) {
            typeName = "byte[]"; //$NON-NLS-1$
            fieldGetter = ".getByteArray"; //$NON-NLS-1$
            fieldSetter = ".putByteArray"; //$NON-NLS-1$
        } else
            return;
        
        formatter.println();
        if (genAccessorJavadoc)
        	genSourceLineComments(fieldSpec);
        formatter.println("public % get%(%) {", typeName, javaName, //$NON-NLS-1$
                (fieldSpec.isArray() ? "int _arrayIndex" : ""));  //$NON-NLS-1$ //$NON-NLS-2$
        if (isGenCache())
            formatter.println("if (% == null) {", ivName); //$NON-NLS-1$
        if (fieldSpec.isArray()) {
        	// Element offset is index times element length; for 4-byte elements, index 2 reads at
        	// byte 8 past the field's start.
        	formatter.println("int _arrayOffset = _arrayIndex * %.getByteLength();", fieldName); //$NON-NLS-1$
        }
        StringBuffer offsets = new StringBuffer();
        // Builds the extra offset argument. With an array element and useBufOffset it is ",
        // _byteBufferOffset + _arrayOffset"; with only useBufOffset it is ", _byteBufferOffset";
        // otherwise it is empty.
        if (fieldSpec.getDupCount() > 1) {
            offsets.append(", "); //$NON-NLS-1$
            if (useBufOffset)
                offsets.append("_byteBufferOffset + "); //$NON-NLS-1$
            offsets.append("_arrayOffset"); //$NON-NLS-1$
        } else if (useBufOffset) {
            offsets.append(", _byteBufferOffset"); //$NON-NLS-1$
        }
        if (isGenCache()) {
            formatter.println("% = %%%(_byteBuffer%)%;", ivName,  //$NON-NLS-1$
                    ivConstructor, fieldName, fieldGetter, offsets,(ivConstructor.length() > 0 ? ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            formatter.println("}"); //$NON-NLS-1$
            formatter.println("return %%;", ivName, typeGetter); //$NON-NLS-1$
        } else {
            formatter.println("return %%(_byteBuffer%);", fieldName,  //$NON-NLS-1$
                    fieldGetter, offsets);
        }
        formatter.println("}"); //$NON-NLS-1$
        if (!genSetters)
            return;
        formatter.println();
        if (genAccessorJavadoc)
        	genSourceLineComments(fieldSpec);
        formatter.println("public void set%(%% %){", javaName,  //$NON-NLS-1$
                (fieldSpec.isArray() ? "int _arrayIndex, " : ""), typeName, argName); //$NON-NLS-1$ //$NON-NLS-2$
        if (isGenCache()) {
            // When caching, the generated setter compares the cached value with the new one
            // through the field's two-argument equals and returns early when they match, leaving
            // the buffer untouched.
            formatter.println("if (%.equals(this.%, %)) {", fieldName, ivName, argName); //$NON-NLS-1$
            formatter.println("return;"); //$NON-NLS-1$
            formatter.println("}"); //$NON-NLS-1$
        }
        if (fieldSpec.isArray()) {
        	formatter.println("int _arrayOffset = _arrayIndex * %.getByteLength();", fieldName);  //$NON-NLS-1$
        }
        // The buffer is written before the cache is updated. Overlapping fields' caches are then
        // reset, because their bytes may have changed underneath them.
        formatter.println("%%(%, _byteBuffer%);", fieldName, fieldSetter, argName, offsets); //$NON-NLS-1$
        if (isGenCache()) {
            formatter.println("this.% = %%%;", ivName, ivConstructor, argName, //$NON-NLS-1$
                    (ivConstructor.length() > 0 ? ")" : "")); //$NON-NLS-1$ //$NON-NLS-2$
        
	        genClearOverlappingFieldCaches(fieldSpec);
        }
        formatter.println("}"); //$NON-NLS-1$

    }
   
   /**
    * Exposes the buffer, and its start offset when enabled, to users of the generated class.
    */
   protected void genBufferAccessors() throws IOException {
       formatter.println();
       formatter.println("public byte[] getByteBuffer() {"); //$NON-NLS-1$
       formatter.println("return _byteBuffer;"); //$NON-NLS-1$
       formatter.println("}"); //$NON-NLS-1$
       if (useBufOffset) {
           formatter.println();
           formatter.println("public int getByteBufferOffset() {"); //$NON-NLS-1$
           formatter.println("return _byteBufferOffset;"); //$NON-NLS-1$
           formatter.println("}"); //$NON-NLS-1$
       }
   }

   
   /**
    * For each labeled field that overlaps fieldSpec, emits a reset of its cache: null for a single
    * value, or a fresh empty array for an array, which drops every cached element at once.
    */
   protected void genClearOverlappingFieldCaches(FieldSpec fieldSpec) throws IOException {
       if (fieldSpec.getLabel() == null)
           return;
       for (Iterator<FieldSpec> i = recordSpec.overlappingFieldSpecsIterator(fieldSpec); i.hasNext(); ) {
           FieldSpec oFieldSpec = i.next();
           String label = oFieldSpec.getLabel();
           if (label == null)
        	   continue;
           String javaName = getInstanceJavaName(label, oFieldSpec.getOperandIndex(), false);
           String fieldName = getStaticJavaName(label, oFieldSpec.getOperandIndex());

           formatter.print("this.%", javaName);
           if (oFieldSpec.isArray()) {
               String ivClassName = getIvClassName(oFieldSpec.getField());
               genArrayFieldInitializer(fieldName, ivClassName);
           } else {
        	   formatter.print("= null");
           }
           formatter.println(";");
       }
   }
   
   protected void genArrayFieldInitializer(String fieldName, String ivClassName)
           throws IOException 
   {
	   // The general form would give new byte[][X_num], which is not legal Java, so byte arrays
	   // put the count in the first dimension: new byte[X_num][].
	   if (ivClassName.equals("byte[]")) {
		   formatter.print("= new byte[%_num][]", fieldName);
	   } else {
           formatter.print("= new %[%_num]", ivClassName, fieldName);
	   }
   }
   
    protected void genSettersAndGetters() throws IOException {
        formatter.println();
        for (Iterator<ElementSpec> itr = recordSpec.elementSpecIterator(); itr.hasNext(); ) {
            ElementSpec spec = itr.next();
            if (spec instanceof FieldSpec) {
                FieldSpec fieldSpec = (FieldSpec)spec;
                genSettersAndGetter(fieldSpec);
            }
        }
    }

    /**
     * Always prints a blank line first, even with no source lines. Leading and trailing blank
     * lines are dropped and the rest is wrapped in a Javadoc <pre> block. For lines "", " FLD DS
     * F", "" the block holds just " FLD DS F". When every line is blank, ifirst ends past ilast
     * and only the blank line is printed.
     */
    protected void genSourceLineComments(ElementSpec spec) throws IOException 
    {
        formatter.println();
        ArrayList<String> lines = spec.getSourceLines();
        if (lines.size() == 0)
            return;

        // Skip leading and trailing blank lines
        int ifirst = 0;
        int ilast = lines.size()-1;
        for (ifirst=0; ifirst <= ilast; ifirst++) {
            String s = lines.get(ifirst);
            if (s.trim().length() > 0)
                break;
        }
        for (; ilast >= ifirst; ilast--) {
            String s = lines.get(ilast);
            if (s.trim().length() > 0)
                break;
        }
        for (int i=ifirst; i<=ilast; i++) {
        	if (i == ifirst)
        		formatter.println("/** <pre>");
            String s = lines.get(i);
            formatter.print(s);
            if (i < ilast)
                formatter.println();
            else
            	formatter.println(" </pre> */");
        }
    }
    
    /**
     * Emits the static field object, built by a factory method named after the field's runtime
     * class. A signed 4-byte int field labeled LEN gives protected static final <class> LEN =
     * factory.get<class>(4, true);. An unlabeled field becomes a bare static block that calls the
     * factory for its effect on the layout without keeping the result.
     */
    protected void genStaticFieldDeclaration(String javaName, FieldSpec fieldSpec) throws IOException {
        Field field = fieldSpec.getField();
        String className = getUnqualifiedClassname(field.getClass());
        
        // genProtectedFields switches these declarations between protected and public;
        // genStaticFieldLayout applies the same choice to array count constants.
        String access = isGenProtectedFields() ? "protected" : "public";
        if (javaName != null)
            formatter.print("% static final % % = ", access, className, javaName);
        else 
            formatter.print("static { ");
        formatter.print("factory.get%(", className);
        
        if (field instanceof StringField) {
            formatter.print(Integer.toString(field.getByteLength()));
        }
        else if (field instanceof IntAccessor) {
            IntAccessor binField = (IntAccessor)field;
            formatter.print(Integer.toString(field.getByteLength()));
            formatter.print(", ");
            formatter.print(binField.isSigned() ? "true" : "false");
        }
        else if (field instanceof LongAccessor) {
            LongAccessor binField = (LongAccessor)field;
            formatter.print(Integer.toString(field.getByteLength()));
            formatter.print(", ");
            formatter.print(binField.isSigned() ? "true" : "false");
        } else if (!(field instanceof FloatAccessor) && !(field instanceof DoubleAccessor)) {
            // float and double factory methods take no length argument
            formatter.print(Integer.toString(field.getByteLength()));
        }
        if (javaName != null)
            formatter.println(");");
        else 
            formatter.println("); } ");
    }

    /**
     * The generated class gets its own static factory, configured first so that the trim and
     * encoding settings are in place before any field is created. Fields and constants follow in
     * spec order. _DEFAULT_LEN comes last so that at class load it reads the maximum offset after
     * every layout block has run; the trailing comment shows the tracker's value, for example //
     * 24 bytes.
     */
    protected void genStaticFieldLayout() throws IOException {
        String factoryClassName = getUnqualifiedClassname(factory.getClass());
        formatter.println("protected static % factory = new %();", factoryClassName, factoryClassName); //$NON-NLS-1$
        formatter.println("static { factory.setStringTrimDefault(%); } ", getStringTrimDefault() ? "true" : "false"); //$NON-NLS-1$
        if (getStringEncoding() != null)
            formatter.println("static { factory.setStringEncoding(\"%\"); } ", getStringEncoding());
        for (Iterator<ElementSpec> itr = recordSpec.elementSpecIterator(); itr.hasNext(); ) {
            ElementSpec spec = itr.next();
            if (spec instanceof FieldSpec) {
                FieldSpec fieldSpec = (FieldSpec)spec;
                genStaticFieldLayout(fieldSpec);
            } else
            if (spec instanceof ConstantSpec) {
                ConstantSpec constantSpec = (ConstantSpec)spec;
                genConstant(constantSpec);
            }
        }
        formatter.println();
        formatter.println("public static final int _DEFAULT_LEN = factory.getMaximumOffset();" //$NON-NLS-1$
                + " // % bytes", //$NON-NLS-1$
                "" + factory.getMaximumOffset()); //$NON-NLS-1$
    }
    
    /**
     * Emits the static layout for one field and moves the tracker in step. If the spec's offset
     * differs from the tracker, an incrementOffset by the difference is emitted, which can be
     * negative: tracker at 8 and field at 4 gives incrementOffset(-4). A duplication count of 0 is
     * bracketed by pushOffset and popOffset, so such a field records a position without consuming
     * space.
     */
    protected void genStaticFieldLayout(FieldSpec fieldSpec) throws IOException {
        genSourceLineComments(fieldSpec);
        int fieldOffset = fieldSpec.getField().getOffset();
        if (factory.getOffset() != fieldOffset) {
            formatter.println("static { factory.incrementOffset(%); } ",  //$NON-NLS-1$
                    Integer.toString(fieldOffset - factory.getOffset()));
            factory.setOffset(fieldOffset);
        }
        if (fieldSpec.getDupCount() == 0) {
            formatter.println("static { factory.pushOffset(); } ");  //$NON-NLS-1$
            factory.pushOffset();
        }
        Field field = fieldSpec.getField();
        // The tracker moves past the field's bytes, so the next field's offset and any relocatable
        // constant are measured from the end of this field.
        factory.setOffset(factory.getOffset() + field.getByteLength());
        String javaName = null;
        if (fieldSpec.getLabel() != null)
            javaName = getStaticJavaName(fieldSpec.getLabel(), fieldSpec.getOperandIndex());
        genStaticFieldDeclaration(javaName, fieldSpec);
        
        if (fieldSpec.getDupCount() == 0) {
            formatter.println("static { factory.popOffset(); } ");  //$NON-NLS-1$
            factory.popOffset();
        } else if (fieldSpec.isArray()) {
            String countExpr = Integer.toString(fieldSpec.getDupCount());
            String access = isGenProtectedFields() ? "protected" : "public";
            if (javaName != null) {
                countExpr = javaName + "_num";  //$NON-NLS-1$
                formatter.println("% static final int % = %;", access, countExpr,  //$NON-NLS-1$
                        Integer.toString(fieldSpec.getDupCount()));
            }
            formatter.println("static { factory.incrementOffset((% - 1) * %); } ",  //$NON-NLS-1$
                    countExpr, (javaName != null ? javaName + ".getByteLength()" : Integer.toString(field.getByteLength()))); //$NON-NLS-1$ //$NON-NLS-2$
            factory.incrementOffset((fieldSpec.getDupCount() - 1) * field.getByteLength());
        }
    }
    
    protected void genTrailer() throws IOException {
        formatter.println("}");  //$NON-NLS-1$
        formatter.println();
    }
  
    /**
     * Strips the package from a class name; a nested class keeps its Outer$Inner form, because the
     * name comes from Class.getName.
     */
    private static String getUnqualifiedClassname(Class c) {
        String fqn = c.getName();
        int i = fqn.lastIndexOf('.');
        if (i < 0)
            return fqn;
        else
            return fqn.substring(i+1);
    }
    
    /**
     * Converts a label into a java camelCase identifer.
     * The first letter of each '_'-separated part is upper case (the very first
     * one optionally lower case). With camelCase accessors, the remaining letters
     * are lower case except those following a digit, # or @, which are upper case.
     * @param label the label
     * @param index the operand index, appended as a suffix when greater than 0
     * @param upperFirst true if the label should start with an upper case letter
     * @return the java identifier
     */
    protected String getInstanceJavaName(String label, int index, boolean upperFirst) {
        // StringTokenizer drops empty tokens, so "A__B" converts like "A_B", and leading or
        // trailing underscores vanish; every token is therefore non-empty and charAt(0) is safe.
        StringTokenizer strtok = new StringTokenizer(label, "_"); //$NON-NLS-1$
        StringBuffer sb = new StringBuffer();
        while (strtok.hasMoreTokens()) {
            String tok = strtok.nextToken();
            char c = tok.charAt(0);
            if (!upperFirst) { 
                sb.append(Character.toLowerCase(c));
                // Only the first token can start lower case; every later token starts upper case.
                upperFirst = true;
            } else
                sb.append(Character.toUpperCase(c));
            char prevChar = c;
            for (int i=1; i<tok.length(); i++) {
                c = tok.charAt(i);
                if (!isCamelCaseAccessors()) {
                    sb.append(c);
                } else
                if (isDigitOrHashOrAt(prevChar) && !isDigitOrHashOrAt(c)) {
                    sb.append(Character.toUpperCase(c));
                }else {
                    sb.append(Character.toLowerCase(c));
                }
                prevChar = c;
            }
        }
        // Operand index 0 adds nothing; index 2 appends "_2", matching the static name's suffix.
        if (index > 0) {
            sb.append("_"); //$NON-NLS-1$
            sb.append(Integer.toString(index));
        }
        return toJavaIdentifer(sb.toString());
    }
    
    private boolean isDigitOrHashOrAt(char c) {
        return (Character.isDigit(c) || c == '#' || c == '@');
    }
    
    /**
     * Builds the upper-case static name: # and @ are spelled out first, then each
     * underscore-separated token is upper-cased and rejoined with single underscores. "a#b"
     * becomes "a_hash_b" and then "A_HASH_B"; operand index 1 appends "_1".
     */
    protected String getStaticJavaName(String label, int index) {
        label = toJavaIdentifer(label);
        StringTokenizer strtok = new StringTokenizer(label, "_"); //$NON-NLS-1$
        StringBuffer sb = new StringBuffer();
        while (strtok.hasMoreTokens()) {
            String tok = strtok.nextToken();
            sb.append(tok.toUpperCase());
            if (strtok.hasMoreTokens())
                sb.append("_"); //$NON-NLS-1$
        }
        if (index > 0) {
            sb.append("_"); //$NON-NLS-1$
            sb.append(Integer.toString(index));
        }
        return sb.toString();
    }
    
    /**
     * Replaces # with "hash" and @ with "at", each set off by underscores. No underscore is added
     * at the very start or end, or after an existing underscore, so "#X" gives "hash_X" and "X#"
     * gives "X_hash". All other characters are copied unchanged.
     */
    protected String toJavaIdentifer(String label) {
        StringBuffer sb = new StringBuffer();
        int last = label.length()-1;
        char prev = 0;
        for (int i = 0; i <= last; i++) {
            char c = label.charAt(i);
            if (c == '#') {
                if (i > 0 && prev != '_')
                    sb.append('_');
                sb.append("hash");
                if (i != last)
                    sb.append('_');
            } else if (c == '@') {
                if (i > 0 && prev != '_')
                    sb.append('_');
                sb.append("at");
                if (i != last)
                    sb.append('_');
            } else {
                sb.append(c);
            }
            prev = c;
        }
        
        return sb.toString();
    }
}
