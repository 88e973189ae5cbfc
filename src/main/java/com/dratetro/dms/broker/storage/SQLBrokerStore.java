/*
 * Stores broker data (jobs, connections, services, providers, messages, users, parameters,
 * profiles, capabilities and format descriptors) in a SQL database through one shared
 * ConnectionManager. Construction creates the manager and an empty table array; StartSession must
 * then run initTables, which fills every slot, before any record method is used. Record methods
 * check the table index and delegate to the BrokerStoreTable in that slot. Most of them pass a
 * BrokerStoreException to Reconnect and rethrow it, while the sp methods call stored procedures,
 * log and absorb SQLExceptions after Reconnect, and return their starting values. When a backup
 * path is given, a one-shot Swing timer repeatedly drives actionPerformed, which rearms it each
 * time.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobID;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JTextArea;
import javax.swing.Timer;

public class SQLBrokerStore extends BrokerStore implements ActionListener
{
    /**
     * Round-robin position for the backup timer; getTable also moves it to the last table looked
     * up by name.
     */
    private int _curTableIndex=0;
   /**
    * Shared by every table object built in initTables; Reconnect swaps it for a new instance and
    * rebuilds the tables on it.
    */
   private ConnectionManager _connectionManager=null;
   /**
    * Sized to _tableNames.length in init but left with null slots until initTables runs, so record
    * calls before StartSession reach null entries.
    */
   protected BrokerStoreTable _tables[]=null;
   private Timer _Timer=null;
   /**
    * Delay in milliseconds for the backup timer, 60 000 by default; setBackupTimer replaces it.
    */
   private int _TimerInterrupt=60*1000;
   /**
    * When true, AddRecord commits after each insert that returns a positive id.
    */
   private boolean _commit=false;
   /**
    * The one-argument constructor keeps these defaults; init sets _path, and Reconnect reuses it.
    */
   protected String _user = "dms", _pw = "", _path="";
   /**
    * Marker text that Reconnect looks for in an exception message to decide whether to rebuild the
    * connection.
    */
   private static final String DBComms = "DBComms.transmit";
   
   protected static final java.util.logging.Logger s_logger = java.util.logging.Logger.getLogger(SQLBrokerStore.class.getPackage().getName());
   
   /**
    * Passes no backup path, so init never starts the backup timer for a store built this way.
    */
   public SQLBrokerStore (String thePath) throws BrokerStoreException
   {
      init (thePath, null, false);
   }
   
   public SQLBrokerStore (String thePath, String user, String pw, String backUpPath) throws BrokerStoreException
   {
	  // Credentials must be set before init, because createConnectionManager reads _user and _pw
	  // when it builds the manager.
	  _user = user;
	  _pw = pw;
      init (thePath, backUpPath, false);
   }
   
   // get the path of the data store
   public String getIStorePath()
   {
       return _path;
   }
   
   /********************************************************************************************************
    Method: backUp
    Description: Validates the table index; no backup is performed, so this always returns false
   *********************************************************************************************************/
   public synchronized boolean backUp(int table)
   {
      boolean ret=false;
      try
      {
         // An out-of-range index throws here and is caught just below, so callers get false
         // instead of an exception.
         checkTableIndex (table);
      }
      catch (Exception e)
      {
         ret=false;
      }
      System.gc();
      return ret;   
   }
   
   
   /********************************************************************************************************
   Method: BeginTransaction
   Description: Interface Method-See documentation
   **********************************************************************************************************/
   public void BeginTransaction()
   {
      // Commits whatever is pending on the connection, so earlier uncommitted work becomes
      // permanent when a new transaction starts.
      CommitTransaction();
   }
   
   /********************************************************************************************************
   Method: CommitTransaction
   Description: Interface Method-See documentation
   **********************************************************************************************************/
   public void CommitTransaction()
   {
      _connectionManager.commit();
   }
   
   /********************************************************************************************************
    Method: DeleteTable()
    Description: Interface Method-See documentation
   *********************************************************************************************************/
   public void DeleteTable(String tableName) throws BrokerStoreException
   {
      // Each record goes through the table's own delete, so its parameters and the table's
      // record count follow.
      BrokerStoreTable bst = getTable (tableName);
      // A null sort list is passed, so records are deleted in whatever order the table returns
      // them; a null result means there is nothing to delete.
      BrokerStoreRecord[] bsr = bst.AllRecs (null);
      if (bsr != null)
         for (int i=0; i<bsr.length; i++)
            bst.DeleteRecByKey (bsr[i].GetRecID());
   }
   
   /********************************************************************************************************
    Method: DumpTable
    Description: Interface Method-See documentation
   *********************************************************************************************************/
   public void DumpTable(String tableName, JTextArea jTextArea)
   {
       Log ("DumpTable", tableName);
       try
       {
           // getTable matches by substring and throws BadTableNameErr when nothing matches; that
           // exception lands in the catch below and is logged rather than thrown.
           BrokerStoreTable bst = getTable (tableName);
           if (bst != null)
               bst.Dump(jTextArea);
           else
               LogError ("DumpTable", "Unable to find " + tableName);
       }
       catch (Exception e)
       {
           LogError ("DumpTable", "Exception " + e);
       }
   }
   
   
   /********************************************************************************************************
   Method: EndSession
   Description: Interface Method-See documentation
   **********************************************************************************************************/
   public void EndSession() throws BrokerStoreException 
   {
      Log ("EndSession", "");
      // Every slot must already hold a table from initTables, so this relies on a successful
      // StartSession; the commit runs only after all clean-ups finish.
      for (int i=0; i<_tables.length; i++)
          _tables[i].CleanUp();
      CommitTransaction();
      _IsOpen=false;
   }
   
   public synchronized long GetNumRecords(int table) throws BrokerStoreException
   {
      checkTableIndex (table);
      // Goes through checkTableIndex first, so an index outside _tableNames throws
      // BadTableIndexErr before the array is read.
      return _tables[table].GetNumRecs();
   }
   
     
  public void RollBackTransaction()
   {
      // Undoes the work since the last commit on the shared connection, which affects every table
      // at once.
      _connectionManager.rollback();
   }
   
    /********************************************************************************************************
   Method: StartSession
   Description: Interface Method
   **********************************************************************************************************/
   public void StartSession(boolean cleanStart) throws BrokerStoreException
   {
      Log ("StartSession", "cleanStart=" + cleanStart);
      boolean onlyContents=true;
      if (cleanStart)
      {
         try
         {
            // Clears every named table plus the parameters table and then commits; a failure
            // part-way is only logged, and startup still continues to initTables.
            for (int i=0; i<_tableNames.length; i++)
                  _connectionManager.DeleteTable (_tableNames [i], onlyContents);
            _connectionManager.DeleteTable ("parameters", onlyContents);
            CommitTransaction();
         }
         catch (Exception e)
         {
            Log ("CleanStart", "Exception " + e);
         }
      }
      // A failure while building tables is logged and thrown, and the session stays closed.
      try
      {
         // Builds fresh table objects on the current connection manager, replacing any built
         // before.
         initTables();
      }
      catch (Exception e)
      {
          Log ("initTables", "Exception "+e);
          throw new BrokerStoreException (BrokerStoreException.TableErr + " " + e);
      }
      // Reached only when initTables completed, because its failure is rethrown above.
      _IsOpen=true;
   }
   
   /********************************************************************************************************
   Method: actionPerformed
   Description: Interface Method for javax.swing.Timer Support
   **********************************************************************************************************/
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         // Runs on the Swing timer thread; the backup step is skipped entirely unless a backup
         // connection exists.
         if (_tableNames != null && _connectionManager != null && _connectionManager.getBackUpConnection () != null)
         {
            // The index advances only when backUp reports success, and it wraps to 0 after the
            // last table; for example, with 14 names, index 13 is followed by 0.
            if (backUp (_curTableIndex))
            {
               _curTableIndex++;
               if (_curTableIndex >= _tableNames.length)
                  _curTableIndex=0;
            }
         }
      }
      catch (Exception ex)
      {
         LogError ("actionPerformed", "Exception " + ex);
      }
      // The timer does not repeat, so it is rearmed here on every tick, including ticks where the
      // step threw, because that exception is caught above.
      _Timer.restart ();
   }
      
   /********************************************************************************************************
   Method: setBackupTimer
   Description: Interface Method
   **********************************************************************************************************/
   public synchronized void setBackupTimer(int secs)
   {
       // The previous timer is stopped first, so that only one timer ever calls actionPerformed.
       if (_Timer!=null)
       {
           _Timer.stop();
           _Timer=null;
       }
       // Converts seconds to milliseconds, so 30 becomes 30 000; values above 2 147 483 overflow
       // int.
       _TimerInterrupt=secs*1000;
       _Timer=new Timer (_TimerInterrupt, this);
       // Used as a one-shot timer that actionPerformed restarts, so each delay is counted from the
       // end of the previous tick, not at a fixed rate.
       _Timer.setRepeats (false);
       _Timer.setCoalesce (true);
       _Timer.start ();
    }
   
   /********************************************************************************************************
    Method: AddRecord
    Description: Interface Method
   **********************************************************************************************************/
    public synchronized int AddRecord(int table, DMSBase rec) throws BrokerStoreException
    { 
       // The index is checked outside the try, so a bad index throws without reaching Reconnect.
       checkTableIndex (table);
       try
       {
	       int ret=_tables[table].InsertRecord (rec);
	       // A result above 0 is taken as a successful insert; only then, and only with _commit
	       // set, is a commit issued.
	       if (_commit && ret > 0)
	          CommitTransaction();
	       return ret;
       }
       catch (BrokerStoreException e)
       {
            // Reconnect may replace the connection, but the caller still gets the original failure
            // and must retry; the retry then uses the rebuilt tables.
            Reconnect(e);
            throw e;
       }
    }
    
    /********************************************************************************************************
     Method: AllRecords
     Description: Interface Method
    **********************************************************************************************************/
    public synchronized BrokerStoreRecord[] AllRecords(int table, String[] sortFields) throws BrokerStoreException
    {
        try
        {
            // Here the index check is inside the try, so BadTableIndexErr also goes to Reconnect,
            // which only logs it unless its message contains DBComms.
            checkTableIndex (table);
            return _tables[table].AllRecs (sortFields);
        }
        catch (BrokerStoreException e)
        {
            Reconnect(e);
            throw e;
        }
    }
   
   /********************************************************************************************************
    Method: DeleteRecord
    Description: Interface Method
   ********************************************************************************************************/
   public boolean DeleteRecord(int table, int recordID) throws BrokerStoreException
    { 
        try
        {
            checkTableIndex (table);
            // Unlike most record methods, this one is not synchronized on the store.
            return _tables[table].DeleteRecByKey (recordID);
        }
        catch (BrokerStoreException e)
        {
            Reconnect(e);
            throw e;
        }
    }
    
   /********************************************************************************************************
    Method: DeleteRecords
    Description: Interface Method
   *********************************************************************************************************/
   public synchronized int DeleteRecords(int table, int recordIDs[]) throws BrokerStoreException 
   {
        try
        {
            checkTableIndex (table);
            // Returns the count reported by the table's bulk delete.
            return _tables[table].DeleteRecs (recordIDs);
        }
        catch (BrokerStoreException e)
        {
            Reconnect(e);
            throw e;
        }
    }
    
/********************************************************************************************************
 Method: GetRecord
 Description: Interface Method
**********************************************************************************************************/
    public synchronized BrokerStoreRecord GetRecord(int table, DMSBase d) throws BrokerStoreException
    {
        checkTableIndex (table);
		try
		{
	        // Looks up by example with no sort fields and keeps only the first match; it returns
	        // null when there are no matches. Calling the synchronized GetRecords from here works
	        // because Java monitors are reentrant.
	        BrokerStoreRecord ret[]=GetRecords (table, d, null);
	        if (ret !=null && ret.length > 0)
	            return ret[0];
	        else
	            return null;
	
        }
        catch (BrokerStoreException e)
        {
            Reconnect(e);
            throw e;
        }
    }
   
   /********************************************************************************************************
    Method: GetRecord
    Description: Interface Method
   **********************************************************************************************************/
   public synchronized BrokerStoreRecord GetRecord(int table, int recID) throws BrokerStoreException   
   {
      checkTableIndex (table);
      try
      {
	      BrokerStoreRecord ret=null;
	      // A null result means no record has that id, and the method then returns null; otherwise
	      // the id given by the caller is paired with the object.
	      DMSBase d=_tables[table].GetRec (recID);
	      if (d !=null)
	         ret=new BrokerStoreRecord (recID, d);
	      return ret;
      }
        catch (BrokerStoreException e)
        {
            Reconnect(e);
            throw e;
        }
   }
   
/********************************************************************************************************
 Method: GetRecords
 Description: Interface Method
**********************************************************************************************************/
    public synchronized BrokerStoreRecord[] GetRecords(int table, DMSBase d, String[] sortFields) throws BrokerStoreException
    {
        checkTableIndex (table);
        BrokerStoreTable t = _tables[table];
        try
        {
			return t.GetRecords(d, sortFields);
		}
        catch (BrokerStoreException e)
        {
            Reconnect(e);
            throw e;
        }
    }
    
    public synchronized BrokerStoreRecord[] GetRecordsNoDetails(int table, DMSBase d, String[] sortFields) throws BrokerStoreException
    {
        checkTableIndex (table);
        BrokerStoreTable t = _tables[table];
        // Only a ProfileTable can turn details off. The finally block turns them back on before
        // any exception reaches the outer catch, so the next query on that table gets full
        // details. Other table types fall through to the ordinary query below.
        if (t instanceof ProfileTable) {
            ProfileTable pt = (ProfileTable)t;
            pt.setDetail(false);
            try
            {
                try
                {
                    return pt.GetRecords(d, sortFields);
        		}
    			finally
    			{
    				pt.setDetail(true); // restore
    			}
            }
            catch (BrokerStoreException e)
            {
                Reconnect(e);
                throw e;
            }
        }
        try
        {
			return t.GetRecords(d, sortFields);
		}
        catch (BrokerStoreException e)
        {
            Reconnect(e);
            throw e;
        }
    }
    
    // Lists jobs whose ID matches "B%"; the state filter defaults to 0 when not set
    public synchronized BrokerStoreRecord[] GetRecords_NonBatchLimboJobs(int table, dbJobInfo d, String[] sortFields) throws BrokerStoreException
    {
    	checkTableIndex (table);
    	// The caller's object is changed: its ID is overwritten with the pattern, and its state is
    	// set when it was unset.
    	JobID jid=new JobID ("B%");
    	d.setID (jid);
    	
    	if ( !d.isFieldSet(dbJobInfo.fState))
    	{
    		d.setState(0);    	
    	}
      try
      {
	  		return _tables[table].GetRecords_NonBatchLimboJobs (d, sortFields);
		}
      catch (BrokerStoreException e)
      {
          Reconnect(e);
          throw e;
      }
    }
    

    /********************************************************************************************************
     Method: UpdateRecord(int table, int recID, DMSBase d)
     Description: Interface Method
    **********************************************************************************************************/
    public synchronized boolean UpdateRecord(int table, int recID , DMSBase d) throws BrokerStoreException
    {
        checkTableIndex (table);
        try
        {
            // Returns whatever the table reports for this single update; the caller decides what
            // false means.
            return _tables[table].UpdateRecord (recID, d);
        }
        catch (BrokerStoreException e)
        {
            Reconnect(e);
            throw e;
        }
    }
    
    /**
     * Counts the updates that returned true, one array position at a time, so d must be at least
     * as long as recID. For example, three ids with the second returning false give 2. An
     * exception stops the loop, and the updates already done are kept.
     */
    public int UpdateRecords(int table, int[] recID, DMSBase[] d)
                throws BrokerStoreException
    {
        int ret = 0;
        for (int i = 0; i < recID.length; i++) {
            if (UpdateRecord(table, recID[i], d[i]))
                ret++;
        }
        
        return ret;
    }

    
	/**
	 * SQLExceptions are logged and passed to Reconnect, not rethrown, so the caller gets the
	 * initial values. Here that is a return of 0, because iDeleteRows starts at 0.
	 */
	public synchronized int spDeleteJob(String jobID) throws BrokerStoreException
	{
		s_logger.info("spDeleteJob("+ jobID +")");
		int iErrorID = 0;
		int iDeleteRows = 0;
		CallableStatement cs= null;
		try
		{
			// One input, the job ID, and two integer outputs, read after the call as the error id
			// and the deleted-row count.
			cs = _connectionManager.getConnection().prepareCall("{ call spDeleteJob(?, ?, ?) }");
			cs.setString(1,jobID); 
			cs.registerOutParameter(2, java.sql.Types.INTEGER);
			cs.registerOutParameter(3, java.sql.Types.INTEGER);
			cs.execute();
			// drain any remaining result sets before reading the output parameters
			try {
				while (cs.getMoreResults()) {
					cs.getResultSet(); 
				}
			} catch (SQLException e) {
				s_logger.log(Level.SEVERE, "spDeleteJob SQL Exception occured." + e.getMessage(), e);
			}
			
			// The error id is only written to the log; callers see only the row count.
			iErrorID=cs.getInt(2);
			iDeleteRows=cs.getInt(3);			
		} 	
		catch (SQLException e)
		{
			e.printStackTrace();
			s_logger.log(Level.SEVERE, "spDeleteJob SQL Exception occured." + e.getMessage(), e);
			Reconnect(e);
		}
		finally
		{
		    if (null != cs)
		        try
		        {
		            cs.close();
		        }
		        catch (Exception e)
		        {
		            s_logger.log(Level.FINE, "failed to close CallableStatement."+e.getMessage(), e);
		        }
		}
		
		s_logger.info("spDeleteJob iErrorID: "+ iErrorID +    "spDeleteJob iDeleteRows: "+ iDeleteRows);
		
		return iDeleteRows;
		
	}
	
	/**
	 * Works like spDeleteJob: one integer input, and the deleted-row count from output 2, which
	 * stays 0 when the call throws.
	 */
	public synchronized int spDeleteFormatDescriptor(int profileId) throws BrokerStoreException
	{
		s_logger.info("spDeleteFormatDescriptor("+ profileId +")");
		int iDeleteRows = 0;
		CallableStatement cs= null;
		try
		{
			cs = _connectionManager.getConnection().prepareCall("{ call spDeleteFormatDescriptor(?, ?) }");
			cs.setInt(1,profileId);
			cs.registerOutParameter(2, java.sql.Types.INTEGER);
			cs.execute();
			iDeleteRows=cs.getInt(2);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			s_logger.log(Level.SEVERE, "spDeleteFormatDescriptor SQL Exception occured." + e.getMessage(), e);
			Reconnect(e);
		}
		finally
		{
		    if (null != cs)
		        try
		        {
		            cs.close();
		        }
		        catch (Exception e)
		        {
		            s_logger.log(Level.FINE, "failed to close CallableStatement."+e.getMessage(), e);
		        }
		}
		s_logger.info("spDeleteFormatDescriptor iDeleteRows: "+ iDeleteRows);
		return iDeleteRows;
	}

	/**
	 * Three filters go in, and an error id, an error table and a row count come out; only the row
	 * count is returned, and the other two are only logged.
	 */
	public synchronized int spPurgeJobs(int stateMap, String serviceName, String userName) throws BrokerStoreException
	{
		s_logger.info("spPurgeJobs("+ stateMap +", "+ serviceName +", "+ userName +")");
		int iErrorID = 0;
		int iErrorTable = 0;
		int iDeleteRows = 0;
		CallableStatement cs= null;
		try
		{
			cs = _connectionManager.getConnection().prepareCall("{ call spPurgeJobs(?, ?, ?, ?, ?, ?) }");
			cs.setInt(1,stateMap); 
			cs.setString(2,serviceName);
			cs.setString(3,userName);			 
			cs.registerOutParameter(4, java.sql.Types.INTEGER);
			cs.registerOutParameter(5, java.sql.Types.INTEGER); 
			cs.registerOutParameter(6, java.sql.Types.INTEGER);
			cs.execute();
			
			iErrorID=cs.getInt(4);
			iErrorTable=cs.getInt(5);
			iDeleteRows=cs.getInt(6);			
		} 	
		catch (SQLException e)
		{
			e.printStackTrace();
			s_logger.log(Level.SEVERE, "spPurgeJobs SQL Exception occured." + e.getMessage(), e);
			Reconnect(e);
		}
		finally
		{
		    if (null != cs)
		        try
		        {
		            cs.close();
		        }
		        catch (Exception e)
		        {
		            s_logger.log(Level.FINE, "failed to close CallableStatement."+e.getMessage(), e);
		        }
		}
		
		s_logger.info("spPurgeJobs iErrorID: "+ iErrorID + "spPurgeJobs iErrorTable: "+ iErrorTable + "spPurgeJobs iDeleteRows: "+ iDeleteRows);
		return iDeleteRows;		
	}
		
	/**
	 * Sends the state map and a job count, and returns the deleted-row count from output 3, or 0
	 * when the call fails.
	 */
	public synchronized int spAutoPurgeJobs(int stateMap, int jobCount) throws BrokerStoreException
	{
		s_logger.info("spAutoPurgeJobs("+ stateMap +", "+ jobCount +")");
		int iDeleteRows = 0;
		CallableStatement cs= null;
		try
		{
			cs = _connectionManager.getConnection().prepareCall("{ call spAutoPurgeJobs(?, ?, ?) }");
			cs.setInt(1,stateMap); 
			cs.setInt(2,jobCount);			 
			cs.registerOutParameter(3, java.sql.Types.INTEGER);			
			cs.execute(); 
			iDeleteRows=cs.getInt(3);			
		} 	
		catch (SQLException e)
		{
			e.printStackTrace();
			s_logger.log(Level.SEVERE, "spAutoPurgeJobs SQL Exception occured." + e.getMessage(), e);
			Reconnect(e);
		}
		finally
		{
		    if (null != cs)
		        try
		        {
		            cs.close();
		        }
		        catch (Exception e)
		        {
		            s_logger.log(Level.FINE, "failed to close CallableStatement."+e.getMessage(), e);
		        }
		}
		s_logger.info("spAutoPurgeJobs iDeleteRows: "+ iDeleteRows);
		return iDeleteRows;		
	}
	
	/**
	 * Returns the error id from output 3, or 0 when a SQLException was caught; this method is not
	 * synchronized.
	 */
	public int spMoveBatchJobsToQueued(String batchID, long timeStamp) throws BrokerStoreException
	{
		int iErrorID = 0;
		CallableStatement cs= null;
		try
		{
			cs = _connectionManager.getConnection().prepareCall("{ call spMoveBJobsToQueued(?, ?, ?) }");
			cs.setString(1,batchID); 		
			// The long timestamp is wrapped in a BigDecimal, so the full value is passed as an
			// exact numeric.
			cs.setBigDecimal(2, new BigDecimal(timeStamp));
			cs.registerOutParameter(3, java.sql.Types.INTEGER);			 
			cs.execute();
			iErrorID=cs.getInt(3);			  
		} 	
		catch (SQLException e)
		{
			e.printStackTrace();
			s_logger.log(Level.SEVERE, "spMoveBatchJobsToQueued SQL Exception occured." + e.getMessage(), e);
			Reconnect(e);
		}
		finally
		{
		    if (null != cs)
		        try
		        {
		            cs.close();
		        }
		        catch (Exception e)
		        {
		            s_logger.log(Level.FINE, "failed to close CallableStatement."+e.getMessage(), e);
		        }
		}
		return iErrorID;		
	}
	
	/**
	 * Returns a fraction in the range 0 to 1, not a percentage: with total 8 and completed 2 the
	 * result is 0.25. A null subJobID is sent as an empty string.
	 */
	public double spCalculateBatchPercentageDone(String batchID, JobID subJobID)
	{
		double precentage = 0;
		int total = 0, completed = 0;
		CallableStatement cs= null;
		try
		{
			cs = _connectionManager.getConnection().prepareCall("{ call spCalculateBatchPercentageDone(?, ?, ?, ?) }");
			cs.setString(1,batchID); 
			
			if (subJobID != null)
			{
				cs.setString(2,subJobID.iID);
			}
			else
			{
				cs.setString(2,"");
			}
			
			cs.registerOutParameter(3, java.sql.Types.INTEGER);			 
			cs.registerOutParameter(4, java.sql.Types.INTEGER);			 
			cs.execute();
			total=cs.getInt(3);
			completed=cs.getInt(4);
			// A total of 0 leaves the result at 0 instead of dividing by zero.
			if(0 != total)
				precentage = (double) completed / total;
			
		} 	
		catch (SQLException e)
		{
			e.printStackTrace();
			s_logger.log(Level.SEVERE, "spCalculateBatchPercentageDone SQL Exception occured." + e.getMessage(), e);
			Reconnect(e);
		}
		finally
		{
		    if (null != cs)
		        try
		        {
		            cs.close();
		        }
		        catch (Exception e)
		        {
		            s_logger.log(Level.FINE, "failed to close CallableStatement."+e.getMessage(), e);
		        }
		}
		return precentage;		
	}
	
	/**
	 * Reads the single integer output; 0 is returned both for an empty count and after a caught
	 * SQLException.
	 */
	public int spCountJobs()
	{
		int total = 0;
		CallableStatement cs= null;
		try
		{
			cs = _connectionManager.getConnection().prepareCall("{ call spCountJobs(?) }");
			
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.execute();
			total=cs.getInt(1);		
		} 	
		catch (SQLException e)
		{
			e.printStackTrace();
			s_logger.log(Level.SEVERE, "spCountJobs SQL Exception occured." + e.getMessage(), e);
			Reconnect(e);
		}
		finally
		{
		    if (null != cs)
		        try
		        {
		            cs.close();
		        }
		        catch (Exception e)
		        {
		            s_logger.log(Level.FINE, "failed to close CallableStatement."+e.getMessage(), e);
		        }
		}
		return total;		
	}
	
	public void initializeProfileTable()
	{
		// With no WHERE clause, every profiles row gets both counts set to 0 and both name columns
		// emptied.
		String stmt = "UPDATE profiles" +
			" SET iCompatibleProviders=0, " +
			"iCompatibleConnectedProviders=0, " +					
			"iProviderNames=N'', " +
			"iConnectedProviderNames=N''";
		try
		{
			// A failure is logged and passed to Reconnect, but it is not rethrown, so the caller
			// cannot tell whether the reset ran.
			_connectionManager.executeUpdate(stmt);
		}
		catch(SQLException e)
		{
			s_logger.log(Level.SEVERE, "spInitializeProfileTable SQL Exception occured." + e.getMessage(), e);
			Reconnect(e);
		}		
	}
	
	@SuppressWarnings("unchecked")
    public BrokerStoreRecord[] spSmallJobsList(int table, dbJobInfo d, String[] sortFields, Vector<Integer> matchreccount) throws BrokerStoreException
    {
        BrokerStoreRecord[] bsr=null;
        String myRet = "";
        Integer myInt = null;
                
        int myState = 0;
        String myService = "";
        String myUser = "";
        
       // With a null d, the procedure is not called, matchreccount is untouched, and null is
       // returned.
       if(d != null)
       {
            
            // An unset state becomes 0; a value that is not numeric makes the Integer constructor
            // throw NumberFormatException, which nothing here catches.
            myRet = d.getFieldValue(dbJobInfo.fState, false);
            if (myRet == null) 
            {
                myState = 0;
            }
            else
            {
                myInt = new Integer(myRet);
                myState = myInt.intValue();
            }
            
            // Service and user can come back null and are passed as they are to setString.
            myService = d.getFieldValue(dbJobInfo.fService, false);     
            
            myUser = d.getFieldValue(dbJobInfo.fUser, false);
        
            s_logger.info("calling SP myState=" + myState + "myService: " + myService + " myUser: " + myUser);
        
            CallableStatement cs= null;
            ResultSet rs = null;
            int i;
            
            try
            {
                cs = _connectionManager.getConnection().prepareCall("{ call spSmallJobsList(?, ?, ?, ?) }");
                cs.setInt(1,myState);
                cs.setString(2,myService);
                cs.setString(3,myUser);
                cs.registerOutParameter(4, java.sql.Types.INTEGER);
                
                 
                Vector<BrokerStoreRecord> v=new Vector<BrokerStoreRecord>();
                DMSBase dmsbase = null;
                int key;
                
                // The rows are read from executeQuery, and output 4 is read only after every row
                // has been consumed.
                rs = cs.executeQuery();
                boolean valid;
                valid = rs.next();
                 
                while (valid)
                {
                    // The table picked by the caller turns each row into an object, and column 1
                    // of the row is its record key.
                    dmsbase = _tables[table].makeObjFromRow(rs);
                    
                    key=rs.getInt(1);
                    v.addElement(new BrokerStoreRecord (key, ((dbInfo)dmsbase).getBase()));
                     
                   valid = rs.next(); 
                }
                
                // The match count is appended, so the caller's vector grows by one on each call.
                // The log line reads element 0, which is this count only when the vector was
                // passed in empty.
                int count2=cs.getInt (4);
                Integer objreccount =new Integer(count2);
                matchreccount.add(objreccount);
                
                s_logger.info("spSmallJobsList: " + matchreccount.elementAt(0).toString() + ",spSmallJobsList=" + v.size());
                
                // No rows gives null, not an empty array, and that same null is also returned
                // after a caught SQLException.
                if (v.size() > 0)
                {
                    bsr=new BrokerStoreRecord [v.size()];
                    for (i=0; i<v.size(); i++)
                        bsr[i]=v.elementAt(i);
                }
            } 	
            catch (SQLException e)
            {
                e.printStackTrace();
                s_logger.log(Level.SEVERE, "spSmallJobsList SQL Exception occured.", e);
                Reconnect(e);
            }
            finally
            {
                if (null != cs)
                    try
                {
                        cs.close();
                }
                catch (Exception e)
                {
                    s_logger.log(Level.FINE, "failed to close CallableStatement."+e.getMessage(), e);
                }
                if (null != rs)
                    try
                {
                        rs.close();
                }
                catch (Exception e)
                {
                    s_logger.log(Level.FINE, "failed to close ResultSet."+e.getMessage(), e);
                }
            }     
        }
        return bsr;
    }
	
	/**
	 * Builds every row with the table in slot 0, which initTables fills with JobTable, and sends a
	 * fixed second argument of 200 beside the service name.
	 */
	public BrokerStoreRecord[] spListRequests(String serviceName)  throws BrokerStoreException
	{
	    BrokerStoreRecord[] bsr=null;
	    int i, table=0;
	        
	    CallableStatement cs= null;
	    ResultSet rs = null;
	    try
	    {
	        cs = _connectionManager.getConnection().prepareCall("{ call spListRequests( ?,? ) }");
	        cs.setString(1,serviceName);
	        cs.setInt(2,200);
	        
	        Vector<BrokerStoreRecord> v=new Vector<BrokerStoreRecord>();
	        DMSBase dmsbase = null;
	        int key;
	        
	        rs = cs.executeQuery();
	        boolean valid;
	        valid = rs.next();
	        
	        while (valid)
	        {
	            dmsbase = _tables[table].makeObjFromRow(rs);
	            
	            key=rs.getInt(1);
	            v.addElement(new BrokerStoreRecord (key, ((dbInfo)dmsbase).getBase()));
	            
	            valid = rs.next();
	        }
	        
	        // As in spSmallJobsList, an empty result or a caught SQLException yields null.
	        if (v.size() > 0)
	        {
	            bsr=new BrokerStoreRecord [v.size()];
	            for (i=0; i<v.size(); i++)
	                bsr[i]=v.elementAt(i);
	        }
	    } 	
	    catch (SQLException e)
	    {
	        e.printStackTrace();
	        s_logger.log(Level.SEVERE, "spListRequests SQL Exception occured." + e.getMessage(), e);
	        Reconnect(e);
	    }
	    finally
	    {
	        if (null != cs)
	            try
	        {
	                cs.close();
	        }
	        catch (Exception e)
	        {
	            s_logger.log(Level.FINE, "failed to close CallableStatement."+e.getMessage(), e);
	        }
	        if (null != rs)
	            try
	        {
	                rs.close();
	        }
	        catch (Exception e)
	        {
	            s_logger.log(Level.FINE, "failed to close."+e.getMessage(), e);
	        }
	    }     
	    
	    return bsr;
	}
	    
	    
    private void check4ValidTableType (int table) throws BrokerStoreException 
    {
       // Accepts only 7 to 12, the slots that initTables fills with the capabilities, service
       // parameter, job parameter and profile tables.
       if (table != 7 && table != 8 && table !=9 && table != 10 && table != 11 && table != 12)
         throw new BrokerStoreException (BrokerStoreException.BadArgErr + " - Table does not contain ParameterList");
 
    }
    
    private void checkVector (Vector v) throws BrokerStoreException
    {
      // Both null and an empty vector are rejected with VectorErr.
      if (v==null || v.size() <= 0) 
          throw new BrokerStoreException (BrokerStoreException.VectorErr);
    }
   
   private void checkTableIndex (int index) throws BrokerStoreException
   {
      // Bounds come from _tableNames.length, which is also the length of _tables, so an index that
      // passes can still point at a slot that is empty before initTables runs.
      if (index<0 || index >= _tableNames.length)
         throw new BrokerStoreException
         (BrokerStoreException.BadTableIndexErr);
   }
   
   private BrokerStoreTable getTable (String table) throws BrokerStoreException
   {
       int i; BrokerStoreTable ret=null;
       for (i=0; i<_tableNames.length; i++)
       {
           // Matching is by substring: the first name in _tableNames order that appears anywhere
           // inside the argument wins.
           if (table.indexOf (_tableNames[i])!= -1)
           {
               // Moves the backup rotation to the table just found, so the next timer tick starts
               // there.
               _curTableIndex=i;
               ret=_tables[i];
               break;
           }
       }
       if (ret==null)
           throw new BrokerStoreException
           (BrokerStoreException.BadTableNameErr);
       return ret;
   }
   
   protected ConnectionManager createConnectionManager(String path, String backUp, boolean eachTransaction) throws SQLException
   {
	   // Uses the current _user and _pw fields, so credentials must be set before this is called;
	   // subclasses can override it to supply a different manager.
	   return new ConnectionManager( path, backUp, _user, _pw, eachTransaction);
   }
   
   /**
    * Only failures whose message contains DBComms lead to a reconnect; any other exception is only
    * logged. The new manager reuses _path with no backup path and eachTransaction false, and the
    * old one's connection is closed. The tables, and the parameter table that they share, are
    * built again on the new manager. Code that reads _connectionManager on each call, like the sp
    * methods, picks up the new one.
    */
   void Reconnect( Exception e )
   {
   	// Every exception passed in is logged here, including the ones that do not trigger a
   	// reconnect.
   	s_logger.log(Level.SEVERE, "msg=" + e.getMessage());
   	if( e.getMessage() != null && e.getMessage().contains( DBComms ) )
   	{
	   	    try
	           {
	   	    	s_logger.log(Level.SEVERE, "failed to connect to database, trying to re-connect");
	   	    	ConnectionManager old = _connectionManager;
	   	    	// The field is replaced only when creation succeeds; if it throws, the old manager
	   	    	// and the tables stay as they were.
	   	    	_connectionManager = createConnectionManager(_path, null, false);
	   	    	try
	   	    	{
	   	    		// Closing the old connections can fail without stopping the rebuild, because
	   	    		// such errors are logged at FINE.
	   	    		old.getConnection().close();
	   	    		if (old.getBackUpConnection() != null)
	   	    			old.getBackUpConnection().close();
	   	    	}
	   	    	catch (Exception e2)
	   	    	{
	   	    		s_logger.log(Level.FINE, "failed to close the old connection."+e2.getMessage(), e2);
	   	    	}
	   	    	BrokerStoreTable._paramTable = null;
	   	    	// If this throws, the new manager is already in place but some slots may still
	   	    	// hold tables built on the old one.
	   	    	initTables();
	   	    	s_logger.log(Level.SEVERE, "reconnect succeeded");
	           }
	           catch (java.sql.SQLException e1)
	           {
	               e1.printStackTrace();
	               s_logger.log(Level.SEVERE, "Reconnect SQL Exception occured." + e1.getMessage(), e1);
	           }   		
   	}
   }
   private void init(String path, String backUp, boolean eachTransaction) throws BrokerStoreException
   {
	   // _path is stored before anything that can fail, so it is set even when construction
	   // throws.
	   _path = path;
      try 
      {
         initLogging();
         Log ("Init", "" + path);
         _connectionManager = createConnectionManager(path, backUp, eachTransaction);
         _tables=new BrokerStoreTable [_tableNames.length];
         // The two ifs nest, so the timer starts only when eachTransaction is false and the backup
         // path is not empty; both constructors pass false.
         if (!eachTransaction)
         if (backUp != null && backUp.length () > 0)
         {
            _Timer=new Timer (_TimerInterrupt, this);
            _Timer.setRepeats (false);
            _Timer.setCoalesce (true);
            _Timer.start ();
         }
         _dbType="SQL";
      }
      catch (Exception e)   
      {
         Log ("init", "Caught Exception-throw new BrokerStoreException");
         // Any failure, including one from the manager or the logging setup, is wrapped as
         // FatlSQLDB with the cause's text appended.
         throw new BrokerStoreException (BrokerStoreException.FatlSQLDB + e);
      }
   }
   
   protected void initTables() throws java.sql.SQLException
   {
   	// Each constructor gets the same index as its slot, and these slot numbers are the table
   	// arguments callers pass. At least 14 table names are required, or the assignments overrun the
   	// array.
   	_tables[0]=new JobTable (_connectionManager, "jobs", 0);
       _tables[1]=new ConnectionTable (_connectionManager, "connections", 1);
       _tables[2]=new ServiceTable (_connectionManager, "services", 2);
       _tables[3]=new ProviderTable (_connectionManager, "providers", 3);
       _tables[4]=new MessageTable (_connectionManager, "messages", 4);
       _tables[5]=new MessageTable (_connectionManager, "messagehistory", 5);
       _tables[6]=new UserTable (_connectionManager, "users", 6);
       _tables[8]=new ServiceParamsTable (_connectionManager, "serviceinparams", 8);
       _tables[9]=new ServiceParamsTable (_connectionManager, "serviceoutparams", 9);
       _tables[10]=new JobParamsTable (_connectionManager, "jobparameters", 10);
       _tables[11]=new JobParamsTable (_connectionManager, "jobresults", 11);
       _tables[12]=new ProfileTable (_connectionManager, "profiles", 12);
       _tables[7]=new CapabilitiesTable (_connectionManager, "capabilities", 7);
       _tables[13]=new FormatDescriptorTable (_connectionManager, "formatdescriptor", 13);
   }
   
   public ConnectionManager get_connectionManager()
   {
     return _connectionManager;
   }
   
}
