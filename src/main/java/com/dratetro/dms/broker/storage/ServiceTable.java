/*
 * Adapts service records to a broker store table through the hooks BrokerStoreTable calls. Column
 * names and SQL types come from dbServiceInfo, and result rows are rebuilt as dbServiceInfo
 * objects. A ServiceInfo is converted into insert parameters by wrapping it and letting the
 * wrapper fill the prepared statement. initFields has to build _recStruct before getFieldNames
 * reads column 0 from it.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ServiceInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

class ServiceTable extends BrokerStoreTable {
 
    public ServiceTable( ConnectionManager con, String name, int index ) throws SQLException {
        super( con, name, index, false );
    }
    
    /**
     * Only the dbServiceInfo wrapper is accepted here, not a plain ServiceInfo.
     */
    protected boolean checkInstance( DMSBase dms ){
        if( dms instanceof dbServiceInfo )
            return true;
        return false;
    }
    
    protected String[] getFieldNames(){
        String ret[] = new String[dbServiceInfo.kFieldNames.length];
        for( int i =1; i<ret.length; i++ )
            ret[i] = new String(dbServiceInfo.kFieldNames[i]);
        ret[0] = _recStruct[0][0];
        return ret;
    }
    
    protected void initFields(){
        _numFields = dbServiceInfo._numFields;
        _recStruct = new String[_numFields][2];
        _storeFields = new String[_numFields];
        dbServiceInfo si = new dbServiceInfo();
        for( int i = 0; i<_numFields; i++ ){
            _recStruct[i][0] = dbServiceInfo.kFieldNames[i];
            // Each type is found through the sample instance's per-field type index in
            // dbField.sqlTypes.
            _recStruct[i][1] = dbField.sqlTypes[si._field[i].type];
        }
        clearFields(0);
    }
    
    protected DMSBase makeObjFromRow( ResultSet rs ) throws SQLException{  
        return new dbServiceInfo( rs );
    }
    
    protected void makeInsertStatementFromObj( DMSBase dmsObj ) throws SQLException{
        // A fill error is logged and reported as an SQLException; a value that is not a
        // ServiceInfo gives "Bad DMS Data Type!".
        if( dmsObj instanceof ServiceInfo ){
            dbServiceInfo si = new dbServiceInfo((ServiceInfo) dmsObj, true );
            try{
                si.fillStatement( _insertStatement, true );
                return;
            } catch(Exception e ) {
                LogError(_Iam,"makeInsertStatementFromObj","Exception" + e );
            }
            throw new SQLException("Unable to Create Insert Statement!");
        }
        throw new SQLException("Bad DMS Data Type!");
    }
   
}
