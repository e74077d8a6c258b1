/*
 * Command-line tool for the embedded Derby database "ap2dbdb" that either lists rows of the
 * headerinfo table or deletes rows from it. With no arguments it prints every row. With one
 * argument it prints only rows whose DB_PRIMARYKEYVALUE equals that argument's bytes. With two
 * arguments it deletes rows matching the key and the integer DBIId, then commits. initLib must run
 * before openDb, and openDb stores the connection in the static x_conn so that closeDb can later
 * commit, close and shut down the engine.
 */
package com.gb.ap4.gui.dbexport.tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AP2DBByPrimaryKey {
	
	public static void main(String[] args) throws SQLException {
		String pkkey = null;
		boolean delete = false;
		
		initLib();

		Connection conn = openDb();
		if(args.length > 0)
			pkkey = args[0];
		String sql;
		// A second argument switches to delete mode, whose statement has two placeholders: the key
		// first, then the parsed DBIId.
		if(args.length > 1){
			delete = true;
			sql = "delete from headerinfo where DB_PRIMARYKEYVALUE=? and DBIId=?";
		} else{
			sql = "select  * from headerinfo ";
			if(pkkey != null)
				sql = sql + " where DB_PRIMARYKEYVALUE = ?";
		}
		
		
		PreparedStatement ps = conn.prepareStatement(sql);
		// The key is bound as bytes in the platform default charset, so it matches only a binary
		// column holding the same encoding; with no key, the select has no placeholder to bind.
		if(pkkey != null)
			ps.setBytes(1, pkkey.getBytes());
		if(delete){
			// A non-numeric second argument throws NumberFormatException here, before anything is
			// deleted.
			ps.setInt(2, Integer.parseInt(args[1]));
			int rc = ps.executeUpdate();
			System.out.println("Deleted : " + rc);
			// This commit is needed because openDb turns auto-commit off.
			conn.commit();
		}else{
			ResultSet rs = ps.executeQuery();
			while( rs.next() ){
				// Prints columns 1 and 2 as strings and decodes column 5 from raw bytes with the
				// default charset.
				System.out.println(rs.getString(1) + "\t\t" + rs.getString(2) 
						+ "\t\t" + new String(rs.getBytes(5)));
			}
		}
		
		closeDb();
	}
	
	/**
	 * Any failure is reported through error and ends the process with status 1.
	 */
	private static Connection openDb() {
		Connection conn = null;
		log(4,"Open database");
		 try {
 	        conn = DriverManager.getConnection(DATABASE_URL);
 	        conn.setAutoCommit(false);
 	        x_conn = conn;
 	        log(4,"Open database - done");
			return conn;
 	    } catch (Exception ex) {
 	    	conn = null;
 	        String msg = "Unable to create connection" + ex; 
 	        error(msg, ex);
 	        System.exit(1);
 	    }
 	   return conn;
	}
	
	/**
	 * The level argument is ignored, and every message goes to standard output.
	 */
	private static void log(int loglevelDebug, String string) {
		System.out.println(string);
		
	}

	/**
	 * Does nothing if no connection is open. After closing, it shuts down the whole Derby engine,
	 * and it still attempts the shutdown if the commit or close failed.
	 */
	public static void closeDb() {
		if(x_conn == null)
			return;
		try {
			x_conn.commit();
			x_conn.close();
			x_conn = null;
		} catch (SQLException ex) {
		    String msg =  "Unable to close DB: state " + ex.getSQLState(); 
			error(msg, ex);
		}

		log(4,"DB closed");
		shutdownDb();
	}
	/**
	 * Loading the class registers the embedded driver with DriverManager. A failure ends the
	 * process with status 0.
	 */
	private static void initLib() {
		try {
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			log(2,"DB Driver loaded");
		} catch (Exception ex) {
			String msg = "Unable to load apache driver"; 
			error(msg,ex);
			System.exit(0);
		}		
	}

	/**
	 * Only the message is printed to standard error; the exception itself is dropped.
	 */
	private static void error(String string, Exception ex) {
		System.err.println(string);
		
	}

	private static void shutdownDb() {
   		try {
   			DriverManager.getConnection(SHUTDOWN_URL);
		} catch (SQLException ex) {
		    // Derby reports a completed shutdown with an exception
		}
		
	}

    private static final String DATABASE_NAME = "ap2dbdb";

	/**
	 * With create=true, connecting also creates the database if it does not exist yet.
	 */
	private static final String DATABASE_URL = "jdbc:derby:" +
	        DATABASE_NAME + ";create=true";

    /**
     * An empty database name in this URL addresses the whole Derby system rather than one
     * database.
     */
    private static final String SHUTDOWN_URL = "jdbc:derby:;shutdown=true";

    private static Connection x_conn;

}
