/*
 * Has TestSurveyCreator write a survey file into a JUnit temporary folder, then parses that file
 * into a Survey. It checks the data set count, the answer entries and the device set count, and
 * finally requires that serializing the parsed survey again gives the same bytes.
 */
package com.gb.ap4.types;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.tools.TestSurveyCreator;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The survey file TestSurveyCreator writes is read back by the survey model.
 */
public class TestSurveyCreatorFileTest
{
	@Test
	void writtenSurveyParsesBack(@TempDir File dir) throws Exception
	{
		String fn = new File(dir, "survey.bxml").getPath();
		// Equal minimum and maximum values give the tree a single shape, which the count of seven
		// below relies on.
		new TestSurveyCreator(new String[] { "-surveyfile", fn, "-maxcds", "2", "-mincds", "2", "-levels", "3" });
		byte[] data = FileUtil.readFile(fn);
		Survey s = new Survey(BxmlElement.parseBinary(data, 0, data.length), 0, StrConversionEnv.SCE_CLIENT);
		DataModel dm = s.getDataModel();
		// one question tree three levels deep with two children per set: 1 + 2 + 4 sets
		assertEquals(7, dm.getAllDataSets(false).size());
		// The first response data set holds the answer entries, YES at index 0 and NO at index 1.
		DataSet answers = (DataSet) dm.getDataSetResponsesIterator().next();
		assertEquals("YES", answers.getEntry(0).getText());
		assertEquals("NO", answers.getEntry(1).getText());
		assertEquals(1, s.getDeviceSetCount());
		// Writing the parsed survey back must reproduce the file byte for byte, so any value the
		// model drops or reorders fails here.
		assertArrayEquals(data, s.getBxml(null, StrConversionEnv.SCE_CLIENT).getBinary(null).getRealData());
	}
}
