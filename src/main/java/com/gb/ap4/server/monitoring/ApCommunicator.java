/*
 * Sends a binary Bxml command by HTTP or HTTPS POST to a server's /bxmldata path and reduces the
 * reply to a status string. getCommandBxml builds the request tree, the caller serialises it, and
 * sendCommand posts the bytes. sendCommand then parses the reply and, through processResponse,
 * returns null for the expected tag or error text otherwise.
 */
package com.gb.ap4.server.monitoring;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.BxmlUtil;

import java.io.ByteArrayInputStream;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

public class ApCommunicator {
  
  /**
   * Returns null only when the reply's respond element carries goodRspTag; HTTP errors and
   * unparsable replies come back as text, while connection and timeout failures are thrown.
   */
  public static String sendCommand(String ip, int port, int timeout, boolean useSsl, byte[] data2send, int goodRspTag, LogClient lc) throws Throwable {

    String httpPreffix = "http";
    if (useSsl)
		httpPreffix = "https";
    URL url = new URL(httpPreffix+"", ip, port, "/bxmldata");

    PostMethod pm = new PostMethod(url.toString());
    ByteArrayInputStream bis = new ByteArrayInputStream(data2send);
    pm.setRequestBody(bis);
    // available() on a fresh ByteArrayInputStream equals data2send.length.
    pm.setRequestContentLength(bis.available());
    pm.setRequestHeader("Content-Type", "application/octet-stream");
    HttpClient httpclient = new HttpClient();
    // The same timeout limits both connecting and waiting for data.
    httpclient.setConnectionTimeout(timeout);
    httpclient.setTimeout(timeout);
    
    httpclient.executeMethod(pm);

    if (pm.getStatusCode() != HttpStatus.SC_OK) {
      pm.releaseConnection();
      return "Communication error: " + HttpStatus.getStatusText(pm.getStatusCode()) + " (HTTP "
          + pm.getStatusCode() + ")";
    }

    byte[] rsp = pm.getResponseBody();
    pm.releaseConnection();

    try {
      BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(rsp, 0, rsp.length);
      BxmlElement rootRecv = BxmlBinaryData.parseBinaryData(rsp, 0, rsp.length, hdr, null);
      return processResponse(rootRecv, goodRspTag, lc);
    } catch (Throwable ex) {
      return "Communication error: " + ex.getMessage();
    }
    
  }
  
  /**
   * Builds root(1) > element 2, which holds a command element (138) and a user element (133). The
   * user element gets the name, the password and the client version. The command element gets
   * cmdTag and then an attribute element (140), which stays empty when attr is null.
   */
  public static BxmlElement getCommandBxml(int cmdTag, BxmlElement attr, String userName, String userPwd) {

    // create root
    BxmlElement root = new BxmlElement(1);
    BxmlElement ap4 = root.addChild(2);
    BxmlElement cmd = ap4.addChild(138);
    BxmlElement usr = ap4.addChild(133);
    usr.addChild(9, userName, StrConversionEnv.SCE_CLIENT);
    usr.addChild(10, userPwd, StrConversionEnv.SCE_CLIENT);
    usr.addChild(136, Version.getVersion(), StrConversionEnv.SCE_CLIENT);

    cmd.addChild(cmdTag);
    BxmlElement attrEl = cmd.addChild(140);
    if (attr != null)
      attrEl.addChild(attr);

    return root;

  }
  
  private static String processResponse(BxmlElement rsp, int goodRspTag, LogClient lc) {

    BxmlElement respond = BxmlUtil.getRespond(rsp, 0);
    if (respond == null)
      return "Empty response";

    int tag = respond.getTagId();

    if (tag == goodRspTag)
      return null;

    // error response
    if (tag == 150) {
      String descr = respond.getElementDataAsString(203, 0, StrConversionEnv.SCE_CLIENT);
      int uniqId = respond.getElementDataAsInteger(576, 0, StrConversionEnv.SCE_CLIENT);

      if (descr == null)
        descr = "Unknown:" + tag;
      if (uniqId != -1)
        descr += ". ErrorID = " + uniqId;
      descr = "Request error: " + descr;
      return descr;
    }

    return "Invalid response tag : " + BxmlC.getTag(tag);
  }
  
}
