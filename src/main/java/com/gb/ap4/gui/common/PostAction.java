package com.gb.ap4.gui.common;

import com.gb.ap4.common.bxml.BxmlElement;

/**
 * Receiver of a server reply sent by GuiCommandSender. Status 0 means a reply arrived in rsp;
 * any other status means the exchange failed and descr tells why. actionCode is the code the
 * caller gave the sender, attr the object it attached, gp the glass pane to clear.
 */
public interface PostAction
{
	/**
	 * Called on the event thread. GuiCommandSender does not clear gp when a receiver is present,
	 * so the receiver must.
	 */
	public void postActionCommand(int status, String descr, BxmlElement rsp, int actionCode, Object attr, MyGlassPane gp);
}
