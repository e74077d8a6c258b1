package com.gb.ap4.gui.surveybuilder.dialogs;

import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.surveybuilder.scriptwizard.ScriptWizard;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.Survey;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;

/**
 * Builder window of one open survey: a tab with a MainSurveyPanel per device set, the survey's
 * script wizard and the unsaved-changes mark shown as a "*" after the title.
 */
public class MainSurveyFrame extends JInternalFrame
{
	Survey x_survey;
	ScriptWizard x_scriptWizard;
	boolean x_contentChanged = false;
	ArrayList x_panels = new ArrayList();
	JTabbedPane x_tabs = new JTabbedPane();

	public MainSurveyFrame(Survey s)
	{
		// Resizable, closable, maximizable and iconifiable. The title starts as the bare name
		// until a change is marked.
		super(s.getName(), true, true, true, true);
		x_survey = s;
		s.setMainSurveyFrame(this);
		x_scriptWizard = new ScriptWizard(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(x_tabs, BorderLayout.CENTER);
		// One tab per device set, in the survey's order. addPanel adds to the list and the tabs
		// together, so a panel's index matches its tab's index.
		for (int i = 0; i < s.getDeviceSetCount(); i++)
			addPanel(s.getDeviceSet(i));
	}

	public MainSurveyPanel addPanel(DeviceSet ds)
	{
		MainSurveyPanel msp = new MainSurveyPanel(this, ds);
		x_panels.add(msp);
		x_tabs.addTab(ds.getDeviceLayout().getDisplayName(), msp);
		return msp;
	}

	public MainSurveyPanel getPanel(int idx)
	{
		return (MainSurveyPanel) x_panels.get(idx);
	}

	public Survey getSurvey()
	{
		return x_survey;
	}

	public ScriptWizard getScriptWizard()
	{
		return x_scriptWizard;
	}

	/**
	 * The title is refreshed every time, even when val has not changed.
	 */
	public void setContentChanged(boolean val)
	{
		x_contentChanged = val;
		updateTitle();
	}

	/**
	 * Called when the survey name property changes.
	 */
	public void changeSurveyName(String name)
	{
		// Survey "Survey1" with unsaved changes gives the title "Survey1 *". Only
		// setContentChanged(false) removes the mark.
		setTitle(name + (x_contentChanged ? " *" : ""));
	}

	void updateTitle()
	{
		changeSurveyName(x_survey.getName());
	}
}
