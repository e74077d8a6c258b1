/*
 * Describes the text label control for the survey builder: it supplies the toolbar icon and
 * cursor, seeds a form object's property store, builds a Swing label preview and keeps that
 * preview in step when the text or alignment changes. The preview takes its text from the form
 * object and its alignment from a PropTextAlignment in the property store, of the kind
 * initPropertyStore adds. The icon and cursor are loaded on first request and then shared by every
 * instance through static fields.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.swing.SCLabel;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropBorder;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropTabstop;
import com.gb.ap4.types.properties.PropText;
import com.gb.ap4.types.properties.PropTextAlignment;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class APTextLabel extends APControl {

  /**
   * Shared by all instances; stays null until getToolbarIcon first loads the image.
   */
  private static ImageIcon xs_imageIcon = null;
  /**
   * Shared by all instances; stays null until getCursor first builds it.
   */
  private static Cursor    xs_cursor    = null;

  @Override
  public String getName() {
    return "Text label";
  }

  @Override
  public ImageIcon getToolbarIcon() {
    if (xs_imageIcon == null) {
      xs_imageIcon = GuiUtil.loadImage("controls/TextLabel.gif");
    }
    return xs_imageIcon;
  }

  @Override
  public Cursor getCursor() {
    if (xs_cursor == null) {
      // The hotspot is (0,0), the image's top-left corner, and the control name serves as the
      // cursor's accessibility description.
      xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor( GuiUtil.loadImage("controls/TextLabelCursor.gif").getImage(), new Point(0, 0), getName());
    }
    return xs_cursor;
  }

  @Override
  public String getTooltipText() {
    return getName();
  }

  @Override
  public int getType() {
    return 54;
  }


  @Override
  public boolean isAdd2Toolbar() {
    return true;
  }

  @Override
  public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {
    // The superclass sets up the common properties first; the label then adds its own, with the
    // text starting as the control name and the foreground colour taken from the device set's
    // defaults.
    super.initPropertyStore(ds, ret, rect);

    ret.getPropertyStore().addProperty( new PropFgColor(getDefaultFgColor(ds)) );
    ret.getPropertyStore().addProperty( new PropText( getName()) );
    ret.getPropertyStore().addProperty( new PropFont() );
    ret.getPropertyStore().addProperty( new PropFontStyle() );
    ret.getPropertyStore().addProperty( new PropBorder() );
    ret.getPropertyStore().addProperty( new PropTabstop() );
    ret.getPropertyStore().addProperty( new PropTextAlignment() );
    
  }


  @Override
  public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
    // The cast relies on createEmptyPreviewObject returning an SCLabel, so an override of that
    // method must keep doing so; the placeholder text it sets is replaced right away by the form
    // object's text.
    SCLabel ret = (SCLabel)createEmptyPreviewObject(fo, previewMode, ds);
    super.setPreviewObjectProperty(ret);
    changeText( ret, fo.getPropertyText());
    // Text sits at the top of the label instead of being centred vertically, and the opaque flag
    // below makes the label paint its own background.
    ret.setVerticalAlignment(SwingConstants.TOP);
    applyTextAlignemntChanged(fo, ret, ds);
    ret.setOpaque(true);
    return ret;
  }


  @Override
  public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
    return new SCLabel( "Text label", fo, previewMode, ds );
  }
  
  
  @Override
  public Color getDefaultBgColor( DeviceSet ds ) {
    // Both default colours come from the device set's UIDefaults under the standard Swing label
    // keys.
    return ds.getUIDefaults().getColor("Label.background");
  }


  @Override
  public Color getDefaultFgColor( DeviceSet ds ) {
    return ds.getUIDefaults().getColor("Label.foreground");
  }

  @Override
  public boolean propertyTextChanged( APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue ) {
    // Returns false when no preview exists yet; otherwise shows the new value, which must be a
    // String, and returns true.
    if ( owner.getPreviewObject() == null ) return false;
    changeText( (JLabel)owner.getPreviewObject(), (String)newValue);
    return true;
  }


  /**
   * Does nothing when given a null label.
   */
  void changeText( JLabel lbl, String txt ) {
    if ( lbl == null ) return;
    lbl.setText(txt);
  }

  @Override
  public boolean isAllowed() {
    return true;
  }

  @Override
  public boolean isFocusable() {
    return false;
  }

  @Override
  public EventDescriptor[] getAvailableEvents( FormObject fo ) {
    // A text label offers no events.
    return new EventDescriptor[0];
  }
  
  @Override
  public void applyTextAlignemntChanged( FormObject fo, JComponent comp, DeviceSet ds ) {
    SCLabel lbl = (SCLabel)comp;
    // Looks up the property with id 438 and casts it to PropTextAlignment; values 0, 1 and 2 map
    // to left, centre and right, and any other value leaves the current alignment as it is.
    PropTextAlignment ta = (PropTextAlignment)fo.getPropertyStore().getPropertyById(438);
    switch ( ta.getAlignment() ) {
      case 0:
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        break;
      case 1:
        lbl.setHorizontalAlignment(SwingConstants.CENTER);
        break;
      case 2:
        lbl.setHorizontalAlignment(SwingConstants.RIGHT);
        break;
    }
    
  }


}
