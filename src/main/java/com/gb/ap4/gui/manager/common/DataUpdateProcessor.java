package com.gb.ap4.gui.manager.common;

/**
 * Work done by a DataUpdateWorker: processUpdate does it, cancelUpdate asks it to stop early.
 */
public interface DataUpdateProcessor
{
	/**
	 * Run by DataUpdateWorker.execute in the caller's thread.
	 */
	public void processUpdate();

	/**
	 * Reached through DataUpdateWorker.cancel, possibly while processUpdate is still running.
	 */
	public void cancelUpdate();
}
