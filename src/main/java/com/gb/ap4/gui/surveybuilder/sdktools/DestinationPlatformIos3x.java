/*
 * Writes one table variable into a SQLite file through JDBC. generateDatabase deletes any old file
 * and creates the table, saveOrUpdateTVRow applies the rows of a Rows element, and generateIndexes
 * adds the indexes. The last two only log and return when the file does not exist, so
 * generateDatabase has to run first. Each call opens its own connection, does all its statements
 * in one transaction and commits only at the end. The generator's highest timestamp is reset to 0
 * when the table is created and raised by every row saved.
 */
package com.gb.ap4.gui.surveybuilder.sdktools;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TVTableIndex;
import com.gb.ap4.types.TVTableRow;
import com.gb.ap4.types.TableVariable;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Iterator;

/**
 * iOS 3.x: the table variable goes into a SQLite file &lt;class name&gt;.sqlite in the destination
 * folder (table named after the class, columns __GB_ROWID__, __GB_TS__ and one per column).
 * Needs the SQLite JDBC driver (org.sqlite.JDBC) on the class path.
 */
public class DestinationPlatformIos3x extends DestinationPlatform
{
	static final String DRIVER = "org.sqlite.JDBC";

	public String getName()
	{
		return "iOS 3.x";
	}

	/**
	 * Support is judged only by whether the driver class loads; Throwable is caught so a missing
	 * class or a linkage error gives false instead of an exception.
	 */
	public boolean checkIfDbGenerationSupported()
	{
		try
		{
			Class.forName(DRIVER);
			return true;
		}
		catch(Throwable ex)
		{
			return false;
		}
	}

	/**
	 * All three operations use this location, e.g. class name Survey in folder out gives
	 * out/Survey.sqlite.
	 */
	File getDbFile(TVGeneratorBase gen)
	{
		return new File(gen.getDstFolder(), gen.getCurSo().getClassName() + ".sqlite");
	}

	Connection connect(TVGeneratorBase gen) throws Exception
	{
		Class.forName(DRIVER);
		Connection conn = DriverManager.getConnection("jdbc:sqlite:" + getDbFile(gen).getAbsolutePath());
		// With auto-commit off, each operation's statements form one transaction that the caller
		// commits.
		conn.setAutoCommit(false);
		return conn;
	}

	/**
	 * Doubling inner quotes keeps any name a valid identifier, e.g. a"b becomes "a""b"; a null
	 * name becomes "null" through String.valueOf.
	 */
	static String quote(String name)
	{
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Column type codes not listed here fall back to VARCHAR.
	 */
	static String getSqliteType(int aptype)
	{
		switch(aptype)
		{
			case 30:	return "VARCHAR";
			case 34:
			case 43:	return "INTEGER";
			case 37:	return "DECIMAL";
			case 44:	return "DATE";
			case 46:	return "TIME";
			case 47:	return "DATETIME";
			case 48:	return "BLOB";
			default:	return "VARCHAR";
		}
	}

	public void generateDatabase(TVGeneratorBase gen) throws Exception
	{
		TableVariable tv = gen.getCurTv();
		String table = quote(gen.getCurSo().getClassName());
		// The folder is created so the driver can create the file in it, and an old file is
		// removed so the table is always built from scratch.
		new File(gen.getDstFolder()).mkdirs();
		File f = getDbFile(gen);
		if(f.exists())
			f.delete();
		// The two fixed leading columns hold the row id, which is the primary key, and the row
		// timestamp; the table variable's columns follow in their own order.
		String sql = "create table " + table + " (__GB_ROWID__ BIGINT PRIMARY KEY, __GB_TS__ BIGINT";
		for(int i = 0; i < tv.getColumnsCount(); i++)
		{
			TVTableColumn col = tv.getColumn(i);
			sql += ", " + quote(col.getName()) + " " + getSqliteType(col.getType());
			// Only type 30 columns get a length, e.g. length 40 gives VARCHAR(40).
			if(col.getType() == 30)
				sql += "(" + col.getLength() + ")";
		}
		sql += ")";
		Connection conn = connect(gen);
		try
		{
			Statement st = conn.createStatement();
			st.executeUpdate(sql);
			st.close();
			conn.commit();
			// The database is new and empty, so the highest timestamp starts again from 0.
			gen.setMaxts(0);
			gen.log("Created SQLite table " + table + " in " + f.getPath());
		}
		finally
		{
			conn.close();
		}
	}

	public void saveOrUpdateTVRow(BxmlElement rows, TVGeneratorBase gen) throws Exception
	{
		TableVariable tv = gen.getCurTv();
		if(!getDbFile(gen).exists())
		{
			gen.log("No SQLite database for '" + gen.getCurSo().getClassName() + "' - rows not saved");
			return;
		}
		String table = quote(gen.getCurSo().getClassName());
		// Two fixed placeholders plus one per column, e.g. 3 columns give values (?, ?, ?, ?, ?);
		// insert or replace overwrites a row whose id is already stored.
		String sql = "insert or replace into " + table + " values (?, ?";
		for(int i = 0; i < tv.getColumnsCount(); i++)
			sql += ", ?";
		sql += ")";
		Connection conn = connect(gen);
		try
		{
			PreparedStatement ins = conn.prepareStatement(sql);
			PreparedStatement del = conn.prepareStatement("delete from " + table + " where __GB_ROWID__=?");
			// Starting from the generator's value lets the maximum build up over several Rows
			// elements.
			long maxts = gen.getMaxts();
			int count = 0;
			Iterator it = rows.getChildIterator();
			while(it.hasNext())
			{
				TVTableRow row = new TVTableRow((BxmlElement)it.next(), StrConversionEnv.SCE_CLIENT, true);
				// Deleted rows count toward the highest timestamp as well.
				maxts = Math.max(maxts, row.getTimestamp());
				if(row.getFlags() == TVTableRow.ROW_DELETED)
				{
					del.setLong(1, row.getId());
					del.executeUpdate();
					continue;
				}
				ins.setLong(1, row.getId());
				ins.setLong(2, row.getTimestamp());
				for(int i = 0; i < tv.getColumnsCount(); i++)
				{
					TVTableColumn val = row.findValueByColumnId(tv.getColumn(i).getId());
					// Parameter i + 3 follows id and timestamp at 1 and 2; a column with no value
					// binds SQL NULL.
					if(val == null || val.getDefaultValue() == null)
						ins.setNull(i + 3, java.sql.Types.VARCHAR);
					else if(tv.getColumn(i).getType() == 48)
						ins.setBytes(i + 3, val.getDefaultValue());
					else
						ins.setString(i + 3, StrConversionEnv.SCE_CLIENT.getString(val.getDefaultValue()));
				}
				ins.executeUpdate();
				count++;
			}
			ins.close();
			del.close();
			conn.commit();
			// The maximum is stored only after the commit succeeds.
			gen.setMaxts(maxts);
			gen.log("Saved " + count + " rows into " + table);
		}
		finally
		{
			conn.close();
		}
	}

	public void generateIndexes(TVGeneratorBase gen) throws Exception
	{
		TableVariable tv = gen.getCurTv();
		if(!getDbFile(gen).exists())
		{
			gen.log("No SQLite database for '" + gen.getCurSo().getClassName() + "' - indexes not created");
			return;
		}
		String table = quote(gen.getCurSo().getClassName());
		Connection conn = connect(gen);
		try
		{
			Statement st = conn.createStatement();
			for(int i = 0; i < tv.getIndexesCount(); i++)
			{
				TVTableIndex index = tv.getIndexes(i);
				// Because of if not exists, running this again on the same database does not fail;
				// every column takes the index's single direction, e.g. columns a, b ascending
				// give ("a" ASC,"b" ASC).
				String sql = "create " + (index.getUniq() ? "unique " : "") + "index if not exists "
					+ quote(index.getName()) + " on " + table + "(";
				for(int j = 0; j < index.getColumnsCount(); j++)
				{
					if(j != 0)
						sql += ",";
					sql += quote(index.getColumnName(j)) + (index.getAscending() ? " ASC" : " DESC");
				}
				sql += ")";
				gen.log("Create index: " + sql);
				st.executeUpdate(sql);
			}
			st.close();
			conn.commit();
		}
		finally
		{
			conn.close();
		}
	}
}
