/*
 * Declares management command 0x313 reading server configuration, restricted to admin users.
 */
package com.gb.ap4.server.commands;

public class MCGetServerConfig extends _MCCommandProcessor
{
    public int getCommandId() {return 0x313;}

    public String getDescription()
    {
        return "Management command: MCGetServerConfig";
    }

    public boolean isAdminCommand() {return true;}
}
