/*
 * Holds the shared constants of the type layer: one instance of each control and each user
 * data-entry type, arrays listing which of those instances are offered, and int flags and codes
 * for form, control and font settings. The instances are created once, when the class is first
 * initialized, and the arrays hold those same objects, so an array element can be compared by
 * identity with its xs_ field. Flag values are powers of two, combined with | and tested with &.
 * Alignment, font size and font style values are plain codes and are compared by equality.
 */
package com.gb.ap4.types;

import com.gb.ap4.types.users.APUBinary;
import com.gb.ap4.types.users.APUBoolean;
import com.gb.ap4.types.users.APUDataEntryType;
import com.gb.ap4.types.users.APUDate;
import com.gb.ap4.types.users.APUDecimalNumber;
import com.gb.ap4.types.users.APUImage;
import com.gb.ap4.types.users.APUMultipleChoice;
import com.gb.ap4.types.users.APUSingleChoice;
import com.gb.ap4.types.users.APUText;
import com.gb.ap4.types.users.APUTime;
import com.gb.ap4.types.users.APUTimestamp;
import com.gb.ap4.types.users.APUWholeNumber;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

public class TypesConstant
{
	/**
	 * These are two distinct negative markers, and the time pair below reuses the same numbers. A
	 * date marker and a time marker can therefore only be told apart by the field that holds them.
	 */
	public static final int			TC_CURRENT_DATE 				= -1;
	public static final int			TC_NO_DATE 						= -2;

	public static final int			TC_CURRENT_TIME 				= -1;
	public static final int			TC_NO_TIME 						= -2;

	/**
	 * Each xs_ field is one instance made during class initialization and shared by everyone who
	 * reads it. Any change to its state is seen through every reference, including the array
	 * entries below.
	 */
	public static final APCalendar          xs_calendar             = new APCalendar();
	public static final APCheckButton       xs_checkButton          = new APCheckButton();
	public static final APDrawArea          xs_drawArea             = new APDrawArea();
	public static final APDropDown          xs_dropDown             = new APDropDown();
	public static final APEntryField        xs_entryField           = new APEntryField();
	public static final APForm          	xs_form                 = new APForm();
	public static final APGroupBorder       xs_groupBorder          = new APGroupBorder();
	public static final APImageLabel        xs_imageLabel           = new APImageLabel();
	public static final APListBox           xs_listBox              = new APListBox();
	public static final APListView          xs_listView         	= new APListView();
	public static final APPushButton        xs_pushButton           = new APPushButton();
	public static final APImageButton       xs_imageButton          = new APImageButton();
	public static final APRadioButton      	xs_radioButton          = new APRadioButton();
	public static final APScrollView        xs_scrollView          	= new APScrollView();
	public static final APSlider        	xs_slider             	= new APSlider();
	public static final APSpinner          	xs_spinner            	= new APSpinner();
	public static final APTab          		xs_tab         			= new APTab();
	public static final APTabControl        xs_tabControl         	= new APTabControl();
	public static final APTableColumn       xs_tableColumn        	= new APTableColumn();
	public static final APTableRow        	xs_tableRow         	= new APTableRow();

	public static final APTextArea			xs_textArea				= new APTextArea();

	public static final APTextLabel			xs_textLabel			= new APTextLabel();
	public static final APFakeType          xs_fake                 = new APFakeType();

	public static final APUMultipleChoice	xs_typeMultiChoice		= new APUMultipleChoice();
	public static final APUSingleChoice		xs_typeSingleChoice		= new APUSingleChoice();
	public static final APUText				xs_typeText				= new APUText();
	public static final APUBoolean			xs_typeBoolean			= new APUBoolean();
	public static final APUDate				xs_typeDate				= new APUDate();
	public static final APUTime				xs_typeTime				= new APUTime();
	public static final APUTimestamp		xs_typeTimestamp		= new APUTimestamp();
	public static final APUWholeNumber		xs_typeWholeNumber		= new APUWholeNumber();
	public static final APUDecimalNumber	xs_typeDecimal			= new APUDecimalNumber();

	public static final APUImage			xs_typeImage			= new APUImage();
	public static final APUBinary			xs_typeBinary			= new APUBinary();

	/**
	 * Lists all 23 control instances above, each once; the element type requires every one of them
	 * to be an APControl. Java rejects a forward reference by simple name in a static initializer,
	 * so this array and the two below must stay after the fields they list. final fixes only the
	 * array reference, not its slots.
	 */
	public static final APControl[]			AVAILABLE_CONTROLS 		= 
	{
		xs_calendar,
		xs_checkButton,
		xs_drawArea,
		xs_dropDown,
		xs_entryField,
		xs_form,
		xs_groupBorder,
		xs_imageLabel,
		xs_listBox,
		xs_listView,
		xs_pushButton,
		xs_imageButton,
		xs_radioButton,
		xs_scrollView,
		xs_slider,
		xs_spinner,	
		xs_tab,									
		xs_tabControl,											
		xs_tableColumn,
		xs_tableRow,
		xs_textArea,
		xs_textLabel,
		xs_fake,
	};

	public static final APUDataEntryType[]	DATAMODEL_AVAILABLE_USERTYPES =
	{
		xs_typeText,
		xs_typeMultiChoice,
		xs_typeSingleChoice,
		xs_typeBoolean,
		xs_typeDate,
		xs_typeTime,
		xs_typeTimestamp,
		xs_typeWholeNumber,
		xs_typeDecimal,
		xs_typeImage,
		xs_typeBinary,
	};

	/**
	 * Holds eight of the eleven user types: multiple choice, single choice and binary are left
	 * out. Whole number is also moved to second place, so a type's index differs between the two
	 * arrays; xs_typeWholeNumber is index 7 in DATAMODEL_AVAILABLE_USERTYPES and index 1 here.
	 */
	public static final APUDataEntryType[]	TABLEVAR_AVAILABLE_USERTYPES =
	{
		xs_typeText,
		xs_typeWholeNumber,
		xs_typeBoolean,
		xs_typeDate,
		xs_typeTime,
		xs_typeTimestamp,
		xs_typeDecimal,
		xs_typeImage,
	};

	//  Form data specific flags
	public static final int			LF_KEEPPOSTEDRESPONSES 			= 0x0001;
	/**
	 * Single bits from 0x0001 to 0x0100 that share one int; for example, LF_ALLOWPARTIALINPUT |
	 * LF_READONLY is 0x0012.
	 */
	public static final int			LF_ALLOWPARTIALINPUT 			= 0x0002;
	public static final int			LF_NUMERICINPUT 				= 0x0004;
	public static final int			LF_CHECKED 						= 0x0008;
	public static final int			LF_READONLY 					= 0x0010;
	public static final int			LF_CALENDAR_DATE 				= 0x0020;
	public static final int			LF_CALENDAR_TIME 				= 0x0040;
	public static final int			LF_CALENDAR_DATETIME 			= 0x0080;
	public static final int			LF_SURVEY_HIDDEN 				= 0x0100;

	public static final int			LF_SURVEY_WIN32DEVICELAYOUT_EXISTS  = 0x8000;
	public static final int			LF_SURVEY_WINCEDEVICELAYOUT_EXISTS  = 0x00010000;
	public static final int			LF_SURVEY_BBDEVICELAYOUT_EXISTS  	= 0x00020000;

	/**
	 * The template flags start at 0x0100, the same bit as LF_SURVEY_HIDDEN, so one flags value
	 * cannot carry both meanings at once.
	 */
	public static final int			LF_30TEMPLATE_LABEL 			= 0x0100;
	public static final int			LF_30TEMPLATE_BTNNEXT 			= 0x0200;
	public static final int			LF_30TEMPLATE_BTNPREV 			= 0x0400;
	public static final int			LF_30TEMPLATE_JUMP 				= 0x0800;
	public static final int			LF_30TEMPLATE_SECTIONTEXT 		= 0x1000;
	public static final int			LF_30TEMPLATE_JUMPFORM 			= 0x2000;

	//  Windows styles
	public static final int 		WS_VISIBLE 						= 0x10000000;
	/**
	 * These flags use high bits of a 32-bit int; for example, WS_VISIBLE | WS_BORDER is
	 * 0x10800000.
	 */
	public static final int 		WS_DISABLED 					= 0x08000000;
	public static final int 		WS_DLGFRAME 					= 0x00400000;
	/**
	 * A raised bevel with an outer highlight of RGB 212,208,200, a white inner highlight, a dark
	 * gray outer shadow and a gray inner shadow. Inside it is a 1-pixel empty margin on the left
	 * and right, so the insets are 2 at top and bottom and 3 at left and right.
	 */
	public static final Border		DLGFRAME_BORDER 				= new CompoundBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED, new Color(212,208,200), Color.white, Color.darkGray, Color.gray), BorderFactory.createEmptyBorder(0,1,0,1));

	public static final int 		WS_BORDER						= 0x00800000;
	public static final Border		FLAT_BORDER 					= BorderFactory.createLineBorder(Color.black,1);						

	public static final int 		WS_VSCROLL 						= 0x00200000;
	public static final int 		WS_HSCROLL 						= 0x00100000;

	//  DropDown control Windows style
	public static final int 		CBS_DROPDOWN 					= 0x0002;
	/**
	 * CBS_DROPDOWNLIST (0x3) contains both other bits, so (style & CBS_DROPDOWN) != 0 is also true
	 * for a drop-down list. To tell the three apart, mask with 0x3 and compare for equality.
	 */
	public static final int 		CBS_DROPDOWNLIST 				= 0x0003;
	public static final int			CBS_FAKEDROPDOWNLIST 			= 0x0001;

	//  ListView control extended Windows style
	public static final int 		WVM_LVS_SINGLESEL 				= 0x0004;
	public static final int 		WVM_LVS_SORTASCENDING 			= 0x0010;
	public static final int 		WVM_LVS_SORTDESCENDING 			= 0x0020;
	public static final int 		WVM_LVS_REPORT 					= 0x0001;
	public static final int 		WVM_LVS_SHOWSELALWAYS 			= 0x0008;

	/**
	 * The extended styles reuse bits 1 and 4, which WVM_LVS_REPORT and WVM_LVS_SINGLESEL already
	 * use, so they need their own int apart from the basic list-view style.
	 */
	public static final int 		WVM_LVS_EX_BORDERSELECT 		= 0x00008000;
	public static final int 		WVM_LVS_EX_CHECKBOXES 			= 0x00000004;
	public static final int 		WVM_LVS_EX_FULLROWSELECT 		= 0x00000020;
	public static final int 		WVM_LVS_EX_GRIDLINES 			= 0x00000001;

	//  Trackbar control Windows style
	public static final int 		TBS_AUTOTICKS 					= 0x0001;
	public static final int 		TBS_BOTH 						= 0x0008;

	//  ListView control column format
	public static final int 		LVCFMT_LEFT 					= 0x0000;
	/**
	 * Column formats are codes, not flags; LEFT is 0, so it can only be detected by equality.
	 */
	public static final int 		LVCFMT_RIGHT 					= 0x0001;
	public static final int 		LVCFMT_CENTER 					= 0x0002;

	//  List box and list view Windows style
	public static final int 		LBS_EXTENDEDSEL 				= 0x00000800;

	/**
	 * Here center is 1 and right is 2, the reverse of LVCFMT_CENTER and LVCFMT_RIGHT. Converting
	 * between the two sets therefore needs a mapping, not a copy.
	 */
	public static final int 		TEXT_ALIGN_LEFT 				= 0x00000000;
	public static final int 		TEXT_ALIGN_RIGHT 				= 0x00000002;
	public static final int 		TEXT_ALIGN_CENTER 				= 0x00000001;

	//  Edit and memo Windows style
	public static final int 		ES_AUTOHSCROLL 					= 0x00000080;
	public static final int 		ES_AUTOVSCROLL 					= 0x00000040;
	public static final int 		ES_MULTILINE 					= 0x00000004;
	public static final int 		ES_WANTRETURN 					= 0x00001000;

	//  Tab control Windows style
	public static final int			TCS_TOP 						= 0 ;
	/**
	 * TCS_TOP is 0, so top placement means that TCS_BOTTOM is absent; it has no bit of its own.
	 */
	public static final int 		TCS_BOTTOM 						= 2;
	public static final int 		TCS_VERTICAL 					= 128;		

	public static final int			FRM_FLATCONTROL					= 1;
	public static final int 		FRM_IMAGE_CENTER				= 2;	
	public static final int 		FRM_IMAGE_TILE					= 4;	
	public static final int 		FRM_IMAGE_SCALE					= 8;	
	public static final int 		FRM_PRESERVER_SIZE				= 16;

	public static final int         FONTSIZE_TINY                   = 12;
	public static final int         FONTSIZE_SMALL                  = 16;
	public static final int         FONTSIZE_MEDIUM                 = 20;
	public static final int         FONTSIZE_LARGE                  = 24;
	public static final int         FONTSIZE_XLARGE                 = 28;

	/**
	 * BOLDITALIC equals BOLD | ITALIC (1 | 2 = 3), which is the same numbering as java.awt.Font's
	 * PLAIN, BOLD and ITALIC.
	 */
	public static final int         FONTSTYLE_NONE					= 0;
	public static final int         FONTSTYLE_BOLD					= 1;
	public static final int         FONTSTYLE_ITALIC				= 2;
	public static final int         FONTSTYLE_BOLDITALIC			= 3;

	public static final int         TV_COLUMN_FLAG_NONE				= 0x00000;
	public static final int         TV_COLUMN_FLAG_FILTERFIELD		= 0x0000001;
	public static final int         MAX_FILTERFIELD_SIZE			= 32;
}
