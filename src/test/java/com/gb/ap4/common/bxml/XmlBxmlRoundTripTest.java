package com.gb.ap4.common.bxml;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** T2 Xml2Bxml then T1 Bxml2Xml, with a tag dictionary matching BxmlC. */
class XmlBxmlRoundTripTest {

	@TempDir
	File dir;

	@Test
	void xmlToBxmlToXmlRoundTrip() throws Exception {
		String oldDict = BxmlDictionary.BXMLDICT_FILENAME;
		try {
			Properties p = new Properties();
			for (Enumeration en = BxmlC.getTags(); en.hasMoreElements();) {
				String tag = (String) en.nextElement();
				p.setProperty(tag, "" + BxmlC.getId(tag));
			}
			File dict = new File(dir, "BxmlDict.ini");
			try (FileOutputStream fos = new FileOutputStream(dict)) { p.store(fos, ""); }
			BxmlDictionary.BXMLDICT_FILENAME = dict.getPath();

			File xml = new File(dir, "in.xml"), bxml = new File(dir, "out.bxml"), back = new File(dir, "back.xml");
			Files.write(xml.toPath(), ("<gb><ap4><command><GeneratePassword>"
				+ "<UserName>anna</UserName><UserPwd>a&amp;b &lt;c&gt;</UserPwd></GeneratePassword>"
				+ "<UserName/></command></ap4></gb>").getBytes(StandardCharsets.UTF_8));

			// Xml2Bxml.main ends with System.exit: its steps are run here
			BxmlDictionary.read();
			BxmlElement el = Xml2Bxml.process(xml.getPath(), true, StrConversionEnv.SCE_CLIENT);
			Xml2Bxml.outBxml(el, bxml.getPath());

			Bxml2Xml.main(new String[] {"-if", bxml.getPath(), "-of", back.getPath()});
			String backXml = new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8);
			assertTrue(backXml.contains("<UserPwd>a&amp;b &lt;c"), backXml);
			assertEquals("a&b <c>", el.getElement(new int[] {2, 138, 142, 10}, 0).getDataAsString(StrConversionEnv.SCE_CLIENT));

			BxmlElement again = Xml2Bxml.process(back.getPath(), true, StrConversionEnv.SCE_CLIENT);
			assertArrayEquals(Files.readAllBytes(bxml.toPath()), again.getBinary(null).getRealData());
		} finally {
			BxmlDictionary.BXMLDICT_FILENAME = oldDict;
			BxmlDictionary.dict = null;
		}
	}
}
