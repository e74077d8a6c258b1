/*
 * Declares command 0x390, generating a session password for a slave server, without needing a
 * database connection.
 */
package com.gb.ap4.server.commands;

public class ISGeneratePassword extends _ISCommandProcessor
{
    public int getCommandId() {return 0x390;}
    public boolean isDbConnectionRequired() {return false;}

    public String getDescription()
    {
        return "Generate new session password for slave server";
    }
}
