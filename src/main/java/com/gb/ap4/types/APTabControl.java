/*
 * Describes the tab control container: a layered pane wrapping an SCTabbedPane, where each APTab
 * child is shown as one page. Adding, removing, reordering and selecting children all go through
 * the inner tabbed pane. The FormObject child list has to stay in the same order as the tabs,
 * because titles and moves are addressed by child index. Font, colors, tab placement and the
 * initially selected tab are copied from the property store onto the tabbed pane by the apply
 * methods. createPreviewObject applies placement and selection once at build time.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SCTabbedPane;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.PropBgColor;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropSelectedItems;
import com.gb.ap4.types.properties.PropTabcontrolButtonsPosition;
import com.gb.ap4.types.properties.PropTabstop;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JTabbedPane;

public class APTabControl extends APContainer {
	
	/**
	 * Icon and cursor are built on the first request and then shared by every APTabControl
	 * instance.
	 */
	private static ImageIcon	xs_imageIcon	= null;
	private static Cursor		xs_cursor		= null;
	
	public String getName() {
		return "Tab control";
	}
	
    public ImageIcon getToolbarIcon() {
    	if (xs_imageIcon == null)
			xs_imageIcon = GuiUtil.loadImage("controls/TabControl.gif");
		return xs_imageIcon;
    }
    
    public Cursor getCursor() {
		if (xs_cursor == null)
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/TabControlCursor.gif").getImage(), new Point(0,0), getName());
		return xs_cursor;
    }
    
	public String getTooltipText() {
		return getName();
	}
	
	public int getType() {
		return 62;
	}
	
	public boolean isAdd2Toolbar() {
		return true;
	}	
	
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {
		
		super.initPropertyStore(ds, ret, rect);

		// Foreground color, font, font style, tab stop, button position and selected items are
		// added after the superclass setup and property 283 is removed; the apply methods below
		// read several of these by id.
		ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));
		ret.getPropertyStore().addProperty(new PropFont());
		ret.getPropertyStore().addProperty(new PropFontStyle());		
        ret.getPropertyStore().removePropertyById(283);
		ret.getPropertyStore().addProperty(new PropTabstop());
        ret.getPropertyStore().addProperty(new PropTabcontrolButtonsPosition());
        ret.getPropertyStore().addProperty(new PropSelectedItems());
	}
	
	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		SCLayeredPane lp;
		SCTabbedPane tp;
		
		lp = (SCLayeredPane)createEmptyPreviewObject(fo, previewMode, ds);
		tp = (SCTabbedPane)lp.getChild();
		
		super.setPreviewObjectProperty(lp);
		// Scroll layout keeps every tab on one row with scroll arrows instead of wrapping into
		// several rows.
		tp.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		
		// Selection is applied while the pane may still have no tabs; applySelectedItemsChanged
		// then finds the index out of range and leaves the pane unchanged.
		applyTabcontrolButtonPositionChanged(fo, lp, ds);
		applySelectedItemsChanged(fo, lp, ds);
		
		return lp;
	}	
	
	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		SCTabbedPane tabPane;
		SCLayeredPane lp;
		
		tabPane = new SCTabbedPane(fo, previewMode, ds);
		// The tabbed pane becomes the layered pane's child; every method here reaches it through
		// getChild.
		lp = new SCLayeredPane(fo, previewMode, ds, tabPane);

		return lp;
	}	
	
	public void addPreviewComponentToContainer(JComponent parent, JComponent child, int x, int y, int w, int h) {
		SCTabbedPane tp;
		FormObject fo, fopar;
		
		tp = (SCTabbedPane)((SCLayeredPane)parent).getChild();
		fo = ((SComponent)child).getFormObject();
		fopar = ((SComponent)parent).getFormObject();
		
		// JTabbedPane lays out its pages itself, so these bounds can be replaced on the next
		// layout.
		child.setBounds(x,y,w,h);		
		if (fo != null) {
			// The child's text property becomes the tab title; a child without a FormObject is not
			// added as a tab at all.
			tp.add(fo.getPropertyText(), child);
			fo.getOriginalControl().applyBgColorChanges(fo, child, ((SComponent)child).getDeviceSet());
		}
		if (fopar != null) {			
			// Foreground is reapplied on the parent because applyFgColorChanges colors only the
			// tabs that already exist, so the new tab would otherwise keep its default color.
			fopar.getOriginalControl().applyFgColorChanges(fopar, parent, ((SComponent)parent).getDeviceSet());
		}
	}
	
	public void removePreviewComponentFromContainer(JComponent parent, JComponent child) {
		SCTabbedPane tp;
		
		tp = (SCTabbedPane)((SCLayeredPane)parent).getChild();
		tp.remove(child);
	}	
	
	public void addPreviewComponentToContainer(FormObject parent, FormObject child, int previewMode, int x, int y, int w, int h) {
		JLayeredPane comp;
		JComponent childComp;
		
		// Mode 0 works on the main preview objects; any other mode uses the temporary ones.
		if (previewMode == 0) {
			comp = (JLayeredPane)parent.getPreviewObject();
			childComp = (JComponent)child.getPreviewObject();
		} else {
			comp = (JLayeredPane)parent.getTmpPreviewObject();
			childComp = (JComponent)child.getTmpPreviewObject();
		}
		addPreviewComponentToContainer(comp, childComp, x, y, w, h);
		// The child is placed on the layer its own control asks for, at position 0 within that
		// layer.
		comp.setLayer(childComp, child.getOriginalControl().getPreviewObjectLayer(), 0);
	}
	
	public boolean canAddThisControl(FormObject parent, int controlType) {
		switch (controlType) {
		// Only APTab, whose type code is 61, can be a child.
		case 61: return true;
		default: return false;
		}		
		
	}
	
	public boolean isAllowed() { return true; }	
	
	public EventDescriptor[] getAvailableEvents(FormObject fo) { return new EventDescriptor[0]; }
	
	public void setSelectedTab(FormObject foTabCtl, FormObject fo, int mode) {
		SCTabbedPane tp;
		SCLayeredPane lp;
		JComponent tab;
		
		if (mode == 0) {
			tab = (JComponent)fo.getPreviewObject();
			lp = (SCLayeredPane)foTabCtl.getPreviewObject();
		} else {
			tab = (JComponent)fo.getTmpPreviewObject();
			lp = (SCLayeredPane)foTabCtl.getTmpPreviewObject();			
		}
		// Returns without change when the preview, the tab or the inner pane is absent, for
		// example before the preview has been built.
		if (lp == null) return;
		
		tp = (SCTabbedPane)lp.getChild();
		if ((tp == null) || (tab == null)) return;
		tp.setSelectedComponent(tab);				
	}
	
	public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet ds) {
		SCTabbedPane tp;
		SCLayeredPane lp;
		PropBgColor clr;	
		
		// The background goes to the tabbed pane, not to the outer layered pane.
		clr = (PropBgColor)fo.getPropertyStore().getPropertyById(127);
		lp = (SCLayeredPane)comp;
		tp = (SCTabbedPane)lp.getChild();
		
		if (tp != null) 
			tp.setBackground(clr.getColor());		
	}
	
	public void applyFgColorChanges(FormObject fo, JComponent comp, DeviceSet ds) {
		SCTabbedPane tp;
		SCLayeredPane lp;
		PropFgColor clr;		
		int i;
		
		clr = (PropFgColor)fo.getPropertyStore().getPropertyById(128);
		lp = (SCLayeredPane)comp;
		tp = (SCTabbedPane)lp.getChild();
		
		// Each existing tab gets the color; tabs added later need another call, which
		// addPreviewComponentToContainer makes.
		if (tp != null)
			for (i=0;i<tp.getTabCount();i++)
				tp.setForegroundAt(i, clr.getColor());			
	}
	
	public void applyFontChanges(FormObject fo, JComponent comp, DeviceSet ds) {
		PropFont fnt;	
		PropFontStyle fntstyle;
		SCLayeredPane lp;
		SCTabbedPane tp;
		
		fnt = (PropFont)fo.getPropertyStore().getPropertyById(129);
		fntstyle = (PropFontStyle)fo.getPropertyStore().getPropertyById(288);
		// The font family comes from the preview device for the layout's language; style and size
		// come from properties 288 and 129, so a size of 12 yields 9-point titles.
		lp = (SCLayeredPane)comp;		
		tp = (SCTabbedPane)lp.getChild();
		
		// tab titles are drawn 3 points smaller than the configured font size
		if (tp != null)
			tp.setFont(new Font(ds.getDeviceLayout().getPreviewDevice().getFontName(ds.getDeviceLayout().getLang()), fntstyle.getStyle(), fnt.getSize() - 3));
	}
	
	public void applyTabcontrolButtonPositionChanged(FormObject fo, JComponent comp, DeviceSet ds) {				
		PropTabcontrolButtonsPosition pr;
		SCLayeredPane lp;
		SCTabbedPane tp;
		
		pr = (PropTabcontrolButtonsPosition)fo.getPropertyStore().getPropertyById(546);				
		lp = (SCLayeredPane)comp;
		tp = (SCTabbedPane)lp.getChild();				
		
		// Position value 2 places tabs at the bottom, 128 on the left, and any other value at the
		// top.
		switch (pr.getTabPosition()) {
			case 2: tp.setTabPlacement(JTabbedPane.BOTTOM); break;
			case 128: tp.setTabPlacement(JTabbedPane.LEFT); break;
			default: tp.setTabPlacement(JTabbedPane.TOP);
		}		
	}
	
	public Color getDefaultBgColor(DeviceSet ds){
        return getDefaultPanelBgColor(ds);
    }	
	
	public boolean moveComponentUp(FormObject parent, FormObject child2move) {		
		int idx;
		SCTabbedPane tp;
		SComponent scPar;
		FormObject child2move0;
		String child2moveTitle, child2move0Title;
		
		idx = parent.getChildIndex(child2move);		 
		scPar = parent.getPreviewObject();
		tp = (SCTabbedPane)((SCLayeredPane)scPar).getChild();
		// The first tab cannot move up; this check runs after the pane lookup, so the parent's
		// preview has to exist even then.
		if (idx < 1) return false;
		
		child2move0 = parent.getChild(idx - 1);
		child2moveTitle = tp.getTitleAt(idx);
		child2move0Title = tp.getTitleAt(idx - 1);
		
		// Example with idx 2: the first remove takes tab 1, tab 2 shifts down to index 1, and the
		// second remove takes it; the moved child is then inserted at 1 and its former neighbour
		// at 2.
		tp.remove(idx - 1);
		tp.remove(idx - 1);		
		tp.add((Component)child2move.getPreviewObject(), idx - 1);		
		tp.add((Component)child2move0.getPreviewObject(), idx);
		// Titles were read before removal and are restored here, since reinserting a component
		// does not bring its old title back.
		tp.setTitleAt(idx - 1, child2moveTitle);
		tp.setTitleAt(idx, child2move0Title);
		// The child list is swapped the same way so that child indexes keep matching tab indexes.
		parent.swapChilds(idx, idx - 1);
		
		// Forces the tabbed pane to lay out again so the reordered pages show at once.
		tp.invalidate();
		tp.validate();
		
		return true;
	}
	
	public boolean moveComponentDown(FormObject parent, FormObject child2move) {		
		int idx;
		SCTabbedPane tp;
		SComponent scPar;
		FormObject child2move0;
		String child2moveTitle, child2move0Title;
		
		idx = parent.getChildIndex(child2move);		 
		scPar = parent.getPreviewObject();
		tp = (SCTabbedPane)((SCLayeredPane)scPar).getChild();
		// The last tab cannot move down.
		if (idx >= parent.getChildsCount() - 1) return false;
		
		child2move0 = parent.getChild(idx + 1);
		child2moveTitle = tp.getTitleAt(idx);
		child2move0Title = tp.getTitleAt(idx + 1);
		
		// Example with idx 1: both removes take tabs 1 and 2; the moved child goes in at 1, then
		// its neighbour is inserted at 1 as well, which pushes the moved child to 2.
		tp.remove(idx);
		tp.remove(idx);		
		tp.add((Component)child2move.getPreviewObject(), idx);		
		tp.add((Component)child2move0.getPreviewObject(), idx);
		tp.setTitleAt(idx + 1, child2moveTitle);
		tp.setTitleAt(idx, child2move0Title);
		parent.swapChilds(idx, idx + 1);
		
		tp.invalidate();
		tp.validate();
		
		return true;		
	}	
	
	public void applySelectedItemsChanged(FormObject fo, JComponent comp, DeviceSet ds) {
		SCTabbedPane tp;
		PropSelectedItems psi;
		int[] idxs;
		
		if ((fo == null) || (comp == null)) return;
		if (!(comp instanceof SCLayeredPane)) return;
		
		tp = (SCTabbedPane)((SCLayeredPane)comp).getChild();		
		// Property 112 holds the selected item indexes; without it, or with an empty list, the
		// selection is left alone.
		psi = (PropSelectedItems)fo.getPropertyStore().getPropertyById(112);
		if (psi == null) return;
		idxs = psi.getSelectedItemsIndexes();
		if ((idxs == null) || (idxs.length == 0)) return;
		
		// Only the first selected index is used; an index past the last tab is skipped, for
		// example index 3 when there are 2 tabs.
		if (idxs[0] >= tp.getTabCount()) return;
			
		try {
			// Any exception from setSelectedIndex is ignored and the current selection stays as it
			// was.
			tp.setSelectedIndex(idxs[0]);
		} catch (Exception ex) {
			;
		}
	}	
}
