package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSBase;

import java.sql.ResultSet;
import java.sql.SQLException;

/** 	<h2>File: ConnectionTable.java</h2>
	<h3> <font color="#008000">Description</font></h3>
	<p>
	ConnectionTable is a BrokerStoreTable that manages connection information
	records in the BrokerStore.
	*/

class ConnectionTable extends BrokerStoreTable {


	///////////////////////////////////////////////////////////////////////////////////////////////
	/** ConnectionTable Constructor.
	 *  Creates a ConnectionTable using the specified connection manager.  The table will be
	 *  called name and uses the given index.
	 */
	public ConnectionTable(ConnectionManager con,String name,int index) throws SQLException
	{
		super(con,name,index,false);
	}
		
  	//////////////////////////////////////////////////////////////////////////////////////////////

  	/** checkInstance
     *	Returns true if the object is a dbConnectionInfo.
     */
	protected boolean checkInstance(DMSBase dms)
	{
		// Only dbConnectionInfo records belong to this table.
		if ( dms instanceof dbConnectionInfo)	return true;
		return false;
	}

  	//////////////////////////////////////////////////////////////////////////////////////////////

  	/** getFieldNames
     *	This returns the field names for the database as an array of Strings.
     */
	protected String[] getFieldNames()
	{

		String[] ret = new String[dbConnectionInfo.kFieldNames.length];
		for ( int i = 1; i < ret.length; i++)
		{
			ret[i] = new String(  dbConnectionInfo.kFieldNames[i] );
		}
		// Slot 0 comes from the table's record structure rather than kFieldNames, so initFields
		// must have built _recStruct first.
		ret[0] = _recStruct[0][0];

		return ret;

	}
	
  	///////////////////////////////////////////////////////////////////////////////////////////

	/** initFields
     *	initializes the field structure for the table.
     */

	protected void initFields()
			
	{
		// kFieldNames and the _field array of dbConnectionInfo need at least 12 entries, or the
		// loop below overruns them.
		_numFields = dbConnectionInfo._numFields;
		
		_recStruct = new String[_numFields][2];
		
		_storeFields = new String[_numFields];
		
		
		dbConnectionInfo	ci	= new dbConnectionInfo();
	  	
		
		// Starts at 1 because field 0 is left to clearFields(0).
		for ( int i = 1; i < _numFields; i++)
		{
			_recStruct[i][0] = dbConnectionInfo.kFieldNames[i];

			// stored the string value of the data type
			_recStruct[i][1] = dbField.sqlTypes[ci._field[i].type];
			
		}
		clearFields(0);
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////

  	/** makeObjFromRow
     *	creates a dbConnectionInfo object from the current row of a ResultSet.
     *  @return a dbConnectionInfo representation of the record
     */
   	protected DMSBase makeObjFromRow(ResultSet rs) throws SQLException
	{
 
		 // The ResultSet must already be positioned on a row.
		 return new dbConnectionInfo(rs);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	/** makeInsertStatementFromObj
     *	fills the insert statement from a DMSBase object, which must be a ConnectionInfo.
     */
   	protected void makeInsertStatementFromObj(DMSBase dmsObj) throws SQLException
	{
		// Any ConnectionInfo is accepted and converted to dbConnectionInfo. Other types are
		// rejected with SQLException.
		if ( dmsObj instanceof ConnectionInfo )
		{
			dbConnectionInfo ci = new dbConnectionInfo( (ConnectionInfo)dmsObj,true);
		 	try
		 	{
				ci.fillStatement(_insertStatement, true);
			}
			catch (Exception e)
			{
				
		 		LogError(_Iam,"makeInsertStatementFromObj","Exception"+e);
				// Fill failures are rethrown with the stack trace text so the cause survives the
				// SQLException.
				throw new SQLException("Unable to Create Insert Statement!"+dbUtils.getStackTraceAsString(e));
			}
		}
		else
		{
	 		LogError(_Iam,"makeInsertStatementFromObj","Bad DMS Data Type!");
			throw new SQLException("Bad DMS Data Type!");
		}

		
	}	

}
