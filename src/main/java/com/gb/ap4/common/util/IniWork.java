/*
 * Loads an INI-style text file into a flat Properties map whose keys are "section::name", and
 * records each section header in the order met. Reading happens once, in the constructor; the
 * typed getters then look up those composite keys and fall back to a caller default when a value
 * is missing, empty or unparsable. The static saver writes such a map back out as sections,
 * URL-encoding every value, so the file reads back as the same strings only when the loader is
 * asked to URL-decode.
 */
package com.gb.ap4.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class IniWork {

    private String x_originalFilename;
    private Properties x_prop;
    private Vector x_sectionName;
    /**
     * Charset name used for URL encoding and decoding only. The constructor replaces a null value
     * with Cp1252; file bytes themselves are read and written with the platform default charset.
     */
    private static String defaultEncoding = System.getProperty("file.encoding");
    /**
     * Set to true only after every line has been parsed without an exception.
     */
    private boolean x_propReaded = false;

    public IniWork(String fn) {
        this(fn, false);
    }

    public IniWork(String fn, boolean urlDecodeValues) {
        x_originalFilename = fn;
   
        x_prop = new Properties();
        if (defaultEncoding == null) {
            defaultEncoding ="Cp1252";

        }

        x_sectionName = new Vector();

        // Keys read before any header get the empty section, for example "::name".
        BufferedReader br = null;
        String cur_prefix = "";
        try {
            // Any exception from here on, including a header line without ']', leaves the flag
            // false but keeps the keys already stored.
            InputStreamReader isr = new InputStreamReader(new FileInputStream(fn));
            br = new BufferedReader(isr);

            String str = "";
            while ((str = br.readLine()) != null) {
                str = prepareString(str);

                if ((str == null) || (str.equals("")))
                {
                    continue;
                }

                // Only a line that starts with '[' is a header; its name is the text up to the
                // first ']', so "[db] x" gives section "db".
                if (str.indexOf("[") == 0) {
                    cur_prefix = str.substring(1, str.indexOf("]"));
                    // Each header is appended, so a repeated header is listed twice while its keys
                    // merge into one section.
                    x_sectionName.add(cur_prefix);

                    continue;
                }

                int idx = str.indexOf('=');
                if (idx == -1) {
                    // A line without '=' is stored as a key with an empty value.
                    x_prop.setProperty(cur_prefix + "::" + str.trim(), "");
                    continue;
                }

                // Splitting at the first '=' keeps later '=' signs in the value, so "a=b=c" stores
                // "b=c" under name "a".
                String name = str.substring(0, idx).trim();
                String value = str.substring(idx + 1).trim();
                if (urlDecodeValues) {
                    value = URLDecoder.decode(value, defaultEncoding);
                }
                x_prop.setProperty(cur_prefix + "::" + name, value);
            }

            x_propReaded = true;
            br.close();
            isr.close();
        } catch (Exception e) {
            x_propReaded = false;
        }
    }

    public int getPropertiesCount() {
        return x_prop.size();
    }

    public boolean isPropertiesReaded() {
        return x_propReaded;
    }

    protected static String prepareString(String s) {
        s = s.trim();
        return s;
    }

    /**
     * Key order is sorted, so every "section::" key sits together and each header is written once;
     * for example "db::host" with "a b" becomes "[db]" followed by "host=a+b". A key without "::"
     * makes substring throw, and that is rethrown unchecked with the file name.
     */
    public static void saveProperties(Properties prop,
                                      String fn) {

        BufferedWriter bw = null;
        String cur_prefix = "";

        try {
            FileOutputStream fos = new FileOutputStream(fn);

            OutputStreamWriter osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
            Enumeration nam = prop.propertyNames();

            Vector v = new Vector();
            while (nam.hasMoreElements()) {
                v.add(nam.nextElement());
            }
            Collections.sort(v);

            for (int i = 0; i < v.size(); i++) {
                String str = (String) v.elementAt(i);
                String prefix = str.substring(0, str.indexOf("::"));

                if (!prefix.equals(cur_prefix)) {
                    // A blank line separates a new section from the previous one, but none comes
                    // before the first header.
                    if (!cur_prefix.equals("")) {
                        bw.newLine();
                    }
                    cur_prefix = prefix;
                    bw.write("[" + cur_prefix + "]", 0, cur_prefix.length() + 2);
                    bw.newLine();
                }

                String names = str.substring(str.indexOf("::") + 2);
                bw.write(names + "=", 0, names.length() + 1);

                String val = prop.getProperty(str);
                val=URLEncoder.encode(val,defaultEncoding);
                bw.write(val, 0, val.length());
                bw.newLine();
            }

            bw.flush();
            fos.flush();
            fos.close();

        } catch (Exception e) {
            throw new RuntimeException("Unable to save " + fn + ": " + e.getMessage(), e);
        }
    }

    public boolean isPropertyExists(String section, String prop) {
        return (x_prop.getProperty(section + "::" + prop) !=
                null);
    }

    /**
     * An empty stored value counts as absent only when a non-null default is given; with a null
     * default it comes back as "".
     */
    public String getStringProperties(String section, String prop, String defaultValue) {

        String ret = x_prop.getProperty(section + "::" + prop, defaultValue);
        if ((defaultValue != null) &&
            ((ret == null) ||
             (ret.length() == 0))) {
            return defaultValue;
        }

        return ret;
    }

    public String getStringProperties(String section, String prop) {

        return getStringProperties(section, prop, null);
    }

    public int getIntProperties(String section, String prop) {
        return getIntProperties(section, prop, 0);
    }

    public int getIntProperties(String section, String prop, int defaultValue) {

        // Missing, empty ("" fails parseInt) or non-numeric values all give the default.
        String str = getStringProperties(section, prop, null);

        if (str == null) {
            return defaultValue;
        }

        int ret = 0;
        try {
            ret = Integer.parseInt(str);
        } catch (Exception ex) {
            ret = defaultValue;
        }

        return ret;
    }

    public long getLongProperties(String section, String prop) {
        return getLongProperties(section, prop, 0);
    }

    public long getLongProperties(String section, String prop, long defaultValue) {

        String str = getStringProperties(section, prop, null);

        if (str == null) {
            return defaultValue;
        }

        long ret = 0;
        try {
            ret = Long.parseLong(str);
        } catch (Exception ex) {
            ret = defaultValue;
        }

        return ret;
    }

    public boolean getBooleanProperties(String section, String prop) {

        String str = getStringProperties(section, prop);

        boolean ret = false;
        try {
            // Only a case-insensitive "true" gives true; null or any other text gives false.
            ret = Boolean.valueOf(str).booleanValue();
        } catch (Exception ex) {
            ret = false;
        }

        return ret;
    }

    public String getOriginalFileName() {
        return x_originalFilename;
    }

    @Override
    public String toString() {
        // Lines are "key = value", sorted as whole strings and ended with CRLF.
        StringBuffer sb = new StringBuffer(1 << 10);

        Enumeration en = x_prop.keys();
        Vector v = new Vector();
        while (en.hasMoreElements()) {
            Object key = en.nextElement();
            Object value = x_prop.get(key);
            v.add(key + " = " + value);
        }
        Collections.sort(v);
        Iterator it = v.iterator();
        while (it.hasNext()) {
            String value = (String) it.next();
            sb.append(value).append("\r\n");
        }

        return sb.toString();
    }

    public Properties getPropertiesBySectionName(String sectionName) {
        // Appending "::" makes section "db" match "db::x" but not "dbx::x"; the returned keys have
        // the prefix removed.
        String str2compare = sectionName + "::";
        Properties ret = new Properties();

        Enumeration en = x_prop.keys();
        while (en.hasMoreElements()) {
            String key = (String) en.nextElement();

            if (!key.startsWith(str2compare)) {
                continue;
            }

            ret.setProperty(key.substring(str2compare.length()),
                            (String) x_prop.get(key));
        }
        return ret;
    }

    /**
     * Checks the recorded headers, so a section with a header but no keys still exists.
     */
    public boolean isSectionExists(String name) {

        for (int i = 0; i < x_sectionName.size(); i++) {
            String sname = (String) x_sectionName.elementAt(i);
            if (sname.equals(name)) {
                return true;
            }
        }

        return false;
    }

}
