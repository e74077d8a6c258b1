// Stand-in for JIDE Grids com.jidesoft.grid.MultilineStringCellEditor (commercial, not on Maven
// Central): only its editor context is used, which marks a String property as multi-line text.
package com.jidesoft.grid;

public class MultilineStringCellEditor
{
	public static final EditorContext CONTEXT = new EditorContext("MultilineString");
}
