/*
 * Designer description of a date/time input control, previewed as a spinner backed by a
 * SpinnerDateModel. initPropertyStore adds the control's properties. createPreviewObject builds
 * the spinner, then applyCalendarTypeChanges swaps in an editor built from the calendar type's
 * pattern and re-applies font, colors and the default date. The apply methods style the editor's
 * text field rather than the spinner, so they must run again whenever the editor is replaced. The
 * icon and cursor are loaded once into static fields and shared by every instance.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.swing.SCSpinner;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropBgColor;
import com.gb.ap4.types.properties.PropCalendarType;
import com.gb.ap4.types.properties.PropDefaultDate;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropTabstop;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class APCalendar extends APControl
{

private static ImageIcon xs_imageIcon=null;
private static Cursor xs_cursor=null;

public String getName()
	{
	return "Calendar";
	}
public ImageIcon getToolbarIcon()
	{
	// Loaded on first request and kept statically, so all calendar controls share one icon.
	if (null==xs_imageIcon)
		xs_imageIcon=GuiUtil.loadImage("controls/Calendar.gif");
	return xs_imageIcon;
	}
public Cursor getCursor()
	{
	if (null==xs_cursor)
		{
		// Created once on first request; the hotspot is the image's top-left corner.
		xs_cursor=Toolkit.getDefaultToolkit().createCustomCursor(
			GuiUtil.loadImage("controls/CalendarCursor.gif").getImage(),new Point(0,0),getName());
		}
	return xs_cursor;
	}
public String getTooltipText()
	{
	return this.getName();
	}
public int getType()
	{
	return 45;
	}
public boolean isAdd2Toolbar()
	{
	return true;
	}


public void initPropertyStore(DeviceSet ds,FormObject ret,Rectangle absoluteBounds)
	{
	super.initPropertyStore(ds,ret,absoluteBounds);
	
	//defaults
	ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));
	ret.getPropertyStore().addProperty(new PropTabstop());
	ret.getPropertyStore().addProperty(new PropCalendarType());
	ret.getPropertyStore().addProperty(new PropFont());
	ret.getPropertyStore().addProperty(new PropFontStyle());
	ret.getPropertyStore().addProperty(new PropDefaultDate());
	}		
public /*virtual*/ SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
	SCSpinner ret=(SCSpinner)createEmptyPreviewObject(fo,previewMode,ds);
	super.setPreviewObjectProperty(ret);
	applyCalendarTypeChanges(fo,ret,ds);	//this sets the date/time editor
	applyDefaultDateChanged(fo,ret,ds);
	return ret;
	}
public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
	SCSpinner ret=new SCSpinner(fo, previewMode, ds);
	ret.setModel(new javax.swing.SpinnerDateModel());		//default date model
	ret.setEditor(new JSpinner.DateEditor(ret));				//default editor - will be changed in applyCalendarTypeChanges
	return ret;
	}
public boolean isAllowed()
	{
	return true;
	}
public EventDescriptor[] getAvailableEvents(FormObject fo)
	{
	return new EventDescriptor[]{EventDescriptor.ONNOTIFY};
	}
public void applyFgColorChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
	// The color goes to the editor's text field because that field paints the value. A missing
	// property leaves the current color unchanged. The cast assumes a DefaultEditor, which holds
	// for the DateEditor this class installs.
	PropFgColor clr=(PropFgColor)fo.getPropertyStore().getPropertyById(128);
	SCSpinner spin=(SCSpinner)comp;
	JSpinner.DefaultEditor editor=(JSpinner.DefaultEditor)spin.getEditor();
	JFormattedTextField tf=editor.getTextField();
	if (null!=clr)
		tf.setForeground(clr.getColor());
	}
public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
	PropBgColor clr=(PropBgColor)fo.getPropertyStore().getPropertyById(127);
	SCSpinner spin=(SCSpinner)comp;
	JSpinner.DefaultEditor editor=(JSpinner.DefaultEditor)spin.getEditor();
	JFormattedTextField tf=editor.getTextField();
	if (null!=clr)
		tf.setBackground(clr.getColor());
	}
public void applyCalendarTypeChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
	PropCalendarType type=(PropCalendarType)fo.getPropertyStore().getPropertyById(301);
	SCSpinner sp=(SCSpinner)comp;
	// A new DateEditor brings a new text field, so styling set on the old one is lost and the
	// following calls restore it. Unlike applyDefaultDateChanged, this line needs the
	// calendar-type property to be present.
	sp.setEditor(new JSpinner.DateEditor(sp,type.getEditorString()));
	fo.getDeviceSet().getPanel();
	applyFontChanges(fo,comp,ds);
	applyBgColorChanges(fo,comp,ds);
	applyFgColorChanges(fo,comp,ds);
	applyDefaultDateChanged(fo,comp,ds);
	}
public void applyFontChanges(FormObject fo, JComponent comp, DeviceSet ds)
	{
    	PropFont fnt=(PropFont)fo.getPropertyStore().getPropertyById(129);
    	PropFontStyle fntstyle=(PropFontStyle)fo.getPropertyStore().getPropertyById(288);
    
	SCSpinner spin=(SCSpinner)comp;
	JSpinner.DefaultEditor editor=(JSpinner.DefaultEditor)spin.getEditor();
	JFormattedTextField tf=editor.getTextField();
    	// The font name comes from the preview device for the layout's current language. The size
    	// is three below the property, so 12 becomes 9. Neither font property is null-checked, so
    	// both must be in the store, as initPropertyStore ensures.
    	tf.setFont(new Font(ds.getDeviceLayout().getPreviewDevice().getFontName(ds.getDeviceLayout().getLang()),
			fntstyle.getStyle(), fnt.getSize()-3));	
	}
/**
 * After a look and feel switch, colors and font are reapplied to the text field from the
 * properties, using the component's own device set.
 */
public void lookAndFeelBeenChanged(FormObject fo, SComponent comp,int previewMode)
	{
	applyFgColorChanges(fo,(JComponent)comp,comp.getDeviceSet());
	applyBgColorChanges(fo,(JComponent)comp,comp.getDeviceSet());
	applyFontChanges(fo,(JComponent)comp,comp.getDeviceSet());
	}
public boolean isPropertyEditable(FormObject fo, APProperty prop)
	{
	if (prop.getPropertyId()==301)
		return fo.getDataentryId()==-1;		//eden prop calendar type is editable
		//only in default mode! otherwise is readonly 
	else
		return true;
	}
public void applyDefaultDateChanged(FormObject fo, JComponent comp, DeviceSet ds)
	{
	PropDefaultDate pdd=(PropDefaultDate)fo.getPropertyStore().getPropertyById(109);
	PropCalendarType pct=(PropCalendarType)fo.getPropertyStore().getPropertyById(301);
	// Nothing is set unless both properties exist and the spinner still uses a date model.
	if (null==pdd || null==pct)
		return;
	
	SCSpinner sp=(SCSpinner)comp;
	Object model=sp.getModel();
	if (!(model instanceof SpinnerDateModel))
		return;
	
	SpinnerDateModel dm=(SpinnerDateModel)model;
	// Flag 32 selects the date check and any other flag the time check. If the checked part of the
	// stored value is empty, the spinner keeps its current value.
	if (pct.getFlagValue()==32)
		{
		if (pdd.getDateTime().isNoDate())
			return;
		}
	else	//time
		{
		if (pdd.getDateTime().isNoTime())
			return;
		}

	// Otherwise the stored instant in milliseconds becomes the spinner's value.
	dm.setValue(new Date(pdd.getDateTimeMilliseconds()));
	}

}
