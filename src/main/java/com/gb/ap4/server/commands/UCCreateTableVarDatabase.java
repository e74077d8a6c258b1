/*
 * Builds a downloadable database image of a table variable's data for a client, or reuses an image
 * already stored for the same data. process checks two configuration switches, reads the id and
 * engine name from the command and calls createTvImage. createTvImage loads the project header,
 * resolves the filter field and maximum data timestamp, and asks TableVariableSql for an existing
 * session with that engine, id, timestamp and filter. Only when none exists does createDb allocate
 * a session id, fill a database in a per-session temp folder through SQLite JDBC or the native
 * library, pack the folder into one archive, save it and delete the local archive. The response
 * carries session id, archive size and max timestamp, and the same three values are copied into an
 * optional errors array.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.db.CommonDatabase;
import com.gb.ap4.common.external.TableVariableDbFunctions;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.ProjectNotFoundException;
import com.gb.ap4.server.exceptions.UnsupportedCommandException;
import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.server.sqls.TableVariableSql;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.FilterField;
import com.gb.ap4.types.Project;
import com.gb.ap4.types.TVTableColumn;
import com.gb.ap4.types.TVTableIndex;
import com.gb.ap4.types.TVTableRow;
import com.gb.ap4.types.TableVariable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.StringTokenizer;

public class UCCreateTableVarDatabase extends _UCCommandProcessor
{
	/**
	 * Engine name that createDb compares case-insensitively to choose the SQLite JDBC path.
	 */
	public static String SQLITE_NAME = "SQLite";
	/**
	 * Engine name used when the command gives none; createDb also passes it to CommonDatabase as
	 * the library name.
	 */
	public static String W32DLL_NAME = "ap4_db_engine2";
	/**
	 * Tab byte written after each header field of the archive: file count, file name and file
	 * size.
	 */
	static byte APTAR_DELIMITER = (byte)9; 
	/**
	 * Read buffer size used when copying file contents into the archive.
	 */
	static int BLOCK_SIZE = 8192;

	/**
	 * Any Throwable is turned into a processing error element, so rsp always gets exactly one
	 * child from this method.
	 */
	public void process( SBUser usr, BxmlElement rsp, HttpPacketCommand hpcmd, int icmd, ClientThread st, ActivityLog al ) 
	{
		try 
		{
			// Both switches answer with the same unsupported status before any command attribute
			// is read.
			if( ServerConfig.getInstance().isMposModeClient( usr.getClientId() ) )
			{
				st.debug( "Server in MPOS mode for this client. Command not supported." );
				rsp.addChild( new BxmlElement( 941 ) ); // "not supported" status
				return;
			}
			if( ServerConfig.getInstance().isDisableTVImageSync() )
			{
				st.debug( "TV images creation disabled" );
				rsp.addChild( new BxmlElement( 941 ) );
				return;
			}
			int id = hpcmd.getCommandAttrAsInt( icmd, 84, getStrConversionEnv(), true );

			// A null or empty engine name falls back to W32DLL_NAME, so clients that omit it get
			// the native library path.
			String dllname = hpcmd.getCommandAttrAsString( icmd, 1020, getStrConversionEnv(), false );
			if( dllname == null || dllname.length() == 0 )
			{
				dllname = W32DLL_NAME;
			}
			
			// For id 12 and the default engine this records "12, DLL=ap4_db_engine2".
			al.setActivityAttribute( "" + id + ", DLL=" + dllname );

			// A null errors array means the result is returned only in the element.
			BxmlElement ret = createTvImage( usr, id, dllname, st.getSqlServer(), getStrConversionEnv(), st.getConfig(), st.getDeviceId(), st, null );

			rsp.addChild( ret );
		}
		catch( Throwable ex )
		{
			String msg = _T( 1 ) + " : " + ex;
			st.error( msg, ex );
			rsp.addChild( CommandsUtil.createProcessingErrorBxml( 220, msg, ex, st, getStrConversionEnv() ) );
		}
	}

	/**
	 * Shared by the reuse branch and the new-build branch of createTvImage, so both answer in the
	 * same shape.
	 */
	static BxmlElement createResponse( int sessionId, int zipSize, long maxts, StrConversionEnv env )
	{
		BxmlElement ret = new BxmlElement( 878 );
		ret.addChild( 84, sessionId, env );
		ret.addChild( 125, zipSize, env );
		ret.addChild( 859, maxts, env );
		return ret;
	}

	public int getCommandId()
	{
		return( 877 );
	}

	public String getDescription()
	{
		return( "UC command: create table variable datafiles" );
	}
	/**
	 * The four shorter overloads pass W32DLL_NAME as the engine and null for whichever of user or
	 * filter field they lack, each ending in the ten-argument version.
	 */
	public static BxmlElement createTvImage( SBUser usr, int id, SqlServer serv, StrConversionEnv env, ServerConfig cfg, String deviceid, LogClient lc, long[] errors ) throws Throwable
	{
		return( createTvImage( usr, id, W32DLL_NAME, serv, env, cfg, deviceid, lc, errors ) );
	}
	public static BxmlElement createTvImage( FilterField ff, int id, SqlServer serv, StrConversionEnv env, ServerConfig cfg, String deviceid, LogClient lc, long[] errors ) throws Throwable
	{
		return( createTvImage( ff, id, W32DLL_NAME, serv, env, cfg, deviceid, lc, errors ) );
	}

	public static BxmlElement createTvImage( SBUser usr, int id, String dllName, SqlServer serv, StrConversionEnv env, ServerConfig cfg, String deviceid, LogClient lc, long[] errors ) throws Throwable
	{
		return( createTvImage( usr, null, id, dllName, serv, env, cfg, deviceid, lc, errors ) );
	}
	public static BxmlElement createTvImage( FilterField ff, int id, String dllName, SqlServer serv, StrConversionEnv env, ServerConfig cfg, String deviceid, LogClient lc, long[] errors ) throws Throwable
	{
		return( createTvImage( null, ff, id, dllName, serv, env, cfg, deviceid, lc, errors ) );
	}
	/**
	 * The user is needed only when ff is null, because it is used just to derive the filter field
	 * from the project.
	 */
	public static BxmlElement createTvImage( SBUser usr, FilterField ff, int id, String dllName, SqlServer serv, StrConversionEnv env, ServerConfig cfg, String deviceid, LogClient lc, long[] errors ) throws Throwable
	{
		if( lc != null )
		{
			lc.log( 4, "Create TV image for TVid=" + id );
		}
		// An unknown project id throws ProjectNotFoundException before any data is read.
		Project p = ProjectsSql.readProjectHeader( id, serv );
		if( p == null )
			throw new ProjectNotFoundException( id );
		
		if( ff == null )
		{
			ff = ProjectsSql.getFilterField( usr, p, serv, lc );
		}
		long maxTimestamp;
		
		// Projects that do not load data use timestamp 0, the same value the build methods return
		// for them, so a later call finds the stored image under the same key.
		if( p.isLoadData() )
		{
			maxTimestamp = TableVariableSql.getMaxTableVariableTimestamp( id, ff, serv );
		}
		else
		{
			lc.log( 4, "LoadData = false for  project with ID=" + p.getId() + ". Max existing timestamp=0");
			maxTimestamp = 0;
		}

		// getExistingSessionId returns session id and size; a negative session id means no stored
		// image matches and a new one is built.
		int[] existingSessionIdDataSize;
		if( maxTimestamp >= 0 )
			existingSessionIdDataSize = TableVariableSql.getExistingSessionId( dllName, id, maxTimestamp, ff, serv );
		else
			existingSessionIdDataSize = new int[]{ -1, -1 };
		
		BxmlElement ret;
		if( existingSessionIdDataSize[ 0 ] < 0 )
		{
			// The project's own element is appended so TableVariable can read header and data
			// together; element 830 is passed as a prebuilt structure, and when it is null
			// workWithNewDll builds one from tv.
			BxmlElement el = ProjectsSql.readProjectData( p, serv, lc );
						
			el.addChild( p.getBxml( env ) );
			TableVariable tv = new TableVariable( el, env );
			ret = createDb( ff, dllName, tv, el.getElementData( 830, 0 ), lc, serv, maxTimestamp, env, cfg, deviceid, errors );
		}
		else
		{
			if( errors != null )
			{
				errors[ 0 ] = existingSessionIdDataSize[ 0 ];
				errors[ 1 ] = existingSessionIdDataSize[ 1 ];
				errors[ 2 ] = maxTimestamp;
			}
			ret = createResponse( existingSessionIdDataSize[ 0 ], existingSessionIdDataSize[ 1 ], maxTimestamp, env );
		}
		if( lc != null )
		{
			lc.log( 4, "Create TV image for TVid=" + id + " done." );
		}
		
		return( ret );
	}

	/**
	 * Yields a folder path with a trailing separator, so workWithSqlite can append a file name
	 * directly; the id goes through StrUtil.adjustNumericString with length 12.
	 */
	static String createDBPath( String tmpfolder, int id )
	{
		String ret = FileUtil.appendFileSeparator2path( tmpfolder );
		
		ret += "___$$$TVAR" + StrUtil.adjustNumericString( "" + id, 12 ) + "$$$___";
		return( FileUtil.appendFileSeparator2path( ret ) );
	}

	/**
	 * Same base name as createDBPath for the same id, plus ".aptar" and no trailing separator, so
	 * the archive sits beside its folder.
	 */
	static String createDBArchiveFilePath( String tmpfolder, int id )
	{
		String ret = FileUtil.appendFileSeparator2path( tmpfolder );
		
		ret += "___$$$TVAR" + StrUtil.adjustNumericString( "" + id, 12 ) + "$$$___.aptar";
		return( ret );
	}

	/**
	 * File.length gives 0 for a missing file; the length is narrowed to int.
	 */
	static int getFileSize( String name )
	{
		File f = new File( name );
		return( (int)f.length() );
	}
	/**
	 * Being static synchronized, it shares the class monitor with workWithSqlite, so only one
	 * image build runs at a time.
	 */
	static synchronized BxmlElement createDb( FilterField ff, String dllName, TableVariable tv, byte[] struct, LogClient lc, SqlServer serv, long maxts, StrConversionEnv env, ServerConfig cfg, String deviceid, long[] errors ) throws Throwable
	{
		String filename = createDBArchiveFilePath( ServerConfig.getInstance().getTmpFolder(), tv.getProject().getId() );
		int zipSize = getFileSize( filename );

		int sessionId;
		
		// The new session id is committed while the Server instance is locked, so it is stored
		// before the long build begins.
		synchronized( Server.getInstance() )
		{
			sessionId = TableVariableSql.getNextUniqId( serv, lc );
			serv.commit();
		}
			
		// Folder and archive are named by session id, not project id, so each build writes to its
		// own paths.
		String archiveFilename = createDBArchiveFilePath( ServerConfig.getInstance().getTmpFolder(), sessionId );
		String dbpath = createDBPath( ServerConfig.getInstance().getTmpFolder(), sessionId );

		File f = new File( dbpath );
		f.mkdirs();

		// A SQLite failure removes the temp folder and answers with the unsupported status instead
		// of throwing.
		if( SQLITE_NAME.equalsIgnoreCase( dllName ) )
		{
			try
			{
				maxts = workWithSqlite( dbpath, tv, serv, ff, env, lc );
			}
			catch( Exception ex )
			{
				lc.log( 4, "Table variable database creation not supported: " + ex.getMessage() );
				deleteTmpFiles( new File( dbpath ) );
				return( new BxmlElement( 941 ) );
			}
		}
		else if( W32DLL_NAME.equalsIgnoreCase( dllName ) )
		{
			// Library start-up errors and UnsupportedCommandException give the unsupported status;
			// other exceptions from workWithNewDll reach the caller.
			CommonDatabase cdb;
			TableVariableDbFunctions tvdf;
			try
			{
				tvdf = new TableVariableDbFunctions( true );
				lc.log( 1, "Create DB for structure: " + tvdf.getDba( tv ) );
				cdb = new CommonDatabase( dllName );
				cdb.loadLib();
			}
			catch( Throwable ex )
			{
				lc.log( 1, "Table variable database creation not supported: Unable to init new library: " + ex.getMessage() + " ." );
				return( new BxmlElement( 941 ) );
			}
			try
			{
				lc.log( 4, "Use '" + dllName + "' to create database" );
				maxts = workWithNewDll( cdb, struct, dbpath, tv, tvdf, serv, ff, env, lc );
			}
			catch( UnsupportedCommandException ex )
			{
				lc.log( 4, "Table variable database creation not supported." );
				return( new BxmlElement( 941 ) );
			}
		}
		else
		{
			// An unknown engine name throws, which process reports as a processing error.
			throw( new Exception( "Invalid DLL name: '" + dllName + "'" ) );
		}
		// tarfiles deletes each file and then the folder, and returns the number of bytes it
		// wrote, which becomes the reported size.
		zipSize = (int)tarfiles( dbpath, ServerConfig.getInstance().getTmpFolder(), sessionId, cfg );

		// The archive is stored first and the local file removed after; a failed delete is only
		// logged.
		TableVariableSql.saveTableVariableImage( dllName, maxts, sessionId, archiveFilename, tv.getProject(), deviceid, serv, ff );
			
		if( !(new File( archiveFilename ).delete()) )
		{
			lc.log( 4, "Unable to remove file : " + archiveFilename );
		}

		if( errors != null )
		{
			errors[ 0 ] = sessionId;
			errors[ 1 ] = zipSize;
			errors[ 2 ] = maxts;
		}

		return( createResponse( sessionId, zipSize, maxts, env ) );
	}
	
	/**
	 * Depth-first, so each directory is emptied before its own delete, since File.delete does not
	 * remove a non-empty directory; listFiles returns null for a plain file, which is then deleted
	 * directly.
	 */
	private static void deleteTmpFiles( File file )
	{
		File[] list = file.listFiles();
		if( list != null )
		{
			for( int i = 0; i < list.length; i++ )
			{
				if( list[ i ].isDirectory() )
				{
					deleteTmpFiles( list[ i ] );
				}
				else
				{
					list[ i ].delete();
				}
			}
		}
		file.delete();
	}
	
	/**
	 * Opens the native database with the structure, fills it only when the project loads data,
	 * closes it and returns the highest timestamp read, or 0.
	 */
	static long workWithNewDll( CommonDatabase cdb, byte[] struct, String dbpath, TableVariable tv, TableVariableDbFunctions tvdf, SqlServer serv, 
			FilterField ff, StrConversionEnv env, LogClient lc ) throws Throwable
	{
		if( struct == null )
		{
			try
			{
				struct = tvdf.createStructure( tv );
			}
			catch( Throwable ex )
			{
				lc.error( "Error creating TV structure: " + ex.getMessage(), ex );
				throw( ex );
			}
		}
		cdb.openDb( struct, dbpath );
		long maxts = 0;

		if( tv.getProject().isLoadData() )
		{
			maxts = TableVariableSql.readWriteData4import( tv, tv.getProject().getId(), tvdf, cdb, -1, ff, env, serv, lc );
		}
		else
		{
			lc.log( 4, "LoadData = false for  project with ID=" + tv.getProject().getId() + ". Max existing timestamp=0");
		}
		
		cdb.dbClose();
		return( maxts );
	}
	/**
	 * Layout: file count as decimal text and a tab, then for each file its name, a tab, its size
	 * as decimal text, a tab and its raw bytes; for one file "a.db" of 5 bytes that is
	 * "1\ta.db\t5\t" plus 5 bytes, 14 in all. An empty folder throws, so no archive without files
	 * is written.
	 */
	static long tarfiles( String dbpath, String tmpfolder, int id, ServerConfig cfg ) throws Exception
	{
		long retsize = 0;
		
		String filename = createDBArchiveFilePath( tmpfolder, id );

		File dbFolder = new File( dbpath );
		File[] files2zip = dbFolder.listFiles();
		if( files2zip == null || files2zip.length == 0 )
		{
			throw( new Exception( _T( 10, cfg ) ) );
		}
		BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( filename ) );
		
		retsize += write2tar( String.valueOf( files2zip.length ), bos );
		retsize += write2tar( APTAR_DELIMITER, bos );
		
		for( int i = 0; i < files2zip.length; i++ )
		{
			retsize += addFile2Tar( files2zip[ i ], bos );
		}
		bos.flush();
		bos.close();
		// Works only because addFile2Tar has already deleted every file in the folder.
		dbFolder.delete();
		return( retsize );
	}
	/**
	 * Writes the header fields, copies the contents in BLOCK_SIZE chunks and deletes the source
	 * file. For "data.db" of 20000 bytes the header "data.db\t20000\t" is 14 bytes and the chunks
	 * are 8192, 8192 and 3616, so it returns 20014.
	 */
	static long addFile2Tar( File f, BufferedOutputStream bos ) throws Exception
	{
		long retsize = 0;
		byte[] data = new byte[ BLOCK_SIZE ];
		
		retsize += write2tar( f.getName(), bos );
		retsize += write2tar( APTAR_DELIMITER, bos );

		retsize += write2tar( String.valueOf( f.length() ), bos );
		retsize += write2tar( APTAR_DELIMITER, bos );
		
		BufferedInputStream bis = new BufferedInputStream( new FileInputStream( f ) );
		while( bis.available() != 0 )
		{
			int actualReaded = bis.read( data );
			if( actualReaded == 0 )
				continue;

			retsize += write2tar( data, actualReaded, bos );
		}
		bis.close();
		f.delete();
		return( retsize );
	}
	/**
	 * String.getBytes uses the platform default charset, so the byte count of a name depends on
	 * it.
	 */
	static long write2tar( String str, BufferedOutputStream bos ) throws Exception
	{
		byte[] data = str.getBytes();
		bos.write( data );
		return( data.length );
	}
	static long write2tar( byte[] data, int len, BufferedOutputStream bos ) throws Exception
	{
		bos.write( data, 0, len );
		return( len );
	}
	static long write2tar( byte[] data, BufferedOutputStream bos ) throws Exception
	{
		bos.write( data );
		return( data.length );
	}
	/**
	 * OutputStream.write(int) keeps only the low 8 bits, so exactly one byte is written.
	 */
	static long write2tar( byte data, BufferedOutputStream bos ) throws Exception
	{
		bos.write( data );
		return( 1 );
	}
	
	/**
	 * The table name is the integration name unless the extra data has a REALNAME entry; entries
	 * are comma-separated key=value pairs, the key is matched ignoring case, entries without '='
	 * are skipped and the last REALNAME wins, so "A=1,REALNAME=Items" gives Items. The table is
	 * created and committed before the load, indexes follow the load, and on any error the
	 * connection is closed and the exception rethrown.
	 */
	static synchronized long workWithSqlite( String dbpath, TableVariable tv, SqlServer serv, FilterField ff, StrConversionEnv env, LogClient lc ) throws Exception
	{
		Connection conn = null;
		String tableName = tv.getProject().getIntegrationName();
		String extradata = tv.getProject().getExtraData();
		
		if( extradata != null )
		{
			StringTokenizer st = new StringTokenizer( extradata, "," );

			while( st.hasMoreTokens() )
			{
				String str = st.nextToken();
				int idx  = str.indexOf( "=" );
				if( idx == -1 )
					continue;
				String tagname	= str.substring( 0, idx  );
				String tagvalue	= str.substring( idx + 1 );

				if( tagname.equalsIgnoreCase( "REALNAME" ) )
					tableName = tagvalue;
			}
		}
		
		try 
		{
			// Loading the driver class registers it with DriverManager; a failure is rethrown with
			// the message "Unable to load required lib".
			Class.forName( "org.sqlite.JDBC" );
		}
		catch (Exception ex)
		{
			throw( new Exception( "Unable to load required lib : " + ex.getMessage() ) );
		}
		
		// dbpath ends in a separator, so this gives a file inside the session folder, for example
		// Items.db.
		String fullDbName = dbpath + tableName + ".db"; 
		
		try
		{
			conn = DriverManager.getConnection( "jdbc:sqlite:" + fullDbName );
			conn.setAutoCommit( false );

			//creating table
			lc.log( 4, "Creating SQL table. Full DB name = " + fullDbName );
			
			creatrSqlLiteTable( conn, tableName, tv );
			conn.commit();
			
			long maxts;
			if( tv.getProject().isLoadData() )
			{
				lc.log( 4, "Reading/writingn data" );
				maxts = readWriteData4importSqlite( conn, tableName, tv, ff, serv, lc );
			}
			else
			{
				lc.log( 4, "LoadData = false for  project with ID=" + tv.getProject().getId() + ". Max existing timestamp=0");
				maxts = 0;
			}
			lc.log( 4, "Creating indexes" );
			
			creatrSqlLiteIndexes( conn, tableName, tv, lc );
			lc.log( 4, "Done" );
			
			conn.commit();
			conn.close();
			
			return( maxts );
		}
		catch( Exception e )
		{
			try
			{
				lc.error( "Error creating SQLite DB : " + e.getMessage() + " Closing temporary DB." );
				if( conn != null )
					conn.close();
				lc.error( "Closed." );
			}
			catch (Exception e2)
			{
				lc.error( "Unable to close DB : " + e2.getMessage() );
			}
			throw( e );
		}
	}

	/**
	 * Turns my"col into "my""col"; String.valueOf makes a null name the quoted text "null".
	 */
	static String quoteSqliteName( String name )
	{
		// identifiers are double-quoted; embedded quotes are doubled
		return( "\"" + String.valueOf( name ).replace( "\"", "\"\"" ) + "\"" );
	}
	
	/**
	 * The two BIGINT columns come first, then each table variable column in order, matching the
	 * parameter order that getInsertSqlSqlite builds; a type 30 column of length 40 becomes
	 * VARCHAR(40).
	 */
	static void creatrSqlLiteTable( Connection conn, String tableName, TableVariable tv ) throws Exception
	{
		String sql = "create table " + quoteSqliteName( tableName ) + "(";

		sql += "__GB_ROWID__ BIGINT,\r\n"; //__GB_ROWID__
		sql += "__GB_TS__ BIGINT\r\n"; //__GB_TS__

		for( int i = 0; i < tv.getColumnsCount(); i++ )
		{
			TVTableColumn col = tv.getColumn( i );
			sql += ",\r\n";
			
			sql += quoteSqliteName( col.getName() );
			sql += " " + getDefaultSqliteDbType( col.getType() );
				
			if( col.getType() == 30 )
			{
				// character columns carry their length
				sql += "(" + col.getLength() + ")";
			}
		}
		sql += ");";
	
		Statement st = conn.createStatement();
		st.executeUpdate( sql );
		st.close();
	}

	/**
	 * Each index applies its single ascending or descending flag to every column it lists; a
	 * unique index "ix" on a,b gives create  unique  index "ix" on "T"("a" ASC,"b" ASC). An index
	 * on __GB_ROWID__ is added after them.
	 */
	static void creatrSqlLiteIndexes( Connection conn, String tableName, TableVariable tv, LogClient lc ) throws Exception
	{
		Statement st = conn.createStatement();
		
		for( int i = 0; i < tv.getIndexesCount(); i++ )
		{
			TVTableIndex index = tv.getIndexes( i );

			String sql = "create ";

			if( index.getUniq() )
				sql += " unique ";

			sql += " index " + quoteSqliteName( index.getName() );
			sql += " on " + quoteSqliteName( tableName ) + "(";
			
			for( int j = 0; j < index.getColumnsCount(); j++ )
			{
				String colname = index.getColumnName( j );

				if( j != 0 )
					sql = sql + ",";
				sql = sql + quoteSqliteName( colname );
				
				if( index.getAscending() )
					sql = sql + " ASC";
				else
					sql = sql + " DESC";
			}
			sql += ")";
			lc.log( 4, "Create index: " + sql );
			st.executeUpdate( sql );
		}
		String sql = "create index __GB_ROWID__INDEX__ on " + quoteSqliteName( tableName ) + "(" + "__GB_ROWID__" + ")";
		lc.log( 4, "Create index: " + sql );
		st.executeUpdate( sql );
		
		st.close();
	}

	/**
	 * Codes not listed become "type_" plus the code, so 99 gives type_99.
	 */
	static String getDefaultSqliteDbType( int aptype )
	{
		switch( aptype )
		{
		case 30:			return( "VARCHAR" );
		case 34:			return( "INTEGER" );
		case 37:			return( "DECIMAL" );
		case 44:			return( "DATE" );
		case 47:			return( "DATETIME" );
		case 46:			return( "TIME" );
		case 43:			return( "INTEGER" );
		case 48:			return( "BLOB" );
		default:			return( "type_" + aptype );
		}
	}

	/**
	 * Reads every stored row of the project, narrowed by filter value when ff is set, and copies
	 * the rows that are not removed into the SQLite table. Inserts are sent in batches of 100 and
	 * committed every 10000 rows, with a final commit at the end.
	 */
	static long readWriteData4importSqlite( Connection sqliteConn
													, String sqliteTableName
													, TableVariable tv
													, FilterField ff
													, SqlServer serv, LogClient lc ) throws Exception
	{
		long maxts = 0;
		int rowcount = 0;
		int rowcountTotal = 0;
		
		String sql = 	"SELECT TimeStampValue, Flags, Data, Id FROM AP4_TableVariableData where TvarId=?";
		if( ff != null )
		{
			sql += " and FilterField=?";
		}

		DBPreparedStatement ps = serv.getPreparedStatement( sql );
		String sqlInsert = getInsertSqlSqlite( sqliteTableName, tv );
		PreparedStatement pssqlite = sqliteConn.prepareStatement( sqlInsert );

		ps.setInt( 1, tv.getProject().getId() );
		if( ff != null )
		{
			ps.setString( 2, ff.getFieldValue() );
		}

		ResultSet rs = ps.executeGet();
		while( rs.next() )
		{
			long ts = rs.getLong( 1 );
			int flags = rs.getInt( 2 );
			byte[] data = rs.getBytes( 3 );
			
			// The timestamp is taken before the removed-row check, so removed rows still raise the
			// returned maximum.
			if( ts > maxts )
				maxts = ts;
			
			if( TableVariableSql.isRowRemoved( flags ) )
				continue;
			
			BxmlElement el = BxmlElement.parseBinary( data, 0, data.length );
			TVTableRow row = new TVTableRow( el, StrConversionEnv.SCE_CLIENT, false );
			pssqlite.setLong( 1, rs.getLong( 4 ) );
			pssqlite.setLong( 2, ts );
			
			for( int i = 0; i < tv.getColumnsCount(); i++ )
			{
				TVTableColumn descrCol = tv.getColumn( i );
				// A row without a value for this column yields null here, which becomes SQL NULL.
				TVTableColumn col = row.findValueByColumnId( descrCol.getId() );
				
				setColumnValueSqllite( i + 3, pssqlite, col, descrCol.getType() );// parameters 1 and 2 are row id and timestamp
			}
			pssqlite.addBatch();
		
			rowcount++;
			rowcountTotal++;
			
			// With 250 rows, batches run at rows 100 and 200 and the last 50 are sent after the
			// loop.
			if( (rowcount % 100) == 0 )
			{
				rowcount = 0;
				pssqlite.executeBatch();
				lc.log( 4, "Processed " + rowcountTotal + " rows" );
				if( ( rowcountTotal % 10000 ) == 0 )
					sqliteConn.commit();
			}
		}

		if( rowcount != 0 )
		{
			pssqlite.executeBatch();
		}
		lc.log( 4, "Total rows processed : " + rowcountTotal );

		sqliteConn.commit();
		pssqlite.close();
		rs.close();
		ps.close();
		
		return( maxts );
	}

	/**
	 * Values are decoded from the column's stored bytes; a missing column or null bytes give SQL
	 * NULL. Integer and decimal text is parsed, and a parse failure throws a RuntimeException
	 * naming the text.
	 */
	static void setColumnValueSqllite( int psidx, PreparedStatement pssqlite, TVTableColumn col, int tvdatatype ) throws Exception
	{
		int oraDataType = tvdatatype;
		switch( oraDataType )
		{
			case 30:
				if( col != null && col.getDefaultValue() != null )
				{
					String str = StrConversionEnv.SCE_CLIENT.getString( col.getDefaultValue() );
					pssqlite.setString( psidx, str );
				}
				else
				{
					pssqlite.setNull( psidx, java.sql.Types.VARCHAR );
				}
				break;
				
			case 43:
			case 34:
				if( col != null && col.getDefaultValue() != null )
				{
					String str = "";
					try
					{
						str = StrConversionEnv.SCE_CLIENT.getString( col.getDefaultValue() );
						pssqlite.setInt( psidx, Integer.parseInt( str ) );
					}
					catch( Exception ex )
					{
						throw( new RuntimeException( "Unable to convert value '" + str + "' into integer" ) );
					}
				}
				else
					pssqlite.setNull( psidx, java.sql.Types.INTEGER );
				break;

			case 37:
				if( col != null && col.getDefaultValue() != null )
				{
					String str = "";
					try
					{
						str = StrConversionEnv.SCE_CLIENT.getString( col.getDefaultValue() );
						pssqlite.setDouble( psidx, Double.parseDouble( str ) );
					}
					catch( Exception ex )
					{
						throw( new RuntimeException( "Unable to convert value '" + str + "' into double" ) );
					}
				}
				else
					pssqlite.setNull( psidx, java.sql.Types.DOUBLE );
				break;
				
			// Date, time and datetime values are stored as whole seconds by integer division of
			// getTime(), so 1500 ms becomes 1; type 44 clears the time part first and type 46
			// clears the date part.
			case 44:
				if( col != null && col.getDefaultValue() != null )
				{
					DateTime dt = new DateTime( col.getDefaultValue() );
					dt.setNoTime();
					pssqlite.setLong( psidx, dt.getTime() / 1000 );
				}
				else
				{
					pssqlite.setNull( psidx, java.sql.Types.TIMESTAMP );
				}
				break;
					
			case 46:
				if( col != null && col.getDefaultValue() != null )
				{
					DateTime dt = new DateTime( col.getDefaultValue() );
					dt.setNoDate();
					pssqlite.setLong( psidx, dt.getTime() / 1000 );
				}
				else
				{
					pssqlite.setNull( psidx, java.sql.Types.TIMESTAMP );
				}
				break;

			case 47:
				if( col != null && col.getDefaultValue() != null )
				{
					DateTime dt = new DateTime( col.getDefaultValue() );
					pssqlite.setLong( psidx, dt.getTime() / 1000 );
				}
				else
				{
					pssqlite.setNull( psidx, java.sql.Types.TIMESTAMP );
				}
				break;

			case 48:
				if( col != null && col.getDefaultValue() != null )
				{
					pssqlite.setBytes( psidx, col.getDefaultValue() );
				}
				else
				{
					pssqlite.setNull( psidx, java.sql.Types.BLOB );
				}
				break;
		}
	}

	/**
	 * For table T with columns a and b this returns insert into
	 * "T"(__GB_ROWID__,__GB_TS__,"a","b") values (?,?,?,?).
	 */
	static String getInsertSqlSqlite( String tableName, TableVariable tv )
	{
		String ret = "insert into " + quoteSqliteName( tableName ) + "(";
		String q = "?,?";
		ret += "__GB_ROWID__,__GB_TS__";
		
		for( int i = 0; i < tv.getColumnsCount(); i++ )
		{
			String cname = tv.getColumn( i ).getName();
			
			q += ",";
			ret += ",";

			ret += quoteSqliteName( cname );
			q += "?";
		}
		
		ret += ") values (" + q + ")";

		return( ret );
	}
}
