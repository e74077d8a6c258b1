/*
 * Loads numbered message texts from a language file and returns them with positional arguments
 * filled in. The constructor registers itself as the shared instance and at once runs
 * initLanguage. initLanguage first builds a label-to-id table from the int fields of
 * LanguageDictionary. It then reads the file line by line, skips comments and blanks, and stores
 * each label=value entry under the id its label maps to. get looks texts up by id and replaces
 * each %% marker in order with the next argument.
 */
package com.gb.ap4.common.language;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Hashtable;

public class Language{

    /**
     * Marker replaced by arguments in order; MISSINGPARAMCHARS fills any markers left once the
     * arguments run out.
     */
    private static String PARAMCHARS = "%%";
    private static String MISSINGPARAMCHARS = "??";
    private static Language xs_instance = null;

    private String x_langFile;
    private String x_langFileEncoding;

    /**
     * Static and rebuilt on every constructor call; keys are upper-cased LanguageDictionary field
     * names, so labels match regardless of case.
     */
    private static Hashtable dic; //id lookuptable for label search

    /**
     * Maps an Integer message id to its text; a label that appears twice in the file keeps the
     * later value.
     */
    private Hashtable x_messages = new Hashtable();

    public Language(String langFile, String langFileEncoding) {
        xs_instance = this;
        x_langFile = langFile;
        x_langFileEncoding = langFileEncoding;
        initLanguage();
    }

    public static Language getInstance(){
        // The default file name is relative, so it resolves against the process working directory.
        if (xs_instance == null)xs_instance = new Language("english.lng", "UTF8");
        return xs_instance;
    }

    public String get(int id){
        return get(id, new Object[0]);
    }

    public String get(int id, Object[] args){
        String text = (String) x_messages.get(new Integer(id));
        // An id with no loaded text yields a fallback string, never null.
        if (text == null) return "Unknow language message ID #"+id;
        if ((args == null) || (args.length == 0)) return text;
        text = insertParams(new String(text), args);
        return text;
    }

    /**
     * Example: text "Survey %% locked by %%" with args {"S1"} gives "Survey S1 locked by ??";
     * surplus arguments are ignored.
     */
    private String insertParams(String text, Object[] args) {
        int idx;
        int paramIdx = 0;
        while(true){
            idx = text.indexOf(PARAMCHARS);
            if (idx == -1) break; //all params inserted
            String lpart = text.substring(0, idx);
            String rpart = text.substring(idx + PARAMCHARS.length());
            if (paramIdx < args.length) {
                text = lpart + args[paramIdx] + rpart; //param added
            } else {
                text = lpart + MISSINGPARAMCHARS + rpart; //param lost
            }
            paramIdx++;
        }
        return text;
    }

    public void initLanguage(){
        initDictionary();

        String text;
        FileInputStream fis;
        InputStreamReader isr;
        BufferedReader br;
        int line = 0;
        try{
            File f = new File(x_langFile);
            // Any failure here, including a line without '=', is caught below and only printed, so
            // entries read before it stay loaded and the rest of the file is dropped.
            if (!f.exists()) throw new Exception("Language file '" + x_langFile + "' not exists");
            fis = new FileInputStream(f);
            // The stored encoding is passed here, so the file is decoded with the configured
            // charset.
            isr = new InputStreamReader(fis, x_langFileEncoding);
            br = new BufferedReader(isr);
            while((text = br.readLine()) != null) {
                line ++;
                text = prepareString(text);
                if (text == null) continue;
                addNewLngElement(text, line);
            }
            br.close();
            isr.close();
            fis.close();
        }catch(Exception ex) {
            System.err.println("Error during language initialisation: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    void addNewLngElement(String entry, int line) throws Exception{
        int idx = entry.indexOf('=');
        if (idx == -1) throw new Exception("Invalid language file. Error at line #" + line);
        String lbl = entry.substring(0, idx).trim();
        String val = entry.substring(idx + 1).trim();
        Integer id = findId(lbl);
        if (id == null){
            System.err.println("Label not found @ line #" + line);
            return;
        }
        x_messages.put(id, val);
    }

    String prepareString(String text){
        if (text == null) return text;
        text = text.trim();
        if ((text.startsWith(":")) || (text.startsWith("//")) || (text.length() == 0)) return null;
        return text.trim();
    }

    void initDictionary(){
        dic = new Hashtable();
        LanguageDictionary ld = new LanguageDictionary();
        Class cls = ld.getClass();
        try{
            Field[] ff = cls.getDeclaredFields();
            for(int i = 0; i < ff.length; i++){
                if (ff[i].getType() == int.class){
                    dic.put(ff[i].getName().toUpperCase(), new Integer(ff[i].getInt(ld)));
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    Integer findId(String val){
        Integer ret = (Integer) dic.get(val.toUpperCase());
        return ret;
    }
}
