package com.ibm.recordgen.asm;

import java.util.ArrayList;

/**
 * One labeled element of a section (DSECT or CSECT): the statement that declares it and the
 * source lines that go with it.
 */
public class ElementSpec {

    private String label;
    private int sourceStmt;
    private ArrayList<String> sourceLines = new ArrayList<String>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSourceStmt() {
        return sourceStmt;
    }

    public void setSourceStmt(int sourceStmt) {
        this.sourceStmt = sourceStmt;
    }

    public ArrayList<String> getSourceLines() {
        return sourceLines;
    }

    public void setSourceLines(ArrayList<String> sourceLines) {
        this.sourceLines = sourceLines;
    }
}
