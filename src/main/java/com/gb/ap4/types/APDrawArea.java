/*
 * Designer description of a drawing surface, built on the image label control but with no events
 * and a focusable preview. Its property store starts from the image label's. It then gains a
 * disabled property, gets a fixed border flag and loses the property with id 127.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.types.properties.PropBorder;
import com.gb.ap4.types.properties.PropDisabled;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class APDrawArea extends APImageLabel
{

private static ImageIcon xs_imageIcon=null;
private static Cursor xs_cursor=null;

public String getName()
	{
	return "Draw area";
	}
public ImageIcon getToolbarIcon()
	{
	if (null==xs_imageIcon)
		xs_imageIcon=GuiUtil.loadImage("controls/DrawArea.gif");
	return xs_imageIcon;
	}
public Cursor getCursor()
	{
	if (null==xs_cursor)
		{
		xs_cursor=Toolkit.getDefaultToolkit().createCustomCursor(
			GuiUtil.loadImage("controls/DrawAreaCursor.gif").getImage(),new Point(0,0),getName());
		}
	return xs_cursor;
	}
public String getTooltipText()
	{
	return this.getName();
	}
public int getType()
	{
	return 49;
	}
public boolean isAdd2Toolbar()
	{
	return true;
	}


public EventDescriptor[] getAvailableEvents(FormObject fo)
	{
	return new EventDescriptor[0];
	}
public void initPropertyStore(DeviceSet ds,FormObject ret,Rectangle absoluteBounds)
	{
	super.initPropertyStore(ds,ret,absoluteBounds);
	//defaults
	ret.getPropertyStore().addProperty(new PropDisabled());
	// The border flag is only set when the inherited store contains id 282.
	PropBorder pb=(PropBorder)ret.getPropertyStore().getPropertyById(282);
	if (null!=pb)
		pb.setFlagValue(8388608);
	// Id 127 is the property APCalendar reads as the background color, so a draw area has no
	// background color property.
	ret.getPropertyStore().removePropertyById(127);
	}		
public boolean isFocusable()
	{
	return true;
	}
public void applyDisabledChanges(FormObject fo, JComponent comp, DeviceSet ds, Object newValue)
	{
	//vsechny draw area se vzdycky tvari jako disabled. Nemusi se bez duvodu refreshovat
	}

}
