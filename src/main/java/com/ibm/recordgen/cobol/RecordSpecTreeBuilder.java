package com.ibm.recordgen.cobol;

import com.ibm.jzos.fields.CobolDatatypeFactory;
import com.ibm.jzos.fields.Field;
import com.ibm.recordgen.ADataRecord;
import com.ibm.recordgen.ADataRecordReader;
import com.ibm.recordgen.Messages;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Build a RecordSpec tree from an ADATA file obtained from the COBOL compiler.
 */
public class RecordSpecTreeBuilder {
    static final String COPYRIGHT = 
        "Licensed Materials - Property of Example Corp. All Rights Reserved."; //$NON-NLS-1$

    /** Having this option enabled will cause dumpOn() of all the Source
     * records as they were processed */
    private boolean dumpSourceRecords = false;
    
    private CobolDatatypeFactory factory = new CobolDatatypeFactory();
    private int fillerIndex = 1;
    private int previousSourceIndex = 0;
    private String selectedSymbolName = null;
    private ArrayList<ADataSourceRecord> sourceRecords = new ArrayList<ADataSourceRecord>();
    private Map<Integer,ElementSpec> specsById = new HashMap<Integer, ElementSpec>();
    private ElementSpec specTree = null;
    private boolean ignoreOccurs1 = false;
    
	/**
	 * Only used for dumping source records; it is flushed after each dump rather than closed.
	 */
	BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(System.err));

	/*
     * Force use of non-Data-In-Storage Fields; this helps during
     * testing of Record Layouts on non-z/OS platforms.
     */
    static { 
        // This runs when the class is initialized, so the property is set before any instance
        // creates its factory field.
        System.setProperty("com.ibm.jzos.fields.use-daa", "false"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * When enabled, OCCURS clauses with exactly one occurrence are ignored.
     */
    public void setIgnoreOccurs1(boolean ignoreOccurs1) {
        this.ignoreOccurs1 = ignoreOccurs1;
    }

    /**
     * @see #setSelectedSymbolName(String)
     */
    public String getSelectedSymbolName() {
        return selectedSymbolName;
    }

    /**
     * Reads every ADATA record in one pass and builds specs for the root symbol's records. Fields
     * such as sourceRecords, specTree, fillerIndex and previousSourceIndex are never reset, so one
     * builder handles one file.
     */
    public StorageSpec process(String filename) throws IOException {
        ADataSymbolRecord startRec = null;
        ADataRecordReader reader = new ADataRecordReader(filename);
        
        sourceRecords.add(null);  // put null at 0 to allow line number based indexing
        ADataRecord rec = null;
        try {
            while( (rec = reader.readRecord()) != null ) {
                // Source records are kept in arrival order for getSourceLines.
                if( rec.getRECTYPE() == ADataSourceRecord.ADATA_RECSOURCE ) {
                    sourceRecords.add(new ADataSourceRecord(rec.getBytes()));
                    if( dumpSourceRecords ) {
                        rec.dumpOn(writer);
                        writer.flush();
                    }
                } else if( rec.getRECTYPE() == ADataSymbolRecord.ADATA_RECSYM ) {
                	ADataSymbolRecord srec = new ADataSymbolRecord(rec.getBytes());

                	if( startRec == null ) {   // if we haven't found the top level symbol yet.
                		// With no selected name, the root is the first group with a positive line
                		// number. With a name, the root is the first symbol matching it ignoring case;
                		// equalsIgnoreCase(null) is false, so this test never matches when no name is
                		// set.
                		if( (selectedSymbolName == null && srec.isGroup() && srec.getLineNum() > 0) ||
                			(srec.getSymbolName().equalsIgnoreCase(selectedSymbolName)) ) {
                			startRec = srec;
                			processSymbolRecord(srec);
                		}
                	} else {
                		// A record belongs to the root's subtree when its parent is already built.
                		// Later level-01 records (parent id 0) and all under them are skipped.
                		if( specsById.containsKey(new Integer(srec.getParentId())) ) {
                			processSymbolRecord(srec);
                		}
                	}
                }
            }
        } finally {
            reader.close();
        }
        // Also reached when no symbol matched, since specTree is then null.
        if( ! (specTree instanceof StorageSpec) ) {
            throw new IllegalStateException(Messages.getString("COBOL.RecordSpecTreeBuilder.SpecTreeRootNotStorageSpec")); //$NON-NLS-1$
        }
        // Both passes run only after all records are read, because REDEFINES and ODO links can
        // point at any earlier symbol.
        calculateVariableOffsets(null, specTree);
        calculateStorageOverlays(specTree, true);
        return (StorageSpec)specTree;
    }

    /**
     * This is a debug aid. It causes {@link RecordSpecTreeBuilder#process(String)}
     * to dump in annotated form the SourceRecords. 
     */
    public void setDumpSourceRecords(boolean dumpSourceRecords) {
		this.dumpSourceRecords = dumpSourceRecords;
	}

	/**
     * By default the root of the spec tree created is the first level 1
     * record defined in the Data Division. Use this method to limit 
     * processing records to the named symbol's sub tree. 
     * @param selectedSymbolName 01 record in the Data Division
     */
    public void setSelectedSymbolName(String selectedSymbolName) {
        this.selectedSymbolName = selectedSymbolName;
    }

    /**
     * Retrieve a spec object from a pool of Specs associated with
     * this SpecTreeBuilder.
     * 
     * @param id symbol id
     * @return ElementSpec corresponding to this SymbolId or null
     */
    public ElementSpec getSpecWithId(int id) {
        return specsById.get(new Integer(id));
    }

    private ConditionSpec buildConditionSpec(ADataSymbolRecord symRec) {
        return new ConditionSpec(symRec.getValueClause());
    }

    private FieldSpec buildFieldSpec(ADataSymbolRecord symRec) {
        FieldSpec fieldSpec = new FieldSpec();
        fieldSpec.setField(getField(symRec));
        fieldSpec.setComp5(symRec.isComp5());
        fieldSpec.setValueClause(symRec.getValueClause());
        if( symRec.isNumeric() ) {
            fieldSpec.setPrecision(symRec.getPrecision());
        }
        return fieldSpec;
    }

    private GroupSpec buildGroupSpec(ADataSymbolRecord symRec) {
        GroupSpec groupSpec = new GroupSpec();
        groupSpec.setValueClause(symRec.getValueClause());
        return groupSpec;
    }

    /**
     * The start id must belong to an earlier symbol. An end id of 0 means a single renamed item;
     * otherwise the spec covers the range from start to end.
     */
    private RenameSpec buildRenameSpec(ADataSymbolRecord symRec) {
        RenameSpec renameSpec = null;
        int startRenamedId = symRec.getStrtRenamedId();
        StorageSpec fromStorageSpec = (StorageSpec)specsById.get(new Integer(startRenamedId));
        
        if( fromStorageSpec == null ) {
            throw new IllegalStateException("Null fromStorageSpec (id="+startRenamedId+") in "+symRec.getSymbolName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        int endRenamedId = symRec.getEndRenamedId();
        if( endRenamedId == 0 ) {
            renameSpec = new RenameSpec(fromStorageSpec);
        } else {
            StorageSpec toStorageSpec = (StorageSpec)specsById.get(new Integer(endRenamedId));
            if( toStorageSpec == null ) {
                throw new IllegalStateException("Null toStorageSpec (id="+endRenamedId+") in "+symRec.getSymbolName()); //$NON-NLS-1$ //$NON-NLS-2$
            }
            renameSpec = new RenameRangeSpec(fromStorageSpec,toStorageSpec);
        }
        return renameSpec;
    }
    
    /**
     * Walk the SpecTree looking for StorageSpecs with the isRedefines()
     * flag set.  Once found, disable cached accessors for the target
     * of the REDEFINE and the overlay.
     * 
     * @param elementSpec The top of the RecordSpecTree to begin traversal
     * @param addWarnings whether to add a note to unsupported overlays' source lines
     */
    static void calculateStorageOverlays(ElementSpec elementSpec, boolean addWarnings) {
        if(!(elementSpec instanceof StorageSpec)) {
            return;
        }
        StorageSpec spec = (StorageSpec)elementSpec;
        if( spec.isRedefines() ) {
            StorageSpec redefinedSpec = spec.getRedefines();

            // The ODO object flag is set by handleOccurs.
            if( redefinedSpec.containsOdoObject() ) {
                spec.setSkipCodeGeneration(true);
                if( addWarnings ) {
                    spec.getSourceLines().add("*** NOTE: REDEFINE of ODO object is not supported; ignored"); //$NON-NLS-1$
                }
            } else {
                // Both items share the same bytes, so neither side may keep cached values.
                spec.setGenerateCachedAccessors(false);
                redefinedSpec.setGenerateCachedAccessors(false);
            }
        }
        Iterator<ElementSpec> iter = spec.getChildren().iterator();
        while(iter.hasNext()) {
            calculateStorageOverlays(iter.next(), addWarnings);
        }
    }
    
    /*
     * In general:
     * 1) For variable offset objects, we maintain a "running offset".
     * 2) When we encounter a fixed offset StorageSpec with ODO children,
     *    we set the offset for the VarOffset accessor object to the 
     *    "running offset".
     * 3) When we encounter an ODO object, we update the "running offset"
     *    using the value of the ODO object at runtime.
     * 4) When we encounter a VAR offset FieldSpec, we increment the "running offset"
     *    by the length of the FieldSpec.
     * 
     * This get complicated by the fact that a VAR offset Storage Spec can
     * have children with fixed offsets.  For example, a variable offset 
     * group might start with a Field followed by a fixed offset child group.
     * In this case, we need to use the starting offset passed to it from
     * the parent.
     * 
     * OTOH, a REDEFINES can appear in this context.  In which case we *must*
     * use the offset of REDEFINED object.
     * 
     * E.g.
     * 
     *      01 GROUP1.
     *         05 A X(4).            fixed offset = rel addr 0
     *         05 B REDEFINES A X(4). fixed offset = rel addr 0
     *         05 C OCCURS [n]       VAR access required;
     *           10 D X(n).         
     *              
     *         05 E                 fixed offset = ???
     *         
     */
    @SuppressWarnings("unchecked")
    static void calculateVariableOffsets(RunningVariableOffset runningVariableOffset, ElementSpec elementSpec) {
        // The walk keeps a stack of running offsets. A VAR-located spec reads the top of the
        // stack, so an ODO item or a REDEFINES push must come before it in traversal order; on an
        // empty stack, basicGet throws IndexOutOfBoundsException.
        if(!(elementSpec instanceof StorageSpec)) {
            return;
        }
        
        if( runningVariableOffset == null ) {
            runningVariableOffset = new RunningVariableOffset();
        }
        StorageSpec spec = (StorageSpec)elementSpec;

        if( !spec.isVarLoc() ) { // if this StorageSpec has FIXED offset
            // set any ODO or OccursDepending object accessor offsets
            Iterator<ElementSpec> iter = spec.getChildren().iterator();
            while(iter.hasNext()) {
                calculateVariableOffsets(runningVariableOffset,iter.next());
            }
            // Children are handled first. Items after this ODO are placed relative to it, and that
            // new offset stays on the stack for the rest of the walk.
            if( spec.isOdo() ){         // if we just processed an ODO
                // update the running offset
                runningVariableOffset.setOffset(new VariableOffset(spec));
            }
        } else {                        // spec is a VAR offset object...
            if ( spec.isRedefines() ) {     // if this spec redefines another...
                // The redefined spec's offset must already be a VariableOffset set earlier in this
                // walk. A copy is pushed so this item and its children start where the redefined
                // item starts.
                runningVariableOffset.push((VariableOffset)spec.getRedefines().getOffset());
            }
            // getOffset returns a clone, so later increments do not move this spec's offset.
            spec.setOffset(runningVariableOffset.getOffset());

            // set any ODO or OccursDepending object accessor offsets
            Iterator<ElementSpec> iter = spec.getChildren().iterator();
            while(iter.hasNext()) {
                calculateVariableOffsets(runningVariableOffset,iter.next());
            }

            // Only fields advance the offset; a group advances through its field children. For
            // example, fields of 4 and 6 bytes after an ODO get offsets +0 and +4, and the running
            // offset ends at +10.
            if( spec instanceof FieldSpec ) {   // if this is "field" based spec
                runningVariableOffset.incrementOffset(spec.getSize());
            }

            if( spec.isOdo() ){         // if we just processed an ODO
                // update the running offset
                runningVariableOffset.setOffset(new VariableOffset(spec));
            }

            // Increments made while the pushed copy is on top are discarded here, so following
            // siblings continue from the offset before the REDEFINES.
            if ( spec.isRedefines() ) {     // if this spec redefines another...
                // Remove saved VariableOffset of redefines target
                runningVariableOffset.pop();
            }
        }
    }
    
    /**
     * Return the best Field object to use to map an ADATA SymbolRecord
     * of a FieldSpec
     * 
     * @param symRec
     * @return Field
     */
    private Field getField(ADataSymbolRecord symRec) {
        Field field = null;
        // National and DBCS usage is tested before numeric, so such items always map to byte
        // arrays.
        if( symRec.isUsageNationalOrDBCS() ) {
            field = factory.getByteArrayField(symRec.getSize());
        } else if( symRec.isNumeric() ) {
            field = getNumericField(symRec);
        } else if( symRec.isCharacter() ) {
            field = factory.getStringField(symRec.getSize(),(symRec.getSize() > 1),symRec.isJustified());
        } else {
            field = factory.getByteArrayField(symRec.getSize());
        }
        // This sets the "default offset"
        field.setOffset(symRec.getStructOffset());
        return field;
    }

    /**
     * Return the best Field object to use to map a NUMERIC ADATA SymbolRecord
     * of a FieldSpec
     * 
     * @param symRec
     * @return Field
     */
    private Field getNumericField(ADataSymbolRecord symRec) {
        Field field = null;
        // ADATA treats the values scale as negative when it's "scaled"; normalized to ala Field
        int scale = symRec.isScaledNegative() ? -symRec.getScale() : symRec.getScale();
        if( symRec.isNumericNational() ) {
            field = factory.getByteArrayField(symRec.getSize());
        } else if( symRec.isBinary() ) {
            field = factory.getBinaryField(symRec.getPrecision(), scale, symRec.isSigned(), symRec.isComp5());
        } else if( symRec.isExternalFloatingPoint() ) {
            field = factory.getExternalFloatField(symRec.getPrecision(), scale, 
                                                       symRec.isShowMantissaPlusSign(),
                                                       symRec.isShowExponentPlusSign(),
                                                       symRec.isImpliedDecimal());
        } else if( symRec.isInternalFloatingPoint() ) {
            // the low bit of the usage clause selects a float vs. a double field
            if( (symRec.getUsageClause() & 1) != 0 ) {
                field =  factory.getIbmFloatField();
            } else {
                field = factory.getIbmDoubleField();
            }
        } else if( symRec.isPackedDecimal() ) {
            field = factory.getPackedDecimalField(symRec.getPrecision(), scale, symRec.isSigned());
        } else if( symRec.isNumericEdited() ) {
            // Only this combination gets a decimal field. Every other numeric-edited item is a
            // string of the full size.
            if( symRec.isExternalDecimal() && symRec.isBlankWhenZero() && symRec.hasNumericPictureClause() ) {
                field = factory.getExternalDecimalField(symRec.getPrecision(), scale, symRec.isSigned(),
                                                    symRec.isSignTrailing(),symRec.isSignSeparate(),
                                                    symRec.isBlankWhenZero());
            } else {
                field = factory.getStringField(symRec.getSize(),false); // all other numeric EDITED fields
            }
        } else if( symRec.isExternalDecimal() ) {
            field = factory.getExternalDecimalField(symRec.getPrecision(), scale, symRec.isSigned(),
                                                    symRec.isSignTrailing(),symRec.isSignSeparate(),
                                                    symRec.isBlankWhenZero());
        }
        return field;
    }

    /**
     * Scrub the lines of cobol associated with the symbol, up to the terminating '.'
     */
    private ArrayList<String> getSourceLines(ADataSymbolRecord symRec) {
        ArrayList<String> sourceLines = new ArrayList<String>();
        int sourceIndex = symRec.getLineNum();

        // On the first call no earlier lines are collected. A symbol with line number 0 resets the
        // cursor to 0.
        if( previousSourceIndex == 0 ) {   // initialize cursor to start of program
            previousSourceIndex = sourceIndex;
        }
        // retrieve any source lines for unprocessed "non-symbol" records records
        while( previousSourceIndex > 0 && previousSourceIndex < sourceIndex  ) {
            ADataSourceRecord srcRec = sourceRecords.get(previousSourceIndex++);
            sourceLines.add(getScrubbedSourceLine(srcRec));
        }
        // retrieve source lines for this symbol until we hit terminating '.'
        while( sourceIndex > 0 ) {
            ADataSourceRecord srcRec = sourceRecords.get(sourceIndex++);
            String sourceLine = getScrubbedSourceLine(srcRec);
            sourceLines.add(sourceLine);
            if( sourceLine.endsWith(".") ) { //$NON-NLS-1$
                break;
            }
        }
        previousSourceIndex = sourceIndex;
        return sourceLines;
    }

    /**
     * Return columns 7-72 of the source record with trailing blanks removed.
     */
    private String getScrubbedSourceLine(ADataSourceRecord srcRec) {
        String sourceLine = srcRec.getSourceRecord();
        // Keeps 0-based indexes 6 to 71, which are columns 7 to 72. An 80-character record yields
        // 66 characters before trimming. A record shorter than 6 characters throws
        // StringIndexOutOfBoundsException.
        sourceLine = sourceLine.substring(6, Math.min(72,sourceLine.length()));
        int i;
        // i ends at -1 for an all-blank line, giving an empty string.
        for( i=sourceLine.length()-1; i>=0 && sourceLine.charAt(i) == ' ';i-- ) {
            /* find last non-blank */ ;
        }
        return sourceLine.substring(0, i+1);
    }

    /**
     * Attach the OCCURS (or OCCURS DEPENDING ON) information of symRec to spec.
     */
    private void handleOccurs(StorageSpec spec, ADataSymbolRecord symRec) {
        // Determine the minimum and maximum occurrences
        int min = symRec.getOccursMinimum();
        int max = symRec.getOccursMaximum();
        Occurs occurs = null;

        if ( symRec.isOccursDependingOnClause() ) {
        	// configure parents
        	configureOdoEnclosures(spec);

        	// The ODO object must be a FieldSpec defined earlier. Its flag is what
        	// calculateStorageOverlays uses to skip REDEFINES of it.
        	FieldSpec odoObject = (FieldSpec)specsById.get(new Integer(symRec.getOdoSymbolId()));
            if( odoObject == null ) {
                throw new IllegalStateException(String.format(Messages.getString("COBOL.RecordSpecTreeBuilder.ODOObjectNotFound"), symRec.getSymbolName())) ; //$NON-NLS-1$
            }
            odoObject.setContainsOdoObject(true);
            occurs = new OccursDependingOn(min,max,odoObject);
        } else {
            // For a plain OCCURS only the maximum is kept.
            if( min == 1 && max == 1 && ignoreOccurs1 ) {  // don't "add" if only 1 occurrence
                return;
            }
            occurs = new Occurs(max);
        }
        spec.setOccurs(occurs);
    }

    /**
     * Walk up the tree starting with spec and make sure all parents
     * of GroupSpec type are marked "containsOdo = true"
     * 
     * @param spec
     */
    static void configureOdoEnclosures(StorageSpec spec) {
        // Walks every ancestor up to the root. Any ancestor with its own OCCURS causes a throw, so
        // an ODO may not sit inside a table. This works because parents are processed, and their
        // OCCURS set, before their children.
        ElementSpec p = spec.getParent();
        while( p != null ) {
            if (p instanceof StorageSpec) {
            	StorageSpec parent = (StorageSpec)p;
                if ( parent.getOccurs()  != null ) {
                    throw new IllegalStateException(String.format(Messages.getString("COBOL.RecordSpecTreeBuilder.IsNestedODO"),spec.getSymbol())); //$NON-NLS-1$
                }
                if( parent instanceof GroupSpec ) {
                	((GroupSpec)parent).setContainsOdo(true);
                }
            }
            p = p.getParent();
        }
    }

    /**
     * Link spec to the StorageSpec named by its REDEFINES clause.
     * 
     * @param spec
     * @param symRec
     */
    private void handleRedefine(StorageSpec spec, ADataSymbolRecord symRec) {
        // The redefined item must already be registered, that is, defined earlier in the file.
        StorageSpec redefinedSpec = (StorageSpec)specsById.get(new Integer(symRec.getRedefinedId()));
        if( redefinedSpec == null ) {
            throw new IllegalStateException(String.format(Messages.getString("COBOL.RecordSpecTreeBuilder.NoRedfinedSpecFound"), symRec.getSymbolName())) ; //$NON-NLS-1$
        }
        spec.setRedefines(redefinedSpec);
    }

    /**
     * Build the spec for a symbol record and link it into the tree.
     * 
     * @param symRec
     */
    private void processSymbolRecord(ADataSymbolRecord symRec) {
        ElementSpec spec = null;

        // Only data names get specs.
        if( symRec.getSymbolType() != ADataSymbolRecord.SYMT_DATA_NAME ) {  // skip non-regular data names
            return;
        } else {
            // RENAMES is tested first, before group and field.
            if( symRec.getStrtRenamedId() != 0 ) {
                spec = buildRenameSpec(symRec);
            } else if ( symRec.isGroup() ) {
                spec = buildGroupSpec(symRec);
            } else if( symRec.isField() ) {
                spec = buildFieldSpec(symRec);
            } else if( symRec.isCondition() ) {
            	spec = buildConditionSpec(symRec);
            } else {
                throw new IllegalArgumentException(Messages.getString("COBOL.RecordSpecTreeBuilder.UnsupportedSymbolRecord")); //$NON-NLS-1$
            }

            // Set FILLER fields to unique "FILLER_xxx" symbol and non-Filler symbol names to unique
            if ( symRec.getFlags1() == ADataSymbolRecord.FLG1_FILLER ) {  // FILLER symbols
                // The counter runs across the whole file, so the first FILLER becomes FILLER_1,
                // the second FILLER_2, and so on.
                spec.setSymbol("FILLER_"+fillerIndex++); //$NON-NLS-1$
                spec.setSymbolUnique(true);
            } else {    // data names could be repeated...
                spec.setSymbol(symRec.getSymbolName());
                // A name counts as unique when it has no qualification or is at level 1.
                spec.setSymbolUnique(symRec.getQualInd() == ADataSymbolRecord.QUAL_UNIQUE || symRec.getLevel() == 1);
            }
            spec.setSourceLines(getSourceLines(symRec));

            spec.setSourceStmt(symRec.getLineNum()); // just use the "record number" as the stmt
            
            spec.setLevel(symRec.getLevel());

            // This fixed offset is later replaced by calculateVariableOffsets for VAR-located
            // specs.
            spec.setOffset(new Offset(symRec.getStructOffset()));
            spec.setSize(symRec.getSize());
            spec.setVarLoc(symRec.isVarLoc());
            spec.setSymbolId(symRec.getSymbolId());
            // Registered so later records can refer to this id; a repeated id overwrites the
            // earlier entry.
            specsById.put(new Integer(spec.getSymbolId()), spec);

            // if this symbol is a child of a previously defined parent...
            int parentId = symRec.getParentId();
            // Parent id 0 marks a top-level item. Any other parent must have been processed
            // earlier.
            if ( parentId != 0 ) {
                StorageSpec parent = (StorageSpec)specsById.get(new Integer(parentId));
                if( parent == null ) {
                    throw new IllegalStateException(String.format(Messages.getString("COBOL.RecordSpecTreeBuilder.SymbolParentNotFound"), spec.getSymbol())); //$NON-NLS-1$
                }
                spec.setParent(parent);
                parent.addChild(spec);
            }
            
            // Check for conditions that modify the current spec
            // Usage of both REDEFINES and OCCURS is possible
            if ( symRec.isRedefinesClause() ) {
                handleRedefine((StorageSpec)spec, symRec);
            }
            if ( symRec.isOccursClause() || symRec.isOccursDependingOnClause() ) {
                handleOccurs((StorageSpec)spec, symRec);
            }
            // The first spec built is always the root record chosen in process.
            if( specTree == null ) { // if this is the first spec
                specTree = spec;
            }
        }
    }
    
	public static void main(String[] args) throws Exception {
		if( args.length < 1 ) {
			System.out.println("USAGE: SpecTreeBuilder <adata_filename> [symbol]"); //$NON-NLS-1$
			System.exit(1);
		}
		RecordSpecTreeBuilder specBuilder = new RecordSpecTreeBuilder();
		// A symbol name is used only when exactly two arguments are given.
		if( args.length == 2 ) {
			specBuilder.setSelectedSymbolName(args[1]);
		}
        ElementSpec specTree = specBuilder.process(args[0]);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(System.out));
        specTree.dumpOn(writer);
        writer.close();
	}    

    /**
     * Class used to keep track of the VariableOffset during the 
     * calculateVariableOffsets() process.
     */
    static private class RunningVariableOffset {
        private ArrayList<VariableOffset> offsets = new ArrayList<VariableOffset>();
        
        public VariableOffset getOffset() {
        	return (VariableOffset)basicGet().clone();
        }
        
        public void incrementOffset(int increment) {
            VariableOffset o = basicGet();
            // Changes the top entry in place; offsets already handed out are clones and do not
            // move.
            o.incrementOffset(increment);
        }
        
        public void pop() {
            offsets.remove(offsets.size()-1);
        }
        
        public void push(VariableOffset offset) {
        	offsets.add((VariableOffset)offset.clone());
        }
        
        public void setOffset(VariableOffset offset) {
            offsets.add(offset);
        }

        private VariableOffset basicGet() {
            return offsets.get(offsets.size()-1);
        }
    }
}
