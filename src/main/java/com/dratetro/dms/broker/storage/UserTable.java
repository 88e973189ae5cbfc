/*
 * Adapts user records to a broker store table through BrokerStoreTable's hooks. initFields lays
 * out names and SQL types from dbUserInfo, starting at field 1. makeObjFromRow builds dbUserInfo
 * objects from rows, and makeInsertStatementFromObj fills the prepared insert from a wrapped
 * UserInfo.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.UserInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

class UserTable extends BrokerStoreTable {
    public UserTable( ConnectionManager con, String name, int index ) throws SQLException {
        super( con, name, index, false );
    }
    
    /**
     * A plain UserInfo fails this check; only the dbUserInfo wrapper passes.
     */
    protected boolean checkInstance( DMSBase dms ){
        if( dms instanceof dbUserInfo )
            return true;
        return false;
    }

    protected String[] getFieldNames(){
        String ret[] = new String[dbUserInfo.kFieldNames.length];
        for( int i =1; i<ret.length; i++ )
            ret[i] = new String(dbUserInfo.kFieldNames[i]);
        // Column 0's name comes from _recStruct, not the static list, so it is whatever _recStruct
        // holds after initFields and clearFields.
        ret[0] = _recStruct[0][0];
        return ret;
    }   

    protected void initFields(){
        _numFields = dbUserInfo._numFields;
        _recStruct = new String[_numFields][2];
        _storeFields = new String[_numFields];

        dbUserInfo ui = new dbUserInfo();
        // Entry 0 of _recStruct is not set by this loop.
        for( int i = 1; i<_numFields; i++ ){
            _recStruct[i][0] = dbUserInfo.kFieldNames[i];
            _recStruct[i][1] = dbField.sqlTypes[ui._field[i].type];
        }
        clearFields(0);
    }
    
    protected DMSBase makeObjFromRow( ResultSet rs ) throws SQLException{
        return new dbUserInfo( rs );
    }

    protected void makeInsertStatementFromObj( DMSBase dmsObj ) throws SQLException{
        // Wrapping then filling: a fill error is logged and becomes "Unable to Create Insert
        // Statement!", and any other type becomes "Bad DMS Data Type!".
        if( dmsObj instanceof UserInfo ){
            dbUserInfo ui = new dbUserInfo((UserInfo) dmsObj, true );
            try{
                ui.fillStatement( _insertStatement, true );
                return;
            } catch(Exception e ) {
                LogError(_Iam,"makeInsertStatementFromObj","Exception" + e );
            }
            throw new SQLException("Unable to Create Insert Statement!");
        }
        throw new SQLException("Bad DMS Data Type!");
    }

   

}
