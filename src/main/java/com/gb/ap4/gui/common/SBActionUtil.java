package com.gb.ap4.gui.common;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.surveybuilder.SBConfig;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Builds the commands the manager and the report tool send, and reads errors out of the replies.
 */
public class SBActionUtil
{
	/**
	 * Shared by all callers and overwritten by every processError call, with null after a good
	 * reply.
	 */
	private static String xs_lastPostActionError = null;

	/**
	 * Command for a managed server. A server registered with "always prompt" (no stored password)
	 * asks for login name and password here and carries them in the command; null when the user
	 * cancels. Ping (709) needs no login and never asks.
	 */
	public static BxmlElement createSMCommand(MOServer server, int cmd)
	{
		if (server == null)
			return null;
		BxmlElement elem = BxmlUtil.getCommand(cmd);
		// A null or empty stored password means "always prompt".
		boolean noPwd = server.getPwd() == null || server.getPwd().length() == 0;
		if (cmd != 709 && noPwd)
		{
			String[] login = askLogin(null, server.getName(), server.getUsername());
			if (login == null)
				return null;
			// The typed login goes only into this command; the server entry is not changed.
			BxmlUtil.addUserLoginInfo(elem, login[0], login[1]);
		}
		return elem;
	}

	/**
	 * Command for the sync server with the survey builder login of cfg. Without a stored login
	 * name or password they are asked for over parent; null when the user cancels. The password
	 * travels as the server stores it: the MD5 form of name and password (kept as is when cfg
	 * already holds that form).
	 */
	public static BxmlElement createSBCommamnd(Component parent, SBConfig cfg, int cmd)
	{
		String user = cfg.getUserName();
		String pwd = cfg.getUserPwd();
		// Asks when either name or password is missing; the typed name then replaces the stored
		// one.
		if (user == null || user.length() == 0 || pwd == null || pwd.length() == 0)
		{
			String[] login = askLogin(parent, cfg.getServerIp(), user);
			if (login == null)
				return null;
			user = login[0];
			pwd = login[1];
		}
		BxmlElement elem = BxmlUtil.getCommand(cmd);
		// A password already in MD5 form is sent as it is, so it is not hashed twice.
		BxmlUtil.addUserLoginInfo(elem, user, PWDUtil.isPasswordInMd5(pwd) ? pwd : PWDUtil.getMd5ForPwd(user, pwd));
		return elem;
	}

	/**
	 * Asks for a login name and password; returns {name, password} or null when cancelled.
	 */
	public static String[] askLogin(Component parent, String serverName, String userName)
	{
		JTextField fieldUser = new JTextField(userName == null ? "" : userName, 16);
		JPasswordField fieldPwd = new JPasswordField(16);
		JPanel panel = new JPanel(new GridLayout(2, 2, 6, 6));
		panel.add(new JLabel("Login name:"));
		panel.add(fieldUser);
		panel.add(new JLabel("Password:"));
		panel.add(fieldPwd);
		int ret = JOptionPane.showConfirmDialog(parent, panel, "Login to " + serverName,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (ret != JOptionPane.OK_OPTION)
			return null;
		// The name is trimmed; the password is kept exactly as typed.
		return new String[] { fieldUser.getText().trim(), new String(fieldPwd.getPassword()) };
	}

	/**
	 * Returns true when the exchange failed or the reply is an error: a failed status, no respond,
	 * a ProcessingError (150) respond, or, when goodTags is given, a respond tag not in it. The
	 * message is kept for getLastPostActionError and shown in a dialog over parent when parent is
	 * not null.
	 */
	public static boolean processError(Component parent, int status, String descr, BxmlElement rsp,
			int actionCode, int[] goodTags)
	{
		String msg = getErrorMessage(status, descr, rsp, goodTags);
		// Stored before the check, so a good reply resets the last error to null.
		xs_lastPostActionError = msg;
		if (msg == null)
			return false;
		if (parent != null)
			JOptionPane.showMessageDialog(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
		return true;
	}

	/**
	 * The error text processError reports, or null when the reply is good.
	 */
	public static String getErrorMessage(int status, String descr, BxmlElement rsp, int[] goodTags)
	{
		// A transport failure is reported before the reply is looked at.
		if (status != GuiCommandSender.STATUS_OK)
			return "Unable to connect to server: " + (descr != null ? descr : "unknown error");
		BxmlElement respond = rsp == null ? null : BxmlUtil.getRespond(rsp, 0);
		if (respond == null)
			return "Empty response";
		int tag = respond.getTagId();
		if (tag == 150)
		{
			String text = respond.getElementDataAsString(203, 0, StrConversionEnv.SCE_CLIENT);
			int code = respond.getElementDataAsInteger(204, 0, StrConversionEnv.SCE_CLIENT);
			int uniqId = respond.getElementDataAsInteger(576, 0, StrConversionEnv.SCE_CLIENT);
			StringBuffer buf = new StringBuffer("Server error");
			// -1 means the reply carries no code; the code is shown only when present.
			if (code != -1)
				buf.append(" ").append(code).append(" (").append(BxmlC.getTag(code)).append(")");
			buf.append(": ").append(text != null ? text : "unknown");
			if (uniqId != -1)
				buf.append("\nErrorID = ").append(uniqId);
			return buf.toString();
		}
		// Without goodTags, any respond other than an error is good.
		if (goodTags != null)
		{
			for (int i = 0; i < goodTags.length; i++)
				if (goodTags[i] == tag)
					return null;
			return "Wrong response: " + BxmlC.getTag(tag);
		}
		return null;
	}

	public static String getLastPostActionError()
	{
		return xs_lastPostActionError;
	}
}
