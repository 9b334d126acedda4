/*
 * Wraps the byte buffer of one COBOL symbol record and exposes each fixed field through a getter
 * and a setter. A static initializer walks an AssemblerDatatypeFactory across the layout once,
 * fixing an offset for every field after the common header length from ADataRecord; each instance
 * then reads and writes its own buffer at those shared offsets. Getters cache the decoded value on
 * first use, and setters write the buffer and refresh that cache. The name, PICTURE text and VALUE
 * literal follow the fixed part back to back and are located from the length and count fields.
 * Predicate methods test attribute codes, flag bits and the PICTURE text, and dumpOn prints every
 * field as a readable report.
 */
package com.ibm.recordgen.cobol;

import com.ibm.jzos.ByteUtil;
import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.BinaryAsIntField;
import com.ibm.jzos.fields.StringField;
import com.ibm.recordgen.ADataRecord;

import java.io.IOException;
import java.io.Writer;

/**
 * Container for the ADATA symbol record of a COBOL data item or program
 */
public class ADataSymbolRecord extends ADataRecord {

    static final String COPYRIGHT = "Licensed Materials - Property of Example " //$NON-NLS-1$
            + "5655-CI2 (c) Copyright Example Corp. 2007, 2017 All Rights Reserved. " //$NON-NLS-1$
            + "US Government Users Restricted Rights - Use, duplication or " //$NON-NLS-1$
            + "disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

    /**
     * Used only by the static initializer to hand out consecutive offsets; it keeps a running
     * position, so the order of the get...Field calls below fixes the record layout, and
     * reordering or inserting a call shifts every later field.
     */
    protected static final AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();

    /**
     * Offset of the ADSYM section within the record
     */
    final public static int ADSYM;

    public static final int ADATA_RECSYM = 0x42;
    public static final int ADATA_EDNSOURCE = 0x1;

    /**
     * Each BinaryAsIntField below is a static descriptor of offset, byte length and signedness,
     * assigned in the static block; it holds no data itself and is applied to an instance's buffer
     * by the getters and setters.
     */
    protected static final BinaryAsIntField SYMBOL_ID;
    protected static final BinaryAsIntField LINE_NUM;
    protected static final BinaryAsIntField LEVEL;
    protected static final BinaryAsIntField QUAL_IND;
    /**
     * Possible values of the QUAL_IND byte returned by getQualInd.
     */
    public static final int QUAL_UNIQUE = 0;
    public static final int QUAL_NOT_UNIQUE = 1;

    /**
     * getSymbolType returns the raw byte; no method in this class compares it with the SYMT_ or
     * SYMBOL_ constants, and dumpOn only prints it in hex, so decoding is left to callers.
     */
    protected static final BinaryAsIntField SYMBOL_TYPE;
    public static final int SYMT_CLASS_NAME = 104; /* A class name */
    public static final int SYMT_METHOD_NAME = 88; /* A method name */
    public static final int SYMT_DATA_NAME = 64; /* A data name */
    public static final int SYMT_DATA_PROC = 32; /* PROCEDURE DIV DATA NAME */
    public static final int SYMT_MENONIC = 16; /* A mnemonic name */
    public static final int SYMT_PROG_NAME = 8; /* Program name */
    public static final int SYMT_RESERVED = 129;
    public static final int SYMBOL_EXTERNAL = 4; /* EXTERNAL qual for name */
    public static final int SYMBOL_GLOBAL = 2; /* GLOBAL qualif for name */

    /**
     * Whole-value codes for the SYMBOL_ATTR byte; isCondition, isGroup, isField, isNumeric and
     * isCharacter compare getSymbolAttr against them with ==, so they are not masks and cannot be
     * combined.
     */
    protected static final BinaryAsIntField SYMBOL_ATTR;
    public static final int SYMA_NUMERIC = 1; /* Numeric data item */
    public static final int SYMA_CHAR = 2; /* Character data item */
    public static final int SYMA_GROUP = 3; /* Group data item */
    public static final int SYMA_POINTER = 4; /* Pointer data item */
    public static final int SYMA_INDEX_ITEM = 5; /* Data item is an index name */
    public static final int SYMA_INDEX_NAME = 6; /* A name in a INDEX clause */
    public static final int SYMA_CONDITION = 7; /* Condition name */
    public static final int SYMA_FILE = 15; /* File name */
    public static final int SYMA_SORT_FILE = 16; /* Sort file name */
    public static final int SYMA_CLASS_NAME = 23; /* A user defined class name */
    public static final int SYMA_OBJECT_REF = 24; /* Object reference */

    /**
     * Bit masks within the CLAUSES byte; several can be set at once, and isRedefinesClause,
     * isOccursClause and isOccursDependingOnClause each test a single bit with &. For example 0x28
     * means REDEFINES and OCCURS together.
     */
    protected static final BinaryAsIntField CLAUSES;
    public static final int CLAUSE_VALUE = 0x80; /* Data item has VALUE clause */
    public static final int CLAUSE_INDEXED = 0x40;
    public static final int CLAUSE_REDEFINES = 0x20; /* Data item is a REDEFINES */
    public static final int CLAUSE_RENAMES = 0x10; /* Data item is a RENAMES */
    public static final int CLAUSE_OCCURS = 0x08; /* Data item is OCCURS */
    public static final int CLAUSE_HAS_OCCURS_KEYS = 0x04;
    public static final int CLAUSE_ODO = 0x02;
    public static final int CLAUSE_OCCURS_IN_PARENT = 0x01;

    /**
     * Bit masks within the FLAGS1 byte; no method here tests them, and getFlags1 returns the raw
     * byte.
     */
    protected static final BinaryAsIntField FLAGS1;
    public static final int FLG1_REDEFINED = 0x80;
    public static final int FLG1_RENAMED = 0x40;
    public static final int FLG1_SYNCHRONIZED = 0x20;
    public static final int FLG1_IMPL_REDEFINED = 0x10; /* Item is the implied redefined item */
    public static final int FLG1_DATE_FIELD = 0x08;
    public static final int FLG1_IMPL_REDEFINES = 0x04; /* Item is an implied REDEFINES */
    public static final int FLG1_FILLER = 0x02; /* Data item is a FILLER */
    public static final int FLG1_LEVEL77 = 0x01; /* Data item specifies LEVEL-77 */

    /**
     * Bit masks within FLAGS2. The first eight constants cover bits 0x80 down to 0x01 and the next
     * eight reuse exactly the same values, so a bit test alone cannot tell FLG2_BINARY from
     * FLG2_ALPHABETIC; the predicates below test the first group only.
     */
    protected static final BinaryAsIntField FLAGS2;
    public static final int FLG2_BINARY = 0x80;
    public static final int FLG2_EXT_FLOAT = 0x40; /* External floating point */
    public static final int FLG2_INT_FLOAT = 0x20; /* Internal floating point */
    public static final int FLG2_PACKED = 0x10; /* Packed decimal */
    public static final int FLG2_EXT_DECIMAL = 0x08; /* External decimal */
    public static final int FLG2_SCALED_NEG = 0x04; /* Scaled negative */
    public static final int FLG2_NUMERIC_EDIT = 0x02; /* Numeric edited */
    public static final int FLG2_RESERVED = 0x01;
    /**
     * Second set of names for the same eight FLAGS2 bits; nothing in this class decides which name
     * applies to a set bit.
     */
    public static final int FLG2_ALPHABETIC = 0x80;
    public static final int FLG2_ALPHANUM = 0x40;
    public static final int FLG2_ALPHANUM_EDITED = 0x20;
    public static final int FLG2_GROUP_WITH_ODO = 0x10; /* GROUP has ODO in the 2nd level */
    public static final int FLG2_DBCS_ITEM = 0x08; /* DBCS alphanumeric item */
    public static final int FLG2_GROUP_VAR_LEN = 0x04; /* GROUP has sub-items of var length */
    public static final int FLG2_EGCS_ITEM = 0x02; /* Contains, at lowest level, EGCS items */
    public static final int FLG2_EGCS_EDITED = 0x01; /* It is a USAGE EGCS-EDITED item */

    /**
     * FLAGS3 has no named masks; it is only read, written and printed in hex by dumpOn.
     */
    protected static final BinaryAsIntField FLAGS3;

    protected static final BinaryAsIntField FILE_ORG;

    /**
     * Whole-value codes for the signed USAGE_CLAUSE byte; isUsageNationalOrDBCS compares against
     * USAGE_NATIONAL and USAGE_DISPLAY1. The list is not in numeric order: USAGE_NATIONAL is 0x0B
     * and USAGE_FUNC_PTR is 0x0A.
     */
    protected static final BinaryAsIntField USAGE_CLAUSE;
    public static final int USAGE_DISPLAY = 0x00;
    public static final int USAGE_COMP1 = 0x01;
    public static final int USAGE_COMP2 = 0x02;
    public static final int USAGE_PACKED = 0x03; // packed decimal
    public static final int USAGE_BINARY = 0x04;
    public static final int USAGE_DISPLAY1 = 0x05;
    public static final int USAGE_POINTER = 0x06;
    public static final int USAGE_INDEX = 0x07;
    public static final int USAGE_PROC_PTR = 0x08;
    public static final int USAGE_OBJ_REF = 0x09;
    public static final int USAGE_NATIONAL = 0x0B;
    public static final int USAGE_FUNC_PTR = 0x0A;

    /**
     * Whole-value codes for the SIGN_CLAUSE byte. isSigned treats any value above SIGN_NONE as
     * signed, isSignTrailing accepts 3 or 4 and isSignSeparate accepts 2 or 4, so SIGN_TRAIL_SEP
     * (4) satisfies both.
     */
    protected static final BinaryAsIntField SIGN_CLAUSE;
    public static final int SIGN_NONE = 0x00;
    public static final int SIGN_LEADING = 0x01;
    public static final int SIGN_LEADING_SEP = 0x02;
    public static final int SIGN_TRAIL = 0x03;
    public static final int SIGN_TRAIL_SEP = 0x04;

    /**
     * Bit masks in the INDICATORS byte; both may be set together, e.g. 0x03 makes isJustified and
     * isBlankWhenZero both true.
     */
    protected static final BinaryAsIntField INDICATORS;
    public static final int IND_JUSTIFIED = 0x01;
    public static final int IND_BLANK_WHEN_ZERO = 0x02;

    /**
     * SIZE is a signed four-byte field; PRECISION and SCALE are single signed bytes, so getScale
     * returns a negative number when the stored byte has its high bit set.
     */
    protected static final BinaryAsIntField SIZE;
    protected static final BinaryAsIntField PRECISION;
    protected static final BinaryAsIntField SCALE;

    /**
     * Whole-value codes for BASE_LOC_TYPE; only LOC_VARLOC_ITEMS is tested in this class, by
     * isVarLoc.
     */
    protected static final BinaryAsIntField BASE_LOC_TYPE;
    /* data allocation base locator register type */
    public static final int LOC_FILE = 0x01; /* FD */
    public static final int LOC_WORKING_STOR = 0x02; /* working storage */
    public static final int LOC_LINKAGE_SEC = 0x03; /* linkage section */
    public static final int LOC_SPECIAL_REGS = 0x05; /* special regs */
    public static final int LOC_INDEXED = 0x07; /* INDEXED-BY item */
    public static final int LOC_COMREG = 0x09; /* Common data */
    public static final int LOC_UPSI = 0x0A; /* Special reg UPSI */
    public static final int LOC_VARLOC_ITEMS = 0x0D; /* Symbols containing elements of variable length */
    public static final int LOC_EXTERN_DATA = 0x0E; /* EXTERNAL qualifier */
    public static final int LOC_ALPHA_FUNC = 0x0F; /*
                                                     * Alphanumeric-valued function
                                                     * identifier symbol
                                                     */
    public static final int LOC_ALPHA_EVAL = 0x10; /*
                                                     * EVALUATEable alphanumeric
                                                     * data
                                                     */
    public static final int LOC_OBJECT_DATA = 0x11; /* Object data (non-static) */
    public static final int LOC_LOCAL_STORAGE = 0x13; /* local storage */
    public static final int LOC_FACTORY_DATA = 0x14; /* factory data */
    public static final int LOC_XML_TEXT = 0x15; /* XML TEXT for XML GENERATE/PARSE statements */

    /**
     * Date format codes
     */
    protected static final BinaryAsIntField DATE_FORMAT;
    /**
     * Whole-value codes for DATE_FORMAT; the list skips values such as 11 to 21 and 25, and
     * getDateFormat returns whatever byte is stored without checking it against this list.
     */
    public static final int DATE_FORMAT_YY = 1; /* date field YY */
    public static final int DATE_FORMAT_YYXX = 2;
    public static final int DATE_FORMAT_YYXXXX = 3;
    public static final int DATE_FORMAT_YYXXX = 4;
    public static final int DATE_FORMAT_YYYY = 5;
    public static final int DATE_FORMAT_YYYYXX = 6;
    public static final int DATE_FORMAT_YYYYXXXX = 7;
    public static final int DATE_FORMAT_YYYYXXX = 8;
    public static final int DATE_FORMAT_YYX = 9;
    public static final int DATE_FORMAT_YYYYX = 10;
    public static final int DATE_FORMAT_XXYY = 22;
    public static final int DATE_FORMAT_XXXXYY = 23;
    public static final int DATE_FORMAT_XXXYY = 24;
    public static final int DATE_FORMAT_XXYYYY = 26;
    public static final int DATE_FORMAT_XXXXYYYY = 27;
    public static final int DATE_FORMAT_XXXYYYY = 28;
    public static final int DATE_FORMAT_XYY = 29;
    public static final int DATE_FORMAT_XYYYY = 30;

    /**
     * FLAGS4 masks overlap: FLG4_NUMERIC_NATIONAL, FLG4_NATIONAL and FLG4_GROUP_USAGE_NATIONAL all
     * equal 0x80, so isNumericNational, which tests 0x80 | 0x40 = 0xC0, returns true for any item
     * with either bit set.
     */
    protected static final BinaryAsIntField FLAGS4;
    public static final int FLG4_NUMERIC_NATIONAL = 0x80;
    public static final int FLG4_NATIONAL = 0x80;
    public static final int FLG4_NATIONAL_EDITED = 0x40;
    public static final int FLG4_GROUP_USAGE_NATIONAL = 0x80;

    /**
     * ADDR_INFO packs two values split by the masks below: base locator in bits 12 to 27 and
     * displacement in the low 12 bits. For example 0x00003010 gives (0x00003010 & ADDR_BL_MASK)
     * >>> 12 = 3 and 0x00003010 & ADDR_DISP_MASK = 0x010 = 16; this class itself only returns and
     * prints the packed int.
     */
    protected static final BinaryAsIntField ADDR_INFO;
    /* Addressing information */
    public static final int ADDR_BL_MASK = 0x0ffff000;
    public static final int ADDR_DISP_MASK = 0x00000fff;

    protected static final BinaryAsIntField STRUCT_OFFSET;
    protected static final BinaryAsIntField PARENT_OFFSET;

    /**
     * Each of these fields holds another symbol's id as a raw int; this class does not resolve
     * them to other records.
     */
    protected static final BinaryAsIntField PARENT_ID;
    protected static final BinaryAsIntField REDEFINED_ID;
    protected static final BinaryAsIntField STRT_RENAMED_ID;
    protected static final BinaryAsIntField END_RENAMED_ID;
    protected static final BinaryAsIntField PROGNM_SYMBOL_ID;
    /**
     * OCCURS_MINIMUM and PARAGRAPH_ID describe the same four bytes, as do OCCURS_MAXIMUM and
     * SECTION_ID; see the incrementOffset(-4) steps in the static block.
     */
    protected static final BinaryAsIntField OCCURS_MINIMUM;

    protected static final BinaryAsIntField PARAGRAPH_ID;
    protected static final BinaryAsIntField OCCURS_MAXIMUM;

    protected static final BinaryAsIntField SECTION_ID;
    protected static final BinaryAsIntField DIMENSIONS;

    /**
     * Two-byte counts and lengths that locate the variable part after the fixed fields:
     * getPictureData and getValueClause add SYMBOL_NAME_LEN, PICTURE_DATA_LEN, INDEX_COUNT and
     * KEYS_COUNT to find where their text starts.
     */
    protected static final BinaryAsIntField VALUE_PAIRS_COUNT;
    protected static final BinaryAsIntField SYMBOL_NAME_LEN;
    protected static final BinaryAsIntField PICTURE_DATA_LEN;
    protected static final BinaryAsIntField INITIAL_VAL_LEN;
    protected static final BinaryAsIntField ODO_SYMBOL_ID;
    protected static final BinaryAsIntField KEYS_COUNT;
    protected static final BinaryAsIntField INDEX_COUNT;

    /**
     * Zero-length markers: all three share the offset at the end of the fixed part and serve only
     * as the base offset for the variable-length strings, which are read with StringFields built
     * on each call.
     */
    protected static final StringField SYMBOL_NAME;
    protected static final StringField PICTURE_DATA;
    protected static final StringField VALUE_CLAUSE;

    /**
     * Lazily filled caches, one per field: null means the buffer has not been read yet. After a
     * getter call or a setter write, getters return the cached value without rereading the buffer,
     * so changes made to the buffer by other code are not seen.
     */
    private Integer symbolId;
    private Integer lineNum;
    private Integer level;
    private Integer qualInd;
    private Integer symbolType;
    private Integer symbolAttr;
    private Integer clauses;
    private Integer flags1;
    private Integer flags2;
    private Integer flags3;
    private Integer fileOrg;
    private Integer usageClause;
    private Integer signClause;
    private Integer indicators;
    private Integer size;
    private Integer precision;
    private Integer scale;
    private Integer baseLocType;
    private Integer dateFormat;
    private Integer flags4;
    private Integer addrInfo;
    private Integer structOffset;
    private Integer parentOffset;
    private Integer parentId;
    private Integer redefinedId;
    private Integer strtRenamedId;
    private Integer endRenamedId;
    private Integer prognmSymbolId;
    private Integer occursMinimum;
    private Integer paragraphId;
    private Integer occursMaximum;
    private Integer sectionId;
    private Integer dimensions;
    private Integer valuePairsCount;
    private Integer symbolNameLen;
    private Integer pictureDataLen;
    private Integer initialValLen;
    private Integer odoSymbolId;
    private Integer keysCount;
    private Integer indexCount;

    /**
     * Caches for the decoded variable-length strings; once set they are not recomputed, even if a
     * length or count field is changed afterward.
     */
    private String  symbolName;
    private String  pictureData;
    private String  valueClause;

    static {
        // Start the layout right after the common header length defined in ADataRecord, so every
        // offset below is absolute within the buffer.
        factory.setOffset(ADataRecord.ADATA_EQU_LEN);
        // Taken before any field is created, ADSYM marks the start of this section; the offsets
        // quoted in the comments below count from it.
        ADSYM = factory.getOffset();
        // Each call reserves the given number of bytes at the current offset and advances past
        // them: SYMBOL_ID at +0, LINE_NUM at +4, then one-byte fields from LEVEL at +8 through
        // FILE_ORG at +16.
        SYMBOL_ID = factory.getBinaryAsIntField(4, true);
        LINE_NUM = factory.getBinaryAsIntField(4, true);
        LEVEL = factory.getBinaryAsIntField(1, false);
        QUAL_IND = factory.getBinaryAsIntField(1, false);
        SYMBOL_TYPE = factory.getBinaryAsIntField(1, false);
        SYMBOL_ATTR = factory.getBinaryAsIntField(1, false);
        CLAUSES = factory.getBinaryAsIntField(1, false);
        FLAGS1 = factory.getBinaryAsIntField(1, false);
        FLAGS2 = factory.getBinaryAsIntField(1, false);
        FLAGS3 = factory.getBinaryAsIntField(1, false);
        FILE_ORG = factory.getBinaryAsIntField(1, false);
        // From here the one-byte fields are read as signed; FLAGS4 further down goes back to
        // unsigned.
        USAGE_CLAUSE = factory.getBinaryAsIntField(1, true);
        SIGN_CLAUSE = factory.getBinaryAsIntField(1, true);
        INDICATORS = factory.getBinaryAsIntField(1, true);
        // SIZE occupies +20 to +23, putting PRECISION at +24, SCALE at +25, BASE_LOC_TYPE at +26
        // and DATE_FORMAT at +27.
        SIZE = factory.getBinaryAsIntField(4, true);
        PRECISION = factory.getBinaryAsIntField(1, true);
        SCALE = factory.getBinaryAsIntField(1, true);
        BASE_LOC_TYPE = factory.getBinaryAsIntField(1, true);
        DATE_FORMAT = factory.getBinaryAsIntField(1, true);
        // FLAGS4 at +28 is followed by three filler bytes, reserved by the unassigned call below
        // so that ADDR_INFO lands at +32; dropping that call would shift every later field three
        // bytes down.
        FLAGS4 = factory.getBinaryAsIntField(1, false);
        /* place holder for filler consisting of 3 bytes */
        factory.getBinaryAsIntField(3, true);
        // ADDR_INFO at +32, STRUCT_OFFSET at +36 and PARENT_OFFSET at +40, then five symbol ids
        // from +44 to +63.
        ADDR_INFO = factory.getBinaryAsIntField(4, true);
        STRUCT_OFFSET = factory.getBinaryAsIntField(4, true);
        PARENT_OFFSET = factory.getBinaryAsIntField(4, true);

        PARENT_ID = factory.getBinaryAsIntField(4, true);
        REDEFINED_ID = factory.getBinaryAsIntField(4, true);
        STRT_RENAMED_ID = factory.getBinaryAsIntField(4, true);
        END_RENAMED_ID = factory.getBinaryAsIntField(4, true);
        PROGNM_SYMBOL_ID = factory.getBinaryAsIntField(4, true);

        // OCCURS_MINIMUM takes +64; stepping back four bytes lets PARAGRAPH_ID reuse the same +64
        // slot, so the two getters read the same bytes under different names.
        OCCURS_MINIMUM = factory.getBinaryAsIntField(4, true);

        // Really a union of OCCURS_MINIMUM & PARAGRAPH_ID
        factory.incrementOffset(-4);
        // setOccursMinimum and setParagraphId both write these four bytes, but each refreshes only
        // its own cache, so after one is set the other getter may still return its earlier cached
        // value.
        PARAGRAPH_ID = factory.getBinaryAsIntField(4, true);

        OCCURS_MAXIMUM = factory.getBinaryAsIntField(4, true);

        // Really a union of OCCURS_MAXIMUM & SECTION_ID
        factory.incrementOffset(-4);
        // Same overlay for OCCURS_MAXIMUM and SECTION_ID at +68; the next field resumes at +72.
        SECTION_ID = factory.getBinaryAsIntField(4, true);

        // DIMENSIONS at +72, then twelve unused bytes are consumed by an unassigned string field
        // so that VALUE_PAIRS_COUNT starts at +88.
        DIMENSIONS = factory.getBinaryAsIntField(4, true);
        /* skip 12 unused bytes */
        factory.getStringField(12, true);
        // Two-byte counts at +88, +90, +92 and +94, ODO_SYMBOL_ID at +96, KEYS_COUNT at +100 and
        // INDEX_COUNT at +102, ending the fixed part at +104.
        VALUE_PAIRS_COUNT = factory.getBinaryAsIntField(2, true);
        SYMBOL_NAME_LEN = factory.getBinaryAsIntField(2, true);
        PICTURE_DATA_LEN = factory.getBinaryAsIntField(2, true);
        INITIAL_VAL_LEN = factory.getBinaryAsIntField(2, true);
        ODO_SYMBOL_ID = factory.getBinaryAsIntField(4, true);
        KEYS_COUNT = factory.getBinaryAsIntField(2, true);
        INDEX_COUNT = factory.getBinaryAsIntField(2, true);

        // Any subsequent non-zero length fields need to be included in
        // constructor
        SYMBOL_NAME = factory.getStringField(0, false);
        // A zero length leaves the factory offset where it is, so SYMBOL_NAME, PICTURE_DATA and
        // VALUE_CLAUSE all report the same offset, ADSYM + 104.
        PICTURE_DATA = factory.getStringField(0, false);
        VALUE_CLAUSE = factory.getStringField(0, false);
    }

    /**
     * Construct a new value object for this structure
     * 
     * @param buffer
     *            containing this structure as bytes.
     */
    public ADataSymbolRecord(byte[] buffer) {
        // The parent constructor takes the buffer; the accessors below then work on the inherited
        // bytes field.
        super(buffer);
        // Only the fixed part up to the start of the symbol name, ADSYM + 104 bytes, is checked;
        // the buffer is not checked against the length and count fields that the string getters
        // rely on.
        if (buffer.length < SYMBOL_NAME.getOffset()) {
            throw new IllegalArgumentException("buffer length"); //$NON-NLS-1$
        }

    }

    /**
     * Every scalar getter follows this pattern: on first call decode the field from the buffer
     * into the Integer cache, then return the cached value on each later call.
     */
    public int getSymbolId() {
        if (this.symbolId == null) {
            this.symbolId = new Integer(SYMBOL_ID.getInt(bytes));
        }
        return this.symbolId.intValue();
    }

    /**
     * Every setter follows this pattern: skip the write when the field reports the new value equal
     * to the cached one, otherwise encode the value into the buffer and replace the cache, so the
     * next getter returns it without rereading.
     */
    public void setSymbolId(int symbolId) {
        if (SYMBOL_ID.equals(this.symbolId, symbolId)) {
            return;
        }
        SYMBOL_ID.putInt(symbolId, bytes);
        this.symbolId = new Integer(symbolId);
    }

    public int getLineNum() {
        if (this.lineNum == null) {
            this.lineNum = new Integer(LINE_NUM.getInt(bytes));
        }
        return this.lineNum.intValue();
    }

    public void setLineNum(int lineNum) {
        if (LINE_NUM.equals(this.lineNum, lineNum)) {
            return;
        }
        LINE_NUM.putInt(lineNum, bytes);
        this.lineNum = new Integer(lineNum);
    }

    public int getLevel() {
        if (this.level == null) {
            this.level = new Integer(LEVEL.getInt(bytes));
        }
        return this.level.intValue();
    }

    public void setLevel(int level) {
        if (LEVEL.equals(this.level, level)) {
            return;
        }
        LEVEL.putInt(level, bytes);
        this.level = new Integer(level);
    }

    public int getQualInd() {
        if (this.qualInd == null) {
            this.qualInd = new Integer(QUAL_IND.getInt(bytes));
        }
        return this.qualInd.intValue();
    }

    public void setQualInd(int qualInd) {
        if (QUAL_IND.equals(this.qualInd, qualInd)) {
            return;
        }
        QUAL_IND.putInt(qualInd, bytes);
        this.qualInd = new Integer(qualInd);
    }

    public int getSymbolType() {
        if (this.symbolType == null) {
            this.symbolType = new Integer(SYMBOL_TYPE.getInt(bytes));
        }
        return this.symbolType.intValue();
    }

    public void setSymbolType(int symbolType) {
        if (SYMBOL_TYPE.equals(this.symbolType, symbolType)) {
            return;
        }
        SYMBOL_TYPE.putInt(symbolType, bytes);
        this.symbolType = new Integer(symbolType);
    }

    public int getSymbolAttr() {
        if (this.symbolAttr == null) {
            this.symbolAttr = new Integer(SYMBOL_ATTR.getInt(bytes));
        }
        return this.symbolAttr.intValue();
    }

    public void setSymbolAttr(int symbolAttr) {
        if (SYMBOL_ATTR.equals(this.symbolAttr, symbolAttr)) {
            return;
        }
        SYMBOL_ATTR.putInt(symbolAttr, bytes);
        this.symbolAttr = new Integer(symbolAttr);
    }

    public int getClauses() {
        if (this.clauses == null) {
            this.clauses = new Integer(CLAUSES.getInt(bytes));
        }
        return this.clauses.intValue();
    }

    public void setClauses(int clauses) {
        if (CLAUSES.equals(this.clauses, clauses)) {
            return;
        }
        CLAUSES.putInt(clauses, bytes);
        this.clauses = new Integer(clauses);
    }

    public int getFlags1() {
        if (this.flags1 == null) {
            this.flags1 = new Integer(FLAGS1.getInt(bytes));
        }
        return this.flags1.intValue();
    }

    public void setFlags1(int flags1) {
        if (FLAGS1.equals(this.flags1, flags1)) {
            return;
        }
        FLAGS1.putInt(flags1, bytes);
        this.flags1 = new Integer(flags1);
    }

    public int getFlags2() {
        if (this.flags2 == null) {
            this.flags2 = new Integer(FLAGS2.getInt(bytes));
        }
        return this.flags2.intValue();
    }

    public void setFlags2(int flags2) {
        if (FLAGS2.equals(this.flags2, flags2)) {
            return;
        }
        FLAGS2.putInt(flags2, bytes);
        this.flags2 = new Integer(flags2);
    }

    public int getFlags3() {
        if (this.flags3 == null) {
            this.flags3 = new Integer(FLAGS3.getInt(bytes));
        }
        return this.flags3.intValue();
    }

    public void setFlags3(int flags3) {
        if (FLAGS3.equals(this.flags3, flags3)) {
            return;
        }
        FLAGS3.putInt(flags3, bytes);
        this.flags3 = new Integer(flags3);
    }

    public int getFileOrg() {
        if (this.fileOrg == null) {
            this.fileOrg = new Integer(FILE_ORG.getInt(bytes));
        }
        return this.fileOrg.intValue();
    }

    public void setFileOrg(int fileOrg) {
        if (FILE_ORG.equals(this.fileOrg, fileOrg)) {
            return;
        }
        FILE_ORG.putInt(fileOrg, bytes);
        this.fileOrg = new Integer(fileOrg);
    }

    public int getUsageClause() {
        if (this.usageClause == null) {
            this.usageClause = new Integer(USAGE_CLAUSE.getInt(bytes));
        }
        return this.usageClause.intValue();
    }

    public void setUsageClause(int usageClause) {
        if (USAGE_CLAUSE.equals(this.usageClause, usageClause)) {
            return;
        }
        USAGE_CLAUSE.putInt(usageClause, bytes);
        this.usageClause = new Integer(usageClause);
    }

    public int getSignClause() {
        if (this.signClause == null) {
            this.signClause = new Integer(SIGN_CLAUSE.getInt(bytes));
        }
        return this.signClause.intValue();
    }

    public void setSignClause(int signClause) {
        if (SIGN_CLAUSE.equals(this.signClause, signClause)) {
            return;
        }
        SIGN_CLAUSE.putInt(signClause, bytes);
        this.signClause = new Integer(signClause);
    }

    public int getIndicators() {
        if (this.indicators == null) {
            this.indicators = new Integer(INDICATORS.getInt(bytes));
        }
        return this.indicators.intValue();
    }

    public void setIndicators(int indicators) {
        if (INDICATORS.equals(this.indicators, indicators)) {
            return;
        }
        INDICATORS.putInt(indicators, bytes);
        this.indicators = new Integer(indicators);
    }

    /**
     * Return the size of the data-item storage required with the Record
     * description when rounded up to the nearest whole byte.
     * 
     * @return an int containing the storage required rounded up to number of
     *         bytes (e.g. 9(9) is 9, 9(9) USAGE COMP has a size of 4).
     */
    public int getSize() {
        if (this.size == null) {
            this.size = new Integer(SIZE.getInt(bytes));
        }
        return this.size.intValue();
    }

    public void setSize(int size) {
        if (SIZE.equals(this.size, size)) {
            return;
        }
        SIZE.putInt(size, bytes);
        this.size = new Integer(size);
    }

    /**
     * Return the precision of a numeric data-item.
     * 
     * @return an int containing the number of digits from the PICTURE clause.
     */
    public int getPrecision() {
        if (this.precision == null) {
            this.precision = new Integer(PRECISION.getInt(bytes));
        }
        return this.precision.intValue();
    }

    public void setPrecision(int precision) {
        if (PRECISION.equals(this.precision, precision)) {
            return;
        }
        PRECISION.putInt(precision, bytes);
        this.precision = new Integer(precision);
    }

    /**
     * Return the assumed decimal point location of a numeric data-item
     * 
     * @return an int containing the number of digits to the right of the
     *         implied decimal point.
     */
    public int getScale() {
        if (this.scale == null) {
            this.scale = new Integer(SCALE.getInt(bytes));
        }
        return this.scale.intValue();
    }

    public void setScale(int scale) {
        if (SCALE.equals(this.scale, scale)) {
            return;
        }
        SCALE.putInt(scale, bytes);
        this.scale = new Integer(scale);
    }

    public int getBaseLocType() {
        if (this.baseLocType == null) {
            this.baseLocType = new Integer(BASE_LOC_TYPE.getInt(bytes));
        }
        return this.baseLocType.intValue();
    }

    public void setBaseLocType(int baseLocType) {
        if (BASE_LOC_TYPE.equals(this.baseLocType, baseLocType)) {
            return;
        }
        BASE_LOC_TYPE.putInt(baseLocType, bytes);
        this.baseLocType = new Integer(baseLocType);
    }

    public int getDateFormat() {
        if (this.dateFormat == null) {
            this.dateFormat = new Integer(DATE_FORMAT.getInt(bytes));
        }
        return this.dateFormat.intValue();
    }

    public void setDateFormat(int dateFormat) {
        if (DATE_FORMAT.equals(this.dateFormat, dateFormat)) {
            return;
        }
        DATE_FORMAT.putInt(dateFormat, bytes);
        this.dateFormat = new Integer(dateFormat);
    }

    public int getFlags4() {
        if (this.flags4 == null) {
            this.flags4 = new Integer(FLAGS4.getInt(bytes));
        }
        return this.flags4.intValue();
    }

    public void setFlags4(int flags4) {
        if (FLAGS4.equals(this.flags4, flags4)) {
            return;
        }
        FLAGS4.putInt(flags4, bytes);
        this.flags4 = new Integer(flags4);
    }

    /**
     * Return the (32-bit) address info field, containing the base locator
     * number and the integer displacement.
     * 
     * @return an int containing the base locator and displacement.
     */
    public int getAddrInfo() {
        if (this.addrInfo == null) {
            this.addrInfo = new Integer(ADDR_INFO.getInt(bytes));
        }
        return this.addrInfo.intValue();
    }

    public void setAddrInfo(int addrInfo) {
        if (ADDR_INFO.equals(this.addrInfo, addrInfo)) {
            return;
        }
        ADDR_INFO.putInt(addrInfo, bytes);
        this.addrInfo = new Integer(addrInfo);
    }

    public int getStructOffset() {
        if (this.structOffset == null) {
            this.structOffset = new Integer(STRUCT_OFFSET.getInt(bytes));
        }
        return this.structOffset.intValue();
    }

    public void setStructOffset(int structOffset) {
        if (STRUCT_OFFSET.equals(this.structOffset, structOffset)) {
            return;
        }
        STRUCT_OFFSET.putInt(structOffset, bytes);
        this.structOffset = new Integer(structOffset);
    }

    public int getParentOffset() {
        if (this.parentOffset == null) {
            this.parentOffset = new Integer(PARENT_OFFSET.getInt(bytes));
        }
        return this.parentOffset.intValue();
    }

    public void setParentOffset(int parentOffset) {
        if (PARENT_OFFSET.equals(this.parentOffset, parentOffset)) {
            return;
        }
        PARENT_OFFSET.putInt(parentOffset, bytes);
        this.parentOffset = new Integer(parentOffset);
    }

    public int getParentId() {
        if (this.parentId == null) {
            this.parentId = new Integer(PARENT_ID.getInt(bytes));
        }
        return this.parentId.intValue();
    }

    public void setParentId(int parentId) {
        if (PARENT_ID.equals(this.parentId, parentId)) {
            return;
        }
        PARENT_ID.putInt(parentId, bytes);
        this.parentId = new Integer(parentId);
    }

    public int getRedefinedId() {
        if (this.redefinedId == null) {
            this.redefinedId = new Integer(REDEFINED_ID.getInt(bytes));
        }
        return this.redefinedId.intValue();
    }

    public void setRedefinedId(int redefinedId) {
        if (REDEFINED_ID.equals(this.redefinedId, redefinedId)) {
            return;
        }
        REDEFINED_ID.putInt(redefinedId, bytes);
        this.redefinedId = new Integer(redefinedId);
    }

    public int getStrtRenamedId() {
        if (this.strtRenamedId == null) {
            this.strtRenamedId = new Integer(STRT_RENAMED_ID.getInt(bytes));
        }
        return this.strtRenamedId.intValue();
    }

    public void setStrtRenamedId(int strtRenamedId) {
        if (STRT_RENAMED_ID.equals(this.strtRenamedId, strtRenamedId)) {
            return;
        }
        STRT_RENAMED_ID.putInt(strtRenamedId, bytes);
        this.strtRenamedId = new Integer(strtRenamedId);
    }

    public int getEndRenamedId() {
        if (this.endRenamedId == null) {
            this.endRenamedId = new Integer(END_RENAMED_ID.getInt(bytes));
        }
        return this.endRenamedId.intValue();
    }

    public void setEndRenamedId(int endRenamedId) {
        if (END_RENAMED_ID.equals(this.endRenamedId, endRenamedId)) {
            return;
        }
        END_RENAMED_ID.putInt(endRenamedId, bytes);
        this.endRenamedId = new Integer(endRenamedId);
    }

    public int getPrognmSymbolId() {
        if (this.prognmSymbolId == null) {
            this.prognmSymbolId = new Integer(PROGNM_SYMBOL_ID.getInt(bytes));
        }
        return this.prognmSymbolId.intValue();
    }

    public void setPrognmSymbolId(int prognmSymbolId) {
        if (PROGNM_SYMBOL_ID.equals(this.prognmSymbolId, prognmSymbolId)) {
            return;
        }
        PROGNM_SYMBOL_ID.putInt(prognmSymbolId, bytes);
        this.prognmSymbolId = new Integer(prognmSymbolId);
    }

    /**
     * Reads the same bytes as getParagraphId; which reading is meaningful depends on the kind of
     * symbol, and this class does not check that.
     */
    public int getOccursMinimum() {
        if (this.occursMinimum == null) {
            this.occursMinimum = new Integer(OCCURS_MINIMUM.getInt(bytes));
        }
        return this.occursMinimum.intValue();
    }

    public void setOccursMinimum(int occursMinimum) {
        if (OCCURS_MINIMUM.equals(this.occursMinimum, occursMinimum)) {
            return;
        }
        OCCURS_MINIMUM.putInt(occursMinimum, bytes);
        this.occursMinimum = new Integer(occursMinimum);
    }

    public int getParagraphId() {
        if (this.paragraphId == null) {
            this.paragraphId = new Integer(PARAGRAPH_ID.getInt(bytes));
        }
        return this.paragraphId.intValue();
    }

    public void setParagraphId(int paragraphId) {
        if (PARAGRAPH_ID.equals(this.paragraphId, paragraphId)) {
            return;
        }
        PARAGRAPH_ID.putInt(paragraphId, bytes);
        this.paragraphId = new Integer(paragraphId);
    }

    /**
     * Reads the same bytes as getSectionId, each with its own cache.
     */
    public int getOccursMaximum() {
        if (this.occursMaximum == null) {
            this.occursMaximum = new Integer(OCCURS_MAXIMUM.getInt(bytes));
        }
        return this.occursMaximum.intValue();
    }

    public void setOccursMaximum(int occursMaximum) {
        if (OCCURS_MAXIMUM.equals(this.occursMaximum, occursMaximum)) {
            return;
        }
        OCCURS_MAXIMUM.putInt(occursMaximum, bytes);
        this.occursMaximum = new Integer(occursMaximum);
    }

    public int getSectionId() {
        if (this.sectionId == null) {
            this.sectionId = new Integer(SECTION_ID.getInt(bytes));
        }
        return this.sectionId.intValue();
    }

    public void setSectionId(int sectionId) {
        if (SECTION_ID.equals(this.sectionId, sectionId)) {
            return;
        }
        SECTION_ID.putInt(sectionId, bytes);
        this.sectionId = new Integer(sectionId);
    }

    public int getDimensions() {
        if (this.dimensions == null) {
            this.dimensions = new Integer(DIMENSIONS.getInt(bytes));
        }
        return this.dimensions.intValue();
    }

    public void setDimensions(int dimensions) {
        if (DIMENSIONS.equals(this.dimensions, dimensions)) {
            return;
        }
        DIMENSIONS.putInt(dimensions, bytes);
        this.dimensions = new Integer(dimensions);
    }

    public int getValuePairsCount() {
        if (this.valuePairsCount == null) {
            this.valuePairsCount = new Integer(VALUE_PAIRS_COUNT.getInt(bytes));
        }
        return this.valuePairsCount.intValue();
    }

    public void setValuePairsCount(int valuePairsCount) {
        if (VALUE_PAIRS_COUNT.equals(this.valuePairsCount, valuePairsCount)) {
            return;
        }
        VALUE_PAIRS_COUNT.putInt(valuePairsCount, bytes);
        this.valuePairsCount = new Integer(valuePairsCount);
    }

    /**
     * Length in bytes of the name text that starts right after the fixed part; getPictureData and
     * getValueClause add it to find their own start.
     */
    public int getSymbolNameLen() {
        if (this.symbolNameLen == null) {
            this.symbolNameLen = new Integer(SYMBOL_NAME_LEN.getInt(bytes));
        }
        return this.symbolNameLen.intValue();
    }

    public void setSymbolNameLen(int symbolNameLen) {
        if (SYMBOL_NAME_LEN.equals(this.symbolNameLen, symbolNameLen)) {
            return;
        }
        SYMBOL_NAME_LEN.putInt(symbolNameLen, bytes);
        this.symbolNameLen = new Integer(symbolNameLen);
    }

    /**
     * Added to the name length to find the VALUE literal in getValueClause.
     */
    public int getPictureDataLen() {
        if (this.pictureDataLen == null) {
            this.pictureDataLen = new Integer(PICTURE_DATA_LEN.getInt(bytes));
        }
        return this.pictureDataLen.intValue();
    }

    public void setPictureDataLen(int pictureDataLen) {
        if (PICTURE_DATA_LEN.equals(this.pictureDataLen, pictureDataLen)) {
            return;
        }
        PICTURE_DATA_LEN.putInt(pictureDataLen, bytes);
        this.pictureDataLen = new Integer(pictureDataLen);
    }

    /**
     * getValueClause only tests this for zero; the literal's actual length comes from a two-byte
     * prefix stored in front of it.
     */
    public int getInitialValLen() {
        if (this.initialValLen == null) {
            this.initialValLen = new Integer(INITIAL_VAL_LEN.getInt(bytes));
        }
        return this.initialValLen.intValue();
    }

    public void setInitialValLen(int initialValLen) {
        if (INITIAL_VAL_LEN.equals(this.initialValLen, initialValLen)) {
            return;
        }
        INITIAL_VAL_LEN.putInt(initialValLen, bytes);
        this.initialValLen = new Integer(initialValLen);
    }

    public int getOdoSymbolId() {
        if (this.odoSymbolId == null) {
            this.odoSymbolId = new Integer(ODO_SYMBOL_ID.getInt(bytes));
        }
        return this.odoSymbolId.intValue();
    }

    public void setOdoSymbolId(int odoSymbolId) {
        if (ODO_SYMBOL_ID.equals(this.odoSymbolId, odoSymbolId)) {
            return;
        }
        ODO_SYMBOL_ID.putInt(odoSymbolId, bytes);
        this.odoSymbolId = new Integer(odoSymbolId);
    }

    /**
     * Each key counted here takes eight bytes and each index counted by INDEX_COUNT four bytes, in
     * the area between the PICTURE text and the VALUE literal, as getValueClause assumes.
     */
    public int getKeysCount() {
        if (this.keysCount == null) {
            this.keysCount = new Integer(KEYS_COUNT.getInt(bytes));
        }
        return this.keysCount.intValue();
    }

    public void setKeysCount(int keysCount) {
        if (KEYS_COUNT.equals(this.keysCount, keysCount)) {
            return;
        }
        KEYS_COUNT.putInt(keysCount, bytes);
        this.keysCount = new Integer(keysCount);
    }

    public int getIndexCount() {
        if (this.indexCount == null) {
            this.indexCount = new Integer(INDEX_COUNT.getInt(bytes));
        }
        return this.indexCount.intValue();
    }

    public void setIndexCount(int indexCount) {
        if (INDEX_COUNT.equals(this.indexCount, indexCount)) {
            return;
        }
        INDEX_COUNT.putInt(indexCount, bytes);
        this.indexCount = new Integer(indexCount);
    }

    public String getSymbolName() {
        if (this.symbolName == null) {
            // A StringField is built per call because the length is only known from this record's
            // SYMBOL_NAME_LEN; the name starts at ADSYM + 104, so a name length of 8 covers +104
            // to +111.
            StringField field = new StringField(SYMBOL_NAME.getOffset(),
                    getSymbolNameLen(), true);
            // Decoded once; later calls return the cached string even if setSymbolNameLen changes
            // the length.
            this.symbolName = field.getString(bytes);

        }
        return this.symbolName;
    }

    public String getPictureData() {
        if (this.pictureData == null) {
            // The PICTURE text follows the name directly: with a name length of 8 it begins at
            // ADSYM + 112 and runs for getPictureDataLen bytes.
            int offset = SYMBOL_NAME.getOffset() + getSymbolNameLen();
            StringField field = new StringField(offset, getPictureDataLen(),
                    true);
            this.pictureData = field.getString(bytes);

        }
        return this.pictureData;
    }

    /**
     * Return the Literal value from the VALUE clause for this symbol or null
     * 
     * @return String containing the Literal
     */
    public String getValueClause() {
        // Checked on every call, before the cache, so a zero INITIAL_VAL_LEN always returns null
        // even if a string was cached earlier.
        int len = getInitialValLen();
        if (len == 0) {
            // No VALUE clause for this symbol
            return null;

        }
        if (this.valueClause == null) {
            // Skip the name, the PICTURE text, four bytes per index entry and eight per key entry.
            // Example: name length 6, picture length 4, one index and no keys gives ADSYM + 104 +
            // 6 + 4 + 4 = ADSYM + 118.
            int offset = VALUE_CLAUSE.getOffset() + getSymbolNameLen()
                    + getPictureDataLen() + getIndexCount() * 4
                    + getKeysCount() * 8;
            // The literal is preceded by its own two-byte length; this value replaces len from
            // INITIAL_VAL_LEN, so the two need not match.
            BinaryAsIntField lenField = new BinaryAsIntField(offset, 2, true);
            len = lenField.getInt(bytes);
            // Text starts just after that prefix, at ADSYM + 120 in the example above.
            StringField field = new StringField(offset + 2, len, true);
            this.valueClause = field.getString(bytes);
        }
        return this.valueClause;
    }

    /**
     * @return true if this symbol is a condition name
     */
    public boolean isCondition() {
        return getSymbolAttr() == SYMA_CONDITION;
    }

    /**
     * @return true if this symbol is a Group
     */
    public boolean isGroup() {
        return getSymbolAttr() == SYMA_GROUP;
    }

    /**
     * @return true if this symbol is an elementary numeric, character or
     *         pointer item
     */
    public boolean isField() {
        // Only attribute codes 1, 2 and 4 count; groups, conditions, files and every other code
        // return false.
        int attr = getSymbolAttr();
        return (attr == SYMA_NUMERIC || attr == SYMA_CHAR || attr == SYMA_POINTER);
    }

    /**
     * @return true if this symbol is an elementary numeric field
     */
    public boolean isNumeric() {
        return getSymbolAttr() == SYMA_NUMERIC;
    }

    /**
     * @return true if this symbol is an elementary alphanumeric field
     */
    public boolean isCharacter() {
        return getSymbolAttr() == SYMA_CHAR;
    }

    /**
     * @return true if the symbol has a SIGN clause or an S in the PICTURE
     *         clause.
     */
    public boolean isSigned() {
        // Either test suffices: a SIGN clause code above 0, or an 'S' anywhere in the PICTURE
        // text, so picture S999 with sign byte 0 still returns true. getPictureData is only called
        // when the sign byte is 0 or negative.
        return getSignClause() > 0 || getPictureData().indexOf('S') != -1;
    }

    /**
     * @return true if this symbol has a REDEFINES clause
     */
    public boolean isRedefinesClause() {
        // Each of these three tests one bit of CLAUSES; a CLAUSES value of 0x0A, for instance,
        // makes both isOccursClause and isOccursDependingOnClause true.
        return (getClauses() & CLAUSE_REDEFINES) != 0;
    }

    /**
     * @return true if this symbol has an OCCURS clause
     */
    public boolean isOccursClause() {
        return (getClauses() & CLAUSE_OCCURS) != 0;
    }

    /**
     * @return true if symbol has an OCCURS...DEPENDING ON clause
     */
    public boolean isOccursDependingOnClause() {
        return (getClauses() & CLAUSE_ODO) != 0;
    }

    /**
     * @return true if this symbol is an unscaled binary item with both the
     *         binary and the 0x04 flag set
     */
    public boolean isComp5() {
        // Both bits must be set and the scale must be zero. Example: FLAGS2 0x84 with scale 0
        // returns true; 0x84 with scale 2, or 0x80 alone with scale 0, returns false.
        int comp5 = FLG2_BINARY | FLG2_SCALED_NEG;

        return (getScale() == 0 && ((getFlags2() & comp5) == comp5));
    }

    /**
     * @return true if the scaled negative flag is set.
     */
    public boolean isScaledNegative() {
        // Tests the same 0x04 bit that isComp5 requires, so every item isComp5 accepts also passes
        // here.
        return (getFlags2() & FLG2_SCALED_NEG) != 0;
    }

    /**
     * @return true if this symbol was declared USAGE BINARY, COMP(-4) or
     *         COMP(-5)
     */
    public boolean isBinary() {
        // Tests only the 0x80 bit, so it is also true for every item isComp5 accepts.
        return (getFlags2() & FLG2_BINARY) != 0;
    }

    /**
     * @return true if this symbol is an external floating point field
     */
    public boolean isExternalFloatingPoint() {
        return (getFlags2() & FLG2_EXT_FLOAT) != 0;
    }

    /**
     * @return true if this symbol was declared as a numeric-Edited field
     */
    public boolean isNumericEdited() {
        return (getFlags2() & FLG2_NUMERIC_EDIT) != 0;
    }

    /**
     * @return true if this symbol was an internal floating point field.
     */
    public boolean isInternalFloatingPoint() {
        return (getFlags2() & FLG2_INT_FLOAT) != 0;
    }

    /**
     * Tests the 0x10 bit of FLAGS2, which the second group of constants also names
     * FLG2_GROUP_WITH_ODO.
     */
    public boolean isPackedDecimal() {
        return (getFlags2() & FLG2_PACKED) != 0;
    }

    /**
     * @return true if this symbol is an external decimal field
     */
    public boolean isExternalDecimal() {
        return (getFlags2() & FLG2_EXT_DECIMAL) != 0;
    }

    /**
     * @return true if this symbol was declared USAGE NATIONAL or USAGE DBCS
     */
    public boolean isUsageNationalOrDBCS() {
        // Compares the whole usage code: 0x0B for NATIONAL or 0x05 for DISPLAY-1.
        int u = getUsageClause();
        return (u == USAGE_NATIONAL || u == USAGE_DISPLAY1);
    }

    /**
     * @return true if this symbol is a numeric national or national edited item
     */
    public boolean isNumericNational() {
        // For example FLAGS4 0x40 or 0xC0 returns true, while 0x20 returns false.
        return (getFlags4() & (FLG4_NUMERIC_NATIONAL | FLG4_NATIONAL_EDITED)) != 0;
    }

    /**
     * @return true if floating point mantissa always shown with sign.
     */
    public boolean isShowMantissaPlusSign() {
        // Only SIGN_LEADING (1) qualifies; SIGN_LEADING_SEP (2) returns false.
        return (getSignClause() == SIGN_LEADING);
    }

    /**
     * @return true if all positions are numeric in the PICTURE clause (SVP9)
     */
    public boolean hasNumericPictureClause() {
        // Each character must be one of 9, P, S or V, tested on the stored PICTURE text as it is,
        // so "S999V99" passes while "S9(3)" fails on the '(' and "ZZ9" fails on the 'Z'.
        String p = getPictureData();
        // Null or empty picture text counts as not numeric.
        if (p == null || p.length() == 0) {
            return false;
        }
        for (int i = 0; i < p.length(); i++) {
            if ("9PSV".indexOf(p.charAt(i)) < 0) { //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

    /**
     * @return true if floating point exponent always shown with sign.
     */
    public boolean isShowExponentPlusSign() {
        // True when the sign code is SIGN_TRAIL_SEP or the PICTURE text has no '-' at all; the
        // picture is only read when the sign code is something else.
        return (getSignClause() == SIGN_TRAIL_SEP
                || getPictureData().indexOf('-') == -1);
    }

    /**
     * @return true if decimal point is not shown in displayed values
     */
    public boolean isImpliedDecimal() {
        // Any 'V' in the picture, e.g. "9(3)V99", makes this true; a picture with a '.' and no 'V'
        // returns false.
        return (getPictureData().indexOf('V') != -1);
    }

    /**
     * @return true if BLANK WHEN ZERO was specified.
     */
    public boolean isBlankWhenZero() {
        // Tests the 0x02 bit of INDICATORS.
        return (getIndicators() & IND_BLANK_WHEN_ZERO) != 0;
    }

    /**
     * @return true if the JUSTIFIED clause was specified.
     */
    public boolean isJustified() {
        return (getIndicators() & IND_JUSTIFIED) != 0;
    }

    /**
     * @return true if this symbol holds a trailing sign.
     */
    public boolean isSignTrailing() {
        // The second getSignClause call returns the cached byte, so it costs no buffer read.
        return (getSignClause() == SIGN_TRAIL || getSignClause() == SIGN_TRAIL_SEP);
    }

    /**
     * @return true if this symbol was declare SIGN SEPARATE
     */
    public boolean isSignSeparate() {
        return (getSignClause() == SIGN_LEADING_SEP || getSignClause() == SIGN_TRAIL_SEP);
    }

    /**
     * @return true if this symbol needs a variable length local buffer.
     */
    public boolean isVarLoc() {
        // Only base locator type 0x0D counts.
        return (getBaseLocType() == LOC_VARLOC_ITEMS);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.recordgen.ADataRecord#dumpOn(java.io.Writer)
     */
    @Override
    public void dumpOn(Writer writer) throws IOException {
        // Writes one multi-line report: identity fields, then codes and flags in hex, sizes,
        // addressing, related ids, occurs data, the PICTURE text and, only when present, the VALUE
        // literal. Calling it fills every field cache as a side effect.
        writer.write("Symbol: "); //$NON-NLS-1$
        writer.write(getSymbolName());
        writer.write("  ID="); //$NON-NLS-1$
        writer.write(Integer.toString(getSymbolId()));
        writer.write("  Line="); //$NON-NLS-1$
        writer.write(Integer.toString(getLineNum()));
        writer.write("  Level="); //$NON-NLS-1$
        writer.write(Integer.toString(getLevel()));
        writer.write("  QualInd="); //$NON-NLS-1$
        writer.write(Integer.toString(getQualInd()));
        writer.write("\n"); //$NON-NLS-1$
        writer.write("  Type=0x"); //$NON-NLS-1$
        // Byte-sized codes go to ByteUtil.toHexString with a width of 2, while the four-byte
        // address and offset values further down use a width of 8.
        writer.write(ByteUtil.toHexString(getSymbolType(), 2));
        writer.write("  Attr=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getSymbolAttr(), 2));
        writer.write("  Clauses=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getClauses(), 2));
        writer.write("\n"); //$NON-NLS-1$
        writer.write("  Flags1=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getFlags1(), 2));
        writer.write("  Flags2=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getFlags2(), 2));
        writer.write("  Flags3=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getFlags3(), 2));
        writer.write("  Flags4=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getFlags4(), 2));
        writer.write("\n"); //$NON-NLS-1$
        writer.write("  Usage=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getUsageClause(), 2));
        writer.write("  Sign=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getSignClause(), 2));
        writer.write("  Indicators=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getIndicators(), 2));
        writer.write("\n"); //$NON-NLS-1$
        writer.write("  Size="); //$NON-NLS-1$
        writer.write(Integer.toString(getSize()));
        writer.write("  Precision="); //$NON-NLS-1$
        writer.write(Integer.toString(getPrecision()));
        writer.write("  Scale="); //$NON-NLS-1$
        writer.write(Integer.toString(getScale()));
        writer.write("  BaseLocType="); //$NON-NLS-1$
        writer.write(Integer.toString(getBaseLocType()));
        writer.write("\n"); //$NON-NLS-1$
        writer.write("  AddrInfo=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getAddrInfo(), 8));
        writer.write("  StructOffset=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getStructOffset(), 8));
        writer.write("  ParentOffset=0x"); //$NON-NLS-1$
        writer.write(ByteUtil.toHexString(getParentOffset(), 8));

        writer.write("\n"); //$NON-NLS-1$
        writer.write("  ParentId="); //$NON-NLS-1$
        writer.write(Integer.toString(getParentId()));
        writer.write("  RedefinedId="); //$NON-NLS-1$
        writer.write(Integer.toString(getRedefinedId()));
        writer.write("  StrtRenamedId="); //$NON-NLS-1$
        writer.write(Integer.toString(getStrtRenamedId()));
        writer.write("  EndRenamedId="); //$NON-NLS-1$
        writer.write(Integer.toString(getEndRenamedId()));
        writer.write("\n"); //$NON-NLS-1$

        writer.write("  OccursMin="); //$NON-NLS-1$
        writer.write(Integer.toString(getOccursMinimum()));
        writer.write("  OccursMax="); //$NON-NLS-1$
        writer.write(Integer.toString(getOccursMaximum()));
        writer.write("  Dimensions="); //$NON-NLS-1$
        writer.write(Integer.toString(getDimensions()));
        writer.write("  ODOId="); //$NON-NLS-1$
        writer.write(Integer.toString(getOdoSymbolId()));
        writer.write("  IndexCount="); //$NON-NLS-1$
        writer.write(Integer.toString(getIndexCount()));
        writer.write("\n"); //$NON-NLS-1$

        // The PICTURE line is written even when the picture length is zero.
        writer.write("  PICTURE: "); //$NON-NLS-1$
        writer.write(getPictureData());
        writer.write("\n"); //$NON-NLS-1$

        // getValueClause runs twice; the second call returns the cached literal but still rechecks
        // INITIAL_VAL_LEN first.
        if (getValueClause() != null) {
            writer.write("  VALUE: "); //$NON-NLS-1$
            writer.write(getValueClause());
            writer.write("\n"); //$NON-NLS-1$

        }
    }
}
