/*
 * Holds one server activity record: connection details such as server and source address, device,
 * client version and incoming size, plus per-command details such as user, object, action and
 * result codes, outgoing size and timing. A record is built in one of three ways: from a
 * ClientThread when handling starts, from a database ResultSet row, or from a BxmlElement. getBxml
 * writes the same fields back under the same numeric element codes that the BxmlElement
 * constructor reads, so the two must change together. init marks unset numbers with -1 and unset
 * text with empty strings. clearCommandSpecificInfo resets only the per-command group, so the
 * connection fields survive between commands.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.CommonSql;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DateTime;

import java.sql.ResultSet;

public class ActivityLog
{
 /**
  * These fields are package-private, so classes in this package may assign them directly and skip
  * setters such as setClientVersion, which turns null into an empty string.
  */
 int          x_id;
 long         x_activityDate;
 String       x_serverIp;
 String       x_sourceIp;
 String       x_deviceId;
 String       x_clientVersion;
 int          x_incomingDataSize;
 int          x_clientThreadId;

 /**
  * These two fields are private and reached only through accessors. setDeviceInfo keeps device
  * info non-null, and the upload time holds -1 when it is unset or could not be read.
  */
 private String x_deviceInfo;
 private long   x_uploadDateTime;

 /**
  * Per-command fields: clearCommandSpecificInfo resets this group and the next one to -1 or empty
  * text.
  */
 int          x_userId;
 int          x_clientId;
 int          x_surveyId;
 int          x_objectId;
 int          x_objectType;

 int          x_actionCode;
 int          x_resultCode;
 int          x_outgoingDataSize;
 int          x_processingTime;
 String       x_activityAttribute;
 byte[]       x_sessionLog;

 public ActivityLog(ClientThread ct)
 {
   // this() runs init first, so every field not assigned below starts at its -1 or empty default.
   this();

   x_activityDate = ct.getStartTime();
   // Takes the address at index 0 of the configured server addresses.
   x_serverIp = ct.getConfig().getMyIp(0);
   x_clientThreadId = ct.x_myId;
 }

 /**
  * Does not call init; every field is assigned from a column of the row, so these column names
  * must match the query that produced it.
  */
 public ActivityLog(ResultSet rs)
 {
   setId(CommonSql.getInt(rs,"id"));
   setActivityDate(CommonSql.getDateTimeAsLong(rs,"ActivityDate"));
   setServerIp(CommonSql.getString(rs,"ServerIp"));
   setSourceIp(CommonSql.getString(rs,"SourceIp"));
   setClientThreadId(CommonSql.getInt(rs,"ClientThreadId"));
   setDeviceId(CommonSql.getString(rs,"DeviceId"));
   setClientVersion(CommonSql.getString(rs,"ClientVersion"));
   setIncomingDataSize(CommonSql.getInt(rs,"IncomingDataSize"));
   setUserId(CommonSql.getInt(rs,"UserId"));
   setClientId(CommonSql.getInt(rs,"ClientId"));
   setSurveyId(CommonSql.getInt(rs,"SurveyId"));
   setObjectId(CommonSql.getInt(rs,"ObjectId"));
   setObjectType(CommonSql.getInt(rs,"ObjectType"));
   setActionCode(CommonSql.getInt(rs,"ActionCode"));
   setResultCode(CommonSql.getInt(rs,"ResultCode"));
   setOutgoingDataSize(CommonSql.getInt(rs,"OutgoingDataSize"));
   setProcessingTime(CommonSql.getInt(rs,"ProcessingTime"));
   setActivityAttribute(CommonSql.getString(rs,"ActivityAttribute"));

   setDeviceInfo(CommonSql.getString(rs,"DeviceInfo"));
   setSessionLog(CommonSql.getBytes(rs,"SessionLog"));
   // If reading UploadDateTime throws anything at all, the field falls back to -1, the same unset
   // marker that init uses.
   try
   {
     setUploadDateTime(CommonSql.getDateTimeAsLong(rs,"UploadDateTime"));
   }
   catch (Throwable ex)
   {
     setUploadDateTime(-1);
   }
 }

/**
 * Reads each field from the child with the given numeric code at index 0, using env for text and
 * number conversion. init is not called, so every value comes from the element itself.
 */
public ActivityLog(BxmlElement el, StrConversionEnv env)
{
  
  x_id                     = el.getElementDataAsInteger    ( 84           , 0, env);
  // The activity date arrives as raw DateTime bytes rather than through env, and getTime turns it
  // into a long; this reverses the getBytesData call in getBxml.
  x_activityDate           = (new DateTime(
                             el.getElementData(846         , 0))).getTime();
  x_serverIp               = el.getElementDataAsString     ( 847    , 0, env);
  x_sourceIp               = el.getElementDataAsString     ( 848    , 0, env);
  x_clientThreadId         = el.getElementDataAsInteger    ( 849    , 0, env);
  x_deviceId               = el.getElementDataAsString     ( 4                 , 0, env);
  x_clientVersion          = el.getElementDataAsString     ( 850   , 0, env);
  x_incomingDataSize       = el.getElementDataAsInteger    ( 851   , 0, env);
  x_userId                 = el.getElementDataAsInteger    ( 134                   , 0, env);
  x_clientId               = el.getElementDataAsInteger    ( 135                 , 0, env);
  x_surveyId               = el.getElementDataAsInteger    ( 72                 , 0, env);
  x_objectId               = el.getElementDataAsInteger    ( 465                 , 0, env);
  x_objectType             = el.getElementDataAsInteger    ( 472               , 0, env);
  x_actionCode             = el.getElementDataAsInteger    ( 852      , 0, env);
  x_resultCode             = el.getElementDataAsInteger    ( 853      , 0, env);
  x_outgoingDataSize       = el.getElementDataAsInteger    ( 854, 0, env);
  x_processingTime         = el.getElementDataAsInteger    ( 855   , 0, env);
  x_activityAttribute      = el.getElementDataAsString     ( 856, 0, env);
  // getBxml writes this child only when includeSessionLog is true.
  x_sessionLog             = el.getElementData             ( 886       , 0);

  x_uploadDateTime         = el.getElementDataAsLong( 572, 0, env);

  // Goes through setDeviceInfo, so a null result is stored as an empty string.
  setDeviceInfo(
     el.getElementDataAsString(94, 0, env) );
}

/**
 * Appends every field as a child of li, or of a new element with code 845 when li is null, and
 * returns that element. When an existing element is passed in, these children are added after
 * whatever it already holds.
 */
public BxmlElement getBxml(BxmlElement li, StrConversionEnv env, boolean includeSessionLog)
{
  if(li == null) li = new BxmlElement(845);

  li.addChild(84           , getId(), env);
  // The long activity date is wrapped in DateTime and written as its bytes, which matches how the
  // BxmlElement constructor reads it back.
  li.addChild(846         , (new DateTime(getActivityDate())).getBytesData());
  li.addChild(847    , getServerIp(), env);
  li.addChild(848    , getSourceIp(), env);
  li.addChild(849    , getClientThreadId(), env);
  li.addChild(4                 , getDeviceId(), env);
  li.addChild(850   , getClientVersion(), env);
  li.addChild(851   , getIncomingDataSize(), env);
  li.addChild(134                   , getUserId(), env);
  li.addChild(135                 , getClientId(), env);
  li.addChild(72                 , getSurveyId(), env);
  li.addChild(465                 , getObjectId(), env);
  li.addChild(472               , getObjectType(), env);
  li.addChild(852      , getActionCode(), env);
  li.addChild(853      , getResultCode(), env);
  li.addChild(854, getOutgoingDataSize(), env);
  li.addChild(855   , getProcessingTime(), env);
  li.addChild(856, getActivityAttribute(), env);

  li.addChild(94  , getDeviceInfo(), env);
  li.addChild(572, getUploadDateTime(), env);

  // The session log is the only optional child; it is left out when includeSessionLog is false.
  if(includeSessionLog)
  {
    li.addChild(886      , getSessionLog());
  }
  return li;
}


 /**
  * Used by the ClientThread constructor and by clone, so both start from the init defaults.
  */
 private ActivityLog()
 {
   init();
 }

 public int   getClientThreadId()                { return x_clientThreadId;  }
 public void  setClientThreadId(int val)         { x_clientThreadId = val;   }

 public int   getId()                            { return  x_id;                        }
 public void  setId(int val)                     { x_id = val;                          }

 public long getActivityDate()                    { return x_activityDate;                 }
 public void setActivityDate(long val)            { x_activityDate = val;                  }

 public String getServerIp()                     { return x_serverIp;                   }
 public void  setServerIp(String val)            { x_serverIp = val;                    }

 public String getSourceIp()                     { return x_sourceIp;                   }
 public void  setSourceIp(String val)            { x_sourceIp = val;                    }

 public String getDeviceId()                     { return x_deviceId;                   }
 public void   setDeviceId(String val)           { x_deviceId = val;                    }

 public String getClientVersion()                  { return x_clientVersion;                }
 public void   setClientVersion(String ver)
 {
   x_clientVersion = ver;
   // Normalising null to an empty string keeps the value safe for clone, which copies it with new
   // String.
   if(x_clientVersion == null) x_clientVersion = "";
 }

 public int    getUserId()                      { return x_userId;                     }
 public void   setUserId(int val)               { x_userId = val;                      }

 public int    getClientId()                    { return x_clientId;                   }
 public void   setClientId(int val)             { x_clientId = val;                    }

 public int    getSurveyId()                    { return x_surveyId;                   }
 public void   setSurveyId(int val)             { x_surveyId = val;                    }

 public int    getObjectId()                    { return x_objectId;                   }
 public void   setObjectId(int val)             { x_objectId = val;                    }

 public int    getObjectType()                  { return x_objectType;                 }
 public void   setObjectType(int val)           { x_objectType = val;                  }

 public void   setObject(int type, int id)
 {
   setObjectType(type);
   setObjectId(id);
 }

 public int    getActionCode()                  { return x_actionCode;                 }
 public void   setActionCode(int val)           { x_actionCode = val;                  }

 public int    getResultCode()                  { return x_resultCode;                 }
 public void   setResultCode(int val)           { x_resultCode = val;                  }

 public int    getIncomingDataSize()            { return x_incomingDataSize;           }
 public void   setIncomingDataSize(int val)     { x_incomingDataSize = val;            }

 public int    getOutgoingDataSize()            { return x_outgoingDataSize;           }
 public void   setOutgoingDataSize(int val)     { x_outgoingDataSize = val;            }

 public int    getProcessingTime()              { return x_processingTime;             }
 public void   setProcessingTime(int val)       { x_processingTime = val;              }

 public String getActivityAttribute()           { return x_activityAttribute;          }
 public void   setActivityAttribute(String val) { x_activityAttribute = val;            }

 public void   setSessionLog(byte[] data) { x_sessionLog = data; }
 public byte[] getSessionLog()            { return x_sessionLog; }


 public String getDeviceInfo()          { return x_deviceInfo; }
 /**
  * Every constructor sets device info either through init or through this setter, and the field is
  * private, so getDeviceInfo never returns null.
  */
 public void   setDeviceInfo(String dinfo)
 {
   x_deviceInfo = dinfo;
   if(x_deviceInfo == null) x_deviceInfo = "";
 }

 /**
  * -1 marks an unknown upload time; it is set by init or by a failed read in the ResultSet
  * constructor.
  */
 public void   setUploadDateTime(long val) { x_uploadDateTime = val; }
 public long   getUploadDateTime()         { return x_uploadDateTime; }

 @Override
 public String toString()
 {
   // Produces one line of name=value pairs separated by two spaces, with text values in single
   // quotes. The session log and the upload time are not included.
   String ret = "";
   ret += "  x_id="     +x_id;
   ret += "  x_activityDate="     +x_activityDate;
   ret += "  x_serverIp='"        +x_serverIp+"'";
   ret += "  x_sourceIp='"        +x_sourceIp+"'";
   ret += "  x_deviceId='"        +x_deviceId+"'";
   ret += "  x_clientVersion='"     +x_clientVersion+"'";

   ret += "  x_incomingDataSize=" + x_incomingDataSize;

   ret += "  x_clientThreadId=" +x_clientThreadId;
   ret += "  x_userId=" + x_userId;
   ret += "  x_clientId=" +x_clientId;
   ret += "  x_surveyId=" +x_surveyId;
   ret += "  x_objectId=" +x_objectId;
   ret += "  x_objectType=" +x_objectType;
   ret += "  x_actionCode=" +x_actionCode;
   ret += "  x_resultCode=" + x_resultCode;
   ret += "  x_outgoingDataSize=" + x_outgoingDataSize;
   ret += "  x_processingTime=" + x_processingTime;
   ret += "  x_activityAttribute='"        +x_activityAttribute+"'";

   ret += "  x_deviceInfo='" + x_deviceInfo + "'";

   return ret;
 }


 /**
  * Resets every field: numbers to -1, text to empty strings and the session log to null. It is
  * public, so it can also blank an existing record before reuse.
  */
 public void init()
 {
  x_id = -1;
  x_activityDate = -1;
  x_serverIp  = "";
  x_sourceIp  = "";
  x_deviceId  = "";
  x_clientVersion = "";
  x_incomingDataSize = -1;
  x_clientThreadId = -1;
  x_userId = -1;
  x_clientId = -1;
  x_surveyId = -1;
  x_objectId = -1;
  x_objectType = -1;
  x_actionCode = -1;
  x_resultCode = -1;
  x_outgoingDataSize = -1;
  x_processingTime = -1;
  x_activityAttribute = "";

  x_deviceInfo = "";

  x_sessionLog = null;
  x_uploadDateTime = -1;
 }

// Resets the per-command fields; connection-level fields are kept.
public void clearCommandSpecificInfo()
{
  // Kept by this reset: id, activity date, both addresses, device id and info, client version,
  // incoming size, thread id, upload time and session log.
  x_userId = -1;
  x_clientId = -1;
  x_surveyId = -1;
  x_objectId = -1;
  x_objectType = -1;

  x_actionCode = -1;
  x_resultCode = -1;
  x_outgoingDataSize = -1;
  x_processingTime = -1;
  x_activityAttribute = "";

}

 @Override
 public Object clone()
 {
   // Builds a fresh record through the private constructor, so init defaults apply to anything not
   // copied, then copies fields one by one. The strings are duplicated with new String, which
   // throws NullPointerException if any copied string field is null.
   ActivityLog ret = new ActivityLog();

   ret.x_id  = x_id;
   ret.x_activityDate  = x_activityDate;

   ret.x_serverIp  = new String(x_serverIp);
   ret.x_sourceIp  = new String(x_sourceIp);
   ret.x_deviceId  = new String(x_deviceId);
   ret.x_clientVersion = new String(x_clientVersion);

   ret.x_incomingDataSize = x_incomingDataSize;
   ret.x_clientThreadId = x_clientThreadId;

   ret.x_userId = x_userId;
   ret.x_clientId = x_clientId;
   ret.x_surveyId = x_surveyId;
   ret.x_objectId = x_objectId;
   ret.x_objectType = x_objectType;

   ret.x_actionCode = x_actionCode;
   ret.x_resultCode = x_resultCode;
   ret.x_outgoingDataSize = x_outgoingDataSize;
   ret.x_processingTime = x_processingTime;
   ret.x_activityAttribute = new String(x_activityAttribute);

   // Device info cannot be null here, because every path sets it through init or setDeviceInfo, so
   // this copy does not throw.
   ret.setDeviceInfo(new String(
      getDeviceInfo()));
   ret.setUploadDateTime(
      getUploadDateTime());

   return ret;
 }

// The archive timestamp is the activity date; curTime is not used.
public long getTimestampForArchive(long curTime)
{
  return getActivityDate();
}


}
