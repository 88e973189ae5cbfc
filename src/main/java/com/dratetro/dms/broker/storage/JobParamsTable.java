/*
 * Stores job parameter lists. Each insert takes the next record ID and writes every parameter to
 * _paramTable under a key built from that ID and this table's index. Only then does it execute the
 * prepared insert for the list row itself. Reading a row back rebuilds the list from its columns
 * and then loads its parameters again by the ID in the first column. Field metadata comes from
 * dbJobParameterList's static name table and from the field types of a scratch instance, set up in
 * initFields before getFieldNames is used.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobParameterList;
import com.dratetro.dms.utils.Parameter;

import java.sql.ResultSet;
import java.sql.SQLException;

//---------------------------------------------------------------------------------------------------------------------------
class JobParamsTable extends BrokerStoreTable
{
    /**
     * Parameter position of the job ID in _insertStatement. InsertRecord binds the new record ID
     * here, and makeObjFromRow reads the same first column back.
     */
    private static final int _fJobID = 1;
    private static final int _fVersion = 2; // Version 2

	/**
	 * Constructor for [JobParamsTable]
	 * @param con The ConnectionManager.
	 * @param tableName Table Name.
	 * @param tableIndex Table index.
	 * @throws SQLException
	 */
    public JobParamsTable(ConnectionManager con, String tableName, int tableIndex) throws SQLException{
        super(con, tableName, tableIndex, true);
    }
    //-----------------------------------------------------------------------------------------------------------------------
    protected boolean checkInstance(DMSBase dms){
        // Only the dbJobParameterList wrapper passes this check, while the insert paths accept any
        // JobParameterList.
        if (dms instanceof dbJobParameterList) return true;
        else return false;
    }
	
	/*
	 * Method Returns an array fo dbField names.
	 * see BrokerStore Table.
	 *
	 */
    protected String[] getFieldNames(){
        // Slots 1 onward copy the static field names. Slot 0 takes the name held in _recStruct,
        // which initFields sets from the same table, so this relies on initFields having run.
        String ret[] = new String[dbJobParameterList.kFieldNames.length];
        for (int i=1; i<ret.length; i++)
            ret[i] = new String(dbJobParameterList.kFieldNames[i]);
        ret[0] = _recStruct[0][0];
        return ret;
    }
	
	/**
	 * @see BrokerStore
	 *
	 */
    protected void initFields(){
        _numFields = dbJobParameterList._numFields;
        _recStruct = new String[_numFields][2];
        _storeFields = new String[_numFields];
        dbJobParameterList jp = new dbJobParameterList();
        for (int i=0; i<_numFields; i++){
            _recStruct[i][0] = dbJobParameterList.kFieldNames[i];
            // Each field's SQL type text is looked up in dbField.sqlTypes by the type code of the
            // matching field in the scratch instance.
            _recStruct[i][1] = dbField.sqlTypes[jp._field[i].type];
        }
        clearFields(0);
    }

	/*
	 * Makes a dbJobParameter obj from a resultset
	 * See makeObjFromRow JobTable and DMSTable
	 *
	 */
    protected DMSBase makeObjFromRow(ResultSet rs) throws SQLException{
        // The row's own columns build the list first. Its parameters are then fetched separately
        // using the job ID in column 1, so the ResultSet must still be on this row.
        dbJobParameterList jp = new dbJobParameterList(rs);
        Log(_Iam, "makeObjFromRow", "" + jp);
        // Get all my parameters from the my table
        getMyParameters(rs.getInt(1), jp);
        return jp;
    }
	
    protected void makeInsertStatementFromObj(DMSBase dmsObj) throws SQLException{
        if (dmsObj instanceof JobParameterList){
            dbJobParameterList jp = new dbJobParameterList((JobParameterList)dmsObj, true);
            try {
                jp.fillStatement(_insertStatement, true);
            } catch (Exception e){
                LogError(_Iam, "makeInsertStatementFromObj", "Exception" + e);
                // Any failure while filling is logged and rethrown as a plain SQLException.
                throw new SQLException("Unable to Create Insert Statement!");
            }
        }
        else{
            throw new SQLException("Bad DMS Data Type!");
        }
    }
	
	/**
	 * Insert a Record into the Table.
	 *
	 * @param dmsObj The object to insert.
	 * @throws BrokerStoreException.
	 * @return int The id of the new record.
	 */
    public int InsertRecord(DMSBase dmsObj) throws BrokerStoreException {
        int recID = 0;
        // These checks fail before any record ID is taken: either the insert statement was never
        // prepared or the object is not a JobParameterList.
        if (_insertStatement == null)
            throw new BrokerStoreException(BrokerStoreException.InsertErr);
        if (!(dmsObj instanceof JobParameterList))
            throw new BrokerStoreException(BrokerStoreException.InsertErr);
        JobParameterList pl = (JobParameterList) dmsObj;
        try {
            // Have to insert by hand

            // we got to handle values with ' character
            Log(_Iam, "InsertRecord", ""+_nextAvailRecID + " - " + dmsObj.toString());
            // Old bindings are cleared so that nothing from a previous insert carries into this
            // one.
            _insertStatement.clearParameters();
            makeInsertStatementFromObj(pl);
            // The post-increment takes the current free ID and advances the counter in one step,
            // so the ID is spent even if the insert later fails. It is bound after
            // makeInsertStatementFromObj, so it replaces whatever that call put in column 1.
            int testID = _nextAvailRecID++;
            _insertStatement.setInt(_fJobID, testID);
            // Put the Parameters in the ParametersTable
            Parameter p[] = new Parameter[pl.size()];
            for (int i=0; i<pl.size(); i++){
                p[i] = pl.elementAt(i);

                // Lo que se hace es detectar los "'" {ASCII decimal 39}
                // Y se le agrega otro para que quede un "''" {ASCII decimal 39 39}
                // Este es el caracter especial que necesita SQL para aceptar
                // un "'" dentro de un texto-sucio.
                if (p[i].getName().equals("JOBINFO_NAME")) {
                    String paramValue = p[i].getValue();
                    StringBuffer strbuff = null;
                    Log(_Iam, "InsertRecord", " paramValue1: " + paramValue);
                    if (paramValue != null && paramValue.length() > 0) {
                        strbuff = new StringBuffer(paramValue);
                        int fromindex = 0;
                        int index = 0;
                        // Each quote found gets a second one inserted in front of it, and the
                        // search resumes two characters on, past both quotes. Example: a'b finds
                        // index 1 and becomes a''b; the next search starts at 3 and finds nothing.
                        index = paramValue.indexOf("'", fromindex);
                        while (index != -1 && fromindex <= strbuff.length()) {
                            strbuff.insert(index, "'");
                            paramValue = strbuff.toString();
                            fromindex = index + 2;
                            index = paramValue.indexOf("'", fromindex);
                        }

                    }//if(paramValue != null && paramValue.length() > 0 )

                    // addMultiple doubles the quotes of every text itself, so the caller's
                    // parameter keeps its value and the doubled one is only logged.
                    if (strbuff != null) {
                        paramValue = strbuff.toString();
                        Log(_Iam, "InsertRecord", " paramValue2: " + paramValue);
                    }
                }//if(p[i].getName()...
            }//for
            // Add out Parameters to the _paramTable
            if ((_paramTable.addMultiple(p, testID | _MyIndexID) == p.length)
                    && (_insertStatement.executeUpdate() == 1)){
                recID = testID;
                // Save the Last Record;
                _lastRec = new BrokerStoreRecord(recID, dmsObj);
            }
        } catch (Exception ex){
            LogError(_Iam, "InsertRecord", "Exception " + ex);
            ex.printStackTrace();
            // Every failure, including the SQLExceptions from makeInsertStatementFromObj, surfaces
            // as a BrokerStoreException with the cause text appended.
            throw new BrokerStoreException(BrokerStoreException.InsertErr + ex.toString());
        }
        // Only a successful insert raises the record count.
        if (recID > 0)
            _numRecords++;
        return recID;
    }
}
