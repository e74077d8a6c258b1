/*
 * Declares management command 0x30C listing logs, available to non-admin users.
 */
package com.gb.ap4.server.commands;

public class MCGetLogsList extends _MCCommandProcessor
{
    public int getCommandId() {return 0x30C;}

    public String getDescription()
    {
        return "Management command: MCGetLogList";
    }

    public boolean isAdminCommand() {return false;}
}
