package com.gb.ap4.tools.multisynctest;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.surveybuilder.sdktools.DestinationPlatformIos3x;
import com.gb.ap4.gui.surveybuilder.sdktools.SDKObject;
import com.gb.ap4.gui.surveybuilder.sdktools.TVGeneratorBase;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TVTableIndex;
import com.gb.ap4.types.TVTableRow;
import com.gb.ap4.types.TableVariable;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** T32: the iOS 3.x platform MSTThread hands the table variable rows to ("Save TV to Sqlite"). */
class MultiSyncTestTest
{
	@TempDir
	Path tmp;

	static BxmlElement row(long id, long ts, int flags, String code)
	{
		TVTableRow r = new TVTableRow();
		r.setId(id);
		r.setTimestamp(ts);
		r.setFlags(flags);
		TVTableColumn v = new TVTableColumn();
		v.setId(1);
		v.setDefaultValue(code, StrConversionEnv.SCE_CLIENT);
		r.addColumn(v);
		return r.getBxml(StrConversionEnv.SCE_CLIENT, true);
	}

	@Test
	void tableVariableRowsGoIntoSqlite() throws Exception
	{
		final TableVariable tv = TableVariable.createNewTableVariable();
		TVTableColumn code = new TVTableColumn("Code", 30, 10, null);
		code.setId(1);
		tv.addColumns(code);
		TVTableColumn qty = new TVTableColumn("Qty", 34, 4, null);
		qty.setId(2);
		tv.addColumns(qty);
		TVTableIndex ix = new TVTableIndex(tv);
		ix.setName("ixCode");
		ix.setUniq(true);
		ix.setAscending(true);
		ix.addColumn(code);
		tv.addIndexes(ix);
		final SDKObject so = new SDKObject(new Project(0), 0);
		so.setClassName("Items");
		final long[] maxts = {0};
		TVGeneratorBase gen = new TVGeneratorBase()
		{
			public TableVariable getCurTv() { return tv; }
			public SDKObject getCurSo() { return so; }
			public String getDstFolder() { return tmp.toString(); }
			public long getMaxts() { return maxts[0]; }
			public void setMaxts(long m) { maxts[0] = m; }
			public void log(String str) { }
			public void saveFile(String filename, byte[] data) { }
			public void saveFile(String filename, String data) { }
			public void showError(Exception ex) { }
		};
		DestinationPlatformIos3x dp = new DestinationPlatformIos3x();
		assertTrue(dp.checkIfDbGenerationSupported());
		dp.generateDatabase(gen);

		BxmlElement rows = new BxmlElement(861);
		rows.addChild(row(10, 5, TVTableRow.ROW_INSERTED, "A"));
		rows.addChild(row(11, 9, TVTableRow.ROW_INSERTED, "B"));
		dp.saveOrUpdateTVRow(rows, gen);
		rows = new BxmlElement(861);
		rows.addChild(row(10, 12, TVTableRow.ROW_UPDATED, "C"));
		rows.addChild(row(11, 13, TVTableRow.ROW_DELETED, "B"));
		dp.saveOrUpdateTVRow(rows, gen);
		dp.generateIndexes(gen);

		assertEquals(13, maxts[0]);
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + new File(tmp.toFile(), "Items.sqlite"));
			Statement st = c.createStatement())
		{
			ResultSet rs = st.executeQuery("select __GB_ROWID__, __GB_TS__, Code, Qty from Items");
			assertTrue(rs.next());
			assertEquals(10, rs.getLong(1));
			assertEquals(12, rs.getLong(2));
			assertEquals("C", rs.getString(3));
			assertNull(rs.getObject(4));
			assertFalse(rs.next());
			rs = st.executeQuery("select count(*) from sqlite_master where type='index' and name='ixCode'");
			assertEquals(1, rs.getInt(1));
		}
	}
}
