/*
 * Turns an assembler ADATA file into a RecordSpec for one section. readSourceRecords first groups
 * the raw records by statement: each SOURCE record starts a list entry indexed by its statement
 * number, continuation lines chain onto it, and DC/DS and symbol records attach to their entry.
 * process then walks the entries in order. The first qualifying section symbol fixes
 * selectedSectionId, and later DC/DS operands and symbols with that ESDID become FieldSpec and
 * ConstantSpec elements that carry their source lines. makeField maps an assembler type and length
 * to a JZOS Field, and RecordSpecXMLParser calls it too.
 */
package com.ibm.recordgen.asm;

import com.ibm.jzos.fields.AssemblerDatatypeFactory;
import com.ibm.jzos.fields.Field;
import com.ibm.recordgen.ADataRecord;
import com.ibm.recordgen.ADataRecordReader;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class reads all the information about a section (DSECT or CSECT) that is
 * returned from product data on the ASM source file supplied. The process method
 * returns a fully configured RecordSpec object.
 */
public class RecordSpecBuilder {
	
	/**
	 * Disable the use of DAA by the JZOS field classes.
	 */
	static {
        System.setProperty("com.ibm.jzos.fields.use-daa", "false");
    }

    /**
     * Replaced by each process call; receives elements in statement order.
     */
    private RecordSpec recordSpec;
    /**
     * List position equals statement number; position 0 holds null.
     */
    private ArrayList<ADataSourceRecord> sourceRecords;
    /**
     * Used only when comments precede declarations: the entry whose lines were last taken, so the
     * next declaration takes everything after it; 0 means nothing has been taken yet.
     */
    private int prevRecordIdx = 0;
    /**
     * Set by process before each processXxx call so that getSourceLines knows which entry is
     * current.
     */
    private int curRecordIdx = 0;
    private String selectedSectionName = null;
    private boolean dumpSourceRecords = false;
    private boolean commentsPrecedeDeclaration = false;
    /**
     * 0 until a section symbol is accepted, then that symbol's ESDID; DC/DS operands and symbols
     * from any other ESDID are dropped.
     */
    private int selectedSectionId = 0;
    /**
     * Read only by makeField's 'G' case.
     */
    private boolean supportsFixedPointExplicitLength = true;
	
	public RecordSpec process(String filename) throws IOException {
		recordSpec = new RecordSpec();
      ADataRecordReader reader = new ADataRecordReader(filename);
		try {
			// The whole file is read first because a symbol record attaches to an entry by its
			// statement number, and getSourceLines looks ahead and back across entries.
			sourceRecords = readSourceRecords(reader);
		} finally {
			// A record that fails stops the reading before end-of-file.
			reader.close();
		}
		
		if (dumpSourceRecords) {
		   dumpSourceRecords(sourceRecords);
		}
		
		// Starts at 1 because position 0 is the null placeholder.
		for (int i = 1; i < sourceRecords.size(); i++) {
		   ADataSourceRecord rec = sourceRecords.get(i);
		   // An entry with a DC/DS record is handled as a field even if it also has a symbol
		   // record; the symbol then only supplies the label.
		   if (rec.getDCDSRecord() != null) { 
		   	String label = null;
		   	if (rec.getSymbolRecord() != null) {
		   		ADataSymbolRecord symRec = rec.getSymbolRecord();
		   		label = symRec.getSymbolName();
		   	}
		   	curRecordIdx = i;
		      processDCDSRecord(rec.getDCDSRecord(), label);
		   } else if (rec.getSymbolRecord() != null) {
		   	curRecordIdx = i;
		      processSymbolRecord(rec.getSymbolRecord());
		   }
      }
		return recordSpec;
	}
	
	/**
	 * Answer a list of the DSECT names found in the SYM file.  
	 */
	public static String[] getDsectNames(String filename) throws IOException {
		// A throwaway instance, needed only to call readSourceRecords.
		RecordSpecBuilder instance = new RecordSpecBuilder();
		List<String> answer = new ArrayList<String>();
		
		ADataRecordReader reader = new ADataRecordReader(filename);
		ArrayList<ADataSourceRecord> sourceRecords;
		try {
			sourceRecords = instance.readSourceRecords(reader);
		} finally {
			reader.close();
		}
		for (int i = 1; i < sourceRecords.size(); i++) {
		   ADataSourceRecord rec = sourceRecords.get(i);
		   ADataSymbolRecord symrec = null;
		   if ((symrec = rec.getSymbolRecord()) != null) {
		   	int type = symrec.getTYPE();
		   	// Only symbol records of TYPE 0x02 are collected, in statement order.
		   	if (type == 0x02) {
		   		answer.add(symrec.getSymbolName());
		   	}
		   }
		}
		return answer.toArray(new String[answer.size()]);
	}

	/**
	 * Skips everything until a section is selected, every record from another ESDID, and TYPE_FLAG
	 * values other than DC or DS. Walks the operand chain, stopping after OPS_NUM operands or at
	 * the end of the chain, whichever comes first, and passes each operand its position.
	 */
	private void processDCDSRecord(ADataDCDSRecord rec, String label) {
		int esdid = rec.getESDID();
		if (selectedSectionId == 0 || selectedSectionId != esdid) {
		   return;
		}
		
		if (rec.getTYPE_FLAG() != ADataDCDSRecord.ADDCDS_TYPE_DC && rec.getTYPE_FLAG() != ADataDCDSRecord.ADDCDS_TYPE_DS) {
		   return;
		}
		
		int sourceStmt = rec.getSTMT();
		ADataDCDSOperand operand = rec.getFirstOperand();
		int opsNum = rec.getOPS_NUM();
		int i = 0;
		while (operand != null && i < opsNum) {
		   processDCDSOperand(operand, i, label, sourceStmt, (i==0));
		   operand = operand.getNextOperand();
		   i++;
		}
	}
		
	/**
	 * The length comes from the operand's first value only. An operand with a non-zero BIT_OFFSET
	 * gets no Field and is not added at all, but its position still counts in operandIndex.
	 */
	private void processDCDSOperand(ADataDCDSOperand operand, int operandIndex, String label, int sourceStmt, boolean firstOperand) {
		int dup = operand.getDUP();
		char type = operand.getTYPE_ATTR().charAt(0);
		char ext  = operand.getTYPE_EXT().charAt(0); 
		
		ADataDCDSValue aDataValue = operand.getFirstValue();
		int byteLen = aDataValue.getBYTE_LEN();
		int offset = operand.getLOCTR();
		int bitOffset = operand.getBIT_OFFSET();
			
		Field field = null;
		if (bitOffset == 0) { // bit fields are skipped
		   field = makeField(type, ext, offset, byteLen);
		}
		
		if (field != null) {
			FieldSpec fieldSpec = new FieldSpec();
			fieldSpec.setSourceStmt(sourceStmt);
			
			// Source lines are attached to the first operand only
			if (firstOperand) {
				fieldSpec.setSourceLines(getSourceLines());
			}
			fieldSpec.setLabel(label);
			fieldSpec.setField(field);
			fieldSpec.setDupCount(dup);
			fieldSpec.setOperandIndex(operandIndex);
			fieldSpec.setBitOffset(operand.getBIT_OFFSET());
			fieldSpec.setTypeAttr(operand.getTYPE_ATTR());
			// A blank or NUL extension means none, so typeExt stays unset.
			if (!(ext == ' ' || ext == 0)) {
			  	fieldSpec.setTypeExt(operand.getTYPE_EXT());
			}
			recordSpec.addElementSpec(fieldSpec);
		} 
	}
	
	/**
	 * Package-private so that RecordSpecXMLParser can build the same fields from XML attributes.
	 * The factory offset places the field at the operand's location counter. For example, 'X' with
	 * length 2 gives an unsigned 2-byte binary field, while 'X' with length 6 gives a 6-byte
	 * array.
	 */
	Field makeField(char type, char ext, int offset, int byteLen) {
		AssemblerDatatypeFactory factory = new AssemblerDatatypeFactory();
		factory.setOffset(offset);
		
		Field field = null;
		
		switch (type) {
			case 'B':
			case 'X':
		        // Binary / hexadecimal: unsigned binary up to 4 bytes, otherwise a byte array
		        if (byteLen > 0 && byteLen <= 4) {
		           field = factory.getBinaryField(byteLen, false);
		        } else {
		           field = factory.getByteArrayField(byteLen);
		        }
		        break;

			case 'C':
				// String
				field = factory.getStringField(byteLen);
                break;
	            
			case 'G':
				// Fixed point; signed binary when the explicit length is supported and fits in 8 bytes
				if (supportsFixedPointExplicitLength && byteLen <= 8) {
					field = factory.getBinaryField(byteLen, true);
				}
				else {
					field = factory.getByteArrayField(byteLen);
					break;
				}
	            break;
	            
			case 'F':
				// Fullword
			case 'H':
				// Halfword
			case 'S':
			case 'V':
			case 'R':
			case 'A':
				// Address
			case 'Y':
				// Each of these letters becomes signed binary of byteLen bytes whatever that
				// length is; for example, 'H' with length 2 gives a signed 2-byte field.
				field = factory.getBinaryField(byteLen, true);
				break;
			case 'P':
				// Packed decimal
				field = factory.getPackedDecimalField(byteLen, 0, true);
				break;
			case 'Z':
				// Zoned decimal
				field = factory.getZonedDecimalField(byteLen, 0, true);
				break;
				
				
				// IBM hexadecimal floating point
		    case 'D':
		       // Fallthrough
		    case 'E':
		    case 'K':
				// D, E and K map to IBM float only without a 'B' extension and at exactly 4 or 8
				// bytes; for example, EB with length 4 or D with length 16 falls through to a byte
				// array.
				if (ext != 'B' && byteLen == 4) {
		            field = factory.getIbmFloatField();
		            break;
				}
				if (ext != 'B' && byteLen == 8) {
		            field = factory.getIbmDoubleField();
		            break;
				}
	            // Fallthrough
			default:
				// Any type letter not listed, or a float that did not match, is kept as raw bytes.
				field = factory.getByteArrayField(byteLen);
		}
		
		return field;
	}
	
	/**
	 * Symbols of TYPE 0x01 or 0x02 can select the section: while none is selected, the first one
	 * whose name matches selectedSectionName ignoring case (or simply the first, if no name was
	 * set) fixes selectedSectionId and the spec's section name. After that, only symbols with the
	 * same ESDID pass. TYPE 0x0c symbols go straight to the ESDID check, and every other type is
	 * dropped. The selecting symbol itself also becomes a ConstantSpec.
	 */
	private void processSymbolRecord(ADataSymbolRecord rec) {
		
		
		int type = rec.getTYPE();
		String label = rec.getSymbolName();
		int esdid = rec.getESDID();
		if (type == 0x01 || type == 0x02) {
		   if (selectedSectionId == 0) {
		      if (selectedSectionName != null && !selectedSectionName.equalsIgnoreCase(label)) {
		         return;
		      } else {
		         selectedSectionId = esdid;
		         recordSpec.setSectionName(label);
		      }
		   } else if (selectedSectionId != esdid) {
			  return;
		   }
		} else if (type != 0x0c) {
		   return;
		}
		
		if (selectedSectionId == 0 || selectedSectionId != esdid) {
		   return;
		}
		
		ConstantSpec constantSpec = new ConstantSpec();
		constantSpec.setSourceStmt(rec.getSTMT());
		constantSpec.setSourceLines(getSourceLines());
		constantSpec.setLabel(label);
		// The high bit of RELOC_FLAG marks a relocatable symbol.
		constantSpec.setRelocatable((rec.getRELOC_FLAG() & 0x80) != 0);
		constantSpec.setTypeAttr(rec.getATTR());
		
		// For a character symbol, the cast keeps only the low 8 bits of LOCTR, decoded as one
		// Cp1047 character; any other symbol stores LOCTR as an Integer.
		if (rec.getASM_TYPE().equals("C")) {
			byte[] b = new byte[1];
			b[0] = (byte)rec.getLOCTR();
			String s;
			try {
				s = new String(b, 0, 1, "Cp1047");
			} catch (UnsupportedEncodingException uce) {
				throw new RuntimeException(uce);  //can't happen
			}
			constantSpec.setValue(new Character(s.charAt(0)));  // one byte character string
		} else {
			constantSpec.setValue(new Integer(rec.getLOCTR()));
		}
		
		recordSpec.addElementSpec(constantSpec);
   }
	

	/**
	 * A SOURCE record with a higher STMT than the last one starts a new entry, and one with an
	 * equal or lower STMT goes to the end of the last entry's continuation chain. For example,
	 * STMT 5, 5, 6 gives entry 5 with one continuation, then entry 6. A DC/DS record attaches to
	 * the latest entry. A symbol record attaches by its STMT, which relies on entries existing for
	 * every statement from 1 upward.
	 */
	private ArrayList<ADataSourceRecord> readSourceRecords(ADataRecordReader reader) throws IOException {
		ADataRecord rec = null;
		ArrayList<ADataSourceRecord> sourceRecords = new ArrayList<ADataSourceRecord>();
 	    sourceRecords.add(null); // index 0 unused so that statement numbers index the list directly
 	    ADataSourceRecord sourceRec = null;
 	    ADataSymbolRecord symbolRec = null;
		while ((rec = reader.readRecord()) != null) {
		   if (rec.getRECTYPE() == ADataSourceRecord.ADATA_RECSOURCE) {
			  ADataSourceRecord nextSourceRec = new ADataSourceRecord(rec.getBytes());
			  if (sourceRec == null || nextSourceRec.getSTMT() > sourceRec.getSTMT()) {
				  sourceRec = nextSourceRec;
			      sourceRecords.add(sourceRec);
			  } else {
                  // Add to the existing record
				  ADataSourceRecord contRec = sourceRec;
					while (contRec.getContinuationRecord() != null) {
						contRec = contRec.getContinuationRecord();
					}
					contRec.setContinuationRecord(nextSourceRec);
			  }
		   } else if (rec.getRECTYPE() == ADataDCDSRecord.ADATA_RECDCDS) {
			  sourceRec.setDCDSRecord(new ADataDCDSRecord(rec.getBytes()));
		   } else if (rec.getRECTYPE() == 0x42) {
			  symbolRec = new ADataSymbolRecord(rec.getBytes());
			  sourceRec = sourceRecords.get(symbolRec.getSTMT());
			  sourceRec.setSymbolRecord(symbolRec);
	       }
		}
		return sourceRecords;
	}
	
	
	/**
	 * By default, takes the current entry plus every following entry up to the next one that has a
	 * DC/DS or symbol record. When comments precede declarations, it takes the entries after
	 * prevRecordIdx up to and including the current one, in file order, and then advances
	 * prevRecordIdx. For example, with prev 4 and current 7 it takes entries 5, 6 and 7; on the
	 * first call it takes only the current entry.
	 */
	private ArrayList<String> getSourceLines() {
		ArrayList<String> sourceLines = new ArrayList<String>();
		if (!commentsPrecedeDeclaration) {
			ADataSourceRecord sourceRec = sourceRecords.get(curRecordIdx);
			sourceLines.addAll(getSourceLines(sourceRec));
			for (int i = curRecordIdx + 1; i < sourceRecords.size(); i++) {
				sourceRec = sourceRecords.get(i);
			    if (sourceRec.getDCDSRecord() != null || sourceRec.getSymbolRecord() != null) {
			    	break;
			    }
			    sourceLines.addAll(getSourceLines(sourceRec));
			}
		} else {
			if (prevRecordIdx == 0) {
			   ADataSourceRecord sourceRec = sourceRecords.get(curRecordIdx);
			   sourceLines.addAll(getSourceLines(sourceRec));
			} else {
				for (int i = curRecordIdx; i > prevRecordIdx; i--) {
			      ADataSourceRecord sourceRec = sourceRecords.get(i);
			      // Inserting at the front while walking backward keeps the lines in file order.
			      sourceLines.addAll(0, getSourceLines(sourceRec));
				}
			}
			prevRecordIdx = curRecordIdx;
		}
		return sourceLines;
	}
	
	/**
	 * The entry's own line, then each continuation line, all scrubbed.
	 */
	private ArrayList<String> getSourceLines(ADataSourceRecord rec) {
		ArrayList<String> sourceLines = new ArrayList<String>();
		
		sourceLines.add(scrubSourceLine(rec.getSourceLine()));
		
		ADataSourceRecord crec = rec.getContinuationRecord();
		while (crec != null) {
			sourceLines.add(scrubSourceLine(crec.getSourceLine()));
			crec = crec.getContinuationRecord();
		}
		return sourceLines;
	}
	
	private void dumpSourceRecords(ArrayList<ADataSourceRecord> sourceRecords) throws IOException {
		// Flushed but not closed, so System.err stays open.
		PrintWriter wtr = new PrintWriter(System.err);
		try {
            for (int i = 1; i < sourceRecords.size(); i++) {
            	ADataSourceRecord rec = sourceRecords.get(i);
            	rec.dumpOn(wtr);
            	
            	ADataSourceRecord crec = rec.getContinuationRecord();
            	while (crec != null) {
            	   crec.dumpOn(wtr);
            	   crec = crec.getContinuationRecord();
            	}
            	
            	if (rec.getSymbolRecord() != null) {
            		rec.getSymbolRecord().dumpOn(wtr);
            	}
            	
            	if (rec.getDCDSRecord() != null) {
            		rec.getDCDSRecord().dumpOn(wtr);
            	}
            }
		} finally {
			wtr.flush();
		}
	}
	
  
   
	private static String scrubSourceLine(String sourceLine) {
	   if (sourceLine == null) {
		   return null;
	   }
	   if (sourceLine.length() > 72) {
		   sourceLine = sourceLine.substring(0, 72);
	   }
	   
	   // Change all slash star or star slash to '**' 
   	   sourceLine = sourceLine.replaceAll("(\\/\\*)|(\\*\\/)", "**"); 
	   
	   // Escape '@'
   	   sourceLine = sourceLine.replaceAll("@", "&#x0040;");
   	   	   
	   // Trim trailing white space
      sourceLine = sourceLine.replaceAll("\\s+$", "");

	   return sourceLine;
	}

	public String getSelectedSectionName() {
		return selectedSectionName;
	}

	/** 
	 * set the name of the section (csect or dsect) to generate a spec for
	 * @param selectedSectionName
	 */
	public void setSelectedSectionName(String selectedSectionName) {
		this.selectedSectionName = selectedSectionName;
	}

	/** 
	 * true to dump the SOURCE records
	 * @param dumpSourceRecords
	 */
	public void setDumpSourceRecords(boolean dumpSourceRecords) {
		this.dumpSourceRecords = dumpSourceRecords;
	}

	/** 
	 * true to take the source lines preceding a declaration as its source lines,
	 * false to take the lines following it
	 * @param commentsPrecedeDeclaration
	 */
	public void setCommentsPrecedeDeclaration(boolean commentsPrecedeDeclaration) {
		this.commentsPrecedeDeclaration = commentsPrecedeDeclaration;
	}

	public boolean supportsFixedPointExplicitLength() {
		return supportsFixedPointExplicitLength;
	}

	/**
	 * Setter despite its name; sets the flag that makeField reads.
	 */
	public void supportsFixedPointExplicitLength(
			boolean supportsFixedPointExplicitLength) {
		this.supportsFixedPointExplicitLength = supportsFixedPointExplicitLength;
	}

}
