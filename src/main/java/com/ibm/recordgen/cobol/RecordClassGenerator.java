package com.ibm.recordgen.cobol;

import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;
import com.ibm.jzos.fields.BinaryAsBigDecimalField;
import com.ibm.jzos.fields.BinaryAsBigIntegerField;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.BinaryAsLongField;
import com.ibm.jzos.fields.ByteArrayField;
import com.ibm.jzos.fields.CobolDatatypeFactory;
import com.ibm.jzos.fields.DoubleAccessor;
import com.ibm.jzos.fields.ExternalDecimalAsBigDecimalField;
import com.ibm.jzos.fields.ExternalDecimalAsBigIntegerField;
import com.ibm.jzos.fields.ExternalDecimalAsIntField;
import com.ibm.jzos.fields.ExternalDecimalAsLongField;
import com.ibm.jzos.fields.ExternalFloatField;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.FloatAccessor;
import com.ibm.jzos.fields.IntAccessor;
import com.ibm.jzos.fields.LongAccessor;
import com.ibm.jzos.fields.PackedDecimalAsBigDecimalField;
import com.ibm.jzos.fields.PackedDecimalAsBigIntegerField;
import com.ibm.jzos.fields.PackedDecimalAsIntField;
import com.ibm.jzos.fields.PackedDecimalAsLongField;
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
 * Generate a Java class which overlays a byte buffer with field accessors
 * modelled after a standard COBOL record layout.
 * 
 * This class is only responsible for the generation of the Java source code.
 */
public class RecordClassGenerator {

  static final String COPYRIGHT = "Licensed Materials - Property of IBM " + //$NON-NLS-1$
      "5655-CI2 (c) Copyright IBM Corp. 2007, 2017 All Rights Reserved. " + //$NON-NLS-1$
      "US Government Users Restricted Rights - Use, duplication or " + //$NON-NLS-1$
      "disclosure restricted by GSA ADP Schedule Contract with IBM Corp."; //$NON-NLS-1$

  static {
    // Set in the static initializer so the property is already in place before main runs or any
    // generator creates library field objects.
    System.setProperty("com.ibm.jzos.fields.use-daa", "false");
  }

  /**
   * Imported with a wildcard in generated code, which is why field types are written by their
   * simple names.
   */
  private static final String _TYPES_PACKAGE_NAME = //
  "com.ibm.jzos.fields";

  /**
   * Formatted once when the class is loaded, so every file produced in one run carries the same
   * time.
   */
  private static final String GeneratorDetail = String.format(
          Messages.getString("Common.GeneratorDetail"),
          "IBM Record Generator for Java", "3.0.1",
          "20180227-1206", Calendar.getInstance().getTime());
  private StorageSpec specTree;

  public static void main(String[] args) throws IOException {

    String adatafile = "//DD:SYSADATA";
    boolean adatafileGiven = false;
    String xmlfile = null;
    String symbol = null;
    String packageName = "mypackage";
    String className = null;
    String outputDir = null;
    boolean useBufOffset = false;
    boolean genSetters = true;
    boolean genCache = true;
    boolean stringTrim = false;
    String stringEncoding = null;
    boolean genAccessorJavadoc = false;
    boolean genProtectedFields = true;
    boolean preInitialize = false;
    boolean ignoreOccurs1 = false;
    JavaNameGenerator nameGenerator = null;

    System.err.println(GeneratorDetail);

    for (int i = 0; i < args.length; i++) {
      // Each argument must be exactly name=value. A value containing '=' or an empty value gives a
      // token count other than 2 and is rejected.
      StringTokenizer strtok = new StringTokenizer(args[i], "=");
      if (strtok.countTokens() != 2) {
        throw new IllegalArgumentException(String.format(Messages
                .getString("Common.MalformedArgument"), args[i]));
      }
      String name = strtok.nextToken();
      String value = strtok.nextToken();
      if ("adatafile".equalsIgnoreCase(name)) {
        adatafile = value;
        adatafileGiven = true;
      } else if ("xmlfile".equalsIgnoreCase(name)) {
        xmlfile = value;
      } else if ("outputDir".equalsIgnoreCase(name)) {
        outputDir = value;
      } else if ("symbol".equalsIgnoreCase(name)) {
        symbol = value;
      } else if ("package".equalsIgnoreCase(name)) {
        packageName = value;
      } else if ("class".equalsIgnoreCase(name)) {
        className = value;
      } else if ("genSetters".equalsIgnoreCase(name)) {
        // Any value other than "true", in any case, turns the option off.
        genSetters = "true".equalsIgnoreCase(value);
      } else if ("gencache".equalsIgnoreCase(name)) {
        genCache = "true".equalsIgnoreCase(value);
      } else if ("bufOffset".equalsIgnoreCase(name)) {
        useBufOffset = "true".equalsIgnoreCase(value);
      } else if ("stringTrim".equalsIgnoreCase(name)) {
        stringTrim = "true".equalsIgnoreCase(value);
      } else if ("stringEncoding".equalsIgnoreCase(name)) {
        stringEncoding = value;
      } else if ("preInitialize".equalsIgnoreCase(name)) {
        preInitialize = "true".equalsIgnoreCase(value);
      } else if ("genAccessorJavadoc".equalsIgnoreCase(name)) {
        genAccessorJavadoc = "true".equalsIgnoreCase(value);
      } else if ("genProtectedFields".equalsIgnoreCase(name)) {
        genProtectedFields = "true".equalsIgnoreCase(value);
      } else if ("ignoreOccurs1".equalsIgnoreCase(name)) {
        ignoreOccurs1 = "true".equalsIgnoreCase(value);
      } else if ("nameGenerator".equalsIgnoreCase(name)) {
        // Loaded during parsing, so a bad class name fails before any file is read.
        nameGenerator = loadNameGenerator(value);
      } else {
        throw new IllegalArgumentException(String.format(Messages
                .getString("Common.UnrecognizedArgument"), name));
      }
    }
    // adatafileGiven is needed because adatafile has a default, so a non-null check could not tell
    // whether it was given.
    if (xmlfile != null && (adatafileGiven || symbol != null)) {
      throw new IllegalArgumentException(Messages
              .getString("COBOL.RecordClassGenerator.XmlfileMutuallyExclusive"));
    }
    RecordClassGenerator rcg = new RecordClassGenerator();
    rcg.setClassName(className);
    rcg.setPackageName(packageName);
    rcg.setUseBufOffset(useBufOffset);
    rcg.setGenSetters(genSetters);
    rcg.setGenCache(genCache);
    rcg.setStringTrimDefault(stringTrim);
    rcg.setStringEncoding(stringEncoding);
    rcg.setPreInitialize(preInitialize);
    rcg.setGenAccessorJavadoc(genAccessorJavadoc);
    rcg.setGenProtectedFields(genProtectedFields);
    rcg.setIgnoreOccurs1(ignoreOccurs1);
    if (nameGenerator != null) {
      rcg.setNameGenerator(nameGenerator);
    }

    boolean success;
    if (xmlfile != null) {
      success = processXMLFile(xmlfile, outputDir, rcg);
    } else {
      success = processLibrary(adatafile, outputDir, rcg, symbol);
    }

    if (!success) {
      System.err.println(Messages.getString("Common.ErrorNoFiles"));
      // Nonzero exit status when any input produced no output.
      System.exit(8);
    }
  }

  /**
   * @return the File object for the source file of the class generated by the
   *         given RecordClassGenerator, or null if no output directory is
   *         given. PRE: rcg.getClassName() must return a non-null value
   */
  public static File openOutputFile(RecordClassGenerator rcg, String outputDir)
          throws IOException {
    if (outputDir == null) {
      return null;
    }
    if (rcg.getClassName() == null) {
      throw new IllegalArgumentException(Messages
              .getString("COBOL.RecordClassGenerator.MustHaveClassNameOrSpecTree"));
    }
    outputDir = LibraryUtil.resolveLeadingTilde(outputDir);
    File dir = new File(outputDir);
    // Only the package subdirectories are created. outputDir itself must already exist.
    if (!dir.exists()) {
      throw new IllegalArgumentException(String.format(Messages
              .getString("Common.OutputDirDoesNotExist"), outputDir));
    }
    if (!dir.isDirectory()) {
      throw new IllegalArgumentException(String.format(Messages
              .getString("Common.OutputDirInvalid"), outputDir));
    }
    // Package segments become nested directories; for example a.b becomes a/b under outputDir.
    String packageName = rcg.getPackageName().replace('.', '/');
    dir = new File(dir, packageName);
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        throw new IOException(String.format(Messages
                .getString("Common.MakeDirFailed"), dir.getCanonicalPath()));
      }
    }
    return new File(dir, rcg.getClassName() + ".java");
  }

  private static String getUnqualifiedClassname(Class c) {
    String fqn = c.getName();
    int i = fqn.lastIndexOf('.');
    if (i < 0) {
      return fqn;
    }
    return fqn.substring(i + 1);
  }

  public static boolean processFile(String adatafile, String outputDir,
          RecordClassGenerator rcg, String symbol) {
    BufferedWriter wtr = null;
    boolean success = true;

    try {
      adatafile = LibraryUtil.resolveLeadingTilde(adatafile);
      RecordSpecTreeBuilder specBuilder = new RecordSpecTreeBuilder();
      specBuilder.setSelectedSymbolName(symbol);
      specBuilder.setIgnoreOccurs1(rcg.isIgnoreOccurs1());
      StorageSpec specTree = specBuilder.process(adatafile);
      rcg.setSpecTree(specTree);
      File f = openOutputFile(rcg, outputDir);
      String outName;
      if (f != null) {
        wtr = new BufferedWriter(new FileWriter(f));
        outName = f.getCanonicalPath();
      } else {
        wtr = new BufferedWriter(new OutputStreamWriter(System.out));
        outName = "System.out (stdout)";
      }
      System.err.println(String.format(Messages
              .getString("Common.GeneratingTo"), adatafile, outName));
      rcg.generateJavaSourceOn(wtr);
      // Closed here so that a failing close is reported; the close below then does nothing.
      wtr.close();
    } catch (Throwable t) {
      // Throwable is caught so that one failing member is reported without stopping processLibrary
      // from trying the rest.
      success = false;
      System.err.println(String.format(Messages
              .getString("Common.ErrorWhileProcessingFile"), adatafile));
      t.printStackTrace();
    } finally {
      try {
        if (wtr != null) {
          wtr.close();
        }
      } catch (Throwable e) {
      }
    }

    return success;
  }

  public static boolean processXMLFile(String xmlfile, String outputDir,
          RecordClassGenerator rcg) {
    BufferedWriter wtr = null;
    boolean success = true;
    try {
      xmlfile = LibraryUtil.resolveLeadingTilde(xmlfile);
      RecordSpecTreeXMLParser specParser = new RecordSpecTreeXMLParser();
      StorageSpec specTree = specParser.process(xmlfile);
      rcg.setSpecTree(specTree);
      File f = openOutputFile(rcg, outputDir);
      String outName;
      if (f != null) {
        wtr = new BufferedWriter(new FileWriter(f));
        outName = f.getCanonicalPath();
      } else {
        wtr = new BufferedWriter(new OutputStreamWriter(System.out));
        outName = "System.out (stdout)";
      }
      System.err.println(String.format(Messages
              .getString("Common.GeneratingTo"), xmlfile, outName));
      rcg.generateJavaSourceOn(wtr);
      // Closed here so that a failing close is reported; the close below then does nothing.
      wtr.close();
    } catch (Throwable t) {
      success = false;
      System.err.println(String.format(Messages
              .getString("Common.ErrorWhileProcessingFile"), xmlfile)
              + "\n\t" + t);
      t.printStackTrace();
    } finally {
      try {
        if (wtr != null) {
          wtr.close();
        }
      } catch (Throwable e) {
      }
    }

    return success;
  }

  public static boolean processLibrary(String adatafile, String outputDir,
          RecordClassGenerator rcg, String symbol) throws IOException {
    List<String> files = LibraryUtil.getLibraryMembers(adatafile);
    if (files.size() == 0) {
      throw new IllegalArgumentException(Messages
              .getString("Common.DirEmpty"));
    }
    if (files.size() > 1) {
      if (rcg.getClassName() != null) {
        System.err.println(Messages
                .getString("Common.ClassMayNotBeSpecifiedWithDir"));
        // One explicit class name cannot serve several members, so each class is then named from
        // its own spec tree.
        rcg.setClassName(null);
      }
      if (symbol != null) {
        System.err.println(Messages
                .getString("COBOL.RecordClassGenerator.SymbolMayNotBeSpecifiedWithDir"));
        symbol = null;
      }
      // Several members cannot share stdout, so an output directory is required. Note that the
      // finally block in processFile closes whatever writer it used, stdout included.
      if (outputDir == null) {
        throw new IllegalArgumentException(Messages
                .getString("Common.OutputDirMustBeSpecifiedWithDir"));
      }
    }
    boolean success = true;
    for (Iterator<String> i = files.iterator(); i.hasNext();) {
      String filename = i.next();
      if (!processFile(filename, outputDir, rcg, symbol)) {
        success = false;
      }
    }
    return success;
  }

  /**
   * className will be null except when generated outer class may be assigned a
   * particular name by user
   */
  private String className = null;
  private LineFormatter formatter;
  private CobolDatatypeFactory factory = new CobolDatatypeFactory();
  private ArrayList<FieldSpec> fieldSpecsWithInitialValues = new ArrayList<FieldSpec>();
  private ArrayList<GroupSpec> innerClassSpecs = new ArrayList<GroupSpec>();
  private boolean innerClass = false; // is this generating an inner class?
  private JavaNameGenerator nameGenerator = new JavaNameGenerator();
  private boolean genDebugComments = false;
  private boolean genProtectedFields = true;
  private boolean genAccessorJavadoc = false;
  private boolean genSetters = true;
  private boolean genCache = true;
  private boolean stringTrimDefault = false;
  private boolean preInitialize = false;
  private boolean ignoreOccurs1 = false;
  private String stringEncoding = null;
  /**
   * packageName will be used iff generating the outermost class for this object
   */
  private String packageName = "mypackage";
  /**
   * Flag whether an offset variable is used to address into the byte array for
   * this group (vs storing only relative offsets of each field)
   */
  private boolean useBufOffset = false;

  public RecordClassGenerator() {
    super();
  }

  public RecordClassGenerator(StorageSpec aStorageSpec) {
    super();
    setSpecTree(aStorageSpec);
  }

  /**
   * This is the function which should be called to generate the java source
   * code. The caller should have created the StorageSpec tree (e.g. using
   * RecordSpecTreeBuilder.process) and set it with setSpecTree.
   */
  public void generateJavaSourceOn(Writer writer) throws IOException {
    validateSpecTree();
    try {
      formatter = new LineFormatter(writer);
      // Collected before any output, depth first, so that nested arrays follow their enclosing
      // array in the list.
      findInnerClassSpecs(specTree);
      genFileHeader();
      genClassHeader();
      // Layout must precede the constructors and setInitialValues. It fills
      // fieldSpecsWithInitialValues, which those steps test, and clears unsupported condition
      // clauses.
      genStaticFieldLayout();
      genInstanceVariables();
      genConstructors();
      genBufferAccessors();
      genSetInitialValuesMethod();
      genGettersAndSetters();
      // Must run last. genInnerClasses clears occurs, zeroes the offset and replaces specTree for
      // each array group, and the outer getters above still read those values.
      genInnerClasses();
      genClassTrailer();
      // A failing flush, e.g. on a full disk, is reported; the one below is not, so that it
      // cannot hide an error from generation.
      writer.flush();
    } finally {
      try {
        // Only flushed. Closing the writer is left to the caller, as processFile and
        // processXMLFile do.
        writer.flush();
      } catch (Throwable e) {
      }
    }
  }

  /**
   * Name of class which will be generated; so long as either the setSpecTree or
   * setClassName method has been called, this will return a non-null value
   */
  public String getClassName() {
    // An explicit name takes precedence over the name derived from the tree.
    if (className != null)
      return className;
    if (specTree == null)
      return null;
    return getJavaClassName(specTree);
  }

  /**
   * Return the package name (if any) which will be given to the class
   */
  public String getPackageName() {
    return packageName;
  }

  /**
   * Return this class's internal record spec tree
   */
  public StorageSpec getSpecTree() {
    return specTree;
  }

  /**
   * For a JZOS field object representing a String (field) type, controls
   * whether or not leading and trailing blanks should be stripped before the
   * string is returned to the caller as a Java String.
   */
  public boolean getStringTrimDefault() {
    return stringTrimDefault;
  }

  public void setStringTrimDefault(boolean value) {
    this.stringTrimDefault = value;
  }

  /**
   * For a JZOS field object representing a String (field) type, controls the
   * character set to use when converting a byte buffer to or from a Java Unicode
   * string.
   */
  public String getStringEncoding() {
    return stringEncoding;
  }

  public void setStringEncoding(String value) {
    this.stringEncoding = value;
  }

  /**
   * If dataspec contains VALUE clauses for fields/elements, then by default
   * only these values will be used to setup the object when the
   * setInitialValues() method is invoked. However, if preInitialize is set to
   * true, then all Alphanumeric (string) fields will be initialized to a string
   * of blanks, and all numeric fields will be initialized to 0. For each of
   * these fields a static final constant (e.g. "SEQNUM_ival") is generated
   * holding the initial value.
   */
  public boolean isPreInitialize() {
    return preInitialize;
  }

  /**
   * @see #isPreInitialize()
   */
  public void setPreInitialize(boolean preInitialize) {
    this.preInitialize = preInitialize;
  }

  public boolean isGenDebugComments() {
    return genDebugComments;
  }

  /**
   * For any level in the record with record field names declared, set access
   * modifier to protected vs public
   */
  public boolean isGenProtectedFields() {
    return genProtectedFields;
  }

  /**
   * Flag to generate javadoc comments for each accessor, showing the source
   * lines of the COBOL field it is modeling
   */
  public boolean isGenAccessorJavadoc() {
    return genAccessorJavadoc;
  }

  /**
   * Flag to generate access method setters (as well as getters)
   */
  public boolean isGenSetters() {
    return genSetters;
  }

  /**
   * Flag to indicate whether the generated class is given an offset into its
   * byte buffer.
   */
  public boolean isUseBufOffset() {
    return useBufOffset;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public void setGenDebugComments(boolean genDebugComments) {
    this.genDebugComments = genDebugComments;
  }

  public void setGenProtectedFields(boolean genProtectedFields) {
    this.genProtectedFields = genProtectedFields;
  }

  public void setGenAccessorJavadoc(boolean genAccessorJavadoc) {
    this.genAccessorJavadoc = genAccessorJavadoc;
  }

  public void setGenSetters(boolean genSetters) {
    this.genSetters = genSetters;
  }

  /**
   * @see #setGenCache(boolean)
   */
  public boolean isGenCache() {
    return genCache;
  }

  /**
   * If this property is set to true, then the generated Java classes save the
   * Java value of a field (a String, int, etc.) the first time it is requested
   * and reuse this cached value in subsequent requests; setters update the
   * cached value.<br>
   * <br>
   * If this property is set to false, then every call to an accessor converts
   * the value from or to the underlying bytes.
   */
  public void setGenCache(boolean value) {
    genCache = value;
    // Covers the case where the tree is set before this flag. setSpecTree covers the other order.
    if (specTree != null) {
      specTree.setGenerateCachedAccessors(value);
    }
  }

  /**
   * Set the package name which will be used in the generated code
   */
  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  /**
   * Return the generator implementation to use when converting record field
   * names to Java identifiers.
   */
  public JavaNameGenerator getNameGenerator() {
    return nameGenerator;
  }

  public void setNameGenerator(JavaNameGenerator nameGenerator) {
    this.nameGenerator = nameGenerator;
  }

  /**
   * Setup this generator object to represent data tree described by the
   * parameter. When the generator writes Java source, this tree will be used.
   */
  public void setSpecTree(StorageSpec specTree) {
    this.specTree = specTree;
    // A null or invalid tree is rejected before it is used below.
    validateSpecTree();
    // always be sure to really sync specTree with genCache flag
    specTree.setGenerateCachedAccessors(isGenCache());
    // Clears per-tree state so one generator instance can be reused across library members.
    formatter = null;
    innerClass = false;
    fieldSpecsWithInitialValues = new ArrayList<FieldSpec>();
    factory = new CobolDatatypeFactory();
    innerClassSpecs = new ArrayList<GroupSpec>();
  }

  /**
   * Flag to indicate whether an offset is passed into the constructor which
   * specifes where in the buffer the data for the record is located.
   */
  public void setUseBufOffset(boolean useBufOffset) {
    this.useBufOffset = useBufOffset;
  }

  public boolean isIgnoreOccurs1() {
    return ignoreOccurs1;
  }

  public void setIgnoreOccurs1(boolean ignoreOccurs1) {
    this.ignoreOccurs1 = ignoreOccurs1;
  }

  /**
   * Collect every group with an OCCURS clause; each of them is generated as an
   * inner class.
   */
  protected void findInnerClassSpecs(StorageSpec storageSpec)
          throws IOException {
    if (storageSpec.isSkipCodeGeneration()) {
      return;
    }
    if (!(storageSpec instanceof GroupSpec)) {
      return;
    }
    for (Iterator<ElementSpec> iter = storageSpec.getChildren().iterator(); iter
            .hasNext();) {
      ElementSpec spec = iter.next();
      if (spec instanceof GroupSpec) {
        GroupSpec groupSpec = (GroupSpec) spec;
        // Every array group becomes an inner class, including arrays nested inside other arrays.
        if (groupSpec.isArray()) {
          innerClassSpecs.add(groupSpec);
        }
        findInnerClassSpecs(groupSpec);
      }
    }
  }

  protected void genBufferAccessors() throws IOException {
    formatter.println();
    formatter.println("public byte[] getByteBuffer() {");
    formatter.println("return _byteBuffer;");
    formatter.println("}");
    if (useBufOffset) {
      formatter.println();
      formatter.println("public int getByteBufferOffset() {");
      formatter.println("return _byteBufferOffset;");
      formatter.println("}");
    }
  }

  protected void genCacheOdoSizesMethod() throws IOException {
    formatter.println();
    formatter.println("private void cacheOdoSizes() {");
    genOdoObjectInitializers(specTree);
    formatter.println("}");
  }

  protected void genClassHeader() throws IOException {
    formatter.println("public% class % {", innerClass ? " static" : "",
            getClassName());
  }

  protected void genClassTrailer() throws IOException {
    formatter.println();
    formatter.println("}");
  }

  protected void genConditionMethod(ConditionSpec conditionSpec)
          throws IOException {
    // genStaticFieldLayout(ConditionSpec) clears the VALUE clause when no constant could be
    // generated. That is why layout must run before the getters.
    if (conditionSpec.getValueClause() == null) {
      return;
    }
    StorageSpec parent = (StorageSpec) conditionSpec.getParent();
    String fieldJavaName;
    FieldSpec fieldSpec = null;
    if (parent instanceof GroupSpec) {
      fieldSpec = ((GroupSpec) parent).getStringField();
      // A group's string field is laid out here only if no earlier pass has generated it. The
      // push/pop around it keeps the factory offset of the surrounding static initializers
      // unchanged. Static blocks run in textual order, so this one runs after the earlier layout.
      if (!((GroupSpec) parent).isGenerated()) {
        genPushRedefinesOffset(fieldSpec);
        genStaticFieldLayout(fieldSpec);
        genPopRedefinesOffset(fieldSpec);
        genGetterAndSetter(fieldSpec);
        ((GroupSpec) parent).setGenerated();
      }
    } else {
      fieldSpec = (FieldSpec) parent;
    }
    Field field = fieldSpec.getField();
    fieldJavaName = getJavaAccessorName(fieldSpec);
    String conditionConstName = getJavaStaticName(conditionSpec);
    String conditionJavaName = getJavaAccessorName(conditionSpec);
    String equals;
    String closeEquals;
    // Primitive accessor types are compared with ==, BigDecimals by value with compareTo. Every
    // other type goes through equals against the generated constant.
    if (field instanceof IntAccessor || field instanceof LongAccessor
            || field instanceof FloatAccessor || field instanceof DoubleAccessor) {
      equals = " == ";
      closeEquals = "";
    } else if (field instanceof BigDecimalAccessor) {
      equals = ".compareTo(";
      closeEquals = ") == 0";
    } else {
      equals = ".equals(";
      closeEquals = ")";
    }
    formatter.println();
    formatter.println("public boolean is%() {", conditionJavaName);
    formatter.println("return get%()%%%;", fieldJavaName, equals,
            conditionConstName, closeEquals);
    formatter.println("}");
  }

  protected void genConstructors() throws IOException {
    // Generate a constructor which overlays an existing buffer
    formatter.println();
    formatter.println();
    // The buffer offset parameter appears when useBufOffset is set, which is always true for inner
    // classes. The data flag appears only when the record contains an ODO.
    formatter.println("public % (byte[] buffer%%) {", getClassName(),
            useBufOffset ? ", int bufOffset" : "",
            specTree.containsOdo() ? ", boolean bufferContainsData" : "");
    formatter.println("this._byteBuffer = buffer;");
    if (useBufOffset) {
      formatter.println("this._byteBufferOffset = bufOffset;");
    }
    if (specTree.containsOdo()) {
      formatter.println("if (bufferContainsData) {");
      formatter.println("cacheOdoSizes();");
      formatter.println("}");
    }
    formatter.println("}");

    // A record with an ODO has no fixed length, so no no-argument constructor is generated. Such a
    // constructor would allocate _len bytes.
    if (specTree.containsOdo()) {
      genCacheOdoSizesMethod();
    } else {
      formatter.println();
      formatter.println("public % () {", getClassName());
      formatter.println("this._byteBuffer = new byte[%_len];", //$NON-NLS-1$
              getJavaStaticName(specTree));
      // Relies on the layout step having filled fieldSpecsWithInitialValues.
      if (fieldSpecsWithInitialValues.size() > 0) {
        formatter.println("setInitialValues();");
      }
      formatter.println("}");
    }
  }

  protected void genFileHeader() throws IOException {
    String pkg = getPackageName();
    if (pkg != null && pkg.trim().length() > 0) {
      formatter.println("package %;", getPackageName());
    }
    formatter.println("import %.*;", _TYPES_PACKAGE_NAME);
    // validateSpecTree guarantees that the top is a GroupSpec.
    if (((GroupSpec) specTree).containsBigDecimalsOrIntegers()) {
      formatter.println("import java.math.*;");
    }
    formatter.println();
    formatter.println("// Generated by " + GeneratorDetail);
    formatter.println();
  }

  protected void genGetterAndSetter(FieldSpec fieldSpec) throws IOException {
    Field field = fieldSpec.getField();
    String symbol = fieldSpec.getSymbol();
    if (symbol == null) {
      return;
    }
    String javaName = getJavaAccessorName(fieldSpec);
    String argName = getJavaInstanceName(fieldSpec);
    String ivName = argName;
    String fieldName = getJavaStaticName(fieldSpec);
    String typeName;
    String fieldGetter = "";
    String fieldSetter = "";
    String typeGetter = "";
    String ivConstructor = "";
    if (fieldSpec.isArray()) {
      ivName += "[_arrayIndex]";
    }
    if (field instanceof StringField) {
      typeName = "String";
      fieldGetter = ".getString";
      fieldSetter = ".putString";
    } else if (field instanceof IntAccessor) {
      typeName = "int";
      typeGetter = ".intValue()";
      fieldGetter = ".getInt";
      fieldSetter = ".putInt";
      ivConstructor = "new Integer(";
    } else if (field instanceof LongAccessor) {
      typeName = "long";
      typeGetter = ".longValue()";
      fieldGetter = ".getLong";
      fieldSetter = ".putLong";
      ivConstructor = "new Long(";
    } else if (field instanceof FloatAccessor) {
      typeName = "float";
      typeGetter = ".floatValue()";
      fieldGetter = ".getFloat";
      fieldSetter = ".putFloat";
      ivConstructor = "new Float(";
    } else if (field instanceof DoubleAccessor) {
      typeName = "double";
      typeGetter = ".doubleValue()";
      fieldGetter = ".getDouble";
      fieldSetter = ".putDouble";
      ivConstructor = "new Double(";
    } else if (field instanceof ByteArrayField) {
      typeName = "byte[]";
      fieldGetter = ".getByteArray";
      fieldSetter = ".putByteArray";
    } else if (field instanceof BigDecimalAccessor) {
      typeName = "BigDecimal";
      fieldGetter = ".getBigDecimal";
      fieldSetter = ".putBigDecimal";
    } else if (field instanceof BigIntegerAccessor) {
      typeName = "BigInteger";
      fieldGetter = ".getBigInteger";
      fieldSetter = ".putBigInteger";
    } else {
      return; // Don't know how to handle this type yet
    }
    // Builds the extra offset argument for the field call. The order is variable offset, then
    // array offset, then buffer offset; each part is present only when it applies.
    StringBuffer offsets = new StringBuffer();
    if (fieldSpec.isVarLoc()) {
      offsets.append("_variableOffset");
    }
    if (fieldSpec.isArray()) {
      if (offsets.length() > 0) {
        offsets.append(" + ");
      }
      offsets.append("_arrayOffset");
    }
    if (useBufOffset) {
      if (offsets.length() > 0) {
        offsets.append(" + ");
      }
      offsets.append("_byteBufferOffset");
    }
    formatter.println();
    if (genAccessorJavadoc) {
      genSourceLineComments(fieldSpec);
    }
    formatter.println("public % get%(%) {", typeName, javaName,
            fieldSpec.isArray() ? "int _arrayIndex" : "");
    if (fieldSpec.isGenerateCachedAccessors()) {
      formatter.println("if (% == null) {", ivName);
    }

    // this field is an ODO object; its value is cached by cacheOdoSizes()
    if (fieldSpec.containsOdoObject()) {
      // An ODO object's value must already be cached, by cacheOdoSizes() or by its setter. The
      // getter never reads it from the buffer.
      formatter
              .println("throw new IllegalStateException(\"ODO object not initialized\");");
    } else {
      // variable-length string whose length depends on an ODO object
      if (fieldSpec.isVarLenString()) {
        OccursDependingOn odo = (OccursDependingOn) fieldSpec.getOccurs();
        StorageSpec odoObject = odo.getOdoObject();
        formatter
                .println(
                        "StringField _field = new StringField(%.getOffset(), get%(), false);",
                        fieldName, getJavaAccessorName(odoObject));
        // Later emitted statements use this local field, whose length comes from the ODO object at
        // run time, instead of the static maximum-length field.
        fieldName = "_field";
      }
      if (fieldSpec.isVarLoc()) {
        VariableOffset vOffset = (VariableOffset) fieldSpec.getOffset();
        StorageSpec previousOdo = vOffset.getOdo();
        formatter.println("int _variableOffset = get%_EndOffset();",
                getJavaAccessorName(previousOdo));
      }
      if (fieldSpec.isArray()) {
        formatter.println("int _arrayOffset = _arrayIndex * %.getByteLength();",
                fieldName);
      }
      // For a cached int field with a buffer offset this prints, for example, "seqnum = new
      // Integer(SEQNUM.getInt(_byteBuffer, _byteBufferOffset));". Uncached it prints "return
      // SEQNUM.getInt(_byteBuffer, _byteBufferOffset);".
      formatter.println("%%%(_byteBuffer%)%;",
              fieldSpec.isGenerateCachedAccessors() ? ivName + " = " + ivConstructor
                      : "return ", fieldName, fieldGetter,
              offsets.length() > 0 ? ", " + offsets : "",
              ((ivConstructor.length() > 0 && fieldSpec
                      .isGenerateCachedAccessors()) ? ")" : ""));
    }
    if (fieldSpec.isGenerateCachedAccessors()) {
      formatter.println("}");
      // The cached value is held as a wrapper object, and the type getter suffix unwraps it to the
      // primitive return type.
      formatter.println("return %%;", ivName, typeGetter);
    }
    formatter.println("}");

    // setInitialValues() calls the setter of a field with an initial value, and the fields after
    // an ODO need its end offset method.
    if (!genSetters && !fieldSpecsWithInitialValues.contains(fieldSpec)) {
      if (fieldSpec.isOdo()) {
        genOdoEndOffsetMethod(fieldSpec);
      }
      return;
    }
    // Restored because the getter part may have switched fieldName to the local _field.
    fieldName = getJavaStaticName(fieldSpec);
    formatter.println();
    if (genAccessorJavadoc) {
      genSourceLineComments(fieldSpec);
    }
    formatter.println("public void set%(%% %) {", javaName,
            (fieldSpec.isArray() ? "int _arrayIndex, " : ""), typeName, argName);
    if (fieldSpec.isGenerateCachedAccessors()) {
      // An unchanged value is not written again.
      formatter.println("if (%.equals(this.%, %)) {", fieldName, ivName,
              argName);
      formatter.println("return;");
      formatter.println("}");
    }
    if (fieldSpec.containsOdoObject()) {
      // Once an ODO count is known it cannot change, since the position of every following
      // variably located field depends on it.
      formatter.println("if (this.% != null) {", ivName);
      formatter
              .println("throw new IllegalStateException(\"ODO object size may not be altered once set\");");
      formatter.println("}");
    }
    if (fieldSpec.isVarLenString()) {
      OccursDependingOn odo = (OccursDependingOn) fieldSpec.getOccurs();
      StorageSpec odoObject = odo.getOdoObject();
      formatter
              .println(
                      "StringField _field = new StringField(%.getOffset(), get%(), false);",
                      fieldName, getJavaAccessorName(odoObject));
      fieldName = "_field";
    }
    if (fieldSpec.isVarLoc()) {
      VariableOffset vOffset = (VariableOffset) fieldSpec.getOffset();
      StorageSpec previousOdo = vOffset.getOdo();
      formatter.println("int _variableOffset = get%_EndOffset();",
              getJavaAccessorName(previousOdo));
    }
    if (fieldSpec.isArray()) {
      formatter.println("int _arrayOffset = _arrayIndex * %.getByteLength();",
              fieldName);
    }
    formatter.println("%%(%, _byteBuffer%);", fieldName, fieldSetter, argName,
            offsets.length() > 0 ? ", " + offsets : "");
    if (fieldSpec.isGenerateCachedAccessors()) {
      // Keeps the cache consistent with what was just written to the buffer.
      formatter.println("this.% = %%%;", ivName, ivConstructor, argName,
              ivConstructor.length() > 0 ? ")" : "");
    }
    formatter.println("}");
    // If the field is an ODO, then create a method that calculates
    // the offset of the byte past the number of entries chosen.
    // This is used for addressing following fields.
    if (fieldSpec.isOdo()) {
      genOdoEndOffsetMethod(fieldSpec);
    }
  }

  /**
   * @return true if getters and setters should also be generated for all
   *         children
   */
  protected boolean genGetterAndSetter(GroupSpec groupSpec) throws IOException {
    if (!groupSpec.isArray()) {
      if (groupSpec.isGenerateStringField()) {
        FieldSpec stringFieldSpec = new FieldSpec();
        stringFieldSpec.setSymbol(groupSpec.getSymbol());
        stringFieldSpec.setOffset(groupSpec.getOffset());
        stringFieldSpec.setField(new StringField(0, groupSpec.getSize()));
        stringFieldSpec.setGenerateCachedAccessors(groupSpec
                .isGenerateCachedAccessors());
        genGetterAndSetter(stringFieldSpec);
      }
      return true;
    }
    // Array groups get only an indexed getter returning an inner-class instance. The element
    // fields are accessed through that instance.
    genInnerClassIndexedGetter(groupSpec);
    // An ODO array still needs a method giving its end offset, which is used
    // for addressing the fields that follow it.
    if (groupSpec.isOdo()) {
      genOdoEndOffsetMethod(groupSpec);
    }
    return false;
  }

  protected void genGetterAndSetter(StorageSpec storageSpec) throws IOException {
    if (storageSpec.isSkipCodeGeneration()) {
      return;
    }
    boolean traverseChildren = true;
    if (storageSpec instanceof GroupSpec) {
      traverseChildren = genGetterAndSetter((GroupSpec) storageSpec);
    } else {
      genGetterAndSetter((FieldSpec) storageSpec);
    }
    if (!traverseChildren) {
      // Inner classes handle their own children
      return;
    }
    for (Iterator<ElementSpec> iter = storageSpec.getChildren().iterator(); iter
            .hasNext();) {
      ElementSpec spec = iter.next();
      if (spec instanceof StorageSpec) {
        genGetterAndSetter((StorageSpec) spec);
      } else if (spec instanceof ConditionSpec) {
        genConditionMethod((ConditionSpec) spec);
      }
    }
  }

  protected void genGettersAndSetters() throws IOException {
    formatter.println();
    genGetterAndSetter(specTree);
  }

  protected void genInnerClasses() throws IOException {
    boolean saveBufOffset = useBufOffset;
    // Inner-class instances are always built on the outer buffer at an offset, so inner classes
    // are always generated with a bufOffset parameter.
    useBufOffset = true;
    innerClass = true;
    String saveClassName = className;
    for (Iterator<GroupSpec> i = innerClassSpecs.iterator(); i.hasNext();) {
      GroupSpec groupSpec = i.next();
      className = getJavaClassName(groupSpec);
      specTree = groupSpec;
      // Clearing occurs and zeroing the offset makes the group generate like a top-level record.
      // It gets no _offset constant, and its layout starts at 0.
      groupSpec.setOccurs(null);
      groupSpec.setOffset(new Offset(0));
      groupSpec.setVarLoc(false);
      // Each inner class has its own static factory starting at byte 0. The generator's factory is
      // reset to match.
      factory.setOffset(0);
      // Initial values are collected per generated class. Without this reset, one class's
      // setInitialValues would name another class's fields.
      fieldSpecsWithInitialValues = new ArrayList<FieldSpec>();
      genSourceLineComments(groupSpec);
      genClassHeader();
      genStaticFieldLayout();
      genInstanceVariables();
      genConstructors();
      genBufferAccessors();
      genSetInitialValuesMethod();
      genGettersAndSetters();
      genClassTrailer();
    }
    innerClass = false;
    useBufOffset = saveBufOffset;
    className = saveClassName;
  }

  protected void genInnerClassIndexedGetter(GroupSpec groupSpec)
          throws IOException {
    String innerClassName = getJavaClassName(groupSpec);
    String ivName = getJavaInstanceName(groupSpec) + "[_arrayIndex]";
    String fieldName = getJavaStaticName(groupSpec);
    formatter.println("public % get%(int _arrayIndex) {", innerClassName,
            innerClassName);
    if (groupSpec.isGenerateCachedAccessors()) {
      formatter.println("if (% == null) {", ivName);
    }
    if (groupSpec.isVarLoc()) {
      VariableOffset vOffset = (VariableOffset) groupSpec.getOffset();
      StorageSpec previousOdo = vOffset.getOdo();
      formatter.println("int _variableOffset = get%_EndOffset();",
              getJavaAccessorName(previousOdo));
    }
    // _len is the size of one element, not of the whole array.
    formatter.println("int _arrayOffset = _arrayIndex * %_len;", fieldName);
    if (groupSpec.isGenerateCachedAccessors()) {
      formatter.print("% = ", ivName);
    } else {
      formatter.print("return ");
    }
    // The element offset is bufOffset (if used) + X_offset + index * X_len + variable offset.
    // Example: X_offset 20, X_len 12, index 2 gives 44 plus any base offsets.
    formatter.println("new %(_byteBuffer, %%_offset + _arrayOffset%);",
            innerClassName, useBufOffset ? "_byteBufferOffset + " : "",
            fieldName, groupSpec.isVarLoc() ? " + _variableOffset" : "");
    if (groupSpec.isGenerateCachedAccessors()) {
      formatter.println("}");
      formatter.println("return %;", ivName);
    }
    formatter.println("}");
  }

  protected void genInstanceVariable(FieldSpec fieldSpec) throws IOException {
    Field field = fieldSpec.getField();
    String javaName = getJavaInstanceName(fieldSpec);
    String fieldName = getJavaStaticName(fieldSpec);
    String ivClassName;
    if (field instanceof StringField) {
      ivClassName = "String";
    } else if (field instanceof IntAccessor) {
      ivClassName = "Integer";
    } else if (field instanceof LongAccessor) {
      ivClassName = "Long";
    } else if (field instanceof BigDecimalAccessor) {
      ivClassName = "BigDecimal";
    } else if (field instanceof BigIntegerAccessor) {
      ivClassName = "BigInteger";
    } else if (field instanceof FloatAccessor) {
      ivClassName = "Float";
    } else if (field instanceof DoubleAccessor) {
      ivClassName = "Double";
    } else if (field instanceof ByteArrayField) {
      ivClassName = "byte[]";
    } else {
      return; // Don't know how to handle this type yet
    }
    genInstanceVariableCode(javaName, fieldName, ivClassName,
            fieldSpec.isArray());
  }

  /**
   * @return true if storage for all children should also be generated
   */
  protected boolean genInstanceVariable(GroupSpec groupSpec) throws IOException {
    String javaName = getJavaInstanceName(groupSpec);
    String fieldName = getJavaStaticName(groupSpec);
    String ivClassName;
    boolean isArray = false;
    if (groupSpec.isArray()) {
      ivClassName = getJavaClassName(groupSpec);
      isArray = true;
    } else if (groupSpec.isGenerateStringField()) {
      ivClassName = "String";
    } else {
      return true;
    }
    genInstanceVariableCode(javaName, fieldName, ivClassName, isArray);
    // For array groups the children's cache fields belong in the inner class, so traversal stops
    // here.
    return !groupSpec.isArray();
  }

  protected void genInstanceVariableCode(String javaName, String fieldName,
          String ivClassName, boolean isArray) throws IOException {
    formatter.print("protected %% %", ivClassName, (isArray ? "[]" : ""),
            javaName);
    if (isArray) {
      // One cache slot per element, sized by the maximum occurrence count.
      formatter.print(" = new %[%_num]", ivClassName, fieldName);
    }
    formatter.println(";");
  }

  protected void genInstanceVariables() throws IOException {
    formatter.println();
    formatter.println("protected byte[] _byteBuffer;");
    if (useBufOffset) {
      formatter.println("protected int _byteBufferOffset;");
    }
    if (isGenCache()) {
      formatter.println("// Instance variables used to cache field values");
    }
    genInstanceVariables(specTree);
  }

  protected void genInstanceVariables(StorageSpec storageSpec)
          throws IOException {
    if (storageSpec.isSkipCodeGeneration()) {
      return;
    }
    boolean traverseChildren = true;
    // Only cached specs get an instance variable, but the children of an uncached spec are still
    // visited.
    if (storageSpec.isGenerateCachedAccessors()) {
      if (storageSpec instanceof GroupSpec) {
        traverseChildren = genInstanceVariable((GroupSpec) storageSpec);
      } else {
        genInstanceVariable((FieldSpec) storageSpec);
      }
    }
    if (!traverseChildren) {
      // Inner classes handle their own children
      return;
    }
    for (Iterator<ElementSpec> iter = storageSpec.getChildren().iterator(); iter
            .hasNext();) {
      ElementSpec spec = iter.next();
      if (spec instanceof StorageSpec) {
        genInstanceVariables((StorageSpec) spec);
      }
    }
  }

  protected void genOdoEndOffsetMethod(StorageSpec storageSpec)
          throws IOException {
    String javaName = getJavaAccessorName(storageSpec);
    String fieldName = getJavaStaticName(storageSpec);
    OccursDependingOn odo = (OccursDependingOn) storageSpec.getOccurs();
    StorageSpec odoObject = odo.getOdoObject();
    Offset offset = storageSpec.getOffset();
    formatter.println();
    formatter.println("protected int get%_EndOffset() {", javaName);
    formatter.print("int start = ");
    if (storageSpec.isVarLoc()) {
      VariableOffset vOffset = (VariableOffset) offset;
      StorageSpec previousOdo = vOffset.getOdo();
      formatter.print("get%_EndOffset() + ", getJavaAccessorName(previousOdo));
    }
    // Group arrays have no Field object and use their _offset and _len constants. Fields use
    // getOffset() and getByteLength().
    if (storageSpec instanceof GroupSpec && storageSpec.isArray()) {
      formatter.println("%_offset;", fieldName);
    } else {
      formatter.println("%.getOffset();", fieldName);
    }
    // End offset = start + count * element length. Example: start 30, ODO object value 3, 8-byte
    // elements gives 54.
    formatter.println(
            "int curLen = get%() * %%",
            getJavaAccessorName(odoObject),
            fieldName,
            (storageSpec instanceof GroupSpec && storageSpec.isArray() ? "_len;"
                    : ".getByteLength();"));
    formatter.println("return start + curLen;");
    formatter.println("}");
  }

  protected void genOdoObjectInitializer(FieldSpec fieldSpec)
          throws IOException {
    if (!fieldSpec.containsOdoObject()) {
      return;
    }
    String ivName = getJavaInstanceName(fieldSpec);
    String fieldName = getJavaStaticName(fieldSpec);
    String wrapperClass;
    String fieldGetter;
    // Any accessor other than a LongAccessor is treated as int for the count.
    if (fieldSpec.getField() instanceof LongAccessor) {
      wrapperClass = "Long";
      fieldGetter = "getLong";
    } else {
      wrapperClass = "Integer";
      fieldGetter = "getInt";
    }
    // Reads the count directly from the buffer into the cache. This is the only way an ODO getter
    // gets a value when the buffer arrives already filled.
    formatter.println("% = new %(%.%(_byteBuffer%));", ivName, wrapperClass,
            fieldName, fieldGetter, useBufOffset ? ", _byteBufferOffset" : "");
  }

  protected void genOdoObjectInitializers(StorageSpec storageSpec)
          throws IOException {
    if (storageSpec instanceof FieldSpec) {
      genOdoObjectInitializer((FieldSpec) storageSpec);
      return;
    }
    if (storageSpec instanceof GroupSpec) {
      for (Iterator<ElementSpec> iter = storageSpec.getChildren().iterator(); iter
              .hasNext();) {
        ElementSpec spec = iter.next();
        if (spec instanceof StorageSpec) {
          genOdoObjectInitializers((StorageSpec) spec);
        }
      }
    }
  }

  protected void genPopRedefinesOffset(StorageSpec storageSpec)
          throws IOException {
    // Restore the layout factory offset to wherever it was before the
    // redefines group.
    formatter.println("static { factory.popOffset(); } ");
    // Must pair with genPushRedefinesOffset on the same spec. The emitted factory and the
    // generator's factory both return to where they were before the redefining item.
    factory.popOffset();
  }

  protected void genPushRedefinesOffset(StorageSpec storageSpec)
          throws IOException {
    StorageSpec redefinedSpec = storageSpec.getRedefines();
    String fieldName = getJavaStaticName(redefinedSpec);
    String offset;
    // The group generated as the class itself starts at 0. Another group without a string field
    // has no Field object, so its _offset constant is used. Otherwise the field's own getOffset()
    // is used.
    if (redefinedSpec == specTree) {
      offset = "0";
    } else if (redefinedSpec instanceof GroupSpec
            && !((GroupSpec) redefinedSpec).isGenerateStringField()) {
      offset = fieldName + "_offset";
    } else {
      offset = fieldName + ".getOffset()";
    }
    // Set the offset in the field factory so that field
    // offsets which include a
    // redefines will be at the
    // same offset as the redefined field.
    formatter.println("static { factory.pushOffset(); } ");
    formatter.println("static { factory.setOffset(%); } ", offset);
    // The emitted push/set and this push/set must match exactly, or later padding increments are
    // computed against the wrong offset.
    factory.pushOffset();
    factory.setOffset(redefinedSpec.getOffset().getOffset());
  }

  protected void genSetInitialValuesMethod() throws IOException {
    if (fieldSpecsWithInitialValues.size() == 0) {
      return;
    }
    formatter.println();
    formatter.println("public void setInitialValues() {");
    for (Iterator<FieldSpec> i = fieldSpecsWithInitialValues.iterator(); i
            .hasNext();) {
      FieldSpec fieldSpec = i.next();
      if (fieldSpec.hasNonemptyValueClause()) {
        formatter.println("set%(%_ival);", getJavaAccessorName(fieldSpec),
                getJavaStaticName(fieldSpec));
      } else if (fieldSpec.getField() instanceof StringField) {
        formatter.println("set%(\"\");", getJavaAccessorName(fieldSpec));
      }
    }
    formatter.println("}");
  }

  protected void genSourceLineComments(ElementSpec spec) throws IOException {
    formatter.println();
    ArrayList<String> lines = spec.getSourceLines();
    if (lines.size() == 0) {
      return;
    }
    int ifirst = 0;
    int ilast = lines.size() - 1;
    for (ifirst = 0; ifirst <= ilast; ifirst++) {
      String s = lines.get(ifirst);
      if (s.trim().length() > 0) {
        break;
      }
    }
    // Leading and trailing blank lines are dropped. If every line is blank, nothing but the blank
    // line above is printed.
    for (; ilast >= ifirst; ilast--) {
      String s = lines.get(ilast);
      if (s.trim().length() > 0) {
        break;
      }
    }
    for (int i = ifirst; i <= ilast; i++) {
      if (i == ifirst) {
        formatter.println("/** <pre>");
      }
      String s = lines.get(i);
      formatter.print(s);
      if (i < ilast) {
        formatter.println();
      } else {
        formatter.println(" </pre> */");
      }
    }
  }

  /**
   * @param fieldSpec
   *          the field the constant belongs to
   * @param fieldName
   *          name of the generated constant
   * @param valueClause
   *          the VALUE clause, or null
   * @return true if generation was successful
   */
  protected boolean genStaticConstantValue(FieldSpec fieldSpec,
          String fieldName, String valueClause) throws IOException {
    // A VALUE clause that is only blanks is treated as absent.
    if (valueClause != null && valueClause.trim().length() == 0) {
      valueClause = null;
    }
    if (!isPreInitialize() && valueClause == null) {
      return false;
    }
    // Arrays get only a note and no constant, so they are never added to
    // fieldSpecsWithInitialValues.
    if (fieldSpec.isArray()) {
      formatter
              .println("/** NOTE: constant values not supported for array fields */");
      return false;
    }
    Field field = fieldSpec.getField();
    String constExpr = null;
    if (valueClause != null) {
      constExpr = Literal.toJavaCode(valueClause.trim(), field);
      if (constExpr == null) {
        formatter
                .println("/** NOTE: this constant value form is not supported */");
        return false;
      }
    }
    String javaType;
    String preInitValue;
    if (field instanceof IntAccessor) {
      javaType = "int";
      preInitValue = "ZERO";
    } else if (field instanceof LongAccessor) {
      javaType = "long";
      preInitValue = "ZERO";
    } else if (field instanceof BigDecimalAccessor) {
      javaType = "BigDecimal";
      preInitValue = "ZERO";
    } else if (field instanceof BigIntegerAccessor) {
      javaType = "BigInteger";
      preInitValue = "ZERO";
    } else if (field instanceof FloatAccessor) {
      javaType = "float";
      preInitValue = "ZERO";
    } else if (field instanceof DoubleAccessor) {
      javaType = "double";
      preInitValue = "ZERO";
    } else if (field instanceof StringField) {
      javaType = "String";
      preInitValue = "SPACES";
    } else {
      formatter
              .println("/** NOTE: constant values are not supported for this field type */");
      return false;
    }
    if (valueClause == null && isPreInitialize() && preInitValue != null) {
      // Writing ZERO or SPACES back into the field spec makes hasNonemptyValueClause true.
      // setInitialValues then calls the setter with this _ival constant.
      fieldSpec.setValueClause(preInitValue);
      constExpr = Literal.toJavaCode(preInitValue, field);
    }
    formatter.println("public static final % % = %;", javaType, fieldName,
            constExpr);
    return true;
  }

  protected void genStaticFieldDeclaration(String javaName, Field field,
          int precision) throws IOException {
    String className = getUnqualifiedClassname(field.getClass());
    // 2. Generate static factory calls for each generated field
    if (javaName != null) {
      formatter.print("% static final % % = ",
              (isGenProtectedFields() ? "protected" : "public"), className,
              javaName);
    } else {
      // An unnamed field is still created in a static block, so the emitted factory advances over
      // its bytes.
      formatter.print("static { ");
    }
    // The factory method is named from the field's simple class name, so CobolDatatypeFactory must
    // have a get<ClassName> method for each field type handled below. The arguments printed must
    // match its parameters.
    formatter.print("factory.get%(", className);
    if (field instanceof StringField) {
      formatter.print(Integer.toString(field.getByteLength()));
    } else if (field instanceof BinaryAsIntField) {
      BinaryAsIntField binField = (BinaryAsIntField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(binField.isSigned() ? "true" : "false");
    } else if (field instanceof BinaryAsLongField) {
      BinaryAsLongField binField = (BinaryAsLongField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(binField.isSigned() ? "true" : "false");
    } else if (field instanceof BinaryAsBigIntegerField) {
      BinaryAsBigIntegerField binField = (BinaryAsBigIntegerField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(Integer.toString(binField.getScale()));
      formatter.print(", ");
      formatter.print(binField.isSigned() ? "true" : "false");
    } else if (field instanceof BinaryAsBigDecimalField) {
      BinaryAsBigDecimalField binField = (BinaryAsBigDecimalField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(Integer.toString(binField.getScale()));
      formatter.print(", ");
      formatter.print(binField.isSigned() ? "true" : "false");
    } else if (field instanceof PackedDecimalAsIntField) {
      PackedDecimalAsIntField pdField = (PackedDecimalAsIntField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(pdField.isSigned() ? "true" : "false");
    } else if (field instanceof PackedDecimalAsLongField) {
      PackedDecimalAsLongField pdField = (PackedDecimalAsLongField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(pdField.isSigned() ? "true" : "false");
    } else if (field instanceof PackedDecimalAsBigIntegerField) {
      PackedDecimalAsBigIntegerField pdField = (PackedDecimalAsBigIntegerField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(Integer.toString(pdField.getScale()));
      formatter.print(", ");
      formatter.print(pdField.isSigned() ? "true" : "false");
    } else if (field instanceof PackedDecimalAsBigDecimalField) {
      PackedDecimalAsBigDecimalField pdField = (PackedDecimalAsBigDecimalField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(Integer.toString(pdField.getScale()));
      formatter.print(", ");
      formatter.print(pdField.isSigned() ? "true" : "false");
    } else if (field instanceof ExternalDecimalAsIntField) {
      ExternalDecimalAsIntField edField = (ExternalDecimalAsIntField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(edField.isSigned() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isSignTrailing() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isSignExternal() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isBlankWhenZero() ? "true" : "false");
    } else if (field instanceof ExternalDecimalAsLongField) {
      ExternalDecimalAsLongField edField = (ExternalDecimalAsLongField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(edField.isSigned() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isSignTrailing() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isSignExternal() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isBlankWhenZero() ? "true" : "false");
    } else if (field instanceof ExternalDecimalAsBigIntegerField) {
      ExternalDecimalAsBigIntegerField edField = (ExternalDecimalAsBigIntegerField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(Integer.toString(edField.getScale()));
      formatter.print(", ");
      formatter.print(edField.isSigned() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isSignTrailing() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isSignExternal() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isBlankWhenZero() ? "true" : "false");
    } else if (field instanceof ExternalDecimalAsBigDecimalField) {
      ExternalDecimalAsBigDecimalField edField = (ExternalDecimalAsBigDecimalField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(Integer.toString(edField.getScale()));
      formatter.print(", ");
      formatter.print(edField.isSigned() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isSignTrailing() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isSignExternal() ? "true" : "false");
      formatter.print(", ");
      formatter.print(edField.isBlankWhenZero() ? "true" : "false");
    } else if (field instanceof ExternalFloatField) {
      ExternalFloatField efField = (ExternalFloatField) field;
      formatter.print(Integer.toString(precision));
      formatter.print(", ");
      formatter.print(Integer.toString(efField.getScale()));
      formatter.print(", ");
      formatter.print(efField.isShowMantissaPlusSign() ? "true" : "false");
      formatter.print(", ");
      formatter.print(efField.isShowExponentPlusSign() ? "true" : "false");
      formatter.print(", ");
      formatter.print(efField.isImpliedDecimal() ? "true" : "false");
    } else if (field instanceof FloatAccessor || field instanceof DoubleAccessor) {
      // nothing special for floats
    } else {
      // Other field types, for example byte arrays, take only their byte length.
      formatter.print(Integer.toString(field.getByteLength()));
    }
    if (javaName != null) {
      formatter.println(");");
    } else {
      formatter.println("); } ");
    }
  }

  protected void genStaticFieldLayout() throws IOException {
    // 1. Generate the static field layout factory
    String factoryClassName = getUnqualifiedClassname(this.factory.getClass());
    formatter.println("protected static % factory = new %();", factoryClassName, factoryClassName);
    formatter
            .println("static { factory.setStringTrimDefault(%); } ",
                    getStringTrimDefault() ? "true" : "false");
    if (getStringEncoding() != null) {
      formatter
              .println("static { factory.setStringEncoding(\"%\"); } ",
                      getStringEncoding());
    }
    genStaticFieldLayout(specTree);
  }

  /**
   * Generates the constant for a level 88 item from its VALUE clause; if no
   * constant can be generated, the VALUE clause is cleared so that no
   * condition method is generated for it
   */
  protected void genStaticFieldLayout(ConditionSpec conditionSpec)
          throws IOException {
    StorageSpec parent = (StorageSpec) conditionSpec.getParent();
    if (parent instanceof GroupSpec) {
      parent = ((GroupSpec) parent).getStringField();
    }
    genSourceLineComments(conditionSpec);
    boolean supported = genStaticConstantValue((FieldSpec) parent,
            getJavaStaticName(conditionSpec), conditionSpec.getValueClause());
    // Clearing the clause suppresses the is...() method that genConditionMethod would otherwise
    // emit for this condition.
    if (!supported) {
      conditionSpec.setValueClause(null);
    }
  }

  protected void genStaticFieldLayout(FieldSpec fieldSpec) throws IOException {
    // Since this is a non-group field, it is guaranteed to not have GroupSpec
    // children
    // create a field layout construct
    // keep track of the byte position of this field as the global offset

    Offset offset = fieldSpec.getOffset();
    // When the tracked offset lags the field's offset, the difference is emitted as an increment.
    // Example: factory at 8, field at 12 emits incrementOffset(4).
    int fieldOffset = offset.getOffset();

    // If the current byte offset of the factory is not the same as the
    // offset for the current field, then we must insert padding
    if (factory.getOffset() != fieldOffset) {
      // Use incrementOffset instead of setOffset so that if the
      // padding is inside a REDEFINES,
      // the offset isn't reset to the top of the REDEFINED field
      formatter.println("static { factory.incrementOffset(%); } ", Integer
              .toString(fieldOffset - factory.getOffset()));
    }
    // we reset the offset in the factory even if it has the same value as
    // just computed.
    // This is to handle the case where we have REDEFINES overlays
    factory.setOffset(fieldOffset);

    // Note: all fields are static, but an array field generates a static number
    // of those fields, i.e., the (static) max

    Field field = fieldSpec.getField();
    String javaName = getJavaStaticName(fieldSpec);
    genStaticFieldDeclaration(javaName, field, fieldSpec.getPrecision());

    Occurs occurs = fieldSpec.getOccurs();
    if (occurs != null) {
      String countExpr = Integer.toString(occurs.getMax());
      if (javaName != null) {
        countExpr = javaName + "_num";
        formatter.println("public static final int % = %;", countExpr, Integer
                .toString(occurs.getMax()));
      }
      // After an OCCURS DEPENDING ON field the static offsets restart at zero. Fields that follow
      // are addressed at run time by adding the preceding ODO's get..._EndOffset() value.
      if (occurs instanceof OccursDependingOn) {
        formatter
                .println("static { factory.setOffset(0); } // storage following is variably located");
        factory.setOffset(0);
      } else {
        formatter
                .println(
                        "static { factory.incrementOffset((% - 1) * %); } ",
                        countExpr,
                        (javaName != null) ? (javaName + ".getByteLength()")
                                : Integer.toString(field.getByteLength()));
        // The generator's factory is still at the field's start here, because the declaration
        // above only prints. It therefore skips all max elements, while the emitted line skips max
        // - 1. Example: OCCURS 5 of a 4-byte field at offset 10. The emitted get call covers one
        // element and the emitted increment adds (5 - 1) * 4, reaching 30. Here 10 + 5 * 4 also
        // reaches 30.
        factory
                .incrementOffset((occurs.getMax() * field.getByteLength()));
      }
    } else {
      // Mirrors the advance of the emitted factory call, so the two factories stay in step for the
      // next field's padding check.
      factory
              .setOffset(factory.getOffset() + field.getByteLength());
    }
    boolean found = genStaticConstantValue(fieldSpec,
            getJavaStaticName(fieldSpec) + "_ival", fieldSpec.getValueClause()); // $NON-NLS-1$
    if (found) {
      fieldSpecsWithInitialValues.add(fieldSpec);
    }
  }

  /**
   * @return true if StaticFieldLayout should also be generated for all children
   */
  protected boolean genStaticFieldLayout(GroupSpec groupSpec)
          throws IOException {
    int fieldOffset = groupSpec.getOffset().getOffset();
    String javaName = getJavaStaticName(groupSpec);
    int sz = groupSpec.getSize();
    // A negative size marks a group containing an ODO, and the constant is emitted with a comment
    // saying so.
    formatter.println("public static final int %_len = %; %", javaName,
            Integer.toString(sz), sz < 0 ? "// contains ODO" : "");
    if (groupSpec.isArray()) {
      int maxnum = groupSpec.getOccurs().getMax();
      int size = groupSpec.getSize();
      // Captured before the array's storage is skipped, so it is the offset of element 0. The
      // indexed getter adds index * _len to it.
      formatter.println("public static final int %_offset = factory.getOffset();", javaName);
      String countExpr = javaName + "_num";
      formatter.println("public static final int % = %;", //$NON-NLS-1$
              countExpr, Integer.toString(maxnum)); //$NON-NLS-1$
      if (groupSpec.isOdo()) {
        formatter
                .println("static { factory.setOffset(0); } // storage following is variably located");
        // Same reset as for an ODO field, done in both the emitted code and the generator's own
        // factory.
        factory.setOffset(0);
      } else {
        String innerClassName = getJavaClassName(groupSpec);
        // No "- 1" here, unlike field arrays: a group emits no factory call that advances by one
        // element. The whole num * _len span is skipped in both factories.
        formatter.println(
                "static { factory.incrementOffset(% * %.%_len); } ", //$NON-NLS-1$
                        countExpr, innerClassName, javaName); //$NON-NLS-1$
        factory.incrementOffset(maxnum * size);
      }
      // In the specTree, odo's will have their offset set as a variable
      // offset (from preceding odo). This will mess up the byte position
      // calculation for all subsequent fields. Before generating inner
      // class, reset the offsets to be relative to the start of the class
      // (which will now be zero)
      removeVariableOffsetsFromAllChildren(groupSpec, groupSpec.getOffset()
              .getOffset());
      // Array groups become inner classes, so their children are laid out inside the inner class,
      // not in this class. Their offsets have just been rebased to the group start. This changes
      // the shared spec tree.
      return false;
    }
    if (groupSpec.isGenerateStringField()) {
      // The emitted getStringField call advances the emitted factory past the whole group, and the
      // setOffset line that follows rewinds it to the string's start. The children are then laid
      // over the same bytes. The generator's own factory is not advanced here, so both stay in
      // step.
      StringField field = new StringField(fieldOffset, groupSpec.getSize(),
              false);

      // create a field layout construct
      genStaticFieldDeclaration(javaName, field, 0);
      // keep track of the byte position of this field as the global offset
      formatter.println("static { factory.setOffset(%.getOffset()); } ",
              javaName);
      return true;
    }
    // Nested plain groups get an _offset constant for use by REDEFINES. The group being generated
    // as the class itself does not.
    if (groupSpec != specTree) {
      formatter.println("public static final int %_offset = factory.getOffset();", javaName);
      return true;
    }
    return true;
  }

  protected void genStaticFieldLayout(StorageSpec storageSpec)
          throws IOException {
    // Source comments are written before the skip check, so skipped items still appear in the
    // output as comments.
    genSourceLineComments(storageSpec);
    if (genDebugComments) {
      formatter
              .println("//DEBUG % offset=% , factory offset=% (0x%)", storageSpec
                      .getSymbol(), storageSpec.getOffset(), Integer
                      .toString(factory.getOffset()), Integer.toString(factory
                      .getOffset(), 16));
    }
    if (storageSpec.isSkipCodeGeneration()) {
      return;
    }
    // The push happens before the item and its children are laid out, and the matching pop after
    // them. The redefining storage therefore starts at the redefined item's offset.
    if (storageSpec.isRedefines()) {
      genPushRedefinesOffset(storageSpec);
    }
    boolean traverseChildren = true;
    if (storageSpec instanceof GroupSpec) {
      traverseChildren = genStaticFieldLayout((GroupSpec) storageSpec);
    } else {
      genStaticFieldLayout((FieldSpec) storageSpec);
    }
    if (!traverseChildren) {
      // Inner classes handle their own children
      return;
    }
    for (Iterator<ElementSpec> iter = storageSpec.getChildren().iterator(); iter
            .hasNext();) {
      ElementSpec spec = iter.next();
      if (spec instanceof StorageSpec) {
        genStaticFieldLayout((StorageSpec) spec);
      } else if (spec instanceof ConditionSpec) {
        genStaticFieldLayout((ConditionSpec) spec);
      } else if (spec instanceof RenameSpec) {
        // RenameSpecs are currently not handled. They don't generate any
        // code, but we have to handle them.
        genSourceLineComments(spec);
        formatter.println("// NOTE: COBOL RENAME is not supported");
      } else {
        genSourceLineComments(spec);
        formatter.println("// NOTE: Unsupported COBOL element feature");
      }
    }
    if (storageSpec.isRedefines()) {
      genPopRedefinesOffset(storageSpec);
    }
  }

  protected String getJavaAccessorName(ElementSpec spec) {
    StringBuffer sb = new StringBuffer();
    while (true) {
      sb.append(nameGenerator.getJavaAccessorName(spec.getSymbol()));
      // A non-unique symbol is qualified by its ancestors' names, joined with the separator, until
      // a unique ancestor is reached. Example: AMT under unique HDR gives AMT, separator, HDR.
      if (!spec.isSymbolUnique()) {
        sb.append(nameGenerator.getLevelSeparatorString());
        spec = spec.getParent();
        if (spec != null) {
          continue;
        }
      }
      break;
    }
    return sb.toString();
  }

  protected String getJavaInstanceName(ElementSpec spec) {
    StringBuffer sb = new StringBuffer();
    while (true) {
      sb.append(nameGenerator.getJavaInstanceName(spec.getSymbol()));
      if (!spec.isSymbolUnique()) {
        sb.append(nameGenerator.getLevelSeparatorString());
        spec = spec.getParent();
        if (spec != null) {
          continue;
        }
      }
      break;
    }
    return sb.toString();
  }

  protected String getJavaClassName(ElementSpec spec) {
    StringBuffer sb = new StringBuffer();
    while (true) {
      sb.append(nameGenerator.getJavaClassName(spec.getSymbol()));
      if (!spec.isSymbolUnique()) {
        sb.append(nameGenerator.getLevelSeparatorString());
        spec = spec.getParent();
        if (spec != null) {
          continue;
        }
      }
      break;
    }
    return sb.toString();
  }

  protected String getJavaStaticName(ElementSpec spec) {
    StringBuffer sb = new StringBuffer();
    while (true) {
      sb.append(nameGenerator.getJavaStaticName(spec.getSymbol()));
      if (!spec.isSymbolUnique()) {
        sb.append(nameGenerator.getLevelSeparatorString());
        spec = spec.getParent();
        if (spec != null) {
          continue;
        }
      }
      break;
    }
    return sb.toString();
  }

  protected void removeVariableOffsetsFromAllChildren(GroupSpec groupSpec,
          int baseOffset) {
    for (Iterator<ElementSpec> i = groupSpec.getChildren().iterator(); i
            .hasNext();) {
      ElementSpec spec = i.next();
      if (spec instanceof StorageSpec) {
        // Nested children carry absolute offsets too, so all levels subtract the same base.
        // Example: group at 40, grandchild at 46 becomes 6.
        spec.setOffset(new Offset(spec.getOffset().getOffset() - baseOffset));
        spec.setVarLoc(false);
      }
      if (spec instanceof GroupSpec) {
        removeVariableOffsetsFromAllChildren((GroupSpec) spec, baseOffset);
      }
    }
  }

  protected void validateSpecTree() {
    if (specTree == null) {
      throw new IllegalArgumentException(Messages
              .getString("COBOL.RecordClassGenerator.NoSpecTree"));
    }
    if (!(specTree instanceof GroupSpec)) {
      throw new IllegalArgumentException(Messages
              .getString("COBOL.RecordClassGenerator.SpecTreeTopLevelMustBeGroup"));
    }
    // A top-level OCCURS is rejected because the top group becomes the outer class itself, not an
    // indexed inner class.
    if (specTree.isArray()) {
      throw new IllegalArgumentException(
              Messages
                      .getString("COBOL.RecordClassGenerator.SpecTreeTopLevelGroupWithOccursNotSupported"));
    }
  }

  /**
   * Dynamically load and return an instance of the given JavaNameGenerator
   * class
   * 
   * @throws IllegalArgumentException
   *           if the class cannot be loaded or instantiated
   */
  private static JavaNameGenerator loadNameGenerator(String className) {
    try {
      // The class needs a public no-argument constructor. Any failure, including a class of the
      // wrong type, is reported as IllegalArgumentException.
      return JavaNameGenerator.class.cast(Class.forName(className)
              .newInstance());
    } catch (Throwable e) {
      throw new IllegalArgumentException(e);
    }
  }

}
