/*
 * Defines the table-column control of the form designer: a container whose preview is an
 * SCLayeredPane wrapping an SCPanel, with the accepted children stacked by a VerticalFlowLayout.
 * createPreviewObject builds that pair, applies the shared preview properties, then the gap
 * spacing. Later colour, border and gap changes are routed to the inner panel. Children that are
 * not Object2Move go into the panel and are placed by the layout, so their x, y, w and h are
 * ignored. In preview mode 0 each such child reports its resizes back, and its new width is
 * written into its property 125.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.VerticalFlowLayout;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.Object2Move;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SCPanel;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropGap;
import com.gb.ap4.types.properties.PropSize;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;

public class APTableColumn extends APContainer {
	/**
	 * Both fields are static, so the icon and cursor are loaded on first use and then shared by
	 * every table column.
	 */
	private static ImageIcon xs_imageIcon = null;
	private static Cursor xs_cursor = null;

	public String getName() {
		return "Table column";
	}

	public ImageIcon getToolbarIcon() {
		if (xs_imageIcon == null) {
			xs_imageIcon = GuiUtil.loadImage("controls/TableColumn.gif");
		}
		return xs_imageIcon;
	}

	public Cursor getCursor() {
		if (xs_cursor == null) {
			// The cursor hotspot is the image's top-left corner, and the control name serves as
			// the cursor's name.
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/TableColumnCursor.gif").getImage(), new Point(0, 0),
					getName());
		}
		return xs_cursor;
	}

	public String getTooltipText() {
		return getName();
	}

	public int getType() {
		// 64 is the one type that APTableRow.canAddThisControl accepts, so a column can only be
		// placed inside a row.
		return 64;
	}

	public boolean isAdd2Toolbar() {
		return false;
	}

	public boolean canAddThisControl(FormObject parent, int controlType) {
		// The accepted list includes 52, the APTextArea type, and 58, the APTableRow type, so a
		// row can nest inside a column; any other type gets false.
		switch (controlType) {
		case 35:
		case 36:
		case 41:
		case 45:
		case 49:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 66:
		case 227:
			return true;
		}

		return false;
	}

	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect) {
		// The removals must run after super has filled the store, since only then are properties
		// 283, 127 and 285 there to remove.
		super.initPropertyStore(ds, ret, rect);
		ret.getPropertyStore().removePropertyById(283);
		ret.getPropertyStore().removePropertyById(127);
		ret.getPropertyStore().removePropertyById(285);
	}

	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		// The order matters: the empty pane must exist before the shared properties are set, and
		// applyGapChanges needs the panel's VerticalFlowLayout that createEmptyPreviewObject
		// installed.
		SCLayeredPane lp = (SCLayeredPane) createEmptyPreviewObject(fo, previewMode, ds);

		super.setPreviewObjectProperty(lp);
		applyGapChanges(fo, lp, ds);
		SCPanel panel = (SCPanel) lp.getChild();
		// The panel is made opaque so the background chosen in applyBgColorChanges is actually
		// painted.
		panel.setOpaque(true);

		return lp;
	}

	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		// The panel gets the layout that applyGapChanges later casts back to VerticalFlowLayout,
		// and the layered pane wraps it so getChild returns it.
		VerticalFlowLayout fl = new VerticalFlowLayout(0);
		SCPanel sp = new SCPanel(fo, previewMode, ds);
		sp.setLayout(fl);
		SCLayeredPane lp = new SCLayeredPane(fo, previewMode, ds, sp);

		return lp;
	}

	public boolean isAllowed() {
		return true;
	}

	public boolean isAddChildsViaDrugSupported() {
		return false;
	}

	public boolean canBeMoved(FormObject fo) {
		// Returns false for any form object, so a column stays where its row's layout puts it.
		return false;
	}

	public boolean canMoveChild(FormObject fo) {
		return false;
	}

	public EventDescriptor[] getAvailableEvents(FormObject fo) {
		return new EventDescriptor[] { EventDescriptor.ONNOTIFY };
	}

	public void applyBgColorChanges(FormObject fo, JComponent comp, DeviceSet ds) {
		// Property 127 is removed in initPropertyStore; without it the panel takes the device's
		// panel colour, the default of tabs and scroll views.
		PropFgColor clr = (PropFgColor) fo.getPropertyStore().getPropertyById(127);
		if (clr != null) super.applyBgColorChanges(fo, comp, ds);

		// comp must be the SCLayeredPane from createEmptyPreviewObject, or the cast fails.
		SCPanel panel = (SCPanel) ((SCLayeredPane) comp).getChild();
		if (panel != null) {
			panel.setBackground(clr != null ? clr.getColor() : getDefaultPanelBgColor(ds));
		}
	}

	public void applyBorderChanges(FormObject fo, JComponent comp, DeviceSet ds, Object oldValue, Object newValue) {
		SCPanel panel = (SCPanel) ((SCLayeredPane) comp).getChild();
		if (panel != null) {
			// The border goes on the inner panel, not on the layered pane that wraps it.
			super.applyBorderChanges(fo, panel, ds, oldValue, newValue);
		}
	}

	public void applyGapChanges(FormObject fo, JComponent comp, DeviceSet ds) {
		SCPanel panel = (SCPanel) ((SCLayeredPane) comp).getChild();
		// Property 247 is read as a PropGap and sets the vertical spacing between children; for
		// example, a gap of 4 gives vgap 4. When the property is absent, the current vgap stays.
		PropGap pg = (PropGap) fo.getPropertyStore().getPropertyById(247);
		if (panel != null) {
			VerticalFlowLayout fl = (VerticalFlowLayout) panel.getLayout();
			if (pg != null) {
				fl.setVgap(pg.getGap());
			}
			// The horizontal gap is always reset to 0, and the layout runs at once so the new
			// spacing shows without waiting for a revalidate.
			fl.setHgap(0);
			fl.layoutContainer(panel);
		}
	}

	public int modifyPropertiesFlag(int flag, FormObject fo, int propertyId) {
		// Properties 125 and 126 get bit 0x10 added to their flag, so 0x03 becomes 0x13; any other
		// id returns the flag unchanged.
		switch (propertyId) {
		case 125:
		case 126:
			return flag | 0x10;
		}
		return flag;
	}

	SCPanel getPanel(JComponent comp) {
		// Package-private helper that assumes comp is the column's SCLayeredPane.
		SCPanel panel = (SCPanel) ((SCLayeredPane) comp).getChild();
		return panel;
	}

	public void addPreviewComponentToContainer(JComponent parent, JComponent child, int x, int y, int w, int h) {
		// Non-Object2Move children go into the flow panel, and the x, y, w and h arguments are
		// dropped because the layout positions them. Object2Move children take APContainer's path.
		if (!(child instanceof Object2Move)) {
			SCPanel panel = getPanel(parent);
			panel.add(child);
			// Add listener to adjust size

			if (child instanceof SComponent) {
				SComponent sc = (SComponent) child;
				// Only design-mode (preview mode 0) children get the listener, so temporary
				// previews never write sizes back into the property store.
				if (sc.getPreviewMode() == 0) {

					child.addComponentListener(new ComponentAdapter() {
						public void componentResized(ComponentEvent e) {
							childObjectResized(e);

						}
					});
				}

			}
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
		// Mode 0 uses the main preview objects and any other mode uses the temporary ones; the
		// parent's object must be a JLayeredPane.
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
		// Only Object2Move children are moved; move requests for other children are ignored, since
		// the flow layout decides where they go.
		if (child instanceof Object2Move) {
			super.moveComponentInsideContainer(parent, child, x, y, w, h);
		}
	}

	public void childObjectResized(ComponentEvent e) {
		Object obj = e.getSource();
		if (!(obj instanceof SComponent)) {
			return;
		}
		JComponent comp = (JComponent) obj;
		FormObject fo = ((SComponent) obj).getFormObject();
		// Only the width is copied into the child's property 125, read as a PropSize; a child
		// resized to 120 wide stores width 120, and its height is left alone.
		PropSize ps = (PropSize) fo.getPropertyStore().getPropertyById(125);
		if (ps != null && comp != null) {
			ps.setWidth(comp.getWidth());
		}
	}
}
