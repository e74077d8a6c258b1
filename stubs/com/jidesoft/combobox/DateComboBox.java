// Stand-in for com.jidesoft.combobox.DateComboBox of the JIDE Grids library (not served on Maven
// Central), on plain Swing. Self-contained: it does not need the PopupPanel stand-in.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.EventListenerList;

/**
 * A date field with a button that drops down a month calendar. The date can be typed in the
 * locale's short date form or picked in the calendar; each change tells the action listeners
 * with the command "comboBoxChanged", as a combo box does. A subclass may supply its own drop-down
 * through a public createPopupComponent() returning a component.
 */
public class DateComboBox extends JPanel
{
	private Date x_date;
	private boolean x_showNoneButton = true;
	private DateFormat x_format = DateFormat.getDateInstance(DateFormat.SHORT);
	private JTextField x_field = new JTextField(10);
	private JButton x_button = new JButton("...");
	private JPopupMenu x_popup = new JPopupMenu();
	private EventListenerList x_listeners = new EventListenerList();

	public DateComboBox()
	{
		this(new Date());
	}

	public DateComboBox(Date date)
	{
		super(new BorderLayout(0, 0));
		x_button.setMargin(new Insets(0, 2, 0, 2));
		x_button.setFocusable(false);
		add(x_field, BorderLayout.CENTER);
		add(x_button, BorderLayout.EAST);
		x_field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				commitText();
			}
		});
		x_field.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e)
			{
				commitText();
			}
		});
		x_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				showPopup();
			}
		});
		setDate(date);
	}

	public Date getDate()
	{
		return x_date;
	}

	public Calendar getCalendar()
	{
		if (x_date == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(x_date);
		return c;
	}

	/** Sets the date (null clears it) and tells the listeners when it changed. */
	public void setDate(Date date)
	{
		boolean changed = x_date == null ? date != null : !x_date.equals(date);
		x_date = date;
		x_field.setText(date == null ? "" : x_format.format(date));
		if (changed)
			fireActionPerformed();
	}

	public void setShowNoneButton(boolean show)
	{
		x_showNoneButton = show;
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		x_field.setEnabled(enabled);
		x_button.setEnabled(enabled);
	}

	public void addActionListener(ActionListener l)
	{
		x_listeners.add(ActionListener.class, l);
	}

	protected void fireActionPerformed()
	{
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "comboBoxChanged");
		ActionListener[] ls = x_listeners.getListeners(ActionListener.class);
		for (int i = 0; i < ls.length; i++)
			ls[i].actionPerformed(e);
	}

	void commitText()
	{
		String text = x_field.getText().trim();
		if (text.length() == 0)
		{
			if (x_showNoneButton)
				setDate(null);
			else
				setDate(x_date);
			return;
		}
		try
		{
			setDate(x_format.parse(text));
		}
		catch (ParseException ex)
		{
			setDate(x_date);
		}
	}

	public void showPopup()
	{
		x_popup.removeAll();
		x_popup.setLayout(new BorderLayout());
		x_popup.add(createPopup(), BorderLayout.CENTER);
		x_popup.pack();
		x_popup.show(this, 0, getHeight());
	}

	public void hidePopup()
	{
		x_popup.setVisible(false);
	}

	/** A subclass's createPopupComponent() when it has one, otherwise the month calendar. */
	Component createPopup()
	{
		try
		{
			Method m = getClass().getMethod("createPopupComponent", new Class[0]);
			m.setAccessible(true);
			Object c = m.invoke(this, new Object[0]);
			if (c instanceof Component)
				return (Component) c;
		}
		catch (Exception ex)
		{
		}
		return new CalendarPanel();
	}

	/** Month view: arrows change the month, a click on a day picks it. */
	class CalendarPanel extends JPanel
	{
		Calendar x_month = Calendar.getInstance();
		JLabel x_title = new JLabel("", SwingConstants.CENTER);
		JPanel x_days = new JPanel(new GridLayout(0, 7, 1, 1));

		CalendarPanel()
		{
			super(new BorderLayout(2, 2));
			if (x_date != null)
				x_month.setTime(x_date);
			x_month.set(Calendar.DAY_OF_MONTH, 1);
			JButton prev = new JButton("<");
			JButton next = new JButton(">");
			prev.setMargin(new Insets(0, 4, 0, 4));
			next.setMargin(new Insets(0, 4, 0, 4));
			prev.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					x_month.add(Calendar.MONTH, -1);
					fill();
				}
			});
			next.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					x_month.add(Calendar.MONTH, 1);
					fill();
				}
			});
			JPanel top = new JPanel(new BorderLayout());
			top.add(prev, BorderLayout.WEST);
			top.add(x_title, BorderLayout.CENTER);
			top.add(next, BorderLayout.EAST);
			JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
			JButton today = new JButton("Today");
			today.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					pick(todayStart());
				}
			});
			bottom.add(today);
			if (x_showNoneButton)
			{
				JButton none = new JButton("None");
				none.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						pick(null);
					}
				});
				bottom.add(none);
			}
			add(top, BorderLayout.NORTH);
			add(x_days, BorderLayout.CENTER);
			add(bottom, BorderLayout.SOUTH);
			fill();
		}

		void fill()
		{
			x_days.removeAll();
			DateFormatSymbols sym = new DateFormatSymbols();
			x_title.setText(sym.getMonths()[x_month.get(Calendar.MONTH)] + " " + x_month.get(Calendar.YEAR));
			String[] wd = sym.getShortWeekdays();
			int first = x_month.getFirstDayOfWeek();
			for (int i = 0; i < 7; i++)
				x_days.add(new JLabel(wd[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
			Calendar c = (Calendar) x_month.clone();
			int lead = (c.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
			for (int i = 0; i < lead; i++)
				x_days.add(new JLabel(""));
			int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			Calendar sel = getCalendar();
			for (int d = 1; d <= max; d++)
			{
				final Calendar day = (Calendar) c.clone();
				day.set(Calendar.DAY_OF_MONTH, d);
				JButton b = new JButton(Integer.toString(d));
				b.setMargin(new Insets(1, 1, 1, 1));
				b.setPreferredSize(new Dimension(34, 22));
				if (sel != null && sel.get(Calendar.YEAR) == day.get(Calendar.YEAR)
						&& sel.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR))
					b.setForeground(Color.RED);
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						pick(day.getTime());
					}
				});
				x_days.add(b);
			}
			x_days.revalidate();
			x_days.repaint();
			if (x_popup.isVisible())
				x_popup.pack();
		}

		void pick(Date d)
		{
			hidePopup();
			setDate(d);
		}
	}

	static Date todayStart()
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
}
