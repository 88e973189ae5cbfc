/*
 * Stores service parameter lists in a broker table. Each list's own Parameter entries go to a
 * separate parameter table, _paramTable. initFields builds the columns from
 * dbServiceParameterList. makeObjFromRow rebuilds a list from a row and then loads its parameters
 * by record ID. InsertRecord writes the parameters first and the list row second, tying them
 * together with a key that combines the new ID with this table's index ID. A table whose name
 * contains "out" records direction 1, otherwise 0.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ServiceParameterList;

import java.sql.ResultSet;
import java.sql.SQLException;

class ServiceParamsTable extends BrokerStoreTable {
    
    private int _direction = 0;

    public ServiceParamsTable( ConnectionManager con, String tableName, int tableIndex ) throws SQLException {
        super( con, tableName, tableIndex, true );
        // Matching is case-sensitive and anywhere in the name.
        if( tableName.indexOf("out") != -1 ) _direction = 1;
    }
    
    protected boolean checkInstance( DMSBase dms ){
        if(dms instanceof dbServiceParameterList)
            return true;
        return false;
    }
    
    protected String[] getFieldNames(){
        String ret[] = new String[dbServiceParameterList.kFieldNames.length];
        for( int i =1; i<ret.length; i++ )
            ret[i] = new String(dbServiceParameterList.kFieldNames[i]);
        ret[0] = _recStruct[0][0];
        return ret;
    }
    
    protected void initFields(){
        _numFields = dbServiceParameterList._numFields;
        _recStruct = new String[_numFields][2];
        _storeFields = new String[_numFields];
        dbServiceParameterList sp = new dbServiceParameterList();
        for( int i = 0; i<_numFields; i++ ){
            _recStruct[i][0] = dbServiceParameterList.kFieldNames[i];
            _recStruct[i][1] = dbField.sqlTypes[sp._field[i].type];
        }
        clearFields(0);
    }
    
    protected DMSBase makeObjFromRow( ResultSet rs ) throws SQLException {
        dbServiceParameterList sp = new dbServiceParameterList(rs);
        // Column 1 holds the record ID, which is used to fetch this list's entries from the
        // parameter table.
        getMyParameters( rs.getInt(1), sp);
        return sp;
    }
    
    protected void makeInsertStatementFromObj( DMSBase dmsObj ) throws SQLException {
        if( dmsObj instanceof ServiceParameterList ){
            dbServiceParameterList sp = new dbServiceParameterList((ServiceParameterList) dmsObj, true );
            try{
                sp.fillStatement( _insertStatement, true );
                return;
            } catch(Exception e ) {
                LogError(_Iam,"makeInsertStatementFromObj","Exception" + e );
            }
            throw new SQLException("Unable to Create Insert Statement!");
        }
        throw new SQLException("Bad DMS Data Type!");
    }
    
    //! InsertRecord() - insert this service parameter into the broker table
    /*!
     \exception BrokerStoreException throws if an error occurs writing to table
     \param dmsObj DMSBase to store
     \return id of record inserted or 0 if error occurs
     */
    public int InsertRecord(DMSBase dmsObj) throws BrokerStoreException {
        int recID = 0;
        if (_insertStatement == null) throw new BrokerStoreException(BrokerStoreException.InsertErr);
        if (!(dmsObj instanceof ServiceParameterList)) throw new BrokerStoreException(BrokerStoreException.InsertErr);
        ServiceParameterList scl = (ServiceParameterList)dmsObj;
        try {
            Log(_Iam,"InsertRecord",dmsObj.toString());
            _insertStatement.clearParameters();
            makeInsertStatementFromObj(scl);
            // The ID is taken before either write, so a failed insert still uses up its number.
            int testID = _nextAvailRecID++;
            _insertStatement.setInt(1,testID);
            Parameter p[] = new Parameter[scl.size()]; // shallow copy of parameter list
            for( int i=0; i<scl.size(); i++ ) p[i] = scl.elementAt(i);
            // Parameters are keyed by the ID bitwise-ORed with _MyIndexID. The row is inserted
            // only when every parameter was added, because && skips executeUpdate otherwise.
            // Either shortfall returns 0 without throwing, and any exception is logged and
            // rethrown as BrokerStoreException.
            if( (_paramTable.addMultiple( p, (testID | _MyIndexID)) == p.length) && (_insertStatement.executeUpdate() == 1) ) {
                recID = testID;
                _lastRec = new BrokerStoreRecord(recID,dmsObj);
            }
        } catch (Exception ex) {
            LogError(_Iam,"InsertRecord","Exception " + ex);
            ex.printStackTrace();
            throw new BrokerStoreException(BrokerStoreException.InsertErr + ex.toString());
        }
        // The record count grows only after a successful insert of both the parameters and the
        // row.
        if( recID > 0 ) _numRecords++;
        return recID;
    }
    
}
