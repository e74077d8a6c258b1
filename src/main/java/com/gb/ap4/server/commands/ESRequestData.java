/*
 * Serves a request for one stored response by reading its id, loading the response header, its
 * data sets and the survey's data model, and writing them under an element tagged 305. The header
 * must be read first, because it supplies the survey id used to load the model. outDataSet walks
 * each set and its child sets recursively. It labels sets and entries with the model's integration
 * name when the model knows the id, and with the raw id otherwise. Entry values go out as text, as
 * Base64, or as a comma-separated list of choice names, chosen by entry type. Exceptions are
 * logged and appended to rspRoot as a processing error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.Base64;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.postdata.PostDataSet;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.DataModel;
import com.gb.ap4.types.DataSet;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.users.APUTypesTools;

import java.util.Iterator;
import java.util.Vector;

public class ESRequestData extends _ESCommandProcessor
{
    public int getCommandId() {return 0x205;}

    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        DataModel dm = null;
        try
        {
            // The final true makes the attribute required. The id is passed to the activity log
            // before any database read, so it is set even when a later step throws.
            int responseId = cmds.getCommandAttrAsInt(cmdIdx,208,
                getStrConversionEnv(),true);
            al.setObject(313,responseId);
            PostDataHeader pdh = ResponsesSql.getResponseHeaderByResponseId(responseId,ct.getSqlServer(),ct);
            Vector allData = ResponsesSql.readResponsesDataByResponseId(responseId,ct.getSqlServer(),ct);
            Survey s = SurveySql.readSurvey(pdh.getSurveyId(),4,
                ct.getSqlServer(),ct);
            // When the survey is missing, this throws before element 305 is added, so the reply
            // holds only the error element.
            if ( s == null )
                throw new Exception(_T(14) + " Id=" + pdh.getSurveyId());

            // dm is used only for name lookups. Each helper checks it for null and falls back to
            // raw ids.
            dm = s.getDataModel();
            BxmlElement el = rspRoot.addChild(305);
            el.addChild(208,responseId,getStrConversionEnv());

            for ( Iterator it = allData.iterator(); it.hasNext(); )
            {
                PostDataSet pds =(PostDataSet)it.next();
                // Each set goes through convert2clientData with the command's conversion
                // environment before it is written.
                ct.getSqlServer().convert2clientData(pds,getStrConversionEnv(),true);
                outDataSet(pds,el,dm);
            }
        }
        catch(Exception ex)
        {
            String msg = _T(1) + " : " + ex;
            ct.error(msg,ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220,msg,ex,ct,
                getStrConversionEnv()));
        }
    }

    public String getDescription()
    {
        return "ExternalSync command: request data";
    }

    void outDataSet(PostDataSet pds, BxmlElement el, DataModel dm)
    {
        DataSet dstmp = null;
        // el is rebound to the new set element, so the label, sequence, entries and child sets all
        // nest inside it rather than in the caller's parent.
        el = el.addChild(82);
        if ( dm != null )
            dstmp = dm.getDataSetById(pds.getId());
        if ( dstmp != null )
        {
            el.addChild(84,dstmp.getIntegrationName(),getStrConversionEnv());
        }
        else
            el.addChild(84,pds.getId(),getStrConversionEnv());
        // The set's sequence is written alongside its label, so sets that share an id stay
        // distinguishable.
        el.addChild(315,pds.getSequence(),getStrConversionEnv());

        BxmlElement entries = el.addChild(86);
        for ( Iterator it = pds.getEntriesIterator(); it.hasNext(); )
        {
            PostDataEntry de = (PostDataEntry)it.next();
            BxmlElement entry = entries.addChild(87);
            DataEntry dmde = null;
            if ( dm != null )
                dmde = dm.getDataEntryById(de.getId());
            if ( dmde != null )
            {
                entry.addChild(84,dmde.getIntegrationName(),getStrConversionEnv());
            }
            else
                entry.addChild(84,de.getId(),getStrConversionEnv());
            // The entry type picks the encoding. Type 30 goes to addTextData. Types 38 and 42
            // become a joined list of choice names. Types 44, 46, 47, 48 and 932 are sent as
            // Base64 under tag 525. Any other type falls to the default branch.
            switch(de.getType())
            {
                case 30:
                    addTextData(de,dm,entry);
                break;
                case 38:
                case 42:
                    entry.addChild(68,getSingleMultidata(de,dm),getStrConversionEnv());
                    break;
                case 44:
                case 46:
                case 47:
                case 48:
                case 932:
                    entry.addChild(525, Base64.byteArrayToBase64(de.getData()),
                        getStrConversionEnv());
                break;
                default:
                    // Other types pass the stored bytes directly to addChild under tag 68, without
                    // the string conversion environment.
                    entry.addChild(68,de.getData());
                    break;
            }
        }
        // The child-set container is always added, so a set without children still gets an empty
        // element tagged 92.
        BxmlElement ds = el.addChild(92);
        for ( Iterator it = pds.getSetsIterator(); it.hasNext(); )
        {
            // Recursion follows the tree given by getSetsIterator, so the output nesting depth
            // equals the data nesting depth.
            outDataSet((PostDataSet)it.next(),ds,dm);
        }
    }

    /**
     * Null or empty data yields an empty tag 68. Otherwise the bytes are decoded to a string and
     * scanned. For example, "a<b" is written escaped under tag 68, while "a\nb" contains 0x0A and
     * is sent as Base64 under tag 525. Base64 encodes the original bytes, not the decoded string.
     */
    void addTextData(PostDataEntry de, DataModel dm, BxmlElement entry)
    {
        boolean requiredEncoding = false;
        byte[] data = de.getData();
        if ( data == null || data.length == 0 )
        {
            entry.addChild(68);
        }
        else
        {
            String txt = getStrConversionEnv().getString(data);
            // control characters force Base64 output
            for ( int i=0; i < txt.length(); i++ )
            {
                char c = txt.charAt(i);
                if ( c < 0x20 )
                {
                    requiredEncoding = true;
                    break;
                }
            }
            if ( requiredEncoding )
                entry.addChild(525, Base64.byteArrayToBase64(data),
                    getStrConversionEnv());
            else
                entry.addChild(68, StrUtil.escapeXml(txt),getStrConversionEnv());
        }
    }

    /**
     * Builds a readable list from a choice answer. The answer is split into tokens by
     * APUTypesTools. Each numeric token whose id the model knows is replaced by that entry's
     * integration name; non-numeric tokens and unknown ids are kept as they are. Tokens are joined
     * with ", ". Example: tokens "12", "x", "99", where only 12 is known and named "Red", give
     * "Red, x, 99". Null or empty data gives "".
     */
    String getSingleMultidata(PostDataEntry de, DataModel dm)
    {
        StringBuffer sb = new StringBuffer();
        byte[] data = de.getData();
        if ( data == null || data.length == 0 )
        {
            return "";
        }
        String strdata = getStrConversionEnv().getString(data);
        Vector ids = APUTypesTools.parseMultiSingleChoiceAnswers(strdata);
        for ( Iterator it = ids.iterator(); it.hasNext(); )
        {
            // The separator is written before the token is examined, so the continue in the catch
            // still leaves the list correctly separated.
            if ( sb.length() != 0 )
            {
                sb.append(", ");
            }
            String tmp = (String)it.next();
            int id;
            try
            {
                id = Integer.parseInt(tmp);
            }
            catch(Exception ex)
            {
                sb.append(tmp);
                continue;
            }
            DataEntry dmde = null;
            if ( dm != null )
            {
                dmde = dm.getDataEntryById(id);
            }
            if ( dmde != null )
            {
                sb.append(dmde.getIntegrationName());
            }
            else
                sb.append(tmp);
        }
        return sb.toString();
    }
}
