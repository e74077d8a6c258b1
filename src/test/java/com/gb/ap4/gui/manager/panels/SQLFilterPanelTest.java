/*
 * Checks that SQLFilterPanel builds its condition from whichever input the selected filter type
 * points to. Text values come out in single quotes with any quote inside doubled, a command filter
 * comes out as the numeric id BxmlC gives the command name, and validateInput refuses a time range
 * whose start is after its end.
 */
package com.gb.ap4.gui.manager.panels;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.bxml.BxmlC;

import org.junit.jupiter.api.Test;

/**
 * The activity log's SQL filter: each filter type reads its own input and values are quoted.
 */
class SQLFilterPanelTest
{
	@Test
	void eachFilterTypeReadsItsOwnInputAndQuotes()
	{
		SQLFilterPanel p = new SQLFilterPanel(null);
		p.x_userId.getEditor().setItem("u1");
		// The apostrophe is what the client case tests: it must come back doubled, as 'c''1'.
		p.x_clientId.getEditor().setItem("c'1");
		p.x_surveyId.getEditor().setItem("s1");
		p.x_filterTypeCombo.setSelectedItem(FilterBasePanel.TYPE_NAMES[FilterBasePanel.TYPE_USER]);
		assertEquals("(UserId = 'u1')", p.getSql());
		p.x_filterTypeCombo.setSelectedItem(FilterBasePanel.TYPE_NAMES[FilterBasePanel.TYPE_CLIENT]);
		assertEquals("(ClientId = 'c''1')", p.getSql());
		p.x_filterTypeCombo.setSelectedItem(FilterBasePanel.TYPE_NAMES[FilterBasePanel.TYPE_SURVEY]);
		assertEquals("(SurveyId = 's1')", p.getSql());
		p.x_filterTypeCombo.setSelectedItem(FilterBasePanel.TYPE_NAMES[FilterBasePanel.TYPE_COMMAND]);
		p.x_command.setSelectedItem("MCPing");
		assertEquals("(ActionCode = " + BxmlC.getId("MCPing") + ")", p.getSql());
		p.x_filterTypeCombo.setSelectedItem(FilterBasePanel.TYPE_NAMES[FilterBasePanel.TYPE_ACTIVITY_DATE]);
		assertTrue(p.getSql().startsWith("(ActivityDate > '"), p.getSql());
		assertTrue(p.apply());
		// The start is 23:59 after the epoch and the end is the epoch itself, so the start lies
		// after the end and validateInput must return something non-null.
		p.x_activityTimeFrom.setValue(new java.util.Date(23L * 3600 * 1000 + 59 * 60000));
		p.x_activityTimeTo.setValue(new java.util.Date(0));
		assertNotNull(p.validateInput(), "start after end is refused");
	}
}
