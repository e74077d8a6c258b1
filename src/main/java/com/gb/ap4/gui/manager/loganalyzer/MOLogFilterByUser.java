/*
 * Groups session items by user name under a root node titled "Filter by User". The base class
 * drives grouping and recursion; this class supplies the caption, icons, the UserFilter for each
 * node and the factory for child nodes.
 */
package com.gb.ap4.gui.manager.loganalyzer;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionItem;
import com.gb.ap4.gui.manager.loganalyzer.model.UserFilter;
import com.gb.ap4.gui.manager.loganalyzer.model.UserFilterType;

public class MOLogFilterByUser extends MOLogAnalyzerFilter<UserFilterType, UserFilter>
{
	public MOLogFilterByUser(MOLogAnalyzerBase in_parentFilter)
	{
		super(in_parentFilter);
	}
	//==========================================
	public MOLogFilterByUser(UserFilterType in_type, SessionItem in_item,
			MOLogAnalyzerFilter<UserFilterType, UserFilter> in_parentFilter)
	{
		super(in_type, in_item, in_parentFilter);
	}
	//==========================================
	@Override
	protected void init()
	{
		super.init();
		x_treeText = "Filter by User";
		x_panelIcon = GuiUtil.loadImage("pic48x48/user1_monitor.png");
		x_treeIcon = GuiUtil.loadImage("pic24x24/user1_monitor.png");
	}
	//==========================================
	@Override
	protected MOLogAnalyzerFilter<UserFilterType, UserFilter> createChildFilter(UserFilterType in_type, SessionItem in_item,
			MOLogAnalyzerFilter<UserFilterType, UserFilter> in_parentFilter)
	{
		return new MOLogFilterByUser(in_type, in_item, in_parentFilter);
	}
	//==========================================
	@Override
	protected String getCaptionFor(UserFilterType in_type, SessionItem in_item)
	{
		// Only FILTER_BY_USER with a non-empty user name gives a caption; every other case gives
		// "", which the base class turns into an "Empty" node that is not split further.
		String userName = in_item.getUserName();
		if (!StrUtil.isEmpty(userName)) if (in_type == UserFilterType.FILTER_BY_USER) return userName;
			
		return "";
	}
	//==========================================
	@Override
	protected UserFilter getFilterFor(UserFilterType in_type,
			SessionItem in_item)
	{
		// Each child node's UserFilter is built from the item that first produced its user name.
		return new UserFilter(in_type, in_item);
	}
	//==========================================
	@Override
	protected UserFilterType getContainerType()
	{
		return UserFilterType.CONTAINER;
	}
	//==========================================
	@Override
	protected UserFilterType getFirstFilterType()
	{
		// The root node groups its parent's items by user name.
		return UserFilterType.FILTER_BY_USER;
	}
	//==========================================
}
