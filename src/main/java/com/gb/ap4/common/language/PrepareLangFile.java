/*
 * Command-line tool that turns a plain list of messages into a language file and a matching Java
 * source for LanguageDictionary. Each trimmed source line becomes a label=text entry and an int
 * constant whose value is that line's number. prepareLbl derives the labels and keeps them unique
 * through a shared table. The source file and the language file use the charset given as the
 * fourth argument; the Java source goes through a FileWriter with the platform default encoding.
 */
package com.gb.ap4.common.language;

import com.gb.ap4.common.util.TimeUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

public class PrepareLangFile{

    public static void main(String[] args){
        // Any argument count other than four prints usage and exits with status 0.
        if (args.length != 4){
            System.out.println("PrepareLangFile <src file> <lng file> <java src> <charsetname>");
            System.exit(0);
        }

        try{
            String text;
            int lineno = 0;
            Hashtable labels = new Hashtable();

            FileInputStream fis = new FileInputStream(args[0]);
            InputStreamReader isr = new InputStreamReader(fis, args[3]);
            BufferedReader br = new BufferedReader(isr);
            FileOutputStream fos1 = new FileOutputStream(args[1]);
            OutputStreamWriter osw = new OutputStreamWriter(fos1, args[3]);
            FileWriter fwsrc = new FileWriter(args[2]);
            outsrcheader(fwsrc);
            // Both outputs start with a line beginning "//", which Language.prepareString skips
            // when loading.
            fwsrc.write("//SRC file : " + args[0] + ". Compiled on : " + TimeUtil.getDateTimeString() + "\r\n");
            osw.write("//SRC file : " + args[0] + ". Compiled on : " + TimeUtil.getDateTimeString() + "\r\n");

            while((text = br.readLine()) != null){
                lineno ++;
                text = text.trim();
                String lbl = prepareLbl(labels, text);
                osw.write(lbl + "=" + text + "\r\n");
                // Blank source lines still consume a number and produce a constant, so values stay
                // equal to source line numbers.
                fwsrc.write("  public static final int " + lbl + " = " + lineno + ";\r\n");
            }
            osw.flush();
            fos1.flush();
            osw.close();
            fos1.close();
            outsrcfooter(fwsrc);
            fwsrc.flush();
            fwsrc.close();
            br.close();
            isr.close();
            fis.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Upper-cases the text and replaces every character not allowed in a Java identifier with '_'.
     * It prefixes '_' when the first character cannot start an identifier, or uses '__' for empty
     * text. Example: "1 file found" becomes "_1_FILE_FOUND", and a second identical line becomes
     * "_1_FILE_FOUND_1". If suffixes 1 to 999 are all taken, the loop ends at 1000 and that suffix
     * is used unchecked.
     */
    static String prepareLbl(Hashtable labels, String text){
        char[] ch = text.toUpperCase().toCharArray();
        int i;
        for(i = 0; i < ch.length; i++){
            if (!Character.isJavaIdentifierPart(ch[i])){
                ch[i] = '_';
            }
        }
        text = new String(ch);
        if (ch.length == 0 || !Character.isJavaIdentifierStart(ch[0])){
            text = (ch.length == 0 ? "__" : "_") + text;
        }
        if (labels.get(text) != null){
            for(i = 1; i < 1000; i ++){
                if (labels.get(text+"_"+i) == null) break;
            }
            text = text + "_" + i;
        }
        labels.put(text, "");
        return text;
    }

    static void outsrcheader(FileWriter fwsrc) throws Exception{
        fwsrc.write("package com.gb.ap4.common.language;\r\n");
        fwsrc.write("\r\n");
        fwsrc.write("/**\r\n");
        fwsrc.write(" * <p>Title: Access Point</p>\r\n");
        fwsrc.write(" *\r\n");
        fwsrc.write(" * <p>Description: Access Point Wolverine</p>\r\n");
        fwsrc.write(" *\r\n");
        fwsrc.write(" * <p>Copyright: Copyright (c) Example Corp 2003-2005</p>\r\n");
        fwsrc.write(" *\r\n");
        fwsrc.write(" * <p>Company: Example Corp</p>\r\n");
        fwsrc.write(" *\r\n");
        fwsrc.write(" * @author not attributable\r\n");
        fwsrc.write(" * @version 4.1\r\n");
        fwsrc.write(" */\r\n\r\n");
        fwsrc.write("public class LanguageDictionary{\r\n\r\n");
    }

    static void outsrcfooter(FileWriter fwsrc) throws Exception{
        fwsrc.write("\r\n}\r\n");
    }


}
