package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JTextArea;

  /**
   * Base functionallity for all BrokerStore object implementions.
   */
  public abstract class BrokerStore implements IBrokerStore
  {
    protected String _dbType = "";
    protected boolean _IsOpen = false;
    protected LoggerInterface _log;
    private static final Logger s_logger = Logger.getLogger(BrokerStore.class.getPackage().getName());
    /**
     * getTableIndex maps a name to its position in this array, e.g. "jobs" is 0 and
     * "formatdescriptor" is 13.
     */
    protected static final String[] _tableNames = { "jobs", "connections", "services", "providers", "messages", 
      "messagehistory", "users", "capabilities", "serviceinparams","serviceoutparams", "jobparameters", "jobresults",
        "profiles", "formatdescriptor" };
    private static IBrokerStore _currentBS = null;
    private static String kDBLogFileName = "DB_Log";

    /**
     * Builds a dated DB log path under the user's home folder, or the working folder when
     * user.home is unset. It tries suffixes 01, 02, ... and returns the first one with no file,
     * e.g. "DB_Log.<yyyy-MM-dd>.01.txt", then "DB_Log.<yyyy-MM-dd>.02.txt" if 01 exists.
     */
    private String GetDBLogFileName()
    {
      String retvalue = null;
      Date now = new Date();
			String currentPath = System.getProperty( "user.home" );
			if( currentPath == null ) currentPath = System.getProperty( "user.dir" );
			if( !currentPath.endsWith( File.separator ) )
				currentPath += File.separator;
			currentPath += "Avid Interplay Production Services Engine" + File.separator;
      SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
      String dateString = formatter.format(now);
      boolean keepTrying = true;
      String logFilePath = currentPath + "logs" + File.separator + kDBLogFileName + "." + dateString;
      // The literal 01 is octal, but its value is 1.
      int numTries = 01;
      String number = "";
      File logFile = null;
      s_logger.info("DB Logfile: "+ logFilePath);
      while(keepTrying)
      {
        number = Integer.toString(numTries);
        // Pads single digits to two places, e.g. 9 becomes "09". From 10 up the number is used as
        // it is, e.g. "12".
        if (number.length() == 1)
          number = "0" + number;
        // Starts true, so a SecurityException from exists() counts the name as taken and the loop
        // moves on to the next number.
        boolean madeIt = true;
        try
        {
          retvalue = logFilePath + "." + number + ".txt";
          logFile = new File(retvalue);
          madeIt = logFile.exists();
        }
        catch(SecurityException e)
        {
        }
        finally
        {
          // The loop ends only when the candidate file does not exist, leaving retvalue set.
          // Otherwise retvalue is cleared and the next number is tried.
          if (!madeIt)
            keepTrying = false;
          else
          {
            numTries++;
            logFile = null;
            retvalue = null;
          }
        }
      }
      return retvalue;
    }

    /**
     * Gets a concrete implementation of the IBrokerStore interface as determinded by the useHSQL parameter.
     * If a store already exists, it will be returned and the remaining parameters will be ignored.
     * @param iStorePath - String: the path to save the store file under.
     * @param userName - String: The SQL backup user name.
     * @param passWord - String: The SQL backup password.
     * @param backUpPath - String: the path to save a backup of the store.
     * @param useHSQL - boolean: true - use HSQL, false - use SQL.
     * @return A concrete implementation of the IBrokerStore interface.
     */
    public static IBrokerStore GetBrokerStore( String iStorePath, String userName, String passWord, String backUpPath, boolean useHSQL )
    {
      // The store is a process-wide singleton. After the first successful creation, later calls
      // return it and ignore every argument, including useHSQL.
      if( _currentBS == null )
      {
        try
        {
          // Both store types get iStorePath with "/dmsdb" appended, using a forward slash on every
          // platform.
          if( useHSQL )
            _currentBS = new HSQLBrokerStore( iStorePath + "/dmsdb", userName, passWord, backUpPath );
          else
            _currentBS = new SQLBrokerStore( iStorePath + "/dmsdb", userName, passWord, backUpPath );
        }
        catch( Exception e )
        {
          System.err.println( e.getMessage() );
          e.printStackTrace();
          _currentBS = null;
        }
      }
      return _currentBS;
    }

    /** Get the path to the store file being used by this store.
     * @return String: The file path to the store file.
     */
    public String getIStorePath()
    {
      // Reads the shared singleton, not this instance. Returns "" until a store has been created.
      if( _currentBS == null )
        return "";
      return _currentBS.getIStorePath();
    }

    /** Backs up the store file.
     * @param table - int: the table to back up.
     */
    public boolean backUp( int table ) { return true; }

    /** Begin a transctional section */
    public void BeginTransaction() { }

    /** Commit a Transctional section. */
    public void CommitTransaction()    { }

    /** Deletes several records from a table.
     * @param table - int: The index of the table to delete the records from.
     * @param recordIDs - int[]: The ids of the records to delete.
     * @return int: The number of records deleted.
     * @throws BrokerStoreException
     */
    public int DeleteRecords( int table, int recordIDs[] ) throws BrokerStoreException
    {
      // A null array deletes nothing and returns 0. Records for which DeleteRecord returns false
      // are not counted, so the result can be below recordIDs.length.
      int count = 0;
      if( recordIDs != null )
      {
        for( int i = 0; i < recordIDs.length; i++ )
        {
          if( DeleteRecord( table, recordIDs[i] ) )
            count++;
        }
      }
      return count;
    }

    /** Get the type of database being used. HSQL or SQL
     * @return String: The database type
     */
    public String GetDBtype() { return _dbType; }

    /** Rollback a transctional section. */
    public void RollBackTransaction(){ }

    /** Begin a series of backups with a delay between completion and backup. 
     * @param secs - int: the time delay between completion and the backup.
     */
    public void setBackupTimer( int secs ) { }

    /** Dumps the contents of a table into a test window 
     * @param tableName - String: The name of the table to dump
     * @param ta - JTextArea: The text area to write the dump to.
     * @throws BrokerStoreException
     */
    public void DumpTable( String tableName, JTextArea ta ) throws BrokerStoreException {}

    /** Stops a store session. */
    public void EndSession() throws BrokerStoreException
    {
      // Only clears the open flag; nothing is closed here.
      _IsOpen = false;
    }

    /** Turns loggin to the file on and off.
     * @param onOff - boolean: true - turn logs on, false - turn logs off.
     */
    public void SetLoging( boolean onOff )
    {
      // Reads the current levels and changes only the broker DB bits, leaving all other flags as
      // they are.
      int usr = _log.getUserLogLevel();
      int file =_log.getFileLogLevel();
      if(onOff == true)
      {
        // file broker debug flag and user broker db debug flag
        file |= 0x100000;
        usr |= 8;
      }
      else
      {
        // Turning logging off clears only the file bit. The user bit 8 set when turning on stays
        // set.
        file &= (~0x100000);
      }
      _log.SetLogLevel(usr, file);
    }

    /** Add a new record to a table. The base store adds nothing and returns 0.
     * @param theTable - int: The index of the table to add this record to.
     * @param doc - DMSBase: The new object to store.
     * @return int: The id of the newly created record.
     * @throws BrokerStoreException
     */
    public int AddRecord(int theTable, DMSBase doc) throws BrokerStoreException
    {
      return 0;
    }

    /** Deletes a record from a table. The base store deletes nothing and returns false.
     * @param theTable - int: The index of the table to delete this record from.
     * @param rid - int: The id of the record to delete.
     * @return boolean: True on success, false on failure.
     * @throws BrokerStoreException
     */
    public boolean DeleteRecord(int theTable, int rid) throws BrokerStoreException
    {
      return false;
    }

    /** Updates the record with the new data. The base store updates nothing and returns false.
     * @param theTable - int: The index of the table that houses the record.
     * @param recID - int: The record id to update.
     * @param doc - DMSBase: the data to replace.
     * @return boolean true on success, false on failure.
     */
    public boolean UpdateRecord(int theTable, int recID , DMSBase doc) throws BrokerStoreException
    {
      return false;
    }

    /** Updates the records with the new data. The base store updates nothing and returns 0.
     * @param theTable - int: The index of the table that houses the records.
     * @param idArray - int[]: The record ids to update.
     * @param docArray - DMSBase[]: the data to replace.
     * @return int: The number of records updated.
     * @throws BrokerStoreException
     */
    public int UpdateRecords(int theTable, int idArray[], DMSBase docArray[] ) throws BrokerStoreException
    {
      return 0;
    }

    /** Initializes the logging mechanism.*/
    protected void initLogging()
    {
      s_logger.fine("initlogging");
      // When GetLogger() returns null, no levels or log file are set, and Log/LogError write only
      // to s_logger.
      _log =   WG_Logger.GetLogger();
      if(_log!= null)
      {
        s_logger.fine("Starting Logging");
        int  iDBUserDbgLvl = 0;
        // Read the User Debug level
        String strDbUserDebugLevel = System.getProperty("com.dratetro.dms.broker.db.userdebug");
        if( strDbUserDebugLevel != null && strDbUserDebugLevel.length() != 0)
        {
          // A non-numeric property value makes new Integer throw NumberFormatException, which
          // leaves initLogging.
          Integer intDbUserDebugLevel = new Integer( strDbUserDebugLevel );
          iDBUserDbgLvl = intDbUserDebugLevel.intValue();
        }

        // Read the File Debug level
        int iDBFileDbgLvl = 0;
        String strDbFileDebugLevel = System.getProperty("com.dratetro.dms.broker.db.filedebug");
        if( strDbFileDebugLevel != null && strDbFileDebugLevel.length() != 0)
        {
          Integer intDbFileDebugLevel = new Integer( strDbFileDebugLevel );
          iDBFileDbgLvl = intDbFileDebugLevel.intValue();
        }

        _log.SetLogLevel( iDBUserDbgLvl, iDBFileDbgLvl);

        // A dated DB log file is chosen only for a non-zero file debug level. Otherwise file
        // logging is switched off with null.
        if( iDBFileDbgLvl != 0 )
        {
          String flname = GetDBLogFileName();
          _log.SetFileLogging( flname );
        }
        else
        {
          _log.SetFileLogging( null );
        }

        _log.SetMaxLogLines( 100, 10000);
        _log.SetAutoFormat(true, 20, 20, 6, 120, true);
      }

    }

    /** Get the index of a table by its name.
     * @param name - String: The name of the table
     * @return int: The index of the table. -1 on failure.
     */
    protected int getTableIndex(String name)
    {
      // Exact, case-sensitive match on the first hit. An unknown or null name gives -1.
      int ret = -1;
      // get the corresponding index for the string
      for( int i = 0; i < BrokerStore._tableNames.length; i++ )
      {
        if ( BrokerStore._tableNames[i].equals( name ) )
        {
          ret = i;
          break;
        }
      }
      return ret;
    }

    /** Posts a note to the log.
     * @param who - String: The source of the log message.
     * @param msg - String: The log message.     
     */
    protected void Log( String who, String msg)
    {
      // Notes are posted at level 3 and errors at level 8. The source is _dbType followed by
      // "Store".
      if(_log!=null)_log.Log(msg, 3, _dbType + "Store", who);
      s_logger.fine(msg);
    }

    /** Posts an error message to the log.
     * @param who - String: The source of the log message.
     * @param msg - String: The log message.
     */
    protected void LogError( String who, String msg)
    {
      if(_log!=null)_log.Log(msg, 8, _dbType + "Store", who );
      s_logger.severe(msg);
    }

    /**
     * Private and never changed, so the methods below always throw UmplementedErr unless a
     * subclass overrides them.
     */
    private boolean isbase = true;

    /** Remove the records from the table.
     * @param tableName - String: The table name to delete from.
     * @throws BrokerStoreException on failure.
     */
    public void DeleteTable( String tableName ) throws BrokerStoreException
    {
      if(isbase)
        throw new BrokerStoreException( BrokerStoreException.UmplementedErr );
    }

    /** Gets the total number of records in a table.
     * @param table - int: The table to search.     
     */
    public long GetNumRecords( int table ) throws BrokerStoreException
    {
      if(isbase)
        throw new BrokerStoreException( BrokerStoreException.UmplementedErr );

      return 0;
    }

    /** Starts a store session.
     * @throws BrokerStoreException
     */
    public void StartSession( boolean cleanStart ) throws BrokerStoreException
    {
      if(isbase)
        throw new BrokerStoreException( BrokerStoreException.UmplementedErr );
    }

    /** Sets the sort order for the next time records are retrieved.
     * @param table - int: The table to order.
     * @param fields - String[]: The list if fields to order by.
     * @throws BrokerStoreException
     */
    public void SetOrder( int table, String fields[] ) throws BrokerStoreException
    {
      if(isbase)
        throw new BrokerStoreException( BrokerStoreException.UmplementedErr );
    }

    /** Retrieves all records for a table.
     * @param table - int: The table to dump
     * @param order - String[]: List of fields to sort by.     
     */
    public BrokerStoreRecord[] AllRecords( int table, String order[] ) throws BrokerStoreException
    {
      if(isbase)
        throw new BrokerStoreException( BrokerStoreException.UmplementedErr );

      return null;
    }

    /** Retrieves a record from a table.
     * @param table - int: the table to retrieve from.
     * @param d - DMSBase: The object to look up.
     * @throws BrokerStoreException
     */
    public BrokerStoreRecord GetRecord( int table, DMSBase d ) throws BrokerStoreException
    {
      if(isbase)
        throw new BrokerStoreException( BrokerStoreException.UmplementedErr );

      return null;
    }

    /** Retrieves a record from a table.
     * @param table - int: the table to retrieve from.
     * @param id - int: The record ID.
     * @throws BrokerStoreException
     */
    public BrokerStoreRecord GetRecord( int table, int id ) throws BrokerStoreException
    {
      if(isbase)
        throw new BrokerStoreException( BrokerStoreException.UmplementedErr );

      return null;
    }

    /** Retrieves the records of a table that match an object. */
    public BrokerStoreRecord[] GetRecords( int table, DMSBase doc, String order[]) throws BrokerStoreException
    {
      if(isbase)
        throw new BrokerStoreException( BrokerStoreException.UmplementedErr );

      return null;
    }
  }
