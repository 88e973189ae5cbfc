package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterList;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.JTextArea;

/**
 * Base wrapper for one database table. Subclasses fill in initFields, makeObjFromRow,
 * makeInsertStatementFromObj and checkInstance. Record ids are handed out from an in-memory
 * counter, not by the database.
 */
class BrokerStoreTable {
    // this is the actual structure of the database - what fields, with what names, what types
    protected String[] _storeFields = null;
    /**
     * One row per column: [i][0] is the column name and [i][1] is the SQL type name. Row 0 is
     * always the iRec INTEGER key.
     */
    protected String[][] _recStruct = null;
    protected int _numFields = 0;
    protected String _Iam = null;
    /**
     * Holds the table index in bits 24-31. Record ids are OR'd into the low bits to key rows in
     * the shared parameters table.
     */
    protected int _MyIndexID = 0;
    protected int _numRecords = 0;
    protected int _nextAvailRecID = 1;
    protected ConnectionManager _connection = null;
    protected DBStatement _insertStatement = null;
    protected DBStatement _getRecByIDStatement = null;
    protected DBStatement _getAllRecsStatement = null;
    protected DBStatement _deleteRecByIDStatement = null;
    /**
     * Key -1 with no object marks that nothing has been read or inserted yet.
     */
    protected BrokerStoreRecord _lastRec = new BrokerStoreRecord(-1, null);
    protected LoggerInterface _log = WG_Logger.GetLogger();

    protected static final int _fID = 0;
    /**
     * Static, so every table with a parameter table shares one instance. The first table that
     * needs it creates it.
     */
    static ParameterTable _paramTable = null;
    protected boolean _hasParamTable = false;
    static DBStatement _fetchParams = null;
    protected final static java.util.logging.Logger s_logger = java.util.logging.Logger.getLogger(BrokerStoreTable.class.getPackage().getName());



    protected BrokerStoreTable() {
    }

    /**
     * The order matters: initFields must run before CreateTable and the prepare calls, because
     * they all read _recStruct and _numFields. Any failure is logged and thrown as an
     * SQLException, so no half-built table is handed out.
     */
    public BrokerStoreTable(ConnectionManager con, String tableName, int tableIndex, boolean hasParamTable) throws SQLException {
        try{
            Log("BrokerStoreTable", "BrokerStoreTable", "");
            _connection = con;
            _Iam = tableName;
            // Must be set before the parameter lookups that OR it into record ids.
            setMyIndex(tableIndex); // tell my Index
            // init the fields and their raw SQL types
            initFields(); // let higher levels init fields
            // check tables... are you there?
            CreateTable();
            // Create the insert Statement
            prepareInsert();
            // create the get by index Statement
            prepareGetRecByID();
            // createDeleteByID Statement -- creates DPS
            prepareDeleteRecByID();
            // create all recs Statement -- creates PS
            prepareGetAllRecs();
            // The first slot becomes the next record id and the second the current row count.
            int [] ret = _connection.evaluateTable(_Iam);
            _nextAvailRecID = ret[ConnectionManager.Table_NextAvailIDIndx];
            // A result of 0 means the table is empty; ids are kept at 1 or above so that 0 can
            // mean "insert failed".
            if (_nextAvailRecID == 0)
                _nextAvailRecID = 1;    // always start at 1
            _numRecords = ret[ConnectionManager.Table_RecCountIndx];
            String msg = _Iam + " ";
            // Pads the name for aligned log lines. A 4-character name gets 13 extra spaces after
            // the first one; names of 17 or more characters get only the single space.
            for (int i = _Iam.length(); i < 17; i++)
                msg += " ";
            if (hasParamTable) {
                _hasParamTable = hasParamTable;
                setupParamTable();
            }
            Log("base_" + _Iam, "BrokerStoreTable", msg + " inited");
        }catch (Exception e) {
            LogException("base_" + _Iam, "BrokerStoreTable", e);
            throw new SQLException(BrokerStoreException.TableErr + " " + e.toString());
        }
    }


    /** Create table if it doesn't already exist! **/
    public void CreateTable() throws BrokerStoreException  {
        // first do the boiler-plate, IREC
        _recStruct[0][0] = "iRec";
        // _recStruct must already be allocated by initFields. This write happens before the null
        // check below.
        _recStruct[0][1] = "INTEGER";
        try {
            String msg = _Iam + " ";
            for (int i = _Iam.length(); i < 17; i++)
                msg += " ";
            Log("base_" + _Iam, "CreateTable", msg + " with " + _numFields + " fields");
            // if we're about to create a table, ensure that
            //  the fields of this object have been initialized
            if (_recStruct == null || _recStruct.length == 0 || _numFields == 0)
                initFields();
            // Always create the table; an "exists" failure is ignored below
            _connection.createTable(_Iam, _recStruct, _numFields);
        }
        catch(Exception ex) {
            // Any exception whose text contains "exists" counts as "table already there" and is
            // ignored. Anything else is fatal.
            if (ex.toString().indexOf("exists") == -1) {
                LogException("base_" + _Iam, "CreateTable", ex);
                throw new BrokerStoreException(BrokerStoreException.TableErr + " " + ex.toString());
            }
        }
    }

    public void CleanUp() throws BrokerStoreException {
        // optimize the table
        _connection.optimizeTable(_Iam);
    }

    public void commitTransaction() {
        _connection.commit();
    }

    /**
     * Child parameters are removed first, even when no record with this key exists. The in-memory
     * count drops only by the rows actually deleted.
     */
    public synchronized boolean DeleteRecByKey(int key) throws BrokerStoreException {
        int count = 0;
        try {
            Log("base_" + _Iam, "DeleteRecByKey", "" + key);
            deleteParametersOfMine(key);
            _deleteRecByIDStatement.setInt(1, key);
            // perform the deletion
            count = _deleteRecByIDStatement.executeUpdate();
        }
        catch(Exception ex) {
            LogException("base_" + _Iam, "DeleteRecByKey", ex);
            throw new BrokerStoreException(BrokerStoreException.DeleteErr + " " + ex.toString());
        }
        if (count > 0) { // properly reduce the count of records, so we can see how many we have
            _numRecords -= count;
        }
        if (count > 0) return true;
        return false;
    }

    /**
     * Returns how many of the ids were really deleted. The first exception stops the loop and
     * propagates, and earlier deletions stay done.
     */
    public synchronized int DeleteRecs(int[] recordIDs) throws BrokerStoreException {
        int howMany = 0;
        for (int i = 0; i < recordIDs.length; i++)
            if (DeleteRecByKey(recordIDs[i])) howMany++;
        return howMany;
    }

    /**
     * Counts only what this object has seen: the startup count plus its own inserts minus its own
     * deletes.
     */
    public int GetNumRecs() {
        return _numRecords;
    }

    /**
     * Expects exactly one row for the key. _lastRec is replaced only when a non-null object was
     * built.
     */
    public DMSBase GetRec(int key) throws BrokerStoreException   {
        DMSBase ret = null;
        try {
            Log("base_" + _Iam, "GetRec", "" + key );
            _getRecByIDStatement.setInt(1, key);
            ResultSet rs = _getRecByIDStatement.executeQuery(null);
            // have just one row, and go ahead and do a forward seek; no row gives null
            if (rs != null && rs.next()) {
                // A table with parameters attaches them in its own makeObjFromRow.
                ret = makeObjFromRow(rs);
                if (ret != null )
                    _lastRec = new BrokerStoreRecord(key, ret);
            }
        }
        catch(Exception ex) {
            LogException("base_" + _Iam, "GetRec", ex);
            throw new BrokerStoreException(BrokerStoreException.ZeroRecErr + " " + ex.toString());
        }
        return ret;
    }

    // default version
    public BrokerStoreRecord[] GetRecords(DMSBase dms, String[] SortFields) throws BrokerStoreException {
        // Every set field becomes an equality condition, joined with AND. If dms is null or fails
        // checkInstance, no statement is built and GetRecs returns all rows instead.
        DBStatement searchStatement=null;
        BrokerStoreRecord[] ret = null;
        Log("base_" + _Iam, "Search " + this.getClass().getName(), "GetRecords (rec has " + this._numFields + " fields)");
        if (dms != null && checkInstance(dms)) {// make sure we have valid search criteria

                    // make sure we have an object to search with
                    dbInfo info = (dbInfo) dms;
                    try {
                        searchStatement = _connection.createQuery(_Iam,null);
                        // prep the statement with the parameters
                        // check the ones we're interested in
                        int numparams = 0;
                        for (int i = 0; i < _numFields; i++) {
                            if (info.isFieldSet(i)) {
                                Log("base_" + _Iam, "GetRecords", "field " + info.getFieldName(i) + " is set to " + info.getFieldValue(i, true));
                                SQLParameter sqlp = new SQLParameter(info.getFieldName(i), info.getFieldValue(i, true));
                                // The first condition keeps its default type; only later ones get
                                // the " AND " joiner.
                                if (numparams > 0 ) {
                                    sqlp.setType(" AND ");
                                }
                                ++numparams;
                                searchStatement.addParameter(sqlp);
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        LogException("base_" + _Iam, "GetRecords", e);
                        ret = null;
                        throw new BrokerStoreException(BrokerStoreException.BadDataErr + " - GetRecords " + e.toString());
                    }

        }
        ret = GetRecs(searchStatement, SortFields);
        return ret;
    }

    // like GetRecords, but field 1 is matched with NOT LIKE and a state of 0 in field 5 is matched with !=
    public BrokerStoreRecord[] GetRecords_NonBatchLimboJobs(dbJobInfo dms
                                                            , String[] SortFields) throws BrokerStoreException {

        // The search statement stays null for a null or wrong-typed dms, which again yields all
        // rows.
        DBStatement searchStatement = null;
        BrokerStoreRecord[] ret = null;

        Log("base_" + _Iam, "Search", "GetRecords_NonBatchLimboJobs (rec has " + this._numFields + " fields)");
        if (dms != null && checkInstance(dms)) {// make sure we have valid search criteria

                    // make sure we have an object to search with
                    dbJobInfo info = (dbJobInfo) dms;
                    try {
                        searchStatement = _connection.createQuery(_Iam, null);
                        // prep the statement with the parameters
                        // check the ones we're interested in
                        int numparams = 0;
                        int i = 0;
                        SQLParameter sqlp = null;
                        String retState = null;
                        int iState = 0;

                            // Field 1 matches with NOT LIKE. In field 5, a state of 0 means
                            // "anything but 0", and any other state is matched exactly.
                            for (i = 0; i < this._numFields; i++) {
                                if (info.isFieldSet(i)) {
                                    if (dbJobInfo.fJobID == i) {
                                        sqlp = new SQLParameter(info.getFieldName(i)
                                                , info.getFieldValue(i, true)
                                                , " NOT LIKE ");
                                    }
                                    else if (dbJobInfo.fState == i) {
                                        retState = info.getFieldValue(i, false);
                                        // The raw value must be an integer string; otherwise the
                                        // NumberFormatException is rethrown as
                                        // BrokerStoreException.
                                        Integer val = new Integer(retState);
                                        iState = val.intValue();
                                        if (0 == iState) {
                                            sqlp = new SQLParameter(info.getFieldName(i), info.getFieldValue(i, true), "!=");
                                        }
                                        else {
                                            sqlp = new SQLParameter(info.getFieldName(i), info.getFieldValue(i, true));
                                        }
                                    }
                                    else {
                                        sqlp = new SQLParameter(info.getFieldName(i), info.getFieldValue(i, true) );
                                    }
                                    if (numparams > 0 ) {
                                        sqlp.setType(" AND ");
                                    }
                                    ++numparams;

                                    searchStatement.addParameter(sqlp);
                                }
                            }
                        }
                    catch (Exception e) {
                        e.printStackTrace();
                        LogException("base_" + _Iam, "GetRecords_NonBatchLimboJobs", e);
                        ret = null;
                        throw new BrokerStoreException(BrokerStoreException.BadDataErr + " - GetRecords " + e.toString());
                    }


        }

        ret = GetRecs(searchStatement, SortFields);
        return ret;
    }

    /**
     * Returns null, never an empty array, when there are no rows or on any error; errors are
     * logged and swallowed. Column 1 supplies the key, and the stored object is the getBase() of
     * the row object.
     */
    public BrokerStoreRecord[] GetRecs(DBStatement ps, String[] SortFields) {
        Log("base_" + _Iam, "GetRecs", "");
        BrokerStoreRecord[] bsr = null;
        // Vector for Records
        Vector v = new Vector();
        try {
            // Okay, make some records
            if (ps == null) {
                ps = _connection.createQuery(_Iam, null);
            }
            // A null SortFields leaves the rows unsorted.
            ResultSet rs = ps.executeQuery(SortFields);

            if (rs != null)
                while (rs.next()) {
                    // if we have a row, let's set up a dbObject
                    DMSBase d = makeObjFromRow(rs);
                    int key = rs.getInt(1);
                    v.addElement(new BrokerStoreRecord(key, ((dbInfo)d).getBase() ));
                }
            // Every statement but the prepared all-rows one is made for this one query.
            if (ps != _getAllRecsStatement)
                ps.close();
            if (v.size() > 0) {
                bsr = new BrokerStoreRecord[v.size()];
                Log("base_" + _Iam, "GetRecs", "" + v.size() + " BrokerStoreRecords");
                for (int i = 0; i < v.size(); i++)
                    bsr[i] = (BrokerStoreRecord) v.elementAt(i);
            }
        }
        catch(Exception e) {
            LogException("base_" + _Iam, "getRecs", e);
            bsr = null;
        }
        return bsr;
    }

    /**
     * Synchronized so that each caller takes a distinct id from _nextAvailRecID. The id is used up
     * even when the insert fails, which leaves gaps.
     */
    public synchronized int InsertRecord(DMSBase dmsObj) throws BrokerStoreException {
        Log("YYY InsertRecord "+_insertStatement);
        int recID = 0;

        ///////////////////////////////////////////
        // Insert a single Record
        if (_insertStatement == null) {
            throw new BrokerStoreException(BrokerStoreException.InsertErr);
        }
        try {
            LogRecords("Before InsertRecord", dmsObj);
            Log("YYY InsertRecord "+_Iam +" "+_nextAvailRecID);
            Log("base_" + _Iam, "InsertRecord", "" + _nextAvailRecID + " - " + dmsObj.toString());
            // clear out the parameters
            _insertStatement.clearParameters();
            // convert a simple object to our recStruct, storeField-based Object
            // hard coded override, since it should be explicit...
            makeInsertStatementFromObj(dmsObj);
            // save off where we chose to insert
            recID = _nextAvailRecID++;
            // Set after makeInsertStatementFromObj so that parameter 1, the iRec column, always
            // holds the chosen id, whatever the filler put there.
            _insertStatement.setInt(1, recID);
            Log("base_" + _Iam, "InsertRecord", "_insertStatementStatement ");
            // perform the insertion
            int count = _insertStatement.executeUpdate();
            // Any row count other than 1 returns 0 without restoring the counter.
            if (count != 1) { // we didn't add just 1 row?
                //insert failed
                recID = 0;
            }
            else {
                _lastRec = new BrokerStoreRecord(recID, dmsObj);
            }
            s_logger.fine("InsertRecord added "+count+" rows");
            LogRecords("After InsertRecord", dmsObj);
        }
        catch (Exception ex) {

            s_logger.log(Level.SEVERE,"failed to insert stmt="+_insertStatement.toString(),ex);
            ex.printStackTrace();

            LogException("base_"+_Iam, "InsertRecord", ex);
            //insert failed
            recID = 0;
            throw new BrokerStoreException(BrokerStoreException.InsertErr + " " + ex.toString());
        }
        ///////////////////////////////////////////
        if (recID > 0) ++_numRecords;
        // _numRecords was raised only when recID > 0.
        Log("base_" + _Iam, "InsertRecord", "id=" + recID + " numRecords: " + _numRecords);
        return recID;
    }

    public void rollBackTransaction() {
        _connection.rollback();
    }

    /**
     * Intentionally empty; called around inserts and updates.
     */
    private void LogRecords(String msg, DMSBase d) throws BrokerStoreException
    {
    }


    /**
     * Always returns true when nothing throws. The number of rows updated is not checked, so an
     * unknown recID still gives true.
     */
    public synchronized boolean UpdateRecord(int recID, DMSBase d) throws BrokerStoreException  {
        Log( "base_" + _Iam, "UpdateRecord", "" + d.toString());
        // this basic version assumes a single column primary key, and a basic struct
        try {
            // The single-column iRec key is the only WHERE condition.
            String[] irec = new String[1];
            irec[0] = "iRec=" + recID;
            LogRecords("Before UpdateRecord", d);
            DBStatement replaceStatement = _connection.createUpdate(_Iam, irec);
            Log("base_" + _Iam,"UpdateRecord", "class is "+d.getClass().getName());
            dbInfo rec = ((dbInfo)d);

            // Let's make a vector of SQLParameters
            Vector params = rec.makeSQLParameters(true);
            if (params.size() > 0 ) {
                for (int i = 0; i < params.size(); i++) {
                    replaceStatement.addParameter((SQLParameter)params.elementAt(i));
                }
            }

            // and fire it away
            replaceStatement.executeUpdate();
            replaceStatement.close();
            // The count returned by executeUpdate is not used.
            LogRecords("After UpdateRecord", d);
        }
        catch(Exception ex) {
            LogException("base_" + _Iam, "UpdateRecord", ex);
            throw new BrokerStoreException(BrokerStoreException.UpdateErr + " " + ex.toString());
        }
        Log("base_" + _Iam, "UpdateRecord", "OK id=" + recID);
        return true;
    }

    /**
     * Without sort fields the prepared all-rows statement is reused; sorting needs a freshly built
     * query.
     */
    protected BrokerStoreRecord[] AllRecs(String[] SortFields) {
        if (SortFields == null)
            return GetRecs(_getAllRecsStatement, null);
        return GetRecs(null, SortFields);
    }

    // Protected Methods
    protected String addSingleQuote(String s) {
        return "'" + s + "'";
    }

    // do our logging
    protected void LogException(String who, String which, Exception e) {
        // The workgroup logger may be absent; the java.util.logging logger always receives the
        // message.
        if (_log != null)
            _log.Log(dbUtils.getStackTraceAsString(e));
        s_logger.log(Level.SEVERE, who+" "+which, e);
    }

    protected void LogError(String who, String which, String msg) {
        if (_log != null)
            _log.Log(msg, 8, who, which);
        s_logger.log(Level.SEVERE, who+" "+which+" "+msg);
    }

    protected void Log(String who, String which, String msg) {
        if (_log != null)
            _log.Log(msg, 3, who, which);
        s_logger.log(Level.FINE,who+" "+which+" "+msg);
    }

    protected void Log(String msg) {
        s_logger.fine(msg);
    }

    // needs to be overridden by inheriting class - to initialize fields, types, etc.
    protected void initFields() {
    }

    // this method does all the heavy lifting to make the inherited classes fairly trivial
    protected void prepareInsert() throws SQLException {
        /********* Create a primary DBPreparedStatement  *******/
        // the fields a simple insert needs
        String[] params = new String[_numFields];
        // Insert columns follow _recStruct order, so parameter 1 is always iRec.
        for (int i = 0; i < _numFields; i++)
            params[i] = _recStruct[i][0];
        // make the Statement
        _insertStatement = _connection.createPreparedInsert(_Iam,params);
    }

    protected void prepareGetRecByID() throws SQLException {
        String[] params = new String[1];
        // _fID is 0, the iRec column.
        params[0] = _recStruct[_fID][0];
        _getRecByIDStatement = _connection.createPreparedQuery(_Iam, params);
    }

    protected boolean checkInstance(DMSBase d)
    {
        // The base class accepts no search object, so its GetRecords always falls back to all
        // rows.
        return false;
    }

    protected String[] getFieldNames() {
        return null;
    }

    protected void prepareDeleteRecByID() throws SQLException {
        // IREC is hard coded - to indicate it is special
        String[] params = new String[1];
        params[0] = _recStruct[_fID][0];
        _deleteRecByIDStatement = _connection.createPreparedDelete(_Iam, params);
    }

    protected void prepareGetAllRecs() throws SQLException {
        _getAllRecsStatement = _connection.createPreparedQuery(_Iam, null);
    }

    /**
     * The base class cannot build an object, so GetRec and GetRecs need a subclass override.
     */
    protected DMSBase makeObjFromRow(ResultSet rs) throws SQLException {
        // There's nothing in the rs that indicates Base information
        return null;
    }

    /**
     * Returns null when the result set is null or has no rows.
     */
    protected BrokerStoreRecord[] makeBSRecFromRS(ResultSet rs) throws SQLException {
        BrokerStoreRecord[] ret = null;
        if (rs != null) {
            boolean rsVal = rs.next();
            Vector v = new Vector();
            while (rsVal) {
                // if we have a row, let's set up a dbObject
                BrokerStoreRecord bsr = new BrokerStoreRecord(rs.getInt(1),makeObjFromRow(rs));
                v.addElement(bsr);
                rsVal = rs.next();
            }
            if (v.size() > 0) {
                ret = new BrokerStoreRecord[v.size()];
                for (int i = 0; i < v.size(); i++)
                    ret[i] = (BrokerStoreRecord) v.elementAt(i);
            }
        }
        return ret;
    }

    protected void makeInsertStatementFromObj(DMSBase dmsObj) throws SQLException {
        throw new SQLException("WRONG FUNCTION\nCan't Use Base for this!");
    }


    // for modifying the storageStructure pieces
    // clear out all but field ID
    protected void clearFields(int id) {
        // set all the fields to null
        for (int i = 1; i < _numFields; i++)	// don't wipe index
            _storeFields[i] = null;
        // set up the fID number
        _storeFields[_fID] = id + "";
    }

    protected void updateFields(int id, Vector sqlParams) {
        // for each sqlParam, find the appropriate index to
        if (sqlParams != null && sqlParams.size() > 0 ) {
            for (int j = 0; j < sqlParams.size(); j++) {
                SQLParameter s = (SQLParameter)sqlParams.elementAt(j);
                for (int k = 1; k < _numFields; k++) { // the primary key is not matched here
                    if (s.getFieldName().equals(_recStruct[k][0])) {	// found a match of names
                        // put the value... _storeFields is column sorted, s fields are not necessarily
                        // wrap quotes around us unless we are numeric or a bit
                        if (_recStruct[k][1].equals("INTEGER") || _recStruct[k][1].equals("BIGINT") || _recStruct[k][1].equals("FLOAT")) {
                            // Numeric values are stored unquoted.
                            _storeFields[k] = s.getFieldValue();
                        }
                        else if (_recStruct[k][1].equals("BIT")) {
                            _storeFields[k] = s.getFieldValue();
                            // A BIT value of "true" or "false" becomes "1" or "0"; any other text
                            // is kept as given.
                            if (s.getFieldValue().equals("true")) {
                                _storeFields[k] = "1";
                            }
                            else if (s.getFieldValue().equals("false")) {
                                _storeFields[k] = "0";
                            }
                        }
                        else
                            _storeFields[k] = "''" + s.getFieldValue() + "''";
                        // Ends the inner loop, so only the first column with a matching name
                        // receives the value. Text values are stored wrapped in doubled quotes,
                        // for example abc becomes ''abc''.
                        k = _numFields + 1;	// escape
                    }
                }
            }
        }
    }

    /**
     * Creates the shared parameter table and its fetch statement only once. A failure is only
     * logged and leaves _paramTable null, so the next table with a parameter table tries again.
     */
    protected void	setupParamTable() {
        // set up parms if needed without requiring special code up in the table
        if (_paramTable==null)
        {
            try {
                _paramTable = new ParameterTable(_connection,"parameters");
                Log("base_"+_Iam, "setupParamTable", "Created Param Table");

                String[] s = new String[1];
                s[0] = "iParentIndx";
                _fetchParams = _connection.createPreparedQuery("parameters", s);

                Log("base_"+_Iam, "setupParamTable", "_fetchParams="+_fetchParams);
            }
            catch( Exception e ) {
                LogError("base_"+_Iam, "setupParamTable", "Exception "+e);
                _paramTable = null;
            }
        }
    }

    /**
     * Parameter rows are keyed by record id OR table index bits. For table 2 and record 5 the key
     * is (2 << 24) | 5 = 33554437. Record ids must stay below 16777216, or they run into the table
     * bits.
     */
    protected synchronized void deleteParametersOfMine(int parentIndx)
    throws SQLException     {
        // delete our Parameters -- slot in this is absolutely key... table index |  record
        if (_hasParamTable) {
            String[] fields = new String[1];
            fields[0] = "iParentIndx";
            DBStatement st = _connection.createPreparedDelete("parameters", fields);

            // Also loads the shared _fetchParams with the same key, under the lock that its readers
            // hold.
            st.setInt(1, (parentIndx | _MyIndexID));
            synchronized (BrokerStoreTable.class) {
                _fetchParams.setInt(1, (parentIndx | _MyIndexID));
            }
            st.execute();
            st.close();
        }
    }

    protected void getMyParameters( int parentID, ParameterList pl)
    throws SQLException {
        if (_hasParamTable) {
            Log(_Iam, "getMyParameters", "parent=" + parentID+" ... myIndex="+_MyIndexID);
            // _fetchParams is static and shared by all tables, so its key is set right before each
            // use, under a lock that every table shares.
            Parameter[] p;
            synchronized (BrokerStoreTable.class) {
                this._fetchParams.setInt(1, (parentID | _MyIndexID));
                p = _paramTable.GetRecs( this._fetchParams);
            }
            if (p != null) {
                for( int i=0; i<p.length; i++) {
                    pl.addElement( p[i] );
                }
                Log(_Iam, "getMyParameters", "Found " + p.length + " Parameters");
            }
            else
            {
                Log(_Iam, "getMyParameters", "Found NO Parameters");
            }
        }
        else
        {
            Log(_Iam, "getMyParameters", "NO Param Table Specified");
        }
    }


    /**
     * Replaces the text area with the table name, then each row adds itself. Every exception is
     * swallowed.
     */
    public void Dump(JTextArea jTextArea)    {
        try {
            if( _connection != null ) {
                DBStatement s = _connection.createQuery(_Iam, null);
                if( s != null ) {
                    ResultSet rs = s.executeQuery(null);
                    if( rs != null ) {
                        boolean valid = rs.next();
                        jTextArea.setText(_Iam+"\n");
                        while( valid ) {
                            dbInfo info = (dbInfo)makeObjFromRow(rs);
                            info.showYourself(rs, jTextArea);
                            valid = rs.next();
                        }
                    }
                    s.close();
                }
            }
        }
        catch(Exception e) {
        }
    }

    protected int getMyIndex() {
        // Shifting binds tighter than &, so this is (_MyIndexID >> 24) & 0xFF and gives back the
        // index passed to setMyIndex.
        return _MyIndexID >> 24 & 0xFF;
    }

    /**
     * Only the low 8 bits of index survive the shift; for example, 300 is stored as 44. The mask
     * clears the low byte, which is left free for record ids.
     */
    protected void setMyIndex( int index ) {
        // shift over so that we can add record ids and not go into the table number bits
        _MyIndexID = (index << 24) & 0xFFFFFF00;
    }

}
