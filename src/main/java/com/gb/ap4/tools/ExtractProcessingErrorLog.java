/*
 * Reads a binary BXML file whole, finds the element at a fixed id path, unpacks its binary data
 * and prints the result as text.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Zip;

import java.io.FileInputStream;

public class ExtractProcessingErrorLog{
  
  public ExtractProcessingErrorLog(String []args){
    if(args==null || args.length==0){
      System.out.println("Usage: ExtractProcessingErrorLog <infile>");
      System.exit(0);
    }
    
    try{
      FileInputStream fr=new FileInputStream(args[0]);
      byte []data=new byte[fr.available()];
      fr.read(data);
      fr.close();
      
      BxmlElement el=BxmlElement.parseBinary(data,0,data.length);
      
      BxmlElement el2=el.getElement(new int []{2,150,591},0);
      if(el2==null){
        System.out.println("No log info found");
        return;
      }
      
      data=el2.getDataAsBinary();
      // The output buffer is 100 times the packed size; unpackNoZip returns the byte count
      // actually written, and that count bounds the printed string.
      byte []messages=new byte[data.length*100];
      int size=Zip.unpackNoZip(data,0,data.length,messages,0);
      System.out.println(StrUtil.getString(messages,0,size));
    }catch(Exception ex){
      ex.printStackTrace();
    }
  }
  
  public static void main(String []args){
    new ExtractProcessingErrorLog(args);
  }
}
