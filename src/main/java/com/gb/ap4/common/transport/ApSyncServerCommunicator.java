/*
 * Sends BXML commands to a sync server over HTTP POST with Apache Commons HttpClient and returns
 * the checked response element. When encryption is requested and the config holds no session
 * password, sendCommand first fetches one through the same send path without a password, unpacks
 * it and XORs it with the device id, then stores it back in the config for later calls. send turns
 * the command into a binary BXML packet, zipped and encrypted as asked, posts it, and parses the
 * reply with the same password. processResponse turns a server error element into an exception,
 * logging any server log attached, and checks the response tag against the accepted list. A static
 * table records which https ports already have a protocol registered.
 */
package com.gb.ap4.common.transport;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.Base64;
import com.gb.ap4.common.util.Huffman;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Zip;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

public class ApSyncServerCommunicator
{
    /**
     * Ports that have had an https Protocol registered. Each entry stores the same Integer as both
     * key and value.
     */
    private static Hashtable xs_registeredProtocols = new Hashtable();
    private static String MSG1 = "Unable to find session password";

    /**
     * Passes a null serverUrl, so send builds the URL from the configured host and port.
     */
    public static BxmlElement sendCommand(BxmlElement cmd2send, boolean encryptCommunication, boolean isZip, int[] goodResponses,
            ApSyncServerCommunicatorConfig cfg, LogClient lc)
             throws Throwable
    {
        return sendCommand(cmd2send, encryptCommunication, isZip, goodResponses, cfg, null, lc);
    }

    /**
     * A password is fetched only when encryption is requested and the config holds none, and it is
     * cached in cfg for reuse. A password already saved in cfg is passed to send even when
     * encryptCommunication is false, and send encrypts whenever the password is non-null.
     */
    public static BxmlElement sendCommand(BxmlElement cmd2send, boolean encryptCommunication, boolean isZip, int[] goodResponses,
            ApSyncServerCommunicatorConfig cfg,
            String serverUrl, LogClient lc) throws Throwable
    {
        byte[] sessPwd = cfg.getSessionPassword();
        if (encryptCommunication && (sessPwd == null))
        {
            sessPwd = requestSessionPassword(cfg, serverUrl, lc);
            cfg.setSessionPassword(sessPwd);
        }
        lc.log(1, "Sending data");
        BxmlElement ret = send(cmd2send, cfg, serverUrl, sessPwd, isZip);
        lc.log(1, "Data has been sent");
        return processResponse(ret, goodResponses, lc);
    }

    /**
     * Tag 150 is an error element. Its description (203), code (204) and unique id (576) are read.
     * The message is the description, or "Unknown:" plus the tag, with the id appended when it is
     * not -1; for example "Bad user" with id 17 gives "Bad user\n\nErrorID = 17". A null
     * goodResponses accepts any non-error tag; otherwise the tag must appear in the array.
     */
    private static BxmlElement processResponse(BxmlElement retbxml, int[] goodResponses, LogClient lc) throws Exception
    {
        BxmlElement ret = BxmlUtil.getRespond(retbxml, 0);
        if (ret == null)
        {
            throw new Exception("Empty response");
        }
        int tag = ret.getTagId();
        if (tag == 150)
        {
            String descr = ret.getElementDataAsString(203, 0, StrConversionEnv.SCE_CLIENT);
            int code = ret.getElementDataAsInteger(204, 0, StrConversionEnv.SCE_CLIENT);
            int uniqId = ret.getElementDataAsInteger(576, 0, StrConversionEnv.SCE_CLIENT);
            if (descr == null)
            {
                descr = "Unknown:" + tag;
            }
            if (uniqId != -1)
            {
                descr = descr + "\n\nErrorID = " + uniqId;
            }
            outputServerLog(descr, ret, lc);
            throw new Exception(descr);
        }

        if (goodResponses != null)
        {
            for (int i = 0; i < goodResponses.length; i++)
            {
                if (goodResponses[i] == tag)
                {
                    return ret;
                }
            }
            throw new Exception("Wrong response : " + BxmlC.getTag(tag));
        }
        return ret;
    }

    /**
     * Returns silently when there is no packed log under tag 591. The unpacked text must fit in a
     * buffer twenty times the packed size. Any exception here is swallowed, so the caller still
     * throws its own error.
     */
    static void outputServerLog(String descr, BxmlElement respond, LogClient lc)
    {
        byte[] zippedLog = respond.getElementData(591, 0);
        if (zippedLog == null)
        {
            return;
        }
        byte[] unzippedData = new byte[zippedLog.length * 20];
        try
        {
            int unzippedDataLen = Zip.unpackNoZip(zippedLog, 0, zippedLog.length, unzippedData, unzippedData.length);
            String msg = StrUtil.getString(unzippedData, 0, unzippedDataLen);
            lc.log(1, "Error in request: " + descr);
            lc.log(1, "Server log:\n*************************************************************\n" + msg);
            lc.log(1, "******************************************************");
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Command 142 carries only the user name (attribute 9) and is sent with a null password, so
     * both the request and the reply are unencrypted. The reply must hold binary data at path
     * 1/2/152; if the element or its data is missing, MSG1 is thrown. Any exception is logged and
     * rethrown.
     */
    private static byte[] requestSessionPassword(ApSyncServerCommunicatorConfig cfg, String serverUrl, LogClient lc)
            throws Throwable
    {
        byte[] sessPwd = null;

        BxmlElement command = BxmlUtil.getCommand(142);
        BxmlUtil.addCommandAttribute(command, 9, cfg.getSyncUserName(), StrConversionEnv.SCE_CLIENT);

        lc.log(4, "Request session password");

        try
        {
            BxmlElement passwdResp = null;
            passwdResp = send(command, cfg, serverUrl, null, false);

            BxmlElement pwd = passwdResp.getElement(new int[]
                                {1, 2, 152}, 0);
            if (pwd == null)
            {
                lc.error(MSG1);
                throw new Exception(MSG1);
            }

            byte[] encr_pwd = pwd.getDataAsBinary();
            if (encr_pwd == null)
            {
                lc.error(MSG1);
                throw new Exception(MSG1);
            }
            lc.log(1, "Session password has been received.");

            // The unpacked password is exactly 16 bytes, and that length is passed to
            // Huffman.unpack as the output limit.
            sessPwd = new byte[16];
            Huffman.unpack(encr_pwd, sessPwd, sessPwd.length);
            xorData(sessPwd, cfg.getDeviceId());

            return sessPwd;
        }
        catch (Exception ex)
        {
            lc.error("Exception in pwd request: " + ex.getMessage(), ex);
            throw ex;
        }
    }

    /**
     * A non-null pwd both sets the encrypted flag and acts as the key, and the same pwd decrypts
     * the reply. With a null serverUrl the URL is http on the configured IP and port with the
     * mc_bxmldata path, and a leading slash is forced onto that path.
     */
    private static BxmlElement send(BxmlElement cmdroot, ApSyncServerCommunicatorConfig cfg, String serverUrl, byte[] pwd,
            boolean isZip)
            throws Exception
    {
        byte[] data2send = BxmlBinaryData.getBinaryData(cmdroot, isZip, pwd != null, pwd, cfg.getDeviceId(), 1);

        URL url = null;
        try
        {
            if (serverUrl == null)
            {
                String urlsuffix = HttpPacket.COMMSTRING_MC_BXMLDATA;
                if (!urlsuffix.startsWith("/"))
                {
                    urlsuffix = "/" + urlsuffix;
                }
                url = new URL("http", cfg.getSyncServerIp(), cfg.getSyncServerPort(), urlsuffix);
            }
            else
            {
                url = new URL(serverUrl);
            }
        }
        catch (MalformedURLException ex)
        {
            throw new Exception("Invalid URL : " + url);
        }

        // Any https port is registered before the request is built and executed.
        registerProtocolIfRequired(url);
        PostMethod pm = new PostMethod(url.toString());
        pm.setRequestHeader("Content-Type", "application/octet-stream");

        RequestEntity requestEntity = new ByteArrayRequestEntity(data2send);
        pm.setRequestEntity(requestEntity);

        // A new client is created per call. The configured timeout is cast to int and used as both
        // the connect timeout and the read timeout.
        HttpClient httpclient = new HttpClient();
        HttpConnectionManagerParams httpParams = httpclient.getHttpConnectionManager().getParams();

        httpParams.setConnectionTimeout((int) cfg.getSocketTimeout());
        httpParams.setSoTimeout((int) cfg.getSocketTimeout());
        setProxyAttr(httpclient.getHostConfiguration(), pm, cfg);

        byte[] rsp;
        try
        {
            // A non-200 status throws from inside this try, so the generic catch below rewraps it.
            // A 404, for example, surfaces as "Data I/O error: Not Found (HTTP 404)". A connect
            // timeout alone maps to "Connection timeout".
            httpclient.executeMethod(pm);

            if (pm.getStatusCode() != HttpStatus.SC_OK)
            {
                pm.releaseConnection();
                throw new Exception(HttpStatus.getStatusText(pm.getStatusCode()) + " (HTTP " + pm.getStatusCode() + ")");
            }

            rsp = pm.getResponseBody();
            pm.releaseConnection();
        }
        catch (ConnectTimeoutException ex1)
        {
            throw new Exception("Connection timeout");
        }
        catch (Exception ex)
        {
            throw new Exception("Data I/O error: " + ex.getMessage());
        }

        try
        {
            // The header is parsed first and passed, with pwd, to the body parser. Any parse
            // failure is reported as "Invalid respond".
            BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(rsp, 0, rsp.length);
            BxmlElement rootRecv = BxmlBinaryData.parseBinaryData(rsp, 0, rsp.length, hdr, pwd);
            return rootRecv;
        }
        catch (Exception ex)
        {
            throw new Exception("Invalid respond: " + ex.getMessage());
        }

    }

    /**
     * Only https URLs are handled, using the explicit port or the https default of 443. Each new
     * port replaces the global "https" protocol with one whose default port is that port. The
     * table only prevents registering the same port twice.
     */
    public static void registerProtocolIfRequired(URL url)
    {
        String protocol = url.getProtocol();

        if (!"https".equalsIgnoreCase(protocol))
        {
            return; // no registration logic required
        }
        int port = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();

        Integer key = new Integer(port);
        // Hashtable.contains checks values, not keys. Because each value equals its key, this
        // works as a key lookup.
        if (xs_registeredProtocols.contains(key))
        {
            return; // already registered
        }
        Protocol httpsProtocol = new Protocol("https", new SSLProtocolSocketFactory(), port);
        Protocol.registerProtocol("https", httpsProtocol);
        xs_registeredProtocols.put(key, key);
    }

    /**
     * Nothing happens unless useProxy is true. The proxy port string is parsed with parseInt, so a
     * non-numeric port throws NumberFormatException. A Basic header is added only for a non-empty
     * user name, and the password is appended after a colon only when it is non-empty, so "user"
     * and "pw" are encoded as "user:pw". getBytes uses the platform default charset.
     */
    private static void setProxyAttr(HostConfiguration hc, PostMethod pm, ApSyncServerCommunicatorConfig cfg)
            throws Exception
    {
        if (cfg.getUseProxy() == true)
        {
            hc.setProxy(cfg.getProxyIp(), Integer.parseInt(cfg.getProxyPort()));
            if (cfg.getProxyUsername() == null || cfg.getProxyUsername().length() == 0)
            {
                return;
            }
            String unamepwd = cfg.getProxyUsername();
            if (cfg.getProxyPwd() != null && cfg.getProxyPwd().length() > 0)
            {
                unamepwd = unamepwd + ":" + cfg.getProxyPwd();
            }
            unamepwd = Base64.byteArrayToBase64(unamepwd.getBytes());
            pm.addRequestHeader("Proxy-Authorization", "Basic " + unamepwd);
        }
    }

    /**
     * Builds root 1 > 2 holding user block 133 and command block 138. The user block has the name
     * (9), an MD5 of the name and password (10) and the client version (136). The command block
     * has an empty element tagged cmdTag and an attribute container 140 holding attr in order; a
     * null attr leaves the container empty.
     */
    public static BxmlElement getCommandBxml(int cmdTag, BxmlElement[] attr, ApSyncServerCommunicatorConfig cfg)
    {
        BxmlElement root = new BxmlElement(1);
        BxmlElement ap4 = root.addChild(2);
        BxmlElement usr = ap4.addChild(133);
        BxmlElement cmd = ap4.addChild(138);
        usr.addChild(9, cfg.getSyncUserName(), StrConversionEnv.SCE_CLIENT);
        usr.addChild(10, PWDUtil.getMd5ForPwd(cfg.getSyncUserName(), cfg.getSyncPassword()), StrConversionEnv.SCE_CLIENT);
        usr.addChild(136, Version.getVersion(), StrConversionEnv.SCE_CLIENT);
        cmd.addChild(cmdTag);
        BxmlElement attrEl = cmd.addChild(140);
        if (attr != null)
        {
            for (int i = 0; i < attr.length; i++)
            {
                attrEl.addChild(attr[i]);
            }
        }
        return root;
    }

    /**
     * XORs pwd in place, cycling through the device id bytes, and returns the same array. With a
     * 16-byte password and a 5-byte id, bytes 0–4, 5–9 and 10–14 each use id bytes 0–4, and byte
     * 15 uses id byte 0 again.
     */
    private static byte[] xorData(byte[] pwd, String deviceId)
    {
        byte[] didb = StrConversionEnv.SCE_UTF7.getBytes(deviceId);
        for (int i = 0, j = 0; i < pwd.length; i++)
        {
            pwd[i] ^= didb[j++];
            if (j >= didb.length)
            {
                j = 0;
            }
        }
        return pwd;
    }
}
