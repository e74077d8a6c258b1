/*
 * Runs a custom report over one survey's responses and writes it as rows into a reply element.
 * process parses the report configuration, loads the active response headers created or modified
 * inside the configured time window, attaches each header's data sets, and keeps the header only
 * if the filter groups accept it. Filter groups are ORed and the filters inside a group are ANDed,
 * with data-entry filters required to hold within a single data set. Each kept response is
 * flattened into report lines, and outline emits one field-name header row followed by one row per
 * line. Any exception discards the partial reply and adds an error element instead.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.reports.ReportLine;
import com.gb.ap4.server.reports.ReportLineObject;
import com.gb.ap4.server.reports.ResponseControl;
import com.gb.ap4.server.reports.ResponseDataSet;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ReportSql;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.customreport.CRField;
import com.gb.ap4.types.customreport.CRFilter;
import com.gb.ap4.types.customreport.CRFilterGroup;
import com.gb.ap4.types.customreport.CustomReportCfg;
import com.gb.ap4.types.users.APUTypesTools;

import java.sql.ResultSet;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Command processor for running a custom report; it keeps no instance state, so every value a step
 * needs is passed as a parameter.
 */
public class SBRunCustomReport extends _SBCommandProcessor
{
    static void checkSecurity(SBUser usr, Survey s) throws Exception
    {
        // nothing for the moment
    }

    public int getCommandId()
    {
        return 1004;
    }

    /**
     * Appends its result under rspRoot: either one report element holding a header row and data
     * rows, or, on any exception, a processing-error element in its place.
     */
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
    {
        BxmlElement elRsp = null;
        Hashtable fields = null;
        // data model may be NULL!!!
        DataModel dm = null;

        try
        {
            BxmlElement cfgel = (BxmlElement) cmds.getCommandAttr(cmdIdx, 1009, true); // CUSTOM_REPORT_CFG
            // The configuration supplies the survey id, the time window, the filter groups, the
            // output fields and the date and time output formats that every later step reads.
            CustomReportCfg crc = new CustomReportCfg(cfgel, getStrConversionEnv());

            // prepare response
            elRsp = rspRoot.addChild(391);

            // Headers are read before anything is added to the report, so a database failure here
            // reaches the catch with only the empty report element to remove.
            Vector headers = readHeaders(crc, ct.getSqlServer(), ct);

            // When the survey cannot be read, dm stays null and getSingleMultidata then prints
            // choice ids instead of their texts.
            Survey s = SurveySql.readSurvey(crc.getSurveyId(), 3, ct.getSqlServer(), ct);
            if (s != null)
                dm = s.getDataModel();

            // With no configured fields, fields stays null and convertOneDataSet keeps every
            // entry, while outline writes rows that contain no field elements.
            if (crc.getFieldsCount() != 0)
                fields = crc.getFieldsHt();

            Iterator it = headers.iterator();
            while (it.hasNext())
            {
                PostDataHeader pdh = (PostDataHeader) it.next();
                Vector data = ResponsesSql.readResponsesDataByHeaderId(pdh.getResponseHeaderId(), ct.getSqlServer(), ct);
                // The data sets must be attached to the header before applyFilter runs, because
                // checkDeFields searches them through pdh.findEntries.
                pdh.setResponsesVector(data);
                // This runs before the filter, so filter comparisons and output both see the
                // header in the form this call leaves it.
                ct.getSqlServer().convert2clientData(pdh, getStrConversionEnv(), true);

                // apply filter
                if (applyFilter(pdh, crc, ct.getSqlServer(), ct))
                {
                    // hint: cut sets, that are > 1
                    // hint: create structure of controls
                    Vector topLevel = new Vector();
                    // Fresh collections for each response, so the lines built for one response
                    // never pick up data sets from another.
                    Hashtable forms = new Hashtable();

                    convertToResponseDataSets(data, topLevel, forms, fields);
                    ReportSql.cutEmptyTails(topLevel, ct);

                    // convert returns empty vector for empty input
                    Vector outdata = ReportLine.convertTree2Line(topLevel, pdh.getResponseHeaderId(), pdh.getResponseId());
                    // hint: output of header
                    if (elRsp.getChildCount() == 0)
                        outline(null, elRsp, crc, true, null, pdh, ct.getSqlServer(), ct);

                    // The header row is written only when the report element is still empty, i.e.
                    // before the rows of the first response that passes the filter; if no response
                    // passes, the report has no rows at all.
                    for (int i = 0; i < outdata.size(); i++)
                    {
                        // hint: output of line
                        ReportLine rl = (ReportLine) outdata.elementAt(i);
                        // The header object is passed along so that fields with ids at or below
                        // zero take their values from the response header rather than from the
                        // line.
                        outline(rl, elRsp, crc, false, dm, pdh, ct.getSqlServer(), ct);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // The message is reused both for the server log and for the error element sent back to
            // the client.
            String msg = _T(1) + " : " + ex; // processing error
            ct.error(msg, ex);
            // The partly filled report is detached so the client receives either a complete report
            // or an error, never both.
            if (elRsp != null)
                elRsp.removeFromParent();
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    public String getDescription()
    {
        return "SB command: run custom report";
    }

    /**
     * Loads one PostDataHeader per active response of the configured survey whose creation time or
     * modification time lies strictly between the start and end times; both bounds are exclusive.
     * A response created before the window but modified inside it is still included. Each row also
     * costs two user-name lookups, one for the creator and one for the modifier.
     */
    Vector readHeaders(CustomReportCfg crc, SqlServer serv, LogClient lc) throws Exception
    {
        Vector ret = new Vector();

        String sql = "SELECT AP4_Response.ResponseId, StartTime, EndTime, CreatorUserId, CreationDateTime, CreatorDeviceId, " +
                "ResponseHeaderID,  "
                + "ModificationUserId, ModificationDateTime, ModificationDeviceId, AP4_ResponseHeader.UploadDateTime "
                + "FROM AP4_Response, AP4_ResponseHeader "
                + "where AP4_Response.ResponseId = AP4_ResponseHeader.ResponseId and Active=1 and surveyid=? and (" 
                + "(CreationDateTime>? and CreationDateTime<?) or " 
                + "(ModificationDateTime>? and ModificationDateTime<?))";
        // The same two window bounds are bound twice, once for the creation-time test and once for
        // the modification-time test.
        DBPreparedStatement ps = serv.getPreparedStatement(sql);
        ps.setInt(1, crc.getSurveyId());
        ps.setTimestamp(2, crc.getStartTime());
        ps.setTimestamp(3, crc.getEndTime());
        ps.setTimestamp(4, crc.getStartTime());
        ps.setTimestamp(5, crc.getEndTime());

        ResultSet rs = ps.executeGet();
        while (rs.next())
        {
            // The header is built from column 1 (ResponseId) and column 7 (ResponseHeaderID); the
            // remaining columns are copied field by field below.
            PostDataHeader pdh = new PostDataHeader(rs.getInt(1), rs.getInt(7));
            pdh.setStartTime(CommonSql.getDateTime(2, rs));
            pdh.setEndTime(CommonSql.getDateTime(3, rs));

            pdh.setCreationUserId(rs.getInt(4));
            pdh.setCreationUserName(UserSqls.getUserName(pdh.getCreationUserId(), serv, lc));
            pdh.setCreationTime(CommonSql.getDateTime(5, rs));
            pdh.setCreationDeviceId(rs.getString(6));

            pdh.setModificationUserId(rs.getInt(8));
            pdh.setModificationUserName(UserSqls.getUserName(pdh.getModificationUserId(), serv, lc));
            pdh.setModificationTime(CommonSql.getDateTime(9, rs));
            pdh.setModificationDeviceId(rs.getString(10));
            pdh.setUploadTime(CommonSql.getDateTime(11, rs));

            ret.add(pdh);
        }
        rs.close();
        ps.close();

        return ret;
    }
        
    /*
     * return true if at least one of the filter groups applies
     */
    boolean applyFilter(PostDataHeader pdh, CustomReportCfg crc, SqlServer serv, LogClient lc)
    {
        // A configuration without filter groups accepts every response.
        if (crc.getGroupsCount() == 0)
            return true;

        // Groups are ORed: the first group that accepts the header ends the loop with true.
        for (int i = 0; i < crc.getGroupsCount(); i++)
        {
            CRFilterGroup cfg = crc.getGroup(i);

            // compare pdh and cfg
            boolean flag = true;
            // A group with no filters is skipped rather than counted as a match, so a
            // configuration whose only groups are empty rejects every response.
            if (cfg.getFiltersCount() != 0)
            {
                // check every filter
                boolean oneGroupResult = applyFilter(pdh, cfg, serv, lc);
                if (oneGroupResult)
                    return true; // one group is enough!
            }
        }

        return false; // none of groups applies
    }

    /* 
     * return true only if ALL filters succeed! (AND of all filters)
     */
    boolean applyFilter(PostDataHeader pdh, CRFilterGroup cfg, SqlServer serv, LogClient lc)
    {
        // Filters on system fields are checked at once and the first failure rejects the group.
        // Data-entry filters are collected and checked together afterwards, because they must all
        // be satisfied by one and the same data set.
        Iterator it = cfg.getFiltersIterator();
        Vector entries = null;
        // make fast check over system fields and collect filters for data entries
        Vector defilters = new Vector();
        while (it.hasNext())
        {
            CRFilter flt = (CRFilter) it.next();
            if (flt.isSystemField()) // is this a system field
            {
                // compare system field and filter. If not succeed then return failure
                boolean rc = checkSystemField(pdh, flt, serv, lc);
                if (!rc)
                    return false; // oh ... no success for any of ANDed filters
            }
            else
                defilters.add(flt);
        }

        // Reached only when every system-field filter passed; a group made only of system-field
        // filters is accepted here.
        if (defilters.size() > 0)
        {
            // apply all defilters to pdh collected entries
            boolean rc = checkDeFields(defilters, pdh);
            if (!rc)
                return false;
        }

        return true;
    }

    /**
     * Uses the first filter's field id to find candidate entries in the response, then tests the
     * data set of each candidate against all the filters. For example, with filters on fields 5
     * and 7 and field 5 present in two data sets, the check passes if either set holds a field 5
     * and a field 7 that both satisfy their filters. When field 5 occurs nowhere, the group fails.
     */
    boolean checkDeFields(Vector defilters, PostDataHeader pdh)
    {
        // find set of entries with the id of first field from defilters
        // if no entries then no any of data set satisfies filter
        CRFilter flt = (CRFilter) defilters.elementAt(0);
        Vector entries = pdh.findEntries(flt.getId());
        if (entries.size() == 0)
            return false;

        Iterator it = entries.iterator();
        while (it.hasNext())
        {
            PostDataEntry pde = (PostDataEntry) it.next();
            PostDataSet pds = pde.getDataSet();
            boolean rc = checkOneDataSet(pds, defilters);
            if (rc)
            {
                // ok, we are in the same data set! so can return success
                return true;
            }
        }

        return false;
    }

    /**
     * A data set passes only when it contains an entry for every filter's field id and each
     * entry's value satisfies its filter; a single missing field fails the set.
     */
    boolean checkOneDataSet(PostDataSet pds, Vector defilters)
    {
        Iterator it = defilters.iterator();
        while (it.hasNext())
        {
            CRFilter flt = (CRFilter) it.next();
            // find entry with the filter's field id
            PostDataEntry pde = pds.findEntry(flt.getId());
            if (pde == null)
                // filter fails on this data set
                return false;

            // The value is typed by the entry's own type code, and compareValues uses the same
            // code to pick the comparison, so the cast there matches the object returned here.
            Object value = getDeFieldValue4Filter(pde);
            boolean rc = compareValues(value, pde.getType(), flt);
            if (!rc)
                return false;
        }

        return true;
    }

    /**
     * The comparison is chosen from the runtime class of the system value: DateTime goes to the
     * timestamp comparison (47), String to the string comparison (30), and anything else, such as
     * the Integer ids, to the integer comparison (34).
     */
    boolean checkSystemField(PostDataHeader pdh, CRFilter flt, SqlServer serv, LogClient lc)
    {
        Object value = getSystemFieldValue4Filter(flt.getId(), pdh, serv, lc);
        int type = 30;
        if (value instanceof DateTime)
            type = 47;
        else if (value instanceof String)
            type = 30;
        else
            type = 34;

        return compareValues(value, type, flt);
    }

    /**
     * Each case casts the value to the class that getDeFieldValue4Filter and
     * getSystemFieldValue4Filter return for that code: String, Integer (or null), Double (or null)
     * or DateTime. A type code not listed here makes the filter pass, so such a filter never
     * excludes a response.
     */
    boolean compareValues(Object value, int type, CRFilter flt)
    {
        switch (type)
        {
            case 30:
            case 38:
            case 42:
            case 43:
                return compareStrings((String) value, flt);
            case 34:
                return compareInts((Integer) value, flt);
            case 37:
                return compareDecimals((Double) value, flt);
            case 47:
                return compareTimestamps((DateTime) value, flt);
            case 44:
                return compareDates((DateTime) value, flt);
            case 46:
                return compareTimes((DateTime) value, flt);
        }

        // we support only comparison and all other stuff means success
        return true;
    }

    /**
     * The response value is the left operand, so operation 2 means value greater than filter.
     * Comparison is lexicographic: for example "10" compared with filter "9" gives a negative rc,
     * so operation 4 (less) is true. An unknown operation code passes.
     */
    boolean compareStrings(String value, CRFilter flt)
    {
        int rc = value.compareTo(StrConversionEnv.SCE_CLIENT.getString(flt.getValue()));
        switch (flt.getLogicOperation())
        {
            case 0: return rc == 0;
            case 1: return rc != 0;
            case 2: return rc > 0;
            case 3: return rc >= 0;
            case 4: return rc < 0;
            case 5: return rc <= 0;
        }

        // unknown
        return true;
    }

    /**
     * The filter text is parsed as an int, and rc is the value minus the filter. For example,
     * value 12 with filter "10" gives rc = 2, so operations 1, 2 and 3 pass and 0, 4 and 5 fail.
     * An unparsable filter or a null value (an unparsable entry) fails.
     */
    boolean compareInts(Integer value, CRFilter flt)
    {
        int fltint = 0;
        try
        {
            fltint = Integer.parseInt(StrConversionEnv.SCE_CLIENT.getString(flt.getValue()));
        }
        catch (Exception ex)
        {
            // can't parse filter - no comparison - no success
            return false;
        }

        if (value == null)
            return false; // no value - no comparison - no success
        int rc = value.intValue() - fltint;
        switch (flt.getLogicOperation())
        {
            case 0: return rc == 0;
            case 1: return rc != 0;
            case 2: return rc > 0;
            case 3: return rc >= 0;
            case 4: return rc < 0;
            case 5: return rc <= 0;
        }

        // unknown
        return true;
    }

    /**
     * Same scheme as compareInts but on doubles, so equality (operation 0) holds only for an exact
     * match: 0.1 + 0.2 against a filter of "0.3" gives a nonzero rc.
     */
    boolean compareDecimals(Double value, CRFilter flt)
    {
        double fltint = 0;
        try
        {
            fltint = Double.parseDouble(StrConversionEnv.SCE_CLIENT.getString(flt.getValue()));
        }
        catch (Exception ex)
        {
            // can't parse filter - no comparison - no success
            return false;
        }

        if (value == null)
            return false; // no value - no comparison - no success
        double rc = value.doubleValue() - fltint;
        switch (flt.getLogicOperation())
        {
            case 0: return rc == 0.D;
            case 1: return rc != 0.D;
            case 2: return rc > 0.D;
            case 3: return rc >= 0.D;
            case 4: return rc < 0.D;
            case 5: return rc <= 0.D;
        }

        // unknown
        return true;
    }

    /**
     * The filter value is turned into a DateTime and both sides are compared by their getTime
     * values; if that construction throws, the filter fails.
     */
    boolean compareTimestamps(DateTime value, CRFilter flt)
    {
        long fltdate = 0;
        try
        {
            DateTime dt = new DateTime(flt.getValue());
            fltdate = dt.getTime();
        }
        catch (Exception ex)
        {
            // can't parse filter - no comparison - no success
            return false;
        }

        long rc = value.getTime() - fltdate;
        switch (flt.getLogicOperation())
        {
            case 0: return rc == 0;
            case 1: return rc != 0;
            case 2: return rc > 0;
            case 3: return rc >= 0;
            case 4: return rc < 0;
            case 5: return rc <= 0;
        }

        // unknown
        return true;
    }

    /**
     * Compares the full getTime difference exactly as compareTimestamps does, so the time-of-day
     * part of both values also takes part in the result.
     */
    boolean compareDates(DateTime value, CRFilter flt)
    {
        long fltdate = 0;
        try
        {
            DateTime dt = new DateTime(flt.getValue());
            fltdate = dt.getTime();
        }
        catch (Exception ex)
        {
            // can't parse filter - no comparison - no success
            return false;
        }

        long rc = value.getTime() - fltdate;
        switch (flt.getLogicOperation())
        {
            case 0: return rc == 0;
            case 1: return rc != 0;
            case 2: return rc > 0;
            case 3: return rc >= 0;
            case 4: return rc < 0;
            case 5: return rc <= 0;
        }

        // unknown
        return true;
    }

    /**
     * Also compares the full getTime difference, so the date part of both values takes part in the
     * result as well as the time.
     */
    boolean compareTimes(DateTime value, CRFilter flt)
    {
        long fltdate = 0;
        try
        {
            DateTime dt = new DateTime(flt.getValue());
            fltdate = dt.getTime();
        }
        catch (Exception ex)
        {
            // can't parse filter - no comparison - no success
            return false;
        }

        long rc = value.getTime() - fltdate;
        switch (flt.getLogicOperation())
        {
            case 0: return rc == 0;
            case 1: return rc != 0;
            case 2: return rc > 0;
            case 3: return rc >= 0;
            case 4: return rc < 0;
            case 5: return rc <= 0;
        }

        // unknown
        return true;
    }

    /**
     * Converts each top-level data set of one response; all sets share the same topLevel and forms
     * collections.
     */
    void convertToResponseDataSets(Vector data, Vector topLevel, Hashtable forms, Hashtable fields)
    {
        for (int i = 0; i < data.size(); i++)
        {
            PostDataSet pds = (PostDataSet) data.elementAt(i);
            convertOneDataSet(pds, topLevel, forms, fields);
        }
    }

    /**
     * Creates a ResponseDataSet for this set from its sequence, its parent sequence and its id,
     * adds one control for each kept entry, and then recurses into the child sets, so the
     * traversal is depth-first with parents before children.
     */
    void convertOneDataSet(PostDataSet pds, Vector topLevel, Hashtable forms, Hashtable fields)
    {
        ResponseDataSet rds = new ResponseDataSet(topLevel, forms, pds.getSequence(), pds.getParentSequence(), pds.getId());
        int i;
        for (i = 0; i < pds.getEntriesCount(); i++)
        {
            PostDataEntry pde = pds.getEntries(i);
            // for instance: fetailId->fetailId
            if (fields == null || fields.get(new Integer(pde.getId())) != null)
            {
                // Only the field id, the type and the data are taken from the entry; the other two
                // arguments are set to -1.
                ResponseControl rc = new ResponseControl(-1, pde.getId(), pde.getType(), pde.getData(), -1);
                rds.addControl(rc);
            }
        }

        for (i = 0; i < pds.getSetsCount(); i++)
        {
            PostDataSet child = pds.getSet(i);
            convertOneDataSet(child, topLevel, forms, fields);
        }
    }

    /**
     * Adds one RESPONSE_FIELDS element holding exactly one child per configured field, in
     * configuration order, so every data row lines up with the header row. The header row carries
     * the field names. A data row takes a positive id from the report line and any other id from
     * the response header's system values.
     */
    void outline(ReportLine line, BxmlElement elRsp, CustomReportCfg crc, boolean isHeader, DataModel dm, PostDataHeader pdh, SqlServer serv, LogClient lc)
    {
        BxmlElement fields = elRsp.addChild(660); // RESPONSE_FIELDS
        for (int i = 0; i < crc.getFieldsCount(); i++)
        {
            CRField fld = crc.getField(i);
            if (isHeader)
                fields.addChild(325, fld.getName(), StrConversionEnv.SCE_CLIENT); // fieldname
            else
            {
                byte[] outdata = null;
                if (fld.getId() > 0)
                {
                    ReportLineObject rlo = line.getLineObject(fld.getId());
                    // A field with no object or no control on this line yields an empty cell
                    // rather than breaking the row.
                    if (rlo != null && rlo.getControl() != null)
                        outdata = getOutDataAsText(fld, rlo.getControl(), dm, crc);
                    else
                        outdata = new byte[0];
                    // Types that getOutDataAsText does not handle come back as null and are also
                    // written as empty cells.
                    if (outdata == null)
                        outdata = new byte[0];
                }
                else
                    outdata = StrConversionEnv.SCE_CLIENT.getBytes(getSystemFieldValue(fld.getId(), pdh, serv, crc, lc));
                fields.addChild(325, outdata);
            }
        }
    }

    /**
     * Chooses the rendering by the type configured for the report field, not by the stored entry's
     * type. Listed plain types return the stored bytes unchanged; choice types are translated to
     * texts; 43 prints True only for the exact string "1" and False otherwise; the date and time
     * types are formatted with the configuration's formats; any other type returns null.
     */
    byte[] getOutDataAsText(CRField fld, ResponseControl rc, DataModel dm, CustomReportCfg crc)
    {
        switch (fld.getType())
        {
            case 30:
            case 34:
            case 37:
            case 48:
            case 932:
                return rc.getData().getRealData();
            case 38:
            case 42:
                return StrConversionEnv.SCE_CLIENT.getBytes(getSingleMultidata(StrConversionEnv.SCE_CLIENT.getString(rc.getData().getRealData()), dm));
            case 43:
                String str = StrConversionEnv.SCE_CLIENT.getString(rc.getData().getRealData());
                if (str != null && str.equals("1"))
                    return StrConversionEnv.SCE_CLIENT.getBytes("True");
                else
                    return StrConversionEnv.SCE_CLIENT.getBytes("False");
            case 44:
                return StrConversionEnv.SCE_CLIENT.getBytes(getOutDataAsText_Date(new DateTime(rc.getData().getRealData()), crc));
            case 46:
                return StrConversionEnv.SCE_CLIENT.getBytes(getOutDataAsText_Time(new DateTime(rc.getData().getRealData()), crc));
            case 47:
                return StrConversionEnv.SCE_CLIENT.getBytes(getOutDataAsText_DateTime(new DateTime(rc.getData().getRealData()), crc));
        }

        return null;
    }

    /**
     * An entry without a date yields an empty cell instead of a formatted value.
     */
    String getOutDataAsText_Date(DateTime dt, CustomReportCfg crc)
    {
        if (dt.isNoDate())
            return "";

        return crc.getOutDateFormat().format(dt.getDate());
    }

    /**
     * An entry without a time yields an empty cell; otherwise the configured time format is
     * applied to the value's Date.
     */
    String getOutDataAsText_Time(DateTime dt, CustomReportCfg crc)
    {
        if (dt.isNoTime())
            return "";

        return crc.getOutTimeFormat().format(dt.getDate());
    }

    /**
     * An entry without a date-time yields an empty cell; otherwise the configured date-time format
     * is applied.
     */
    String getOutDataAsText_DateTime(DateTime dt, CustomReportCfg crc)
    {
        if (dt.isNoDateTime())
            return "";

        return crc.getOutDateTimeFormat().format(dt.getDate());
    }

    /**
     * Splits the answer into choice ids and joins their display texts with ", ". A token that is
     * not an integer, or an id the data model does not know (or any id when dm is null), is
     * written as is. For example, tokens "3" and "x", with the model mapping 3 to "Yes", give
     * "Yes, x". Null or empty input gives "".
     */
    String getSingleMultidata(String idsStr, DataModel dm)
    {
        StringBuffer sb = new StringBuffer();
        if (idsStr != null && idsStr.length() != 0)
        {
            Vector ids = APUTypesTools.parseMultiSingleChoiceAnswers(idsStr);
            Iterator it = ids.iterator();
            while (it.hasNext())
            {
                if (sb.length() != 0)
                    sb.append(", ");

                String tmp = (String) it.next();
                int id;
                try
                {
                    id = Integer.parseInt(tmp);
                }
                catch (Exception ex)
                {
                    sb.append(tmp);
                    continue;
                }

                DataEntry dmde = null;
                if (dm != null)
                    dmde = dm.getDataEntryById(id);
                if (dmde != null)
                    sb.append(dmde.getText());
                else
                    sb.append(tmp);
            }

            return sb.toString();
        }

        return "";
    }

    String getSystemFieldValue(int id, PostDataHeader pdh, SqlServer serv, CustomReportCfg crc, LogClient lc)
    {
        // Returned for any id not handled below, so an unknown system field prints as an empty
        // cell.
        String ret = "";

        switch (id)
        {
            case -2: // created by
                // A failed user-name lookup prints an empty cell instead of aborting the whole
                // report.
                try
                {
                    return UserSqls.getUserName(pdh.getCreationUserId(), serv, lc);
                }
                catch (java.lang.Exception ex)
                {
                    return ""; /// hint: fake
                }
            case -3: // created on
                // The date cases use the configuration's date-time output format and print an
                // empty cell when the header holds no value.
                if (pdh.getCreationTime().isNoDateTime())
                    return "";
                return crc.getOutDateTimeFormat().format(new Date(pdh.getCreationTime().getTime()));
            case -4: // modified by
                try
                {
                    return UserSqls.getUserName(pdh.getModificationUserId(), serv, lc);
                }
                catch (java.lang.Exception ex)
                {
                    return ""; /// hint: fake
                }
            case -5: // modified on
                if (pdh.getModificationTime().isNoDateTime())
                    return "";
                return crc.getOutDateTimeFormat().format(new Date(pdh.getModificationTime().getTime()));
            case -6: // start date
                if (pdh.getStartTime().isNoDateTime())
                    return "";
                return crc.getOutDateTimeFormat().format(new Date(pdh.getStartTime().getTime()));
            case -7: // finish date
                if (pdh.getEndTime().isNoDateTime())
                    return "";
                return crc.getOutDateTimeFormat().format(new Date(pdh.getEndTime().getTime()));
            case -8: // creation device
                return pdh.getCreationDeviceId();
            case -9: // modification device
                // The modification device is suppressed when the modification user id is -1, so
                // the device column stays empty for responses that were never modified.
                if (pdh.getModificationUserId() == -1) // there is no guarantee, that modification data is not-null !!!
                    return "";
                return pdh.getModificationDeviceId();
            case -10: // server upload time
                if (pdh.getUploadTime().isNoDateTime())
                    return "";
                return crc.getOutDateTimeFormat().format(new Date(pdh.getUploadTime().getTime()));
            case -11: // response id
                return "" + pdh.getResponseId();
            case -12: // response header id
                return "" + pdh.getResponseHeaderId();
        }

        return ret;
    }

    /**
     * Returns typed values for filtering: String for user names and devices, DateTime for times,
     * and Integer for the two ids. Unlike getSystemFieldValue, the time cases are wrapped without
     * an isNoDateTime check, so a filter compares against whatever getTime returns. An unknown id
     * yields "", which checkSystemField then compares as a string.
     */
    Object getSystemFieldValue4Filter(int id, PostDataHeader pdh, SqlServer serv, LogClient lc)
    {
        switch (id)
        {
            case -2: // created by
                try
                {
                    return UserSqls.getUserName(pdh.getCreationUserId(), serv, lc);
                }
                catch (java.lang.Exception ex)
                {
                    return ""; /// hint: fake
                }
            case -3: // created on
                return new DateTime(pdh.getCreationTime().getTime());
            case -4: // modified by
                try
                {
                    return UserSqls.getUserName(pdh.getModificationUserId(), serv, lc);
                }
                catch (java.lang.Exception ex)
                {
                    return ""; /// hint: fake
                }
            case -5: // modified on
                return new DateTime(pdh.getModificationTime().getTime());
            case -6: // start date
                return new DateTime(pdh.getStartTime().getTime());
            case -7: // finish date
                return new DateTime(pdh.getEndTime().getTime());
            case -8: // creation device
                return pdh.getCreationDeviceId();
            case -9: // modification device
                if (pdh.getModificationUserId() == -1) // there is no guarantee, that modification data is not-null !!!
                    return "";
                return pdh.getModificationDeviceId();
            case -10: // server upload time
                return new DateTime(pdh.getUploadTime().getTime());
            case -11: // response id
                return new Integer(pdh.getResponseId());
            case -12: // response header id
                return new Integer(pdh.getResponseHeaderId());
        }

        return "";
    }

    /**
     * Decodes an entry's bytes into the object its type code calls for. Unparsable numbers become
     * null, which compareInts and compareDecimals treat as a failed filter. Other types return "",
     * which compareValues lets pass without casting.
     */
    Object getDeFieldValue4Filter(PostDataEntry pde)
    {
        switch (pde.getType())
        {
            case 30:
            case 38:
            case 42:
            case 43:
                return StrConversionEnv.SCE_CLIENT.getString(pde.getData());
            case 34:
                try
                {
                    return Integer.valueOf(StrConversionEnv.SCE_CLIENT.getString(pde.getData()));
                }
                catch (Exception ex)
                {
                    return null;
                }
            case 37:
                try
                {
                    return Double.valueOf(StrConversionEnv.SCE_CLIENT.getString(pde.getData()));
                }
                catch (Exception ex)
                {
                    return null;
                }
            case 47:
                return new DateTime(pde.getData());
            case 44:
                return new DateTime(pde.getData());
            case 46:
                return new DateTime(pde.getData());
        }
        return "";
    }
}
