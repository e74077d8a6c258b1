/*
 * Forwards clicks on the "always prompt" checkbox to the dialog's handler, which enables or clears
 * the password field and recomputes OK.
 */
package com.gb.ap4.gui.manager.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ServerConnectionProperties_cbAskLoginPwd_actionAdapter implements ActionListener {
    ServerConnectionProperties adaptee;

    ServerConnectionProperties_cbAskLoginPwd_actionAdapter(ServerConnectionProperties adaptee) {
        this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
        adaptee.cbAskLoginPwd_actionPerformed(e);
    }
}
