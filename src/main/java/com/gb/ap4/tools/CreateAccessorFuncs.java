/*
 * Loads a class by name through reflection and prints Java source for it to standard output:
 * accessors for each instance field, then toString and init method bodies, then a sample XML
 * element, a constructor that reads a BxmlElement, and a getBxml method. Final and static fields
 * are skipped. Each remaining field is classified by its declared type, and that choice decides
 * which generator prints its accessors and what default init gives it. Type names for the
 * generated code come from two static lookup tables that init fills before any field is read.
 */
package com.gb.ap4.tools;

import com.gb.ap4.types.DateTime;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class CreateAccessorFuncs{
  /**
   * JVM array type names mapped to the type names written in generated code.
   */
  static public Hashtable<String,String> pseudopprimname = new Hashtable<String,String>();
  /**
   * Standard package prefixes; classes from these packages are written
   * by their short name.
   */
  static public Hashtable<String,String> stdjavaPrefix = new Hashtable<String,String>();
  
  /**
   * Fills the tables read by getPseudoPrimName. Keys of stdjavaPrefix end in a dot because that
   * method cuts the package part with its trailing dot. The tables are static and put replaces
   * equal keys, so running this on every construction leaves the same contents.
   */
  void init(){
    stdjavaPrefix.put("java.awt.","");
    stdjavaPrefix.put("java.io.","");
    stdjavaPrefix.put("java.lang.","");
    stdjavaPrefix.put("java.math.","");
    stdjavaPrefix.put("java.sql.","");
    stdjavaPrefix.put("java.util.","");
    stdjavaPrefix.put("javax.swing.","");

    pseudopprimname.put("[Z","boolean []");
    pseudopprimname.put("[B","byte []");
    pseudopprimname.put("[C","char []");
    pseudopprimname.put("[D","double []");
    pseudopprimname.put("[F","float []");
    pseudopprimname.put("[I","int []");
    pseudopprimname.put("[L","long []");
    pseudopprimname.put("[S","short []");
    pseudopprimname.put("[J","long []");
  }
  
  /**
   * Keeps what the XML passes need about each accepted field after the main loop ends: the Field,
   * its raw name, the name without "x_", and the capitalised suffix.
   */
  class OneField{
    Field x_fld;
    String x_name,x_nameNoX,x_upname;
    OneField(Field fld,String name,String nameNoX,String upname){
      x_fld=fld;
      x_name=name;
      x_nameNoX=nameNoX;
      x_upname=upname;
      x_type=fld.getType();
    }
    /**
     * This null initializer runs before the constructor body, so the type assigned there is the
     * value the XML passes read.
     */
    Class x_type=null;
  }
  
  /**
   * Accessors are printed as each field is met, while toString and init are collected as text and
   * printed only after the loop, so all accessors come first on the console.
   */
  public CreateAccessorFuncs(String classname){
    Class cl=null;
    init();
    Vector<OneField> fieldlists=new Vector<OneField>();
    
    StringBuffer tostr=new StringBuffer();
    tostr.append("  public String toString(){\n");
    tostr.append("    String ret=\"\";\n");  
    
    StringBuffer initsb=new StringBuffer();
    initsb.append("  public void init(){\n");
    
    try{
    cl=Class.forName(classname);
    Field flds[]= cl.getDeclaredFields();
    for(int i=0;i<flds.length;++i){
      // Final and static fields get no accessor, no init line and no XML entry, since they are
      // never added to fieldlists.
      if(Modifier.isFinal(flds[i].getModifiers()))continue;
      if(Modifier.isStatic(flds[i].getModifiers()))continue;//x_strings and other 
       
      String name=flds[i].getName();
      String nameNoX=name;
      if(nameNoX.startsWith("x_")){
        nameNoX=nameNoX.substring(2);
      }
      // Example: field x_count gives nameNoX count and upname Count, so the printed methods are
      // getCount and setCount.
      String upname=nameNoX.substring(0,1).toUpperCase()+nameNoX.substring(1);
      
      fieldlists.add(new OneField(flds[i],name,nameNoX,upname));
      
      Class type=flds[i].getType();
      String typeName=type.getName();
      
      if(type.isPrimitive()){
        outPrimitiveFunct(name,upname,typeName);
        
        tostr.append("    ret+=\"  "+name+"=\"+"+name+";\n");
        appendPrimitiveInit(name,typeName,initsb);
      }else if(getAp4ClassName(typeName)!=null){
        String pseudoTypeName=getAp4ClassName(typeName);
        outPrimitiveFunct(name,upname,pseudoTypeName);
        appendPrimitiveInit(name,pseudoTypeName,initsb);
      }else if(typeName.equalsIgnoreCase("java.util.Vector")||
         typeName.equalsIgnoreCase("java.util.ArrayList")){
        
        tostr.append("    ret+=\"  "+name + ".size()=\"+"+name+".size();\n");
         
        outVector(name,upname);
        // getPseudoPrimName turns java.util.Vector into Vector because java.util. is a registered
        // prefix, giving a line such as x_items = new Vector();.
        initsb.append("    "+name+" = new "+getPseudoPrimName(typeName)+"();\n");
      }else if(typeName.equalsIgnoreCase("java.util.Hashtable")||
              typeName.equalsIgnoreCase("java.util.HashMap")){
        
        tostr.append("    ret+=\"  "+name + ".keyCount()=\"+"+name+".size();\n");
        
        outHashtable(name,upname);
        initsb.append("    "+name+" = new "+getPseudoPrimName(typeName)+"();\n");
      }else{
        String pseudoTypeName=getPseudoPrimName(typeName);
        if(pseudoTypeName !=null){
          
          if(pseudoTypeName.equals("String")||pseudoTypeName.equals("FormObject")){
            tostr.append("    ret+=\"  "+name + "='\"+"+name+"+\"'\";\n");
          }
          
          outPrimitiveFunct(name,upname,pseudoTypeName);
          appendPrimitiveInit(name,pseudoTypeName,initsb);
        }else{
          // Unresolved types get no accessors and no toString part, only a null assignment in
          // init, and the field name with its full type is printed to the console.
          initsb.append("    "+name+" = null;\n");
          System.out.println(name + " >> "+type.getName());
        }
      }
    }
    }catch(Exception ex){
      // An exception, including ClassNotFoundException for an unknown name, ends the loop; the
      // fields collected up to that point are still used below.
      ex.printStackTrace();
    }
    // These closing lines come after the try block, so both bodies are closed even when the loop
    // stopped early.
    tostr.append("    return ret;\n");
    tostr.append("  }\n");
    initsb.append("  }\n");
    
    System.out.println("\n-------------\nDone");
    System.out.println(tostr.toString());
    System.out.println("\n\n"+initsb.toString());
    
    System.out.println("\n------------------------\n");
    outBxml(cl,fieldlists);
  }
  
  /**
   * Returns the text after the last dot for names under com.gb.ap4., otherwise null; e.g.
   * java.util.Date gives null.
   */
  String getAp4ClassName(String fullname){
    if(!fullname.startsWith("com.gb.ap4.")){
      return null;
    }
    int idx=fullname.lastIndexOf('.');
    return fullname.substring(idx+1);
    
  }
  
  /**
   * For x_count of type int this prints public int getCount() and public void setCount(int val).
   */
  void outPrimitiveFunct(String name,String upname,String typeName){
    System.out.println("  public "+typeName+" get"+upname+"(){");
    System.out.println("    return " + name +";");
    System.out.println("  }");
    System.out.println("  public void set"+upname+"("+typeName+" val){");
    System.out.println("    "+name+"=val;");
    System.out.println("  }");
  }
  
  /**
   * The generated list accessors use Object and a raw Iterator, so callers cast elements, and the
   * target class must have Iterator in scope.
   */
  void outVector(String name,String upname){
    System.out.println("  public int get"+upname+"Count(){");
    System.out.println("    return "+name+".size();");
    System.out.println("  }");
    System.out.println("  public Object get"+upname+"(int idx){");
    System.out.println("    return "+name+".get(idx);");
    System.out.println("  }");
    System.out.println("  public void add"+upname+"(Object val){");
    System.out.println("    "+name+".add(val);");
    System.out.println("  }");
    System.out.println("  public void insert"+upname+"(int idx,Object val){");
    System.out.println("    "+name+".add(idx,val);");
    System.out.println("  }");
    System.out.println("  public Object remove"+upname+"(int idx){");
    System.out.println("    return "+name+".remove(idx);");
    System.out.println("  }");
    System.out.println("  public Iterator get"+upname+"Iterator(){");
    System.out.println("    return "+name+".iterator();");
    System.out.println("  }");
  }
  
  /**
   * Keys are handed out as an Enumeration built from keySet and values as a Collection; the target
   * class must have Enumeration and Collection in scope.
   */
  void outHashtable(String name,String upname){
    System.out.println("  public int get"+upname+"Count(){");
    System.out.println("    return "+name+".size();");
    System.out.println("  }");
    System.out.println("  public Object get"+upname+"(Object key){");
    System.out.println("    return "+name+".get(key);");
    System.out.println("  }");
    System.out.println("  public void put"+upname+"(Object key,Object val){");
    System.out.println("    "+name+".put(key,val);");
    System.out.println("  }");
    System.out.println("  public Enumeration get"+upname+"Keys(){");
    System.out.println("    return java.util.Collections.enumeration("+name+".keySet());");
    System.out.println("  }");
    System.out.println("  public Collection get"+upname+"Values(){");
    System.out.println("    return "+name+".values();");
    System.out.println("  }");
    
    System.out.println("  public Object remove"+upname+"(Object key){");
    System.out.println("    return "+name+".remove(key);");
    System.out.println("  }");
  }
  
  /**
   * Maps a generated type name to its default. int, long and short start at -1, while byte, char,
   * float and double start at zero. Arrays start empty, String starts as an empty string, and any
   * name not listed gets null. Example: x_count of type int yields x_count = -1;.
   */
  void appendPrimitiveInit(String name,String typeName,StringBuffer initsb){
    initsb.append("    "+name+" = ");
    if(typeName.equals("boolean")){
      initsb.append("false");
    }else if(typeName.equals("byte")){
      initsb.append("(byte)0");
    }else if(typeName.equals("char")){
      initsb.append("\'\\0\'");
    }else if(typeName.equals("double")){
      initsb.append("(double)0.0");
    }else if(typeName.equals("float")){
      initsb.append("(float)0.0");
    }else if(typeName.equals("int")){
      initsb.append("-1");
    }else if(typeName.equals("long")){
      initsb.append("-1L");
    }else if(typeName.equals("short")){
      initsb.append("(short)-1");
    }else if(typeName.equals("BxmlElement")){
      initsb.append("new BxmlElement()");
    }else if(typeName.equals("Object")){
      initsb.append("null");
    }else if(typeName.equals("String")){
      initsb.append("\"\"");
    }else if(typeName.equals("SurveyObject")){
      initsb.append(" new SurveyObject()");
    }else if(typeName.equals("boolean []")){
      initsb.append("new boolean []{}");
    }else if(typeName.equals("byte []")){
      initsb.append("new byte []{}");
    }else if(typeName.equals("char []")){
      initsb.append("new char []{}");
    }else if(typeName.equals("double []")){
      initsb.append("new double []{}");
    }else if(typeName.equals("float []")){
      initsb.append("new float []{}");
    }else if(typeName.equals("int []")){
      initsb.append("new int []{}");
    }else if(typeName.equals("long []")){
      initsb.append("new long []{}");
    }else if(typeName.equals("short []")){
      initsb.append("new short []{}");
    }else
      initsb.append("null");
    initsb.append(";\n");
  }
  
  /**
   * First tries an exact match in the array table. It then cuts the name at its last dot and keeps
   * the simple name only when the package part, dot included, is registered. java.util.Hashtable
   * gives Hashtable. java.util.concurrent.Semaphore gives null because its prefix is not
   * registered. A name without a dot, such as int, also gives null.
   */
  public  String getPseudoPrimName(String typeName){
    String ret=pseudopprimname.get(typeName);
    if(ret!=null){
      return ret;
    }
    int idx=typeName.lastIndexOf(".");
    if(idx==-1){
      return null;
    }
    String packageName=typeName.substring(0,idx+1);
    if(stdjavaPrefix.get(packageName)==null){
      return null;
    }

    ret = typeName.substring(idx+1);
    return ret;
  }

  /**
   * Prints a sample element with one child per field, named by the capitalised suffix. Boolean
   * fields are empty elements and all others hold the placeholder 123, each followed by its Java
   * type in an XML comment.
   */
  void outBxml(Class cls,Vector<OneField> fieldlists){
    String shortClasName=cls.getName().substring(cls.getName().lastIndexOf(".")+1);

    System.out.println("<" + shortClasName  + ">");
    Iterator it=fieldlists.iterator();
    while(it.hasNext()){
      OneField fld=(OneField)it.next();
      if(fld.x_type.equals(boolean.class)){ 
        System.out.print("\t<" + fld.x_upname + "/>");
      }else{ 
        System.out.print("\t<" + fld.x_upname + ">123</"  + fld.x_upname + ">");
      }
      System.out.println("\t\t<!-- " + fld.x_type.getName() + " -->");
    }
	System.out.println("</"  + shortClasName  + ">");
	

    outBxmlConstructor(shortClasName,cls,fieldlists);
    outGetBxml(shortClasName,cls,fieldlists);
  }
  
  /**
   * Each child id is BxmlC.BD_ plus the upper-cased field name without x_, e.g. x_count becomes
   * BD_COUNT; the root id is BD_ plus the upper-cased simple class name.
   */
  void outGetBxml(String shortClasName,Class cls,Vector<OneField> fieldlists){
    Iterator it=fieldlists.iterator();
    System.out.println("public BxmlElement getBxml(StrConversionEnv env){");
    System.out.println("  BxmlElement ret=new BxmlElement(BxmlC.BD_"+shortClasName.toUpperCase()+");");
    while(it.hasNext()){
      OneField fld=(OneField)it.next();
      if(fld.x_type.equals(int.class)||fld.x_type.equals(long.class)||fld.x_type.equals(String.class)){
        System.out.println("  ret.addChild(BxmlC.BD_"+
                fld.x_nameNoX.toUpperCase()+", "+fld.x_name+", env);");
      }else if(fld.x_type.equals(DateTime.class)){
        // A null DateTime is written as the bytes of DateTime.NO_DATETIME, so the child is always
        // present.
        System.out.println("  if(" + fld.x_name + " == null ){");
        System.out.println("    ret.addChild(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", DateTime.NO_DATETIME.getBytesData());");
        System.out.println("  } else {");
        System.out.println("    ret.addChild(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", " + fld.x_name + ".getBytesData());");
        System.out.println("  }");
      }else if(fld.x_type.equals(boolean.class)){
        // A boolean is written as an empty child only when true; the generated constructor reads
        // it back as true exactly when that child exists.
        System.out.println("  if(" + fld.x_name + ")ret.addChild(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+");");
      }else if(fld.x_type.getName().equals("[B")){
        System.out.println("  ret.addChild(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", "+fld.x_name+");");
      }else{
        // Types without a mapping are printed as commented-out lines carrying the resolved type
        // name, which may be null.
        System.out.println("//  ret.addChild(BxmlC.BD_"+
                fld.x_nameNoX.toUpperCase()+", "+fld.x_name+", env);  // type: "+ getPseudoPrimName(fld.x_type.getName()));
      }
    }
    System.out.println("  return ret;");
    System.out.println("}");
  }
  
  /**
   * The generated constructor calls init() first, so any field whose line is printed as a comment
   * keeps its init default.
   */
  void outBxmlConstructor(String shortClasName,Class cls,Vector<OneField> fieldlists){
    Iterator it=fieldlists.iterator();
    System.out.println("public " +shortClasName + "(BxmlElement el, StrConversionEnv env){");
    System.out.println("  init();");
    while(it.hasNext()){
      OneField fld=(OneField)it.next();
      if(fld.x_type.equals(int.class)){
        System.out.println("  " +fld.x_name+ " = el.getElementDataAsInteger(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", 0 ,env);");
      }else  if(fld.x_type.equals(long.class)){
        System.out.println("  " +fld.x_name+ " = el.getElementDataAsLong(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", 0 ,env);");
      }else  if(fld.x_type.equals(java.lang.String.class)){
        System.out.println("  " +fld.x_name+ " = el.getElementDataAsString(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", 0 ,env);");
      }else  if(fld.x_type.equals(DateTime.class)){
        System.out.println("  " +fld.x_name+ " = new DateTime(el.getElementData(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", 0));"); 
      }else  if(fld.x_type.equals(boolean.class)){
        System.out.println("  " +fld.x_name+ " = el.getElement(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", 0)!=null;");
      }else  if(fld.x_type.getName().equals("[B")){
        System.out.println("  " +fld.x_name+ " = el.getElementData(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", 0);");
      }else  {
        System.out.println("//  " +fld.x_name+ " = el.getElementData(BxmlC.BD_"+fld.x_nameNoX.toUpperCase()+", 0); "+"// type: " + getPseudoPrimName(fld.x_type.getName()));
      }
    }
    System.out.println("}");
  }                              
  /**
   * args[0] is a fully qualified class name that must be loadable from the classpath.
   */
  public static void main(String []args){
    new CreateAccessorFuncs(args[0]);    
  }
}
