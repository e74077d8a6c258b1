/*
 * Builds the scroll-view control for the form designer, whose preview is a layered pane holding a
 * scroll pane whose viewport shows an inner panel. When the form object has no data entry (id -1),
 * the inner panel keeps an XYLayout and holds child controls placed by absolute constraints
 * through the add, remove and move methods. When it has a data entry, populateDataEntryResponses
 * swaps in a VerticalFlowLayout and fills the panel with one check box or radio button per
 * response. Gap, font, colour and disabled changes are then pushed to those buttons through
 * applyChangesToCheckRadio. The icon and cursor are loaded lazily into static fields shared by
 * every instance.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.VerticalFlowLayout;
import com.gb.ap4.gui.common.XYConstraints;
import com.gb.ap4.gui.common.XYLayout;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.Object2Move;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SCPanel;
import com.gb.ap4.gui.swing.SCScrollPane;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropBgColor;
import com.gb.ap4.types.properties.PropColorMaskArray;
import com.gb.ap4.types.properties.PropDisabled;
import com.gb.ap4.types.properties.PropFlatBorder;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropGap;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public class APScrollView extends APContainer
{
	/**
	 * Loaded on first request and then reused by all scroll-view instances.
	 */
	private static ImageIcon xs_imageIcon = null;
	private static Cursor    xs_cursor = null;

	public APScrollView()
	{
	}

	/**
	 *  @see APControl#getName()
	 */
	public String getName()
	{
		return "Scroll view";
	}

	/**
	 *  @see APControl#getToolbarIcon()
	 */
	public ImageIcon getToolbarIcon()
	{
		if(xs_imageIcon == null)
		{
			xs_imageIcon = GuiUtil.loadImage("controls/ScrollView.gif");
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
			// The hotspot is the top-left pixel of the cursor image, and the control name becomes
			// the cursor's name.
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/ScrollViewCursor.gif").getImage(), new Point(0, 0), getName());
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
		return 224;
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

		// These are added after the superclass properties, so they extend that store.
		ret.getPropertyStore().addProperty(new PropFlatBorder());
		ret.getPropertyStore().addProperty(new PropGap());
		ret.getPropertyStore().addProperty(new PropFont());
		ret.getPropertyStore().addProperty(new PropFontStyle());
		// The colour mask starts with one colour, the default panel background, so every button
		// shares it until more colours are set.
		ret.getPropertyStore().addProperty(new PropColorMaskArray(new Color[]{getDefaultBgColor(ds)}));
	}

	/**
	 *  @see APControl#createPreviewObject(FormObject, int, DeviceSet)
	 */
	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		// getChild is the scroll pane and getChild2 the inner panel, as wired in
		// createEmptyPreviewObject.
		SCLayeredPane ret = (SCLayeredPane) createEmptyPreviewObject(fo, previewMode, ds);
		SCScrollPane jsp = (SCScrollPane) ret.getChild();
		SCPanel panel = (SCPanel) ret.getChild2();
		super.setPreviewObjectProperty(ret);

		applyScrollChanges(fo, ret, ds);

		// Buttons are built before the styling calls, because those calls restyle whatever
		// children the panel already holds.
		if(fo.getDataentryId() != -1)
		{
			populateDataEntryResponses(fo, ret, previewMode, ds);
			applyChangesToCheckRadio(fo, ret);
			applypColorMaskArrayChanges(fo, ret, ds);
			// A preview device that does not enable scroll views gets no scroll bars, overriding
			// the ALWAYS policies set in createEmptyPreviewObject.
			if(!ds.getDeviceLayout().getPreviewDevice().isControlEnabled(TypesConstant.xs_scrollView))
			{
				jsp.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
				jsp.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			}
		}
		return ret;
	}

	/**
	 *  Populate the data entry responses
	 */
	public void populateDataEntryResponses(FormObject fo, SCLayeredPane lp, int previewMode, DeviceSet ds)
	{
		populateDataEntryResponses(fo, lp, previewMode, ds.getSurvey().getDataModel());
	}
	/**
	 *  Populate the data entry responses
	 */
	public void populateDataEntryResponses(FormObject fo, SCLayeredPane lp, int previewMode, DataModel dm)
	{
		// A null pane falls back to the preview object already stored on the form object for this
		// mode.
		if(lp == null)
		{
			lp = (SCLayeredPane) fo.getPreviewObject(previewMode);
		}
		SCPanel panel = (SCPanel) lp.getChild2();
		PropGap pg = (PropGap) fo.getPropertyStore().getPropertyById(247);
		PropDisabled pd = (PropDisabled) fo.getPropertyStore().getPropertyById(283);
		// The vertical spacing between buttons comes from the gap property (id 247).
		VerticalFlowLayout vfl= new VerticalFlowLayout(0,0, pg.getGap(),true, false);
		DataEntry de = dm.getDataEntryById(fo.getDataentryId());
		// A single group is shared by all buttons built in this call, so grouped radio buttons
		// allow only one selection.
		ButtonGroup bg= new ButtonGroup();
		// If the data entry or its responses data set is missing, the panel keeps its layout and
		// children unchanged.
		if(de == null)
		{
			return;
		}
		DataSet dsRsp = dm.getDataSetResponsesById(de.getAnswersDataSetId());
		if(dsRsp == null)
		{
			return;
		}

		// Replacing the XYLayout here is what applyChangesToCheckRadio later checks for before
		// restyling.
		panel.setLayout(vfl);
		// Old buttons are cleared first so repeated calls do not append duplicates.
		while(panel.getComponentCount() != 0)
		{
			panel.remove(0);
		}

		for (Iterator it = dsRsp.getEntriesIterator(); it.hasNext();)
		{
			DataEntry deRsp = (DataEntry) it.next();
			AbstractButton ab;
			// Input type 57 yields check boxes, and any other type yields radio buttons.
			if(de.getInputType().getType() == 57)
			{
				ab = new JCheckBox();
			}
			else
			{
				ab = new JRadioButton();
			}
			ab.setText(deRsp.getText());
			if(pd!=null)
			{
				ab.setEnabled(!pd.getDisabledFlag());
			}

			// Only entry type 38 joins the buttons to the group; otherwise each button toggles on
			// its own.
			if(de.getEntryType().getDataEntryType() == 38)
			{
				bg.add(ab);
			}
			panel.add(ab);
		}
		// Invalidating and then validating re-lays out the new buttons at once.
		panel.invalidate();
		panel.validate();
	}
	
	/**
	 * @see APControl#createEmptyPreviewObject(FormObject, int, DeviceSet)
	 */
	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		// The panel and scroll pane get a null form object; only the layered pane is bound to the
		// form object.
		SCPanel panel = new SCPanel(null, previewMode, ds);
		SCScrollPane jsp = new SCScrollPane(null, previewMode, ds);
		SCLayeredPane lp = new SCLayeredPane(fo, previewMode, ds, jsp, panel);
		XYLayout lay = new XYLayout();
		panel.setLayout(lay);
		jsp.setBorder(null);
		jsp.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		jsp.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		jsp.getViewport().add(panel);
		return lp;
	}

	/**
	 * @see APControl#canAddThisControl(FormObject, int)
	 */
	public boolean canAddThisControl(FormObject parent, int controlType)
	{
		// Only control types 41, 58 and 66 may be added, and only to a scroll view without a data
		// entry, so a data-bound scroll view accepts no children.
		switch (controlType)
		{
			case 41:
			case 58:
			case 66:
				return parent.getDataentryId() == -1;
			default:
				return false;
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
		return new EventDescriptor[]{EventDescriptor.ONSELCHANGE};
	}

	/**
	 *  Add a component to this type of control.
	 * @param parent the parent JComponent.
	 * @param child the child JComponent.
	 */
	public void addPreviewComponentToContainer(JComponent parent, JComponent child,
											   int x, int y, int w, int h)
	{
		// Object2Move children are left to the superclass, and all other children go onto the
		// inner panel at the given bounds.
		if(!(child instanceof Object2Move))
		{
			SCLayeredPane lp = (SCLayeredPane) parent;
			SCPanel panel = (SCPanel) lp.getChild2();
			panel.add(child, new XYConstraints(x, y, w, h));
		}
		else
		{
			super.addPreviewComponentToContainer(parent, child, x, y, w, h);
		}
	}

	/**
	 *  Remove a component from this type of control.
	 * @param parent the parent JComponent.
	 * @param child the child JComponent.
	 */
	public void removePreviewComponentFromContainer(JComponent parent, JComponent child)
	{
		if(!(child instanceof Object2Move))
		{
			SCLayeredPane lp = (SCLayeredPane) parent;
			SCPanel panel = (SCPanel) lp.getChild2();
			panel.remove(child);
		}
		else
		{
			super.removePreviewComponentFromContainer(parent, child);
		}
	}
	
	/**
	 *  Move a component inside this type of control.
	 *  @param parent the parent JComponent.
	 *  @param child the child JComponent.
	 */
	public void moveComponentInsideContainer(JComponent parent, JComponent child, int x, int y, int w, int h)
	{
		if(!(child instanceof Object2Move))
		{
			SCLayeredPane lp;
			// When the parent is not the layered pane, the pane is found through the child's form
			// object's parent preview object.
			if(parent instanceof SCLayeredPane)
			{
				lp = (SCLayeredPane) parent;
			}
			else
			{
				FormObject fo = ((SComponent)child).getFormObject();
				lp = (SCLayeredPane) fo.getParent().getPreviewObject();
			}
			SCPanel panel = (SCPanel) lp.getChild2();
			// This relies on the panel still having the XYLayout from createEmptyPreviewObject,
			// which holds only for scroll views without a data entry.
			XYLayout lay = (XYLayout) panel.getLayout();
			lay.moveLayoutComponent(child, new XYConstraints(x, y, w, h), panel);
		}
		else
		{
			super.moveComponentInsideContainer(parent, child, x, y, w, h);
		}
	}

	/**
	 *  Apply the bg color changes for the control.
	 */
	public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		SCLayeredPane lp = (SCLayeredPane) comp;
		PropBgColor clr = (PropBgColor) fo.getPropertyStore().getPropertyById(127);
		SCPanel panel = (SCPanel) lp.getChild2();
		if(panel != null)
		{
			panel.setBackground(clr.getColor());
		}
		// Buttons are restyled afterwards, and their backgrounds come from the colour mask rather
		// than from the panel colour.
		if(fo.getDataentryId() != -1)
		{
			applyChangesToCheckRadio(fo, comp);
		}
	}
	
	/**
	 *  Get the default size for the control
	 */
	public Dimension getDefaultSize(DeviceSet ds)
	{
		return new Dimension(200, 100);
	}

	/**
	 *  Apply border changes.
	 */
	public void applyBorderChanges(FormObject fo, JComponent comp, DeviceSet ds, Object oldValue, Object newValue)
	{
		SCLayeredPane sp = (SCLayeredPane) comp;
		SCScrollPane jsp = (SCScrollPane) sp.getChild();
		int oldBorder = 0;
		int newBorder = 0;
		Border border = null;

		// A null new value leaves the borders untouched.
		if(newValue == null)
		{
			return;
		}
		if(oldValue != null)
		{
			oldBorder = ((Integer) oldValue).intValue();
		}
		newBorder = ((Integer) newValue).intValue();

		// A nonzero old border clears the border on the layered pane, and the new border is always
		// set on the scroll pane.
		if(oldBorder != 0)
		{
			comp.setBorder(null);
		}
		
		// 0 means no border, 4194304 maps to DLGFRAME_BORDER and 8388608 to FLAT_BORDER; any other
		// value leaves the border null.
		switch(newBorder)
		{
			case 0:
				border = null;
				break;
			case 4194304:
				border = TypesConstant.DLGFRAME_BORDER;
				break;
			case 8388608:
				border = TypesConstant.FLAT_BORDER;
				break;
		}
		jsp.setBorder(border);
	}

	/**
	 * @see APControl#isPropertyEditable(FormObject, APProperty)
	 */
	public boolean isPropertyEditable(FormObject fo, APProperty prop)
	{
		// Properties 128, 129, 132, 247 and 288 are editable only when a data entry is bound, and
		// all others are always editable.
		switch(prop.getPropertyType())
		{
			case 128:
			case 129:
			case 132:
			case 247:
			case 288:
				return fo.getDataentryId() != -1;
			default:
				return true;
		}
	}

	/**
	 *  Apply the gap changes for the control.
	 */
	public void applyGapChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		applyChangesToCheckRadio(fo, comp);
	}

	/**
	 *  Apply the font changes for the control by applying he changes to layout inside.
	 */
	public void applyFontChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		applyChangesToCheckRadio(fo, comp);
	}

	/**
	 *  Apply gap, font, enabled state and colors to the check boxes / radio buttons inside.
	 */
	public void applyChangesToCheckRadio(FormObject fo, JComponent comp)
	{
		PropDisabled pd = (PropDisabled) fo.getPropertyStore().getPropertyById(283);
		// Returns early for unbound scroll views, and also when the layout is not vertical flow,
		// which means no buttons were built.
		if(fo.getDataentryId() == -1)
		{
			return;
		}
		SCLayeredPane lp = (SCLayeredPane) comp;
		SCPanel panel = (SCPanel) lp.getChild2();
		if(!(panel.getLayout() instanceof VerticalFlowLayout))
		{
			return;
		}

		PropGap pg = (PropGap) fo.getPropertyStore().getPropertyById(247);
		PropFont fnt = (PropFont) fo.getPropertyStore().getPropertyById(129);
		PropFontStyle fntstyle = (PropFontStyle) fo.getPropertyStore().getPropertyById(288);
		// The font family is the preview device's font for the layout language, and the size is
		// three less than the property's size, so 12 becomes 9.
		Font jfnt = new Font(fo.getDeviceSet().getDeviceLayout().getPreviewDevice().getFontName(fo.getDeviceSet().getDeviceLayout().getLang()),
									   fntstyle.getStyle(), fnt.getSize() - 3);

		((VerticalFlowLayout) panel.getLayout()).setVgap(pg.getGap());

		for (int i = 0; i < panel.getComponentCount(); i++)
		{
			JComponent child = (JComponent) panel.getComponent(i);
			child.setFont(jfnt);
			if(pd!=null)
			{
				child.setEnabled(!pd.getDisabledFlag());
			}
		}
		// A null device set is passed because the colour-mask method never reads it.
		applypColorMaskArrayChanges(fo, comp, null);
		panel.invalidate();
		panel.validate();
	}


	/**
	 *  Apply the color mask array color to the children of this panel
	 */
	public void applypColorMaskArrayChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
		// j cycles through the colour array; with colours {A, B} and five buttons, they are
		// coloured A, B, A, B, A.
		int j = 0;
		if(comp == null)
		{
			return;
		}

		SCLayeredPane lp = (SCLayeredPane) comp;
		SCPanel panel = (SCPanel) lp.getChild2();
		PropColorMaskArray pcma = (PropColorMaskArray) fo.getPropertyStore().getPropertyById(132);
		Color[] colors = pcma.getNonNullBgColors();

		for (int i = 0; i < panel.getComponentCount(); i++)
		{
			JComponent child = (JComponent) panel.getComponent(i);
			child.setBackground(colors[j]);
			j++;
			if(j >= colors.length)
			{
				j = 0;
			}
		}
	}

	/**
	 *  Apply the enabled changes to components on this type of control.
	 */
	public void applyDisabledChanges(FormObject fo, JComponent comp, DeviceSet ds, Object newValue)
	{
		// Only the value 134217728 counts as disabled.
		boolean isEnabled = ((Integer) newValue).intValue() != 134217728;
		if(comp != null && comp instanceof SCLayeredPane)
		{
			comp.setEnabled(isEnabled);
			// The buttons then take their state from PropDisabled in the store, not from newValue.
			applyChangesToCheckRadio(fo, (SCLayeredPane) comp);
		}
		else
		{
			return;
		}
	}


	/**
	 * @see APControl#modifyPropertiesFlag(int, FormObject, int)
	 */
	public int modifyPropertiesFlag(int flag, FormObject fo, int propertyId)
	{
		flag = super.modifyPropertiesFlag(flag, fo, propertyId);

		// For properties 127 and 132, bit 2 is cleared from the flags the superclass computed.
		if(propertyId == 127 || propertyId == 132)
		{
			flag &= ~ 2;
		}

		return flag;
	}
	
	/**
	 *  @see APControl#getDefaultBgColor(DeviceSet ds)
	 */
	public Color getDefaultBgColor(DeviceSet ds)
	{
		// This is the same colour that seeds the colour mask in initPropertyStore.
		return getDefaultPanelBgColor(ds);
	}
}
