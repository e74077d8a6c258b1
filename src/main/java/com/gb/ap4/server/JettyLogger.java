/*
 * Sends Jetty's log output to jetty.log in the working directory, appending to it through one
 * stream opened when the logger is built. Every debug, info and warn call goes through save, which
 * fills the "{}" placeholders, adds a timestamp from TimeUtil, then writes and flushes one line.
 * getLogger returns this same instance, so all of Jetty's named loggers share that stream.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.util.TimeUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.jetty.util.log.Logger;

public class JettyLogger implements Logger {

	FileOutputStream _fos;
	public JettyLogger() {
		try {
			// If the file can't be opened, _fos stays null and save then returns without writing
			// any message.
			_fos = new FileOutputStream("jetty.log", true);
		}
		catch(FileNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	public void debug(Throwable throwable) {
		save(throwable.toString(), null);
	}

	public void debug(String message, Object... args) {
		save(message.toString(), args);
	}


	public void debug(String message, Throwable throwable) {
		save(message.toString(), null);
	}

	private void save(String string, Object[] args) {
		if(args != null) {
			for(int i=0; i < args.length; i++) {
				// Each argument replaces the first "{}" still left, from left to right: "a {} b
				// {}" with 1 and 2 gives "a 1 b 2". Extra arguments are dropped, and placeholders
				// with no argument stay as they are.
				int idx = string.indexOf("{}");
				if(idx != -1) {
					// An argument that is null is written as "null".
					string = string.substring(0, idx) + String.valueOf(args[i]) + string.substring(idx + 2);
				}
			}
		}
		try {
			if(_fos == null) {
				return;
			}
			_fos.write((TimeUtil.getDateTimeString() + " " + string + "\n").getBytes());
			_fos.flush();
		}
		catch(IOException ex) {

		}
	}

	public Logger getLogger(String name) {
		return this;
	}

	public String getName() {
		return this.getClass().getName();
	}

	public void ignore(Throwable throwable) {
		//nop
	}

	public void info(Throwable throwable) {
		save(throwable.toString(), null);
	}

	public void info(String message, Object... args) {
		save(message, args);
	}

	public void info(String message, Throwable throwable) {
		save(message, null);
	}

	public boolean isDebugEnabled() {
		return true;
	}

	public void setDebugEnabled(boolean debug) {
		//nop
	}

	public void warn(Throwable throwable) {
		save(throwable.toString(), null);
	}

	public void warn(String message, Object... args) {
		save(message, args);
	}


	public void warn(String message, Throwable throwable) {
		save(message, null);
	}

}
