/*
 * Maps provider records onto one broker store table by supplying the hooks BrokerStoreTable calls.
 * initFields builds the column layout, name and SQL type, from dbProviderInfo's field list.
 * getFieldNames, makeObjFromRow and makeInsertStatementFromObj then use that layout to turn result
 * rows into dbProviderInfo objects and ProviderInfo objects into insert parameters. getFieldNames
 * reads column 0 from _recStruct, so initFields must have run first.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ProviderInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

class ProviderTable extends BrokerStoreTable {
 
    public ProviderTable( ConnectionManager con, String name, int index ) throws SQLException {
        super(con, name, index, false );
    }

    /**
     * Only the database-backed dbProviderInfo passes; a plain ProviderInfo gives false.
     */
    protected boolean checkInstance( DMSBase dms ){
        if( dms instanceof dbProviderInfo )
            return true;
        return false;
    }   
 
    protected String[] getFieldNames(){
        String ret[] = new String[dbProviderInfo.kFieldNames.length];
        for( int i =1; i<ret.length; i++ )
            ret[i] = new String(dbProviderInfo.kFieldNames[i]);
        // Column 0 is taken from the built layout rather than the static name list, so it follows
        // whatever initFields put there.
        ret[0] = _recStruct[0][0];
        return ret;
    }

    protected void initFields(){
        _numFields = dbProviderInfo._numFields;
        _recStruct = new String[_numFields][2];
        _storeFields = new String[_numFields];
        dbProviderInfo pi = new dbProviderInfo();
        for( int i = 0; i<_numFields; i++ ){
            _recStruct[i][0] = dbProviderInfo.kFieldNames[i];
            // The SQL type is looked up through a sample instance, because each field's type index
            // is held per object.
            _recStruct[i][1] = dbField.sqlTypes[pi._field[i].type];
        }
        clearFields(0); 
    }
    
    protected DMSBase makeObjFromRow( ResultSet rs ) throws SQLException {
        return new dbProviderInfo( rs );
    }
    
    protected void makeInsertStatementFromObj( DMSBase dmsObj ) throws SQLException {
        // Any ProviderInfo is wrapped before filling, and the wrapper writes the prepared insert
        // statement. A fill failure is logged and turned into one SQLException; a value of any
        // other type gives a different SQLException.
        if( dmsObj instanceof ProviderInfo ){
            dbProviderInfo pi = new dbProviderInfo((ProviderInfo) dmsObj, true );
            try{
                pi.fillStatement( _insertStatement, true );
                return;
            } catch(Exception e ) {
                LogError(_Iam,"makeInsertStatementFromObj","Exception" + e );
            }
            throw new SQLException("Unable to Create Insert Statement!");
        } 
        throw new SQLException("Bad DMS Data Type!");
    }
    

   
    
}
