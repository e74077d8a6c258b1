package com.gb.ap4.tools.recordexport;

/**
 * Record export tool: reads one record (response) from a source sync server with UCGetResponse
 * and posts it as a new response of a survey on a destination server with UCPostResponses.
 * Settings are kept in RecordExportConfig.cfg in the working folder.
 * Usage: RecordExport (no arguments)
 */
public class RecordExport
{
	RecordExportConfig x_cfg;
	REMainFrame x_frame;

	public RecordExport()
	{
		// The settings are read before the frame is created, so x_cfg is already set when
		// REMainFrame receives this object.
		x_cfg = RecordExportConfig.read();
		x_frame = new REMainFrame(this);
		x_frame.setLocationRelativeTo(null);
		x_frame.setVisible(true);
	}

	public static void main(String[] args)
	{
		new RecordExport();
	}
}
