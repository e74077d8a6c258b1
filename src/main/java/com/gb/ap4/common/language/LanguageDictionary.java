/*
 * Holds one int constant per language message. Language reads every int field here by reflection
 * and maps its upper-cased name to its value, so a label in the language file must equal a field
 * name apart from case.
 */
package com.gb.ap4.common.language;

/**
 * Values run from 1 to 41 without gaps, the numbering form PrepareLangFile writes; renaming a
 * field breaks every language file entry that uses the old label.
 */
public class LanguageDictionary {

/**
 * Language.get takes these values as ids; two fields with the same value would make their labels
 * overwrite one another's text.
 */
public static final int EXCEPTION_IN_COMMAND_PROCESSING = 1;
public static final int INVALID_INCOMING_DATA = 2;
public static final int UNKNOWN_COMMAND = 3;
public static final int ERROR_IN_ROLLBACK = 4;
public static final int UNKNOWN_ERROR_DURING_SCRIPT_BUILDING = 5;
public static final int THE_FOLLOWING_SURVEY_IS_ONLY_AVAILABLE_FOR_THE_SINGLE_BYTE_VERSION_OF_ACCESSPOINT___PLEASE_USE_THE_CORRECT_VERSION_AND_RE_SYNCHRONIZE_ = 6;
public static final int UNABLE_TO_FIND_DATA_FOR_LAYOUTNAME = 7;
public static final int UNABLE_TO_FIND_PROJECT = 8;
public static final int UNABLE_TO = 9;
public static final int NO_FILES_FOUND = 10;
public static final int PROJECT_NOT_FOUND = 11;
public static final int PROJECT____LOCKED_BY_USER___ = 12;
public static final int PLEASE_LOCK_PROJECT_FIRST = 13;
public static final int SURVEY_NOT_FOUND = 14;
public static final int USER____NOT_FOUND = 15;
public static final int UNABLE_TO_LOAD_SURVEY = 16;
public static final int UNABLE_TO_FIND_THIS_SURVEY__PLEASE_USE__SAVE_AS_ = 17;
public static final int UNABLE_TO_FIND_SUBSCRIPTION_WITH_ID___ = 18;
public static final int PREVIOUS_PACKETCIRCLEID___NEW_PACKETCIRCLEID = 19;
public static final int INTEGRATION_NAME____ALREADY_EXISTST = 20;
public static final int UNABLE_TO_LOCK_PROJECT = 21;
public static final int UNABLE_TO_FIND_RESPONSE_DATA_FOR_RESPONSEID____AND_RECYCLEBINID___ = 22;
public static final int INVALID_DATATYPE_IN_FILTER____ = 23;
/**
 * Differs from REPORT_WITH_ID____NOT_FOUND only by the trailing underscore, so the two are
 * separate labels with separate texts.
 */
public static final int REPORT_WITH_ID____NOT_FOUND_ = 24;
public static final int SURVEY_LOCKED_BY_USER___ = 25;
public static final int SURVEY_WITH_UIN____NOT_FOUND = 26;
public static final int UNABLE_TO_LOCK_SURVEY = 27;
public static final int UNABLE_TO_UNLOCK_SURVEY = 28;
public static final int EXCEPTION_IN_SURVEY_PUBLISHING____ = 29;
public static final int SURVEY_WITH_NAME______ALREADY_EXISTS = 30;
public static final int INVALID_OFFSET___ = 31;
public static final int DATABASE_NOT_EXISTS__PLEASE_CREATE_FIRST = 32;
public static final int UNSUPPORTED_SERVER_COMMAND____ = 33;
public static final int PARAMETER_WITH_NAME______IS_MISSING_OR_INVALID_ = 34;
public static final int DUPLICATE_NAME_____ = 35;
public static final int SURVEY_WITH_ID____NOT_FOUND = 36;
public static final int RESPONSE_WITH_ID____NOT_FOUND = 37;
public static final int PLUGIN_WITH_NAME______NOT_FOUND_OR_NOT_RUNNING = 38;
public static final int PROJECT_WITH_ID____NOT_FOUND = 39;
public static final int ATTACH_WITH_ID____NOT_FOUND = 40;
public static final int REPORT_WITH_ID____NOT_FOUND = 41;
}
