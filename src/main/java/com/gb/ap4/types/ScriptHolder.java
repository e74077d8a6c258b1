/*
 * Contract for objects carrying an editable script and the events they offer.
 */
package com.gb.ap4.types;

public interface ScriptHolder
{
	public String getScript();
	public void setScript(String script);

	public EventDescriptor[] getAvailableEvents();
	

}
