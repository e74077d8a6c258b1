/*
 * One licensed entry holding an id, info, source IP, creation time and flags, read from and
 * written to a BXML element. The string fields can be stored Blowfish-encrypted under
 * License.LKEY, padded to 8-byte blocks. Setters replace null with an empty value, so every field
 * is non-null after init or the BXML constructor. The disabled flag decides whether
 * LicenseObject.countActiveObject counts the entry.
 */
package com.gb.ap4.server.ps;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.BlowFish;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.types.DateTime;

public class LicenseStorageObject {
	
	public final static int FLAG_NONE = 0;
	public final static int FLAG_DISABLED = 1;

	private String x_id;
	private String x_info;
	private String x_sourceIp;
	private DateTime x_createdOn;
	private int x_flags;

	public LicenseStorageObject() {
		
	}

	public String getId() {
		return x_id;
	}

	public void setId(String val) {
		x_id = val;
		if (x_id==null) {
			x_id = "";
		}
	}

	public String getInfo() {
		return x_info;
	}

	public void setInfo(String val) {
		x_info = val;
		if (x_info==null) {
			x_info = "";
		}
	}

	public String getSourceIp() {
		return x_sourceIp;
	}

	public void setSourceIp(String val) {
		x_sourceIp = val;
		if (x_sourceIp==null) {
			x_sourceIp = "";
		}
	}

	public DateTime getCreatedOn() {
		return x_createdOn;
	}

	public void setCreatedOn(DateTime val) {
		x_createdOn = val;
		if (x_createdOn==null) {
			x_createdOn = DateTime.NO_DATETIME;
		}
	}

	public int getFlags() {
		return x_flags;
	}

	public void setFlags(int flg) {
		x_flags = flg;
	}

	public boolean isDisabled() {
		// Only the disabled bit is tested, so other flag bits do not change isActive.
		return (x_flags & FLAG_DISABLED) == FLAG_DISABLED; 
	}

	public boolean isActive() {
		return ! isDisabled();
	}

	public void init() {
		x_id = "";
		x_info = "";
		x_sourceIp = "";
		x_createdOn = new DateTime(System.currentTimeMillis());
		x_flags = FLAG_NONE;
	}

	public LicenseStorageObject(BxmlElement el, StrConversionEnv env) {
		// init supplies defaults, including the current time, before the element's values are
		// applied.
		init();
		
		// The presence of element 940 marks the string fields as encrypted; getBxml adds it only
		// when it encrypts.
		boolean encrypted = el.getElement(940, 0) != null;
		if (encrypted) {
			setId(decryptString(el.getElementData(84, 0)));
			setInfo(decryptString(el.getElementData(939, 0)));
			setSourceIp(decryptString(el.getElementData(848, 0)));
		}
		else {
			setId(el.getElementDataAsString(84, 0, env));
			setInfo(el.getElementDataAsString(939, 0, env));
			setSourceIp(el.getElementDataAsString(848, 0, env));
		}
		setCreatedOn(new DateTime(el.getElementData(74, 0)));
		setFlags(el.getElementDataAsInteger(130, 0, env));
	}

	public BxmlElement getBxml(StrConversionEnv env, boolean encrypt) {
		BxmlElement ret = new BxmlElement(938);
		
		if (encrypt) {
			ret.addChild(84, encryptString(x_id));
			ret.addChild(939, encryptString(x_info));
			ret.addChild(848, encryptString(x_sourceIp));
		}
		else {
			ret.addChild(84, x_id, env);
			ret.addChild(939, x_info, env);
			ret.addChild(848, x_sourceIp, env);
		}
		// A null creation time is written as DateTime.NO_DATETIME, the same value setCreatedOn
		// stores for null.
		if (x_createdOn==null) {
			ret.addChild(74, DateTime.NO_DATETIME.getBytesData());
		}
		else {
			ret.addChild(74, x_createdOn.getBytesData());
		}
		if (encrypt) {
			ret.addChild(940);
		}
		ret.addChild(130, getFlags(), env);
		
		return ret;
	}
	
	private String decryptString(byte[] data) {
		// A missing element gives an empty string, which the setters keep.
		if (data==null) {
			return "";
		}
		byte[] decr = new byte[data.length];
		BlowFish.decryptDataWithKey(data, decr, License.LKEY, 0, data.length);
		// trim drops the leading and trailing whitespace from the decrypted text.
		return StrConversionEnv.SCE_CLIENT.getString(decr).trim();
	}
	
	private byte[] encryptString(String str) {
		str = adjustStr4Encoding(str);
		
		// The buffer is sized by the padded character count, so the text is expected to encode to
		// one byte per character.
		byte[] encrdata = new byte[str.length()];
		BlowFish.encryptDataWithKey(StrConversionEnv.SCE_CLIENT.getBytes(str), encrdata, License.LKEY, str.length());
		return encrdata;
	}
	
	private String adjustStr4Encoding(String str) {
		int len = str.length();
		// Rounds the length up to the next multiple of 8: 13 characters become 16, and 16 stay 16.
		if ((len % 8) == 0) {
			return str;
		}
		return StrUtil.adjustString(str, 8*(len/8 + 1));
	}

}
