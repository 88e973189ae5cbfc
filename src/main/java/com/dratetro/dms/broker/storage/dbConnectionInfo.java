/*
 * Carries a ConnectionInfo together with one dbField per column: the eleven data columns plus the
 * record number in slot 0. Values enter through setField, which marks the column and parses the
 * three numeric ones, through the copying constructors, or from a ResultSet row. fillStatement and
 * makeSQLParameters pass the field array to dbUtils, whose choice of columns follows the isSet
 * flags, and getBase hands back a plain ConnectionInfo.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * ConnectionInfo in combination with dbInfo Interface
 */
public class dbConnectionInfo extends ConnectionInfo implements dbInfo
{
      public static final int _numFields = 12;

      /**
       * Slot 0 is the record number and is skipped when writing.
       */
      public dbField _field [] = new dbField [_numFields];

      /**
       * The order must stay in step with the f constants, the row columns and the values arrays in
       * the constructor and getBaseValue.
       */
      public static String kFieldNames [] =
      {
            "iRec",				/*0*/
            "iID",				/*1*/
            "iApplication",		/*2*/
            "iMachine",			/*3*/
            "iMachineIP",		/*4*/
            "iPort",			/*5*/
            "iUserName",		/*6*/
            "iPassword",		/*7*/
            "iProvider",		/*8*/
            "iServiceName",		/*9*/
            "iType",			/*10*/
            "iConnectTime",		/*11*/
      };

      public static final int fID               		=1;
      public static final int fApplication      		=2;
      public static final int fMachine          		=3;
      public static final int fMachineIP        		=4;
      public static final int fPort             		=5;
      public static final int fUserName         		=6;
      public static final int fPassword         		=7;
      public static final int fProvider         		=8;
      public static final int fServiceName      		=9;
      public static final int fType             		=10;
      public static final int fConnectTime      		=11;

      public dbConnectionInfo ()
         {
         initFields(false);
         }

      /**
       * Column 1 is the record number, and columns 2 to 12 fill indices 1 to 11.
       */
      public dbConnectionInfo (ResultSet rs) throws SQLException
         {
         initFields(false);
         // Every column goes through setField, so each one read is marked set, even a string
         // column that held NULL.
         for (int i=1; i<_numFields; i++)
            {
            String value = rs.getString(i + 1);
            // getString gives null for an SQL NULL; the numbers then read as 0, as getInt does.
            if (value == null && _field[i].type >= 3) value = "0";
            setField(i, value);
            }
         }

		public dbConnectionInfo(ConnectionInfo info)
		{
			initFields(false);
			// copy fills the public fields without touching the dbField array, which is not a data
			// type, so every column stays unset.
			copy(info);
		}

		/**
		 * With setFieldValues false only the non-null strings are marked; the numbers are
		 * marked only with setFieldValues true.
		 */
		public dbConnectionInfo(ConnectionInfo info, boolean setFieldValues)
		{
			copy(info);
			initFields(false);
			// Index-aligned with the f constants, with the numbers turned to text. With false, an
			// info with iID c1, a null iMachine and iPort 0 marks only iID; with true every data
			// column is marked, nulls as null and iPort as 0.
			String values [] = { null, iID, iApplication, iMachine, iMachineIP, "" + iPort, iUserName,
			                     iPassword, iProvider, iServiceName, "" + iType, "" + iConnectTime };
			for (int i=1; i<_numFields; i++)
				if (setFieldValues || (values[i] != null && _field[i].type < 3))
					_field[i].setValue(values[i]);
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
         ConnectionInfo ci = new ConnectionInfo();
         ci.iID = this.iID;
         ci.iApplication = this.iApplication;
         ci.iMachine = this.iMachine;
         ci.iMachineIP = this.iMachineIP;
         ci.iPort = this.iPort;
         ci.iUserName = this.iUserName;
         ci.iPassword = this.iPassword;
         ci.iProvider = this.iProvider;
         ci.iServiceName = this.iServiceName;
         ci.iType = this.iType;
         ci.iConnectTime = this.iConnectTime;
         return  ci;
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
         // Names are matched exactly against kFieldNames; an unknown name is ignored.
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

         // The port, type and connect time parse the text and throw NumberFormatException on null
         // or non-numeric text, after the column was already marked set; index 0 sets only its
         // dbField.
         switch (index)
            {
            case fID:			this.iID = value; break;
            case fApplication:	this.iApplication = value; break;
            case fMachine:		this.iMachine = value; break;
            case fMachineIP:	this.iMachineIP = value; break;
            case fPort:			this.iPort = Integer.parseInt(value); break;
            case fUserName:		this.iUserName = value; break;
            case fPassword:		this.iPassword = value; break;
            case fProvider:		this.iProvider = value; break;
            case fServiceName:	this.iServiceName = value; break;
            case fType:			this.iType = Integer.parseInt(value); break;
            case fConnectTime:	this.iConnectTime = Long.parseLong(value); break;
            }
         }

      public String toString()
         {
         String s = "";
         // Lists the data columns only, as name,value pairs joined by commas, for example
         // iID,c1,iApplication,null,...,iConnectTime,0.
         for (int i=1; i<_numFields; i++)
            s += (i > 1 ? "," : "") + kFieldNames[i] + "," + getBaseValue(i);
         return s;
         }

      public void markAllFields (boolean set)
         {
         for (int i=0; i<_numFields; i++) _field[i].isSet=set;
         }

      private Object getBaseValue (int index)
         {
         // Primitives are boxed; slot 0 has no base value.
         Object values [] = { null, iID, iApplication, iMachine, iMachineIP, iPort, iUserName,
                              iPassword, iProvider, iServiceName, iType, iConnectTime };
         return values[index];
         }

      private void initFields (boolean setval)
         {
         for (int i=0; i<_numFields; i++)
            {
            _field[i] = new dbField (kFieldNames[i], 1);
            _field[i].isSet = setval;
            _field[i].value = null;
            }
         // All columns start as type 1, NVARCHAR(255). The record number, port and type become
         // INTEGER and the connect time becomes BIGINT, which setStatementValue binds with
         // setLong.
         _field[0].type = 3;
         _field[fPort].type = 3;
         _field[fType].type = 3;
         _field[fConnectTime].type = 4;
         }
   }
