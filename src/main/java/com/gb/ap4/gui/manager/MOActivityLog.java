/*
 * Activity-log node of a server that turns a response element into a list of ActivityLogItem rows
 * and three id-to-name tables for users, clients and surveys. Each call to update replaces all
 * four collections, so earlier data is discarded. Each item keeps a reference to its log so that
 * toVector can resolve ids to names when it builds a table row. Session logs are returned as raw
 * bytes, or as text that is first decompressed when the bytes start with the zip signature.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.types.DateTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.ZipInputStream;

public class MOActivityLog extends MOServerAttribute {
	/**
	 * @param server - main server object
	 */
	public MOActivityLog(MOServer server) {
		super(server);
	}
	/**
	 * Fills the panel id, tree text and icons that the MOAttribute getters return.
	 */
	protected void init() {
		x_rightPanelId = "ActivityLog";
		x_treeText = "Activity Log";
		x_panelIcon = GuiUtil.loadImage("pic48x48/data_scroll.png");
		x_treeIcon = GuiUtil.loadImage("pic24x24/data_scroll.png");
	}

	/**
	 * If the tag is not 844, every collection ends up empty, but the node is still marked
	 * refreshed.
	 */
	public void update(BxmlElement respond){
		x_logItems = new Vector<ActivityLogItem>();
		x_users = new Hashtable<Integer,String>();
		x_clients = new Hashtable<Integer,String>();
		x_surveys = new Hashtable<Integer,String>();
		if(respond.getTagId() == 844){
			Iterator it = respond.getChildIterator();
			while(it.hasNext()){
				BxmlElement e = (BxmlElement) it.next();
				if(e.getTagId() == 845)
					x_logItems.add(new ActivityLogItem(e,StrConversionEnv.SCE_CLIENT,this));
				else if(e.getTagId() == 133 || e.getTagId() == 863 || e.getTagId() == 100){
					int id = e.getElementDataAsInteger(84, 0, StrConversionEnv.SCE_CLIENT);
					String name = e.getElementDataAsString(85, 0, StrConversionEnv.SCE_CLIENT);
					switch(e.getTagId()){
					case 133:
						x_users.put(new Integer(id), name);
						break;
					case 100:
						x_surveys.put(new Integer(id), name);
						break;
					case 863:
						x_clients.put(new Integer(id), name);
						break;
					}
					
				}
			}
		}
		setRefreshed(true);
	}
	public static String[] getTableFields(){
		return xs_tableFields;
	}
	public Vector getLogItems(){ return x_logItems; }
	/**
	 * idx must be within the current item list; otherwise Vector.get throws.
	 */
	public ActivityLogItem getLogItem(int idx){
		return (ActivityLogItem) x_logItems.get(idx);
	}
	
	public String getUserName(int userId) {
		return getName(x_users,userId);
	}
	
	public String getClientName(int clientId) {
		return getName(x_clients,clientId);
	}
	
	public String getSurveyName(int surveyId) {
		return getName(x_surveys,surveyId);
	}
	/**
	 * An id of -1, or one not in the table, gives "". Otherwise id 7 named "admin" gives "admin
	 * (7)".
	 */
	private String getName(Hashtable hash, int id) {
		if(id == -1)
			return "";
		if(hash.containsKey(new Integer(id)) == false)
			return "";
		return (String) hash.get(new Integer(id)) + " ("+ Integer.toString(id) + ")";
	}
	
	/**
	 * Missing or empty data, and any IOException, yield "Session Log is Empty." Zipped data is
	 * copied in 1024-byte chunks from the first entry and then converted with the client string
	 * environment.
	 */
	public String getSessionLogString(int idx){
		int rd = 0;
		int pos = 0;
		byte[] buf = new byte[1024];
		try {
			byte[]rawData = getSessionLog(idx);
			if(rawData == null || rawData.length <= 0)
				return "Session Log is Empty.";
			if(isInflated(rawData)){
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ByteArrayInputStream bis = new ByteArrayInputStream(rawData);
				ZipInputStream zis = new ZipInputStream(bis);
				if(zis.available() == 1){
					zis.getNextEntry();
					while((rd = zis.read(buf)) > 0 ){
						bos.write(buf, 0, rd);
						pos +=rd;
					}
					
				}
				zis.read(rawData);
				zis.closeEntry();
				zis.close();
				bos.close();
				
				return StrConversionEnv.SCE_CLIENT.getString(bos.toByteArray());
			}else{
				return StrConversionEnv.SCE_CLIENT.getString(rawData);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "Session Log is Empty.";
	}
	
	/**
	 * Data shorter than the signature cannot match. Otherwise only the leading bytes are compared,
	 * one by one.
	 */
	private boolean isInflated(byte[]rawData){
		if(rawData.length < ZipSignature.length)
			return false;
		for(int i =0; i<ZipSignature.length;i++){
			if(rawData[i] != ZipSignature[i])
				return false;
		}
		return true;
	}
	
	public byte[] getSessionLog(int n) {
		ActivityLogItem item = getLogItem(n);
		if(item != null)
			return item.getSessionLog();
		return null;
	}
	/**
	 * One log row, built from a single element. If the tag is not 845, the fields keep their
	 * defaults of 0 and null.
	 */
	public class ActivityLogItem{
		public ActivityLogItem(BxmlElement e, StrConversionEnv env, MOActivityLog activityLog) {
			x_activityLog = activityLog;
			buildFromBxml(e,env);
		}
		/**
		 * The 17 values appear in the same order as xs_tableFields, so any reordering must change
		 * both. Null strings become "", ids are resolved to names through the owning log, and
		 * codes are turned into tag names by BxmlC.
		 */
		public Vector toVector(){
			Vector res = new Vector();
			res.add(new Date(x_activityDate.getTime()));
			res.add(x_serverIp != null ? x_serverIp : "");
			res.add(x_sourceIp != null ? x_sourceIp : "");
			res.add(new Integer(x_clientThreadId));
			res.add(x_deviceId != null ? x_deviceId : "");
			res.add(x_clientVersion != null ? x_clientVersion : "");
			res.add(new Integer(x_incomingDataSize));
			res.add(x_activityLog.getUserName(x_userId));
			res.add(x_activityLog.getClientName(x_clientId));
			res.add(x_activityLog.getSurveyName(x_surveyId));
			res.add(getIdString(x_objectId));
			res.add(x_objectType != -1 ? BxmlC.getTag(x_objectType):"");
			res.add(BxmlC.getTag(x_actionCode));
			res.add(BxmlC.getTag(x_resultCode));
			res.add(new Integer(x_outgoingDataSize));
			res.add(new Integer(x_processingTime));
			res.add(x_activityAttribute != null ? x_activityAttribute:"");
			return res;
		}
		
		/**
		 * -1 means no object and shows as an empty cell; any other id is boxed so the column holds
		 * a number.
		 */
		private Object getIdString(int id){
			if(id != -1)
				return new Integer(id);
			return new String("");
		}
		public void buildFromBxml(BxmlElement e, StrConversionEnv env){
			if(e.getTagId() == 845){
				x_id = e.getElementDataAsInteger(84, 0, env);
				x_activityDate = new DateTime(e.getElement(846, 0).getDataAsBinary());
				x_serverIp = e.getElementDataAsString(847,0,env);
				x_sourceIp = e.getElementDataAsString(848,0,env);
				x_clientThreadId = e.getElementDataAsInteger(849,0,env);
				x_deviceId = e.getElementDataAsString(4,0,env);
				x_clientVersion = e.getElementDataAsString(850,0,env);
				x_incomingDataSize = e.getElementDataAsInteger(851,0,env);
				x_userId = e.getElementDataAsInteger(134,0,env);
				x_clientId = e.getElementDataAsInteger(135,0,env);
				x_surveyId = e.getElementDataAsInteger(72,0,env);
				x_objectId = e.getElementDataAsInteger(465,0,env);
				x_objectType = e.getElementDataAsInteger(472,0,env);
				x_actionCode = e.getElementDataAsInteger(852,0,env);
				x_resultCode = e.getElementDataAsInteger(853,0,env);
				x_outgoingDataSize = e.getElementDataAsInteger(854,0,env);
				x_processingTime = e.getElementDataAsInteger(855,0,env);
				x_activityAttribute = e.getElementDataAsString(856,0,env);
				// Kept as raw bytes; getSessionLogString decides later whether to decompress them.
				x_sessionLog = e.getElementData(886,0);
			}
		}
		public int getActionCode() {
			return x_actionCode;
		}
		public String getActivityAttribute() {
			return x_activityAttribute;
		}
		public DateTime getActivityDate() {
			return x_activityDate;
		}
		public int getClientId(){
			return x_clientId;
		}
		public int getClientThreadId() {
			return x_clientThreadId;
		}
		public String getClientVersion() {
			return x_clientVersion;
		}
		public String getDeviceId() {
			return x_deviceId;
		}
		public int getId() {
			return x_id;
		}
		public int getIncomingDataSize() {
			return x_incomingDataSize;
		}
		public int getObjectId() {
			return x_objectId;
		}
		public int getObjectType() {
			return x_objectType;
		}
		public int getOutgoingDataSize() {
			return x_outgoingDataSize;
		}
		public int getProcessingTime() {
			return x_processingTime;
		}
		public int getResultCode() {
			return x_resultCode;
		}
		public String getServerIp() {
			return x_serverIp;
		}
		public String getSourceIp() {
			return x_sourceIp;
		}
		public int getSurveyId() {
			return x_surveyId;
		}
		public int getUserId() {
			return x_userId;
		}
		
		public byte[] getSessionLog(){ 	return x_sessionLog; }
		private int x_id;
		private DateTime x_activityDate;
		private String x_serverIp;
		private String x_sourceIp;
		private int x_clientThreadId;
		private String x_deviceId;
		private String x_clientVersion;
		private int x_incomingDataSize;
		private int x_userId;
		private int x_clientId;
		private int x_surveyId;
		private int x_objectId;
		private int x_objectType;
		private int x_actionCode;
		private int x_resultCode;
		private int x_outgoingDataSize;
		private int x_processingTime;
		private String x_activityAttribute;
		private byte[] x_sessionLog;
		private MOActivityLog x_activityLog;
	}
	
	/**
	 * These are empty collections so the getters work before the first update.
	 */
	private Vector x_logItems = new Vector();
	/**
	 * Column names in the order that ActivityLogItem.toVector fills each row.
	 */
	private static String[] xs_tableFields = {
		"ActivityDate",
		"ServerIp",
		"SourceIp",
		"ClientThreadId",
		"DeviceId",
		"ClientVersion",
		"IncomingDataSize",
		"UserId",
		"ClientId",
		"SurveyId",
		"ObjectId",
		"ObjectType",
		"ActionCode",
		"ResultCode",
		"OutgoingDataSize",
		"ProcessingTime",
		"ActivityAttribute"
	};
	private Hashtable x_users = new Hashtable();
	private Hashtable x_clients = new Hashtable();
	private Hashtable x_surveys = new Hashtable();
	private static int[] ZipSignature = {0x50, 0x4b, 0x03};
}
