// Stand-in for JIDE Grids com.jidesoft.grid.Property (commercial, not on Maven Central):
// one row of a property table: name, description, value type, category, the converter
// context that turns the value into text and the editor context that picks its cell editor.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

public abstract class Property
{
	private String _name;
	private String _description;
	private Class _type;
	private String _category;
	private ConverterContext _converterContext;
	private EditorContext _editorContext;
	private boolean _expert;

	public Property(String name)
	{
		_name = name;
	}

	public Property(String name, String description, Class type, String category)
	{
		this(name, description, type, category, null);
	}

	public Property(String name, String description, Class type, String category, ConverterContext context)
	{
		_name = name;
		_description = description;
		_type = type;
		_category = category;
		_converterContext = context;
	}

	public abstract void setValue(Object value);

	public abstract Object getValue();

	public boolean hasValue()
	{
		return getValue() != null;
	}

	public String getName()
	{
		return _name;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getCategory()
	{
		return _category;
	}

	public Class getType()
	{
		return _type;
	}

	public String getDisplayName()
	{
		return getName();
	}

	public ConverterContext getConverterContext()
	{
		return _converterContext;
	}

	public EditorContext getEditorContext()
	{
		return _editorContext;
	}

	public void setEditorContext(EditorContext context)
	{
		_editorContext = context;
	}

	/** expert properties are the ones a table may hide from plain users */
	public void setExpert(boolean expert)
	{
		_expert = expert;
	}
}
