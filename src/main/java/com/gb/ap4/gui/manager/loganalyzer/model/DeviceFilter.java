package com.gb.ap4.gui.manager.loganalyzer.model;

import com.gb.ap4.common.util.StrUtil;

public class DeviceFilter extends DataFilter
{
	/**
	 * The category is the device id text before the first hyphen; an id with no hyphen, or one
	 * that starts with it, has an empty category, like the "Empty" node caption.
	 */
	public DeviceFilter(DeviceFilterType type, SessionItem item)
	{
		x_type = type;
		if (!StrUtil.isEmpty(item.getDeviceId()))
		{
			if (x_type == DeviceFilterType.FILTER_BY_CATEGORY)
				x_deviceId = item.getDeviceId().indexOf("-") > 0 ? item.getDeviceId().split("-")[0] : "";
			else
				x_deviceId = item.getDeviceId();
		}
	}
	
	public boolean matches(SessionItem item)
	{
		if (item == null)
			return false;
		
		String deviceId = item.getDeviceId();
		
		// A reference session without a device id (or, by category, without a category) matches
		// only sessions that also lack one.
		if (StrUtil.isEmpty(x_deviceId))
			return StrUtil.isEmpty(deviceId) || x_type == DeviceFilterType.FILTER_BY_CATEGORY && deviceId.indexOf("-") <= 0;
		if (deviceId == null) 
			return false;

		if (x_type == DeviceFilterType.FILTER_BY_CATEGORY)
		{
			// Match on the category, the text before the first hyphen, as in the constructor.
			return deviceId.startsWith(x_deviceId + "-");
		}
		
		if (x_type == DeviceFilterType.FILTER_BY_DEVICE)
		{
			return deviceId.equals(x_deviceId);
		}

		return false;
	}
	
	private DeviceFilterType x_type;
	private String x_deviceId;

}
