package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.util.GuiUtil;
import com.jidesoft.combobox.DateComboBox;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * One row of a dynamic filter: a choice of what to filter on, the input for that choice and a
 * button removing the row. The filter types are the indexes of TYPE_NAMES; a subclass offers the
 * ones getSupportedFilterTypes lists. Time inputs hold the time of day as milliseconds from
 * midnight, so date plus time gives the moment. Combo boxes named by publishDefaultValues get the
 * published values as choices in every open panel.
 */
public abstract class FilterBasePanel extends JPanel
{
	/**
	 * The type constants are indexes into TYPE_NAMES, so both must keep the same order.
	 */
	public static final int TYPE_ACTIVITY_DATE = 0;
	public static final int TYPE_SOURCE_IP = 1;
	public static final int TYPE_SERVER_IP = 2;
	public static final int TYPE_DEVICE_ID = 3;
	public static final int TYPE_CLIENT_VERSION = 4;
	public static final int TYPE_USER = 5;
	public static final int TYPE_CLIENT = 6;
	public static final int TYPE_SURVEY = 7;
	public static final int TYPE_COMMAND = 8;
	public static final int TYPE_RESULT = 9;

	public static final String[] TYPE_NAMES = { "Activity date", "Source IP", "Server IP", "Device Id",
			"Client version", "User", "Client", "Survey", "Command", "Result" };

	/** Command tag ids offered by the command choice, in the order of their names. */
	protected static int[] Commands;
	/** Result (response) tag ids offered by the result choice, in the order of their names. */
	protected static int[] Results;

	/**
	 * Maps a combo name to the sorted list last published for it. Panels made later fill their
	 * combos from here.
	 */
	private static Map xs_defaultValues = new HashMap();
	/**
	 * Weak references, so this list does not keep closed panels alive. Cleared ones are dropped in
	 * publishDefaultValues.
	 */
	private static List xs_panels = new ArrayList();

	static
	{
		// Tag names matching this count as commands. Every other accepted name goes to results.
		Pattern cmd = Pattern.compile("^(SB|UC|WC|DB|ES|MC|IS|OC)[A-Z].*|^GeneratePassword$");
		List commands = new ArrayList();
		List results = new ArrayList();
		Map names = new HashMap();
		for (Enumeration en = BxmlC.getTags(); en.hasMoreElements();)
		{
			String name = (String) en.nextElement();
			int id = BxmlC.getId(name);
			// Skips ids of 0 or below, and names whose id maps back to another name, so each id is
			// listed once under the name getTag gives.
			if (id <= 0 || !name.equals(BxmlC.getTag(id)))
				continue;
			names.put(new Integer(id), name);
			if (cmd.matcher(name).matches())
				commands.add(name);
			else
				results.add(name);
		}
		// Commands and Results take this case-insensitive name order. tagNames builds the combos
		// from the same arrays, so a combo index is an index into the array.
		Collections.sort(commands, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(results, String.CASE_INSENSITIVE_ORDER);
		Commands = new int[commands.size()];
		for (int i = 0; i < Commands.length; i++)
			Commands[i] = BxmlC.getId((String) commands.get(i));
		Results = new int[results.size()];
		for (int i = 0; i < Results.length; i++)
			Results[i] = BxmlC.getId((String) results.get(i));
	}

	protected FilterContainer x_container;
	protected JComboBox x_filterTypeCombo = new JComboBox();
	protected JPanel x_inputPanel = new JPanel(new CardLayout());
	protected JButton x_removeButton = new JButton("X");

	protected DateComboBox x_activityDateFrom = new DateComboBox();
	protected DateComboBox x_activityDateTo = new DateComboBox();
	/**
	 * Defaults give today 00:00 to 23:59. 24*3600*1000 - 60000 = 86,340,000 ms, which is 23:59.
	 */
	protected JSpinner x_activityTimeFrom = createTimeSpinner(0);
	protected JSpinner x_activityTimeTo = createTimeSpinner(24L * 3600 * 1000 - 60000);
	protected JComboBox x_sourceIP = createCombo();
	protected JComboBox x_serverIP = createCombo();
	protected JComboBox x_deviceId = createCombo();
	protected JComboBox x_clientVersion = createCombo();
	protected JComboBox x_userId = createCombo();
	protected JComboBox x_clientId = createCombo();
	protected JComboBox x_surveyId = createCombo();
	/**
	 * The static initializer has run by now, so Commands and Results are filled.
	 */
	protected JComboBox x_command = new JComboBox(tagNames(Commands));
	protected JComboBox x_result = new JComboBox(tagNames(Results));

	private Map x_namedCombos;

	public FilterBasePanel(FilterContainer container)
	{
		super(new BorderLayout(4, 0));
		x_container = container;
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		x_activityDateFrom.setShowNoneButton(false);
		x_activityDateTo.setShowNoneButton(false);
		// Both dates start at local midnight. The time spinners add the time of day.
		x_activityDateFrom.setDate(dayStart(new Date()));
		x_activityDateTo.setDate(dayStart(new Date()));

		// Called from this constructor before subclass fields are initialized, so implementations
		// must not rely on their own instance fields.
		int[] types = getSupportedFilterTypes();
		for (int i = 0; i < types.length; i++)
		{
			x_filterTypeCombo.addItem(TYPE_NAMES[types[i]]);
			// The card name is the same string as the combo item, so the listener can show a card
			// by the selected item.
			x_inputPanel.add(createInput(types[i]), TYPE_NAMES[types[i]]);
		}
		x_filterTypeCombo.setPreferredSize(new Dimension(130, x_filterTypeCombo.getPreferredSize().height));
		x_filterTypeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				Object sel = x_filterTypeCombo.getSelectedItem();
				if (sel != null)
					((CardLayout) x_inputPanel.getLayout()).show(x_inputPanel, sel.toString());
			}
		});
		x_removeButton.setToolTipText("Remove this filter");
		x_removeButton.setMargin(new java.awt.Insets(1, 6, 1, 6));
		x_removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if (x_container != null)
					x_container.removeDynamicFilter(FilterBasePanel.this);
			}
		});
		add(x_filterTypeCombo, BorderLayout.WEST);
		add(x_inputPanel, BorderLayout.CENTER);
		add(x_removeButton, BorderLayout.EAST);

		x_namedCombos = new HashMap();
		x_namedCombos.put("deviceId", x_deviceId);
		x_namedCombos.put("userName", x_userId);
		// Synchronized because publishDefaultValues copies and prunes the list under the same
		// lock.
		synchronized (xs_panels)
		{
			xs_panels.add(new WeakReference(this));
		}
		// Combos take the values published last. A name never published gives null, and fillCombo
		// leaves that combo empty.
		for (Iterator it = x_namedCombos.keySet().iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			fillCombo((JComboBox) x_namedCombos.get(name), (Collection) xs_defaultValues.get(name));
		}
	}

	/** Indexes into TYPE_NAMES that this panel offers, in the order shown. */
	protected abstract int[] getSupportedFilterTypes();

	/** The filter type chosen, an index into TYPE_NAMES; -1 when none. */
	public int getFilterType()
	{
		int idx = x_filterTypeCombo.getSelectedIndex();
		int[] types = getSupportedFilterTypes();
		// Returns -1 when nothing is selected or the index is past the supported types.
		return idx < 0 || idx >= types.length ? -1 : types[idx];
	}

	/**
	 * Checks the input of the chosen filter; tells the user and returns false when it cannot be
	 * used. Subclasses take the values they filter by here.
	 */
	public boolean apply()
	{
		String err = validateInput();
		if (err != null)
		{
			JOptionPane.showMessageDialog(this, err, "Filter", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/** Why the input of the chosen filter cannot be used, or null when it can. */
	public String validateInput()
	{
		int type = getFilterType();
		switch (type)
		{
			case TYPE_ACTIVITY_DATE:
				if (x_activityDateFrom.getDate() == null || x_activityDateTo.getDate() == null)
					return "Choose both dates";
				// Compares whole moments, date plus time. Equal start and end is allowed.
				if (getFromTime() > getToTime())
					return "The start of the period is after its end";
				return null;
			case TYPE_COMMAND:
				return x_command.getSelectedIndex() < 0 ? "Choose a command" : null;
			case TYPE_RESULT:
				return x_result.getSelectedIndex() < 0 ? "Choose a result" : null;
			case -1:
				return "Choose what to filter on";
			default:
				// Types without a text combo always pass.
				JComboBox cb = getTextCombo(type);
				if (cb != null && getComboText(cb).length() == 0)
					return "Enter a value for " + TYPE_NAMES[type];
				return null;
		}
	}

	/** Start of the date filter: from-date plus from-time, in milliseconds. */
	public long getFromTime()
	{
		// Needs a non-null date, which validateInput checks first. Example: midnight plus an 08:30
		// spinner value of 30,600,000 ms.
		return x_activityDateFrom.getDate().getTime() + ((Date) x_activityTimeFrom.getValue()).getTime();
	}

	/** End of the date filter: to-date plus to-time, in milliseconds. */
	public long getToTime()
	{
		return x_activityDateTo.getDate().getTime() + ((Date) x_activityTimeTo.getValue()).getTime();
	}

	/** The combo box holding the text of a text filter type, or null for other types. */
	protected JComboBox getTextCombo(int type)
	{
		switch (type)
		{
			case TYPE_SOURCE_IP: return x_sourceIP;
			case TYPE_SERVER_IP: return x_serverIP;
			case TYPE_DEVICE_ID: return x_deviceId;
			case TYPE_CLIENT_VERSION: return x_clientVersion;
			case TYPE_USER: return x_userId;
			case TYPE_CLIENT: return x_clientId;
			case TYPE_SURVEY: return x_surveyId;
		}
		return null;
	}

	/** Text typed or chosen in an editable combo box, trimmed; "" when none. */
	protected static String getComboText(JComboBox cb)
	{
		// In an editable combo the typed text sits in the editor and may not be the selected item
		// yet.
		Object o = cb.isEditable() ? cb.getEditor().getItem() : cb.getSelectedItem();
		return o == null ? "" : o.toString().trim();
	}

	/**
	 * Makes values the choices of the combo boxes named name ("deviceId", "userName") in every
	 * filter panel, now and in panels made later.
	 */
	public static void publishDefaultValues(String name, Collection values)
	{
		// Sorts a copy, leaving the caller's collection untouched. Null publishes an empty list,
		// which clears the choices but keeps typed text.
		List sorted = new ArrayList(values == null ? Collections.EMPTY_LIST : values);
		// Compares String.valueOf of each element, so a null element sorts as "null".
		Collections.sort(sorted, new java.util.Comparator() {
			public int compare(Object o1, Object o2)
			{
				return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
			}
		});
		xs_defaultValues.put(name, sorted);
		List panels;
		synchronized (xs_panels)
		{
			// Works on a copy, so the lock is not held while combos are refilled, and removals
			// below do not disturb the iteration.
			panels = new ArrayList(xs_panels);
		}
		for (Iterator it = panels.iterator(); it.hasNext();)
		{
			WeakReference ref = (WeakReference) it.next();
			final FilterBasePanel p = (FilterBasePanel) ref.get();
			if (p == null)
			{
				synchronized (xs_panels)
				{
					xs_panels.remove(ref);
				}
				continue;
			}
			// Panels without a combo of this name are skipped.
			final JComboBox cb = (JComboBox) p.x_namedCombos.get(name);
			if (cb != null)
				fillCombo(cb, sorted);
		}
	}

	static void fillCombo(JComboBox cb, Collection values)
	{
		if (values == null)
			return;
		// The typed text is read before removeAllItems and put back after, so a refill keeps the
		// user's input.
		String text = getComboText(cb);
		cb.removeAllItems();
		for (Iterator it = values.iterator(); it.hasNext();)
			cb.addItem(it.next());
		cb.getEditor().setItem(text);
	}

	JComponent createInput(int type)
	{
		JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		switch (type)
		{
			case TYPE_ACTIVITY_DATE:
				p.add(new JLabel("from"));
				p.add(x_activityDateFrom);
				p.add(x_activityTimeFrom);
				p.add(new JLabel("to"));
				p.add(x_activityDateTo);
				p.add(x_activityTimeTo);
				return p;
			case TYPE_COMMAND:
				p.setLayout(new BorderLayout());
				p.add(x_command, BorderLayout.CENTER);
				return p;
			case TYPE_RESULT:
				p.setLayout(new BorderLayout());
				p.add(x_result, BorderLayout.CENTER);
				return p;
			default:
				p.setLayout(new BorderLayout());
				// Every type not handled above must have a combo in getTextCombo.
				p.add(getTextCombo(type), BorderLayout.CENTER);
				return p;
		}
	}

	static JComboBox createCombo()
	{
		JComboBox cb = new JComboBox();
		// Editable so a value not in the list can be typed.
		cb.setEditable(true);
		return cb;
	}

	static String[] tagNames(int[] ids)
	{
		String[] ret = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			ret[i] = BxmlC.getTag(ids[i]);
		return ret;
	}

	/** Spinner of a time of day, held as milliseconds from midnight (UTC dates near 0). */
	static JSpinner createTimeSpinner(long millis)
	{
		// One-minute steps, no bounds. The value is a Date near 0, holding milliseconds from
		// midnight.
		SpinnerDateModel model = new SpinnerDateModel(new Date(millis), null, null, Calendar.MINUTE);
		JSpinner sp = new JSpinner(model);
		JSpinner.DateEditor ed = new JSpinner.DateEditor(sp, "HH:mm");
		// Shown in UTC so the value 0 reads 00:00 whatever the local zone is. Otherwise the local
		// offset would shift the shown time.
		ed.getFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
		sp.setEditor(ed);
		return sp;
	}

	/** Midnight that starts the day of d, in the local time zone. */
	static Date dayStart(Date d)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
