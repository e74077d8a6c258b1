/*
 * Provides Swing file chooser filters that accept directories plus files whose extension is in a
 * per-filter list, where a "*" entry accepts every file. Static factories set each filter's type
 * code, description and extension list. The survey, database integration and table variable
 * factories also set an icon. getFilterType and getFilter classify a single file by trying the
 * image, survey, database integration and table variable filters in that order and taking the
 * first that accepts it. CSV files and anything else therefore fall through to
 * APFILE_FILTER_UNKNOWN or null.
 */
package com.gb.ap4.common;

import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.GuiUtil;

import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.filechooser.FileFilter;

/**
 * A file filter for AP project files, images and CSV files.
 */
public class APFileFilter extends FileFilter
{
	/**
	 * Static fields initialise in textual order, so these icons must stay above AVAILABLEFILTERS;
	 * otherwise the filters built there would capture null icons.
	 */
	static ImageIcon xs_dbiImage = GuiUtil.loadImage("DBI.gif");
	static ImageIcon xs_surveyImage = GuiUtil.loadImage("survey_normal.gif");
	static ImageIcon xs_tvarImage = GuiUtil.loadImage("table.png");
	/**
	 * Type codes returned by getType and getFilterType; -1 marks a file that none of the
	 * classifying filters accepts.
	 */
	public final static int APFILE_FILTER_UNKNOWN =  -1;
	public final static int APFILE_FILTER_IMAGES   = 0;
	public final static int APFILE_FILTER_SURVEYS  = 1;
	public final static int APFILE_FILTER_DBI     = 2;
	public final static int APFILE_FILTER_ALLPROJECTS = 3;
	public final static int APFILE_FILTER_ALLFILES = 4;
	public final static int APFILE_FILTER_TABLEVARIABLE = 5;
	public final static int APFILE_FILTER_CSVFILE = 6;
	private final static String IMAGES_DESCRIPTION =
		"*.gif,*.jpg,*.png  - Images";
	private final static String[] IMAGES_EXTENSIONS =
		{			    
		   "gif",
		   "jpg",
		   "jpeg",
		   "png",
		};	
	private final static String LOCALSURVEYS_DESCRIPTION =
		"*.bxml - Surveys";
	public final static String[] LOCALSURVEYS_EXTENSIONS =
		{ "bxml" };
	private final static String LOCALDBI_DESCRIPTION =
		"*.bdbi - Database Integration";
	public final static String[] LOCALDBI_EXTENSIONS =
		{ "bdbi" };
	private final static String LOCALTVARS_DESCRIPTION =
		"*.tvar - Table Variable";
	public final static String[] LOCALTVARS_EXTENSIONS =
		{ "tvar" };
	private final static String ALLPROJECTS_DESCRIPTION =
		"All AP projects";
	/**
	 * A lone "*" entry makes accept return true for every file, with or without an extension.
	 */
	private final static String[] ALLFILES_EXTENSIONS =
		{ "*" };
	private final static String CSV_DESCRIPTION = "*.csv - Comma-separated values";
	public final static String[] CSV_EXTENSIONS = { "csv" };
		
	private final static String ALLFILES_DESCRIPTION =
		"All files";

	/**
	 * Probe order for getFilterType and getFilter; it must be declared after the extension arrays
	 * and icons it reads, and only these four kinds of file are ever classified.
	 */
	private final static APFileFilter[] AVAILABLEFILTERS =
		{
		  imageFilter(),
		  localSavedSurveysFilter(),
		  localSavedDbiFilter(),
		  localSavedTableVariableFilter()
		};

	private String x_description;
	/**
	 * Holds extension strings without the leading dot; accept reads element 0 when a file has no
	 * extension, so the list must not be empty.
	 */
	private Vector x_availExtensions;
	private int x_type;
	private ImageIcon x_icon = null;

	public static APFileFilter imageFilter()
	{
		APFileFilter ret = new APFileFilter(APFILE_FILTER_IMAGES);
		ret.x_description = IMAGES_DESCRIPTION;
		ret.setAvailableextensions(IMAGES_EXTENSIONS);
		return ret;
	}
	public static APFileFilter localSavedSurveysFilter()
	{
		APFileFilter ret = new APFileFilter(APFILE_FILTER_SURVEYS);
		ret.x_description = LOCALSURVEYS_DESCRIPTION;
		ret.setAvailableextensions(LOCALSURVEYS_EXTENSIONS);
		ret.x_icon = xs_surveyImage;
		return ret;
	}		
	public static APFileFilter localSavedDbiFilter()
	{
		APFileFilter ret = new APFileFilter(APFILE_FILTER_DBI);
		ret.x_description = LOCALDBI_DESCRIPTION;
		ret.setAvailableextensions(LOCALDBI_EXTENSIONS);
		ret.x_icon = xs_dbiImage;
		return ret;
	}
	public static APFileFilter localSavedTableVariableFilter()
	{
		APFileFilter ret = new APFileFilter(APFILE_FILTER_TABLEVARIABLE);
		ret.x_description = LOCALTVARS_DESCRIPTION;
		ret.setAvailableextensions(LOCALTVARS_EXTENSIONS);
		ret.x_icon = xs_tvarImage;
		return ret;
	}
	public static APFileFilter csvFilter()
	{
		APFileFilter ret = new APFileFilter(APFILE_FILTER_CSVFILE);
		ret.x_description = CSV_DESCRIPTION;
		ret.setAvailableextensions(CSV_EXTENSIONS);
		return ret;
	}
	public static APFileFilter allApProjectsFilter()
	{
		APFileFilter ret = new APFileFilter(APFILE_FILTER_ALLPROJECTS);
		ret.x_description = ALLPROJECTS_DESCRIPTION;
		// setAvailableextensions must come first because it replaces the list, while the two later
		// calls append to it; the result accepts all three project extensions but carries no icon.
		ret.setAvailableextensions(LOCALSURVEYS_EXTENSIONS);
		ret.addAvailableextensions(LOCALDBI_EXTENSIONS);
		ret.addAvailableextensions(LOCALTVARS_EXTENSIONS);
		return ret;
	}
	public static APFileFilter allFileFilter()
	{
		return new APFileFilter(APFILE_FILTER_ALLFILES);
	}	
	/**
	 *  All files
	 */
	private APFileFilter(int _type)
	{
		// Every filter starts as an all-files filter; factories overwrite the description and
		// replace the "*" list, and allFileFilter keeps these defaults.
		x_description = ALLFILES_DESCRIPTION;
		setAvailableextensions(ALLFILES_EXTENSIONS);
		x_type = _type;
	}

	public void setAvailableextensions(String[] values){
		x_availExtensions = new Vector();
		addAvailableextensions(values);
	}

	/**
	 * Appends without checking for duplicates; x_availExtensions must already exist, which the
	 * constructor ensures.
	 */
	public void addAvailableextensions(String[] values){
		for (int i = 0; i < values.length; i++)
		{
			x_availExtensions.add(values[i]);
		}
	}

	public int getType()
	{
		return x_type;
	}

	public ImageIcon getIcon()
	{
		return x_icon;
	}
	
	
	public boolean accept(File f)
	{
		// Directories are always accepted so the chooser can still navigate into them.
		if (f.isDirectory())
		{
			return true;
		}
		
		String extension = FileUtil.getExtension(f);
		// With no extension only the first entry is checked: the all-files filter accepts a file
		// named README, while the survey filter, whose first entry is "bxml", rejects it.
		if (extension == null)
		{
			String ext = (String) x_availExtensions.elementAt(0);
			if (ext.equals("*"))
			{
				return true;
			}			
			return false;
		}
	
		for (int i = 0; i < x_availExtensions.size(); i++)
		{
			String ext = (String) x_availExtensions.elementAt(i);
		
			//All extensions
			if (ext.equals("*"))
			{
				return true;
			}
			
			// Exact string comparison against whatever FileUtil.getExtension returned.
			if (extension.equals(ext))
			{
				return true;
			}
		}	
		return false;
	}

	public String getDescription()
	{
		return x_description;
	}

	/**
	 *  Gets the filter type for a file
	 */
	public static int getFilterType(File f)
	{
		// Directories are rejected up front because every filter's accept returns true for them,
		// which would otherwise classify any directory as an image.
		if (f.isDirectory())
		{
			return APFILE_FILTER_UNKNOWN;
		}
		
		for (int i = 0; i < AVAILABLEFILTERS.length; i++)
		{
			if (AVAILABLEFILTERS[i].accept(f))
			{
				return AVAILABLEFILTERS[i].getType();
			}
		}
		
		return APFILE_FILTER_UNKNOWN;
	}

	/**
	 *  Gets the filter for a file
	 */
	public static APFileFilter getFilter(File f)
	{
		// Returns the shared instance from AVAILABLEFILTERS, not a new filter, so changing its
		// extensions would alter every later classification.
		if (f.isDirectory())
		{
			return null;
		}
		
		for (int i = 0; i < AVAILABLEFILTERS.length; i++)
		{
			if (AVAILABLEFILTERS[i].accept(f))
			{
				return AVAILABLEFILTERS[i];
			}
		}	
		return null;
	}
}
