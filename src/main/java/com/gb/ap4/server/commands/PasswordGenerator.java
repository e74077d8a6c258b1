/*
 * Generates a new session password and sends it to the client in encrypted form. PasswordsSqls
 * creates the password for the sending device's id. The configured user authentication module
 * decides whether element 916 is added after it. The command needs a database connection and
 * accepts only connection type 1. It runs without authentication, so the caller is replaced by an
 * empty SBUser, and strings use the client conversion environment. Any Throwable, including an
 * Error, is answered with error element 219 instead of propagating.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.CommandProcessor;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.PasswordsSqls;

/**
 * This command generates and returns new password to the client in encrypted form.
 */

public class PasswordGenerator extends CommandProcessor {

    public PasswordGenerator() {
    }

    @Override
    public int getCommandId() {
        return 142;
    }

    @Override
    public boolean isDbConnectionRequired() {
        return true;
    }

    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
        byte[] encryptedPwd = null;
        ServerConfig cfg = ct.getServer().getConfig();


        try {
            // GENERATE NEW PASSWORD AND MAKE UP RESPONSE

            encryptedPwd = PasswordsSqls.generateNewPassword(cmds.getSendersDeviceId(), ct.getSqlServer());
            // The password element is added before the authentication module is queried, so if
            // that query throws, the response holds both the password and the error element.
            rspRoot.addChild( new BxmlElement(152, encryptedPwd) );

            // ADD AUTHENTICATION NECESSITY

            if (cfg.getUserAuthenticationModule().isOpenPasswordRequired() ){
                rspRoot.addChild(916);
            }
        }

        // ERROR PROCESSING
        catch(Throwable ex) {
            String msg = _T(1) + " : " + ex;
            // Code 219 and the bare exception message go to the client; the composed text above is
            // not what is sent.
            rspRoot.addChild( CommandsUtil.createProcessingErrorBxml(219, ex.getMessage(), ex, ct, getStrConversionEnv()) );
            return;
        };
    }


    /**
    	Command description as text.
    */

    @Override
    public String getDescription() {
        return "Generate new session password";
    }

    @Override
    public boolean isAllowThisConnectionType(int connectionType){
        return connectionType == 1 ? true : false;
    }

    @Override
    public StrConversionEnv getStrConversionEnv(){ return StrConversionEnv.SCE_CLIENT; }

    /**
	Do nothing. Just return empty user
    */
    @Override
    public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv strSensitivity, ActivityLog al){
        // Returning an empty user skips any user lookup for this command, which pairs with
        // isAuthenticationRequired returning false below.
        return new SBUser("","");
    }

    /**
	Non-authenitaction executor
	*/
    @Override
    public boolean isAuthenticationRequired(){ return false; }
}
