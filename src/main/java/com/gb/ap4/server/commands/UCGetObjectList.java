/*
 * Builds the reply to a client's request for the objects it should synchronize: visible surveys,
 * their associated responses, and the table-variable projects with the number of rows each client
 * must download. process either hands the whole request to the MPOS handler for clients in that
 * mode, or walks the survey/response path and then one of two table-variable paths, chosen by
 * device type and server config. Row counts per project live in a static cache of TVInfo objects
 * shared by all requests. A project is told to reload its whole image by setting its modified time
 * to a fixed marker date.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.Version;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.config.TableVariableThresholds;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.reports.ReportRequestHeader;
import com.gb.ap4.server.reports.ReportResultHeader;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.server.sqls.ReportSql;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.server.sqls.TableVariableSql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.FilterField;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.ProjectProperties;
import com.gb.ap4.types.Survey;
import com.gb.ap4.types.TypesConstant;
import com.gb.framework.base.GBException;
import com.gb.framework.db.HibernateHelper;
import com.gb.framework.syncserver.CommandInfo;
import com.gb.modules.mpos.syncserver.handlers.MposUCGetObjectList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class UCGetObjectList extends _UCCommandProcessor
{
  
  /**
   * Static, so shared by all instances and client threads; maps project id to its TVInfo. It is
   * emptied as a whole by getTVInfoFromCache, checkCacheSize and clearTVInfoCashe rather than
   * evicted entry by entry.
   */
  private static final Hashtable<Integer, TVInfo> xs_tvinfoCache = new Hashtable<Integer, TVInfo>();
  
  /**
   * Limit on project entries; a cache miss that finds more than this many entries clears the cache
   * before adding the new one.
   */
  static final int xs_maxProjectsInTvinfoCache = 1000;

  /**
   * Limit on the total number of cached row-count entries across all projects, checked by
   * checkCacheSize after each non-MPOS request that succeeds.
   */
  static final int xs_maxValuesInCache = 100000;
  
  /**
   * Per-instance counter behind getLocalUniqId, giving each dynamic profile report run its own
   * report id.
   */
  int x_localUniqId = 0;
  
  /**
   * Modified time written into a project to ask the client for a full reload of its table image;
   * checkProjectRecords2DownloadAndPurged builds an equal DateTime itself.
   */
  static final DateTime FAKE_TIMESTANP_FOR_RELOAD = new DateTime(1971, 9, 16, 7, 55, 0, 0);

	public UCGetObjectList()
	{

	}	

	@Override
	public int getCommandId()
	{ 
		return 201;
	}

  /**
   * Runs the request through MposUCGetObjectList instead of the normal path. Only GBException is
   * turned into an error element; the Hibernate session is closed in every case, including when
   * another exception propagates to the caller.
   */
  private void processMposMode(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
  {
    try
    {
      CommandInfo ci = new CommandInfo(cmds.getCommand(cmdIdx).getCommandBxmlElement());
      MposUCGetObjectList mp = new MposUCGetObjectList();
      mp.processBefore(ci, getRequestContext(usr, ct.getDeviceId()));
      rspRoot.addChild(ci.getResponseBxml());
    }
    catch(GBException ex)
    {
      String msg = _T(1)+" : "+ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
    }
    finally
    {
      HibernateHelper.closeSession();
    }  
  }
  
	/**
	 Main body of a command processor

	 <P>
	 */
	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
	{		
		// The MPOS check comes before checkSecurity and before any parsing, so clients in that
		// mode never reach the code below.
		if(ServerConfig.getInstance().isMposModeClient(usr.getClientId()))
		{
		  ct.debug("ClientId="+usr.getClientId()+" :::  MPOS mode is on");
		  processMposMode(usr, rspRoot, cmds, cmdIdx, ct, al);
		  return;
		}
		StrConversionEnv env = usr.getUsedStrConversion();
		try
		{

			checkSecurity(usr);

			// The optional project list sent by the client gives, per table-variable project, the
			// max timestamp it already holds; an absent list yields an empty map, so every project
			// counts as new to the client.
			BxmlElement projects = (BxmlElement)cmds.getCommandAttr(cmdIdx, 840, false);
			Hashtable<Integer, Long> existingTvs = parseExistingTvList(projects);
			
			// Last successful sync time reported by the client; used to decide whether rows
			// physically deleted since then force a reload.
			long lastGoodSyncTimestamp = cmds.getCommandAttrAsLong(cmdIdx, 859, getStrConversionEnv(), false);
			
			BxmlElement respond = new BxmlElement(205);
			
			respond.addChild(136, Version.getVersion(), getStrConversionEnv());
			
			// Device types 1017 and 1045 get no survey or response lists; 1045 also takes the
			// no-row-count path below.
			if(ct.getDeviceType() != 1017 && ct.getDeviceType() != 1045)
			{
			  getSurveysAndRecordsList(usr, ct, respond, env);
			}
			else
			{
			  ct.log(4, "Skip survey/response activity for this device type : "+ BxmlC.getTag(ct.getDeviceType()));
			}

			// The no-row-count path only lists projects, skipping every cache and row-count query,
			// so no download count is sent.
			if(ct.getDeviceType() == 1045 || ServerConfig.getInstance().isSkipRowCountOnGetObjectList())
			{
			  getTableVariableListNoRowCount(usr, ct, respond, env, existingTvs, lastGoodSyncTimestamp);
			}
			else
			{
			  getTableVariableList(usr, ct, respond, env, existingTvs, lastGoodSyncTimestamp);
			}
			
			respond.addChild(usr.getBxml(getStrConversionEnv()));
			rspRoot.addChild(respond);
			// Runs after the reply is built, so the size includes the entries this request just
			// added.
			checkCacheSize(ct);
			return;
		}
		catch(Exception ex)
		{
			// Any exception above replaces the reply with a single error element; respond is
			// attached to rspRoot only on success, so nothing partial is sent.
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, env));
			return;
		}
	}

  /**
   * Sums the cached row-count entries of all projects and clears the whole cache as soon as the
   * running total passes xs_maxValuesInCache, for example on reaching 100001 midway through. It
   * iterates a snapshot of the values rather than the live table view.
   */
  private void checkCacheSize(ClientThread ct)
  {
    int cnt = 0;
    Iterator<TVInfo> it = new Vector<TVInfo>(xs_tvinfoCache.values()).iterator();
    while(it.hasNext())
    {
      TVInfo ti = it.next();
      cnt += ti.x_rowCount.size();
      if(cnt > xs_maxValuesInCache)
      {
        xs_tvinfoCache.clear();
        ct.debug("TV counters cache size : "+cnt+". Cache cleared.");
        return;
      }
    }
    ct.debug("TV counters cache size : "+cnt);
  }

  /**
   * Lists each project of type 819 read for the user, with no row counts and no reload decisions.
   */
  void getTableVariableListNoRowCount(SBUser usr, ClientThread ct, BxmlElement respond, StrConversionEnv env, Hashtable<Integer, Long> existingTvs, long lastGoodSyncTimestamp) throws Exception
	{
		BxmlElement projectsel = respond.addChild(840);

		Vector v = ProjectsSql.readProjectHeaders(usr.getUserId(), true, true, ct.getSqlServer(), ct);

		for(int i=0; i<v.size(); i++)
		{
			Project p = (Project)v.elementAt(i);
			if(p.getType() == 819)
			{
				projectsel.addChild(p.getBxml(getStrConversionEnv()));
			}
		}
	}
	
	/**
	 * Lists the surveys the user may execute, then the responses tied to them. surveysHt maps each
	 * listed survey id to 1 when getSurveyList4Execute put it among the data-sync surveys and to 0
	 * otherwise; only surveys mapped to 1 have their responses listed.
	 */
	void getSurveysAndRecordsList(SBUser usr, ClientThread ct, BxmlElement respond, StrConversionEnv env) throws Exception
  {
    Hashtable dataSyncSurveyIds = new Hashtable();
    Hashtable surveysHt = new Hashtable();
    String surveyIds = SurveySql.getSurveyList4Execute(usr, dataSyncSurveyIds, ct.getSqlServer(), ct);

    BxmlElement surveysel = respond.addChild(new BxmlElement(156));

    Vector surveys = SurveySql.getSurveyList(surveyIds, usr, ct.getSqlServer(), ct);

    for(int i=0; i<surveys.size(); i++)
		{
			Survey s = (Survey)surveys.elementAt(i);

			// device type 968 only receives surveys with logic flag 0x20000 set
			if(ct.getDeviceType() == 968
					&& ((s.getLogicFlags() & TypesConstant.LF_SURVEY_BBDEVICELAYOUT_EXISTS) != TypesConstant.LF_SURVEY_BBDEVICELAYOUT_EXISTS))
				continue;

			try
			{
				// A survey failing the per-survey check is left out silently rather than failing
				// the request.
				checkSecurity(usr, s);
			}
			catch(Exception ex)
			{
				continue;
			}
				
			// The creator and modifier fields arrive holding a numeric user id as text and are
			// replaced by the user's name; a non-numeric value throws and fails the whole request.
			if(s.getModifiedBy()!=null && s.getModifiedBy().length() != 0)
				s.setModifiedBy(UserSqls.getUserName(Integer.parseInt(s.getModifiedBy()), ct.getSqlServer(), ct));
			if(s.getCreatedBy()!=null && s.getCreatedBy().length() != 0)
				s.setCreatedBy(UserSqls.getUserName(Integer.parseInt(s.getCreatedBy()), ct.getSqlServer(), ct));		
			
			BxmlElement surv = s.getHeaderBxml(null, env);
			surv.addChild(new BxmlElement(70, s.getName(), env));
			surveysel.addChild(surv);
			
			Integer key = new Integer(s.getId());
			// Skipped surveys never enter surveysHt, so their responses are not listed either.
			surveysHt.put(key, (dataSyncSurveyIds.get(key)==null ? new Integer(0) : new Integer(1)) );
		}
    
    BxmlElement responsesel = respond.addChild(206);

    getAssociatedResponsesList(surveysHt, responsesel, usr, ct.getSqlServer(), ct, env);
	}
	
  /**
   * Collects responses from two sources into responsesel: responses directly associated with the
   * user, then responses picked by the dynamic profile queries of data-sync surveys. The returned
   * table holds each response id once and is shared by both passes, so a response found by both
   * appears only once in the reply.
   */
  public Hashtable getAssociatedResponsesList(Hashtable surveysHt, BxmlElement responsesel, SBUser usr, SqlServer serv, LogClient lc, StrConversionEnv env) throws Exception
  {
    Hashtable responsesHt = new Hashtable();

    Vector v = ResponsesSql.getAssociatedResponses(usr, serv, lc);

    addResponsesInfoToBxml(v, surveysHt, responsesHt, usr, env, responsesel);

    v = ResponsesSql.getAssociatedDynamicProfilesResponses(usr, serv, lc);

    for (int i = 0; i < v.size(); i++)
    {
      // Each entry is a pair: survey id at index 0, query id at index 1.
      int[] ids = (int[]) v.elementAt(i);

      int surveyid = ids[0];
      int queryid = ids[1];
      
      Integer val = (Integer)surveysHt.get(new Integer(surveyid));
      if(val != null && val.intValue() >= 1) 
      {
        addDynamicResponses(queryid, surveyid, surveysHt, responsesHt, usr, env, responsesel, serv, lc);
      }
    }
    return responsesHt;
  }

  /**
   * loads query, executes it and adds responses info to bxml 
   * @param queryId
   * @param surveyId
   * @param surveysHt
   * @param responsesHt
   * @param usr
   * @param env
   * @param responsesel
   * @param serv
   * @param lc
   * @throws Exception
   */
  void addDynamicResponses(int queryId, int surveyId, Hashtable surveysHt, Hashtable responsesHt, SBUser usr, StrConversionEnv env, BxmlElement responsesel, SqlServer serv, LogClient lc) throws Exception
  {
    // The stored query is a binary BXML document whose first element 346 holds the filter. With no
    // filter, or an empty one, every response of the survey is listed; otherwise the filter runs
    // as a tabular report and its result rows give the responses.
    ResizableByteArray rba = ResponsesSql.readDynamicProfileQuerry(queryId, serv, lc);
    BxmlElement el = BxmlElement.parseBinary(rba.getRealData(), 0, rba.getDataSize());
    
    BxmlElement elFilter = el.getElement(346, 0);
    
    if(elFilter == null || elFilter.getChildCount() == 0)
    {
      Vector v = ResponsesSql.getAllResponsesListForSurvey(surveyId, serv, lc);
      addResponsesInfoToBxml(v, surveysHt, responsesHt, usr, env, responsesel);
    }
    else
    {
      ReportRequestHeader rrh = new ReportRequestHeader(surveyId, elFilter, serv);
      // Each report run takes a fresh id from this instance's counter.
      rrh.setReportId(getLocalUniqId());
      Vector v = ReportSql.runInitialTabularReport(rrh, usr, serv, lc);
      Iterator it = v.iterator();
      while(it.hasNext())
      {
        ReportResultHeader reshdr = (ReportResultHeader)it.next();
        Integer rspkey = new Integer(reshdr.getResponseId());
        // Responses already listed by an earlier pass or query are skipped, keeping each response
        // id once in the reply.
        if(responsesHt.get(rspkey) != null) 
        {
          continue;
        }
        // A null responsesel only records the ids without building elements.
        if(responsesel != null)
        {
          el = responsesel.addChild(207);
          el.addChild(208, reshdr.getResponseId(), env);
          el.addChild(72, surveyId, env);
          // A modification time of zero or less is sent as DateTime.NO_DATETIME.
          if(reshdr.getModifiedOn() > 0)
            el.addChild(76, new DateTime(reshdr.getModifiedOn()).getBytesData());
          else
            el.addChild(76, DateTime.NO_DATETIME.getBytesData());
        }
        responsesHt.put(rspkey, rspkey);
      }
    }
  }

  /**
   * adds found responses info to bxml
   * @param v
   * @param surveysHt
   * @param responsesHt
   * @param usr
   * @param env
   * @param responsesel
   */
  void addResponsesInfoToBxml(Vector v, Hashtable surveysHt, Hashtable responsesHt, SBUser usr, StrConversionEnv env, BxmlElement responsesel)
  {
    // Keeps only headers whose survey is marked 1 in surveysHt and adds each response not yet in
    // responsesHt, recording it there so later calls skip it; with a null responsesel only the ids
    // are recorded.
    for (int i = 0; i < v.size(); i++)
    {
      PostDataHeader pdh = (PostDataHeader) v.elementAt(i);

      Integer val = (Integer)surveysHt.get(new Integer(pdh.getSurveyId()));
      if(val != null && val.intValue() >= 1) 
      {
        Integer rspkey = new Integer(pdh.getResponseId());
        if(responsesHt.get(rspkey) == null) 
        {
          if(responsesel != null)
          {
            BxmlElement el = responsesel.addChild(207);
            el.addChild(208, pdh.getResponseId(), env);
            el.addChild(72, pdh.getSurveyId(), env);
            el.addChild(76, pdh.getModificationTime().getBytesData());
          }
          responsesHt.put(rspkey, rspkey);
        }
      }
    }
  }
  
  /**
   * Lists table-variable projects with the rows each client must download, in four steps: gather
   * filter fields and reset entries whose physical delete time changed, reset entries whose max
   * timestamp changed, fill missing unfiltered and filtered totals with as few queries as
   * possible, then choose per project between an incremental count and a full reload. Only
   * projects of type 819 appear in the reply.
   */
  void getTableVariableList(SBUser usr, ClientThread ct, BxmlElement respond, StrConversionEnv env, Hashtable<Integer, Long> existingTvs, long lastGoodSyncTimestamp) throws Exception
	{
	  StringBuffer idssb = new StringBuffer();
	  Hashtable<Integer, TVInfo> tvInfos = new Hashtable<Integer, TVInfo>(); // projectId -> TVInfo
	  Hashtable<Integer, FilterField> effectiveFilterFields = new Hashtable<Integer, FilterField>(); // projectId -> filterField
    Hashtable<Integer, FilterField> replacedFilterFields = new Hashtable<Integer, FilterField>(); // projectId -> filterField      
	  
		BxmlElement projectsel = respond.addChild(840);
		Vector<Project> v = ProjectsSql.readProjectHeaders(usr.getUserId(), true, true, ct.getSqlServer(), ct);

    // collect filter fields and reset cached counts when the last physical delete time changed
		int i;
		for(i=0; i<v.size(); i++) 
    {
      Project p = v.elementAt(i);
      if(p.getType() != 819)
      {
        continue;
      }
      
      // A filter field limits the rows this user sees; when the user also has a replacement for
      // that field name, the project goes into replacedFilterFields and is later forced to reload.
      FilterField ff = ProjectsSql.getFilterField(usr, p, ct.getSqlServer(), ct);
      if(ff != null)
      {
        effectiveFilterFields.put(new Integer(p.getId()), ff);
        
        if(usr.getReplacedFilterField(ff.getFieldName()) != null)
        {
          replacedFilterFields.put(new Integer(p.getId()), ff);
        }
      }
      
      TVInfo tvi = getTVInfoFromCache(p.getId());
      tvInfos.put(new Integer(p.getId()), tvi);
      // A change in the stored delete timestamp means cached counts may include removed rows, so
      // the project's counts are dropped.
      ProjectProperties pp = ProjectsSql.readProjectProperty(p.getUin(), ct.getSqlServer(), ct);
      if(pp != null)
      {
        long maxRemovedTs = pp.getLongProperty("TVLASTDELETED_TIMESTAMP");
        if(maxRemovedTs != tvi.x_lastPhysicalDeleteTime)
        {
          tvi.clearCache();
          tvi.x_lastPhysicalDeleteTime = maxRemovedTs;
        }
      }      
    }
		
		// refresh cached max timestamps and row counts
		if(v.size() > 0)
		{
		  // The id list holds every project read, whatever its type; only type 819 results are
		  // consulted below.
		  idssb = getAssociatedProjectsIds(v);
  		
  		Hashtable<Integer, Long> maxids = TableVariableSql.readTvarsMaxTimestamps(idssb.toString(), ct.getSqlServer(), ct);
  
  		// clear cache if max timestamp was changed
  		for(Project prj : v)
  		{
  		  if(prj.getType() != 819)
        {
          continue;
        }
  		  
  		  Integer key = new Integer(prj.getId()); 
  		  Long maxts = maxids.get(key); 
  		  // A project with no rows gets -1, the value a fresh TVInfo starts with, so an empty
  		  // project keeps its cache.
  		  long maxtsl = maxts == null ? -1 : maxts.longValue();
  		  // The entry exists because the first loop kept the TVInfo from getTVInfoFromCache for
  		  // every project of type 819.
  		  TVInfo ti = tvInfos.get(key);
  		  if(ti.x_maxTimestamp != maxtsl)
  		  {
  		    ti.clearCache();
  		    ti.x_maxTimestamp = maxtsl;
  		  }
  		}
  		
  		// read row counts for projects that don't have row count in cache. Reduce number of TV counter queries
  		idssb = new StringBuffer(); 
  		// Collects ids of projects with no cached unfiltered total, so one query fetches them all.
  		for(Project prj : v)
      {
  		  if(prj.getType() != 819)
        {
          continue;
        }
        Integer key = new Integer(prj.getId());
        TVInfo ti = tvInfos.get(key);
        if(ti.getRowCount() != -1)
        {
          continue;
        }
        
        if(idssb.length() > 0) idssb.append(',');
        idssb.append(String.valueOf(ti.x_projectId));
      }
  		
  		if(idssb.length() > 0) // read and update unfiltered row counts in cache
  		{
  		  Hashtable<Integer, Long> rowcount = TableVariableSql.readTvarsRowcount(idssb.toString(), ct.getSqlServer(), ct);
  		  for(Enumeration<Integer> keys = rowcount.keys(); keys.hasMoreElements(); )
        {
          Integer key = keys.nextElement();
          TVInfo ti = tvInfos.get(key);
          ti.setRowCount(rowcount.get(key).longValue());
        } 
  		}
  		
      ct.log(4, "Reading row counts for TVs with filter fields");
      for(Enumeration<Integer> en  = effectiveFilterFields.keys(); en.hasMoreElements(); )
      {
        Integer key = en.nextElement();
        FilterField ff = effectiveFilterFields.get(key);
        TVInfo ti = tvInfos.get(key);
        // Filtered totals are cached under the filter value with timestamp -1 and read with one
        // query per project; a null filter value maps to the same key as the unfiltered total.
        if(ti.getRowCount(ff.getFieldValue()) != -1)
        {
          continue;
        }
        ct.log(4, "TV ID="+key+". reading row count with filterField='"+ff.getFieldValue()+"'");
        long cnt = TableVariableSql.readTvarsRowcountWithFilterFields(key.intValue(), ff, ct.getSqlServer(), ct);
        ct.log(4, "TV ID="+key+" New count: "+cnt+". Old count was : "+ti.getRowCount());
        ti.setRowCount(cnt, ff.getFieldValue());
      }
      ct.log(4, "Reading row counts for TVs with filter fields - completed");
		}		
		
		for(i=0; i<v.size(); i++)
		{
      Project p = v.elementAt(i);
			// Stays -1 only when the client is ahead of the server; the incremental path turns -1
			// into 0.
			long rowCount2Download = -1;
			if(p.getType() == 819)
			{
        if(!p.isLoadStructure())
        {
          ct.log(4,"Skip loading project with id="+p.getId()+" - flag \"Do not load structure\" is set.");
          continue;
        }
        
        TVInfo tvi = tvInfos.get(new Integer(p.getId()));
				
        // -1 means the client sent no copy of this project.
        long clientsExistingTimestamp = existingTvs.get(p.getId()) == null ? -1 : existingTvs.get(p.getId()).longValue();

        FilterField ff = replacedFilterFields.get(new Integer(p.getId()));

        // if client's project timestamp is greater than the one in server's database, request to reload whole image!  
        if(clientsExistingTimestamp > tvi.x_maxTimestamp)
        {
          // A client ahead of the server, for example holding 900 when the server's max is 800,
          // cannot be updated incrementally, so the project gets the reload marker and no download
          // count is computed.
          ct.log(4, "Requesting to reload TV image for TV with ID="+p.getId()+" - Client's timestamp "+clientsExistingTimestamp+" > existing database's "+tvi.x_maxTimestamp);
          p.setModifiedOn(FAKE_TIMESTANP_FOR_RELOAD);
        }
        else
        {
          // Returns the rows newer than the client's timestamp and may itself set the reload
          // marker when the threshold is met or rows were deleted after the client's last sync.
          rowCount2Download = checkProjectRecords2DownloadAndPurged(p, tvi, existingTvs, ct.getSqlServer(), Server.getInstance().getConfig().getTVThresholdsVector(), effectiveFilterFields, lastGoodSyncTimestamp, ct);
          if(rowCount2Download == -1)
            rowCount2Download = 0;
          
  	      // A replaced filter field forces a reload even when the incremental count is small; its
  	      // element is attached to the project below.
  	      if(ff != null)
  	      {
  	        ct.log(4, "Requesting to reload TV image for TV with ID="+p.getId()+" - replaced filter field founded");
  	        p.setModifiedOn(FAKE_TIMESTANP_FOR_RELOAD);
  	      }          
        }

				BxmlElement el = projectsel.addChild(p.getBxml(getStrConversionEnv()));
				
	      if(ff != null)
	      {
	        el.addChild(ff.getBxmlElement(env));
	      }				
        // Projects without the load-data flag always get 0; others get the count computed above,
        // which is -1 in the client-ahead branch.
        el.addChild(371, (p.isLoadData() ? rowCount2Download : 0), getStrConversionEnv()); // number of records to be downloaded
			}
		}
	}

  /**
   * Returns the shared TVInfo for a project, creating it on a miss. A miss that finds more than
   * xs_maxProjectsInTvinfoCache entries drops them all first, so with 1001 cached projects the
   * next new one leaves the cache holding only itself.
   */
  public static TVInfo getTVInfoFromCache(int tvid)
  {
    int key = new Integer(tvid);

    TVInfo tvi = xs_tvinfoCache.get(key);
    if(tvi == null)
    {
      if(xs_tvinfoCache.size() > xs_maxProjectsInTvinfoCache)
      {
        xs_tvinfoCache.clear();
      }
      tvi = new TVInfo(tvid);
      xs_tvinfoCache.put(key, tvi);
    }
    return tvi;
  }
  
  public static void clearTVInfoCashe()
  {
    xs_tvinfoCache.clear();
  }

  /**
   * Joins all project ids, whatever their type, into a comma-separated list such as "12,15,40".
   */
  StringBuffer getAssociatedProjectsIds(Vector<Project> v)
  {
    StringBuffer ret = new StringBuffer(v.size()*8 + 8);
    for(int i=0; i< v.size(); i++)
    {
      if(i != 0)
      {
        ret.append(',');
      }
      Project p = v.elementAt(i);
      ret.append(String.valueOf(p.getId()));
    }
    return ret;
  }
  
  void checkSecurity(SBUser usr) throws Exception
  {}

	void checkSecurity(SBUser usr, Survey s) throws Exception
	{}

	@Override
	public String getDescription()
	{ 
		return "UC command: get associated object list"; 
	}

  /**
   * Synchronized so concurrent calls on one instance never hand out the same id; ids start at 1.
   */
  public synchronized int getLocalUniqId()
  {
    return ++ x_localUniqId;
  }
  
  /**
   * Maps project id to the max timestamp the client holds, for child elements of type 819 only; a
   * null list gives an empty map.
   */
  Hashtable<Integer, Long> parseExistingTvList(BxmlElement projects)
  {
    Hashtable<Integer, Long> existingTvs = new Hashtable<Integer, Long>();
    if(projects == null)
    {
      return existingTvs;
    }
    
    Iterator it = projects.getChildIterator();
    while(it.hasNext())
    {
      BxmlElement prjel = (BxmlElement)it.next();
      
      int id = prjel.getElementDataAsInteger(84, 0, getStrConversionEnv());
      int type = prjel.getElementDataAsInteger(83, 0, getStrConversionEnv());
      long maxtsval = prjel.getElementDataAsLong(870, 0, getStrConversionEnv()); 
      if(type != 819)
      {
        continue;
      }
      existingTvs.put(new Integer(id), new Long(maxtsval));
    }
    return existingTvs;
  }
  
  /**
   * returns number of rows to download; marks the project for a full reload when the threshold
   * is reached or rows were physically removed after the client's last sync
   * @param p - project being checked
   * @param tvi - tvinfo with project properties
   * @param clientExistingTvs - client's max timestamp
   * @param serv - sql server
   * @param thresholds - row count thresholds
   * @param effectiveFilterFields - per project list with defined filter fields
   * @param lastClientsSyncTime - last successful sync time. Used if there are removed transaction that needs to be reported to a client
   * @param lc - log client 
   * @throws Exception
   */
  public static long checkProjectRecords2DownloadAndPurged(Project p, TVInfo tvi, Hashtable<Integer, Long> clientExistingTvs, SqlServer serv, Vector thresholds, Hashtable<Integer, FilterField> effectiveFilterFields, long lastClientsSyncTime, LogClient lc) throws Exception
  {
    // -1 when the client sent no timestamp; that value selects the same cache key as the project's
    // total, so a client with no copy is told to download the full total and the percent below
    // comes out at 100.
    long clientExistingTs = getLongFromHt(clientExistingTvs, p.getId());
        
    FilterField ff = effectiveFilterFields.get(new Integer(p.getId()));
    
    long rowCount2Download = 0;
    
    int percent = 0;
    // if max timestamp for project is -1, then there is no records in TV yet - skip this step
    if(tvi.x_maxTimestamp != -1)
    {
      // The filter value, or empty when there is none, selects which set of cached counts applies.
      String ffvalue = "";
      if(ff != null && ff.getFieldValue() != null ) 
      {
        ffvalue = ff.getFieldValue();
      }
      // Rows the client must fetch, cached per filter value and client timestamp; on a miss they
      // are queried and stored.
      rowCount2Download = tvi.getRowCount(ffvalue, clientExistingTs);
      if(rowCount2Download == -1)
      {
        rowCount2Download = TableVariableSql.readTvarsRowcountToSynchronize(p.getId(), clientExistingTs, ff, serv, lc);
        tvi.setRowCount(rowCount2Download, ffvalue, clientExistingTs);
      }
      
      // Total for the same filter, filled in by getTableVariableList; if it was never cached it is
      // -1 and the threshold check is skipped.
      long totalRowCount = tvi.getRowCount(ffvalue);
      
      TableVariableThresholds tvt = findThreshold(totalRowCount, thresholds);
      
      if(tvt != null && totalRowCount > 0)
      {
        // Share of the total still to download, computed as a long before the cast: 300 of 1000
        // rows gives 30, which with a threshold of 25 triggers a full reload. The totalRowCount >
        // 0 check keeps this from dividing by zero.
        percent = (int)((rowCount2Download * 100)/ totalRowCount);

        if(percent >= tvt.getThreshold())
        {
          lc.log(4, "Requesting to reload TV image for TV with ID="+p.getId()+". # of rows to DL="+rowCount2Download+". Total Row Count="+totalRowCount+". %="+percent+". Threshold="+tvt.getThreshold()+"%");
          p.setModifiedOn(new DateTime(1971, 9, 16, 7, 55, 0, 0));
          return rowCount2Download;
        }
      }
      
      // Skipped when the server has no recorded delete time or the client sent no last sync time.
      // With deletes at 900 and a last sync at 800 the client may still hold removed rows, so it
      // is told to reload.
      if(tvi.x_lastPhysicalDeleteTime > 0 && lastClientsSyncTime != -1)
      {
        lc.log(4, "ProjectID="+p.getId()+". Server removedTS="+tvi.x_lastPhysicalDeleteTime
                                    +" Client's last synctime="+lastClientsSyncTime);
        if(tvi.x_lastPhysicalDeleteTime > lastClientsSyncTime)
        {
          lc.log(4, "Requesting to reload TV image for TV with ID="+p.getId()+". Client maxTS="+clientExistingTs+" Max. removed TS="+tvi.x_lastPhysicalDeleteTime);
          p.setModifiedOn(new DateTime(1971, 9, 16, 7, 55, 0, 0));
          return rowCount2Download;
        }        
      }
    }
    
    return rowCount2Download;
  }
    
  /**
   * -1 stands for a project absent from the table.
   */
  static long getLongFromHt(Hashtable ht, int projectId)
  {
    Long ts = (Long)ht.get(new Integer(projectId));
    if(ts == null)
    {
      return -1;
    }
    return ts.longValue();
  }
  
  /**
   * Returns the first threshold whose row count is above rowcount, else the last one; null only
   * for an empty vector. With thresholds at 1000 and 10000, a count of 5000 picks the second, and
   * so does 20000.
   */
  static TableVariableThresholds findThreshold(long rowcount, Vector thresholds)
  {
    for(int i=0; i<thresholds.size(); i++)
    {
      TableVariableThresholds ret = (TableVariableThresholds)thresholds.elementAt(i);
      
      if(rowcount < ret.getRowCount())
      {
        return ret;
      }
    }
    
    if(thresholds.size() != 0)
    {
      return (TableVariableThresholds)thresholds.elementAt(thresholds.size() - 1);
    }
    
    return null;
  }
  
  /**
   * Cached state for one project: its max row timestamp, last physical delete time and row counts
   * keyed by filter value and client timestamp. -1 marks a value not yet known; for x_maxTimestamp
   * it also stands for a table with no rows.
   */
  public static class TVInfo
  {
    int x_projectId;
    private long x_lastPhysicalDeleteTime;
    long x_maxTimestamp;
    // ffvalue::clientts -> count
    Hashtable<String, Long> x_rowCount;

    
    public TVInfo(int id)
    {
      x_projectId = id;
      x_rowCount = new Hashtable<String, Long>();
      x_maxTimestamp = -1;
      x_lastPhysicalDeleteTime = -1;
      clearCache();
    }
    
    /**
     * Drops only the row counts; x_maxTimestamp and x_lastPhysicalDeleteTime are left for the
     * caller to update.
     */
    public void clearCache()
    {
      x_rowCount.clear();
    }
    
    /**
     * Unfiltered total, stored under the key "::-1".
     */
    public long getRowCount()
    {
      return getRowCountInternal(getKey(null, -1));
    }
    
    public long getRowCount(long customersTimestamp)
    {
      return getRowCountInternal(getKey(null, customersTimestamp));
    }

    public long getRowCount(String filterField)
    {
      return getRowCountInternal(getKey(filterField, -1));
    }
    
    public long getRowCount(String filterField, long customersTimestamp)
    {
      return getRowCountInternal(getKey(filterField, customersTimestamp));
    }
    
    public void setRowCount(long count)
    {
      setRowCountInternal(getKey(null, -1), count);
    }
    
    public void setRowCount(long count, long customersTimestamp)
    {
      setRowCountInternal(getKey(null, customersTimestamp), count);
    }
    
    public void setRowCount(long count, String filterField)
    {
      setRowCountInternal(getKey(filterField, -1), count);
    }
    
    public void setRowCount(long count, String filterField, long customersTimestamp)
    {
      setRowCountInternal(getKey(filterField, customersTimestamp), count);
    }
    
    private long getRowCountInternal(String key)
    {
      Long val = x_rowCount.get(key);
      // -1 marks a count that has not been cached.
      return val == null ? -1 : val.longValue();
    }
    
    private void setRowCountInternal(String key, long count)
    {
      x_rowCount.put(key, new Long(count));
    }    
    
    /**
     * Builds keys such as "EAST::500" for the count to sync for a client at 500 under filter EAST,
     * or "::-1" for the unfiltered total; null and empty filters share a key.
     */
    private String getKey(String filterField, long customerTimestamp)
    {
      if(filterField == null)
      {
        filterField = "";
      }
      return filterField+"::"+customerTimestamp;
    }

    public long getMaxTimestamp()
    {
      return x_maxTimestamp;
    }

    public void setMaxTimestamp(long maxTimestamp)
    {
      this.x_maxTimestamp = maxTimestamp;
    }
  }
  
}
