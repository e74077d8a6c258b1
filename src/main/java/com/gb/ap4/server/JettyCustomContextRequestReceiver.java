package com.gb.ap4.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;

/*
This object returns static files for urls starting with the configured prefix.

For example, if the prefix is /custom/ then the following urls will
be processed and returned
/custom/index.html
/custom/icon.png
/custom/images/icon2.jpg

All other calls will be referenced to other components.

The static files will be taken from the configured custom context folder.
*/

public class JettyCustomContextRequestReceiver {
	String URLSEPARATOR="/";
	
	ServerConfig _cfg;
	String _urlPrefix;
	
	public JettyCustomContextRequestReceiver(ServerConfig cfg)
	{
		_cfg=cfg;
		_urlPrefix=cfg.getCustomContextUrl();
		// normalize prefix
		if (_urlPrefix!=null)
		{
			if (!_urlPrefix.startsWith(URLSEPARATOR))
				_urlPrefix=URLSEPARATOR+_urlPrefix;
			if (!_urlPrefix.endsWith(URLSEPARATOR))
				_urlPrefix=_urlPrefix+URLSEPARATOR;
		}
	}
	

	public boolean handle(String target, Request baseRequest,
			HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
		
	    // favicon requests are always answered with 404, even when no custom context is
	    // configured.
	    if ("/favicon.ico".equalsIgnoreCase(target))
	    {
	    	set404response(response,null);
	    	return true;
	    }
	    
	    if ((_cfg.getCustomContextFolder()==null)||(_cfg.getCustomContextUrl()==null))
	    	return false;
	    // The normalized prefix starts and ends with "/", e.g. "custom" becomes "/custom/", so
	    // "/customer" does not match.
	    if (!target.startsWith(_urlPrefix))
	    	return false;
	    
	    File file=new File(new File(_cfg.getCustomContextFolder()),target.substring(_urlPrefix.length()));
	    // do not serve files outside of the custom context folder
	    if (!file.getCanonicalPath().startsWith(new File(_cfg.getCustomContextFolder()).getCanonicalPath()+File.separator))
	    {
	    	set404response(response,"Not found");
	    	return true;
	    }
	    if ((!file.exists())||(!file.isFile()))
	    {
	    	set404response(response,"Not found");
	    	return true;
	    }
	    
        response.setContentType(getContentType(target));
        // The int cast assumes files smaller than 2 GB.
        response.setContentLength((int)file.length());
	    ServletOutputStream outputStream = response.getOutputStream();
	    FileInputStream is=null;
	    try {
	    	is=new FileInputStream(file);
	    	byte[] array=new byte[16384];
	    	// Copies in 16 KB blocks until the byte count from file.length() has been sent.
	    	for (int left=(int)file.length();left>0;)
	    	{
	    		int count=is.read(array);
	    		outputStream.write(array, 0, count);
	    		outputStream.flush();
	    		left-=count;
	    	}
	    	is.close();
	    	is=null;
	    } catch (Exception ex)
	    {
	    	// Once output has started the status can no longer change the response already sent;
	    	// the request is still reported as handled.
	    	response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	    } 
	    finally
	    {
	    	if (is!=null)
	    	{
	    		try {is.close();} catch (Exception ex2) {};
	    	}
	    }
	    
		return true;
	}


	/**
	 * The message argument is not used; only the status is set.
	 */
	void set404response(HttpServletResponse response,String message) {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}
	
	
	/**
	 * Content type comes from the extension, case-insensitive; unknown ones become
	 * application/octet-stream.
	 */
	public String getContentType(String target)
	{
		target=target.toLowerCase();
		
		if ((target.endsWith(".jpg"))||(target.endsWith(".jpeg")))
			return "image/jpeg";
		if (target.endsWith(".png"))
			return "image/png";
		if ((target.endsWith(".tiff"))||(target.endsWith(".tif")))
			return "image/tiff";
		if (target.endsWith(".png"))
			return "image/png";
		if (target.endsWith(".pdf"))
			return "application/pdf";

		return "application/octet-stream";
	}

}
