package com.ibm.recordgen.cobol;

import com.ibm.jzos.fields.BigDecimalAccessor;
import com.ibm.jzos.fields.BigIntegerAccessor;
import com.ibm.jzos.fields.DoubleAccessor;
import com.ibm.jzos.fields.Field;
import com.ibm.jzos.fields.FloatAccessor;
import com.ibm.jzos.fields.IntAccessor;
import com.ibm.jzos.fields.LongAccessor;
import com.ibm.jzos.fields.StringField;

/**
 * This class does a set of translations to convert
 * a COBOL literal to a Java string that can be used to
 * initialize fields in a JZOS Record object. These initializers
 * can be used for VALUE clauses in RECORD objects.
 *
 * This class does not make any attempt to parse COBOL literals
 * into tokens. This is because COBOL and Java literals are
 * pretty similar.
 *
 * Differences between Java literals and COBOL.
 * 1) COBOL has apostrophe and double-apostrophe. Convert to C-style double quotes.
 * 2) COBOL has "ALL". Handle it.
 *
 */
public class Literal {

    static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor " +
        "5655-CI2 " +
        "(c) Copyright Sample Vendor " +
        "2007, 2017 All Rights Reserved. " +
        "US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted " +
        "by GSA ADP Schedule Contract " +
        "with Sample Vendor.";

    public static final char DOUBLE_QUOTE = '"';
    public static final char SINGLE_QUOTE = '\'';

    /**
     * Convert the COBOL literasl to Java code, use the field
     * to pick up special extra information for certain literals.
     * This goes against the purity of the parsing model, but a simple
     * lookahead lexer wouldn't reallly make things any easier.
     * @param valueClause the VALUE clause literal from a COBOL program.
     * @field the field object associated with the literal. This is used
     * to select between Literal Java types and provide padding as needed.
     */

    public static String toJavaCode(String valueClause, Field field) {
        // A null or empty clause yields "", but an unrecognized first character yields null.
        // Callers must tell the two apart.
        String returnVal = "";
        // Get a literal
        if(valueClause == null || valueClause.length() == 0) {
            returnVal = "";
        }
        // do the right thing based on the first character
        else {
            char first = valueClause.charAt(0);
            if(first == SINGLE_QUOTE || first == DOUBLE_QUOTE) {
                // A target of -1 never counts down to 0 and never allows a wrap, so the content is
                // copied exactly once.
                returnVal = fromLiteralString(valueClause,-1);
            }
            else if(Character.isLetter(first)) {
                returnVal = fromFigurativeLiteral(valueClause,field);
            }
            else if(Character.isDigit(first) || first == '+' || first == '-') {
                // Returns null if the field matches none of the accessor types handled there.
                returnVal = fromNumericLiteral(valueClause,field);
            }
            else {
                returnVal = null;
            }
        }
        return returnVal;
    }


    /**
     * We've seen number, so we assume this is just a okay.
     * We make sure that leading zeroes are stripped.
     * @field This field determines the way in which the number is treated.
     * we have to return the correct Java decoration for the Java objects.
     *
     * NOTE: We do not check for errors. The COBOL source is assumed to be
     * syntactically correct (and compilable).
     */
    private static String fromNumericLiteral(String number, Field field) {
        String returnVal = null;
        // For example, "-007" becomes "-7" and "+05" becomes "5", because a plus sign is dropped.
        // "0.5" is kept, and "000" becomes "0".
        number = stripLeadingZeros(number);

        // Big decimal or integer - use constructor
        if(field instanceof BigDecimalAccessor) {
            // Big types get a quoted string, so the value is not limited by Java literal ranges.
            returnVal = "new BigDecimal(\""+number+"\")";
        }
        else if(field instanceof BigIntegerAccessor) {
            returnVal = ("new BigInteger(\""+number+"\")");
        }
        // Int or double need no special decoration
        else if(field instanceof IntAccessor || field instanceof DoubleAccessor) {
            returnVal = number;
        }
        // Long needs an L
        else if(field instanceof LongAccessor) {
            // Without L, a value beyond int range would not compile as a long literal.
            returnVal = number+"L";
        }
        // Floats need a "F"
        else if(field instanceof FloatAccessor) {
            // An unsuffixed decimal is a double and cannot be assigned to a float without a cast.
            returnVal = number+"F";
        }
        return returnVal;
    }

    private static String stripLeadingZeros(String number) {

        if(number == null || number.length() == 0)
            return number;

        // Handle numbers with leading + or -
        char leadingSign = number.charAt(0);
        if(leadingSign == '+' || leadingSign == '-') {
            number = number.substring(1);
        }

        // strip all leading zeroes from the beginning of the number
        while(number.length() > 1 && number.charAt(0) == '0' && Character.isDigit(number.charAt(1))) {
            number = number.substring(1);
        }

        // Put back the sign if need be
        if(leadingSign == '-') {
            number = leadingSign+number;
        }

        return number;
    }

    /**
     * COBOL figurative literals are ALL, SPACE/SPACES, ZERO/ZEROS, ZEROES, HIGH-VALUES, LOW-VALUES
     * Convert them to StringField.makeString calls.
     */
    private static String fromFigurativeLiteral(String vc, Field field) {
        String returnVal;

        // The field's byte length sets the padded length of every figurative value. The field must
        // not be null here.
        int fieldLength = field.getByteLength();
        // Prefix matching covers both singular and plural forms, e.g. SPACE and SPACES. ZERO
        // likewise covers ZEROS and ZEROES.
        if(vc.startsWith("SPACE")) {
            returnVal = "StringField.makeString(" + fieldLength + ", ' ')";
        }
        else if(vc.startsWith("ZERO")) {
            if(field instanceof StringField) {
                returnVal = "StringField.makeString(" + fieldLength + ", '0')";
            }
            // else turn it into a numeric literal
            else {
                // Non-string fields get a numeric zero with the type's suffix, e.g. "0L".
                returnVal = fromNumericLiteral("0",field);
            }
        }
        else if(vc.startsWith("LOW-VALUE")) {
            // The doubled backslash makes the generated source contain the char literal '\0'.
            returnVal = "StringField.makeString(" + fieldLength + ", '\\0')";
        }
        else if(vc.startsWith("HIGH-VALUE")) {
            returnVal = "StringField.makeString(" + fieldLength + ", StringField.HIGH_VALUE)";
        }
        // ALL anything is just reprocessed without the ALL
        else if(vc.startsWith("ALL")) {
            // For example, "ALL 'AB'" is reduced to "'AB'" and repeated to the field length. "ALL
            // SPACES" recurses as "SPACES".
            vc = vc.substring(3).trim();
            char first = vc.charAt(0);
            if(first == SINGLE_QUOTE || first == DOUBLE_QUOTE) {
                returnVal = fromLiteralString(vc,fieldLength);
            }
            else {
                returnVal = fromFigurativeLiteral(vc,field);
            }
        }
        else {
            returnVal = null;
        }

        return returnVal;
    }

    /**
     * Convert COBOL strings into Java strings. A positive targetLength
     * repeats the content until that many characters are copied.
     */
    private static String fromLiteralString(String cobol, int targetLength) {
        StringBuffer sb = new StringBuffer();
        char delimiter = cobol.charAt(0);

        // Strip first character and find the end. We
        // replace the single quotes with double quotes.
        if(cobol.charAt(0) == SINGLE_QUOTE) {
            // Swapping the quote kinds makes the delimiters double quotes. An embedded double
            // quote becomes an apostrophe here, and is written back as \" below.
            cobol = reverseQuotes(cobol);
        }
        // endpos is the closing delimiter, and pos starts past the opening one.
        int endpos = cobol.length()-1;
        int pos = 1;

        // copies until the string ends. replicates until the field fills up
        sb.append(DOUBLE_QUOTE);
        int left = targetLength;
        // An empty literal such as '' has endpos 1, so the loop body never runs and "" is
        // returned.
        while(pos < endpos && left != 0) {
            char ch = cobol.charAt(pos);
            // A doubled delimiter is COBOL's escape for one delimiter. It is written as ' or \",
            // the second one is skipped, and it counts as one character.
            if(ch == DOUBLE_QUOTE) {
                if(delimiter == DOUBLE_QUOTE) {
                    sb.append('\\');
                }
                sb.append(delimiter);
                ++pos;
            }
            else if(ch == SINGLE_QUOTE && delimiter == SINGLE_QUOTE) {
                sb.append('\\');
                sb.append(DOUBLE_QUOTE);
            }
            else if(ch == '\\') {
                // A Java string needs a backslash doubled.
                sb.append('\\');
                sb.append('\\');
            }
            else {
                sb.append(ch);
            }
            left--;
            ++pos;
            // For example, ALL 'AB' on a 5-byte field gives "ABABA". Each time the content runs
            // out while characters are still owed, copying restarts at the first content
            // character.
            if(pos == endpos && left > 0) {
                pos = 1; // wrap around - do it again
            }
        }
        sb.append(DOUBLE_QUOTE);

        return sb.toString();
    }

    /**
     * Reverse SINGLE_QUOTE and DOUBLE_QUOTE in a string.
     */
    private static String reverseQuotes(String str) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if(ch == SINGLE_QUOTE) {
                sb.append(DOUBLE_QUOTE);
            }
            else if(ch == DOUBLE_QUOTE) {
                sb.append(SINGLE_QUOTE);
            }
            else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
