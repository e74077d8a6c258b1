/*
 * Runtime exception whose constructor takes a Base64 message, Blowfish-decrypts it with
 * License.LKEY and reports the plain text through getMessage; main prints the Base64 form of one
 * fixed text.
 */
package com.gb.ap4.server.ps;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.Base64;
import com.gb.ap4.common.util.BlowFish;

public class LicenseException extends RuntimeException {
	
	String x_msg;
	
	public LicenseException(String msg) {
		super(msg);
		byte[] encr = Base64.base64ToByteArray(msg);
		byte[] decr = new byte[encr.length];
		BlowFish.decryptDataWithKey(encr, decr, License.LKEY, 0, encr.length);
		x_msg = StrConversionEnv.SCE_CLIENT.getString(decr);        
	}

	public String getMessage() {
		return x_msg;
	}
	
	public static void main(String[] args) {
		String msg = "Device has been disabled.";
		// Pads with spaces to a multiple of the 8-byte Blowfish block, so 25 characters become 32.
		while( (msg.length() % 8) != 0) {
			msg += " ";
		}
		byte[] encr = new byte[msg.length()];
		BlowFish.encryptDataWithKey(StrConversionEnv.SCE_CLIENT.getBytes(msg), encr, License.LKEY, msg.length());
		System.out.println(Base64.byteArrayToBase64(encr));
	}
}
