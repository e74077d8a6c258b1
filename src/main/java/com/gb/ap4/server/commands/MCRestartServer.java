/*
 * Declares management command 0x322 restarting the server, restricted to admin users.
 */
package com.gb.ap4.server.commands;

public class MCRestartServer extends _MCCommandProcessor
{
    public int getCommandId() {return 0x322;}

    public String getDescription()
    {
        return "Management command: MCRestartServer";
    }

    public boolean isAdminCommand() {return true;}
}
