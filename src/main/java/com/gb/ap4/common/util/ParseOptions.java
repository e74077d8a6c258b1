/*
 * Parses command-line style arguments against a space-separated option spec. A spec name ending in
 * '@' collects many values, one ending in '!' counts its occurrences, and any other takes one
 * value; positional values go to a list stored under the empty name. parseTokens walks the tokens
 * with a current target that a '-name' token switches and that falls back to the positional list
 * after a single value or a counter. Getters read results by name and share a per-option cursor,
 * so getFirstOptions should precede getNextOptions.
 */
package com.gb.ap4.common.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ParseOptions {

    /**
     * Keys are option names with the suffix removed; the empty name holds positional values.
     */
    Hashtable optionslist = new Hashtable();

    private class OneOptions {
        String name;
        /**
         * 0 marks a counter, 1 a single value, 2 a value list.
         */
        byte flag;
        int int_value;
        String str_value;
        Vector value;
        int idx_value = 0;

        private OneOptions(String optname) {
            // lastIndexOf equal to length-1 means the name ends with the marker; a marker anywhere
            // else leaves a single-value option.
            if (optname.lastIndexOf("@") == optname.length() - 1) {
                name = optname.substring(0, optname.length() - 1);
                flag = 2;
                value = new Vector();
            } else if (optname.lastIndexOf("!") == optname.length() - 1) {
                name = optname.substring(0, optname.length() - 1);
                flag = 0;
                int_value = 0;
            } else {
                name = optname;
                flag = 1;
            }
        }
    }

    public ParseOptions(String alovopt) {
        StringTokenizer toks = new StringTokenizer(alovopt, " ");
        while (toks.hasMoreTokens()) {
            String oname = toks.nextToken();
            OneOptions oo = new OneOptions(oname);
            optionslist.put(oo.name, oo);
        }

        // Added after the spec, so a spec entry with the empty name is replaced and positional
        // values always have a list.
        optionslist.put("", new OneOptions("@"));

    }

    public boolean parse(String[] opt) {
        Vector v = new Vector();
        for (int i = 0; i < opt.length; i++) {
            v.add(opt[i]);
        }

        return parseTokens(v.elements());
    }

    public boolean parse(String opt) {
        return parseTokens(new StringTokenizer(opt, " "));
    }

    private boolean parseTokens(Enumeration toks) {
        OneOptions oo = (OneOptions) optionslist.get("");
        while (toks.hasMoreElements()) {
            String value = (String) toks.nextElement();

            // A token starting with '@' names a file whose lines are joined by spaces and parsed
            // as more tokens; a missing file ends the process with status 1, and the nested parse
            // starts from the positional list, not the current option.
            if (value.indexOf("@") == 0) {
                FileInputStream is = null;
                String filename = value.substring(1);
                try {

                    is = new FileInputStream(filename);
                } catch (IOException e) {

                    System.err.println("File " + filename + " input error");
                    System.exit(1);
                }

                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                String tmps = "";
                String todo = "";
                while (tmps != null) {
                    try {
                        tmps = br.readLine();
                        if (tmps != null) {
                            todo += tmps + " ";
                        }
                    } catch (IOException e) {
                        tmps = null;
                    }
                }
                try {
                    is.close();
                } catch (IOException e) {
                }

                boolean ret = parse(todo);

                if (!ret) {
                    return ret;
                }

                continue;
            }

            if (value.indexOf("-") == 0) {

                value = value.substring(1);

                // An unknown name fails the whole parse. A counter adds one and hands back to the
                // positional list; any other option becomes the target of the following values.
                oo = (OneOptions) optionslist.get(value);
                if (oo == null) {

                    return false;
                }
                if (oo.flag == 0) {
                    oo.int_value++;
                    oo = (OneOptions) optionslist.get("");
                }
                continue;
            }

            if (oo == null) {

                return false;
            }

            // A list option stays the target, so "-f a b" adds both a and b to f until another '-'
            // token appears.
            if (oo.flag == 2) {
                oo.value.add(value);
                continue;
            }
            // A single-value option takes one value and hands back to the positional list: "-o x
            // y" sets o to x and adds y as positional, and repeating -o keeps the last value.
            if (oo.flag == 1) {
                oo.str_value = value;
                oo = (OneOptions) optionslist.get("");
            }
        }

        return true;
    }

    public int getFlagOptions(String o) {

        OneOptions oo = (OneOptions) optionslist.get(o);

        if (oo == null) {
            return 0;
        }

        return oo.int_value;
    }

    public String getFirstOptions(String o) {

        OneOptions oo = (OneOptions) optionslist.get(o);

        if (oo == null) {
            return null;
        }

        // Resets the cursor so a following getNextOptions call returns the second value.
        oo.idx_value = 0;

        if (oo.flag == 1) {
            return oo.str_value;
        }

        if (oo.value.size() == 0) {
            return null;
        }

        return (String) oo.value.elementAt(0);
    }

    public String getNextOptions(String o) {

        OneOptions oo = (OneOptions) optionslist.get(o);

        if (oo == null) {
            return null;
        }

        oo.idx_value++;

        if (oo.flag == 1) {

            // The cursor is 0 here only when coming from getOptions with num 0, so getNextOptions
            // after getFirstOptions returns null for a single value.
            if (oo.idx_value != 0) {
                return null;
            }

            return oo.str_value;
        }

        if (oo.idx_value >= oo.value.size()) {
            return null;
        }

        return (String) oo.value.elementAt(oo.idx_value);
    }

    public String getOptions(String o, int num) {

        OneOptions oo = (OneOptions) optionslist.get(o);

        if (oo == null) {
            return null;
        }

        // The cursor is set one below num and advanced by getNextOptions, so num is a zero-based
        // index: num 0 gives the first value.
        oo.idx_value = num - 1;

        return getNextOptions(o);
    }

    public int getNumValues(String o) {

        OneOptions oo = (OneOptions) optionslist.get(o);

        if (oo == null) {
            return 0;
        }

        if (oo.flag == 1) {
            return 1;
        }

        return oo.value.size();
    }

    public int getNumericOptions(String opname,
                                 int def) {
        String tmp = "";
        int ret = def;

        // Null, empty or non-integer text gives def: "-port 80" yields 80, "-port x" yields def.
        tmp = getFirstOptions(opname);

        if ((tmp == null) ||
            (tmp.equals(""))) {
            ret = def;
        } else {
            try {
                ret = Integer.valueOf(tmp).intValue();
            } catch (Exception e) {
                ret = def;
            }
        }

        return ret;
    }

    public String getStringOptions(String opname,
                                   String def) {

        String ret = "";
        ret = getFirstOptions(opname);

        // Empty text is treated like a missing value.
        if ((ret == null) ||
            (ret.equals(""))) {
            ret = def;
        }

        return ret;
    }
}
