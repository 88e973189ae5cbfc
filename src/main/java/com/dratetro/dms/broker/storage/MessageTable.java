/*
 * Maps MessageInfo objects to message-table rows through the dbMessageInfo wrapper. Metadata comes
 * from its static field names and field types, rows are decoded by its ResultSet constructor, and
 * inserts are filled by its fillStatement on the prepared statement.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.MessageInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

//-----------------------------------------------------------------------------------------------------------------------------
/**
 * Class to implement a MessageStoreTable.
 *
 */
class MessageTable extends BrokerStoreTable
{

    public MessageTable(ConnectionManager con, String tableName, int tableIndex) throws SQLException{
        super(con, tableName, tableIndex, false);
    }
    //--------------------------------------------------------------------------------------------------------------------------
    protected boolean checkInstance(DMSBase dms){
        // Only the dbMessageInfo wrapper passes this check, while inserts accept any MessageInfo.
        if (dms instanceof dbMessageInfo)
            return true;
        else
            return false;
    }

    protected String[] getFieldNames(){
        String ret[] = new String[dbMessageInfo.kFieldNames.length];
        for (int i=1; i<ret.length; i++)
            ret[i] = new String(dbMessageInfo.kFieldNames[i]);
        // Slot 0 comes from _recStruct, not from the static names.
        ret[0] = _recStruct[0][0];
        return ret;
    }


    protected void initFields(){
        _numFields = dbMessageInfo._numFields;
        _recStruct = new String[_numFields][2];
        _storeFields = new String[_numFields];
        dbMessageInfo mi = new dbMessageInfo();
        for (int i=1; i<_numFields; i++){
            _recStruct[i][0] = dbMessageInfo.kFieldNames[i];
            // Each field's SQL type text is looked up in dbField.sqlTypes by the matching scratch
            // field's type code.
            _recStruct[i][1] = dbField.sqlTypes[mi._field[i].type];
        }
        clearFields(0);
    }

    protected DMSBase makeObjFromRow(ResultSet rs) throws SQLException{
        return new dbMessageInfo(rs);
    }

    protected void makeInsertStatementFromObj(DMSBase dmsObj) throws SQLException{
        if (dmsObj instanceof MessageInfo){
            dbMessageInfo mi = new dbMessageInfo((MessageInfo)dmsObj, true);
            try {
                mi.fillStatement(_insertStatement, true);
            } catch (Exception e){
                // Fill errors are logged and replaced by a generic SQLException.
                LogError(_Iam, "makeInsertStatementFromObj", "Exception" + e);
                throw new SQLException("Unable to Create Insert Statement!");
            }
        }
        else{
            throw new SQLException("Bad DMS Data Type!");
        }
    }

}
