/*
 * Declares management command 0x311 for log data, available to non-admin users.
 */
package com.gb.ap4.server.commands;

public class MCGetLogData extends _MCCommandProcessor
{
    public int getCommandId() {return 0x311;}

    public String getDescription()
    {
        return "Management command: MCGetLogData";
    }

    public boolean isAdminCommand() {return false;}
}
