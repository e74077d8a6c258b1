package com.gb.ap4.gui.surveybuilder.sdktools;

import com.gb.ap4.types.Project;

/**
 * One object a destination platform generates for a project: its class name and whether a
 * database, and the data in it, are generated too.
 */
public class SDKObject
{
	Project		x_project;
	int			x_objectType;
	String		x_className;
	boolean		x_database;
	boolean		x_includingData;

	public SDKObject(Project p, int objectType)
	{
		x_project = p;
		x_objectType = objectType;
		// The class name starts as the project's name. A null project leaves it null until
		// setClassName is called.
		x_className = p != null ? p.getName() : null;
	}

	public Project getProject()
	{
		return x_project;
	}

	public int getObjectType()
	{
		return x_objectType;
	}

	public String getClassName()
	{
		return x_className;
	}

	public void setClassName(String className)
	{
		x_className = className;
	}

	public void setDatabase(boolean database)
	{
		x_database = database;
	}

	public void setIncludingData(boolean includingData)
	{
		x_includingData = includingData;
	}
}
