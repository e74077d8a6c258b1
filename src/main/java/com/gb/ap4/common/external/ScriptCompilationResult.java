/*
 * Holds the outcome of a script check or link: either an error message with an optional zero-based
 * line number and two id tokens, or linked binary data. Text from the checker goes through init,
 * which takes the first line as the message and passes the second line to parseLine2, which splits
 * it on commas and dollar signs. Bytes count as linked data only when they start with
 * ScriptCompiler.linkedPreffix; otherwise they are decoded as UTF-8 and parsed as error text.
 */
package com.gb.ap4.common.external;

import com.gb.ap4.common.StrConversionEnv;

import java.util.StringTokenizer;

public class ScriptCompilationResult
{
  private boolean isError = true;
  private String errorMessage;
  private int   lineNum   = -1;
  private String oid1     = null;
  private String oid2     = null;
  byte[] compiledData;
  
  public ScriptCompilationResult(String text)
  {
    init(text);
  }
  
  public ScriptCompilationResult(byte[] data)
  {
    // Data shorter than the four-byte marker cannot be linked output, so it is reported as an
    // invalid script.
    if (data == null || data.length < ScriptCompiler.linkedPreffix.length)
    {
      this.isError = true;
      errorMessage = "Invalid script";
      System.out.println("***************************");
      if (data == null)
        System.out.println("DATA IS NULL");
      else
        System.out.println("DATA.length="+data.length);
      System.out.println("***************************");
      return;
    }
    
    for (int i=0;i<ScriptCompiler.linkedPreffix.length;i++)
    {
      if (ScriptCompiler.linkedPreffix[i] != data[i])
      {
        init(StrConversionEnv.SCE_UTF8.getString(data));
        return;
      }
    }
    this.isError = false;
    compiledData = new byte[data.length];
    System.arraycopy(data,0,compiledData,0,data.length);
  }
  
  void init(String text)
  {
    isError = true;
    if (text == null || text.length()<1)
    {
      // Empty or null text from the checker means the script had no errors; the message stays
      // null.
      this.isError = false;
      return;
    }
    int idx = text.indexOf('\n');
    if (idx == -1)
    {
      idx = text.indexOf('\r');
    }
    if (idx == -1)
    {
      this.errorMessage = text;
      return;
    }
    errorMessage = text.substring(0,idx).trim();
    parseLine2(text.substring(idx+1).trim());
  }
  
  void parseLine2(String text)
  {
    StringTokenizer st = new StringTokenizer(text,",$");
    if (st.hasMoreTokens())
    {
      try
      {
        // The reported number is one-based and stored zero-based: a second line "12,Foo$Bar" gives
        // lineNum 11, oid1 "Foo" and oid2 "Bar".
        lineNum = Integer.parseInt(st.nextToken().trim())-1;
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        lineNum = -1;
      }
    }
    if (st.hasMoreTokens())
      oid1 = st.nextToken().trim();
    if (st.hasMoreTokens())
      oid2 = st.nextToken().trim();
  }
  
  public boolean isError()
  {
    return isError;
  }
  
  public String getErrorMessage()
  {
    return errorMessage;
  }
  
  public int getLineNum()
  {
    return lineNum;
  }
  
  public String getOid1()
  {
    return oid1;
  }
  
  public String getOid2()
  {
    return oid2;
  }
  

    
  public byte[] getData()
  {
    return compiledData;
  }
}
