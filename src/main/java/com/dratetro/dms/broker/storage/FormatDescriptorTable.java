/*
 * Defines a three-column SQL table (id, parameterRowId, fd) that accepts only dbFDInfo objects and
 * builds a fresh prepared insert for each one.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import java.sql.SQLException;

/**
 * SQL table holding format descriptors.
 * 
 */

public class FormatDescriptorTable extends BrokerStoreTable 
{

	/**
	 * These are 0-based positions in _recStruct. Adding 1 gives the JDBC parameter index, so
	 * parameterRowId binds to 2 and fd to 3.
	 */
	public static final int fParameterRowID = 1;
	public static final int fFD = 2;
	
	
	public FormatDescriptorTable(ConnectionManager con, String tableName, int tableIndex) throws SQLException
	{
		super(con, tableName, tableIndex,false);
	}

	protected boolean checkInstance(DMSBase dms) 
	{
		if (dms instanceof dbFDInfo)
			return true;
		else
			return false;
	}

	protected void initFields() 
	{
		_numFields = 3;
		_recStruct = new String[_numFields][2];
		_storeFields = new String[_numFields];

		_recStruct[0][0] = "id";
		// id and parameterRowId use the same sqlTypes entry, and fd uses a different one.
		_recStruct[0][1]=dbField.sqlTypes[3];

		_recStruct[1][0] = "parameterRowId";
		_recStruct[1][1]=dbField.sqlTypes[3];

        _recStruct[2][0] = "fd";
		_recStruct[2][1]=dbField.sqlTypes[1];
		
		clearFields(0);
	}

	protected void makeInsertStatementFromObj(DMSBase dmsObj)throws SQLException 
	{
		if (dmsObj instanceof dbFDInfo) {
			
			// The statement is built again for every insert, and the one it replaces is closed.
			_insertStatement.close();
			_insertStatement = _connection.createPreparedInsert(_Iam, new String[] { "id", "parameterRowId", "fd" });
			dbFDInfo info = (dbFDInfo) dmsObj;

			// Only parameters 2 and 3 are set here, and parameter 1 for id is not bound by this
			// method.
			_insertStatement.setInt  (fParameterRowID+1 	,info.parameterRecID );
			_insertStatement.setString (fFD+1	 			,info.fdString);

		}
		else {
			throw new SQLException("Bad DMS Data Type!");
		}
	}
	
	/**
	 * Has no cleanup work and throws nothing.
	 */
	public void CleanUp() throws BrokerStoreException {}
}
