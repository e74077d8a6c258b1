package com.gb.ap4.gui.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Glass pane that covers a window while a request runs: it swallows mouse and key input, shows the
 * wait cursor and shades the window lightly. setGlassPane puts it over the root pane of the owner;
 * clearGlassPane takes it away again. Both may be called from any thread.
 */
public class MyGlassPane extends JComponent
{
	private Component x_owner;
	private Component x_oldGlassPane;
	/**
	 * Counts setGlassPane calls; the pane comes off only when every set has had its clear.
	 */
	private int x_count = 0;

	public MyGlassPane(Component owner)
	{
		x_owner = owner;
		setOpaque(false);
		// The listeners are empty on purpose: a component with no mouse listeners lets events
		// through to the window below.
		addMouseListener(new MouseAdapter() {});
		addMouseMotionListener(new MouseAdapter() {});
		addKeyListener(new KeyAdapter() {});
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public boolean isActive()
	{
		return x_count > 0;
	}

	public void setGlassPane()
	{
		runOnEdt(new Runnable() {
			public void run()
			{
				JRootPane rp = getRootPaneOfOwner();
				x_count++;
				// The count grows even without a root pane, so later clears stay balanced.
				if (rp == null || rp.getGlassPane() == MyGlassPane.this)
					return;
				// The previous glass pane is kept and put back on the last clear.
				x_oldGlassPane = rp.getGlassPane();
				rp.setGlassPane(MyGlassPane.this);
				setVisible(true);
				// Focus moves here so key strokes reach the empty key listener instead of the
				// window.
				requestFocusInWindow();
			}
		});
	}

	public void clearGlassPane()
	{
		runOnEdt(new Runnable() {
			public void run()
			{
				// Extra clears never push the count below zero.
				if (x_count > 0)
					x_count--;
				if (x_count > 0)
					return;
				JRootPane rp = getRootPaneOfOwner();
				setVisible(false);
				if (rp != null && rp.getGlassPane() == MyGlassPane.this && x_oldGlassPane != null)
				{
					rp.setGlassPane(x_oldGlassPane);
					x_oldGlassPane.setVisible(false);
				}
			}
		});
	}

	protected void paintComponent(Graphics g)
	{
		// Grey at alpha 40 of 255 shades the window lightly.
		g.setColor(new Color(128, 128, 128, 40));
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	JRootPane getRootPaneOfOwner()
	{
		if (x_owner == null)
			return null;
		if (x_owner instanceof JRootPane)
			return (JRootPane) x_owner;
		return SwingUtilities.getRootPane(x_owner);
	}

	static void runOnEdt(Runnable r)
	{
		// On the event thread the work runs at once, ahead of anything already queued.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
			SwingUtilities.invokeLater(r);
	}
}
