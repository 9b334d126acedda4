package com.ibm.recordgen.cobol;

import java.util.StringTokenizer;

/**
 * JavaNameGenerator creates names for the generated Java objects.  Generically,
 * dashes in the names are replaced with camel-casing.  You should subclass
 * JavaNameGenerator if you want to set different policies.
 *
 * @see JavaNameGenerator2
 */
public class JavaNameGenerator {

    static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor " +
        "5655-CI2 " +
        "(c) Copyright Sample Vendor " +
        "2007, 2017 All Rights Reserved. " +
        "US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted " +
        "by GSA ADP Schedule Contract " +
        "with Sample Vendor.";

    /**
     * Return the string placed between the names of nested levels.
     */
    public String getLevelSeparatorString() {
        // Appended between the names of nested levels.
        return "_In_";
    }

    /**
     * Return the name of the class that maps a particular Cobol data name.
     */
    public String getJavaClassName(String cobolSymbol) {
        return getCamelCasedName(cobolSymbol, true);
    }

    /**
     * Return the name of the method that accesses the field/group
     * associated with a Cobol data name.
     */
    public String getJavaAccessorName(String cobolSymbol) {
        return getCamelCasedName(cobolSymbol, true);
    }

    /**
     * Return the name or instance used to access instances of a particular generated class.
     */
    public String getJavaInstanceName(String cobolSymbol) {
        return getCamelCasedName(cobolSymbol, false);
    }

    /**
     * Return name to use in generating static offsets. This is the name of a
     * public static field in a public class as a reference value for generated
     * accessor methods.
     *
     * @param cobolSymbol A Cobol symbol
     * @return The name of the generated static field
     */
    public String getJavaStaticName(String cobolSymbol) {
        return getUppercasedUnderscoreDelimitedName(cobolSymbol);
    }

    /**
     * Replaces '-' with uppercased word breaks.
     */
    protected String getCamelCasedName(String cobolSymbol, boolean upperFirst) {
        // Create camel cased names
        StringTokenizer strtok = new StringTokenizer(cobolSymbol, "-");
        // StringTokenizer drops empty tokens, so leading, trailing or doubled dashes add nothing.
        // An empty symbol gives "". For example, "CUST-NAME" gives "CustName" with upperFirst true
        // and "custName" with false.
        StringBuffer sb = new StringBuffer();
        while (strtok.hasMoreTokens()) {
            String tok = strtok.nextToken();
            // Only the first token is fully lowercased. The flag then flips, so every later token
            // is capitalized.
            if (!upperFirst) {
                sb.append(tok.toLowerCase());
                upperFirst = true;
                continue;
            }
            // Each token is non-empty because of the tokenizer, so charAt(0) is always in range.
            sb.append(Character.toUpperCase(tok.charAt(0)));
            sb.append(tok.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * Returns a name which is a set of upcased words
     * separated by underscores
     */
    protected String getUppercasedUnderscoreDelimitedName(String str) {
        // For example, "CUST-NAME" gives "CUST_NAME". An underscore goes only between tokens,
        // never at either end.
        StringTokenizer strtok = new StringTokenizer(str, "-");
        StringBuffer sb = new StringBuffer();
        while (strtok.hasMoreTokens()) {
            String tok = strtok.nextToken();
            sb.append(tok.toUpperCase());
            if (strtok.hasMoreTokens()) {
                sb.append("_");
            }
        }
        return sb.toString();
    }
}
