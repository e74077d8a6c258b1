/*
 * Turns an ini file into Java source. Each line is trimmed and stripped of ';' comments, and
 * section headers set the current section. Each key=value line adds a string constant, a field,
 * and a statement in a parseIni method that reads the value through IniWork. The value is only a
 * type marker read from its first character: 1 for int, L for long, A for String, B for boolean. A
 * key ending in @ becomes a Vector filled from numbered keys. The three text buffers are written
 * out as one class after the whole file is read.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.util.StrUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Hashtable;

/**
 * converts an ini file to a java class (from set of  ini values 
 * for one section to class variables).
 * 
 */
public class IniClassReaderWriterCreator{
  final private static int TYPE_DIGITAL=0;
  final private static int TYPE_LONG=1;
  final private static int TYPE_ALL=2;
  final private static int TYPE_BOOLEAN=3;

  /**
   * Any error, such as a line without '=' or an unknown marker, is printed and stops processing;
   * outClass is then skipped, so no file is written.
   */
  public IniClassReaderWriterCreator(String ininame){
    try{
      BufferedReader br=new BufferedReader( new FileReader( ininame ));
      
      String str;
      // Keys before the first header get the section text null, so their generated code refers to
      // null_SECTIONNAME.
      x_currentSectionName=null;
      while((str=br.readLine())!=null){
        str=prepareString(str);
        if(str==null)continue;
        if(str.startsWith("[")){
          processSectionName(str);
        }else{
          processTag(str);
        }
      }
      br.close();
      outClass(ininame);
    }catch(Throwable ex){
    	ex.printStackTrace();
    }
  }
  
  void processTag(String str)throws Throwable{
    // Refers to the constant written by processSectionName, e.g. SERVER_SECTIONNAME after the
    // header [Server].
    String sname=x_currentSectionName+"_SECTIONNAME";
    boolean multiobject=false;
    int idx=0;
    idx=str.indexOf('=');
    if(idx==-1){
      throw new Exception("Invalid value: "+str);
    }
    
    String tag=str.substring(0,idx).trim();
    if(tag.endsWith("@")){
      multiobject=true;
      tag=tag.substring(0,tag.length()-1);
    }
    // Upper-casing lets markers be given in either case. Only the first character counts, and an
    // empty value throws and stops processing.
    String val=str.substring(idx+1).trim().toUpperCase();
    
    int type=0;
    String stringType=null;
    // Example: key Port in section SERVER gives the constant SERVER_PORT_NAME holding the key text
    // Port.
    String nospacetag=x_currentSectionName+"_"+StrUtil.removeNonAlphanumericUnderscoreChars(tag).toUpperCase()+"_NAME";
    x_constantsBuffer.append("  private static final String ");
    x_constantsBuffer.append(nospacetag);
    x_constantsBuffer.append("=\"");
    x_constantsBuffer.append(tag);
    x_constantsBuffer.append("\";\n");
    
    // define value type
    if(val.charAt(0)=='1'){
      type=TYPE_DIGITAL;
      stringType="int";
    }else if(val.charAt(0)=='L'){
      type=TYPE_LONG;
      stringType="long";
    }else if(val.charAt(0)=='A'){
      type=TYPE_ALL;
      stringType="String";
    }else if(val.charAt(0)=='B'){
      type=TYPE_BOOLEAN;
      stringType="boolean";
    }else{
      throw new Exception("Invalid type : "+val);
    }
    
    tag=StrUtil.removeNonAlphanumericUnderscoreChars(tag).toLowerCase();
    // A key name already used by an earlier key gets its section name as prefix.
    if(x_fieldNames.put(tag,tag)!=null){
      // put returns the previous value, so a non-null result means the name was taken. For
      // example, port seen under SERVER and again under CLIENT makes the second field
      // x_client_port.
      tag=(x_currentSectionName+"_"+tag).toLowerCase();
      x_fieldNames.put(tag,tag);
    }
    if(multiobject){ // Vector
      x_varsBuffer.append("  Vector x_");
      x_varsBuffer.append(tag);
      x_varsBuffer.append(" = new Vector();\t// type = ");
      x_varsBuffer.append(stringType);
      x_varsBuffer.append("\n");
      // All loops share one counter declared once at the top of parseIni; the flag keeps a second
      // declaration out.
      if(x_parsebufIvar==false){
        x_parsebuf.insert(0,"    int i;\n");
        x_parsebufIvar=true;
      }
      // The generated loop reads the key name plus 0, 1, 2 and so on and stops at the first
      // missing index, so numbered keys must run without gaps from 0.
      x_parsebuf.append("    for(i=0;;i++){\n");
      x_parsebuf.append("      if(!iw.isPropertyExists(");
      x_parsebuf.append(sname);
      x_parsebuf.append(" , ");
      x_parsebuf.append(nospacetag);
      x_parsebuf.append("+");
      x_parsebuf.append("String.valueOf(i)");
      x_parsebuf.append("))break;\n");
      x_parsebuf.append("      x_");
      x_parsebuf.append(tag);
      x_parsebuf.append(".add(new ");
      // Each value read is wrapped in the boxed type for its marker before it is added to the
      // Vector.
      switch(type){
        case TYPE_ALL:
          x_parsebuf.append("String(iw.getStringProperties(");
          break;
        case TYPE_DIGITAL:
          x_parsebuf.append("Integer(iw.getIntProperties(");
          break;
        case TYPE_LONG:
          x_parsebuf.append("Long(iw.getLongProperties(");
          break;
        case TYPE_BOOLEAN:
          x_parsebuf.append("Boolean(iw.getBooleanProperties(");
          break;
      }
      x_parsebuf.append(sname);
      x_parsebuf.append(" , ");
      x_parsebuf.append(nospacetag);
      x_parsebuf.append("+");
      x_parsebuf.append("String.valueOf(i)");
      x_parsebuf.append(")));\n");
      
      x_parsebuf.append("    }\n");
      
    }else{ // usual variable
      // A plain key becomes one field and one assignment such as
      // x_port=iw.getIntProperties(SERVER_SECTIONNAME , SERVER_PORT_NAME);.
      x_varsBuffer.append("  ");
      x_varsBuffer.append(stringType);
      x_varsBuffer.append(" x_");
      x_varsBuffer.append(tag);
      x_varsBuffer.append(";\n");
      x_parsebuf.append("    x_");
      x_parsebuf.append(tag);
      x_parsebuf.append("=iw.");
      switch(type){
        case TYPE_ALL:
          x_parsebuf.append("getStringProperties");
          break;
        case TYPE_DIGITAL:
          x_parsebuf.append("getIntProperties");
          break;
        case TYPE_LONG:
          x_parsebuf.append("getLongProperties");
          break;
        case TYPE_BOOLEAN:
          x_parsebuf.append("getBooleanProperties");
          break;
      }
      x_parsebuf.append("(");
      x_parsebuf.append(sname);
      x_parsebuf.append(" , ");
      x_parsebuf.append(nospacetag);
      x_parsebuf.append(");\n");
    }
  }
  
  /**
   * Takes the text between '[' and the first ']'; a header with no ']' throws and stops
   * processing. The cleaned upper-case name becomes the prefix for the keys that follow.
   */
  void processSectionName(String str)throws Throwable{
    int idx=str.indexOf(']');
    String realName=str.substring(1,idx);
    String nospacename=StrUtil.removeNonAlphanumericUnderscoreChars(realName).toUpperCase();
    x_constantsBuffer.append("  private static final String ");
    x_constantsBuffer.append(nospacename);
    x_constantsBuffer.append("_SECTIONNAME=\"");
    x_constantsBuffer.append(realName);
    x_constantsBuffer.append("\";\n");
    x_currentSectionName=nospacename;
  }
  
  
  /**
   * Writes the class next to the ini file, with the extension removed. The class is named after
   * the file name without its folder.
   */
  void outClass(String ininame )throws Exception{
    // Example: conf/app.ini is written as conf/app.java containing class app.
    int idx=ininame.lastIndexOf('.');
    if(idx!=-1){
      ininame=ininame.substring(0,idx);
    }
    FileWriter fw=new FileWriter(ininame+".java");
    // The generated file has no package line and imports only IniWork and Vector.
    fw.write("import com.gb.ap4.common.util.IniWork;\nimport java.util.Vector;\n\n");
    fw.write("public class "+new java.io.File(ininame).getName()+"{\n");
    fw.write(x_constantsBuffer.toString());
    fw.write("\n");
    fw.write(x_varsBuffer.toString());
    fw.write("\n  public void parseIni(IniWork iw){\n");
    fw.write(x_parsebuf.toString());
    fw.write("  }\n");
    fw.write("}");
    fw.flush();
    fw.close();
  }
  
  /**
   * Returns null if not need to process this string
   */
  String prepareString(String str){
    // Text after the first ';' is dropped, so a value cannot contain ';'; e.g. "Port=1 ; comment"
    // becomes "Port=1".
    str=str.trim();
    if(str.startsWith(";"))return null;
    int idx=str.indexOf(';');
    if(idx!=-1){
      str=str.substring(0,idx);
      str=str.trim();
    }
    if(str.length()==0)return null;
    return str;
  }

  
  Hashtable x_section=new Hashtable();
  /** Field names already declared */
  Hashtable x_fieldNames=new Hashtable();
  
  StringBuffer x_cb=new StringBuffer();
  /** Current processing section name. */
  String x_currentSectionName=null;
  /** List of constants as static final fields */
  StringBuffer x_constantsBuffer=new StringBuffer();
  StringBuffer x_varsBuffer=new StringBuffer();
  /**
   * Statements of the generated parseIni body, in the order the keys appear.
   */
  StringBuffer x_parsebuf=new StringBuffer();
  boolean x_parsebufIvar=false; // Is int i; added ?

  
  
  /**
   * args[0] is the ini file path; the generated class is written beside it.
   */
  public static void main(String []args){
    new IniClassReaderWriterCreator(args[0]);
  }
}
