/*
 * Wraps a primary JDBC connection and an optional backup connection, both opened in init through
 * DriverManager with one user and password. Factory methods build DBStatement objects on the
 * primary, and also on the backup when the every-transaction flag is set. commit and rollback
 * follow the same flag. The direct SQL helpers use only the primary. A failed init throws from the
 * constructor, so every live instance has tried to open _connection.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import javax.swing.Timer;

/** 	<h3> <font color="#008000" face="Arial">ConnectionManager Description</font></h3>

	ConnectionManager is used as a interface for a relational store for the various DMS clients.
	It encapsulates the Connection and the createStatement functions for jdbc.  It also contains
	some useful constants used when accessing information about the tables.

	*/

public class ConnectionManager 
{
	/*========================================================================*/
	/*=  Public Data                                                         =*/
	/*========================================================================*/
	public final static int Table_NextAvailIDIndx = 0;
	/**
	 * Slot of the evaluateTable result that holds the row count; slot 0 holds the next free ID.
	 */
	public final static int Table_RecCountIndx = 1;
	final static public String SortString = " ORDER BY ";
	
	/*========================================================================*/
	/*=  Private Data                                                        =*/
	/*========================================================================*/
	private final static String DefaultURL = "jdbc:jtds:sqlserver://";
	private final static String DefaultDriverName = "net.sourceforge.jtds.jdbc.Driver";

	private String _DriverName = DefaultDriverName;
	/**
	 * Replaced in init, which then appends the path, so after construction this holds the full
	 * connection URL.
	 */
	private String _url = DefaultURL;

	private Connection _connection = null;
	/**
	 * Stays null when no backup path is given; commit and rollback check for that, and
	 * getBackUpConnection may return null.
	 */
	private Connection _backUp = null;
	/**
	 * Read on every call, so setBackUp changes statements created afterwards and the next commit
	 * or rollback, not DBStatements that already exist.
	 */
	private boolean _everyTransaction = false;


	private int _curTableIndex = 0;

	// Timer data members
	private Timer _Timer				= null;
	private int   _TimerInterrupt		= (60*1000);  // 1 minute


	/**
	 * May be null; Log and LogError skip logging in that case.
	 */
	LoggerInterface	_log = WG_Logger.GetLogger();

	

	/*========================================================================*/
	/*=  Functions                                                           =*/
	/*========================================================================*/

	private static final java.util.logging.Logger s_logger = java.util.logging.Logger.getLogger(ConnectionManager.class.getPackage().getName());

	ConnectionManager( String path,String backPath,String user,String pw, boolean everyTransaction) throws SQLException
	{
		// Uses the jTDS driver and the SQL Server URL prefix.
		init( path, backPath, user , pw , everyTransaction, DefaultDriverName, DefaultURL);

    }

	ConnectionManager( String path,String backPath,String user,String pw,
				   boolean everyTransaction, String driverName, String URL) throws SQLException
	{
		init( path, backPath, user , pw , everyTransaction, driverName, URL);
	}

	void init( String path, String backPath,String user,
			   String pw , boolean everyTransaction, String driverName, String URL)
			throws SQLException
	{ 
		_everyTransaction = everyTransaction;
		_DriverName = driverName;
		_url = URL;

		try
		{
			if ( path != null)
			{
				_url += path;
			}
			else
			{
				// With no path, the local host name and a fixed store location are used.
				_url += InetAddress.getLocalHost().getHostName() + "/Program Files/Avid/DMS/BrokerStore/brokerstore";
			}
			
			// Loads the driver class so that DriverManager can resolve the URL.
			Class.forName( _DriverName);

            // Logs the URL prefix as passed in, not the full _url with its path.
            s_logger.info("_DriverName="+driverName+", url="+URL);

			_connection = DriverManager.getConnection(_url, user, pw );
			// The backup store is reached with the same driver and URL prefix, at backPath.
			if ( backPath != null && backPath.length() > 0 )
				_backUp = DriverManager.getConnection( URL + backPath, user, pw );
		}
		catch (Exception e)
		{
			LogError( "ConnectionManager","ConnectionManager Failed to Initialize "+ e.toString() );
			s_logger.log(Level.SEVERE, "Failed to initialize", e);
			
			// Any failure, including the class load or the host lookup, reaches the caller as an
			// SQLException.
			throw new SQLException("ConnectionManager Failed to Initialize "+e.toString());

		}
	}

	/**
	 * Returns {highest first-column value + 1, row count}. For IDs 3, 7 and 5 this gives {8, 3},
	 * and an empty table gives {1, 0}. Errors are only logged, so a failure mid-scan returns the
	 * partial counts. The query's statement is closed either way.
	 */
	public int[] evaluateTable(String table) throws SQLException { 
		int[]ret = new int[2]; 
		int nextAvailRecID = 0;
		int numrecs = 0;
		DBStatement s = null;
		try { 
			// The first result column is taken as the record ID.
			s = createQuery(table,null);
			ResultSet rs = s.executeQuery(null);
			boolean valid = rs.next();
			// Seeding the maximum from the first row keeps it right even when all IDs are
			// negative; the loop then counts that first row too.
			if ( valid ) nextAvailRecID = rs.getInt(1);
			
			while( valid ) { 
				numrecs++;
				if ( rs.getInt(1) > nextAvailRecID )
					nextAvailRecID = rs.getInt(1);
				valid = rs.next();
			}
		}
		catch (Exception e)
		{
			s_logger.log(Level.SEVERE, "evaluateTable", e);
			
		}
		finally
		{
			if ( s != null ) s.close();
		}
		ret[Table_NextAvailIDIndx] = nextAvailRecID + 1; 
		ret[Table_RecCountIndx] = numrecs;
		return ret; 
	}
	

	public DBStatement createBatch(String table) throws SQLException
	{
		Connection b = _backUp;
		// Outside every-transaction mode the batch is bound to the primary only.
		if ( !_everyTransaction ) b = null;

		return new DBStatement( _connection,b,table,DBStatement.Batch_Rec,null);
	}

	public DBStatement createPreparedDelete(String table,String[] fields) throws SQLException
	{
		Connection b = _backUp;
		if ( !_everyTransaction ) b = null;

		return new DBStatement( _connection,b,table,DBStatement.Prepared_Rec | DBStatement.Delete_Rec,
								fields);
	}
	
	public DBStatement createPreparedQuery(String table,String[] fields) throws SQLException
	{ 
		// Queries never get the backup, whatever the flag says.
		return new DBStatement( _connection,null,table,DBStatement.Prepared_Rec | DBStatement.Select_Rec,
								fields);
	}

	public ResultSet executeQuery(String sqlStmt) throws SQLException
	{
		// Plain SQL runs on the primary only and never reaches the backup.
		return DBStatement.executeQuery(_connection,sqlStmt);
	}

	public int executeUpdate(String sqlStmt) throws SQLException
	{
		return DBStatement.executeUpdate(_connection,sqlStmt);
	}

	public boolean getBackUp()
	{
		// Returns the every-transaction flag, not the backup connection.
		return _everyTransaction;
	}

	public void setBackUp(boolean everyTransaction)
	{
		_everyTransaction = everyTransaction;
	}
	
	public Connection getConnection()
	{
		return _connection;
	}

	public Connection getBackUpConnection()
	{
		return _backUp;
	}
	
	public void commit()
	{
		try
		{
			_connection.commit();
			
			// The primary commits first; an exception there skips the backup commit and is logged,
			// not thrown.
			if ( _everyTransaction && _backUp != null) _backUp.commit();
		}
		catch (Exception e)
		{
				s_logger.log(Level.SEVERE, "commit", e);
		}
	}

	public void rollback()
	{
		try
		{
			_connection.rollback();	
			
			// Same order as commit: a primary rollback failure leaves the backup untouched.
			if ( _everyTransaction && _backUp != null ) _backUp.rollback();
		}
		catch (Exception e)
		{
			s_logger.log(Level.SEVERE, "rollback", e);
		}
	}

	/**
	 * Runs CREATE TABLE over the first numfields rows of recStruct, each a column name and its
	 * SQL type. A table that is already there makes the driver throw its "exists" error.
	 */
	public void createTable(String name,String[][] recStruct,int numfields) throws SQLException
	{
		// For name T and rows {ID, INT} and {Name, VARCHAR(20)} with numfields 2, this builds
		// CREATE TABLE T (ID INT, Name VARCHAR(20)); a numfields larger than recStruct throws
		// ArrayIndexOutOfBoundsException.
		String sql = "CREATE TABLE " + name + " (";
		for ( int i = 0; i < numfields; i++ )
			sql += ( i > 0 ? ", " : "" ) + recStruct[i][0] + " " + recStruct[i][1];

		Statement s = _connection.createStatement();
		try
		{
			s.executeUpdate( sql + ")" );
		}
		finally
		{
			s.close();
		}
	}

	public void DeleteTable(String name,boolean contentOnly) throws SQLException
	{
		String txt1 = "DELETE FROM ";
		String txt2 = "DROP TABLE ";

		Statement s = _connection.createStatement();
		txt1 = txt1.concat( name );
		txt2 = txt2.concat( name );

		try
		{ 
			// Rows are deleted even when the table is about to be dropped, and both statements run
			// on the primary only.
			s.executeUpdate( txt1 );

			if ( !contentOnly ) s.executeUpdate( txt2 );

			// Goes through commit(), so a commit failure is logged rather than thrown, and the
			// backup is also committed when the flag is set.
			commit();
		}
		finally
		{	
			s.close();
		}
		
		return; 
	}

	public void optimizeTable( String name )
	{
		// Deliberately does nothing; callers can invoke it without effect.
		return;
	}
	
	public DBStatement createQuery(String table,String[] params) throws SQLException
	{
		Connection b = _backUp;
		if ( !_everyTransaction ) b = null;

		// Unlike createPreparedQuery, this one includes the backup when the flag is set.
		return new DBStatement(_connection,b,table, DBStatement.Select_Rec,params);
	}

	public DBStatement createPreparedInsert(String table,String[] params) throws SQLException
	{
		Connection b = _backUp;
		if ( !_everyTransaction ) b = null;

		return new DBStatement(_connection,b,table, DBStatement.Prepared_Rec | DBStatement.Insert_Rec,params);
	}

	public DBStatement createUpdate(String table,String[] params) throws SQLException
	{
		Connection b = _backUp;
		if ( !_everyTransaction ) b = null;

		return new DBStatement(_connection,b,table, DBStatement.Update_Rec,params);
	}	
	
	

 	// function to write info logging to the logger
	private void Log( String which, String msg )
	{
		if ( _log != null ) _log.Log( msg,
						    	3,
							   	"ConnectionManager",
							   	which);
	}
	// function to write error logging to the logger
	private void LogError( String which, String msg )
    {
		// Severity 8 marks errors, against 3 for Log.
		if ( _log != null ) _log.Log( msg,
							   		8,
							   		"ConnectionManager",
							   		which);
	}
}
