package com.gb.ap4.gui.surveybuilder;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MoveResizeDeleteTools;
import com.gb.ap4.types.FormObject;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

/**
 * Root component of the survey builder's main window: the builder-wide settings the survey model
 * asks for and the Copy, Cut and Delete actions of the edit menu. The window that shows it is
 * not part of this code; the root works headless.
 */
public class MainFrame extends JPanel
{
	private static MainFrame xs_instance = null;

	/** controls copied or cut last, kept as copies outside the survey */
	FormObject[] x_clipboard = new FormObject[0];

	final Action x_copyAction = new AbstractAction("Copy")
	{
		public void actionPerformed(ActionEvent e)
		{
			copySelection();
		}
	};

	final Action x_cutAction = new AbstractAction("Cut")
	{
		public void actionPerformed(ActionEvent e)
		{
			// Copied first, so the cut controls reach the clipboard before they leave the survey.
			copySelection();
			deleteSelection();
		}
	};

	final Action x_deleteAction = new AbstractAction("Delete")
	{
		public void actionPerformed(ActionEvent e)
		{
			deleteSelection();
		}
	};

	MainFrame()
	{
		super(new BorderLayout());
		// Sets the initial enabled state. With no current survey panel, all three actions start
		// disabled.
		setupCopyPasteAccess();
	}

	public static synchronized MainFrame getInstance()
	{
		if (xs_instance == null)
			xs_instance = new MainFrame();
		return xs_instance;
	}

	/**
	 * True when hidden controls are shown in the preview, so they stay editable.
	 */
	public boolean getShowHidden()
	{
		return SBConfig.getInstance().getViewHiddenObjects();
	}

	public Action getAction(String name)
	{
		if ("Copy".equals(name))
			return x_copyAction;
		if ("Cut".equals(name))
			return x_cutAction;
		if ("Delete".equals(name))
			return x_deleteAction;
		return null;
	}

	/**
	 * Enables the edit actions for the selection of the current survey panel: Copy needs a
	 * selected control, Cut and Delete also need every selected control to be deletable.
	 */
	public void setupCopyPasteAccess()
	{
		FormObject[] sel = getSelection();
		// An empty selection is not deletable. One control that cannot be deleted disables Cut and
		// Delete for the whole selection.
		boolean deletable = sel.length > 0;
		for (int i = 0; i < sel.length; i++)
		{
			if (!sel[i].getOriginalControl().canBeDeleted(sel[i]))
				deletable = false;
		}
		x_copyAction.setEnabled(sel.length > 0);
		x_cutAction.setEnabled(deletable);
		x_deleteAction.setEnabled(deletable);
	}

	FormObject[] getSelection()
	{
		MainSurveyPanel msp = MoveResizeDeleteTools.getCurrentSurveyPanel();
		if (msp == null)
			return new FormObject[0];
		return msp.getSelectedObjects();
	}

	void copySelection()
	{
		FormObject[] sel = getSelection();
		FormObject[] copy = new FormObject[sel.length];
		for (int i = 0; i < sel.length; i++)
		{
			// Copies are rebuilt from BXML, so later edits in the survey do not change the
			// clipboard.
			copy[i] = new FormObject(sel[i].getDeviceSet(), sel[i].getBxml(null, StrConversionEnv.SCE_CLIENT), null, StrConversionEnv.SCE_CLIENT);
		}
		// Replaced only after all copies are built. Copying an empty selection empties the
		// clipboard.
		x_clipboard = copy;
	}

	void deleteSelection()
	{
		MainSurveyPanel msp = MoveResizeDeleteTools.getCurrentSurveyPanel();
		FormObject[] sel = getSelection();
		// getSelection is empty when there is no panel, so msp is non-null whenever the loop runs.
		for (int i = 0; i < sel.length; i++)
			msp.deleteObjects(sel[i]);
		// The selection changed, so the actions are enabled anew.
		setupCopyPasteAccess();
	}

	public FormObject[] getClipboard()
	{
		// Returns the array itself; callers share it.
		return x_clipboard;
	}
}
