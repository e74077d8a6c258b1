/*
 * Orders the device filter levels from CONTAINER through category to single device; getNext on
 * FILTER_BY_DEVICE returns that same constant.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

public enum DeviceFilterType implements DataFilterType<DeviceFilterType>
{
	CONTAINER,
	FILTER_BY_CATEGORY,
	FILTER_BY_DEVICE;
	
	public DeviceFilterType getNext()
	{
		int index = getPos();
		// For FILTER_BY_CATEGORY at position 1, this yields FILTER_BY_DEVICE at position 2.
		return index + 1 < values().length? values()[index + 1] : this;
	}

	public boolean isFirst() 
	{
		return CONTAINER.equals(this);
	} 

	
	public boolean hasNext() 
	{
		return !FILTER_BY_DEVICE.equals(this);
	} 

	public int getPos()
	{	
		int index = 0;
		for (index = 0; index < values().length && this != values()[index]; ++index) {}
		return index;
	}
};
