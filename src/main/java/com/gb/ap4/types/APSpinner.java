/*
 * Builds the spinner control for the form designer: its property store, a preview SCSpinner, and
 * font and colour handlers for that preview. The preview starts with a long-valued number model,
 * then createPreviewObject replaces its editor according to the preview mode. The colour handlers
 * branch on which editor is installed, so they depend on createPreviewObject having run first. The
 * icon and cursor are cached in static fields on first use.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.swing.SCSpinner;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.PropBgColor;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropInitialValue;
import com.gb.ap4.types.properties.PropMaxValue;
import com.gb.ap4.types.properties.PropMinValue;
import com.gb.ap4.types.properties.PropPage;
import com.gb.ap4.types.properties.PropTabstop;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class APSpinner extends APControl
{
	/**
	 * Loaded on first request and then shared by every spinner instance.
	 */
	private static ImageIcon xs_imageIcon = null;
	private static Cursor    xs_cursor = null;

	public APSpinner()
	{
		super();
	}

	/**
	 *  @see APControl#getName()
	 */
	public String getName()
	{
		return "Spinner";
	}

	/**
	 *  @see APControl#getToolbarIcon()
	 */
	public ImageIcon getToolbarIcon()
	{
		if(xs_imageIcon == null)
		{
			xs_imageIcon = GuiUtil.loadImage("controls/Spinner.gif");
		}
		return xs_imageIcon;
	}

	/**
	 *  @see APControl#getCursor()
	 */
	public Cursor getCursor()
	{
		if(xs_cursor == null)
		{
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/SpinnerCursor.gif").getImage(), new Point(0, 0), getName());
		}
		return xs_cursor;
	}

	/**
	 * Returns short text to be used as tool tip for the control.
	 * 
	 * @return short text.
	 */
	public String getTooltipText()
	{
		return getName();
	}

	/**
	 *  @see APControl#getType()
	 */
	public int getType()
	{
		return 36;
	}
	
	/**
	 *  @see APControl#isAdd2Toolbar()
	 */
	public boolean isAdd2Toolbar()
	{
		// The spinner is not offered on the toolbar.
		return false;
	}

	/**
	 * @see APControl#initPropertyStore(DeviceSet, FormObject, Rectangle)
	 */
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect)
	{
		super.initPropertyStore(ds, ret, rect);

		// The foreground colour starts at the spinner's default foreground colour.
		ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));
		ret.getPropertyStore().addProperty(new PropTabstop());
		ret.getPropertyStore().addProperty(new PropFont());
		ret.getPropertyStore().addProperty(new PropFontStyle());
		
		ret.getPropertyStore().addProperty(new PropMinValue());
		ret.getPropertyStore().addProperty(new PropMaxValue());
		ret.getPropertyStore().addProperty(new PropPage());
		ret.getPropertyStore().addProperty(new PropInitialValue());
	}

	/**
	 *  @see APControl#createPreviewObject(FormObject, int, DeviceSet)
	 */
	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		SCSpinner ret = (SCSpinner) createEmptyPreviewObject(fo, previewMode, ds);
		// Any mode other than 1 shows a fixed label reading " 0" instead of an editable field,
		// while mode 1 gets a DefaultEditor text field. Both replace the NumberEditor set in
		// createEmptyPreviewObject.
		if(previewMode != 1)
		{
			JLabel lbl = new JLabel(" 0");
			lbl.setHorizontalAlignment(JLabel.LEFT);
			// A JLabel is transparent by default, so it must be opaque for the colour from
			// applyBgColorChanges to be painted.
			lbl.setOpaque(true);
			ret.setEditor(lbl);
		}
		else
		{
			ret.setEditor(new JSpinner.DefaultEditor(ret));
		}
		super.setPreviewObjectProperty(ret);

		return ret;
	}

	/**
	 * @see APControl#createEmptyPreviewObject(FormObject, int, DeviceSet)
	 */
	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		SCSpinner ret = new SCSpinner(fo, previewMode, ds);
		// The model covers the full long range, starting at 0 with a step of 1.
		ret.setModel(new SpinnerNumberModel(new Long(0), new Long(Long.MIN_VALUE), new Long(Long.MAX_VALUE), new Long(1)));
		ret.setEditor(new javax.swing.JSpinner.NumberEditor(ret));
		return ret;
	}
	
	/**
	 *  Apply the font changes to the spinner and its editor.
	 */
	public void applyFontChanges(FormObject fo, JComponent comp)
	{
		PropFont fnt = (PropFont) fo.getPropertyStore().getPropertyById(129);
		PropFontStyle fntstyle = (PropFontStyle) fo.getPropertyStore().getPropertyById(288);
		JSpinner spin = (JSpinner) comp;
		// The size is three less than the property's size, so 10 becomes 7, and the font is set on
		// both the editor and the spinner.
		Font f = new Font(fo.getDeviceSet().getDeviceLayout().getPreviewDevice().getFontName(fo.getDeviceSet().getDeviceLayout().getLang()),
								   fntstyle.getStyle(), fnt.getSize() - 3);
		spin.getEditor().setFont(f);
		spin.setFont(f);
	}

	/**
	 *  @see APControl#applyBgColorChanges(FormObject, JComponent, DeviceSet)
	 */
	public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		PropBgColor clr = (PropBgColor) fo.getPropertyStore().getPropertyById(127);
		JSpinner spin = (JSpinner) comp;
		Object editorobj = spin.getEditor();
		// The editor is a JLabel outside mode 1; otherwise its text field takes the colour.
		if(editorobj instanceof JLabel)
		{
			((JLabel)editorobj).setBackground(clr.getColor());
		}
		else
		{
			JFormattedTextField tf = ((JSpinner.DefaultEditor)editorobj).getTextField();
			tf.setBackground(clr.getColor());
		}
	}
	
	/**
	 *  @see APControl#applyFgColorChanges(FormObject, JComponent, DeviceSet)
	 */
	public void applyFgColorChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		PropFgColor clr = (PropFgColor) fo.getPropertyStore().getPropertyById(128);
		JSpinner spin = (JSpinner) comp;
		// The branch matches the background handler, since the editor type depends on the preview
		// mode chosen in createPreviewObject.
		Object editorobj = spin.getEditor();
		if(editorobj instanceof JLabel)
		{
			((JLabel)editorobj).setForeground(clr.getColor());
		}
		else
		{
			JFormattedTextField tf = ((JSpinner.DefaultEditor)editorobj).getTextField();
			tf.setForeground(clr.getColor());
		}
	}
	
	/**
	 * @see APControl#isAllowed()
	 */
	public boolean isAllowed()
	{
		return true;
	}

	/**
	 *  Getter method for events array of the control.
	 * 
	 * @param fo the FormObject corresponding to this type of control.
	 * @return the array of the events.
	 */
	public EventDescriptor[] getAvailableEvents(FormObject fo)
	{
		return new EventDescriptor[]{EventDescriptor.ONNOTIFY};
	}
}
