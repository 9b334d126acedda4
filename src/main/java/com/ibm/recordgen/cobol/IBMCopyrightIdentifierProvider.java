package com.ibm.recordgen.cobol;

/**
 * Holds the copyright text that the record spec classes take as their own COPYRIGHT.
 */
public interface IBMCopyrightIdentifierProvider {
    String COPYRIGHT =
        "Licensed Materials - Property of Example Corp. " + //$NON-NLS-1$
        "5655-CI2 (c) Copyright Example Corp. 2007, 2017 All Rights Reserved. " + //$NON-NLS-1$
        "US Government Users Restricted Rights - Use, duplication or " + //$NON-NLS-1$
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$
}
