/*
 * Carries a CapabilitiesParameterList together with one dbField per column, kept in step by the
 * setters so that each isSet flag records which values were assigned. Rows are read in by the
 * ResultSet constructor and plain objects come in through the copying constructors. fillStatement
 * and makeSQLParameters hand the field array to dbUtils, which uses the flags to pick the columns,
 * and getBase returns the plain object again.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.CapabilitiesParameterList;
import com.dratetro.dms.utils.DMSBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * CapabilitiesParameterList in combination with dbInfo Interface
 */
public class dbCapabilitiesParameterList extends CapabilitiesParameterList implements dbInfo
{
      public static final int _numFields = 4;

      /**
       * Slot 0 is the record number and is skipped when writing.
       */
      public dbField _field [] = new dbField [_numFields];

      /**
       * Positions match the f constants and the columns of a row, so kFieldNames[fVersion] is
       * iVersion.
       */
      public static String kFieldNames [] =
      {
            "iRec",				/*0*/
            "iProviderName",	/*1*/
            "iServiceName",		/*2*/
            "iVersion",			/*3*/
      };

      public static final int fProvider            		=1;
      public static final int fService           		=2;
      public static final int fVersion  				=3;

      public dbCapabilitiesParameterList ()
         {
         initFields(false);
         }

      /**
       * Column 1 is the record number, and columns 2 to 4 fill indices 1 to 3.
       */
      public dbCapabilitiesParameterList (ResultSet rs) throws SQLException
         {
         initFields(false);
         // The setters mark all three data columns set.
         this.setProviderName(rs.getString(2));
         this.setServiceName(rs.getString(3));
         this.setVersion(rs.getInt(4));
         }

		public dbCapabilitiesParameterList(CapabilitiesParameterList info)
		{
			initFields(false);
			// copy assigns the public data fields directly and skips the dbField array, which is
			// not a data type, so no column is marked set after this.
			copy(info);
		}

		/**
		 * -1 marks an unset version, as null does for the names.
		 */
		public dbCapabilitiesParameterList(CapabilitiesParameterList info, boolean setFieldValues)
		{
			copy(info);
			initFields(false);
		  	// With setFieldValues false, a list with provider p, a null service and version -1
		  	// marks only the provider; with true all three are marked, the null name as a null
		  	// value and the version as -1.
		  	if(setFieldValues || this.iProviderName != null) _field[fProvider].setValue(iProviderName);
		  	if(setFieldValues || this.iServiceName != null) _field[fService].setValue(iServiceName);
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
         CapabilitiesParameterList cp = new CapabilitiesParameterList();
         cp.iProviderName = this.iProviderName;
         cp.iServiceName = this.iServiceName;
         cp.iVersion = this.iVersion;
         // iList is assigned, not copied, so the returned object shares this object's list.
         cp.iList = this.iList;
         return  cp;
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
         // An unknown name matches no column and is ignored.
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

         // Index 0 changes only its dbField. The version text must parse as an int, or
         // NumberFormatException is thrown after the field was already marked set.
         switch (index)
            {
            case fProvider:	this.iProviderName = value; break;
            case fService:	this.iServiceName = value; break;
            case fVersion:	this.iVersion = Integer.parseInt(value);	break;
            }
         }

      public void setProviderName(String providerName)
      {
         this.iProviderName = providerName;
         _field[fProvider].isSet = true;
         _field[fProvider].value = providerName;
      }

      public void setServiceName(String serviceName)
      {
         this.iServiceName = serviceName;
         _field[fService].isSet = true;
         _field[fService].value = serviceName;
      }

      public void setVersion(int version)
      {
         this.iVersion = version;
         _field[fVersion].isSet = true;
         _field[fVersion].value = "" + this.iVersion;
      }

      public String toString()
         {
         return "iProviderName," + this.iProviderName + ",iServiceName," + this.iServiceName + ",iVersion," + this.iVersion;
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
         // Every column starts as type 1, NVARCHAR(255); the record number and the version become
         // type 3, INTEGER.
         _field[0].type = 3;
         _field[fVersion].type = 3;
         }
   }
