/*
 * Builds a tree of filter nodes over session items, one level per filter type. A root node groups
 * its parent's items by their caption under the first filter type and makes one child per distinct
 * caption. Each child keeps the parent items its Filter matches and, while the type has a next
 * level and the caption is not "Empty", groups them into children by the next type's caption. A
 * node fills its own data before starting each child's refresh on a new thread, because the
 * children read that data. Node changes are made while holding the lock on the shared
 * DefaultTreeModel, and every started thread is appended to one shared list.
 */
package com.gb.ap4.gui.manager.loganalyzer;

import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.gui.manager.loganalyzer.model.DataFilter;
import com.gb.ap4.gui.manager.loganalyzer.model.DataFilterType;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;

/**
 * Recursive data filter
 * @param <FilterType> type of filter 
 * @param <Filter> object for filtering
 */
public abstract class MOLogAnalyzerFilter<FilterType extends DataFilterType<FilterType>, Filter extends DataFilter>
				 extends MOLogAnalyzerBase 
{
	/**
	 * Level of this node; isFirst() on it decides whether refresh groups by the first filter type
	 * or filters by x_dataFilter.
	 */
	private FilterType x_type;
	/**
	 * Stays null for nodes built with only a parent; refreshByFilter returns without collecting
	 * when it is null.
	 */
	private Filter x_dataFilter;
	//==========================================
	public MOLogAnalyzerFilter(MOLogAnalyzerBase in_parentFilter)
	{
		super(in_parentFilter);
		
		x_type = getContainerType();
	}
	//==========================================
	@Override
	public String getTreeText()
	{
		String s = super.getTreeText();
		
		// The node is disabled only while refresh collects its data, so the caption reads "
		// (Analyzing...)" during that pass.
		if (!isEnabled()) s += " (Analyzing...)";
		
		return s;
	}
	//==========================================
	public MOLogAnalyzerFilter(FilterType in_type, SessionItem in_item, MOLogAnalyzerFilter<FilterType, Filter> in_parentFilter)
	{
		super(in_parentFilter);
		
		x_type = in_type;
		// The filter and caption come from the item that first produced this caption in the
		// parent; an empty caption becomes "Empty", which stops further nesting in
		// refreshByFilter.
		x_dataFilter = getFilterFor(in_type, in_item);
		x_treeText = getCaptionFor(in_type, in_item);
		if (StrUtil.isEmpty(x_treeText)) x_treeText = "Empty";
	}
	//==========================================
	@Override
	public void refresh(DefaultTreeModel in_treeModel, List<Thread> in_threadList)
	{
		// Locking the tree model keeps these node changes from mixing with changes made by refresh
		// threads working on other nodes of the same tree.
		synchronized (in_treeModel)
		{
			removeAllChildren(); // before disabling, as a disabled node reports no children
			setEnabled(false);
			in_treeModel.nodeChanged(this);
			clearData();
		}
	
		//it will be collected data as tree
		x_children = new HashMap<String, MOLogAnalyzerFilter<FilterType, Filter>>(); 
		
		// Both branches read the parent's data, add matching items to this node and register new
		// children in x_children.
		if (x_type.isFirst()) refreshContainer();
		else refreshByFilter();
		
		// Once data is collected, the node is enabled again and a structure change is fired so the
		// tree shows the new children.
		synchronized (in_treeModel)
		{
			setEnabled(true);
			in_treeModel.nodeChanged(this);
			in_treeModel.nodeStructureChanged(this);
		}
		
		//start refresh for children
		Iterator<MOLogAnalyzerFilter<FilterType, Filter>> fIt = x_children.values().iterator();
		while (fIt.hasNext())
		{
			// Each child refreshes on its own thread and passes the same list on, so the list
			// receives every thread started below this node.
			Thread t = new Thread(new FilterUpdater(fIt.next(), in_treeModel, in_threadList));
			t.start();
			in_threadList.add(t);
		}
	}
	//==========================================
	// Abstract Section:
	//==========================================
	protected abstract String getCaptionFor(FilterType in_type, SessionItem in_item);
	protected abstract FilterType getContainerType();
	protected abstract FilterType getFirstFilterType();
	protected abstract Filter getFilterFor(FilterType in_type, SessionItem in_item);
	protected abstract MOLogAnalyzerFilter<FilterType, Filter> createChildFilter(
			FilterType in_type, SessionItem in_item, MOLogAnalyzerFilter<FilterType, Filter> in_parentFilter);
	//==========================================
	// Private Section:
	//==========================================
	private static class FilterUpdater implements Runnable
	{
		private MOLogAnalyzerBase 	x_filter;
		private DefaultTreeModel	x_treeModel;
		private List<Thread>		x_threads;
		//==========================================
		public FilterUpdater(MOLogAnalyzerBase in_filter, DefaultTreeModel in_treeModel, List<Thread> in_threadList)
		{
			super();
			
			x_filter = in_filter;
			x_treeModel = in_treeModel;
			x_threads = in_threadList;
		}
		//==========================================
		@Override
		public void run()
		{
			// An exception is printed and the thread ends; if it occurs during the collecting
			// pass, that node stays disabled and keeps its " (Analyzing...)" caption.
			try
			{
				x_filter.refresh(x_treeModel, x_threads);
			}
			catch (Exception e)
			{
				//TODO bring exceptions to GUI
				e.printStackTrace();
			}
		}
	}
	//==========================================
	private void refreshContainer()
	{
		// Every parent item lands in this node's data, and the first item with each caption
		// creates the child for it; for captions "A", "B", "A" two children "A" and "B" are
		// created and all three items are added.
		FilterType type = getFirstFilterType();
		MOLogAnalyzerBase pf = getParentFilter();
		
		List<SessionItem> collection = Collections.synchronizedList(pf.getData());
		
		synchronized (collection)
		{
			Iterator<SessionItem> it = collection.iterator();
			
			while (it.hasNext())
			{
				SessionItem item = it.next();
				String key = getCaptionFor(type, item);
				if (!x_children.containsKey(key))
				{
					MOLogAnalyzerFilter<FilterType, Filter> filter = createChildFilter(type, item, this);
					x_children.put(key, filter);
					add(filter);
				}
				addItem(item);
			}
		}
		
	}
	//==========================================
	private void refreshByFilter()
	{
		// A node captioned "Empty" holds items with no value at its level, so it is not split
		// further.
		boolean haveSubItems = x_type.hasNext() && !"Empty".equals(x_treeText);
		FilterType subType = x_type.getNext();

		MOLogAnalyzerBase pf = getParentFilter();
		
		if ( pf == null || x_dataFilter == null ) return;
		
		List<SessionItem> collection = Collections.synchronizedList(pf.getData());
		
		synchronized (collection)
		{
			Iterator<SessionItem> it = collection.iterator();

			while (it.hasNext())
			{
				SessionItem item = it.next();
				
				// Items the filter rejects are skipped entirely; matching items are added here
				// even when no sub-level exists.
				if (x_dataFilter.matches(item))
				{
					if(haveSubItems)
					{
						String key = getCaptionFor(subType, item);
						if (!x_children.containsKey(key))
						{
							MOLogAnalyzerFilter<FilterType, Filter> filter = createChildFilter(subType, item, this);
							x_children.put(key, filter);
							add(filter);
						}
					}
					addItem(item);
				}	
			}
		}

	}

	/**
	 * Caption to child node; null until refresh builds a new map for the current pass.
	 */
	private Map<String, MOLogAnalyzerFilter<FilterType, Filter>> x_children = null;
	//==========================================
}
