package com.gb.ap4.gui.surveybuilder.sdktools;

import com.gb.ap4.types.TableVariable;

/**
 * What a destination platform needs from the tool that drives it: the current table variable and
 * SDK object, the output folder, the highest row timestamp seen, logging and file output.
 */
public interface TVGeneratorBase
{
	public TableVariable getCurTv();

	public SDKObject getCurSo();

	public String getDstFolder();

	/**
	 * This is the highest row timestamp seen so far. Platforms raise it through setMaxts.
	 */
	public long getMaxts();

	public void setMaxts(long maxts);

	public void log(String str);

	/**
	 * Both saveFile forms can throw, so every write has to be handled by the caller.
	 */
	public void saveFile(String filename, byte[] data) throws Exception;

	public void saveFile(String filename, String data) throws Exception;

	public void showError(Exception ex);
}
