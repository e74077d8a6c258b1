/*
 * Exercises the survey model through the survey builder. buildSurvey creates a survey with a small
 * data model and two screens through MainSurveyPanel.addNewControl. The tests then write the
 * survey to binary Bxml and parse it back, inspect the Swing preview components, push property
 * changes through propertyChanged, drive a table header with mouse events, and delete, replace and
 * reorder items. Many checks reach controls by child index, so the order of controls in
 * buildSurvey matters to every test. change reads a property's old value before setting the new
 * one, so listeners receive both.
 */
package com.gb.ap4.types;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.surveybuilder.dialogs.MainSurveyFrame;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.swing.SCLayeredPane;
import com.gb.ap4.gui.swing.SCPanel;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.device.APDeviceLayout;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropVisible;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

/**
 * The survey model on surveys built here through the survey builder's MainSurveyPanel.
 */
public class SurveyModelTest
{
	static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;
	static final Color WIN_CONTROL = new Color(0xD4, 0xD0, 0xC8);

	/** survey with a data model (questions and an answer set), two screens and nested controls */
	static MainSurveyPanel buildSurvey(APDeviceLayout dl)
	{
		// Each data set is created and then added. Each entry gets its id from getNextDataModelId
		// before addDataEntry, so the question has an id when a control binds to it through
		// q.getId().
		Survey s = Survey.createNewSurvey(dl, "Visit");
		DataModel dm = s.getDataModel();
		DataSet answers = DataSet.createNewDataset("Answers", 276, dm);
		dm.addDataSet(answers);
		for (String t : new String[] { "Yes", "No" })
		{
			DataEntry de = new DataEntry();
			de.setText(t);
			dm.getNextDataModelId(de, answers);
			dm.addDataEntry(answers, de);
		}
		DataSet questions = DataSet.createNewDataset("Questions", 277, dm);
		dm.addDataSet(questions);
		DataEntry q = new DataEntry();
		q.setEntryType(TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0]);
		q.setInputType(TypesConstant.DATAMODEL_AVAILABLE_USERTYPES[0].getInputTypes()[0]);
		dm.getNextDataModelId(q, questions);
		q.setText("Name");
		dm.addDataEntry(questions, q);

		// Controls go to the frame's first panel. The two controls added with a null parent are
		// what getScreen(0) and getScreen(1) return later, and -1 as the data entry leaves a
		// control unbound.
		MainSurveyFrame msf = new MainSurveyFrame(s);
		MainSurveyPanel msp = msf.getPanel(0);
		// Screen one ends with six children in this order: label, bound entry, scroll view holding
		// one control, hidden control, row holding one control, and a control spanning the screen.
		// Inserting or reordering here shifts every getChild index used in the tests.
		FormObject scr1 = msp.addNewControl(null, APControl.getByType(65), null, null, -1, true, true, null);
		FormObject lbl = msp.addNewControl(scr1, APControl.getByType(54), new Rectangle(10, 10, 100, 20), null, -1, true, true, null);
		lbl.setPropertyText("Name:");
		msp.addNewControl(scr1, APControl.getByType(227), new Rectangle(120, 10, 90, 22), null, q.getId(), true, true, null);
		FormObject sv = msp.addNewControl(scr1, APControl.getByType(224), new Rectangle(10, 50, 200, 100), null, -1, true, true, null);
		msp.addNewControl(sv, APControl.getByType(55), new Rectangle(7, 9, 60, 25), null, -1, true, true, null);
		FormObject hidden = msp.addNewControl(scr1, APControl.getByType(57), new Rectangle(10, 160, 80, 20), null, -1, true, true, null);
		((PropVisible) hidden.getPropertyStore().getPropertyById(285)).setFlagValue(0);
		FormObject row = msp.addNewControl(scr1, APControl.getByType(58), new Rectangle(10, 190, 200, 40), null, -1, true, true, null);
		msp.addNewControl(row, APControl.getByType(64), new Rectangle(0, 0, 50, 40), null, -1, true, true, null);
		msp.addNewControl(scr1, APControl.getByType(51), new Rectangle(5, 5, 220, 250), null, -1, true, true, null);
		FormObject scr2 = msp.addNewControl(null, APControl.getByType(65), null, null, -1, true, true, null);
		// Screen two gets one child; later tests add their own controls to this screen.
		msp.addNewControl(scr2, APControl.getByType(55), new Rectangle(20, 20, -1, -1), null, -1, true, true, null);
		return msp;
	}

	/**
	 * Comparing two such byte arrays is the round-trip check used throughout the file.
	 */
	static byte[] toBytes(Survey s)
	{
		return s.getBxml(null, ENV).getBinary(null).getRealData();
	}

	/**
	 * Reads the whole array from offset 0 with the same conversion environment as toBytes.
	 */
	static Survey parse(byte[] data) throws Exception
	{
		return new Survey(BxmlElement.parseBinary(data, 0, data.length), 0, ENV);
	}

	/**
	 * The parsed survey must write exactly the same bytes, so any value lost or reordered on
	 * reading fails before the finer checks. The label is found in the copy by the original's
	 * control name. The bound control's entry text must match in both models by id, and its
	 * property 127 must read white.
	 */
	@Test
	void surveyProjectAndTableVariableRoundTrip() throws Exception
	{
		MainSurveyPanel msp = buildSurvey(APDeviceLayout.xs_layouts[0]);
		Survey s = msp.getDeviceSet().getSurvey();
		byte[] data = toBytes(s);
		Survey back = parse(data);
		assertArrayEquals(data, toBytes(back));
		assertEquals("Visit", back.getName());
		DeviceSet ds = back.getDeviceSet(0);
		assertEquals(2, ds.getScreensCount());
		FormObject scr1 = ds.getScreen(0);
		assertEquals(6, scr1.getChildsCount());
		FormObject lbl = scr1.getFormObjectByName(s.getDeviceSet(0).getScreen(0).getChild(0).getControlName());
		assertEquals("Name:", lbl.getPropertyText());
		assertEquals(new java.awt.Point(10, 10), lbl.getPropertyPosition());
		assertEquals(1, scr1.getChild(2).getChildsCount());
		assertEquals(s.getDataModel().getDataEntryById(scr1.getChild(1).getDataentryId()).getText(),
				back.getDataModel().getDataEntryById(scr1.getChild(1).getDataentryId()).getText());
		assertEquals(Color.white, ((com.gb.ap4.types.properties.PropBgColor) scr1.getChild(1).getPropertyStore().getPropertyById(127)).getColor());

		// Project and TableVariable get the same bytes-in, bytes-out check. Column 1 is the second
		// column added, "Qty".
		Project prj = new Project(100);
		prj.setName("Field visits");
		byte[] p1 = prj.getBxml(ENV).getBinary(null).getRealData();
		assertArrayEquals(p1, new Project(BxmlElement.parseBinary(p1, 0, p1.length), ENV).getBxml(ENV).getBinary(null).getRealData());

		TableVariable tv = TableVariable.createNewTableVariable();
		tv.addColumns(new TVTableColumn("Code", 30, 10, null));
		tv.addColumns(new TVTableColumn("Qty", 34, 4, null));
		tv.setProperty("Owner", ENV.getBytes("ops"));
		byte[] t1 = tv.getBxml(ENV, "not compiled").getBinary(null).getRealData();
		TableVariable tvBack = new TableVariable(BxmlElement.parseBinary(t1, 0, t1.length), ENV);
		assertArrayEquals(t1, tvBack.getBxml(ENV, "not compiled").getBinary(null).getRealData());
		assertEquals("Qty", tvBack.getColumn(1).getName());

		// a new survey for every preview device reads back equal, with the device's colours
		for (int i = 0; i < APDeviceLayout.xs_layouts.length; i++)
		{
			APDeviceLayout dl = APDeviceLayout.xs_layouts[i];
			Survey ns = Survey.createNewSurvey(dl, "New " + i);
			byte[] nd = toBytes(ns);
			Survey nsBack = parse(nd);
			assertArrayEquals(nd, toBytes(nsBack));
			assertEquals(dl.getLayoutName(), nsBack.getDeviceSet(0).getDeviceLayout().getLayoutName());
			assertEquals(dl.getPreviewDevice().getDeviceType(), nsBack.getDeviceSet(0).getDeviceLayout().getPreviewDevice().getDeviceType());
			assertTrue(nsBack.getDeviceSet(0).getDefault());
			assertEquals(WIN_CONTROL, new Color(nsBack.getDeviceSet(0).getUIDefaults().getColor("Panel.background").getRGB()));
		}
	}

	@Test
	void previewOfParsedFormUsesDeviceColours() throws Exception
	{
		// the application's own look and feel does not change the device's colours
		javax.swing.LookAndFeel appLf = UIManager.getLookAndFeel();
		// The survey is built and written under Metal, and the previous look and feel is restored
		// in finally, so other tests keep it even if building fails.
		UIManager.setLookAndFeel(new MetalLookAndFeel());
		Survey s;
		try
		{
			s = parse(toBytes(buildSurvey(APDeviceLayout.xs_layouts[2]).getDeviceSet().getSurvey()));
		}
		finally
		{
			UIManager.setLookAndFeel(appLf);
		}
		DeviceSet ds = s.getDeviceSet(0);
		FormObject scr = ds.getScreen(0);
		// Building the screen's preview also creates its children's previews, which are then
		// fetched through getPreviewObject and found parented under the screen's pane.
		SComponent prev = scr.createPreviewObject(null, 0, ds);

		SCLayeredPane pane = (SCLayeredPane) prev;
		assertEquals(WIN_CONTROL.getRGB(), pane.getBackground().getRGB());
		JComponent label = (JComponent) scr.getChild(0).getPreviewObject();
		assertSame(pane, label.getParent());
		assertEquals(new Rectangle(10, 10, 100, 20), label.getBounds());
		assertEquals("Name:", ((JLabel) label).getText());
		assertEquals(Color.white.getRGB(), ((JComponent) scr.getChild(1).getPreviewObject()).getBackground().getRGB());

		// scroll view: its child sits in the inner panel at its XY position
		FormObject sv = scr.getChild(2);
		SCPanel inner = (SCPanel) ((SCLayeredPane) sv.getPreviewObject()).getChild2();
		JComponent btn = (JComponent) sv.getChild(0).getPreviewObject();
		assertSame(inner, btn.getParent());
		// The panel is never shown in a window, so it is sized and laid out by hand before bounds
		// are read.
		inner.setSize(200, 100);
		inner.doLayout();
		assertEquals(new Rectangle(7, 9, 60, 25), btn.getBounds());

		// hidden control stays hidden in the preview while hidden objects are not shown
		assertFalse(((JComponent) scr.getChild(3).getPreviewObject()).isVisible());

		// table row: the column is laid out by the row's flow layout at the row's height
		FormObject row = scr.getChild(4);
		// A row's panel is getChild, while a scroll view's inner panel is getChild2.
		SCPanel rowPanel = (SCPanel) ((SCLayeredPane) row.getPreviewObject()).getChild();
		JComponent col = (JComponent) row.getChild(0).getPreviewObject();
		assertSame(rowPanel, col.getParent());
		// row and column have no colour property of their own; their panels take the device's
		row.getOriginalControl().applyBgColorChanges(row, (JComponent) row.getPreviewObject(), ds);
		row.getChild(0).getOriginalControl().applyBgColorChanges(row.getChild(0), col, ds);
		assertEquals(WIN_CONTROL.getRGB(), rowPanel.getBackground().getRGB());
		assertEquals(WIN_CONTROL.getRGB(), ((JComponent) ((SCLayeredPane) col).getChild()).getBackground().getRGB());
	}

	@Test
	void propertyChangesReachControlAndPreview()
	{
		MainSurveyPanel msp = buildSurvey(APDeviceLayout.xs_layouts[1]);
		DeviceSet ds = msp.getDeviceSet();
		FormObject scr = ds.getScreen(0);
		FormObject lbl = scr.getChild(0);
		JLabel prev = (JLabel) lbl.getPreviewObject();

		// Moving keeps the size and resizing keeps the position: (10,10,100,20) becomes
		// (30,40,100,20), then (30,40,150,25).
		change(msp, lbl, 89, "First name:");
		assertEquals("First name:", prev.getText());
		change(msp, lbl, 127, Color.red);
		assertEquals(Color.red, prev.getBackground());
		change(msp, lbl, 126, new java.awt.Point(30, 40));
		assertEquals(new Rectangle(30, 40, 100, 20), prev.getBounds());
		change(msp, lbl, 125, new Dimension(150, 25));
		assertEquals(new Rectangle(30, 40, 150, 25), prev.getBounds());

		// Renaming must update the name lookup: the new name finds the same object and the old one
		// finds nothing. For a screen, the device set's lookup follows as well.
		String oldName = lbl.getControlName();
		change(msp, lbl, 123, "lblFirstName");
		assertSame(lbl, scr.getFormObjectByName("lblFirstName"));
		assertNull(scr.getFormObjectByName(oldName));
		change(msp, scr, 123, "Start");
		assertSame(scr, ds.getScreenByName("Start"));

		// a selected page of a tab control: its handles sit on the tab control, the title follows
		FormObject tc = msp.addNewControl(ds.getScreen(1), APControl.getByType(62), new Rectangle(0, 60, 200, 120), null, -1, false, true, null);
		FormObject page = msp.addNewControl(tc, APControl.getByType(61), null, null, -1, true, true, null);
		assertSame(tc.getPreviewObject(), page.getSelectionSquares()[0].getParent());
		change(msp, page, 89, "Page A");
		// The page is the tab control's only page, so its title is at index 0.
		assertEquals("Page A", ((javax.swing.JTabbedPane) ((JComponent) page.getPreviewObject()).getParent()).getTitleAt(0));

		// Changing survey property 70 must put the new name followed by " *" in the frame title.
		APProperty name = ds.getSurvey().getPropertyStore().getPropertyById(70);
		name.setValue("Renamed");
		name.propertyChanged(msp, "Visit", "Renamed");
		assertEquals("Renamed *", msp.getMainSurveyFrame().getTitle());

		// through the property sheet: the selected control and its preview take the value
		msp.setSelectedObject(lbl);
		// Finds the sheet row of property 89 for the selected label, keeping the last match. The
		// test relies on that row existing.
		int row = -1;
		for (int i = 0; i < msp.getPropertiesPanel().getRowCount(); i++)
			if (msp.getPropertiesPanel().getRowProperty(i).getPropertyId() == 89)
				row = i;
		// Setting the value through the sheet reaches both the model and the preview, the same end
		// result as change.
		msp.getPropertiesPanel().setPropertyValue(row, "Surname:");
		assertEquals("Surname:", prev.getText());
		assertEquals("Surname:", lbl.getPropertyText());
	}

	@Test
	void columnWidthDraggedInTheHeaderIsKept()
	{
		MainSurveyPanel msp = buildSurvey(APDeviceLayout.xs_layouts[0]);
		msp.getMainSurveyFrame().setContentChanged(false);
		FormObject lv = msp.addNewControl(msp.getDeviceSet().getScreen(1), APControl.getByType(66),
				new Rectangle(0, 60, 200, 100), null, -1, false, false, null);
		javax.swing.JTable tbl = (javax.swing.JTable) ((SCLayeredPane) lv.getPreviewObject()).getChild();
		javax.swing.table.JTableHeader header = tbl.getTableHeader();
		assertTrue(header.getUI() instanceof com.gb.ap4.gui.plaf.win.WindowsTableHeaderUI);
		com.gb.ap4.types.properties.PropColumnList cols =
				(com.gb.ap4.types.properties.PropColumnList) lv.getPropertyStore().getPropertyById(302);
		int w = cols.getColumnWidth(0);
		// Neither table nor header is displayed, so both are sized by hand. The press at w-1 is on
		// the right edge of column 0. The drag to w+29 moves that edge 30 pixels, so the width
		// must become w+30 in both the property and the column model.
		tbl.setSize(200, 80);
		header.setSize(200, 20);
		java.awt.event.MouseEvent[] ev = {
			new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, w - 1, 5, 1, false, java.awt.event.MouseEvent.BUTTON1),
			new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_DRAGGED, 0, 0, w + 29, 5, 1, false, java.awt.event.MouseEvent.BUTTON1),
			new java.awt.event.MouseEvent(header, java.awt.event.MouseEvent.MOUSE_RELEASED, 0, 0, w + 29, 5, 1, false, java.awt.event.MouseEvent.BUTTON1) };
		for (java.awt.event.MouseEvent e : ev)
			header.dispatchEvent(e);
		assertEquals(w + 30, cols.getColumnWidth(0));
		assertEquals(w + 30, tbl.getColumnModel().getColumn(0).getWidth());
		assertTrue(msp.getMainSurveyFrame().getTitle().endsWith(" *"), "the unsaved-changes mark");

		// a width set in code is not a user's change: the stored width wins
		tbl.getColumnModel().getColumn(0).setWidth(10);
		assertEquals(w + 30, tbl.getColumnModel().getColumn(0).getWidth());
	}

	@Test
	void droppedSingleChoiceQuestionGetsLabelAndRadioList()
	{
		MainSurveyPanel msp = buildSurvey(APDeviceLayout.xs_layouts[0]);
		DeviceSet ds = msp.getDeviceSet();
		DataModel dm = ds.getSurvey().getDataModel();
		// The first response set is the answers set from buildSurvey, and the first data set is
		// the questions set. The new question uses input control 56 and takes its two answers from
		// that set.
		DataSet answers = (DataSet) dm.getDataSetResponsesIterator().next();
		DataEntry q = new DataEntry();
		q.setEntryType(TypesConstant.xs_typeSingleChoice);
		q.setInputType(APControl.getByType(56));
		DataSet questions = (DataSet) dm.getDataSetIterator().next();
		dm.getNextDataModelId(q, questions);
		q.setText("Satisfied?");
		q.setAnswersDataSetId(answers.getId());
		dm.addDataEntry(questions, q);
		FormObject scr = ds.getScreen(1);

		// createControls returns a label carrying the question text. Its getLinkedObjectId leads
		// to a type 224 control, the type of buildSurvey's scroll view. That control is bound to
		// the question and registered in the model's hash for it. Two objects end up selected, and
		// Delete is enabled.
		FormObject lbl = TypesConstant.xs_typeSingleChoice.createControls(msp, scr, scr, q, 56, new java.awt.Point(10, 80));
		assertEquals("Satisfied?", lbl.getPropertyText());
		FormObject sv = scr.getFormObjectById(lbl.getLinkedObjectId());
		assertEquals(224, sv.getOriginalControlType());
		assertEquals(q.getId(), sv.getDataentryId());
		assertTrue(dm.getFormObjectHashForDataEntry(q.getId()).containsValue(sv));
		assertEquals(2, msp.getSelectedObjects().length);
		assertTrue(com.gb.ap4.gui.surveybuilder.MainFrame.getInstance().getAction("Delete").isEnabled());

		// the answers are stacked as radio buttons, column wide, the gap property apart
		SCPanel inner = (SCPanel) ((SCLayeredPane) sv.getPreviewObject()).getChild2();
		assertEquals(2, inner.getComponentCount());
		javax.swing.JRadioButton yes = (javax.swing.JRadioButton) inner.getComponent(0);
		javax.swing.JRadioButton no = (javax.swing.JRadioButton) inner.getComponent(1);
		assertEquals("No", no.getText());
		// Laid out by hand at 180 wide, each radio button spans the full width, and "No" starts
		// gap pixels below the bottom of "Yes".
		inner.setSize(180, 100);
		inner.doLayout();
		int gap = ((com.gb.ap4.types.properties.PropGap) sv.getPropertyStore().getPropertyById(247)).getGap();
		assertEquals(180, yes.getWidth());
		assertEquals(yes.getY() + yes.getHeight() + gap, no.getY());
	}

	@Test
	void multiselectTurnedOffClearsTwoSelectedItems()
	{
		MainSurveyPanel msp = buildSurvey(APDeviceLayout.xs_layouts[0]);
		FormObject lb = msp.addNewControl(msp.getDeviceSet().getScreen(1), APControl.getByType(41),
				new Rectangle(0, 60, 120, 80), null, -1, false, true, null);
		// Property 436 is set to 0x800 before items 0 and 2 are selected and set back to 0
		// afterwards. The selection must then be the empty string.
		change(msp, lb, 436, Integer.valueOf(0x800));
		com.gb.ap4.types.properties.PropSelectedItems psi =
				(com.gb.ap4.types.properties.PropSelectedItems) lb.getPropertyStore().getPropertyById(112);
		psi.setSelectedItems("0,2");
		change(msp, lb, 436, Integer.valueOf(0));
		assertEquals("", psi.getSelectedItems());
	}

	static void change(MainSurveyPanel msp, FormObject fo, int propId, Object value)
	{
		APProperty p = fo.getPropertyStore().getPropertyById(propId);
		Object old = p.getPropertyValue();
		p.setValue(value);
		p.propertyChanged(msp, old, value);
	}

	@Test
	void deletingAControlDropsItsNamesLinksAndPreview()
	{
		MainSurveyPanel msp = buildSurvey(APDeviceLayout.xs_layouts[0]);
		DeviceSet ds = msp.getDeviceSet();
		FormObject scr = ds.getScreen(0);
		FormObject entry = scr.getChild(1);
		int deId = entry.getDataentryId();
		DataModel dm = ds.getSurvey().getDataModel();
		// Registers the entry control under its data entry, which gives the deletion a link to
		// remove.
		dm.putObjectToEntryObjRelationList(deId, ds, scr, entry);
		JComponent prev = (JComponent) entry.getPreviewObject();
		String name = entry.getControlName();

		// Selecting first means the deletion must also clear the selection.
		msp.setSelectedObject(entry);
		assertNotNull(entry.getSelectionSquares());
		msp.deleteObjects(entry);

		assertNull(scr.getFormObjectByName(name));
		assertNull(scr.getFormObjectById(entry.getId()));
		assertNull(prev.getParent());
		assertTrue(dm.getFormObjectHashForDataEntry(deId).isEmpty());
		assertEquals(5, scr.getChildsCount());
		assertEquals(0, msp.getSelectedObjects().length);

		// the replacement of a bound control keeps the old one's position and name
		FormObject sv = scr.getChild(1);
		FormObject btn = sv.getChild(0);
		String btnName = btn.getControlName();
		msp.deleteObjects(btn);
		// A null rectangle and the deleted button's property store bring back its position (7, 9)
		// and its name, and the name lookup now resolves to the new object.
		FormObject again = msp.addNewControl(sv, btn.getOriginalControl(), null, null, -1, false, true, btn.getPropertyStore());
		assertEquals(new java.awt.Point(7, 9), again.getPropertyPosition());
		assertSame(again, scr.getFormObjectByName(btnName));
	}

	@Test
	void movedEntriesAndSetsLandWhereDroppedAndTheModelIsSearched()
	{
		MainSurveyPanel msp = buildSurvey(APDeviceLayout.xs_layouts[0]);
		Survey s = msp.getDeviceSet().getSurvey();
		DataModel dm = s.getDataModel();
		DataSet answers = (DataSet) dm.getDataSetResponsesIterator().next();
		DataSet questions = (DataSet) dm.getDataSetIterator().next();
		DataSet extra = DataSet.createNewDataset("Extra", 277, dm);
		dm.addDataSet(extra);
		DataEntry note = new DataEntry();
		note.setText("Note");
		note.setEntryType(null); // as read from an entry without one
		dm.getNextDataModelId(note, extra);
		dm.addDataEntry(extra, note);
		// the tree nodes, as the data model tree makes them
		s.setNode(new javax.swing.tree.DefaultMutableTreeNode(s));
		for (DataSet ds : new DataSet[] { answers, questions, extra })
		{
			ds.setNode(new javax.swing.tree.DefaultMutableTreeNode(ds));
			if (ds != answers)
				s.getNode().add(ds.getNode());
			for (int i = 0; i < ds.getEntriesCount(); i++)
			{
				ds.getEntry(i).setNode(new javax.swing.tree.DefaultMutableTreeNode(ds.getEntry(i)));
				ds.getNode().add(ds.getEntry(i).getNode());
			}
		}
		DataEntry yes = answers.getEntry(0), no = answers.getEntry(1);
		// On [Yes, No], the call with 0 and 1 puts No at index 0, giving [No, Yes]. The call with
		// 2 and 0 puts it last, giving [Yes, No] again. The tree node follows each move, and the
		// data set moves, given null, reorder [questions, extra] the same way.
		dm.changeEntryPosition(answers, no, 0, 1);
		assertSame(no, answers.getEntry(0));
		assertSame(no.getNode(), answers.getNode().getChildAt(0));
		dm.changeEntryPosition(answers, no, 2, 0);
		assertSame(no, answers.getEntry(1));
		assertSame(no.getNode(), answers.getNode().getChildAt(1));
		dm.changeDatasetPosition(null, extra, 0, 1);
		assertSame(extra, dm.getDataSetIterator().next());
		assertSame(extra.getNode(), s.getNode().getChildAt(0));
		dm.changeDatasetPosition(null, extra, 2, 0);
		assertSame(questions, dm.getDataSetIterator().next());
		assertSame(extra.getNode(), s.getNode().getChildAt(1));
		assertSame(yes, answers.getEntry(0));

		// the note has no entry type, which the datamodel search passes over
		DataEntry q = questions.getEntry(0);
		com.gb.ap4.common.search.SearchObject so = new com.gb.ap4.common.search.SearchObject();
		so.setSearchType(com.gb.ap4.common.search.SearchObject.SEARCHTYPE_DATAMODEL);
		so.setDataModelType(q.getEntryType().getDataEntryType());
		so.setDataModelInputType(q.getInputType().getType());
		com.gb.ap4.common.search.Search search = new com.gb.ap4.common.search.Search(so);
		// The search uses the question's entry type and input type in the active survey and
		// expects exactly one match.
		search.performSearch(s, com.gb.ap4.common.search.SearchObject.SEARCHLOCATION_ACTIVESURVEY);
		assertEquals(1, search.getResultGroup().getSearchResultsCount());
	}

	@Test
	void propertiesAndDatesReadBackAsWrittenAndScriptTheirOwnStyle() throws Exception
	{
		// A null slot in the colour array reads back as null beside red.
		com.gb.ap4.types.properties.PropColorMaskArray colours =
				new com.gb.ap4.types.properties.PropColorMaskArray(new Color[] { null, Color.red });
		com.gb.ap4.types.properties.PropColorMaskArray back =
				new com.gb.ap4.types.properties.PropColorMaskArray(colours.getBxml(null, ENV), ENV);
		assertNull(back.getBgColor(0));
		assertEquals(Color.red, back.getBgColor(1));

		// In these three cases the script reads the control's current style. A cleared flag
		// removes its constant with "& ~", and a set flag adds it with "|".
		com.gb.ap4.types.properties.PropVScroll v = new com.gb.ap4.types.properties.PropVScroll();
		v.setFlagValue(0);
		assertEquals(".CtlSetStyle(Edit1.CtlGetStyle() & ~" + TypesConstant.WS_VSCROLL + ")", v.generateScript(227, "Edit1"));
		com.gb.ap4.types.properties.PropHScroll h = new com.gb.ap4.types.properties.PropHScroll();
		h.setFlagValue(0);
		assertEquals(".CtlSetStyle(Edit1.CtlGetStyle() & ~" + TypesConstant.WS_HSCROLL + ")", h.generateScript(227, "Edit1"));
		com.gb.ap4.types.properties.PropWantReturn w = new com.gb.ap4.types.properties.PropWantReturn();
		w.setFlagValue(TypesConstant.ES_WANTRETURN);
		assertEquals(".CtlSetStyle(Edit1.CtlGetStyle() | " + TypesConstant.ES_WANTRETURN + ")", w.generateScript(227, "Edit1"));

		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		// Fixing the default zone makes the local calendar values the same on every machine, and
		// finally restores the zone for other tests.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
		try
		{
			// getDateTime must return the same millisecond value, and getDateOnly must leave a
			// value already at local midnight unchanged.
			long ms = new java.util.GregorianCalendar(2026, 11, 18, 10, 30, 5).getTimeInMillis();
			assertEquals(ms, DateTime.getDateTime(ms).getTime());
			long midnight = new java.util.GregorianCalendar(2026, 11, 18).getTimeInMillis();
			assertEquals(midnight, DateTime.getDateOnly(midnight).getTime());
		}
		finally
		{
			java.util.TimeZone.setDefault(zone);
		}
	}
}
