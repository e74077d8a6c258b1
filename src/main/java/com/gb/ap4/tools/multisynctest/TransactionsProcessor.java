package com.gb.ap4.tools.multisynctest;

/**
 * What the main window drives: the shared config and the run of the sync threads.
 */
public interface TransactionsProcessor
{
	public MSConfig getConfig();

	public void startProcessing();

	/**
	 * Threads still running finish through their own completion, not at once.
	 */
	public void stopProcessing();

	public void pauseProcessing();

	public void resumeProcessing();
}
