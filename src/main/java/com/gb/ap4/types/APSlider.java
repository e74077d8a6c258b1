package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.swing.SCSlider;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.PropAutoticks;
import com.gb.ap4.types.properties.PropBorder;
import com.gb.ap4.types.properties.PropInitialValue;
import com.gb.ap4.types.properties.PropMaxValue;
import com.gb.ap4.types.properties.PropMinValue;
import com.gb.ap4.types.properties.PropPage;
import com.gb.ap4.types.properties.PropTabstop;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Design-time control type for a slider; its preview is an SCSlider.
 */
public class APSlider extends APControl
{
	/**
	 * Shared across instances and created lazily on first request.
	 */
	private static ImageIcon xs_imageIcon = null;
	private static Cursor    xs_cursor = null;

	public APSlider()
	{
		super();
	}

	/**
	 *  @see APControl#getName()
	 */
	public String getName()
	{
		return "Slider";
	}

	/**
	 *  @see APControl#getToolbarIcon()
	 */
	public ImageIcon getToolbarIcon()
	{
		if(xs_imageIcon == null)
		{
			xs_imageIcon = GuiUtil.loadImage("controls/Slider.gif");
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
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/SliderCursor.gif").getImage(), new Point(0, 0), getName());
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
		return 35;
	}
	
	/**
	 *  @see APControl#isAdd2Toolbar()
	 */
	public boolean isAdd2Toolbar()
	{
		return true;
	}

	/**
	 * @see APControl#initPropertyStore(DeviceSet, FormObject, Rectangle)
	 */
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect)
	{
		super.initPropertyStore(ds, ret, rect);

		ret.getPropertyStore().addProperty(new PropTabstop());
		ret.getPropertyStore().addProperty(new PropBorder());
		ret.getPropertyStore().addProperty(new PropMinValue());
		ret.getPropertyStore().addProperty(new PropMaxValue());
		ret.getPropertyStore().addProperty(new PropPage());
		ret.getPropertyStore().addProperty(new PropAutoticks());
		// Minimum, maximum, page and initial value are added to the store, but createPreviewObject
		// does not copy them onto the slider.
		ret.getPropertyStore().addProperty(new PropInitialValue());
	}

	/**
	 *  @see APControl#createPreviewObject(FormObject, int, DeviceSet)
	 */
	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		SCSlider ret = (SCSlider) createEmptyPreviewObject(fo, previewMode, ds);

		super.setPreviewObjectProperty(ret);
		// Tick painting is applied after the generic properties so that the autotick flag decides
		// the final state.
		applyAutotickChanges(fo, ret, ds);
		return ret;
	}

	/**
	 * @see APControl#createEmptyPreviewObject(FormObject, int, DeviceSet)
	 */
	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		SCSlider ret = new SCSlider(fo, previewMode, ds);
		return ret;
	}
	

	/**
	 *  @see APControl#getDefaultBgColor(DeviceSet ds)
	 */
	public Color getDefaultBgColor(DeviceSet ds)
	{
		// Both default colors come from the device set's UI defaults under the Swing Slider keys
		// and may be null when a key is absent.
		return ds.getUIDefaults().getColor("Slider.background");
	}

	/**
	 *  @see APControl#getDefaultFgColor(DeviceSet ds)
	 */
	public Color getDefaultFgColor(DeviceSet ds)
	{
		return ds.getUIDefaults().getColor("Slider.foreground");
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
		return new EventDescriptor[]{EventDescriptor.ONCHANGE};
	}

	/**
	 *  Apply the auto ticks changes for the control.
	 */
	public void applyAutotickChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		if(comp == null)
		{
			return;
		}
		// A missing autotick property counts as false, so ticks are painted only when the property
		// exists and is set.
		PropAutoticks at = (PropAutoticks) fo.getPropertyStore().getPropertyById(531);
		SCSlider sl = (SCSlider) comp;
		sl.setPaintTicks(at != null && at.getAutotickFlag());
	}

}
