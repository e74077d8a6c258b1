package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.PUProduct;
import com.gb.ap4.server.common.PUProductFile;
import com.gb.ap4.server.common.SBUser;

import java.util.Iterator;

/**
 * Command checks for product updates on server. Sends the available update when the server holds
 * the product at another version than the client's, otherwise OK.
 */

public class SBCheckForUpdates extends _SBCommandProcessor {

    public SBCheckForUpdates() {
    }

    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {

        try {
            // GET ARGUMENTS AND LOCATE PRODUCT ORDER

            String productName = cmds.getCommandAttrAsString(cmdIdx, 714, getStrConversionEnv(), true);
            String productRevision = cmds.getCommandAttrAsString(cmdIdx, 715, getStrConversionEnv(), true);
            PUProduct availProduct = ct.getConfig().getUpdateProductsWork().getAvailableProduct(productName);
            if (availProduct != null && !availProduct.getVersion().equals(productRevision))
            {
                // UPDATE FOUND. SEND THE PRODUCT, ITS VERSION AND ITS FILES

                BxmlElement upd = rspRoot.addChild( 716 );
                upd.addChild( 714, productName, getStrConversionEnv() );
                upd.addChild( 715, availProduct.getVersion(), getStrConversionEnv() );
                BxmlElement files = upd.addChild( 717 );
                for (Iterator it = availProduct.getFilesValues().iterator(); it.hasNext(); )
                {
                    PUProductFile pf = (PUProductFile) it.next();
                    BxmlElement file = files.addChild( 718 );
                    file.addChild( 85, pf.getName(), getStrConversionEnv() );
                    file.addChild( 719, pf.getMd5(), getStrConversionEnv() );
                }
            	return;
            }

            // NO PRODUCT UPDATES FOUND. SEND OK

            ct.log(1, "No updates found.");
            rspRoot.addChild( 720 );
		}
        // ERROR. LOT IT AND RETURN
        catch(Exception ex) {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild( CommandsUtil.createProcessingErrorBxml(
                        220, msg, ex, ct, getStrConversionEnv()) );
        };
	}

    @Override
    public int getCommandId() {
        return 795;
    }

    /**
    	Command description as text.
    */

    @Override
    public String getDescription() {
        return "OC command: check for product updaits";
    }
}
