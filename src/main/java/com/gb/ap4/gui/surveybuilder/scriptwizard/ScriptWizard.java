package com.gb.ap4.gui.surveybuilder.scriptwizard;

import com.gb.ap4.gui.surveybuilder.dialogs.MainSurveyFrame;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;

/**
 * The script wizard of one open survey. Its scriptlets live in each device set's wizard BXML and
 * name the controls they act on, so it is told about every control the builder creates.
 */
public class ScriptWizard
{
	MainSurveyFrame x_frame;

	public ScriptWizard(MainSurveyFrame frame)
	{
		// One wizard per survey frame. Changes are reported to that frame.
		x_frame = frame;
	}

	/**
	 * A new control has no scriptlets yet, so nothing in the wizard changes; the survey itself
	 * now counts as changed.
	 */
	public void controlCreated(DeviceSet ds, FormObject fo)
	{
		// Marking the frame changed also adds the unsaved mark to its title.
		x_frame.setContentChanged(true);
	}
}
