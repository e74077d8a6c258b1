/*
 * Contract for objects that report the Project they belong to.
 */
package com.gb.ap4.types;

public interface ProjectObject
{
	public Project getProject();
}
