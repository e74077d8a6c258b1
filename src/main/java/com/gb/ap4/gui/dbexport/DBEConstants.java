/*
 * Shared constants: a log row limit, long intervals of 60000, 60000 and 500, two log prefixes, and
 * run status codes 0 to 2 with their display texts.
 */
package com.gb.ap4.gui.dbexport;

public class DBEConstants { 
public static final int
MAXLOGROWS = 200;
public static final long
SCAN_INTERVAL               = 1 * 60 * 1000,
DATACHECK_INTERVAL          = 1 * 60 * 1000,
EXITSCAN_INTERVAL           = 500;
public static final String
LOGPREFIX_SYSTEM            = "***SYS",
LOGPREFIX_DBI               = "***DBI";
// Running status
public static final int
RUNSTATUS_RUNNING           = 0,
RUNSTATUS_STOPPING          = 1,
RUNSTATUS_STOPPED           = 2;

/**
 * The paused text has no matching int code.
 */
public static final String
RUNSTATUS_RUNNING_STR       = "Running",
RUNSTATUS_STOPPING_STR      = "Stopping",
RUNSTATUS_STOPPED_STR       = "Stopped",
RUNSTATUS_PAUSED_STR        = "Paused";
}// End of class DBEConstants
