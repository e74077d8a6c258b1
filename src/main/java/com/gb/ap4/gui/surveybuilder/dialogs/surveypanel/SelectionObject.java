package com.gb.ap4.gui.surveybuilder.dialogs.surveypanel;

import com.gb.ap4.types.FormObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * One of the eight square handles drawn around a selected control, on the layered pane of the
 * control's parent above every control. Handle 0 is the top-left corner and the others follow
 * clockwise: top, top-right, right, bottom-right, bottom, bottom-left, left.
 */
public class SelectionObject extends JComponent implements Object2Move
{
	/**
	 * Side of each handle in pixels. Handles are centred on the control's outline with an offset
	 * of 5/2 = 2.
	 */
	public static final int SIZE = 5;

	FormObject x_fo;
	int x_position;

	public SelectionObject(FormObject fo, int position)
	{
		x_fo = fo;
		x_position = position;
		// Opaque, so Swing does not paint what lies below before paintComponent fills the square.
		setOpaque(true);
	}

	protected void paintComponent(Graphics g)
	{
		g.setColor(Color.black);
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * Puts the handles of fo on its parent's preview; previewMode 0 is the main preview, any
	 * other the temporary one. Objects without a parent (screens) get none.
	 */
	public static void createSelection(FormObject fo, int previewMode)
	{
		FormObject par = fo.getParent();
		// Screens, and objects whose preview or parent preview is missing in this mode, get no
		// handles.
		if (par == null || fo.getPreviewObject(previewMode) == null || par.getPreviewObject(previewMode) == null)
			return;
		// Any old handles in this mode are removed first, so calling this twice never leaves two
		// sets.
		removeSelection(fo, previewMode);
		// every container preview is a layered pane; the handles go straight onto it, as the
		// containers themselves do with Object2Move components
		JLayeredPane parComp = (JLayeredPane) par.getPreviewObject(previewMode);
		SelectionObject[] ss = new SelectionObject[8];
		for (int i = 0; i < ss.length; i++)
		{
			ss[i] = new SelectionObject(fo, i);
			// DRAG_LAYER lies above the default layer, so the handles are drawn over the controls.
			parComp.add(ss[i], JLayeredPane.DRAG_LAYER);
		}
		// removeSelection and redrawSelection read the same slot for this mode.
		if (previewMode == 0)
			fo.setSelectionSquares(ss);
		else
			fo.setTmpSelectionSquares(ss);
		redrawSelection(fo, previewMode);
	}

	public static void removeSelection(FormObject fo, int previewMode)
	{
		SelectionObject[] ss = previewMode == 0 ? fo.getSelectionSquares() : fo.getTmpSelectionSquares();
		if (ss == null)
			return;
		for (int i = 0; i < ss.length; i++)
		{
			// A handle already detached from its pane is skipped.
			Component parent = ss[i].getParent();
			if (parent != null)
			{
				((JComponent) parent).remove(ss[i]);
				parent.repaint();
			}
		}
		if (previewMode == 0)
			fo.setSelectionSquares(null);
		else
			fo.setTmpSelectionSquares(null);
	}

	/**
	 * Moves the handles of fo to the current bounds of its preview, measured on the pane that
	 * holds the handles (the preview may sit inside an inner panel of that pane).
	 */
	public static void redrawSelection(FormObject fo, int previewMode)
	{
		SelectionObject[] ss = previewMode == 0 ? fo.getSelectionSquares() : fo.getTmpSelectionSquares();
		JComponent comp = (JComponent) fo.getPreviewObject(previewMode);
		if (ss == null || comp == null || ss[0].getParent() == null)
			return;
		Component holder = ss[0].getParent();
		// The bounds are relative to the preview's own parent and are converted to the holder's
		// coordinates. A control at 10,20 in an inner panel placed at 5,5 gives 15,25.
		Rectangle r = comp.getParent() == null ? comp.getBounds() : SwingUtilities.convertRectangle(comp.getParent(), comp.getBounds(), holder);
		int h = SIZE / 2;
		// A control at 10,10 sized 100x40 puts handle 0 at 8,8 and handle 3 at 108,28.
		int[][] pos = {
			{ r.x - h, r.y - h }, { r.x + r.width / 2 - h, r.y - h }, { r.x + r.width - h, r.y - h },
			{ r.x + r.width - h, r.y + r.height / 2 - h }, { r.x + r.width - h, r.y + r.height - h },
			{ r.x + r.width / 2 - h, r.y + r.height - h }, { r.x - h, r.y + r.height - h }, { r.x - h, r.y + r.height / 2 - h } };
		for (int i = 0; i < ss.length; i++)
			ss[i].setBounds(pos[i][0], pos[i][1], SIZE, SIZE);
		holder.repaint();
	}
}
