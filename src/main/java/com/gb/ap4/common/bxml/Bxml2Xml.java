/*
 * Command-line converter from a binary element format to XML text: main reads options, loads the
 * whole input file through readBxml, renders the tree with getXml(true) and writes it to the
 * output file. A password switches decoding to BxmlBinaryData with the password's bytes.
 */
package com.gb.ap4.common.bxml;

import com.gb.ap4.common.util.ParseOptions;
import com.gb.ap4.common.util.StrUtil;

import java.io.FileInputStream;
import java.io.FileWriter;

public class Bxml2Xml {
	
	public static void main(String[] args) {
		ParseOptions po = new ParseOptions("!? !h if of pwd");
		
		if (!po.parse(args)) usage();
			
		if (po.getNumValues("?") != 0 || po.getNumValues("h") != 0) usage();			
		String inFile = po.getStringOptions("if", null);
		String outFile = po.getStringOptions("of", null);
		String pwd = po.getStringOptions("pwd", null);
		
		// usage calls System.exit, so past this point both file names are non-null.
		if (inFile == null || outFile == null) usage();
		
		try {
			BxmlElement root = readBxml(inFile, pwd);
			
			String xml = root.getXml(true);
			
			FileWriter fw = new FileWriter(outFile);
			fw.write(xml);
			fw.flush();
			fw.close();
		} catch (Exception ex) {
			System.out.println("Exception when read Bxml file: " +ex);
			ex.printStackTrace();
		}
	}
	
	static BxmlElement readBxml(String fn, String pwd) throws Exception {
		FileInputStream fis = new FileInputStream(fn);
		int size = fis.available();
		byte[] data = new byte[size];
		fis.read(data);
		fis.close();
		// The header is parsed from the same buffer before the password-based decode.
		if (pwd != null)
			return BxmlBinaryData.parseBinaryData(data, 0, data.length, BxmlBinaryData.getBxmlHeader(data, 0, data.length), StrUtil.getBytes(pwd));
		BxmlElement ret = BxmlElement.parseBinary(data, 0, data.length);
		return ret;
	}
	
	static void usage() {
		System.out.println("Bxml2Xml -if <infile> -of <outfile> [-pwd password] [-?] [-h]\n");
		System.out.println("-if <infile>\tInput file. Required.");
		System.out.println("-of <outfile>\tOutput file. Required.");
		System.out.println("-pwd password\tPassword for decoding.");
		System.out.println("-? or -h\tthis help.");
		// Exit status 1 marks bad or help-only arguments.
		System.exit(1);
	}

}
