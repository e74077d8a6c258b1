package com.gb.ap4.types.customreport;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.gui.surveybuilder.SBConfig;

import java.io.File;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report configuration the report tool reads from its files reaches the server unchanged
 * through the SBRunCustomReport command's BXML.
 */
public class CustomReportCfgTest
{
	@Test
	void reportFileToServerCommand(@TempDir File dir) throws Exception
	{
		String sb = new File(dir, "SBConfig.cfg").getPath();
		assertTrue(new SBConfig(sb).save());
		String cr = new File(dir, "report.ini").getPath();
		FileUtil.saveFile(cr, "[CustomReport]\nSurveyId=12\nDateFormat=DDMMYYYY\nOutFileFormat=XLS\n"
				+ "OutFileName=out.xls\nSortBy=Answer\n[Fields]\nField1=-2,34,Created by\nField2=7,30,Answer\n"
				+ "[FilterGroup1]\nFilter1=7 = yes\nFilter2=-11 > 100\n[FilterGroup2]\nFilter1=7 != no\n");
		CustomReportCfg cfg = new CustomReportCfg(sb, cr, new String[] { sb, cr, "03/01/2024", "03/31/2024" });
		byte[] data = cfg.getBxml(StrConversionEnv.SCE_CLIENT).getBinary(null).getRealData();

		CustomReportCfg srv = new CustomReportCfg(BxmlElement.parseBinary(data, 0, data.length), StrConversionEnv.SCE_CLIENT);
		assertEquals(12, srv.getSurveyId());
		SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
		assertEquals("03/01/2024 00:00:00.000", day.format(srv.getStartTime()));
		assertEquals("03/31/2024 23:59:59.999", day.format(srv.getEndTime()));
		assertEquals(2, srv.getFieldsCount());
		assertEquals("Answer", srv.getField(1).getName());
		assertSame(srv.getField(1), srv.getFieldsHt().get(Integer.valueOf(7)));
		assertSame(srv.getField(1), srv.getSortColumn());
		assertEquals(2, srv.getGroupsCount());
		assertEquals(2, srv.getGroup(0).getFiltersCount());
		assertEquals(CRFilter.OPERATION_GT, srv.getGroup(0).getFilter(1).getLogicOperation());
		assertTrue(srv.getGroup(0).getFilter(1).isSystemField());
		assertEquals(1014, srv.getFileFormat());
		assertEquals("dd/MM/yyyy HH:mm:ss", srv.getOutDateTimeFormat().toPattern());

		// a sort column that names no field is refused
		FileUtil.saveFile(cr, "[CustomReport]\nSurveyId=12\nSortBy=Nothing\n[Fields]\nField1=7,30,Answer\n");
		Exception ex = assertThrows(Exception.class, () -> new CustomReportCfg(sb, cr, new String[0]));
		assertTrue(ex.getMessage().contains("SortBy"));
	}
}
