/*
 * Command-line tool that posts one request to an HTTP server and saves the reply. The request is
 * read from an XML file, after loading the dictionary, or from a BXML file. If it came from XML,
 * its password element is replaced by an MD5 of the user name and password, and then it is encoded
 * as binary. With -asis the file bytes are sent unchanged. The response is decoded as UTF-8 text,
 * or parsed as binary and written both as XML and as a .bxml file. prepareConfig must run first,
 * since every other step reads the fields it sets.
 */
package com.gb.ap4.tools;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlDictionary;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.Xml2Bxml;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.common.util.ParseOptions;
import com.gb.ap4.common.util.Util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class PostData 
{
    String server;
    int port;
    String httpcommand;
    /**
     * Generated per run; a -did value replaces it, and prepareConfig cuts either one to the
     * DID_TAG length.
     */
    String deviceId = Util.createDeviceId("TST");
    String xmlfile;
    String bxmlfile;
    String outFile = "out.xml";
    boolean isZip = false;
    boolean asis = false;
    boolean utf8;
    boolean scrout;
    boolean keepPwd;
    StrConversionEnv enc;
    
    public PostData(String[] args)
    {
        byte[] data2send = null;
        
        // On bad or missing options this ends the process through usage, so the code below runs
        // only with a server, a valid port and at least one input file.
        prepareConfig(args);
        
        try
        {
            if (!asis)
            {
                BxmlElement root = getData2send();
                
                // Element paths are arrays of dictionary tag numbers; index 0 takes the first
                // match at the last level, and a missing element gives null.
                BxmlElement pwdel = root.getElement(new int[]{2, 133, 10}, 0);
                BxmlElement namedel = root.getElement(new int[]{2, 133, 9}, 0);
                
                String newpwd = "";
                
                // The password is rewritten only for XML input that has a password element and
                // only when -pwd was not given.
                if ((pwdel != null) && (xmlfile != null))
                {
                    if (!keepPwd) 
                    {
                        // The MD5 is built from the user name and the plain password as read in
                        // the chosen encoding, and is written back into the same element.
                        newpwd = PWDUtil.getMd5ForPwd(namedel.getDataAsString(enc), pwdel.getDataAsString(enc));
                        pwdel.setData(newpwd, enc);
                    }
                }
                
                // isZip is false here, because nothing in this class sets it, so the request is
                // encoded with that flag off and carries the configured device id.
                data2send = BxmlBinaryData.getBinaryData(root, isZip,false,null, deviceId, 1);
            }
            else
                data2send = readFile(xmlfile != null ? xmlfile : bxmlfile);
            
            byte[] rsp = sendData(server, port, httpcommand, data2send);
            
            // An as-is XML request gets a text reply decoded as UTF-8. Every other reply is parsed
            // as a binary header and then a body, and is saved as XML and as raw binary.
            if (asis && xmlfile != null)
                outXmlToFile(StrConversionEnv.SCE_UTF8.getString(rsp));
            else
            {
                BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(rsp,  0, rsp.length);
                BxmlElement rootRecv = BxmlBinaryData.parseBinaryData(rsp,  0, rsp.length, hdr,  null);
                outXmlToFile(rootRecv.getXml(StrConversionEnv.SCE_UTF8, true));
                outBxmlToFile(rootRecv.getBinary(null).getRealData());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    public static byte[] sendData(String serverIp, int serverPort, byte[] data2send) throws Exception
    {
        return sendData(serverIp, serverPort, "bxmldata", data2send);
    }
    
    public static byte[] sendData(String serverIp, int serverPort, String httpcmd, byte[] data2send) throws Exception
    {
        URL url = new URL("http", serverIp, serverPort, "/"+ httpcmd);
        PostMethod pm = new PostMethod(url.toString());
        
        ByteArrayInputStream bis = new ByteArrayInputStream(data2send);
        
        pm.setRequestBody(bis);
        // Nothing has been read from the fresh stream yet, so available() equals the whole array
        // length.
        pm.setRequestContentLength(bis.available());
        pm.setRequestHeader("Content-Type", "application/octet-stream");
        
        HttpClient httpclient = new HttpClient();
        
        // 180000 ms gives three minutes for connecting and three minutes for waiting on data.
        httpclient.setConnectionTimeout(180000);
        httpclient.setTimeout(180000);
        
        httpclient.executeMethod(pm);
        
        // The body is read into memory before the connection is released, because it cannot be
        // read after release.
        byte[] rsp = pm.getResponseBody();
        
        pm.releaseConnection();
        
        return rsp;
    }
    
    void outXmlToFile(String content)
    {
        try
        {
            // Overwrites any existing file; the UTF-8 writer is closed before the underlying
            // stream.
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
        // The screen echo happens even if writing the file failed.
        if (scrout)
            System.out.println(content);
    }
    
    void outBxmlToFile(byte[] data)
    {
        try
        {
            // Written next to the XML output under the same name plus ".bxml", so out.xml.bxml by
            // default.
            FileOutputStream fw = new FileOutputStream(outFile + ".bxml");
            fw.write(data);
            fw.flush();
            fw.close();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    BxmlElement getData2send() throws Exception 
    {
        if (bxmlfile != null)
            return getBxmlData2send();
        
        // The dictionary is loaded before the XML is converted; BXML input skips this step.
        BxmlDictionary.read();

        BxmlElement ret = Xml2Bxml.readXmlFile(xmlfile, true, enc);
        
        return ret;
    };
    
    BxmlElement getBxmlData2send() throws Exception
    {
       byte[] data = readFile(bxmlfile);
       
       BxmlElement ret = BxmlElement.parseBinary(data, 0, data.length);
       
       return ret;
    };
    
    byte[] readFile(String name) throws Exception
    {
        FileInputStream fr = new FileInputStream(name);
        
        // The buffer is sized from available() and filled by a single read.
        byte[] ret = new byte[fr.available()];
        
        fr.read(ret);
        
        fr.close();
        
        return ret;
    }
    
    void prepareConfig(String[] args)
    {
        // Names marked '!' are flags read with getFlagOptions below; the others take a string
        // value.
        ParseOptions po = new ParseOptions("s p pwd! xml bxml httpcmd asis! scrout! utf8! out did");
        
        if (!po.parse(args))
            usage();
        
        server = po.getStringOptions("s", null);
        try
        {
            // A missing or non-numeric port becomes -1, which later triggers usage.
            port = Integer.parseInt(po.getStringOptions("p", null));
        }
        catch(Exception ex)
        {
            port = -1;
        }
        
        httpcommand = po.getStringOptions("httpcmd", "bxmldata");
        
        xmlfile = po.getStringOptions("xml", null);
        bxmlfile =po.getStringOptions("bxml", null);
        asis = po.getFlagOptions("asis")!=0;
        utf8 = po.getFlagOptions("utf8")!=0;
        scrout = po.getFlagOptions("scrout")!=0;
        outFile = po.getStringOptions("out", "out.xml");
        keepPwd = po.getFlagOptions("pwd")!=0;
        // -utf8 selects the encoding used to read the XML file and the user name and password
        // text.
        enc = utf8 ? StrConversionEnv.SCE_UTF8 : StrConversionEnv.SCE_CLIENT;

        String tmpdeviceId = po.getStringOptions("did", null);

        if (tmpdeviceId != null)
            deviceId = tmpdeviceId;
        
        // A longer id is shortened to the DID_TAG length and the new value is printed.
        if (deviceId.length() > BxmlBinaryData.DID_TAG.length)
        {
            deviceId = deviceId.substring(0, BxmlBinaryData.DID_TAG.length);
            System.out.println("New deviceID=" + deviceId);
        }
        
        if ((server == null) || (port == -1) || (httpcommand==null))
            usage();

        if ((xmlfile == null) && (bxmlfile==null))
            usage();
    }
    
    void usage()
    {
        System.out.println("AP4 file poster.");
        System.out.println("Usage: PostData -s serverIp -p serverPort -xml xmlfile2send -bxml bxmlfile2send -asis -utf8 -scrout -pwd -out outfile -did deviceid -httpcmd http command. Default='/bxmldata'");
        // Exits with status 0 even when called because of invalid arguments.
        System.exit(0);
    }
    
    public static void main(String[] args)
    {
        new PostData(args);
    }
}
