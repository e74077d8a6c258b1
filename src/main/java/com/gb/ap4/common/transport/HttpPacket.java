/*
 * Represents one parsed incoming HTTP request and builds raw HTTP responses for a small embedded
 * server. Header lines are fed one at a time to setHeaderProperty. The request line sets the
 * method and a command reduced to its last path segment, and other lines go into a Properties map
 * under lower-cased keys, from which Content-Length is read. The command decides whether the
 * payload is treated as XML, BXML or a status request, and for BXML the payload's own header tells
 * whether it is encrypted. Static helpers put a status line, fixed headers and the body into one
 * byte array.
 */
package com.gb.ap4.common.transport;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.TimeUtil;

import java.net.URLDecoder;
import java.util.Properties;

public class HttpPacket
{
    public final static String COMMSTRING_STATUS = "/status";
    public final static String COMMSTRING_XMLDATA = "/xmldata";
    public final static String COMMSTRING_BXMLDATA = "/bxmldata";
    public final static String COMMSTRING_MC_BXMLDATA = "/mc_bxmldata";

    /**
     * The data commands the server accepts. The status command is not in this list.
     */
    public static final String[] COMMSTRING_AVAILABLE_COMMANDS = new String[]
    {
        COMMSTRING_XMLDATA, COMMSTRING_BXMLDATA, COMMSTRING_MC_BXMLDATA
    };

    final public static int HTTP_GET_METHOD = 0;
    final public static int HTTP_POST_METHOD = 1;
    final public static int HTTP_UNKNOWN_METHOD = 999;

    private final static String HTTP_GET_METHOD_STR = "GET";
    private final static String HTTP_POST_METHOD_STR = "POST";
    private final static String CONTENT_LENGTH_STR = "Content-Length";

    String sourceIp = "0.0.0.0";
    int httpMethod;
    Properties props;
    byte[] payload;
    String command;
    BxmlElement rootElem;
    String stringHeader = "";
    int x_receivedSize = 0;

    public HttpPacket()
    {
        props = new Properties();
        payload = null;
        httpMethod = HTTP_UNKNOWN_METHOD;
        rootElem = null;
    }

    /**
     * Sends the whole array with a text/xml content type.
     */
    public static byte[] createHttpOutputpacketAsBytes(byte[] bdata, int httpCode)
    {
        byte[] ret1 = createHttpOutputpacket(bdata, 0, bdata.length, false, httpCode);
        return ret1;
    }

    /**
     * Sends the whole array with an octet-stream content type.
     */
    public static byte[] createHttpOutputpacket(byte[] data, int httpCode)
    {
        byte[] ret = createHttpOutputpacket(data, 0, data.length, true, httpCode);
        return ret;
    }

    /**
     * Any code other than 200 becomes a bare "404" status with no body and no Content-Length.
     * Header lines end in "\n", followed by one blank line. The header's character count is used
     * as its byte count, so a 200 reply with a 10-byte body gives an array of header length plus
     * 10.
     */
    public static byte[] createHttpOutputpacket(byte[] body, int bodyOffset, int bodyLen, boolean isBinary, int httpCode)
    {
        String dt = TimeUtil.getHttpDateTime();

        String code;
        if (httpCode == 200)
        {
            code = "200 OK";
        }
        else
        {
            code = "404";
            body = null;
        }

        String buffer = "HTTP/1.0 " + code + "\n";
        buffer += "Date: " + dt + "\n";
        buffer += "Server: AccessPoint JServer v1.0\n";
        buffer += "Accept-Ranges: bytes\n";
        if (body != null)
        {
            buffer += "Content-Length: " + bodyLen + "\n";
        }
        buffer += "Connection: close\n";
        if (isBinary)
        {
            buffer += "Content-Type: application/octet-stream\n";
        }
        else
        {
            buffer += "Content-Type: text/xml; charset=utf-8\n";
        }
        buffer += "Vary: accept-charset, user-agent\n\n";

        if (body == null)
        {
            bodyLen = 0;
        }
        int bufferLen = buffer.length();

        byte[] ret = new byte[bodyLen + bufferLen];
        System.arraycopy(StrConversionEnv.SCE_UTF7.getBytes(buffer), 0, ret, 0, bufferLen);

        if (body != null)
        {
            System.arraycopy(body, bodyOffset, ret, bufferLen, bodyLen);
        }

        return ret;
    }

    /**
     * Null or blank lines are ignored. A line beginning with GET or POST is the request line: its
     * remainder is URL-decoded and then trimmed by prepareCommandStr. If decoding throws, the raw
     * remainder stays in command. Other lines split at the first colon, so "Content-Length: 42" is
     * stored as "content-length" = "42" and "Host: a:80" keeps the value "a:80".
     */
    void setHeaderProperty(String propVal)
    {
        if (propVal == null)
        {
            return;
        }

        propVal = propVal.trim();
        if (propVal.equals(""))
        {
            return;
        }

        if (propVal.startsWith("GET"))
        {
            httpMethod = HTTP_GET_METHOD;
            command = propVal.substring("GET".length()).trim();
            try
            {
                if (command != null)
                {
                    command = URLDecoder.decode(command, "us");
                    prepareCommandStr();
                }
            }
            catch (Exception ex)
            {
            }
            return;
        }
        else if (propVal.startsWith("POST"))
        {
            httpMethod = HTTP_POST_METHOD;
            command = propVal.substring("POST".length()).trim();
            try
            {
                if (command != null)
                {
                    command = URLDecoder.decode(command, "us");
                    prepareCommandStr();
                }
            }
            catch (Exception ex)
            {
            }
            return;
        }

        int idx = propVal.indexOf(':');
        if (idx != -1)
        {
            try
            {
                String key = propVal.substring(0, idx);
                String val = propVal.substring(idx + 1);

                if (key != null && val != null)
                {
                    props.setProperty(key.trim().toLowerCase(), val.trim());
                }
            }
            catch (Exception ex)
            {
            }
        }
    }

    /**
     * First cuts from the "HTTP" that follows the last space, then keeps everything from the last
     * slash. For example, "/x/mc_bxmldata HTTP/1.1" becomes "/x/mc_bxmldata" and then
     * "/mc_bxmldata". The leading slash is kept so the result matches the COMMSTRING constants.
     */
    void prepareCommandStr()
    {
        if (command == null)
        {
            return;
        }

        command = command.trim();

        // With no space in the command, the version-cutting step is skipped.
        int idx = command.lastIndexOf(' ');
        if (idx == -1)
        {
        }
        else
        {
            idx = command.indexOf("HTTP", idx);
            if (idx != -1)
            {
                command = command.substring(0, idx).trim();
            }
        }

        idx = command.lastIndexOf('/');
        if (idx != -1)
        {
            command = command.substring(idx);
        }
    }

    public String getStringHeader()
    {
        return stringHeader;
    }

    public String getCommand()
    {
        return command;
    }

    public void setCommand(String cmd)
    {
        this.command = cmd;
    }

    public void setPayload(byte[] _ret)
    {
        this.payload = _ret;
    }

    /**
     * A missing or non-numeric Content-Length gives 0.
     */
    int getContentLength()
    {
        String val = props.getProperty(CONTENT_LENGTH_STR.toLowerCase());
        try
        {
            return Integer.parseInt(val);
        }
        catch (Exception ex)
        {
        }
        return 0;
    }

    public byte[] getPayload()
    {
        return this.payload;
    }

    public String getPayloadString()
    {
        return StrUtil.getString(payload);
    }

    public boolean isXmlData()
    {
        // The status command is also treated as XML data.
        return COMMSTRING_XMLDATA.equalsIgnoreCase(command) || COMMSTRING_STATUS.equalsIgnoreCase(command);
    }
    
    public boolean isSpecialCommand() {
    	return COMMSTRING_STATUS.equalsIgnoreCase(command);
    }

    public boolean isStatusCommand()
    {
    	return COMMSTRING_STATUS.equalsIgnoreCase(command);
    }

    /**
     * A null command gives false. Otherwise the command is compared, ignoring case, with both BXML
     * paths.
     */
    public boolean isBxmlData()
    {
        if (command == null)
        {
            return false;
        }
        return command.equalsIgnoreCase(COMMSTRING_BXMLDATA) || command.equalsIgnoreCase(COMMSTRING_MC_BXMLDATA);
    }

    /**
     * Non-BXML commands return false without touching the payload. For BXML commands the encoded
     * flag is read from the header at the start of the payload.
     */
    public boolean isEncryptedData() throws Exception
    {
        boolean isbxml = isBxmlData();
        if (!isbxml)
        {
            return false;
        }
        BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(payload, 0, payload.length);
        return hdr.getIsEncoded();
    }

    public String getSourceIp()
    {
        return sourceIp;
    }

    public void setSourceIp(String ip)
    {
        this.sourceIp = ip;
        while (sourceIp.length() > 0 && !Character.isDigit(sourceIp.charAt(0)))
        {
            sourceIp = sourceIp.substring(1);
        }
    }

    /**
     * Produces text such as "HttpMethod=POST. Command=/bxmldata. Payload  length=120", or "Payload
     * is null" when no payload is set.
     */
    public String getDescription4Log()
    {
        String ret = "HttpMethod=";
        switch (httpMethod)
        {
            case HttpPacket.HTTP_GET_METHOD:
                ret += HTTP_GET_METHOD_STR;
                break;
            case HttpPacket.HTTP_POST_METHOD:
                ret += HTTP_POST_METHOD_STR;
                break;
            case HttpPacket.HTTP_UNKNOWN_METHOD:
                ret += "Unknown";
                break;
        }
        ret += ". Command=" + command;
        ret += ". Payload ";
        if (payload == null)
        {
            ret += " is null";
        }
        else
        {
            ret += " length=" + payload.length;
        }
        return ret;
    }

    /**
     * Set from outside and not derived from the payload length.
     */
    public int getReceivedSize() {
        return x_receivedSize;
    }

    public void setReceivedSize(int sz) {
        x_receivedSize = sz;
    }
}
