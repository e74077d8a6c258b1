/*
 * Holds the settings and working state of one survey export. The constructor first calls init()
 * for defaults, then reads the survey id, flags, CSV separator, encoding, text field length and
 * date format from one command of an HttpPacketCommand. Other code then stores the data model,
 * user list and the entry list built by SSSConverter. SSSConstants.setObjectLen reads the text
 * field length and data model back from here. generateFilenamePrefix must run before
 * getFilenamePrefix, since it is the only method that sets the prefix.
 */
package com.gb.ap4.server.sss;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.CommandProcessor;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.Survey;

import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Vector;

public class SSSConfig {
	int x_surveyId;
	int x_textFieldLength;
	boolean x_zeroBasedIndedx;
	boolean x_enumeratedAnswerText;
	boolean x_skipSystemFields;
	char x_csvSeparator;
	int x_dateFormat;
	String x_encodingFormat;
	int x_clientId;

	/**
	 * User objects keyed by Integer user id, read by getUserName; init() replaces the table with
	 * an empty one, dropping any users set before.
	 */
	Hashtable x_usersList;
	DataModel x_dm;
	Survey x_survey;

	/**
	 * Set together by setEntries: the vector keeps export order and the table maps each DataEntry
	 * id to the same SSSObject.
	 */
	Vector x_entries;
	Hashtable x_entriesHt;

	String x_filenamesPrefix;
	String x_csvFileName;
	OutputStreamWriter x_csvWriter;

	String x_ascFileName;
	OutputStreamWriter x_ascWriter;

	/**
	 * -1 until set; SSSConverter copies it into the database length of the user-name system
	 * fields.
	 */
	int x_maxUsernameLen;

	public SSSConfig(int clientId, HttpPacketCommand cmds, int cmdIdx,
			CommandProcessor cp) throws Exception {
		init();

		// survey id
		this.x_surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, cp.getStrConversionEnv(), true);

		// zero based index flag
		this.x_zeroBasedIndedx = cmds.getCommandAttr(cmdIdx,
				441, false) != null;
		// include answer text flag
		this.x_enumeratedAnswerText = cmds.getCommandAttr(cmdIdx,
				442, false) != null;

		// skip system fields flag
		this.x_skipSystemFields = cmds.getCommandAttr(cmdIdx,
				934, false) != null;

		// CSV delimiter
		String str = cmds.getCommandAttrAsString(cmdIdx,
				526, cp.getStrConversionEnv(), false);

		// Only the first character of the attribute is kept, so a value such as ";;" gives ';'.
		if (str != null)
			this.x_csvSeparator = str.charAt(0);
		else
			this.x_csvSeparator = ',';

		// encoding name
		this.x_encodingFormat = cmds.getCommandAttrAsString(cmdIdx,
				628, cp.getStrConversionEnv(), false);
		// the encoding is optional: a missing name means ISO-8859-1, as in StrConversionEnv
		if (this.x_encodingFormat == null)
			this.x_encodingFormat = "ISO-8859-1";

		// maximum text field size
		this.x_textFieldLength = cmds.getCommandAttrAsInt(cmdIdx,
				440, cp.getStrConversionEnv(), false);

		// The client id comes from the caller rather than the command, and generateFilenamePrefix
		// puts it into the folder path.
		this.x_clientId = clientId;

		// date format
		this.x_dateFormat = cmds.getCommandAttrAsInt(cmdIdx, 481, cp.getStrConversionEnv(), false);
	}

	public int getDateFormat() {
		return x_dateFormat;
	}

	public void setDateFormat(int val) {
		x_dateFormat = val;
	}

	public int getSurveyId() {
		return x_surveyId;
	}

	public void setSurveyId(int val) {
		this.x_surveyId = val;
	}

	public boolean getZeroBasedIndedx() {
		return x_zeroBasedIndedx;
	}

	public void setZeroBasedIndedx(boolean val) {
		this.x_zeroBasedIndedx = val;
	}

	public boolean getEnumeratedAnswerText() {
		return x_enumeratedAnswerText;
	}

	public void setEnumeratedAnswerText(boolean val) {
		this.x_enumeratedAnswerText = val;
	}

	public String getEncodingFormat() {
		return x_encodingFormat;
	}

	public DataModel getDm() {
		return x_dm;
	}

	public void setDm(DataModel val) {
		this.x_dm = val;
	}

	public Survey getSurvey() {
		return x_survey;
	}

	public void setSurvey(Survey s) {
		this.x_survey = s;
	}

	public void setEntries(Vector entries, Hashtable entriesHt) {
		this.x_entries = entries;
		this.x_entriesHt = entriesHt;
	}

	public Vector getEntriesVector() {
		return x_entries;
	}

	public Hashtable getEntriesHash() {
		return x_entriesHt;
	}

	public int getClientId() {
		return x_clientId;
	}

	public void setClientId(int val) {
		this.x_clientId = val;
	}

	public String getCsvFileName() {
		return x_csvFileName;
	}

	public void setCsvFileName(String val) {
		this.x_csvFileName = val;
	}

	public OutputStreamWriter getCsvWriter() {
		return x_csvWriter;
	}

	public void setCsvWriter(OutputStreamWriter val) {
		this.x_csvWriter = val;
	}

	public OutputStreamWriter getAscWriter() {
		return x_ascWriter;
	}

	public void setAscWriter(OutputStreamWriter val) {
		this.x_ascWriter = val;
	}

	/**
	 * Builds folder, client id and file date string joined by Constant.fileSeparator, with a
	 * trailing separator, after passing the folder name through FileUtil.appendFileSeparator2path.
	 */
	public void generateFilenamePrefix(ServerConfig cfg) {
		x_filenamesPrefix = cfg.getSssFolderName();
		x_filenamesPrefix = FileUtil
				.appendFileSeparator2path(x_filenamesPrefix);
		x_filenamesPrefix = x_filenamesPrefix + x_clientId
				+ Constant.fileSeparator + TimeUtil.getDateString4File()
				+ Constant.fileSeparator;
	}

	/**
	 * With includeSurveyId, appends the value PWDUtil.getMd5ForPwd gives for the current file date
	 * string and the survey id as text; the date string is fetched again on each call.
	 */
	public String getFilenamePrefix(boolean includeSurveyId) {
		if (includeSurveyId) {
			return x_filenamesPrefix
					+ PWDUtil.getMd5ForPwd(TimeUtil.getDateString4File(), ""
							+ x_surveyId);
		}

		return x_filenamesPrefix;
	}

	public int getTextFieldLength() {
		return x_textFieldLength;
	}

	public void setTextFieldLength(int val) {
		x_textFieldLength = val;
	}

	public String getAscFileName() {
		return x_ascFileName;
	}

	public void setAscFileName(String val) {
		this.x_ascFileName = val;
	}

	public char getCsvSeparator() {
		return x_csvSeparator;
	}

	public boolean isSkipSystemFields() {
		return x_skipSystemFields;
	}

	public Hashtable getUsersList() {
		return x_usersList;
	}

	public void setUsersList(Hashtable ht) {
		this.x_usersList = ht;
	}

	/**
	 * An id missing from the user list gives an empty string instead of failing.
	 */
	public String getUserName(int id) {
		SBUser usr = (SBUser) x_usersList.get(new Integer(id));

		if (usr != null)
			return usr.getUserName();

		return "";
	}

	public void setMaxUsernameLen(int len) {
		this.x_maxUsernameLen = len;
	}

	public int getMaxUsernameLen() {
		return x_maxUsernameLen;
	}

	/**
	 * -1 marks survey id, date format, text field length and max user name length as unset;
	 * setObjectLen reads a text length of -1 as "use the database length". Client id, encoding,
	 * survey and entries are not reset.
	 */
	public void init() {
		x_surveyId = -1;
		x_zeroBasedIndedx = false;
		x_enumeratedAnswerText = false;
		x_dm = null;
		x_filenamesPrefix = null;
		x_dateFormat = -1;

		x_csvFileName = "";
		x_csvWriter = null;

		x_textFieldLength = -1;

		x_ascFileName = "";
		x_ascWriter = null;

		x_csvSeparator = ',';

		x_skipSystemFields = false;

		x_usersList = new Hashtable();
		x_maxUsernameLen = -1;
	}
}
