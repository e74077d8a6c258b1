/*
 * Defines the table-row control: a container whose preview is an SCLayeredPane wrapping an SCPanel
 * with a HorizontalFlowLayout, and whose only accepted child is a table column. Colour, border and
 * gap changes go to the inner panel, and the gap sets the horizontal spacing between columns. In
 * preview mode 0, whenever the row's pane is resized, and right after a child is added,
 * previewObjectResized sets every child's height to the row's inner height. It writes that height
 * both into the child's property 125 and onto the child's main preview component.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.HorizontalFlowLayout;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.Object2Move;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SCPanel;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropGap;
import com.gb.ap4.types.properties.PropSize;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.border.Border;

public class APTableRow extends APContainer {
	/**
	 * Static caches, so the icon and cursor are loaded once and shared by every table row.
	 */
	private static ImageIcon xs_imageIcon = null;
	private static Cursor xs_cursor = null;

	public String getName() {
		return "Table row";
	}

	public ImageIcon getToolbarIcon() {
		if (xs_imageIcon == null) {
			xs_imageIcon = GuiUtil.loadImage("controls/TableRow.gif");
		}
		return xs_imageIcon;
	}

	public Cursor getCursor() {
		if (xs_cursor == null) {
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/TableRowCursor.gif").getImage(), new Point(0, 0),
					getName());
		}
		return xs_cursor;
	}

	public String getTooltipText() {
		return getName();
	}

	public int getType() {
		// 58 is in APTableColumn's accepted list, so a row can also sit inside a column.
		return 58;
	}

	public boolean isAdd2Toolbar() {
		return false;
	}

	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {
		super.initPropertyStore(ds, ret, rect);
		// These removals must follow super's initialisation, which is what adds the properties.
		ret.getPropertyStore().removePropertyById(283);
		ret.getPropertyStore().removePropertyById(127);
		ret.getPropertyStore().removePropertyById(285);
	}

	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		SCLayeredPane lp = (SCLayeredPane) createEmptyPreviewObject(fo, previewMode, ds);

		super.setPreviewObjectProperty(lp);
		applyGapChanges(fo, lp, ds);
		SCPanel panel = (SCPanel) lp.getChild();
		panel.setOpaque(true);

		// Only design-mode rows get the resize listener on the layered pane itself, so each real
		// resize of the row re-syncs its children's heights.
		if (previewMode == 0) {
			// Register component listener
			lp.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					previewObjectResized(e);

				}
			});
		}

		return lp;
	}

	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		HorizontalFlowLayout fl = new HorizontalFlowLayout(0);
		SCPanel sp = new SCPanel(fo, previewMode, ds);
		// The vertical gap is fixed at 0 here; applyGapChanges later sets only the horizontal gap.
		fl.setVgap(0);
		sp.setLayout(fl);
		SCLayeredPane lp = new SCLayeredPane(fo, previewMode, ds, sp);

		return lp;
	}

	public boolean canAddThisControl(FormObject parent, int controlType) {
		switch (controlType) {
		// Only type 64, APTableColumn's type, is accepted, so a row holds nothing but columns.
		case 64:
			return true;
		}
		return false;
	}

	public boolean isAllowed() {
		return true;
	}

	public boolean isAddChildsViaDrugSupported() {
		return false;
	}

	public EventDescriptor[] getAvailableEvents(FormObject fo) {
		return new EventDescriptor[] { EventDescriptor.ONNOTIFY };
	}

	public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet ds) {
		// Property 127 is removed in initPropertyStore; without it the panel takes the device's
		// panel colour, the default of tabs and scroll views.
		PropFgColor clr = (PropFgColor) fo.getPropertyStore().getPropertyById(127);
		// Super is called only when property 127 exists; in every case the inner panel receives
		// the colour.
		if (clr != null) super.applyBgColorChanges(fo, comp, ds);

		SCPanel panel = (SCPanel) ((SCLayeredPane) comp).getChild();
		if (panel != null) {
			panel.setBackground(clr != null ? clr.getColor() : getDefaultPanelBgColor(ds));
		}
	}

	public void applyBorderChanges(FormObject fo, JComponent comp, DeviceSet ds, Object oldValue, Object newValue) {
		SCPanel panel = (SCPanel) ((SCLayeredPane) comp).getChild();
		if (panel != null) {
			// The border goes on the inner panel rather than the wrapping pane.
			super.applyBorderChanges(fo, panel, ds, oldValue, newValue);
		}
	}

	public void applyGapChanges(FormObject fo, JComponent comp, DeviceSet ds) {
		SCPanel panel = (SCPanel) ((SCLayeredPane) comp).getChild();
		PropGap pg = (PropGap) fo.getPropertyStore().getPropertyById(247);
		if (panel != null) {
			HorizontalFlowLayout fl = (HorizontalFlowLayout) panel.getLayout();
			// Property 247, read as a PropGap, sets the horizontal spacing between columns; when
			// it is absent, the current hgap stays. The layout then runs at once.
			if (pg != null) {
				fl.setHgap(pg.getGap());
			}

			fl.layoutContainer(panel);
		}
	}

	SCPanel getPanel(JComponent comp) {
		// Package-private helper that assumes comp is the row's SCLayeredPane.
		SCPanel panel = (SCPanel) ((SCLayeredPane) comp).getChild();
		return panel;
	}

	public boolean canMoveChild(FormObject fo) {
		return false;
	}

	public void addPreviewComponentToContainer(JComponent parent, JComponent child, int x, int y, int w, int h) {
		// Non-Object2Move children go into the flow panel with their position ignored. A synthetic
		// resize event, with the parent as its source and id 1, then runs the height sync at once,
		// so a new column takes the row's height without waiting for a real resize.
		if (!(child instanceof Object2Move)) {
			SCPanel panel = getPanel(parent);
			panel.add(child);
			previewObjectResized(new ComponentEvent(parent, 1));
		} else {
			super.addPreviewComponentToContainer(parent, child, x, y, w, h);
		}
	}

	public void removePreviewComponentFromContainer(JComponent parent, JComponent child) {
		if (!(child instanceof Object2Move)) {
			SCPanel panel = getPanel(parent);
			panel.remove(child);
		} else {
			super.removePreviewComponentFromContainer(parent, child);
		}
	}

	public void addPreviewComponentToContainer(FormObject parent, FormObject child, int previewMode, int x, int y, int w, int h) {
		JLayeredPane comp;
		JComponent childComp;
		// Mode 0 uses the main preview objects and any other mode uses the temporary ones.
		if (previewMode == 0) {
			comp = (JLayeredPane) parent.getPreviewObject();
			childComp = (JComponent) child.getPreviewObject();
		} else {
			comp = (JLayeredPane) parent.getTmpPreviewObject();
			childComp = (JComponent) child.getTmpPreviewObject();
		}
		addPreviewComponentToContainer(comp, childComp, x, y, w, h);
	}

	public void moveComponentInsideContainer(JComponent parent, JComponent child, int x, int y, int w, int h) {
		// Only Object2Move children can be moved; other children keep the place the flow layout
		// gives them.
		if (child instanceof Object2Move) {
			super.moveComponentInsideContainer(parent, child, x, y, w, h);
		}
	}

	public void previewObjectResized(ComponentEvent e) {
		Object obj = e.getSource();
		// Events whose source is not an SCLayeredPane are ignored, as are those from temporary
		// previews (mode other than 0).
		if (!(obj instanceof SCLayeredPane)) {
			return;
		}
		SCLayeredPane lp = (SCLayeredPane) obj;
		if (lp.getPreviewMode() != 0) {
			return;
		}
		int newH = lp.getHeight();
		JComponent realComp = getPanel(lp);

		// The inner height is the pane height minus the panel border's top and bottom insets; a
		// 100-high pane with insets 2 and 3 gives each child height 95.
		Border b = realComp.getBorder();
		if (b != null) {
			Insets ins = b.getBorderInsets(realComp);
			newH -= ins.top + ins.bottom;
		}

		FormObject fo = lp.getFormObject();
		if (fo == null) {
			return;
		}
		// Each child form object's property 125 gets the new height. When the child has a main
		// preview component, it receives the resulting dimension as both its preferred and its
		// current size; otherwise only the property changes.
		Iterator it = fo.getChildsIterator();
		while (it.hasNext()) {
			FormObject child = (FormObject) it.next();
			JComponent comp = (JComponent) child.getPreviewObject();
			PropSize ps = (PropSize) child.getPropertyStore().getPropertyById(125);
			ps.setHeight(newH);
			if (comp != null) {
				comp.setPreferredSize(ps.getDimension());
				comp.setSize(ps.getDimension());
			}
		}
	}

	public int modifyPropertiesFlag(int flag, FormObject fo, int propertyId) {
		// Properties 125 and 126 get bit 0x10 added to their flag; any other id returns it
		// unchanged.
		switch (propertyId) {
		case 125:
		case 126:
			return flag | 0x10;
		}
		return flag;
	}
}
