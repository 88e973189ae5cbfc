/*
 * Maps Parameter objects to rows of a named database table and back, through a ConnectionManager.
 * The constructor fixes a 15-column layout in _recStruct, creates the table, prepares an insert
 * statement, and reads the next free record ID and the row count from the existing table. Batch
 * inserts give each row the next value of the shared _nextAvailRecID counter, so IDs rise across
 * calls. The parent index passed in ties each parameter row to its owning record. GetRecs turns
 * query rows back into Parameter objects through makeObjFromRow.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.Parameter;
import com.dratetro.dms.utils.ParameterConstraints;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

/**
 * 
 * This class stores information about Parameter.
 * 
 */

class ParameterTable
{

	
	/**
	 * Field indices into _recStruct and _storeFields; index 0 is the record ID column "iRec",
	 * which CreateTable fills in, so the named fields start at 1.
	 */
	protected final static int _fParentID			= 1;
	protected final static int _fName				= 2;
	protected final static int _fValue				= 3;
	protected final static int _fType				= 4;
	protected final static int _fPrimitiveType		= 5;
	protected final static int _fTypeUIName			= 6;
	protected final static int _fConstraintClass	= 7;
	protected final static int _fConstraints		= 8;
	protected final static int _fUIName				= 9;
	protected final static int _fUIDescription		= 10;
	protected final static int _fRequired			= 11;
	protected final static int _fCanBeArray			= 12;
	protected final static int _fProfileSubJobID	= 13;
	protected final static int _fOutcome			= 14;
	
	private static final String TargetVideoQuality = "TargetVideoQuality";

		
	/**
	 * One SQL literal per field for the current record, rebuilt by clearFields and fillFields;
	 * slot 0 holds the record ID.
	 */
	protected String [] _storeFields = null;
	/**
	 * Per field, the column name in [i][0] and the SQL type in [i][1]; the order here is the
	 * column order used by createTable and prepareInsert.
	 */
	protected String [][] _recStruct = null;
	
	protected int _numFields = 0;
	protected int _numRecords = 0;
	/**
	 * Next record ID to hand out; batch inserts advance it once per parameter as the batch is
	 * built, before it runs.
	 */
	protected int _nextAvailRecID = 1;

	protected ConnectionManager _connection = null;

	protected String _Iam = null;
	protected LoggerInterface _log = WG_Logger.GetLogger();

	protected DBStatement _insertStatement = null;
	
	private static final java.util.logging.Logger s_logger = java.util.logging.Logger.getLogger(ParameterTable.class.getPackage().getName());
	
	/**
	 * initFields must run before CreateTable and prepareInsert, because both read _recStruct. The
	 * evaluated next ID replaces the starting value, and a returned 0 (empty table) is raised to 1
	 * so IDs start at 1. Any failure is logged and rethrown as a BrokerStoreException that names
	 * the table.
	 */
	public ParameterTable(ConnectionManager con, String name) throws BrokerStoreException {
	
		try{
				
			_connection = con;
		
			_Iam = name;
		
			initFields();
			
			CreateTable();
	
			prepareInsert();

		
			// check if table exists and get status
		
			int [] ret = _connection.evaluateTable(_Iam);
		
			_nextAvailRecID = ret[ConnectionManager.Table_NextAvailIDIndx];
			if(_nextAvailRecID == 0)
				_nextAvailRecID = 1;// means the table was empty upon evaluation
			_numRecords = ret[ConnectionManager.Table_RecCountIndx];
			
			// Pads the table name with spaces to line up log output; a 6-character name gets 11
			// extra spaces after the one already added.
			String msg = _Iam + " ";
			for(int i = _Iam.length();i < 17;i++)
				msg = msg + " ";
			Log(_Iam,"BrokerStoreTable", "" + msg + " inited");
		}
		catch (Exception e){
			LogError("ParameterTable", "ParameterTable", BrokerStoreException.TableErr + " @" + _Iam, e);
			throw new BrokerStoreException(BrokerStoreException.TableErr + " @" + _Iam + e.toString());
		}
			
	}
	
	/**
	 * Result of a batch insert: the summed row count, and for each profile sub-job ID the record
	 * ID given to its TargetVideoQuality parameter. A later parameter with the same sub-job ID
	 * replaces the earlier entry.
	 */
	protected static class AddMultipleResult {
		int row;
		Map< String, Integer > targetVideoResolutionRowIDMap = new TreeMap< String, Integer >();
	}
	
	/**
	 * Runs the given statement, or a query built for this table when it is null, and converts each
	 * row. Returns null, not an empty array, when no rows come back or any exception occurs.
	 */
	public Parameter[] GetRecs(DBStatement ps){
			Parameter [] pret = null;
			Log(_Iam,"GetRecs",""); 
			Vector<Parameter> list = new Vector<Parameter>();
			try{
			
				if(ps== null){
					ps = _connection.createQuery(_Iam,null);
			
				}
				ResultSet rs = ps.executeQuery(null);
				Log(_Iam,"GetRecs","rs="+rs); 
				if(rs!=null){
					boolean valid = rs.next();
					while(valid){
					
						Parameter p = makeObjFromRow(rs);
						list.addElement(p);
						valid = rs.next();
					}
				}
			
				if(list.size() > 0){
					pret = new Parameter [list.size()];	
					Log(_Iam,"GetRecs",""+list.size()+" BrokerStoreRecords"); 
					for(int i=0;i<list.size();i++)
						pret[i] = list.elementAt(i);
				}
			}	
			catch(Exception e){
				LogError(_Iam,"getRecs","getrecs exception "+e, e); 
				pret = null;
			}
		
			return pret;
		

	}
	
	
	
	/**
	 * Column n of the row holds field n-1, because column 1 is the record ID and column 2 the
	 * parent index; so the name is column 3 and the outcome column 15.
	 */
	public Parameter makeObjFromRow(ResultSet rs)throws SQLException{
		
		Parameter p = new Parameter();
       
		//rec id is in column 1
        p.setName(rs.getString(3));
           
        String value = rs.getString(4);
        
        p.setType(new ParameterType(rs.getString(5),rs.getString(6),rs.getString(7),rs.getString(8)));
        p.setValue(value);
        ParameterConstraints pc = null;
        // A null constraints column leaves the constraints null; otherwise the stored text is
        // turned back into an object with dbUtils.StringToRec and cast.
        if(rs.getString(9) != null)
	        pc = (ParameterConstraints)dbUtils.StringToRec(rs.getString(9));
        p.setConstraints(pc);
        p.setUIName(rs.getString(10));
        p.setUIDescription(rs.getString(11));
        // BIT columns are read with getBoolean, matching the "1"/"0" values the batch inserts
        // write.
        p.setRequired(rs.getBoolean(12));
        p.setCanBeArray(rs.getBoolean(13));
        p.setProfileSubJobID(rs.getString(14));
        int i = rs.getInt(15);
        p.setOutcome(i);
        
        Log(_Iam,"GetRecs","PARAMS : " + p.debugFormat());
            
		
		return p;
	}
	
	public void DeleteTable(){
	
		try{
		_connection.DeleteTable(_Iam,false);
		}
		catch(Exception e)
		{
			LogError("base_"+_Iam,"DeleteTable","Exception "+e, e);
		}
	}
	/**
	 * Fills names and types for fields 1 to 14; slot 0 is left for CreateTable to set to the
	 * record ID column. Ends by clearing _storeFields with record ID 0.
	 */
	private void initFields()
	{ 
		
		// set up our record structure

         _numFields = 15; 

		 _recStruct = new String[_numFields][2];
		
		_storeFields = new String[_numFields];

		

		_recStruct[_fParentID][0] = "iParentIndx";
		_recStruct[_fParentID][1] = "INTEGER";

		_recStruct[_fName][0] = "iName";
		_recStruct[_fName][1] = "NVARCHAR(255)";
		
		_recStruct[_fValue][0] = "iValue";
		_recStruct[_fValue][1] = "NVARCHAR(255)";
		
		_recStruct[_fType][0] = "iType";
		_recStruct[_fType][1] = "NVARCHAR(255)";
		
		_recStruct[_fPrimitiveType][0] = "iPrimitiveType";
		_recStruct[_fPrimitiveType][1] = "NVARCHAR(255)";
		
		_recStruct[_fTypeUIName][0] = "iTypeUIName";
		_recStruct[_fTypeUIName][1] = "NVARCHAR(255)";
		
		_recStruct[_fConstraintClass][0] = "iConstraintClass";
		_recStruct[_fConstraintClass][1] = "NVARCHAR(255)";
		
		_recStruct[_fConstraints][0] = "iConstraints";
		// Constraints are stored as serialized text, so this column uses a larger text type than
		// the other string columns.
		_recStruct[_fConstraints][1] = "MEDIUMTEXT";
		
		_recStruct[_fUIName][0] = "iUIName";
		_recStruct[_fUIName][1] = "NVARCHAR(255)";
		
		_recStruct[_fUIDescription][0] = "iUIDescription";
		_recStruct[_fUIDescription][1] = "NVARCHAR(255)";
		
		_recStruct[_fRequired][0] = "iRequired";
		_recStruct[_fRequired][1] = "BIT";
		
		_recStruct[_fCanBeArray][0] = "iCanBeArray";
		_recStruct[_fCanBeArray][1] = "BIT";
		
		_recStruct[_fProfileSubJobID][0] = "iProfileSubJobID";
		_recStruct[_fProfileSubJobID][1] = "NVARCHAR(255)";
		
		_recStruct[_fOutcome][0] = "iOutcome";
		_recStruct[_fOutcome][1] = "INTEGER";
         

		fillFields(0,null);
	}

	/**
	 * Every field after slot 0 becomes null, and slot 0 holds the record ID as text.
	 */
	protected void clearFields(int id)
	{
		for(int i = 1;i < _numFields;i++)
			_storeFields[i] = null;
		_storeFields[0] = "" + id;
	}

	/**
	 * Starts from a cleared record, then writes a literal only for values that are present, so a
	 * missing name or type leaves those slots null. Booleans always become "1" or "0", even when
	 * other values are missing.
	 */
	protected void fillFields(int id,Parameter p)
	{
		clearFields(id);
		if(p != null)
		{
			ParameterType pt;

			if(p.getName() != null)
			_storeFields[_fName] = "''" + p.getName() + "''";

			if(p.getValue() != null)
			_storeFields[_fValue] = "''" + p.getValue() + "''";
			pt = p.getType();
			if(pt != null)
			{
				
				_storeFields[_fType] = "''" + pt.getType() + "''";
				_storeFields[_fPrimitiveType] = "''" + pt.getPrimitiveType() + "''";
				
				if(pt.getUIName() != null)
				_storeFields[_fTypeUIName] = "''" + pt.getUIName() + "''";
				if(pt.getConstraintClass() != null)
				_storeFields[_fConstraintClass] = "''" + pt.getConstraintClass() + "''";
			}
			if(p.getConstraints() != null)
			_storeFields[_fConstraints] = "''" + dbUtils.RecToString(p.getConstraints()) + "''";
			if(p.getUIName() != null)
			_storeFields[_fUIName] = "''" + p.getUIName() + "''";
			if(p.getUIDescription() != null)
			_storeFields[_fUIDescription] = "''" + p.getUIDescription() + "''";
			if(p.getRequired())
				_storeFields[_fRequired] = "1";
			else
				_storeFields[_fRequired] = "0";
			if(p.getCanBeArray())
				_storeFields[_fCanBeArray] = "1";
			else
				_storeFields[_fCanBeArray] = "0";
			
			if(p.getProfileSubJobID() != null)
				_storeFields[_fProfileSubJobID] = "''" + p.getProfileSubJobID() + "''";
			
			
			// The outcome is stored as its string form without quotes.
			if(p.getOutcomeString() != null)
				_storeFields[_fOutcome] = p.getOutcomeString();
			
			
		}
		
	}
	
	/**
	 * Sets the prepared insert's parameters from one Parameter, leaving the record ID and parent
	 * index unset; the parent index comes from insertParentIndex. A null param, or any failure
	 * while binding such as a null type, ends in an SQLException.
	 */
	protected void makeInsertStatementFromObj(Parameter param)throws SQLException{

		
			if(param != null)
			{
			
				ParameterType pt = param.getType();
				ParameterConstraints pc = param.getConstraints();
				try
				{
					// statement parameter indices are 1-based, one past the field index
					_insertStatement.setString(_fName + 1,param.getName());
					_insertStatement.setString(_fValue + 1,param.getValue());
					_insertStatement.setString(_fType + 1,pt.getType());
					_insertStatement.setString(_fPrimitiveType + 1,pt.getPrimitiveType());
					_insertStatement.setString(_fTypeUIName + 1,pt.getUIName());
					_insertStatement.setString(_fConstraintClass + 1,pt.getConstraintClass());
					_insertStatement.setString(_fConstraints + 1,dbUtils.RecToString(pc));
					_insertStatement.setString(_fUIName + 1,param.getUIName());
					_insertStatement.setString(_fUIDescription + 1,param.getUIDescription());
					_insertStatement.setBoolean(_fRequired + 1,param.getRequired());
					_insertStatement.setBoolean(_fCanBeArray + 1,param.getCanBeArray());
					_insertStatement.setString(_fProfileSubJobID + 1,param.getProfileSubJobID());
					_insertStatement.setInt(_fOutcome + 1, param.getOutcome());
				
				
				}
				catch(Exception e)
				{
					LogError(_Iam,"makeInsertStatementFromObj","Exception" + e, e);
					throw( new SQLException("Unable to Create Insert Statement!" ));
				}
		}
		else{
			LogError(_Iam,"makeInsertStatementFromObj","Bad DMS Data Type!" );
			throw( new SQLException("Bad DMS Data Type!" ));
		}
	}

	
	
	/**
	 * Builds one batch with a row per parameter and runs it in a single executeBatch call. Values
	 * are embedded as N'...' literals after testNull, and a null type falls back to
	 * ParameterType.kUnspecified. With _nextAvailRecID at 10 and three parameters, the rows get
	 * IDs 10, 11 and 12 and the counter ends at 13; if the second is named TargetVideoQuality with
	 * sub-job ID "A", the map holds A→11. Any failure is rethrown as an SQLException, and the
	 * counter stays advanced.
	 */
	protected AddMultipleResult addMultipleWithTargetVideoResolutionRowID(Parameter[] params, int parentIndex) throws SQLException
   	{
		AddMultipleResult r = new AddMultipleResult();
		int rows = 0;
       	try{
	       	for(int i = 0;i < params.length;i++)
	       	{
	       		Log(_Iam,"addMultiple","Parameter "+i +params[i].getName()+" ... "+ params[i].getValue() ); 
	       	}
	        DBStatement insert = _connection.createBatch(_Iam);
			for(int i = 0;i < params.length;i++)
	       	{
				if(params[i] instanceof Parameter){
					Log(_Iam,"addMultiple","Parameter "+i ); 
					Parameter p = params[i];
					Log(_Iam,"addMultiple",p.getName()+" ... "+p.getValue()+" ... "+p.getUIName() ); 
					ParameterType pt = p.getType();
					if(pt == null)
					{
						
						pt = ParameterType.kUnspecified;
					}
					ParameterConstraints pc = p.getConstraints();
				
					SQLParameter[] sqlp = new SQLParameter[_numFields];
					sqlp[0] = new SQLParameter("iRec","" + _nextAvailRecID);
					
					if (p.getName().equals(TargetVideoQuality)) {
					    r.targetVideoResolutionRowIDMap.put(p.getProfileSubJobID(), _nextAvailRecID);
					} 
					
					_nextAvailRecID++;
					sqlp[1] = new SQLParameter("iParentIndx","" + parentIndex);
					sqlp[2] = new SQLParameter("iName","N'" + testNull(p.getName()) + "'");
					sqlp[3] = new SQLParameter("iValue","N'" + testNull(p.getValue()) + "'");
					sqlp[4] = new SQLParameter("iType","N'" + testNull(pt.getType()) + "'");
					sqlp[5] = new SQLParameter("iPrimitiveType","N'" + testNull(pt.getPrimitiveType()) + "'");
					sqlp[6] = new SQLParameter("iTypeUIName","N'" + testNull(pt.getUIName()) + "'");
					sqlp[7] = new SQLParameter("iConstraintClass","N'" + testNull(pt.getConstraintClass()) + "'");
					
					// Constraints that are null or have no entries are stored as SQL NULL instead
					// of an empty serialized object.
					if(pc != null && (pc.size() > 0))
						sqlp[8] = new SQLParameter("iConstraints","N'" + testNull(String.valueOf(dbUtils.RecToString(pc))) + "'");
					else
						sqlp[8] = new SQLParameter("iConstraints",null);
					
					
					sqlp[9] = new SQLParameter("iUIName","N'" + testNull(p.getUIName()) + "'");
					sqlp[10] = new SQLParameter("iUIDescription","N'" + testNull(p.getUIDescription()) + "'");
					sqlp[11] = new SQLParameter("iRequired",p.getRequired() ? "1":"0");
					sqlp[12] = new SQLParameter("iCanBeArray",p.getCanBeArray() ? "1":"0");
					sqlp[13] = new SQLParameter("iProfileSubJobID","N'" + testNull(String.valueOf(p.getProfileSubJobID())) +"'");
					sqlp[14] = new SQLParameter("iOutcome","" + p.getOutcomeString());
					
					insert.addToBatch(DBStatement.Insert_Rec, sqlp);
					
				}
				else{
					LogError(_Iam,"addMultiple","Bad DMS Data Type!" );
					throw( new SQLException("Bad DMS Data Type!" ));
				}
	       	}
			
				// rows is the sum of the per-statement update counts; callers compare it with the
				// number of parameters to check that each row went in.
				int [] result =  insert.executeBatch();
				insert.close();
				if(result!= null){
					int i = 0;
					for( i= 0; i < result.length; i++) rows += result[i];
				}
			
        }
       	catch(Exception e)
       	{
       		LogError(_Iam,"addMultiple","Exception" + e, e);
       		throw( new SQLException("Unable to Create Insert Statement! "+ e ));
       	}
       	r.row = rows;
        return r;
   	}
	
	/**
	 * Same batch insert as addMultipleWithTargetVideoResolutionRowID but returns only the summed
	 * row count, with no sub-job map.
	 */
	protected int addMultiple(Parameter[] params, int parentIndex) throws SQLException
   	{
		int rows = 0;
       	try{
	       	for(int i = 0;i < params.length;i++)
	       	{
	       		Log(_Iam,"addMultiple","Parameter "+i +params[i].getName()+" ... "+ params[i].getValue() ); 
	       	}
	        DBStatement insert = _connection.createBatch(_Iam);
			for(int i = 0;i < params.length;i++)
	       	{
				if(params[i] instanceof Parameter){
					Log(_Iam,"addMultiple","Parameter "+i ); 
					Parameter p = params[i];
					Log(_Iam,"addMultiple",p.getName()+" ... "+p.getValue()+" ... "+p.getUIName() ); 
					ParameterType pt = p.getType();
					if(pt == null)
					{
						
						pt = ParameterType.kUnspecified;
					}
					ParameterConstraints pc = p.getConstraints();
				
					SQLParameter[] sqlp = new SQLParameter[_numFields];
					sqlp[0] = new SQLParameter("iRec","" + _nextAvailRecID);
					_nextAvailRecID++;
					sqlp[1] = new SQLParameter("iParentIndx","" + parentIndex);
					sqlp[2] = new SQLParameter("iName","N'" + testNull(p.getName()) + "'");
					sqlp[3] = new SQLParameter("iValue","N'" + testNull(p.getValue()) + "'");
					sqlp[4] = new SQLParameter("iType","N'" + testNull(pt.getType()) + "'");
					sqlp[5] = new SQLParameter("iPrimitiveType","N'" + testNull(pt.getPrimitiveType()) + "'");
					sqlp[6] = new SQLParameter("iTypeUIName","N'" + testNull(pt.getUIName()) + "'");
					sqlp[7] = new SQLParameter("iConstraintClass","N'" + testNull(pt.getConstraintClass()) + "'");
					
					if(pc != null && (pc.size() > 0))
						sqlp[8] = new SQLParameter("iConstraints","N'" + testNull(String.valueOf(dbUtils.RecToString(pc))) + "'");
					else
						sqlp[8] = new SQLParameter("iConstraints",null);
					
					sqlp[9] = new SQLParameter("iUIName","N'" + testNull(p.getUIName()) + "'");
					sqlp[10] = new SQLParameter("iUIDescription","N'" + testNull(p.getUIDescription()) + "'");
					sqlp[11] = new SQLParameter("iRequired",p.getRequired() ? "1":"0");
					sqlp[12] = new SQLParameter("iCanBeArray",p.getCanBeArray() ? "1":"0");
					sqlp[13] = new SQLParameter("iProfileSubJobID","N'" + testNull(String.valueOf(p.getProfileSubJobID())) +"'");
					sqlp[14] = new SQLParameter("iOutcome","" + p.getOutcomeString());
					
					insert.addToBatch(DBStatement.Insert_Rec, sqlp);
					
				}
				else{
					LogError(_Iam,"addMultiple","Bad DMS Data Type!" );
					throw( new SQLException("Bad DMS Data Type!" ));
				}
	       	}
			
				int [] result =  insert.executeBatch();
				insert.close();
				if(result!= null){
					int i = 0;
					for( i= 0; i < result.length; i++) rows += result[i];
				}
			
        }
       	catch(Exception e)
       	{
       		LogError(_Iam,"addMultiple","Exception" + e, e);
       		throw( new SQLException("Unable to Create Insert Statement! "+ e ));
       	}
        return rows;
   	}
	
	
	
	
	/**
	 * Statement parameter 2 is the parent index column, one past its field index.
	 */
	public void insertParentIndex(int index)throws SQLException{
		_insertStatement.setInt(_fParentID + 1,index);
	}
	
	
	/**
	 * Sets column 0 to the record ID before the table is created. An exception whose text contains
	 * "exists" is ignored, so opening an existing table continues. Any other failure is logged and
	 * rethrown.
	 */
	public void CreateTable() throws BrokerStoreException
	{
		_recStruct[0][0] = "iRec";
		_recStruct[0][1] = "INTEGER";
		
		try
		{
			String msg = _Iam + " ";
			for(int i = _Iam.length();i < 17;i++)
				msg = msg + " ";
			Log("base_"+_Iam,"CreateTable","" + msg + " with " +_numFields + " fields");
			// Initialise _recStruct and _numFields if necessary
			if (_recStruct == null || _recStruct.length == 0 || _numFields == 0) {
			    initFields();
			}
			
			_connection.createTable(_Iam, _recStruct, _numFields);
			
		}
		catch (Exception ex)
		{
			if(ex.toString().indexOf("exists") == -1){//dont want this reported at table create time
				LogError(_Iam,"CreateTable","Exception " + ex, ex);
				throw(new BrokerStoreException(BrokerStoreException.TableErr + ex.toString()));
			}
		}		
	}

	/**
	 * The column names are taken in field order, so statement parameter i+1 binds field i;
	 * makeInsertStatementFromObj and insertParentIndex rely on this.
	 */
	public void prepareInsert() throws SQLException
	{
		String [] params = new String[_numFields];
		for(int i = 0;i < _numFields;i++)
			params[i] = _recStruct[i][0];
		_insertStatement = _connection.createPreparedInsert(_Iam, params);
	}


	/**
	 * Writes to the package's java.util.logging logger and, when present, to the workgroup logger
	 * with level 8.
	 */
	private void LogError(String who, String which, String msg) {
	        
	        s_logger.severe("Error " + msg);
		if(_log != null)
			_log.Log(msg,8,who,which);
	}
	
	private void LogError(String who, String which, String msg, Throwable t) {
        s_logger.log(Level.SEVERE, "Error " + msg, t);
		if(_log != null)
			_log.Log(msg,8,who,which);
}
	
	
	/**
	 * The body is empty, so Log calls produce no output.
	 */
	private void Log(String who, String which, String msg) {
	}
	
	/**
	 * Null becomes an empty string; otherwise each single quote is doubled so the value fits
	 * inside a quoted SQL literal, e.g. it's becomes it''s.
	 */
	private String testNull(String value) {
	    if (null == value) {
	        return "";
	    }
	    return dbUtils.replace(value, "'", "''", true);
	}
	
}
