/*
 * Stores profiles as rows of a BrokerStoreTable whose columns come from dbProfile's field names
 * and types, and rebuilds them on read. A profile's parameters go into the parameter table under a
 * parent index built from the new profile's record ID. The profile row is written only after every
 * parameter row is in. After that, format descriptor rows are linked to the record IDs of the
 * TargetVideoQuality parameters.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.ProfileWithFD;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * 
 * This class stores information about a Profile.
 * 
 * Using this a profile is created back from storage if this is needed.
 * 
 */

class ProfileTable extends BrokerStoreTable
{


	/**
	 * When true, rebuilding a profile also loads its parameters; setDetail can turn this off to
	 * read only the profile rows.
	 */
	private boolean detail = true;

	public void setDetail(boolean yes)
	{
		detail = yes;
	}
	

	public ProfileTable(ConnectionManager con, String name, int index) throws SQLException
	{
		super(con,name,index,true);
		detail =true;//default 
		
	}
	

	
	

	@Override
	protected boolean checkInstance(DMSBase dms)
	{
		if(dms instanceof dbProfile)
			return true;
		return false;
	}
	
	/**
	 * Copies the column names from dbProfile.kFieldNames, except slot 0, which is the record ID
	 * column name from _recStruct.
	 */
	@Override
	protected String [] getFieldNames(){
		String [] ret = new String[dbProfile.kFieldNames.length];
		for(int i = 1; i < ret.length; i++){
 			ret[i] = new String(dbProfile.kFieldNames[i]);
		}
		ret[0] = _recStruct[0][0];
		return ret;
	}
	
	
	/**
	 * Each column's SQL type is looked up in dbField.sqlTypes by the type code of the matching
	 * field of a fresh dbProfile.
	 */
	@Override
	protected void initFields(){ 
	    _numFields = dbProfile._numFields;
	    
	    _recStruct = new String[_numFields][2];
		_storeFields = new String[_numFields];

		dbProfile profile = new dbProfile();
			     
		for(int i = 0;i < _numFields;i++){
			_recStruct[i][0] = dbProfile.kFieldNames[i];
			_recStruct[i][1] = dbField.sqlTypes[profile._field[i].type];
		}
	
		clearFields(0);
	}
	

	/**
	 * Column 1 is the record ID, which getMyParameters uses to find this profile's parameters when
	 * detail is on.
	 */
	@Override
	protected DMSBase makeObjFromRow(ResultSet rs)throws SQLException{
		
		dbProfile profile = new dbProfile(rs);
		if(detail)			
				getMyParameters(rs.getInt(1),profile.iParams);
		
		return profile;
	}
	
	@Override
	protected void makeInsertStatementFromObj(DMSBase dmsObj)throws SQLException{

		
			if(dmsObj instanceof Profile)
			{
				dbProfile profile = new dbProfile((Profile)dmsObj,true);
				
				try
				{
					profile.fillStatement(_insertStatement,true);
				}
				catch(Exception e)
				{
					LogError(_Iam,"makeInsertStatementFromObj","Exception" + e);
					throw( new SQLException("Unable to Create Insert Statement!" ));
				}
		}
		else
			throw( new SQLException("Bad DMS Data Type!" ));
	
	}

	/**
	 * A ProfileWithFD brings a format descriptor map keyed by sub-job ID; a plain Profile has
	 * none, and any other type is rejected.
	 */
	@Override
	public int InsertRecord(DMSBase dmsObj)throws BrokerStoreException{
		

		int recID = 0;
		
		if(_insertStatement == null)
			throw(new BrokerStoreException(BrokerStoreException.InsertErr));
		

		Profile profile = null;
		Map<String, String> fdMap = null;
		
		if(dmsObj instanceof ProfileWithFD) {
			ProfileWithFD pfd = (ProfileWithFD) dmsObj;
			profile = pfd.getProfile();
			fdMap = pfd.getFDMap();
		} else if(dmsObj instanceof Profile) {
			profile = (Profile) dmsObj;
		} else {
			throw(new BrokerStoreException(BrokerStoreException.InsertErr));
		}
		
		
		
		
		try
		{
			Log(_Iam,"InsertRecord",dmsObj.toString());
			
			_insertStatement.clearParameters();
			
		    makeInsertStatementFromObj(profile);
		    
		    // The ID is taken from the counter before the insert runs, so a failed insert still
		    // uses it up.
		    int testID = _nextAvailRecID++;
		    _insertStatement.setInt(1,testID);
		    //we start the link only when we know the
		    //parent id
		    
		    Parameter [] p = new Parameter[profile.iParams.size()];
		    for(int i = 0;i < profile.iParams.size();i++)
		  		p[i] = profile.iParams.elementAt(i);
		    
		    // The parent index is the record ID ORed with this table's index ID; for example, ID 5
		    // with an index ID of 256 gives 261.
		    ParameterTable.AddMultipleResult r = _paramTable.addMultipleWithTargetVideoResolutionRowID(p, testID | _MyIndexID);
		    	
		    // If fewer parameter rows went in than expected, the profile row is not written and 0
		    // is returned, while any parameter rows already inserted stay in place.
		    if(r.row == p.length)
		    {
		    	if(_insertStatement.executeUpdate() == 1)
		    	{
		    		recID = testID;
		    		if(fdMap != null && !fdMap.isEmpty()) {
		    			// One dbFDInfo is reused for every entry, with its fields overwritten
		    			// before each insert; sub-jobs with no or an empty descriptor are skipped.
		    			dbFDInfo fdInfo = new dbFDInfo();
		    			FormatDescriptorTable fdTable = new FormatDescriptorTable(_connection, "formatdescriptor", 13);
		    			for(Map.Entry<String, Integer> entry:r.targetVideoResolutionRowIDMap.entrySet()) {
		    				String subJobID = entry.getKey();
		    				fdInfo.parameterRecID = entry.getValue();
		    				fdInfo.fdString = fdMap.get(subJobID);
		    				if(null != fdInfo.fdString && !fdInfo.fdString.isEmpty()) {
		    					fdTable.InsertRecord(fdInfo);
		    				}
		    			}
		    		}
		    		_lastRec = new BrokerStoreRecord(recID,dmsObj);	
		    	}
		    		
		    }
			
		}
		catch( Exception ex ) 
		{
			LogError(_Iam,"InsertRecord","Exception " + ex );
ex.printStackTrace();
			throw(new BrokerStoreException(BrokerStoreException.InsertErr+ ex.toString()));
		}
		// Only a successful insert raises the record count.
		if(recID > 0)
			_numRecords++;
		return recID;

	}	
}
