/*
 * Shared login and error-reporting helpers for the command processor base classes. Each login
 * builds an SBUser from packet fields and fills it from configuration or SQL. Failures found in
 * the login steps add an error element from createProcessingErrorBxml to rspRoot and return null;
 * failures in the later user, client and license checks return null without adding one here, and
 * only LicenseException is rethrown. sbUserLogin and ucUserLogin both begin with
 * sbUserLoginInternal. Error elements also carry the thread's user log, packed by
 * addServerLog2OutputPacket.
 */
package com.gb.ap4.server.common;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Zip;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.ServerException;
import com.gb.ap4.server.ServerUser;
import com.gb.ap4.server.UserLogger;
import com.gb.ap4.server.ps.LicenseException;
import com.gb.ap4.server.sqls.DevicesSql;
import com.gb.ap4.server.sqls.PropertiesSql;
import com.gb.ap4.server.sqls.UserSqls;

import java.sql.SQLException;
import java.util.StringTokenizer;

public class CommandsUtil {

    /**
     * Copies the configured rights onto usr when the name and password match. Every failure (null
     * name, null password, unknown user, password mismatch) throws a plain Exception whose message
     * becomes the client-facing error in mcUserLogin.
     */
    private static void getMcUserRights(SBUser usr, HttpPacketCommand cmds, int cmdIdx, StrConversionEnv env, ClientThread ct) throws Exception {
        ServerConfig cfg = ct.getConfig();
        ct.log(3,"UserName="+usr.getUserName());
        if(usr.getUserName() == null)
            throw new Exception("userName is null");

        if(usr.getPwd() == null)
            throw new Exception("userPwd is null");

        ServerUser su = cfg.findUser(usr.getUserName());
        if( su != null){
            if( su.getPassword().equals(usr.getPwd()) ){
                usr.setUserRights(su.getRights());
                return;
            }else
                throw  new Exception("Wrong password");

        }
        throw new Exception("Unable to find user with name='"+usr.getUserName()+"'");

     }


    /**
     * For admin commands the rights must equal exactly 777, so rights 700 fail with "Not enough
     * rights". Any exception is logged at level 1 and turned into a 217 error element.
     */
    public static SBUser mcUserLogin(BxmlElement rspRoot, boolean isAdmin, HttpPacketCommand cmds, int cmdIdx, StrConversionEnv env, ClientThread ct){
        SBUser usr = new SBUser(cmds.getUserName(env), cmds.getUserPassword(env));
        try{
            getMcUserRights(usr, cmds, cmdIdx, env, ct);
            if(!isAdmin)
                return usr;
            if(usr.getUserRights() != 777)
                throw new Exception("Not enough rights to execute this command.");
            return usr;
        } catch (Exception ex){
            ct.log(1, ex.getMessage());
            rspRoot.addChild(createProcessingErrorBxml(217, ex.getMessage(), null, ct, env));
            return null;
        }
    }



    public static SBUser ucUserLogin(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al) {

        // The version string is read with SCE_UTF7, not env, and is used after login to choose the
        // conversion environment.
        String userVersion = cmds.getUserVersionInfo(StrConversionEnv.SCE_UTF7);

        SBUser ret = sbUserLoginInternal(rspRoot,cmds,cmdIdx,ct, false, env, al);
        if(ret == null)
            return null;

        try{
            PropertiesSql.checkUsers(ret, ct);
            PropertiesSql.checkClients(ret, ct);
            PropertiesSql.checkLicenseForDevices(cmds.getSendersDeviceId(), ret, ct);
        } catch (Exception ex){
            // Only license failures escape; any other check failure yields null with no error
            // element added here.
            if(ex instanceof LicenseException)
                throw (LicenseException) ex;
            return null;
        }
        ret.addAdditionalInfo("ADDINFO_VERSION", userVersion);
        // Example: the version "WCX=1;ENC=UTF8" selects whatever environment
        // getConversionEnvironmentFromEncodingNameString maps "UTF8" to, while a string without
        // ENC keeps env.
        ret.setUsedStrConversion(getStrConversionEnvFromVersion(userVersion, env));
        return ret;

    }



    /**
     * Tokens without '=' are skipped, names and values are trimmed, the name is compared
     * case-insensitively, and the first ENC entry wins. A null version returns SCE_UTF7 rather
     * than defaultEnv.
     */
    public static StrConversionEnv getStrConversionEnvFromVersion(String userVersion, StrConversionEnv defaultEnv){
        if(userVersion == null)
            return StrConversionEnv.SCE_UTF7;
        String name, value;

        StringTokenizer st = new StringTokenizer(userVersion, ";");
        while(st.hasMoreTokens()){
            name = st.nextToken().trim();
            int idx = name.indexOf('=');
            if(idx == -1)
                continue;
            value = name.substring(idx+1).trim();
            name =  name.substring(0, idx).trim();
            if(name.equalsIgnoreCase("ENC"))
                return StrConversionEnv.getConversionEnvironmentFromEncodingNameString(value);
        }
        return defaultEnv;
    }


    public static SBUser wcUserLogin(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al) {

        SBUser usr = new SBUser("", "");
        usr.setUserId(cmds.getUserId(env));
        usr.setClientId(cmds.getClientId(env));
        usr.setFilterFieldsFromCommand( cmds.getFilterFields(env) );

        UserSqls.readUserProperties(usr.getUserId(), usr, ct.getSqlServer());
        // The activity log receives the ids even when the login is then rejected below.
        al.setUserId(usr.getUserId());
        al.setClientId(usr.getClientId());
        ct.log(3, "UserId=" + usr.getUserId()+" ClientId="+usr.getClientId());


        // A negative client id is the only rejection in this path; any id of 0 or more passes.
        if(usr.getClientId() < 0){
            String msg = "WC login: ClientId is null";
            ct.log(1, msg);
            rspRoot.addChild(createProcessingErrorBxml(217, msg, null, ct, env));
            return null;
        }

        usr.setIsLoggedIn(true);

        return usr;
    }



    public static SBUser sbUserLogin(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, boolean checkVersion, StrConversionEnv env, ActivityLog al) {
        SBUser ret = sbUserLoginInternal(rspRoot,cmds,cmdIdx,ct, false, env, al);
        if(ret == null)
            return null;

        try{
            PropertiesSql.checkUsers(ret, ct);
            PropertiesSql.checkClients(ret, ct);
            PropertiesSql.checkLicenseForDevices(cmds.getSendersDeviceId(), ret, ct);
        } catch (Exception ex){
            if(ex instanceof LicenseException)
                throw (LicenseException) ex;
            return null;
        }
        return ret;


    }

    /**
     * The activity log gets the version and device info before any validation, so it has them even
     * for failed logins. The ct username is set only after the name is known to be non-null.
     */
    public static SBUser sbUserLoginInternal(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, boolean checkVersion, StrConversionEnv env, ActivityLog al){
        String userName = cmds.getUserName(env);
        String userVersion = cmds.getUserVersionInfo(env);
        String userPwd = cmds.getUserPassword(env);
        String deviceInfo =  cmds.getUserDeviceInfo(env);
        String additionalMsg= "";
        al.setClientVersion(userVersion);
        al.setDeviceInfo(deviceInfo);

        ct.log(3, "UserName="+userName+" Version="+userVersion+" DeviceName='"+cmds.getDeviceName()+"' AppInfo='"+cmds.getAppInfo()+"'");

        if(userName == null){
            String msg = "SB login: userName is null";
            ct.error(msg);
            rspRoot.addChild(createProcessingErrorBxml(217, msg, null, ct,env));
            return null;
        }
        ct.setUsername(userName);

        if(userPwd == null){
            String msg = "SB login: userPwd is null";
            ct.error(msg);
            rspRoot.addChild(createProcessingErrorBxml(217, msg, null, ct, env));
            return null;
        }

        try{
            SBUser usr = new SBUser(userName,userPwd);
            usr.setDeviceInfo(deviceInfo);
            usr.addAdditionalInfo("ADDINFO_VERSION", userVersion);
            usr.setFilterFieldsFromCommand( cmds.getFilterFields(env) );
            UserSqls.sbLogin(usr, ct.getSqlServer(), userName, userPwd, ct);


            UserSqls.readUserProperties(usr.getUserId(), usr, ct.getSqlServer());
            al.setUserId(usr.getUserId());
            al.setClientId(usr.getClientId());


            // Both user and client status must equal 1; otherwise the thrown message is appended
            // to the failure text below.
            if(usr.getStatus() != 1 || usr.getClientStatus() != 1){
                throw new Exception(" User/Client has been suspended.");
            }

            // If usr is not marked logged in, control leaves the try block and reaches the generic
            // failure with an empty additionalMsg.
            if(usr.getIsLoggedIn()){
                try{
                    // A device bookkeeping failure is printed and ignored, so it never blocks an
                    // otherwise successful login.
                    DevicesSql.updateOrInsertDeviceInfo(ct.getDeviceId(), usr.getUserId(), usr.getClientId(), ct.getSqlServer());
                }catch (Throwable ex){
                    ex.printStackTrace();
                }
                return usr;
            }


        } catch (Exception ex){
            // will be created below
            additionalMsg  = " : "+ex.getMessage();
        }

        String msg = "Login failed : userName="+userName+additionalMsg;
        ct.error(msg);
        rspRoot.addChild(createProcessingErrorBxml(217, msg, null, ct, env));
        return null;

    }



    /**
     * For a ServerException, its message, code and unique id replace msg and errorCode. Otherwise
     * a new unique id is taken and logged, so the reply can be matched to the server log. An
     * SQLException forces code 577.
     */
    public static BxmlElement createProcessingErrorBxml(int errorCode, String msg, Throwable ex, ClientThread ct, StrConversionEnv env){
        BxmlElement ret = new BxmlElement(150);
        int exceptionId = -1;

        if(ex != null &&  ex instanceof ServerException) {
            msg = ((ServerException)ex).getMessage();
            errorCode = ((ServerException)ex).getCode();
            exceptionId = ((ServerException)ex).getUniqId();
        } else {
            exceptionId = ServerException.getNextUniqId();
            ct.log(1, ClientThread.ERRMSGID_STR+exceptionId);
        }
        if(ex instanceof SQLException){
            errorCode = 577;
        }

        ret.addChild(new BxmlElement(203, msg, env));
        ret.addChild(new BxmlElement(204, errorCode, env));


        ret.addChild(new BxmlElement(576, exceptionId, env));

        addServerLog2OutputPacket(ret, ct.getUserLog());

        return ret;
    }

    static void addServerLog2OutputPacket(BxmlElement ret, UserLogger ul){
        if(ul == null)
            return;
        try{

            String allmessages = ul.getAllMessages();

            // The buffer is the message length plus 100 bytes. The element is added only for a
            // positive packed size, and any exception is swallowed so the error reply is still
            // returned.
            byte []zippedData = new byte[allmessages.length()+100];

            int zippedSize = Zip.packNoZip(StrUtil.getBytes(allmessages), zippedData, allmessages.length());
            if(zippedSize > 0){
                byte [] zippedData2 = new byte[zippedSize];
                System.arraycopy(zippedData, 0, zippedData2, 0, zippedSize);
                ret.addChild(591, zippedData2);
            }
        } catch (Exception ex){
            // ignore
        }
    }


    public static int getClientVersion(SBUser usr){
        String ver = usr.getAdditionalInfo("ADDINFO_VERSION");
        if(ver == null)
            return -1;
        ver = ver.toUpperCase();
        int idx = ver.indexOf("WEX="); // ex. :'WCX=0.0.0.2;WEX=210'
        if(idx == -1)
            return -1;
        String str = ver.substring(idx+4).trim();
        idx =  str.indexOf(';');
        if(idx != -1)
            str = str.substring(0, idx);
        idx =  str.indexOf(' ');
        if(idx != -1)
            str = str.substring(idx+1);
        try{
            return Integer.parseInt(str);
        } catch (Exception ex){
        }
        return -1;
    }


}
