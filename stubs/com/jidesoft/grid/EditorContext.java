// Stand-in for JIDE Grids com.jidesoft.grid.EditorContext (commercial, not on Maven Central):
// a named context that picks a cell editor for a property; two contexts with the same name
// are equal (AbstractContext of jide-oss compares by name).
package com.jidesoft.grid;

import com.jidesoft.converter.AbstractContext;

public class EditorContext extends AbstractContext
{
	public EditorContext(String name)
	{
		super(name);
	}
}
