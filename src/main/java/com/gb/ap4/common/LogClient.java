package com.gb.ap4.common;

/**
 * Receives the log messages of a program part.
 */
public interface LogClient
{
	public String log(int status, String message);
	public String error(String message);
	/**
	 * Same as error(message), with the throwable behind the error added.
	 */
	public String error(String message, Throwable e);
}
