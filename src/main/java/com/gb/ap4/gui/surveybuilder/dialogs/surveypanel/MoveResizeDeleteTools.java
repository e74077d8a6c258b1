package com.gb.ap4.gui.surveybuilder.dialogs.surveypanel;

/**
 * Shared state of the builder's move, resize and delete tools: the survey panel they work on,
 * which is the panel last opened or activated.
 */
public class MoveResizeDeleteTools
{
	/**
	 * Static, so there is one current panel for the whole application. It is null until a survey
	 * panel has been built.
	 */
	private static MainSurveyPanel xs_currentPanel = null;

	public static MainSurveyPanel getCurrentSurveyPanel()
	{
		return xs_currentPanel;
	}

	public static void setCurrentSurveyPanel(MainSurveyPanel msp)
	{
		xs_currentPanel = msp;
	}
}
