package com.gb.ap4.gui.manager.common;

/**
 * Runs a DataUpdateProcessor and keeps its progress for a ProgressDialog: the processor reports
 * a total and a current amount, the dialog reads the percentage and whether the work is done.
 */
public class DataUpdateWorker
{
	private DataUpdateProcessor x_processor;
	/**
	 * Volatile so a reader in another thread, such as the progress dialog, sees the latest values.
	 */
	private volatile long x_total = 0;
	private volatile long x_current = 0;
	private volatile boolean x_done = false;

	public DataUpdateWorker(DataUpdateProcessor processor)
	{
		x_processor = processor;
	}

	/** Runs the work in the calling thread; done is set even when it throws. */
	public void execute()
	{
		x_done = false;
		try
		{
			x_processor.processUpdate();
		}
		finally
		{
			x_done = true;
		}
	}

	public void cancel()
	{
		x_processor.cancelUpdate();
	}

	public boolean isDone()
	{
		return x_done;
	}

	public void setTotalProgress(long total)
	{
		x_total = total;
	}

	public void setCurrentProgress(long current)
	{
		x_current = current;
	}

	/** 0..100; 0 while the total is unknown. */
	public int getProgress()
	{
		long total = x_total;
		if (total <= 0)
			return 0;
		// E.g. current 30 of total 120 gives 25; current above total is clamped to 100.
		long p = x_current * 100 / total;
		return (int) Math.max(0, Math.min(100, p));
	}
}
