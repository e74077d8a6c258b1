/*
 * Declares management command 0x2E6 reporting server status, available to non-admin users.
 */
package com.gb.ap4.server.commands;

public class MCGetStatus extends _MCCommandProcessor
{
    public int getCommandId() {return 0x2E6;}

    public String getDescription()
    {
        return "Management command: MCGetStatus";
    }

    public boolean isAdminCommand() {return false;}
}
