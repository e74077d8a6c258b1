/*
 * Handles command 592, which runs a search over the surveys listed for the user and replies with
 * element 593 holding the result groups. The search object comes from attribute 580. getSurveyList
 * turns the comma-separated id string from SurveySql into a list of Integers. process reads each
 * survey, searches it, and adds only non-empty result groups. A survey that fails to read is
 * skipped. Any other failure replies with error element 220 instead of 593.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.search.Search;
import com.gb.ap4.common.search.SearchObject;
import com.gb.ap4.common.search.SearchResultGroup;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.types.Survey;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class SBSearch extends _SBCommandProcessor
{
    @Override
    public int getCommandId()
    {
        return 592;
    }

    @Override
    public void process( final SBUser usr,
                         final BxmlElement rspRoot,
                         final HttpPacketCommand cmds,
                         final int cmdIdx,
                         final ClientThread ct,
            final ActivityLog al )
    {
        // The container reaches the response only if the whole loop completes.
        BxmlElement sro = new BxmlElement(593); 
        try
        {
            //1. read data      
            SearchObject so = new SearchObject((BxmlElement)cmds.getCommandAttr(cmdIdx, 580, true));                       
            // One Search instance is reused for every survey, and each result group is read right
            // after that survey's performSearch call.
            Search search = new Search(so);
            Vector sids = getSurveyList(usr, ct );
            Iterator it = sids.iterator();
            while (it.hasNext()) {
                int surveyId = (Integer) it.next();
                Survey s;
                try {
                    s = SurveySql.readSurvey( surveyId, 0, ct.getSqlServer(), ct );   
                } catch (Exception ex){   // a survey that can't be read is logged and skipped
                    ct.error( _T(1) + " : " + ex.getMessage());
                    continue;
                }
                  
                //3. search 
                search.performSearch( s, 2 );  
                SearchResultGroup srg = search.getResultGroup();
                // Surveys with no hits add nothing to the reply.
                if ( (srg.getSearchResultsCount()==0) ) continue;
                sro.addChild( srg.getBxml( getStrConversionEnv() ) );
            }
            
            rspRoot.addChild( sro );
            
            
        }//try
        catch (Exception ex)
        {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(
                    220,
                    msg, ex, ct, getStrConversionEnv() ) );
        }//catch
    }
    
    //make a list of surveys 
    Vector getSurveyList(final SBUser usr, final ClientThread ct) throws Exception{
        Hashtable res = new Hashtable();         
        Vector ret = new Vector();      
        
        //1. read from database surveys, made by this client
        String surveyIds = SurveySql.getSurveyList4Search(usr, ct.getSqlServer(), ct);
        // Tokens that are not integers are skipped, for example "12,x,7" gives [12, 7].
        // StringTokenizer also skips empty tokens, so "12,,7" gives the same list.
        StringTokenizer st = new StringTokenizer(surveyIds,",");
        while(st.hasMoreTokens()){
            int id = 0;
            try{
                id = Integer.parseInt(st.nextToken());
            }catch(Exception ex){continue;}
            // The ids are stored as Integer objects, which matches the cast in process.
            ret.add(new Integer(id)); 
        }
        
        return ret;
    }

    void checkSecurity( final SBUser usr, int surveyId ) throws Exception
    {
    }

    @Override
    public String getDescription()
    {
        return "SB command: search";
    }
}
