/*
 * Declares management command 0x321 writing server configuration, restricted to admin users.
 */
package com.gb.ap4.server.commands;

public class MCSetServerConfig extends _MCCommandProcessor
{
    public int getCommandId() {return 0x321;}

    public String getDescription()
    {
        return "Management command: MCSetServerConfig";
    }

    public boolean isAdminCommand() {return true;}
}
