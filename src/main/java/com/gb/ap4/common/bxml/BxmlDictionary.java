/*
 * Keeps a persistent two-way map between tag names and numeric ids, held in static fields shared
 * by all callers. read loads name=id pairs from a properties file, builds the reverse map and
 * finds the highest id. getId then resolves names, creating the next free id when allowed, and
 * getName resolves ids, inventing a placeholder name for unknown ones. save writes the map back
 * and regenerates from it a C header, a Java constant class, a SQL insert script and a
 * tab-separated definition file, all sorted by name. read must run before getName or save, which
 * use the maps it creates; getId can skip it only when new tags are refused.
 */
package com.gb.ap4.common.bxml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class BxmlDictionary{
    /**
     * These are relative names, so every file is read or written in the process working directory.
     */
    protected static String BXMLDICT_FILENAME="BxmlDict.ini";
    protected static String BXMLDICT__H_FILENAME="BxmlDict.h";
    protected static String BXMLDICT_DEFFILE="bxmldict.def";
    protected static String BXMLDICT_SQLDEFFILE="bxmldict.sql";
    protected static String BXMLDICT__JAVA_CLASS_FILENAME="BxmlC";
    protected static String BXMLDICT__JAVA_PACKAGE="com.gb.ap4.common.bxml";
    protected static String BXMLDICT__H_PREFFIX="_BD_";
    protected static String BXMLDICT__H_SUFFIX="_";
    protected static String BXMLDICT__JAVA_PREFFIX="BD_";
    protected static String BXMLDICT__JAVA_SUFFIX="";

    /**
     * Maps tag name to its id as decimal text; id2nameDic holds the same pairs reversed, and both
     * must be changed together.
     */
    protected static Properties dict;
    protected static Properties id2nameDic;
    /**
     * Highest id seen so far; a newly created tag always gets maxId+1, so ids in the file need not
     * be contiguous.
     */
    protected static int maxId=0;
    /**
     * Names loaded by read that no getId call has asked for yet; save(true) deletes whatever is
     * left here.
     */
    protected static Hashtable unusedprops;

    /**
     * A missing or unreadable file is only reported, leaving an empty dictionary so that ids start
     * again from 1.
     */
    public static Properties read(){
        dict=new Properties();
        maxId=0;
        try{
            dict.load(new FileInputStream(BXMLDICT_FILENAME));
        }catch(Exception ex){
            System.out.println("Exception when read Bxml dictionary file "+ex.getMessage());
        }
        id2nameDic=new Properties();
        unusedprops=new Hashtable();
        Enumeration en=dict.keys();
        while(en.hasMoreElements()){
            String key=(String)en.nextElement();
            String _id=dict.getProperty(key);
            // Every loaded entry starts out as unused until getId requests it.
            if(unusedprops!=null)unusedprops.put(key,_id);
            id2nameDic.setProperty(_id,key);
            // A non-numeric id throws NumberFormatException here, outside the try, so it escapes
            // from read.
            int newid=Integer.parseInt(_id);
            if(newid>maxId)maxId=newid;
        }
        return dict;
    }

    /**
     * Returns the id for a tag name; with noNewTags set, an unknown name throws instead of growing
     * the dictionary.
     */
    public static int getId(String propname,boolean noNewTags){
        String _id;
        // Without a loaded dictionary the generated class is consulted, which returns -1 for names
        // it lacks.
        if(dict==null && noNewTags){
          int iid=com.gb.ap4.common.bxml.BxmlC.getId(propname);
          if(iid==-1 && noNewTags)throw new RuntimeException("Unknown tag : "+propname);
          _id=""+iid;
        }else{
          _id=dict.getProperty(propname);
        }
        if(_id!=null){
            if(unusedprops!=null)unusedprops.remove(propname);
            return Integer.parseInt(_id);
        }
        if(noNewTags)throw new RuntimeException("Unknown tag : "+propname);
        // Example: with ids up to 120 loaded, the first unknown name gets 121 and is added to both
        // maps so save will persist it.
        maxId++;
        System.out.println("New ID created: "+propname+" -> "+maxId);
        dict.setProperty(propname,""+maxId);
        id2nameDic.setProperty(""+maxId,propname);
        return maxId;
    }

    /**
     * An unknown id such as "17" gets the name "UnknownTag_17", which is stored so later lookups
     * and save see the same pair.
     */
    public static String getName(String id){
      String name=id2nameDic.getProperty(id);
      if(name!=null)return name;
      name="UnknownTag_"+id;
      dict.setProperty(name,id);
      id2nameDic.setProperty(id,name);
      return name;
    }

    /**
     * When isPurge is true, entries never requested through getId since read are dropped before
     * anything is written.
     */
    public static void save(boolean isPurge){
        try{
            if(isPurge && unusedprops!=null){
              Enumeration enen=unusedprops.keys();
              while(enen.hasMoreElements()){
                String _uname=(String)enen.nextElement();
                String _uid=(String)unusedprops.get(_uname);
                System.out.println("Removing unused ID: "+_uname+" -> "+_uid);
                dict.remove(_uname);
                id2nameDic.remove(_uid);
              }
            }
            FileOutputStream fos=new FileOutputStream(BXMLDICT_FILENAME);
            dict.store(fos,"");
            fos.flush();
            fos.close();
            FileWriter fwsql=new FileWriter(BXMLDICT_SQLDEFFILE);
            FileWriter fw=new FileWriter(BXMLDICT__H_FILENAME);
            FileWriter fwj=new FileWriter(BXMLDICT__JAVA_CLASS_FILENAME+".java");
            FileWriter fwd=new FileWriter(BXMLDICT_DEFFILE);
            fw.write("#ifndef _BXML_DICTIONARY_\n");
            fw.write("#define _BXML_DICTIONARY_\n\n");
            fwj.write("package "+BXMLDICT__JAVA_PACKAGE+";\n");
            fwj.write("\nimport java.util.*;\n");
            fwj.write("\npublic class "+BXMLDICT__JAVA_CLASS_FILENAME+"{\n");
            Enumeration en=dict.keys();
            Vector v=new Vector();
            int maxLen=0;
            while(en.hasMoreElements()){
                String name=(String)en.nextElement();
                v.add(name);
                // Length of the header macro name, prefix and suffix included, used to line up the
                // id column.
                int len=name.length()+BXMLDICT__H_PREFFIX.length()+BXMLDICT__H_SUFFIX.length();
                if(len>maxLen)maxLen=len;
            }
            // column width in tab stops for aligning the header defines
            maxLen=maxLen/8+2;
            Collections.sort(v);
            // Initial capacity for the generated Hashtables, chosen so that the default 0.75 load
            // factor is not reached; 300 names gives 401.
            int sz=(int)(v.size()/0.75+1);
            String hashtblstr="  static Hashtable bxmlCmds=new Hashtable("+sz+");\n  static Hashtable bxmlTags=new Hashtable("+sz+");\n  static{\n";
            for(int i=0;i<v.size();i++){
                String name=(String)v.elementAt(i);
                String id=dict.getProperty(name);
                fw.write("#define "+BXMLDICT__H_PREFFIX+name.toUpperCase()+BXMLDICT__H_SUFFIX);
                // Single quotes in the name are doubled so the literal stays valid SQL.
                fwsql.write("insert into AP4_BXMLC(atag,avalue) values ("+id+", '"+name.replace("'","''")+"');\n");
                // Each define gets tabs from its own tab stop up to maxLen; with a longest name of
                // 19 characters maxLen is 4, so a 7-character name gets 4 tabs and the
                // 19-character one gets 2, both ending at column 32.
                for(int j=(name.length()+BXMLDICT__H_PREFFIX.length()+BXMLDICT__H_SUFFIX.length())/8;
                  j<maxLen;j++)fw.write((int)'\t');
                fwj.write("  public static final int "+BXMLDICT__JAVA_PREFFIX+name.toUpperCase()+BXMLDICT__JAVA_SUFFIX);
                fwj.write(" = "+id+";\n");
                fw.write(id+"\n");
                // The generated class fills two tables, name to id and id to name, from a static
                // initializer.
                hashtblstr+="    bxmlCmds.put(\""+name+"\", new Integer("+id+"));\n";
                hashtblstr+="    bxmlTags.put(new Integer("+id+"),\""+name+"\");\n";
                fwd.write(name+"\t"+id+"\t0"+"\n");
            }
            hashtblstr+="  }\n";
            hashtblstr+="  public static int getId(String tag){\n    Integer ret=(Integer)bxmlCmds.get(tag);\n    return ret==null?-1:ret.intValue();\n  }\n";
            // The generated lookup falls back to the same "UnknownTag_" naming that getName uses.
            hashtblstr+="  public static String getTag(int id){\n    String ret=(String)bxmlTags.get(new Integer(id));\n    return ret==null?\"UnknownTag_\"+id:ret;\n  }\n";
            hashtblstr+="  public static Enumeration getTags(){\n    return bxmlCmds.keys();\n  }\n";
            hashtblstr+="  public static Enumeration getIds(){\n    return bxmlTags.keys();\n  }\n";
            fw.write("\n#endif\n");
            fwj.write("\n\n"+hashtblstr+"}");
            fwj.flush();fwj.close();
            fw.flush();fw.close();
            fwd.flush();fwd.close();
            fwsql.flush();fwsql.close();
        }catch(Exception ex){
            System.out.println("Exception when read Bxml dictionary file "+ex.getMessage());
        }
    }
}
