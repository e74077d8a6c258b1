/*
 * Forwards OK button clicks to buttonOk_actionPerformed on the dialog, which checks for a
 * duplicate name and then applies the changes.
 */
package com.gb.ap4.gui.manager.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerConnectionProperties_buttonOk_actionAdapter implements ActionListener {
    ServerConnectionProperties adaptee;
    ServerConnectionProperties_buttonOk_actionAdapter(ServerConnectionProperties adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.buttonOk_actionPerformed(e);
    }
}
