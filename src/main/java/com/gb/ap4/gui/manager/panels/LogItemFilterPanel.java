package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.gui.manager.loganalyzer.model.CommandItem;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionItem;

import java.util.Iterator;

/**
 * Dynamic filter of the log analyzer's sessions: by period, device, user, a command the session
 * ran or a result it got. The values count from the last apply(); before it every session
 * matches.
 */
public class LogItemFilterPanel extends FilterBasePanel
{
	/**
	 * Until apply() succeeds, itemMatches passes every session.
	 */
	private boolean x_applied = false;
	private int x_type = -1;
	private long x_from;
	private long x_to;
	private String x_text;
	private int x_tagId;

	public LogItemFilterPanel(FilterContainer cont)
	{
		super(cont);
	}

	protected int[] getSupportedFilterTypes()
	{
		return new int[] { TYPE_ACTIVITY_DATE, TYPE_DEVICE_ID, TYPE_USER, TYPE_COMMAND, TYPE_RESULT };
	}

	public boolean apply()
	{
		if (!super.apply())
			return false;
		// Values are copied here, so later edits to the inputs change nothing until the next
		// apply().
		x_type = getFilterType();
		switch (x_type)
		{
			case TYPE_ACTIVITY_DATE:
				x_from = getFromTime();
				x_to = getToTime();
				break;
			case TYPE_COMMAND:
				// The combo was built from Commands in this order, so the index maps straight to
				// the tag id.
				x_tagId = Commands[x_command.getSelectedIndex()];
				break;
			case TYPE_RESULT:
				x_tagId = Results[x_result.getSelectedIndex()];
				break;
			default:
				// Lower-cased once here. contains() lower-cases the item value, so matching
				// ignores case.
				x_text = getComboText(getTextCombo(x_type)).toLowerCase();
		}
		x_applied = true;
		return true;
	}

	/**
	 * Whether the session passes the applied filter. Device and user match when they contain the
	 * text, ignoring case; the period includes both ends.
	 */
	public boolean itemMatches(SessionItem item)
	{
		if (!x_applied)
			return true;
		if (item == null)
			return false;
		switch (x_type)
		{
			case TYPE_ACTIVITY_DATE:
				if (item.getDate() == null)
					return false;
				long t = item.getDate().getTime();
				// Both ends are included.
				return x_from <= t && t <= x_to;
			case TYPE_DEVICE_ID:
				return contains(item.getDeviceId());
			case TYPE_USER:
				return contains(item.getUserName());
			case TYPE_COMMAND:
				for (Iterator it = item.getCommands().iterator(); it.hasNext();)
					if (((CommandItem) it.next()).getCommandId() == x_tagId)
						return true;
				return false;
			case TYPE_RESULT:
				// Matched by tag name against column 5 of each command's row vector.
				String result = BxmlC.getTag(x_tagId);
				for (Iterator it = item.getCommands().iterator(); it.hasNext();)
					if (result.equals(((CommandItem) it.next()).toVector().get(5)))
						return true;
				return false;
		}
		// A type not handled here lets every session through.
		return true;
	}

	boolean contains(String value)
	{
		return value != null && value.toLowerCase().indexOf(x_text) != -1;
	}
}
