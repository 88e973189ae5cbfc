/*
 * Carries a JobParameterList together with a dbField for the record number, job id and version.
 * setJobID, setVersion and setField keep these in step, so each isSet flag shows which values were
 * assigned. The ResultSet constructor reads a row, the copying constructors take a plain object,
 * fillStatement and makeSQLParameters pass the array to dbUtils, and getBase returns the plain
 * object with the same iList.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobParameterList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * JobParameterList in combination with dbInfo Interface
 */
public class dbJobParameterList extends JobParameterList implements dbInfo
{
      public static final int _numFields = 3;

      /**
       * Slot 0 is the record number and is skipped when writing.
       */
      public dbField _field [] = new dbField [_numFields];

      public static String kFieldNames [] =
      {
            "iRec",				/*0*/
            "iJobID",			/*1*/
            "iVersion",			/*2*/
      };

      public static final int fJobID             		=1;
      public static final int fVersion           		=2;

      public dbJobParameterList ()
         {
         initFields(false);
         }

      /**
       * Column 1 is the record number, and columns 2 and 3 fill indices 1 and 2.
       */
      public dbJobParameterList (ResultSet rs) throws SQLException
         {
         initFields(false);
         // The setters mark both data columns set.
         this.setJobID(rs.getString(2));
         this.setVersion(rs.getInt(3));
         }

		public dbJobParameterList(JobParameterList info)
		{
			initFields(false);
			// copy assigns the public fields directly and leaves the dbField array alone, since an
			// array is not a data type, so no column is marked.
			copy(info);
		}

		/**
		 * -1 marks an unset version, as null does for the job id.
		 */
		public dbJobParameterList(JobParameterList info, boolean setFieldValues)
		{
			copy(info);
			initFields(false);
		  	// With setFieldValues false, a list with job id J1 and version -1 marks only the job
		  	// id; with true both are marked, a null id as null and the version as -1.
		  	if(setFieldValues || this.iJobID != null) _field[fJobID].setValue(iJobID);
		  	if(setFieldValues || this.iVersion != -1)
		  		_field[fVersion].setValue("" + this.iVersion);
		}

      public Vector  makeSQLParameters (boolean doClear)
         {
         return dbUtils.mkSQLParams(_field, doClear);
         }

      public void fillStatement (DBStatement statement, boolean doClear)
      	  throws SQLException
         {
         dbUtils.doFillStatement(this._field, _numFields ,statement, doClear);
         }

      public DMSBase getBase ()
         {
         JobParameterList jp = new JobParameterList();
         jp.iJobID = this.iJobID;
         jp.iVersion = this.iVersion;
         // iList is assigned, not copied, so both objects share one list.
         jp.iList = this.iList;
         return  jp;
         }

      public void showYourself (ResultSet rs, JTextArea jTextArea)
         {
         try
            {
            // A failing read of the record number is dropped and no line is appended.
            jTextArea.append ("" +rs.getInt (1) + "  "+ this.toString() + "\n");
            }
         catch (SQLException e) {;}
         }

      public String getFieldName (int index)
         {
         return _field[index].name;
         }

      public String getFieldValue (int index, boolean addQuotes4Strings)
         {
         return dbUtils.doGetFieldValue (_field, index, addQuotes4Strings);
         }

      public boolean isFieldSet (int index)
         {
         return _field[index].isSet;
         }

      public void setField (String name, String value)
         {
         // An unknown name matches nothing and is ignored.
         for (int i=0; i<_numFields; i++)
            if (_field[i].name.equals (name))
            {
               setField (i, value);
               break;
            }
         }

      public void setField (int index, String value)
         {
         _field[index].isSet = true;
         _field[index].value = value;

         // The version text must parse as an int, or NumberFormatException is thrown after the
         // column was marked set; index 0 changes only its dbField.
         switch (index)
            {
            case fJobID:	this.iJobID = value; break;
            case fVersion:	this.iVersion = Integer.parseInt(value);	break;
            }
         }

      public void setJobID(String jobID)
      {
         this.iJobID = jobID;
         _field[fJobID].isSet = true;
         _field[fJobID].value = jobID;
      }

      public void setVersion(int version)
      {
         this.iVersion = version;
         _field[fVersion].isSet = true;
         _field[fVersion].value = "" + this.iVersion;
      }

      public String toString()
         {
         return "iJobID," + this.iJobID + ",iVersion," + this.iVersion;
         }

      public void markAllFields (boolean set)
         {
         for (int i=0; i<_numFields; i++) _field[i].isSet=set;
         }

      private void initFields (boolean setval)
         {
         for (int i=0; i<_numFields; i++)
            {
            _field[i] = new dbField (kFieldNames[i], 1);
            _field[i].isSet = setval;
            _field[i].value = null;
            }
         // The job id is type 0, VARCHAR(255), unlike the NVARCHAR(255) default; the record number
         // and the version are INTEGER.
         _field[0].type = 3;
         _field[fJobID].type = 0;
         _field[fVersion].type = 3;
         }
   }
