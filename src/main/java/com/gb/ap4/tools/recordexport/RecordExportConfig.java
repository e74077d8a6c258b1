/*
 * Holds source and destination connection settings plus a device id, persisted by Java
 * serialization to a fixed file in the working directory. read loads that file or falls back to
 * defaults, and save writes a given instance back to the same file.
 */
package com.gb.ap4.tools.recordexport;

import com.gb.ap4.common.util.Util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RecordExportConfig implements Serializable
{
	static final String CFGNAME = "RecordExportConfig.cfg";
	
	String		x_deviceId;
	
	String		x_srcIp;
	String		x_srcPort;
	String		x_srcUsername;
	String		x_srcPwd;
	String		x_srcSurveyId;
	String		x_srcRecordId;
	
	String		x_dstIp;
	String		x_dstPort;
	String		x_dstUsername;
	String		x_dstPwd;
	String		x_dstSurveyId;
	
	/**
	 * Every string starts empty rather than null; only the device id gets a generated value.
	 */
	void initDefault()
	{
		x_srcIp = x_srcPort = x_srcUsername = x_srcPwd = x_srcSurveyId = x_srcRecordId = "";
		x_dstIp = x_dstPort = x_dstUsername = x_dstPwd = x_dstSurveyId = "";
		x_deviceId = Util.createDeviceId("CMDTEST");
	}
	
	/**
	 * Any exception, such as a missing file or a class that no longer matches the stored form,
	 * yields a fresh default instance, so a first run starts from defaults.
	 */
	public static RecordExportConfig read()
	{
		RecordExportConfig ret = null;
		try {
			ObjectInputStream ois=new ObjectInputStream(new FileInputStream(CFGNAME));
			ret = (RecordExportConfig) ois.readObject();
			ois.close();
			return ret;
		}
		catch (Exception ex) {
			ret = new RecordExportConfig();
			ret.initDefault();
			return ret;
		}
	}
	
	/**
	 * Overwrites the file each time; exceptions are caught and dropped, so the caller gets no
	 * signal when writing fails.
	 */
	public static void save(RecordExportConfig cfg)
	{
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(CFGNAME));
			oos.writeObject(cfg);
			oos.close();
		} catch (Exception ex) {
		}
	}
	
	
}
