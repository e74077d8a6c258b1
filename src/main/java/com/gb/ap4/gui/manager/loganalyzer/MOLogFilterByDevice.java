/*
 * Groups session items by device: the root groups by the category prefix of the device id, and
 * deeper nodes can group by the full id. The base class drives grouping and recursion; this class
 * supplies the captions, icons, the DeviceFilter for each node and the factory for child nodes.
 */
package com.gb.ap4.gui.manager.loganalyzer;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.gui.manager.loganalyzer.model.DeviceFilter;
import com.gb.ap4.gui.manager.loganalyzer.model.DeviceFilterType;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionItem;

public class MOLogFilterByDevice extends MOLogAnalyzerFilter<DeviceFilterType, DeviceFilter>
{
	public MOLogFilterByDevice(MOLogAnalyzerBase in_parentFilter)
	{
		super(in_parentFilter);
	}
	//==========================================	
	public MOLogFilterByDevice(DeviceFilterType in_type, SessionItem in_item
			,MOLogAnalyzerFilter<DeviceFilterType, DeviceFilter> in_parentFilter)
	{
		super(in_type, in_item, in_parentFilter);
	}
	//==========================================
	@Override
	protected void init()
	{
		super.init();
		x_treeText = "Filter by Device";
		x_panelIcon = GuiUtil.loadImage("pic48x48/mda.png");
		x_treeIcon = GuiUtil.loadImage("pic24x24/mda.png");
	}
	//==========================================
	@Override
	protected MOLogAnalyzerFilter<DeviceFilterType, DeviceFilter> createChildFilter(
			DeviceFilterType in_type, SessionItem in_item, MOLogAnalyzerFilter<DeviceFilterType, DeviceFilter> in_parentFilter)
	{
		return new MOLogFilterByDevice(in_type, in_item, in_parentFilter);
	}
	//==========================================
	@Override
	protected String getCaptionFor(DeviceFilterType in_type, SessionItem in_item)
	{
		// An empty device id gives "" for every type, which the base class shows as "Empty".
		String devId = in_item.getDeviceId();
		
		if (!StrUtil.isEmpty(devId))
		{
			
			if (in_type == DeviceFilterType.FILTER_BY_CATEGORY)
			{
				if (devId == null) return "";
				// The category is the text before the first "-": "abc-12" gives "abc", while "-12"
				// (index 0) and "abc" (index -1) both give "".
				int idx = devId.indexOf("-");
				return idx <= 0 ? "" : devId.substring(0, idx);
			}
			
			// At the device level the whole id is the caption, so items sharing an id share one
			// node.
			if (in_type == DeviceFilterType.FILTER_BY_DEVICE) return devId;
		}
			
		return "";
	}
	//==========================================
	@Override
	protected DeviceFilter getFilterFor(DeviceFilterType in_type,
			SessionItem in_item)
	{
		return new DeviceFilter(in_type, in_item);
	}
	//==========================================
	@Override
	protected DeviceFilterType getContainerType()
	{
		return DeviceFilterType.CONTAINER;
	}
	//==========================================
	@Override
	protected DeviceFilterType getFirstFilterType()
	{
		// The root node groups its parent's items by category first.
		return DeviceFilterType.FILTER_BY_CATEGORY;
	}
	//==========================================
}
