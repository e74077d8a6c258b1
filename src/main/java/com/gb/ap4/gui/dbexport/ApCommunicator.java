/*
 * Sends one encoded command to the server over HTTP or HTTPS and returns the matching response
 * element. getCommandBxml builds the command tree with user name, password and client version; the
 * caller encodes it and passes the bytes to sendCommand. sendCommand posts them to /bxmldata,
 * through a proxy with Basic authentication when configured, parses the binary reply and hands it
 * to processResponse. processResponse accepts only the expected tag, turns a request-error reply
 * into a log entry or an exception, and rejects any other tag.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.Base64;

import java.io.ByteArrayInputStream;
import java.net.URL;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

public class ApCommunicator
{
    /**
    * @param dbeCfg DBEConfig object
    * @param goodRspTag Expected response tag
    * @return BxmlElement which contains the response
    * @throws Throwable
    */
    public static BxmlElement sendCommand( DBEConfig dbeCfg, byte[] data2send, int goodRspTag, LogClient lc ) throws Throwable
    {
        String httpPreffix = "http";
        if( dbeCfg.getUseSsl() )
        {
            httpPreffix = "https";
        }
        // The scheme is https when SSL is enabled in the configuration and http otherwise, with
        // server address and port taken from the same configuration.
        URL url = new URL( httpPreffix, dbeCfg.getServerIp(), dbeCfg.getServerPort(), "/bxmldata" );
        
        PostMethod pm = new PostMethod( url.toString() );

        ByteArrayInputStream bis = new ByteArrayInputStream( data2send );
        pm.setRequestBody( bis );
        pm.setRequestContentLength( bis.available() );
        pm.setRequestHeader( "Content-Type", "application/octet-stream" );

        HttpClient httpclient = new HttpClient();
        httpclient.setConnectionTimeout( dbeCfg.getCommunicationTimeout() );
        // The same configured timeout is used for connecting and for waiting on data.
        httpclient.setTimeout( dbeCfg.getCommunicationTimeout() );

        //set the proxy if it is set.
        setProxyAttr( dbeCfg, httpclient.getHostConfiguration(), pm );

        httpclient.executeMethod( pm );
        // Any status other than 200 releases the connection and throws with the status text and
        // code.
        if( pm.getStatusCode() != HttpStatus.SC_OK )
        {
            pm.releaseConnection();
            throw new Exception( HttpStatus.getStatusText( pm.getStatusCode() ) + " (HTTP " + pm.getStatusCode() + ")" );
        }

        byte[] rsp = pm.getResponseBody();

        // The body is read in full before the connection is released, so parsing runs on bytes
        // already in memory.
        pm.releaseConnection();

        try
        {
            BxmlHeader hdr = BxmlBinaryData.getBxmlHeader( rsp, 0, rsp.length );
            BxmlElement rootRecv = BxmlBinaryData.parseBinaryData( rsp, 0, rsp.length, hdr, null );
            return processResponse( rootRecv, goodRspTag, lc );
        }
        catch( Throwable ex )
        {
            // Every failure in parsing or in processResponse, including a request-error exception,
            // is rethrown with the "Invalid respond: " prefix on its message.
            throw new Throwable( "Invalid respond: " + ex.getMessage() );
        }
    }

    /**
     * sets the proxy attributes if it is set.
     * @throws Exception
     */
    static void setProxyAttr( DBEConfig cfg, HostConfiguration hc, PostMethod pm ) throws Exception
    {
        if( cfg != null && cfg.getUseProxy() )
        {
            // A proxy port that is not a number throws NumberFormatException here, before the
            // request is sent.
            hc.setProxy( cfg.getProxyIp(), Integer.parseInt( cfg.getProxyPort() ) );
            if( cfg.getProxyUsername() != null && cfg.getProxyUsername().length() != 0 )
            {
                String unamepwd = cfg.getProxyUsername();
                //if password is not null or empty, then add it with proxy user name.
                if( cfg.getProxyPwd() != null && cfg.getProxyPwd().length() > 0 )
                {
                    unamepwd += ":" + cfg.getProxyPwd();
                }

                // For user "u" and password "p" the text "u:p" is encoded; with no password only
                // the user name is encoded, with no colon. The bytes use the platform default
                // charset.
                unamepwd = Base64.byteArrayToBase64( unamepwd.getBytes() );

                pm.addRequestHeader( "Proxy-Authorization", "Basic " + unamepwd );
            }
        }
    }

    /**
     * @param cmdTag The tag of the command
     * @param attr Command attribute. Can be null.
     */
    public static BxmlElement getCommandBxml( int cmdTag, BxmlElement attr, String userName, String userPwd )
    {
        // Builds root 1, child 2, and under that the command element 138 followed by the user
        // element 133.
        BxmlElement root = new BxmlElement( 1 );
        BxmlElement ap4 = root.addChild( 2 );
        BxmlElement cmd = ap4.addChild( 138 );

        BxmlElement usr = ap4.addChild( 133 );
        usr.addChild( 9, userName, StrConversionEnv.SCE_CLIENT );
        usr.addChild( 10, userPwd, StrConversionEnv.SCE_CLIENT );
        usr.addChild( 136, Version.getVersion(), StrConversionEnv.SCE_CLIENT );

        cmd.addChild( cmdTag );
        // Element 140 is always added, so a null attribute leaves it present but empty.
        BxmlElement attrEl = cmd.addChild( 140 );
        if( attr != null )
        {
            attrEl.addChild( attr );
        }

        return root;
    }

    /**
     * Processes the response
     * @param rsp Response from the server
     * @param goodRspTag Expected response tag
     * @return BxmlElement which contains the response
     * @throws Exception
     */
    private static BxmlElement processResponse( BxmlElement rsp, int goodRspTag, LogClient lc ) throws Exception
    {
        // Only the first response element is checked; a reply without one ends with "Empty
        // response".
        BxmlElement respond = BxmlUtil.getRespond( rsp, 0 );
        if( respond == null )
        {
            throw( new Exception( "Empty response" ) );
        }

        int tag = respond.getTagId();
        if( tag == goodRspTag )
        {
            return respond;
        }

        // request error response
        if( tag == 150 )
        {
            // A missing description becomes "Unknown:150", and an ID of -1 is treated as absent.
            // For description "Bad user" and ID 7 the text is "Request error: Bad user. ErrorID =
            // 7".
            String descr = respond.getElementDataAsString( 203, 0, StrConversionEnv.SCE_CLIENT );
            int uniqId = respond.getElementDataAsInteger( 576, 0, StrConversionEnv.SCE_CLIENT );
            if( descr == null )
            {
                descr = "Unknown:" + tag;
            }

            if( uniqId != -1 )
            {
                descr += ". ErrorID = " + uniqId;
            }
            descr = "Request error: " + descr;

            // With a log client the error is logged at severity 1 and null is returned, so callers
            // that pass one must check for null.
            if( lc != null )
            {
                lc.log( 1, descr );
                return null;
            }

            throw( new Exception( descr ) );
        }

        // Any other tag throws, using the name BxmlC gives for the tag.
        throw( new Exception( "Invalid response tag : " + BxmlC.getTag( tag ) ) );
    }
}
