package com.gb.ap4.common.util;

import com.gb.ap4.common.StrConversionEnv;

import java.util.Vector;

/**
 * Provides some utility functions for string handling.
 *
 */
public class StrUtil {
    public StrUtil() {
    }

    /**
     * Delegates to the client conversion environment, so the byte encoding is whatever SCE_CLIENT
     * applies.
     */
    public static byte[] getBytes(String str){
        return StrConversionEnv.SCE_CLIENT.getBytes(str);
    }

    /**
     * Returns a copy of a string. The method just takes (with the java API) an internally
     * copy of the string and returns it to the caller.
     *
     * @param str The string to copy.
     * @return    The copy of the string.
     */
    public static String copyString(String str){
        // A null input gives null back rather than an empty string.
        if(str==null){
            return null;
        }
        return new String(str);
    }

    /**
     * Converts a char array into a string with the same content.
     *
     * @param data  The data to convert.
     * @return      The String representation of the data.
     */
    public static String getString(char[] data){
        return new String(data);
    }

/**
 * Converts a byte array into a string with the same content, using the
 * client string conversion environment.
 *
 * @param data                  The data to convert.
 * @return                      The String representation of the data.
 */
public static String getString(byte[] data){
    // A null array gives an empty string, never null, so callers can append the result directly.
    if(data==null){
        return "";
    }
    return getString(data,0,data.length);
}

/**
 * Converts a byte array into a string with the same content, using the
 * client string conversion environment.
 *
 * @param data                  The data to convert.
 * @param offset				The offset in the data where to begin conversion.
 * @param len					The length of the data to convert.
 * @return                      The String representation of the data.
 */
public static String getString(byte[] data, int offset, int len){
    return StrConversionEnv.SCE_CLIENT.getString(data,offset,len);
}

/**
 * Escapes any characters in the param string necessary for embedding in
 * XML, and returns the escaped string.
 *
 * @param data The string to escape.
 * @return     The escaped string.
 */
public static String escapeXml(String data) {
    // A null argument throws NullPointerException here. The buffer starts at twice the input
    // length because the escapes make the output longer than the input.
    char[] c = new char[data.length()];
    StringBuffer sb = new StringBuffer(c.length * 2);
    data.getChars(0, data.length(), c, 0);
    for (int i = 0; i < c.length; ++i) {
        // Control chars 0 to 31 become a numeric reference "&#x" plus two hex digits from
        // Util.int2hex plus ";". Every other char except '<' and '&' is copied unchanged.
        if (c[i] >= 0 && c[i] < 32) {
            sb.append("&#x").append(Util.int2hex((int)c[i], 2)).append(';');
        } else if (c[i] == '<') {
            sb.append("&lt;");
        } else if (c[i] == '&') {
            sb.append("&amp;");
        } else {
            sb.append(c[i]);
        }
    }
    return sb.toString();
}

/**
 * Checks if a string contains any data that requires a CDATA section with
 * respect to support by Output Convertors. This means the method checks
 * for control chars.
 *
 * @param str The string to check.
 * @return    True if <code>str</code> contains any data which requires CDATA
 *            embedding in XML data.
 */
public static boolean isRequiredCdata(String str) {
    if (str == null) {
        return false;
    }
    // Uses the same 0 to 31 control range that escapeXml turns into numeric references.
    for (int i = 0; i < str.length(); ++i) {
        char c = str.charAt(i);
        if (c >= 0 && c < 32) {
            return true;
        }
    }
    return false;
}

/**
 * Returns a substring of a string no longer than a specified length.
 * If the specified string is longer than maxLen, it is cut off after maxLen
 * characters. The method will not try to shorten a string at blanks
 * or any other characters.
 *
 * @param str The string to cut.
 * @param maxLen The maximum length of the string to return.
 * @return A string with not more than maxLen characters.
 */
public static String getLimitString(String str, int maxLen) {
    if(str == null)
        return null;

    // A string of exactly maxLen chars is returned as is. A negative maxLen on a non-null string
    // throws StringIndexOutOfBoundsException.
    return (str.length()<maxLen?str:str.substring(0,maxLen));
}

/**
 * Checks if a string contains only chars like a-z, A-Z, _, 0-9.
 *
 * @param str 					The string to check
 * @param firstChasIsAlphaOrUnderscore If true the first character of the string must be (a-z,A-Z,_)
 * @return true					If the string contains only valid chars
 */
public static boolean isAlphaNumericUnderscoreString(String str, boolean firstChasIsAlphaOrUnderscore){
    // Null and empty strings are both rejected.
    if(str == null || str.length() < 1)	return false;
    char cs[] = new char[str.length()];
    str.getChars(0,str.length(),cs,0);

    for(int i = 0; i<cs.length; i++){
        // The first char gets this extra letter-or-underscore test, and the loop body below still
        // checks it as well. Character.isLetter accepts any Unicode letter, not only a-z.
        if(i == 0 && firstChasIsAlphaOrUnderscore){
            if(!Character.isLetter(cs[i]) && cs[i] != '_')	return false;
        }
        if(!Character.isLetterOrDigit(cs[i]) && cs[i] != '_'){
            return false;
        }
    }
    return true;
}

/**
 * Replaces all invalid characters in string <tt>str</tt> with character <tt>newchar</tt>
 *
 * @param str the string in which the caracters should be replaced
 * @param newchar the new character which will be inserted at all invalid places
 * @return a string in which all invalid characters are replaced by character 'newchar'.
 */
public static String replaceInvalidCharacters(String str, char newchar) {
    if (str == null || str.length() < 1)
        return str;

    char cs[] = new char[str.length()];
    str.getChars(0, str.length(), cs, 0);

    // Each rejected char is replaced one for one, so the result keeps the input length. Unicode
    // letters and digits count as valid.
    for (int i = 0; i < cs.length; i++)
        if (!Character.isLetterOrDigit(cs[i]) && cs[i] != '_')
            cs[i] = newchar;

    return new String(cs);
}

/**
 * removes all chars except letters, digits and underscores from a string
 *
 * @param name string with or without the chars
 * @return string without non letter/digit/underscore chars
 */
public static String removeNonAlphanumericUnderscoreChars(String name){
    if(name == null)
        return name;
    StringBuffer ret = new StringBuffer(name.length());
    char[] cs = new char[name.length()];
    name.getChars(0,name.length(),cs,0);
    for(int i = 0; i<cs.length; i++){
        // Dropped chars shrink the result, which can be an empty string.
        if ((Character.isLetterOrDigit(cs[i]) || cs[i] == '_'))
            ret.append(cs[i]);
    }
    return ret.toString();
}
/**
 * Parses string and extracts all new lines.
 *
 * @param str 				String to be parsed.
 * @return Vector 		Extracted lines in vector (lines can be empty).
 */
public static Vector parseMultiline(String str){
    Vector ret = new Vector();
    int idx = 0, newIdx;
    String tmp;
    // A null input throws NullPointerException. An empty input gives an empty Vector.
    while((newIdx=str.indexOf('\n',idx))!=-1){
        // trim() also strips a '\r' before the '\n', so CRLF text yields clean lines.
        tmp = str.substring(idx,newIdx).trim();
        ret.add(tmp);
        idx = newIdx+1;
    }
    // A trailing '\n' adds no empty final entry, but blank lines in between do appear as "".
    if(idx<str.length()){
        tmp = str.substring(idx).trim();
        ret.add(tmp);
    }
    return ret;
}

/**
 * Converts a string into SSS form: quotes, opening braces and control chars
 * are written as their hex code in braces, e.g. <code>{22}</code>.
 *
 * @param str The string to convert.
 * @return    The converted string, or an empty string for <code>null</code>.
 */
public static String convertString2SSSString(String str) {

    if(str==null) {
        return "";
    }

    char[] data = str.toCharArray();

    StringBuffer sbRet = new StringBuffer();

    for(int i = 0 ; i < data.length; i++){

        // The quote becomes "{22}" and a literal '{' becomes "{{}", so every '{' in the output
        // opens an escape. For example, "a\"b" becomes "a{22}b".
        if(data[i]=='"') {
            sbRet.append("{22}");
        }
        else if(data[i]=='{') {
            sbRet.append("{{}");
        }
        else if(data[i]<32 && data[i]>=0) {
            // toHexString gives lowercase hex without padding, so values below 16 get a leading
            // zero. For example, newline (10) becomes "{0a}".
            String hstr = Integer.toHexString(data[i]);
            if(data[i]<16){
                hstr = "0"+hstr;
            }
            sbRet.append("{");
            sbRet.append(hstr);
            sbRet.append("}");
        }
        else {
            sbRet.append(data[i]);
        }
    }

    return sbRet.toString();
}

/**
 * Converts a string into a string for a CSV file.
 *
 * @param str The string to convert.
 * @return    The <code>str</code> converted to satisfy CSV conventions.
 */
public static String convertString2CSVString(String str) {
    StringBuffer sbRet = new StringBuffer();

    if (str == null) {
        return "";
    }
    char[] data = str.toCharArray();
    for (int i = 0; i < data.length; ++i) {
        // Quotes are doubled per CSV convention. Surrounding quotes are not added here.
        if (data[i] == '"') {
            sbRet.append("\"\"");
        }
        else if (data[i] < 32) {
            sbRet.append(' ');
        }
        else {
            sbRet.append(data[i]);
        }
    }
    return sbRet.toString();
}

/**
 * Adjusts a string to the given len by filling with blanks if the string is
 * shorter than the given len. If the string is too long, it is cut off
 * to 'len' characters.
 *
 * @param  str The String to adjust.
 * @param  len The desired len of the String.
 * @return     The adjusted String.
 */
public static String adjustString(String str, int len) {
    // 0x20 is the ASCII space.
    return adjustString(str, len, (byte) 0x20); // space
}

/**
 * Adjusts a string to the given len by filling with the given byte if the
 * string is shorter than the given len. If the string is too long, it is
 * cut off to 'len' characters.
 *
 * @param  str        The String to adjust.
 * @param  len        The desired len of the String.
 * @param  char2add   The byte to fill, if the length of the String has to be
 *                    increased. Only ASCII chars are allowed.
 * @return            The adjusted String.
 */
public static String adjustString(String str, int len, byte char2add) {
    // A null str throws NullPointerException, and a negative len throws in substring.
    int toAdd = len - str.length();
    if (toAdd == 0) {
        return str;
    }
    if (toAdd < 0) {
        return str.substring(0, len);
    }

    StringBuffer sb = new StringBuffer(str);
    while (sb.length() < len) {
        sb.append((char)char2add);
    }
    return sb.toString();
}

/**
 * Adjusts a numeric string to the given len by filling with leading zeros if the
 * string is shorter than the given len. If the string is too long, it is
 * cut off to 'len' characters.
 *
 * @param  str The numeric String to adjust.
 * @param  len The desired len of the String.
 * @return     The adjusted numeric string.
 */
public static String adjustNumericString(String str, int len) {
    // Zeros go on the left, so ("42", 5) gives "00042". Cutting keeps the leading chars, so
    // ("12345", 3) gives "123".
    int toAdd = len - str.length();
    if (toAdd == 0) {
        return str;
    }
    if (toAdd < 0) {
        return str.substring(0, len);
    }

    StringBuffer sb = new StringBuffer(len * 2);
    for (; toAdd != 0; --toAdd) {
        sb.append('0');
    }
    sb.append(str);
    return sb.toString();
}

/**
 * A null input gives 0. Non-numeric text throws NumberFormatException.
 */
public static int getInt(String s){
    if(s != null) {
        return Integer.parseInt(s);
    } else {
        return 0;
    }
}

/**
 * A null input gives 0. Non-numeric text throws NumberFormatException.
 */
public static long getLong(String s){
    if(s != null){
        return Long.parseLong(s);
    } else {
        return 0;
    }
}

public static boolean isEmpty(String str) {
    return str == null || str.isEmpty();
}

/**
 * The declared type is Object, but the value returned is always a String.
 */
public static Object getValidString(String str) {
    return str != null ? str : "";
}

}
