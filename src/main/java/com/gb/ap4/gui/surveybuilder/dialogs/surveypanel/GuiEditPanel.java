package com.gb.ap4.gui.surveybuilder.dialogs.surveypanel;

import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The drawing area of a survey panel: shows the preview of the current screen at the device
 * layout's size, drawn in the preview device's look and feel.
 */
public class GuiEditPanel extends JPanel
{
	MainSurveyPanel x_msp;

	public GuiEditPanel(MainSurveyPanel msp)
	{
		// A null layout places the preview at 0,0 with its own size, so the screen keeps the
		// device layout's size and is not stretched.
		super(null);
		x_msp = msp;
		setBackground(Color.gray);
	}

	public void showScreen(FormObject scr)
	{
		// The previous screen's preview is always dropped. A null screen, or one without a
		// preview, leaves the area empty.
		removeAll();
		if (scr != null && scr.getPreviewObject() != null)
		{
			JComponent comp = (JComponent) scr.getPreviewObject();
			Dimension sz = scr.getPropertySize();
			comp.setBounds(0, 0, sz.width, sz.height);
			add(comp);
			// The preferred size lets the enclosing scroll pane scroll a screen that is larger
			// than the view.
			setPreferredSize(sz);
		}
		revalidate();
		repaint();
	}

	/**
	 * Gives comp and every component inside it the user interface of the preview device's look
	 * and feel (installed for the time of the update only), then lets each control of comp's form
	 * object tree adjust its preview to it.
	 */
	public void updatePreviewLookAndFeel(SComponent comp)
	{
		if (comp == null)
			return;
		DeviceSet ds = x_msp.getDeviceSet();
		LookAndFeel device = ds.getDeviceLayout().getPreviewDevice().getLookAndFeel();
		LookAndFeel current = UIManager.getLookAndFeel();
		// UIManager's look and feel is global. The class lock keeps two panels from switching it
		// in the middle of each other's update.
		synchronized (GuiEditPanel.class)
		{
			try
			{
				if (current != device)
					UIManager.setLookAndFeel(device);
				SwingUtilities.updateComponentTreeUI((Component) comp);
			}
			catch (Exception ex)
			{
				throw new RuntimeException("Unable to apply the preview look and feel: " + ex);
			}
			finally
			{
				// The application's own look and feel is always put back, even when the update
				// fails. An error while restoring it is dropped, so it does not hide the first
				// error.
				try
				{
					if (current != device)
						UIManager.setLookAndFeel(current);
				}
				catch (Exception ex)
				{
				}
			}
		}
		// This runs outside the lock, with the application's look and feel already back in place.
		if (comp.getFormObject() != null)
			lookAndFeelBeenChanged(comp.getFormObject(), comp.getPreviewMode());
	}

	/**
	 * Visits fo and all its descendants in the given preview mode. An object without a preview in
	 * that mode is skipped, but its children are still visited.
	 */
	void lookAndFeelBeenChanged(FormObject fo, int mode)
	{
		SComponent pc = fo.getPreviewObject(mode);
		if (pc != null)
			fo.getOriginalControl().lookAndFeelBeenChanged(fo, pc, mode);
		for (Iterator it = fo.getChildsIterator(); it.hasNext();)
			lookAndFeelBeenChanged((FormObject) it.next(), mode);
	}
}
