/*
 * Declares command 0x391, returning the existing slave-server session password, without needing a
 * database connection.
 */
package com.gb.ap4.server.commands;

public class ISGetSessionPassword extends _ISCommandProcessor
{
    public int getCommandId() {return 0x391;}
    public boolean isDbConnectionRequired() {return false;}

    public String getDescription()
    {
        return "Get existing session password for slave server";
    }
}
