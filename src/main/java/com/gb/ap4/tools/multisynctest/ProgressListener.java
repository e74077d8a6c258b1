package com.gb.ap4.tools.multisynctest;

/**
 * Told when a run of the sync threads starts and when the last thread of it has finished.
 */
public interface ProgressListener
{
	public void onProcessingStarted();

	/**
	 * From MultiSyncTest this is called on the Swing event thread.
	 */
	public void onProcessingCompleted();
}
