/*
 * Declares management command 0x2E3 resuming the server, restricted to admin users.
 */
package com.gb.ap4.server.commands;

public class MCResumeServer extends _MCCommandProcessor
{
    public int getCommandId() {return 0x2E3;}

    public String getDescription()
    {
        return "Management command: MCResumeServer";
    }

    public boolean isAdminCommand() {return true;}
}
