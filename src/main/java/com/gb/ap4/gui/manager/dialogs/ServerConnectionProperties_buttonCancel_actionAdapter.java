/*
 * Forwards Cancel button clicks to buttonCancel_actionPerformed on the dialog, which hides it
 * without changing the edited server.
 */
package com.gb.ap4.gui.manager.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerConnectionProperties_buttonCancel_actionAdapter implements ActionListener {
    ServerConnectionProperties adaptee;
    ServerConnectionProperties_buttonCancel_actionAdapter(ServerConnectionProperties adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.buttonCancel_actionPerformed(e);
    }
}
