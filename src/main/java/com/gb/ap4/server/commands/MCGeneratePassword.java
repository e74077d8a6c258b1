/*
 * Registers PasswordGenerator under manager command 0x8D, prefixing its description and accepting
 * only connection type 1.
 */
package com.gb.ap4.server.commands;

public class MCGeneratePassword extends PasswordGenerator
{
    public int getCommandId() {return 0x8D;}

    public String getDescription()
    {
        return "Manager command: " + super.getDescription();
    }

    public boolean isAllowThisConnectionType(int connectionType)
    {
        return connectionType == 1;
    }
}
