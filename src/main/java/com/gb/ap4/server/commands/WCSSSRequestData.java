/*
 * Returns one chunk of a file from the configured SSS folder. The file name, offset and size are
 * read from the command, written to the activity log, and passed to readData. The bytes it returns
 * become the data of a child element in the reply. No database connection is needed, and any
 * failure becomes a processing error element with code 220.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.ServerException;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

import java.io.File;
import java.io.FileInputStream;

public class WCSSSRequestData extends _WCCommandProcessor {

	
	@Override
	public int getCommandId() {
		return (542);
	}

	/**
	 * The command only reads a file from disk.
	 */
	@Override
	public boolean isDbConnectionRequired() {
		return false;
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
		try {
			String fileName = cmds.getCommandAttrAsString(cmdIdx, 537, getStrConversionEnv(), true);
			int offset = cmds.getCommandAttrAsInt(cmdIdx, 538, getStrConversionEnv(), true);
			int size = cmds.getCommandAttrAsInt(cmdIdx, 125, getStrConversionEnv(), true);
			al.setActivityAttribute(fileName+" OFFS="+offset+" SIZE="+size);
			byte []data = readData(ct.getConfig(), fileName, offset, size);
			BxmlElement rsp = rspRoot.addChild(541).addChild(68);
			rsp.setData(data);
		}catch(Exception ex){
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex); 
			rspRoot.addChild(
				CommandsUtil.createProcessingErrorBxml(220,msg,ex, ct, getStrConversionEnv()));
		}
	}

	byte[] readData(ServerConfig cfg, String fileName, int offset, int size) throws ServerException{
		File f = new File(fileName);
		byte [] tmpdata = new byte[size];
		// The file must exist, and its normalized absolute path must lie under the normalized SSS
		// folder. For example, "sss/../x.dat" normalizes to a path outside that folder and is
		// rejected with code 539.
		if (!f.exists() || !f.toPath().toAbsolutePath().normalize().startsWith(new File(cfg.getSssFolderName()).toPath().toAbsolutePath().normalize()))
			throw new ServerException(fileName, 539);
		try {
			FileInputStream fis = new FileInputStream(f);
			fis.skip(offset);
			// A single read may return fewer bytes than requested, so the result is trimmed to
			// actualSize. For example, a 100-byte file read at offset 90 with size 50 yields 10
			// bytes.
			int actualSize = fis.read(tmpdata);
			byte[] ret = new byte[actualSize];
			System.arraycopy(tmpdata, 0, ret, 0, actualSize);
			fis.close();
			return (ret);
		}catch(Exception ex){
			// Any failure while reading is rethrown with code 543 and keeps the original message.
			throw new ServerException(ex.getMessage(), 543);
		}
	}
	
	
	@Override
	public String getDescription() {
		return ("WC command: load SSS request result data");
	}

}
