/*
 * Shows a Swing frame with a JIDE PropertyPane holding two Calendar-typed properties, Date and
 * Time, where Time is shown and edited as a time of day. createTable registers a time converter
 * under TIME_CONVERTER_CONTEXT and a TimeCellEditor factory under an EditorContext named AP_TIME,
 * and attaches both contexts to the Time property only. The Date property therefore keeps the
 * default Calendar converter and editor. TimeCellEditor swaps the combo popup for a spinner panel
 * whose Ok button pushes the time into the combo and ends editing. The value then reaches
 * DTProperty.setValue as a Calendar, with -1 millis standing for no time.
 */
package com.gb.ap4.tools.jidedemo;

import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.DateConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.DateCellEditor;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyPane;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * 
 * Demonstrates a PropertyPane with a separate editor context for time values.
 * 
 */
public class PropertyPaneEditorContextDemo extends JFrame
{

	/**
	 * Constructor
	 * 
	 * @param title
	 *            the title of the demo
	 * @throws java.awt.HeadlessException
	 *             if in a headless environment.
	 */
	public PropertyPaneEditorContextDemo(String title)
			throws HeadlessException
	{
		super(title);
	}

	/**
	 * Constructor
	 * 
	 * @throws java.awt.HeadlessException
	 *             if in a headless environment.
	 */
	public PropertyPaneEditorContextDemo() throws HeadlessException
	{
		this("");
	}


	public String getDemoFolder()
	{
		return "G1. PropertyPane";
	}

	public static void main(String[] args)
	{
        // install all the cool looks of Jide tools
        LookAndFeelFactory.installDefaultLookAndFeelAndExtension();
        
		
		// _frame is static so the anonymous window listener can dispose it; closing the window
		// also ends the JVM with System.exit(0).
		_frame = new PropertyPaneEditorContextDemo("PropertyPane Sample");
		_frame.setIconImage(JideIconsFactory.getImageIcon("jide/jide32.png").getImage());
		_frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				super.windowClosing(e);
				_frame.dispose();
				System.exit(0);
			}
		});
		_table = createTable();
		PropertyPane propertyPane = new PropertyPane(_table);
		_frame.getContentPane().setLayout(new BorderLayout());
		_frame.getContentPane().add(propertyPane, BorderLayout.CENTER);
		_frame.setBounds(10 ,10 , 400, 500);
		_frame.setVisible(true);
	}

	private static PropertyTable createTable()
	{
		// This editor context and TIME_CONVERTER_CONTEXT share the name AP_TIME but are separate
		// objects: one selects the cell editor, the other the text converter.
		EditorContext timeEditorContext = new EditorContext("AP_TIME");
		DateConverter timeConverter = new DateConverter();
		
		// Registered for Calendar only within timeEditorContext, so properties without that
		// context still get the default Calendar editor.
		CellEditorManager.registerEditor(Calendar.class, new CellEditorFactory()
		{
			public CellEditor create()
			{
				return new TimeCellEditor();
			}

		}, timeEditorContext);
		
		ArrayList list = new ArrayList();
		
		// Time instance in MEDIUM style, so cells using this converter render only the time
		// portion of the Calendar.
		timeConverter.setDefaultFormat(SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM));
		ObjectConverterManager.registerConverter(Calendar.class, timeConverter, TIME_CONVERTER_CONTEXT);
		// No converter context or editor context is set, so the Date row uses the defaults for
		// Calendar.
		DTProperty pp = new DTProperty("Date", "Date", Calendar.class, "Date");
		list.add(pp);
		
		pp = new DTProperty("Time", "Time", Calendar.class, "Time", TIME_CONVERTER_CONTEXT);
		pp.setEditorContext(timeEditorContext);
		list.add(pp);

		final PropertyTableModel model = new PropertyTableModel(list);
		
		PropertyTable table = new PropertyTable(model);	
		table.expandFirstLevel();
		
		return table;
	}
	
	/**
	 * Static and initialized when the class loads, which is before main calls createTable to
	 * register and use it.
	 */
	public static ConverterContext TIME_CONVERTER_CONTEXT = new ConverterContext("AP_TIME");
	
	static class DTProperty extends Property
	{
		Object value = null;   
		
		public DTProperty(String name, String description, Class type, String category) {
			super(name, description, type, category);
		}

		public DTProperty(String name, String description, Class type, String category, ConverterContext context) {
			super(name, description, type, category, context);
		}

		/**
		 * A Calendar at -1 millis is the marker TimeCellEditor.getCellEditorValue returns when the
		 * editor held no Date; it clears the property so hasValue reports false.
		 */
		public void setValue(Object object ) 
		{
			Calendar gc = (Calendar) object;
			if (gc.getTimeInMillis() == -1) // in case time was not set
				value = null;
			else 
				value = object;
		}
		
		public Object getValue() 
		{ 
			return value; 
		}
		
		public boolean hasValue() 
		{ 
			return ( value != null ); 
		}
	}

	static class TimeCellEditor extends DateCellEditor
	{
		long x_time;
		
		/**
		 * The combo's popup becomes a TimeChoserPanel bound to this combo in place of the default
		 * popup.
		 */
		protected DateComboBox createDateComboBox()
		{
			return new DateComboBox()
			{
				public com.jidesoft.combobox.PopupPanel createPopupComponent()
				{
					return new TimeChoserPanel(this);
				}
			};
		}
		
		/**
		 * Returns the combo box's time, which Ok updates; without Ok it is the cell's current
		 * value.
		 */
		public Object getCellEditorValue()
		{
			Object v = super.getCellEditorValue();
			if (v instanceof Calendar)
				return v;
			// Any non-Calendar value becomes a fresh GregorianCalendar: a Date keeps its millis,
			// anything else, including null, gets -1, which DTProperty.setValue treats as unset.
			GregorianCalendar ret = new GregorianCalendar();
			ret.setTimeInMillis(v instanceof Date ? ((Date) v).getTime() : -1);
			return ret;
		}
		
		
		/**
		 * Popup shown under the time combo: a date spinner in the center and an Ok button below
		 * it.
		 */
		class TimeChoserPanel extends PopupPanel
		{
			BorderLayout borderLayout1 = new BorderLayout();
			JPanel jPanel1 = new JPanel();
			JPanel jPanel2 = new JPanel();
			JButton buttonOk = new JButton("Ok");
			JSpinner timeSpinner = new JSpinner();
			SpinnerDateModel x_model = new SpinnerDateModel();
			DateComboBox x_combo;
		
			public TimeChoserPanel(DateComboBox dcb)
			{
				x_combo = dcb;
				// Seeds the spinner with the combo's current date; when there is none, the
				// SpinnerDateModel keeps its default of the current time.
				Date dt = dcb.getDate();
				if ( dt != null)
					x_model.setValue(dt);
				// A failure in jbInit is printed, not rethrown, so construction still completes.
				try
				{
					jbInit();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
			private void jbInit() throws Exception 
			{
				timeSpinner.setModel(x_model);
				// The spinner editor uses the default-locale time pattern, so only the time fields
				// are shown and edited.
				timeSpinner.setEditor( new JSpinner.DateEditor(timeSpinner, 
						( (SimpleDateFormat) SimpleDateFormat.getTimeInstance() ).toPattern() ) );
				this.setLayout(borderLayout1);
				buttonOk.setText("Ok");
				buttonOk.addActionListener(new ActionListener() 
				{

						public void actionPerformed(ActionEvent e) 
						{
							buttonOk_actionPerformed(e);
						}
				});
				this.add(jPanel1, java.awt.BorderLayout.CENTER);
				jPanel1.add(timeSpinner);
				this.add(jPanel2, java.awt.BorderLayout.SOUTH);
				jPanel2.add(buttonOk);
			}		

			public void buttonOk_actionPerformed(ActionEvent e) 
			{
				// Storing the time in the combo box before stopCellEditing matters, since stopping
				// reads getCellEditorValue.
				x_time = x_model.getDate().getTime();
				x_combo.setDate(x_model.getDate());
				stopCellEditing();
			}
		}
	}
	/**
	 * Static so the static main and the window listener share the frame; _table keeps the table
	 * built by createTable.
	 */
	private static PropertyPaneEditorContextDemo _frame;
	private static PropertyTable _table;
}
