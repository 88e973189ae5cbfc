package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.Parameter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Capabilities lists: each row is 4 columns, and the list entries live in the shared parameters
 * table under key record id | table index.
 */
class CapabilitiesTable extends BrokerStoreTable {

	public CapabilitiesTable( ConnectionManager con, String name, int index ) 
	throws java.sql.SQLException {
		// Always uses the parameter table, because the list entries are stored there.
		super( con, name, index, true );
	}
	
	@Override
	protected boolean checkInstance(DMSBase dms) {
		if( dms instanceof dbCapabilitiesParameterList ) return true;
		else
			return false;
	}
	
	@Override
	protected String[] getFieldNames() {
		
		// Array length follows kFieldNames, not _numFields. Slot 0 takes the key name set in
		// _recStruct, "iRec" once CreateTable has run.
		String[] ret = new String[ dbCapabilitiesParameterList.kFieldNames.length ];
		for (int i = 1; i < ret.length; i++) // skip First irec field
			ret[i] = new String(dbCapabilitiesParameterList.kFieldNames[i]);
		ret[0] = _recStruct[0][0];
		return ret;
	}

	// initializes fields, types, etc. for this table
	@Override
	protected void initFields() {
		// kFieldNames and cp._field must each have at least 4 entries. Column types are looked up
		// in dbField.sqlTypes by each field's type code.
		_numFields = dbCapabilitiesParameterList._numFields;
		_recStruct = new String[_numFields][2];
		_storeFields = new String[_numFields];

		dbCapabilitiesParameterList cp = new dbCapabilitiesParameterList();
		for (int i = 0; i < _numFields; i++) {
			_recStruct[i][0] = dbCapabilitiesParameterList.kFieldNames[i];
			_recStruct[i][1] = dbField.sqlTypes[cp._field[i].type]; 
		}
		// Clears columns 1-3 and stores "0" as the key.
		clearFields(0);	// this will set all the fields, and set the key
	}

	// converts a row of the result set into a DMSBase - error if record structure is different
	@Override
	protected DMSBase makeObjFromRow(ResultSet rs) throws SQLException {
		Log(_Iam, "makeObjFromRow", "");
		dbCapabilitiesParameterList cp = new dbCapabilitiesParameterList(rs);
		// and get the attached parameters
		Log(_Iam, "makeObjFromRow", "calling getmyparameters");
		// Attaches the stored list entries, using the row's iRec as the parent id.
		getMyParameters(rs.getInt(1), cp);
		return cp;	// discard rs, and get cp
	}

	// passed a dms Object, makes an insert statement to suit
	@Override
	protected void makeInsertStatementFromObj(DMSBase dmsObj) throws SQLException
	{
		if (dmsObj instanceof com.dratetro.dms.utils.CapabilitiesParameterList) {
			// Any failure while filling is logged and rethrown as a plain SQLException, which
			// drops the original cause.
			dbCapabilitiesParameterList cp = new dbCapabilitiesParameterList((CapabilitiesParameterList)dmsObj ,true);
			try {
				cp.fillStatement(_insertStatement, true);
			}
			catch (Exception e) {
				LogError(_Iam, "makeInsertStatementFromObj", "Exception" + e);
				throw new SQLException( "Unable to Create Insert Statement!" );
			}
		}
		else {
			throw new SQLException( "Bad DMS Data Type!" );
		}
	}

	// default version	
	@Override
	public int InsertRecord(DMSBase dmsObj) throws BrokerStoreException {
		// Only CapabilitiesParameterList is accepted. An empty list still inserts the row, as long
		// as addMultiple reports 0 stored.
		int recID = 0;
		// complain loudly if can't insert
		if (_insertStatement==null )
			throw new BrokerStoreException(BrokerStoreException.InsertErr);
		// make sure we have good data
		if (!(dmsObj instanceof com.dratetro.dms.utils.CapabilitiesParameterList))
			throw new BrokerStoreException(BrokerStoreException.InsertErr);
		CapabilitiesParameterList pcl = (CapabilitiesParameterList)dmsObj;
		try {
			Log(_Iam,"InsertRecord",dmsObj.toString());
			// clear out the parameters
			_insertStatement.clearParameters();
			// convert a simple object to our recStruct, storeField-based Object
			// hard coded override, since it should be explicit...
			makeInsertStatementFromObj(pcl);
			// save off where we chose to insert
			int parentIndx = _nextAvailRecID;
			// The id is used up here even if a later step fails.
			int testID = _nextAvailRecID++;
			_insertStatement.setInt(1, testID);

			/* Put this record's associated parameters into the parameter table with reference to this record */
			Parameter[] p = new Parameter[pcl.size()];
			for( int i=0; i<pcl.size(); i++){
				p[i]= pcl.elementAt(i);
			}
			// The list entries are written before the row. The row is inserted only when every
			// entry was stored; otherwise 0 is returned.
			if (_paramTable.addMultiple(p, parentIndx | this._MyIndexID) == p.length) {
				// if that makes it, execute the change directly
				if (_insertStatement.executeUpdate() == 1) {
					recID = testID;
					_lastRec = new BrokerStoreRecord(recID, dmsObj);
				}				
			}
		}
		catch (Exception ex) {
			LogError(_Iam, "InsertRecord", "Exception " + ex);
			ex.printStackTrace();
			throw new BrokerStoreException(BrokerStoreException.InsertErr + " " + ex.toString());
		}
		if( recID > 0) ++_numRecords;
		// 0 means nothing was inserted.
		return recID;
	}

}
