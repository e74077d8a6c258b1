package com.gb.ap4.server.commands;

/**
 * Manager command: test IP/PORT that this server is bind to.
 */

public class MCTestIpPort extends _MCCommandProcessor {

    public MCTestIpPort() {
    }

    @Override
    public int getCommandId() {
        // Command id 805 identifies this manager command and must stay distinct from the ids of
        // the other command processors.
        return 805;
    }

    @Override
    public String getDescription() {
        return "Manager command: test ip/port binding";
    }

    @Override
    public boolean isAdminCommand(){ return true; }
}
