/*
 * Base predicate that decides whether a session belongs to a filtered group.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

public abstract class DataFilter 
{
	public DataFilter()
	{}
	
	public abstract boolean matches(SessionItem item);

}
