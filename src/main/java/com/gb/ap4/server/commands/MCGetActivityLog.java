/*
 * Declares non-admin management command 0x34B for the activity log, explicitly requiring a
 * database connection.
 */
package com.gb.ap4.server.commands;

public class MCGetActivityLog extends _MCCommandProcessor
{
    public int getCommandId() {return 0x34B;}

    public String getDescription()
    {
        return "Management command: MCGetActivityLog";
    }

    public boolean isAdminCommand() {return false;}
    public boolean isDbConnectionRequired()
    {
        return true;
    }
}
