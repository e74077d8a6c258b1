/*
 * Steps through an ordered set of filter levels, from the first level through each next one.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

public interface DataFilterType<E>
{
	public boolean isFirst();
	public boolean hasNext();
	public E getNext();
	public int getPos();
}
