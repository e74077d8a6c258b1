/*
 * Declares management command 0x2E2 pausing the server, restricted to admin users.
 */
package com.gb.ap4.server.commands;

public class MCPauseServer extends _MCCommandProcessor
{
    public int getCommandId() {return 0x2E2;}

    public String getDescription()
    {
        return "Management command: MCPauseServer";
    }

    public boolean isAdminCommand() {return true;}
}
