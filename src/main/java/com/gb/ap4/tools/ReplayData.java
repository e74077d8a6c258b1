/*
 * Replays a folder of captured requests against an HTTP server in sorted path order. It collects
 * every .InBxml and .InXml file under the folder recursively and sorts the full paths as strings.
 * Each file is posted in turn: binary files are parsed and re-encoded for /bxmldata, and other
 * files are sent unchanged to /xmldata. Each reply, or the error text, is written beside its input
 * as name plus ".xml". A pause can follow every post, and progress is printed every 100 files.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlDictionary;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.Xml2Bxml;
import com.gb.ap4.common.util.ParseOptions;
import com.gb.ap4.common.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class ReplayData 
{
    String server;
    int port;
    /**
     * Milliseconds to pause after each post; -1, set when -delay is missing or not a number, means
     * no pause.
     */
    long x_delay = 0;
    String deviceId = Util.createDeviceId("TST");
    String x_dir;
    /**
     * Raw list of full path strings filled by readFileList.
     */
    Vector x_fileList = new Vector();
    
    public ReplayData(String[] args)
    {
        prepareConfig(args);
        
        readFileList(new File(x_dir));
        
        // Sorting compares the whole path strings, so files are grouped by folder and then ordered
        // by name within it.
        Collections.sort(x_fileList);
        
        int i = 0;
        
        for(Iterator it = x_fileList.iterator(); it.hasNext();)
        {
            String name = (String)it.next();
            
            post(name);
            
            i++;
            
            // For example, with 250 files this prints after the 100th and 200th posts only.
            if (i%100 == 0)
                System.out.println(i + " out of " + x_fileList.size());
            
            // A delay of 0 still calls sleep; an interruption is ignored and the loop goes on.
            if (x_delay != -1)
            {
                try
                {
                    Thread.sleep(x_delay);
                }
                catch(Exception ex)
                {
                }
            }
        }
    }
    
    void post(String name)
    {
        byte[] data2send = null;
        
        // Anything not ending in .INBXML, whatever its case, is posted as XML.
        boolean isbxml = name.toUpperCase().endsWith(".INBXML");
        String bxmlfile = null;
        String xmlfile = null;
        // The reply file sits beside the input: a.InBxml gives a.InBxml.xml.
        String outfile = name + ".xml";
        
        try
        {
            String httpcommand;
            
            if (isbxml)
            {
                httpcommand = "bxmldata";
                bxmlfile = name;
                
                // xmlfile is still null at this point, so the binary file is parsed with
                // parseBinary and the dictionary is not loaded.
                BxmlElement root = getData2send(bxmlfile, xmlfile);

                // The second argument, which PostData fills from its isZip field, is true here.
                data2send = BxmlBinaryData.getBinaryData(root, true, false,null, deviceId, 1);
            }
            else
            {
                httpcommand = "xmldata";
                xmlfile = name;
                
                // XML requests are sent byte for byte without parsing.
                data2send = readFile(xmlfile);
            }
            
            URL url = new URL("http", server, port, "/"+ httpcommand);
            
            PostMethod pm = new PostMethod(url.toString());
            
            ByteArrayInputStream bis = new ByteArrayInputStream(data2send);
            
            pm.setRequestBody(bis);
            pm.setRequestContentLength(bis.available());
            pm.setRequestHeader("Content-Type", "application/octet-stream");
            
            HttpClient httpclient = new HttpClient();
            
            httpclient.setConnectionTimeout(180000);
            httpclient.setTimeout(180000);
            
            httpclient.executeMethod(pm);
            
            byte[] rsp = pm.getResponseBody();

            pm.releaseConnection();
            
            // An XML request's reply is saved as UTF-8 text; a binary reply is parsed, header
            // first, and saved as XML.
            if (!isbxml)
                outXmlToFile(StrConversionEnv.SCE_UTF8.getString(rsp), outfile);
            else            
            {
                BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(rsp,  0, rsp.length);
                BxmlElement rootRecv = BxmlBinaryData.parseBinaryData(rsp,  0, rsp.length, hdr,  null);
                outXmlToFile(rootRecv.getXml(StrConversionEnv.SCE_UTF8, true), outfile);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // On any failure the error text goes to the reply file instead, so each input still
            // leaves an output file.
            outXmlToFile("ERR: ERR: " + ex.toString(), outfile);
        }
    }
    
    void outXmlToFile(String content, String outFile)
    {
        try
        {
            FileOutputStream fw = new FileOutputStream(outFile);
            OutputStreamWriter osw = new OutputStreamWriter(fw, "utf-8");
            osw.write(content);
            osw.flush();
            osw.close();
            fw.flush();      
            fw.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    BxmlElement getData2send(String bxmlfile, String xmlfile) throws Exception 
    {
        if (bxmlfile != null)
            return getBxmlData2send(bxmlfile);
        
        BxmlDictionary.read();

        BxmlElement ret = Xml2Bxml.readXmlFile(xmlfile, true, StrConversionEnv.SCE_CLIENT);
        
        return ret;
    };
    
    BxmlElement getBxmlData2send(String bxmlfile) throws Exception
    {
       byte[] data = readFile(bxmlfile);
       
       BxmlElement ret = BxmlElement.parseBinary(data, 0, data.length);
       
       return ret;
    };
    
    byte[] readFile(String name) throws Exception
    {
        FileInputStream fr = new FileInputStream(name);
        
        byte[] ret = new byte[fr.available()];
        
        fr.read(ret);
        
        fr.close();
        
        return ret;
    }
    
    void prepareConfig(String[] args)
    {
        // All four options take values; none is a flag.
        ParseOptions po = new ParseOptions("s p d delay");
        
        if (!po.parse(args))
            usage();
        
        server = po.getStringOptions("s", null);
        try
        {
            port = Integer.parseInt(po.getStringOptions("p", null));
        }
        catch(Exception ex)
        {
            port = -1;
        }
        
        try
        {
            // Parsed as an int, so a non-numeric value, like a missing one, turns the pause off.
            x_delay = Integer.parseInt(po.getStringOptions("delay", null));
        }
        catch(Exception ex)
        {
            x_delay = -1;
        }

        x_dir = po.getStringOptions("d", null);
        
        // Only the server, port and folder are required; the delay is optional.
        if ((server == null) || (port == -1) || (x_dir==null))
            usage();
    }
    
    void usage()
    {
        System.out.println("AP4 file poster.");
        System.out.println("Usage: PostData -s serverIp -p serverPort -d foldername");
        System.exit(0);
    }
    
    void readFileList(File f)
    {
        File[] lf = f.listFiles();
        
        if (lf == null)
            return;
        
        for(int i=0;i<lf.length;i++)
        {
            if (lf[i].isDirectory())
            {
                readFileList(lf[i]);
                continue;
            }
            // The suffix test runs on the upper-cased full path, so matching ignores case.
            String name = lf[i].toString().toUpperCase();
            
            if (name.endsWith(".INBXML") || name.endsWith(".INXML"))
                    x_fileList.add(lf[i].toString());
        }
    }
    
    public static void main(String[] args)
    {
        new ReplayData(args);
    }
}
