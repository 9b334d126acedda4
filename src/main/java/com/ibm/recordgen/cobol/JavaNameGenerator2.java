package com.ibm.recordgen.cobol;

/**
 * JavaNameGenerator creates names for the generated Java objects.  This one
 * uses underscores and capital letters rather camel casing.
 *
 */
public class JavaNameGenerator2 extends JavaNameGenerator{

    static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor " +
        "5655-CI2 " +
        "(c) Copyright Sample Vendor " +
        "2005, 2017 All Rights Reserved. " +
        "US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted " +
        "by GSA ADP Schedule Contract " +
        "with Sample Vendor.";

    /**
     * Accessors keep the upper-case form, e.g. "CUST-NAME" gives "CUST_NAME". Class names stay
     * camel-cased from the base class.
     */
    @Override
    public String getJavaAccessorName(String cobolSymbol) {
        // get the name with the underscore style
        return super.getUppercasedUnderscoreDelimitedName(cobolSymbol);
    }

    /**
     * For example, "CUST-NAME" gives "cust_name".
     */
    @Override
    public String getJavaInstanceName(String cobolSymbol) {
        // get the name with the underscore style
        String accessorName = super.getUppercasedUnderscoreDelimitedName(cobolSymbol);
        // lower case it
       return accessorName.toLowerCase();
    }

}
