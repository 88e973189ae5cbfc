/*
 * Maps JobInfo objects to rows of the job table. Inserts go through a dbJobInfo wrapper that fills
 * the prepared insert statement, and rows read back become dbJobInfo objects. makeUpdateFromObj
 * builds a REPLACE statement in which text values are ? placeholders, collected in order into the
 * caller's Vector, while numbers and times are written inline. Column names always come from
 * _recStruct, indexed by dbJobInfo's field constants, so initFields must have run first.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

//--------------------------------------------------------------------------------------------------------------------------------
class JobTable extends BrokerStoreTable
{

	/**
	 * Constructor
	 * @param con The ConnectionManager.
	 * @param name Table Name.
	 * @param index Table index.
	 * @throws SQLException
	 */
    public JobTable(ConnectionManager con, String name, int index) throws SQLException{
        super(con, name, index, false);
    }
    //--------------------------------------------------------------------------------------------------------------------------

    protected boolean checkInstance(DMSBase dms){
        // Only the dbJobInfo wrapper passes this check, while makeInsertStatementFromObj accepts
        // any JobInfo.
        if (dms instanceof dbJobInfo) return true;
        else return false;
    }
	
	/**
	 * 
	 * Method Returns an array fo DMS Field names.
	 * See BrokerStore Table.
	 *
	 * @return String Array of Field Names.
	 */
    protected String[] getFieldNames(){
        // Slot 0 takes the name from _recStruct rather than the static table; the other slots copy
        // dbJobInfo's names.
        String ret[] = new String[dbJobInfo.kFieldNames.length];
        for (int i=1; i<ret.length; i++)
            ret[i] = new String(dbJobInfo.kFieldNames[i]);
        ret[0] = _recStruct[0][0];
        return ret;
    }

	/** initFields
	 *  
	 *
	 */
    protected void initFields(){
        _numFields = dbJobInfo._numFields;
        _recStruct = new String[_numFields][2];
        _storeFields = new String[_numFields];
        dbJobInfo ji = new dbJobInfo();
        for (int i=0; i<_numFields; i++){
            _recStruct[i][0] = dbJobInfo.kFieldNames[i];
            // The SQL type text comes from dbField.sqlTypes, indexed by the type code of the
            // scratch instance's field at the same position.
            _recStruct[i][1] = dbField.sqlTypes[ji._field[i].type];
        }
        clearFields(0);
    }


	/**
	 * Method to create a dbJobInfo from a resultset.
	 *
	 * @return dbJobInfo.
	 
	 */
    protected DMSBase makeObjFromRow(ResultSet rs) throws SQLException{
        // Column decoding is left entirely to the dbJobInfo constructor.
        return new dbJobInfo(rs);
    }
	
	
	/**
	 * Method to Fill the insert statement from our dbJobInfo object.
	 */
    protected void makeInsertStatementFromObj(DMSBase dmsObj) throws SQLException{
        if (dmsObj instanceof JobInfo){
            dbJobInfo ji = new dbJobInfo((JobInfo)dmsObj, true);
            try {
                ji.fillStatement(_insertStatement, true);
            } catch (Exception e){
                // Fill failures are logged together with the exception and turned into a generic
                // SQLException.
                LogException(_Iam, "makeInsertStatementFromObj", e);
                throw new SQLException("Unable to Create Insert Statement!");
            }
        }
        else{
            throw new SQLException("Bad DMS Data Type!");
        }
    }

	/*
	 * This method makes an unicode Update String for changing info (row base)
	 * into the Broker's database. Each text value is a ? placeholder; the texts are added to
	 * values in placeholder order, for the caller to bind.
	 *
	 */
    protected String makeUpdateFromObj(int  key, DMSBase dmsObj, Vector<String> values) throws SQLException
    {
      // Objects that are not JobInfo yield null rather than an exception, so callers must check
      // the result.
      if(dmsObj instanceof JobInfo)
      {
	JobInfo ji = (JobInfo)dmsObj;

	// _Iam serves as the table name. The job ID column and the key always lead the two lists, and
	// every optional column below adds its name and its value in the same step, which keeps the
	// lists aligned. Because the statement is REPLACE, columns left out here are not carried over
	// from an existing row.
	String SQLText = "REPLACE INTO " + _Iam +
			" (" + _recStruct[dbJobInfo.fJobID][0];
	String valueText = " VALUES (" + key;

	if(ji.getBatchID() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fBatchID][0];
	  // Text values become ? placeholders and are appended to values in the same order, so element
	  // i of values binds to parameter i+1.
	  valueText += "?"; values.addElement(ji.getBatchID().toString());
	}//if (ji.getBatchID()...

	if(ji.getService() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fService][0];
	  valueText += "?"; values.addElement(ji.getService());
	}//if (ji.getService()...

	if(ji.getProvider() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText += _recStruct[dbJobInfo.fProvider][0];
	  valueText += "?"; values.addElement(ji.getProvider());
	}//if (ji.getProvider()...


	if(ji.getPreferredProvider() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fPreferred][0];
	  valueText += "?"; values.addElement(ji.getPreferredProvider());
	}//if (ji.getPreferredProvider()...

	if(ji.getConsumer() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fConsumer][0];
	  valueText += "?"; values.addElement(ji.getConsumer());
	}//(ji.getConsumer)...

	if(ji.getUser() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fUser][0];
	  valueText += "?"; values.addElement(ji.getUser());
	}//if (ji.getUser()...


	if(ji.getName() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fJobName][0];
	  valueText += "?"; values.addElement(ji.getName());
	}//if (ji.getName()...


	// A value of -1 marks an unset priority or state. Both numbers are written straight into the
	// value list with no placeholder.
	if(ji.getPriority() != -1 )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fPriority][0];
	  valueText +=  ji.getPriority();
	}//if (ji.getPriority()...

	if( ji.getState() != -1 )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fState][0];
	  valueText += ji.getState();
	}//if( ji.getState() != -1)...


	if( ji.getStateTime() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fStateTime][0];
	  // Times are stored as epoch milliseconds from getTime and written inline.
	  valueText += ji.getStateTime().getTime();
	}//if( ji.getStateTime()...


	if( ji.getSubmitTime() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText += _recStruct[dbJobInfo.fSubmitTime][0];
	  valueText +=  ji.getSubmitTime().getTime();
	}//if( ji.getSubmitTime()...


	if( ji.getStartTime() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fStartTime][0];
	  valueText +=  ji.getStartTime().getTime();
	}//if( ji.getStartTime()...


	if( ji.getCompleteTime() != null )
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fCompleteTime][0];
	  valueText += ji.getCompleteTime().getTime();
	}//if( ji.getCompleteTime()...


	/*
	 * Going straight to the job status object attributes.
	 *
	 */
	JobStatus js = ji.getJobStatus();

	// The has-status flag is always written, as 1 or 0, even when no status fields follow.
	SQLText += ", "; valueText += ", ";
	SQLText +=  _recStruct[dbJobInfo.fHasStatus][0];
	if( js != null )
	  valueText += "1";
	else
	  valueText += "0";


	//These fields are only reachable through getJobStatus
	if(js!= null)
	{
	  // Percent done and milliseconds left are skipped when negative, and total items when below
	  // 1.
	  if( js.getPercentDone() >= 0 )
	  {
	    SQLText += ", "; valueText += ", ";
	    SQLText +=  _recStruct[dbJobInfo.fStatPercent][0];
	    valueText +=  js.getPercentDone();
	  }//if (js.getPercentDone()...

	  if( js.getMilliseondsLeft() >= 0  )
	  {
	    SQLText += ", "; valueText += ", ";
	    SQLText += _recStruct[dbJobInfo.fStatMSLeft][0];
	    valueText +=  js.getMilliseondsLeft();
	  }//if (js.getMilliseondsLeft()...

	  if( js.getTotalItems() >= 1  )
	  {
	    SQLText += ", "; valueText += ", ";
	    SQLText += _recStruct[dbJobInfo.fStatTotalItems][0];
	    valueText += js.getTotalItems();
	  }//if (js.getTotalItems()...

	  if( js.getStatusName() != null  )
	  {
	   SQLText += ", "; valueText += ", ";
	   SQLText +=  _recStruct[dbJobInfo.fStatStatusName][0];
	   valueText += "?"; values.addElement(js.getStatusName());
	  }//if (js.getStatusName()...

	   if( js.getStatusDetail() != null )
	   {
	    SQLText += ", "; valueText += ", ";
	    SQLText += _recStruct[dbJobInfo.fStatStatDetail][0];
	    valueText += "?"; values.addElement(js.getStatusDetail());
	   }//if (js.getStatusDetail()...

	}//if(js!= null)



	/*
	 * JobError is inside JobInfo, so access it directly
	 *
	 */
	JobError je = ji.getJobError();

	// The has-error flag is likewise always written. The error itself is stored as its toString
	// text, and severity only when it is not negative.
	SQLText += ", "; valueText += ", ";
	SQLText += _recStruct[dbJobInfo.fHasError][0];
	if(je != null)
	  valueText += "1";
	else
	  valueText += "0";


	if(je != null)
	{
	  SQLText += ", "; valueText += ", ";
	  SQLText +=  _recStruct[dbJobInfo.fError][0];
	  valueText += "?"; values.addElement(je.toString());

	   if( je.getSeverity() >= 0 )
	   {
	     SQLText += ", "; valueText += ", ";
	     SQLText += _recStruct[dbJobInfo.fSeverity][0];
	     valueText += je.getSeverity();
	   }//if(je.getSeverity...
	}//if(je != null)


    // Example: key 7 with only service S and priority 3 set, and no status or error, gives the
    // columns job ID, service, priority, has-status and has-error with VALUES (7, ?, 3, 0, 0);
    // values then holds just S.
    SQLText += ") " + valueText + ")";
    return SQLText;
  }
  else
    return null;

  }//Update ... String...



}//class JobTable
