/*
 * Holds file extensions and fixed field lengths for the export, plus setObjectLen. setObjectLen
 * sets each SSSObject's export length from its data entry type, the configured text field length
 * and, for answer lists, the size of the answers data set.
 */
package com.gb.ap4.server.sss;

import com.gb.ap4.types.DataSet;

public class SSSConstants {
	public static final String SSS_DEFINIFION_FILEEXTENSION = "sss";
	public static final String XML_DEFINIFION_FILEEXTENSION = "xml";

	public static final String CSV_DATA_FILEEXTENSION = "csv";
	public static final String ASC_DATA_FILEEXTENSION = "asc";

	public static final int LEN_BOOLEAN = 1;
	public static final int LEN_DATE = 10;
	public static final int LEN_TIME = 5;
	public static final int LEN_TIMESTAMP = 16;

	public static final String SSS_STRUCTURE_ORIGIN = "Acme Systems / SurveyDesk";

	public static void setObjectLen(SSSConfig scfg, SSSObject obj)
			throws Exception {
		DataSet ds;
		int len, cnt;
		// Types not listed leave the length unchanged, which is 0 for a new SSSObject.
		switch (obj.getDataEntry().getEntryType().getDataEntryType()) {
		// text entries
		case 30:
		case 37:
			// Example: a configured -1 with a database length of 0 gives 1 after the clamp below;
			// a configured 200 gives 200 whatever the database length.
			len = scfg.getTextFieldLength() == -1 ? obj.getDatabaseLen() : scfg
					.getTextFieldLength();

			if (len < 1)
				len = 1;

			obj.setLen(len);
			break;

		case 34:
			obj.setLen(11);
			break;

		// single choice: number of digits needed for the answer index
		case 38:
			ds = scfg.getDm().getDataSetResponsesById(
					obj.getDataEntry().getAnswersDataSetId());
			if (ds == null)
				throw new Exception(
						"Unable to find answers dataset for DataEntry with id="
								+ obj.getDataEntry().getId());

			cnt = ds.getEntriesCount();

			// Length is the digit count of the answer count, e.g. 25 answers give 2.
			if (cnt < 1) // very weird but it may happen
				obj.setLen(0);
			else if (cnt < 10) // 0-9
				obj.setLen(1);
			else if (cnt < 100) // 10-99
				obj.setLen(2);
			else if (cnt < 1000) // 100-999
				obj.setLen(3);
			else if (cnt < 10000) // 1000-9999
				obj.setLen(4);
			else if (cnt < 100000) // 10 000-99 999
				obj.setLen(5);
			else if (cnt < 1000000) // 100 000 - 999 999

				obj.setLen(6);
			break;

		// one position per answer
		case 42:
			ds = scfg.getDm().getDataSetResponsesById(
					obj.getDataEntry().getAnswersDataSetId());
			if (ds == null)
				throw new Exception(
						"Unable to find answers for DataEntry with id="
								+ obj.getDataEntry().getId());

			// Example: 5 answers give 5 positions.
			obj.setLen(ds.getEntriesCount());
			break;

		case 43:
			obj.setLen(LEN_BOOLEAN);
			break;

		case 44:
			obj.setLen(LEN_DATE);
			break;

		case 46:
			obj.setLen(LEN_TIME);
			break;

		case 47:
			obj.setLen(LEN_TIMESTAMP);
			break;
		}

	}

}
