/*
 * Runs a command-line custom report: it loads the report configuration, sends one report command
 * to the server and writes the returned rows to a CSV file, an XLS sheet or a transposed XLS
 * sheet. The constructor starts the request and then polls a synchronized done flag until
 * postActionCommand, the reply handler, sets it. postActionCommand turns the response into row
 * vectors (sorted with this class as comparator) and chooses the writer from the configured file
 * format. Log output from the sender and from this class goes to standard output with a timestamp.
 */
package com.gb.ap4.gui.customreport;

import com.Ostermiller.util.ExcelCSVPrinter;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.gui.common.GuiCommandSender;
import com.gb.ap4.gui.common.MyGlassPane;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.types.customreport.CRField;
import com.gb.ap4.types.customreport.CustomReportCfg;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JDialog;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CustomReport implements LogClient, PostAction, Comparator
{
   boolean     x_done = false;
   CustomReportCfg   x_cfg;
   
   public CustomReport( String sbCfgName, String crCfgname, String[] args )
   {
      try 
      {
         // The whole argument array, including the two config names, goes to the configuration, so
         // the optional start and end dates are read there. Any failure ends the process with
         // status 1 before a request is built.
         x_cfg = new CustomReportCfg( sbCfgName, crCfgname, args );   
      } 
      catch (Throwable ex) {
         System.out.println( "Unable to read configuration file: " + ex.getMessage() );
         ex.printStackTrace();
         System.exit( 1 );
      }

      // The command builder and sender take a dialog; this one is never shown.
      JDialog fakeDialog = new JDialog();

      BxmlElement elem = SBActionUtil.createSBCommamnd( fakeDialog, x_cfg.getSbConfig(), 1004 );
      // The report parameters from the configuration are attached to command 1004 as its
      // attribute.
      BxmlUtil.addCommandAttribute( elem, x_cfg.getBxml( StrConversionEnv.SCE_CLIENT ) );
      
      String serverip   = x_cfg.getSbConfig().getServerIp();
      String serverPort = x_cfg.getSbConfig().getServerPort();

      // This object is passed as the post-action handler, so the reply comes back through
      // postActionCommand.
      GuiCommandSender  gcs = new GuiCommandSender( this, elem, fakeDialog, x_cfg.getSbConfig().getSocketTimeout(), 
                                                    serverip, serverPort, x_cfg.getSbConfig().isUseHttps(), "/bxmldata", 
                                                    x_cfg.getSbConfig().getDeviceId(), false, 
                                                    1004, null, null );
      gcs.setLogClient( this );
      gcs.start();
      
      // Polls every 100 ms; interruptions are ignored and the loop only ends once setDone has run.
      do
      {
         try {
            Thread.sleep( 100 );
         } catch( Exception ex ) {
         }
      } while( !getDone() );
   }

   public static void main( String[] args )
   {
      // Fewer than two arguments print the usage line and exit with status 1.
      if( args.length < 2 )
      {
         System.out.println( "Usage: CustomReport <Builder cfg name> <Custom report cfg name> [start date MM/DD/YYYY] [end date MM/DD/YYYY]" );
         System.exit( 1 );
      }
      
      new CustomReport( args[0], args[1], args );
   }

   public String log( int severity, String msg )
   {
      // The severity argument does not change the output; every message gets the same timestamp
      // prefix.
      String msg1 = TimeUtil.getDateTimeString() + " " + msg;
      System.out.println( msg1 );
      return msg1;
   }

   public String error( String msg )
   {
      return log( 0, "Error: " + msg );
   }

   public String error( String msg, Throwable ex )
   {
      String msg1 = log( 0, "Error: " + msg );
      ex.printStackTrace();
      return msg1;
   }

   /**
    * Both accessors take the object's lock, so a write to the flag from another thread is seen by
    * the polling loop in the constructor.
    */
   synchronized void setDone()
   {
      x_done = true;
   }
   
   synchronized boolean getDone()
   {
      return x_done;
   }
   
   public void postActionCommand( int status, String descr, BxmlElement rsp, int actionCode, Object attr, MyGlassPane gp )
   {
      // The glass pane is cleared before the reply is checked, on both the error and the success
      // path.
      gp.clearGlassPane();
      
      // When processError reports a failure, the last error is logged and the done flag is set
      // without System.exit, so the constructor's loop ends and main returns normally.
      if( SBActionUtil.processError( null, status, descr, rsp, actionCode, 
                                     new int[] { 391 } ) )
      {
         String msg = SBActionUtil.getLastPostActionError();
         log( 0, msg );
         setDone();
         return;
      }
      
      BxmlElement el = BxmlUtil.getRespond( rsp, 0 );
      Vector      datav = createDataVector( el );
      
      // A format other than the three handled writes no file but still sets the flag and exits
      // with status 0.
      switch( x_cfg.getFileFormat() )
      {
      case 1013 :
         outCsv( datav );
         break;
         
      case 1014 :
         outXls( datav );
         break;
         
      case 1016 :
         outReverseXls( el );
         break;
      }
      
      setDone();
      // Exits with status 0 even when a writer caught and printed an exception.
      System.exit( 0 );
   }
   
   Vector createDataVector( BxmlElement el )
   {
      // The capacity is only an initial size; the vector grows as rows are added.
      Vector ret = new Vector( el.getChildCount() * 2 + 1 );
      
      for( int i = 0; i < el.getChildCount(); i++ )
      {
         BxmlElement rowel = el.getChildAt( i );
         Vector      row   = new Vector();
         
         ret.add( row );
         
         for( int j = 0; j < rowel.getChildCount(); j++ )
         {
            // The field type is looked up by column position, so the configured field order must
            // match the column order of each response row.
            CRField fld   = x_cfg.getField( j );
            BxmlElement child = rowel.getChildAt( j );
            // image (48) and binary (932) fields are kept as raw data
            if( fld.getType() == 48 || fld.getType() == 932 )
            {
               row.add( child.getDataAsBinary() );
            }
            else
            {
               row.add( child.getDataAsString( StrConversionEnv.SCE_CLIENT ) );
            }
         }
      }

      // Image and binary columns hold raw data rather than strings, so sorting on them is skipped;
      // the comparator casts the sort column to String. The first row is the header the server
      // sends first, so it stays on top.
      if( x_cfg.getSortColumn() != null && x_cfg.getSortColumn().getType() != 932
                                        && x_cfg.getSortColumn().getType() != 48 && ret.size() > 1 )
      {
         // Only the sublist from index 1 is sorted, so with one row or none nothing moves.
         Collections.sort( ret.subList( 1, ret.size() ), this );
      }
      
      return ret;
   }
   
   void outCsv( Vector datav )
   {
      try {
         // The output encoding comes from the configuration, and each CSV row has one cell per
         // value in that row.
         FileOutputStream     fw  = new FileOutputStream( x_cfg.getOutFileName() );
         OutputStreamWriter   osw = new OutputStreamWriter( fw, x_cfg.getOutFileEncoding() );
         ExcelCSVPrinter      csvPrint = new ExcelCSVPrinter( osw );
         
         csvPrint.setAutoFlush( true );
         
         for( int i = 0; i < datav.size(); i++ )
         {
            Vector         v = (Vector)datav.elementAt( i );
            for( int j = 0; j < v.size(); j++ )
            {
               CRField fld = x_cfg.getField( j );
               Object   data = v.elementAt( j );
               
               if( fld.getType() == 48 )
               {
                  csvPrint.print( "<IMAGE>" );
               } else if( fld.getType() == 932 )
               {
                  csvPrint.print( "<BINARY>" );
               } else
               {
                  // Every column that is not type 48 or 932 holds a String from createDataVector,
                  // so this cast matches what that method stored.
                  csvPrint.print( (String)data );
               }
            }
            
            csvPrint.println();
         }

         csvPrint.flush();
         osw.flush();
         osw.close();
      
         fw.close();
      } catch( Exception ex )
      {
         // A write failure is printed and not rethrown, so the caller continues and the process
         // still exits normally.
         System.out.println( "Unable to write data: " + ex.getMessage() );
         ex.printStackTrace();
      }
   }
   
   void outXls( Vector datav )
   {
      int     i = 0;
      
      HSSFWorkbook wb = new HSSFWorkbook();

      HSSFSheet    sheet = wb.createSheet( "Report" );

      for( i = 0; i < datav.size(); i++ )
      {
         Vector         v = (Vector)datav.elementAt( i );
         // Sheet rows follow the sorted vector, so the header stays at row 0.
         HSSFRow        row = sheet.createRow( i );
         
         for( int j = 0; j < v.size(); j++ )
         {
            Object   data = v.elementAt( j );
            HSSFCell cell = row.createCell( j );
            
            // Image and binary columns hold raw data rather than strings, so their cells stay blank.
            if( data instanceof String )
            {
               cell.setCellValue( (String)data );
            }
            
            // size the columns once the last row is filled
            if( i == datav.size() - 1 )
            {
               sheet.autoSizeColumn( j );
            }
         }
      }
      
      try {
         FileOutputStream fos = new FileOutputStream( x_cfg.getOutFileName() );
         
         wb.write( fos );
         fos.flush();
         fos.close();
      } catch( Exception ex )
      {
         ex.printStackTrace();
      }
   }
   
   // writes the report transposed: one sheet row per field, one column per record
   void outReverseXls( BxmlElement el )
   {
      int     i = 0;

      HSSFWorkbook   wb = new HSSFWorkbook();
      HSSFSheet      sheet = wb.createSheet( "Report" );
      // One sheet row per configured field; for 3 records and 2 fields this gives 2 rows of 3
      // cells each.
      HSSFRow[]      row = new HSSFRow[x_cfg.getFieldsCount()];

      for( i = 0; i < x_cfg.getFieldsCount(); i++ )
      {
         row[i] = sheet.createRow( i );
         
         for( int j = 0; j < el.getChildCount(); j++ )
         {
            // Every cell is created first, so the getCell lookups below find an existing cell for
            // each record and field.
            row[i].createCell( j );
         }
      }
      
      // Reads the response element directly, so records keep server order and the first record
      // fills column 0; the configured sort is not applied here.
      for( i = 0; i < el.getChildCount(); i++ )
      {
         BxmlElement rowel = el.getChildAt( i );
         
         for( int j = 0; j < rowel.getChildCount(); j++ )
         {
            BxmlElement colel = rowel.getChildAt( j );
            // Field j goes to row j and record i to column i, which transposes the layout of
            // outXls.
            HSSFCell    cell  = row[j].getCell( i );
            CRField     fld   = x_cfg.getField( j );
            
            // Only type 48 is left blank here; type 932 data is written as converted text.
            if( fld.getType() != 48 )
            {
               cell.setCellValue( colel.getDataAsString( StrConversionEnv.SCE_CLIENT ) );
            }
         }
      }
      
      for( i = 0; i < el.getChildCount(); i++ )
      {
         sheet.autoSizeColumn( i );
      }
      
      try {
         FileOutputStream fos = new FileOutputStream( x_cfg.getOutFileName() );
         
         wb.write( fos );
         fos.flush();
         fos.close();
      } catch( Exception ex )
      {
         ex.printStackTrace();
      }
   }

   public int compare( Object o1, Object o2 )
   {
      Vector   v1 = (Vector)o1;
      Vector   v2 = (Vector)o2;
      
      try {
         // Any cast, null or index failure makes the two rows compare as equal. Case is ignored,
         // so "apple" sorts before "Banana".
         String s1 = (String)v1.elementAt( x_cfg.getSortColumnIdx() );
         String s2 = (String)v2.elementAt( x_cfg.getSortColumnIdx() );
         
         return s1.compareToIgnoreCase( s2 );
      } catch( Exception ex )
      {
         return 0;
      }
   }
   
}
