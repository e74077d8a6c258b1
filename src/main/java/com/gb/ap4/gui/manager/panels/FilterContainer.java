package com.gb.ap4.gui.manager.panels;

/**
 * Holder of dynamic filter panels; a panel's remove button asks its container to drop it.
 */
public interface FilterContainer
{
	/**
	 * Called by the panel's remove button. The container drops the panel from its list and layout.
	 */
	public void removeDynamicFilter(FilterBasePanel panel);
}
