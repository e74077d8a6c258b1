/*
 * A node of the log analyzer tree that holds the SessionItem list collected at its level, a link
 * to the parent node it reads from, and counters that subclasses may fill. The subclass's refresh
 * fills the list through clearData and addItem, and child nodes later read it back through getData
 * on their parent. init supplies the default caption, panel id and icons that subclasses extend.
 */
package com.gb.ap4.gui.manager.loganalyzer;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.manager.MOAttribute;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

public abstract class MOLogAnalyzerBase extends MOAttribute
{
	/**
	 * The node whose getData supplies the items this node refreshes from; refreshByFilter in
	 * MOLogAnalyzerFilter stops early when it is null.
	 */
	private MOLogAnalyzerBase x_parentFilter;
	//==========================================
	public MOLogAnalyzerBase(MOLogAnalyzerBase in_parentFilter)
	{
		super();
		
		x_parentFilter = in_parentFilter;
	}
	//==========================================
	public MOLogAnalyzerBase getParentFilter()
	{
		return x_parentFilter;
	}
	//==========================================
	public List<SessionItem> getData()
	{
		return x_data;
	}
	//==========================================
	public void clearData()
	{
		// Swaps in a new list instead of emptying the current one, so a list obtained earlier from
		// getData keeps its old items.
		x_data = new ArrayList<SessionItem>();
	}
	//==========================================
	public boolean containsItem(SessionItem in_item)
	{
		// Each call wraps x_data in a new synchronized view and holds that view's lock while
		// searching; the match uses SessionItem equality.
		List<SessionItem> collection = Collections.synchronizedList(x_data);
		
		synchronized (collection)
		{
			return collection.contains(in_item);
		}
	}
	//==========================================
	public void addItem(SessionItem in_item)
	{
		List<SessionItem> collection = Collections.synchronizedList(x_data);
		
		synchronized (collection)
		{
			collection.add(in_item);
		}
	}
	//==========================================
	public int getSyncTimesCount()
	{
		return x_syncTimesCount;
	}
	//==========================================
	public List<String> getUniqueDevices()
	{
		return x_uniqueDevices;
	}
	//==========================================
	public int getUniqueDevicesCount()
	{
		return x_uniqueDevices.size();
	}
	//==========================================
	@Override
	protected void init()
	{
		// Default caption and icons; subclasses call super.init() and then overwrite the caption
		// and icons.
		x_rightPanelId = "LogAnalyzer";
		x_treeText = "Log Analyzer";
		x_panelIcon = GuiUtil.loadImage("pic48x48/data_view.png");
		x_treeIcon = GuiUtil.loadImage("pic24x24/data_view.png");
	}
	//==========================================
	// Abstract Section:
	//==========================================
	public abstract void refresh(DefaultTreeModel in_treeModel, List<Thread> in_threadList);
	//==========================================
	// Private Section:
	//==========================================
	private List<SessionItem>	x_data = new ArrayList<SessionItem>();
	/**
	 * Stays 0 until a subclass assigns it.
	 */
	protected int				x_syncTimesCount;
	protected List<String>		x_uniqueDevices = new ArrayList<String>();
	//==========================================
}
