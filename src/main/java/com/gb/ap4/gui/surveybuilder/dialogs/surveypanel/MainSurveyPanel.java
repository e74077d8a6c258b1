package com.gb.ap4.gui.surveybuilder.dialogs.surveypanel;

import com.gb.ap4.gui.surveybuilder.dialogs.MainSurveyFrame;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.PropertyStore;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.users.APUDataEntryType;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * Editor of one device set of an open survey: the tree of screens and controls, the preview of
 * the current screen and the property sheet of the selected objects. All changes to the screens
 * go through here, so that the survey, the tree, the previews and the selection stay in step.
 */
public class MainSurveyPanel extends JPanel
{
	MainSurveyFrame x_msf;
	DeviceSet x_ds;
	TreePanel x_treePanel;
	GuiEditPanel x_editPanel;
	PropertiesPanel x_propPanel;
	FormObject x_currentScreen = null;
	ArrayList x_selected = new ArrayList();

	/**
	 * Builds the previews of every screen of ds and shows the first one.
	 */
	public MainSurveyPanel(MainSurveyFrame msf, DeviceSet ds)
	{
		super(new BorderLayout());
		x_msf = msf;
		x_ds = ds;
		// x_ds must be set before TreePanel is built, because TreePanel reads the device set
		// through getDeviceSet.
		ds.setPanel(this);
		x_treePanel = new TreePanel(this);
		x_editPanel = new GuiEditPanel(this);
		x_propPanel = new PropertiesPanel(this);
		JSplitPane right = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(x_editPanel), x_propPanel);
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, x_treePanel, right), BorderLayout.CENTER);

		// Previews need x_editPanel for their look and feel, and selecting needs the tree and
		// property panels, so this loop runs only after all three exist.
		for (Iterator it = ds.getScreensIterator(); it.hasNext();)
			createScreenPreview((FormObject) it.next());
		// An empty device set starts with no screen shown.
		if (ds.getScreensCount() > 0)
			setSelectedObject(ds.getScreen(0));
		// A newly built panel becomes the one the move, resize and delete tools act on.
		MoveResizeDeleteTools.setCurrentSurveyPanel(this);
	}

	public DeviceSet getDeviceSet()
	{
		return x_ds;
	}

	public MainSurveyFrame getMainSurveyFrame()
	{
		return x_msf;
	}

	public PropertiesPanel getPropertiesPanel()
	{
		return x_propPanel;
	}

	public GuiEditPanel getGuiEditPanel()
	{
		return x_editPanel;
	}

	public TreePanel getTreePanel()
	{
		return x_treePanel;
	}

	void createScreenPreview(FormObject scr)
	{
		// A screen's preview has no parent preview. Mode 0 is the main preview.
		scr.createPreviewObject(null, 0, x_ds);
		x_editPanel.updatePreviewLookAndFeel(scr.getPreviewObject());
	}

	void showScreen(FormObject scr)
	{
		// The edit area is not rebuilt when this screen is already shown.
		if (scr == x_currentScreen)
			return;
		x_currentScreen = scr;
		x_editPanel.showScreen(scr);
	}

	/**
	 * Creates a control of type ctl in parent (a new screen when parent is null) at rect, where a
	 * width or height below the control's minimum gives its default size. The control is bound to
	 * data entry deId; when ps is given, it takes over the values of ps that deType lets it
	 * restore (the control it replaces). It gets its tree node and preview, and is selected when
	 * select is set; notify marks the survey changed.
	 */
	public FormObject addNewControl(FormObject parent, APControl ctl, Rectangle rect, APUDataEntryType deType, int deId,
			boolean select, boolean notify, PropertyStore ps)
	{
		// The control is created against the screen that holds parent. For a new screen, both
		// parent and scr are null.
		FormObject scr = parent == null ? null : parent.getScreen();
		FormObject fo = ctl.createFormObject(x_ds, scr, rect);
		fo.setDataentryId(deId);
		if (ps != null)
		{
			for (Iterator it = ps.getPropertiesIterator(); it.hasNext();)
			{
				APProperty old = (APProperty) it.next();
				// Only properties the new control also has are copied, and deType may refuse each
				// one.
				if (fo.getPropertyStore().getPropertyById(old.getPropertyId()) != null
						&& (deType == null || deType.canRestoreProperty(fo, old.getPropertyId())))
					fo.getPropertyStore().addProperty(old);
			}
		}
		// This runs after the copy, so the entry type's settings are applied last.
		if (deType != null)
			deType.setAdditionalProperties(fo);

		if (parent == null)
		{
			// A new screen always goes at the end. Its tree position is read back from the device
			// set.
			x_ds.addScreen(fo, x_ds.getScreensCount());
			x_treePanel.addNewScreen(fo, x_ds.getScreenIdx(fo));
			createScreenPreview(fo);
		}
		else
		{
			parent.addChild(fo, scr);
			x_treePanel.addNewControl(fo, parent, parent.getChildIndex(fo));
			// A child gets a preview only when its parent has one. The parent is revalidated so
			// that its layout places the new component.
			if (parent.getPreviewObject() != null)
			{
				fo.createPreviewObject(parent, 0, x_ds);
				((JComponent) parent.getPreviewObject()).revalidate();
				// The new preview is built in the current look and feel, so it has to be switched
				// to the device's.
				x_editPanel.updatePreviewLookAndFeel(fo.getPreviewObject());
			}
		}
		if (select)
			setSelectedObject(fo);
		if (notify)
			x_msf.setContentChanged(true);
		return fo;
	}

	/**
	 * Removes fo with everything inside it from the survey, the data model links, the tree and
	 * the preview.
	 */
	public void deleteObjects(FormObject fo)
	{
		// Handles are removed while fo's preview is still attached. The property sheet, which may
		// be showing fo, is emptied at the end.
		clearSelection();
		// Links are dropped first, while fo and its children are still in place.
		removeObjectsLinksFromDataModel(fo.getScreen(), fo);
		FormObject parent = fo.getParent();
		if (parent == null)
		{
			x_ds.removeScreen(fo);
			if (x_currentScreen == fo)
			{
				x_currentScreen = null;
				x_editPanel.showScreen(null);
			}
		}
		else
		{
			JComponent parComp = (JComponent) parent.getPreviewObject();
			if (parComp != null && fo.getPreviewObject() != null)
			{
				// The parent's control takes the preview out of its container, which may hold it
				// in an inner panel.
				parent.getOriginalControl().removePreviewComponentFromContainer(parComp, (JComponent) fo.getPreviewObject());
				parComp.revalidate();
				parComp.repaint();
			}
			parent.removeChild(fo);
		}
		x_treePanel.removeControl(fo);
		x_propPanel.setObjects(new ArrayList());
		x_msf.setContentChanged(true);
	}

	/**
	 * Drops the data model's links to fo and to every control inside it.
	 */
	public void removeObjectsLinksFromDataModel(FormObject scr, FormObject fo)
	{
		DataModel dm = x_ds.getSurvey().getDataModel();
		// -1 means no data entry binding. Children are visited either way.
		if (fo.getDataentryId() != -1)
			dm.removeObjectFromEntryObjRelationList(x_ds, scr, fo);
		for (Iterator it = fo.getChildsIterator(); it.hasNext();)
			removeObjectsLinksFromDataModel(scr, (FormObject) it.next());
	}

	/**
	 * Keeps the name maps of the device set (for screens) or of the screen in step with a
	 * control's new name.
	 */
	public void changeControlName(FormObject fo, String oldName, String newName)
	{
		// Objects of type 65 are renamed in the device set's map and others in their screen's map.
		// An object with neither only gets its tree label refreshed.
		if (fo.getOriginalControlType() == 65)
			x_ds.changeScreenName(fo, oldName, newName);
		else if (fo.getScreen() != null)
			fo.getScreen().changeControlName(fo, oldName, newName);
		x_treePanel.nodeChanged(fo);
		x_msf.setContentChanged(true);
	}

	public void setSelectedObject(FormObject fo)
	{
		setSelectedObjects(fo.getScreen(), new FormObject[] { fo }, false);
	}

	/**
	 * Selects objs on screen scr (shown if it is not the current screen), adding them to the
	 * current selection when add is set. Objects that cannot be added to a selection, such as
	 * screens, are only shown in the property sheet.
	 */
	public void setSelectedObjects(FormObject scr, FormObject[] objs, boolean add)
	{
		// A selection on another screen always replaces the current one, even when add is set.
		if (!add || scr != x_currentScreen)
			clearSelection();
		if (scr != null)
			showScreen(scr);
		for (int i = 0; i < objs.length; i++)
		{
			FormObject fo = objs[i];
			// Objects already selected, or repeated in objs, are skipped.
			if (x_selected.contains(fo))
				continue;
			x_selected.add(fo);
			// Refused objects still go into x_selected, so the property sheet shows them. They get
			// no handles and getSelectedObjects leaves them out.
			if (fo.getOriginalControl().canBeAddedToSelection(fo))
				SelectionObject.createSelection(fo, 0);
		}
		// The tree follows the last object given. An empty objs clears the tree selection.
		x_treePanel.selectNode(objs.length > 0 ? objs[objs.length - 1] : null);
		// The sheet gets its own copy, so later changes to x_selected do not change its list.
		x_propPanel.setObjects(new ArrayList(x_selected));
	}

	public FormObject[] getSelectedObjects()
	{
		ArrayList ret = new ArrayList();
		for (Iterator it = x_selected.iterator(); it.hasNext();)
		{
			FormObject fo = (FormObject) it.next();
			if (fo.getOriginalControl().canBeAddedToSelection(fo))
				ret.add(fo);
		}
		return (FormObject[]) ret.toArray(new FormObject[ret.size()]);
	}

	void clearSelection()
	{
		// Main-preview handles come off every selected object before the list is emptied.
		for (Iterator it = x_selected.iterator(); it.hasNext();)
			SelectionObject.removeSelection((FormObject) it.next(), 0);
		x_selected.clear();
	}
}
