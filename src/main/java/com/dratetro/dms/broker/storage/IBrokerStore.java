package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import javax.swing.JTextArea;

/**
 * The calls a broker makes on its store. Tables are addressed by their index in
 * BrokerStore._tableNames; records by the id AddRecord handed out.
 */
public interface IBrokerStore
{
    /** Get the path to the store file being used by this store.
     * @return String: The file path to the store file.
     */
    String getIStorePath();

    /** Backs up the store file.
     * @param table - int: the table to back up.
     */
    boolean backUp( int table );

    /** Begin a transctional section */
    void BeginTransaction();

    /** Commit a Transctional section. */
    void CommitTransaction();

    /** Deletes several records from a table.
     * @param table - int: The index of the table to delete the records from.
     * @param recordIDs - int[]: The ids of the records to delete.
     * @return int: The number of records deleted.
     * @throws BrokerStoreException
     */
    int DeleteRecords( int table, int recordIDs[] ) throws BrokerStoreException;

    /** Get the type of database being used. HSQL or SQL
     * @return String: The database type
     */
    String GetDBtype();

    /** Rollback a transctional section. */
    void RollBackTransaction();

    /** Begin a series of backups with a delay between completion and backup.
     * @param secs - int: the time delay between completion and the backup.
     */
    void setBackupTimer( int secs );

    /** Dumps the contents of a table into a test window
     * @param tableName - String: The name of the table to dump
     * @param ta - JTextArea: The text area to write the dump to.
     * @throws BrokerStoreException
     */
    void DumpTable( String tableName, JTextArea ta ) throws BrokerStoreException;

    /** Stops a store session. */
    void EndSession() throws BrokerStoreException;

    /** Turns loggin to the file on and off.
     * @param onOff - boolean: true - turn logs on, false - turn logs off.
     */
    void SetLoging( boolean onOff );

    /** Add a new record to a table.
     * @param theTable - int: The index of the table to add this record to.
     * @param doc - DMSBase: The new object to store.
     * @return int: The id of the newly created record.
     * @throws BrokerStoreException
     */
    int AddRecord( int theTable, DMSBase doc ) throws BrokerStoreException;

    /** Deletes a record from a table.
     * @param theTable - int: The index of the table to delete this record from.
     * @param rid - int: The id of the record to delete.
     * @return boolean: True on success, false on failure.
     * @throws BrokerStoreException
     */
    boolean DeleteRecord( int theTable, int rid ) throws BrokerStoreException;

    /** Updates the record with the new data.
     * @param theTable - int: The index of the table that houses the record.
     * @param recID - int: The record id to update.
     * @param doc - DMSBase: the data to replace.
     * @return boolean true on success, false on failure.
     */
    boolean UpdateRecord( int theTable, int recID, DMSBase doc ) throws BrokerStoreException;

    /** Updates the records with the new data.
     * @param theTable - int: The index of the table that houses the records.
     * @param idArray - int[]: The record ids to update.
     * @param docArray - DMSBase[]: the data to replace.
     * @return int: The number of records updated.
     * @throws BrokerStoreException
     */
    int UpdateRecords( int theTable, int idArray[], DMSBase docArray[] ) throws BrokerStoreException;

    /** Remove the records from the table.
     * @param tableName - String: The table name to delete from.
     * @throws BrokerStoreException on failure.
     */
    void DeleteTable( String tableName ) throws BrokerStoreException;

    /** Gets the total number of records in a table.
     * @param table - int: The table to search.
     */
    long GetNumRecords( int table ) throws BrokerStoreException;

    /** Starts a store session.
     * @throws BrokerStoreException
     */
    void StartSession( boolean cleanStart ) throws BrokerStoreException;

    /** Sets the sort order for the next time records are retrieved.
     * @param table - int: The table to order.
     * @param fields - String[]: The list if fields to order by.
     * @throws BrokerStoreException
     */
    void SetOrder( int table, String fields[] ) throws BrokerStoreException;

    /** Retrieves all records for a table.
     * @param table - int: The table to dump
     * @param order - String[]: List of fields to sort by.
     */
    BrokerStoreRecord[] AllRecords( int table, String order[] ) throws BrokerStoreException;

    /** Retrieves a record from a table.
     * @param table - int: the table to retrieve from.
     * @param d - DMSBase: The object to look up.
     * @throws BrokerStoreException
     */
    BrokerStoreRecord GetRecord( int table, DMSBase d ) throws BrokerStoreException;

    /** Retrieves a record from a table.
     * @param table - int: the table to retrieve from.
     * @param id - int: The record ID.
     * @throws BrokerStoreException
     */
    BrokerStoreRecord GetRecord( int table, int id ) throws BrokerStoreException;

    /** Retrieves the records of a table that match an object. */
    BrokerStoreRecord[] GetRecords( int table, DMSBase doc, String order[] ) throws BrokerStoreException;

    /** Retrieves the records of a table that match an object, profiles without their parameters. */
    BrokerStoreRecord[] GetRecordsNoDetails( int table, DMSBase doc, String order[] ) throws BrokerStoreException;
}
