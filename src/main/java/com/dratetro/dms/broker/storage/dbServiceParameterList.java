package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ServiceParameterList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * ServiceParameterList in combination with dbInfo Interface
 */
public class dbServiceParameterList extends ServiceParameterList implements dbInfo
{
//#######################################################################
//#																	  # 
//#	= Variables
//#																	  # 
//#######################################################################
                                                                      
      public static final int _numFields = 4;

      /**
       * Slot 0 is the record number and is skipped when writing. Slots 1 to 3 are fService,
       * fVersion and fDirection.
       */
      public dbField _field [] = new dbField [_numFields];
      
      public static String kFieldNames [] =
      {
            "iRec",				/*0*/
            "iServiceName",			/*1*/
            "iVersion",			/*2*/
            "iDirection",	/*3*/
      };
      
   
      public static final int fService             		=1;
      public static final int fVersion           		=2;
      public static final int fDirection  				=3;      

      //#######################################################################
      //#																	  # 
      //#	= Constructors
      //#																	  # 
      //#######################################################################

      public dbServiceParameterList ()
         {
         initFields(false);
         }
      
      /**
       * Column 1 is the record number, and columns 2 to 4 fill indices 1 to 3. getInt returns 0
       * for an SQL NULL, so a missing version or direction reads as 0, not -1.
       */
      public dbServiceParameterList (ResultSet rs) throws SQLException
         {
         initFields(false);
         this.setServiceName(rs.getString(2));
         this.setVersion(rs.getInt(3));
         this.setDirection(rs.getInt(4));
         }

		public dbServiceParameterList(ServiceParameterList info)
		{
			initFields(false);
			copy(info);
		}
		
		/**
		 * Here -1 marks an unset version or direction, as null does for the name. With
		 * setFieldValues true, both are given their text even when they are -1.
		 */
		public dbServiceParameterList(ServiceParameterList info, boolean setFieldValues)
		{
			copy(info);
			initFields(false);
		  	if(setFieldValues || this.iServiceName != null) _field[fService].setValue(iServiceName);
		  	if(setFieldValues || this.iVersion != -1)
		  		_field[fVersion].setValue("" + this.iVersion);
		  	if(setFieldValues || this.iDirection != -1)
		  		_field[fDirection].setValue("" + this.iDirection);
		   }

      //#######################################################################
      //#																	  # 
      //#	= dbInfo Interface
      //#																	  # 
      //#######################################################################

      /**
       * Creates the SQLParameters 
       *
       * @param   doClear clear the isSet flag.
       * @return  Vector containing the SQLParameters
       */
      public Vector  makeSQLParameters (boolean doClear)
         {
         return dbUtils.mkSQLParams(_field, doClear);
         }
      
      /**
       * Fills the given statement.
       *
       * @param   statement the db postStatement to set values
       * @param   doClear clear the isSet flag.
       */
      public void fillStatement (DBStatement statement, boolean doClear)
      	  throws SQLException
         {
         dbUtils.doFillStatement(this._field, _numFields ,statement, doClear);
         }
      
      /**
       * Get the real base object
       *
       * @return  the real base.
       */
      public DMSBase getBase ()
         {
         ServiceParameterList sp2 = new ServiceParameterList();
         sp2.iServiceName = this.iServiceName;
         sp2.iVersion = this.iVersion;		
         // iList has no entry in _field, so it is only carried over by reference here. No shown
         // column holds it.
         sp2.iList = this.iList;		
         sp2.iDirection = this.iDirection;

         return  sp2;
         }

      /**
       * Shows yourself in a text-area.
       *
       * @param   rs the resultset with the select values.
       * @param   jTextArea the text-area.
       */
      public void showYourself (ResultSet rs, JTextArea jTextArea)
         {
         try
            {
            jTextArea.append ("" +rs.getInt (1) + "  "+ this.toString() + "\n");
            }
         catch (SQLException e) {;}
         }

      /**
       * Get the field name.
       *
       * @param   index the field index.
       * @return  the field name.
       */
      public String getFieldName (int index)
         {
         return _field[index].name;
         }

      /**
       * Get the field value.
       *
       * @param   index the field index.
       * @param   addQuotes4Strings add quotes for strings.
       * @return  The field value.
       */
      public String getFieldValue (int index, boolean addQuotes4Strings)
         {
         return dbUtils.doGetFieldValue (_field, index, addQuotes4Strings);
         }
      
      /**
       * isFieldSet
       *
       * @param   index the field index.
       * @return  true if the field was set.
       */
      public boolean isFieldSet (int index)
         {
         return _field[index].isSet;
         }
      
      /**
       * Set the field value.
       *
       * @param   name the field name.
       * @param   value the new value.
       */
      public void setField (String name, String value)
         {
         // Names are compared case-sensitively. An unknown or null name changes nothing.
         for (int i=0; i<_numFields; i++)
            if (_field[i].name.equals (name))
            {
               setField (i, value);
               break;
            }
         }

      /**
       * Set the field value.
       *
       * @param   index the field index.
       * @param   value the new value.
       */
      public void setField (int index, String value)
         {
         // Flag and text are stored before parsing. A non-numeric or null value therefore leaves
         // the field marked set with that text, and Integer.parseInt then throws
         // NumberFormatException.
         _field[index].isSet = true;
         _field[index].value = value;

         switch (index)
            {
            case fService:			this.iServiceName = value; break;
            case fVersion:	this.iVersion = Integer.parseInt(value);;	break;
            case fDirection:	this.iDirection = Integer.parseInt(value);;			break;
            }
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
         // The field keeps the decimal text of the int; for example, 7 becomes "7".
         _field[fVersion].value = "" + this.iVersion;
      }

      public void setDirection(int direction)
      {
         this.iDirection = direction;
         _field[fDirection].isSet = true;
         _field[fDirection].value = "" + this.iDirection;
      }

      //#######################################################################
      //#	= Operations
      //#######################################################################

      public String toString()
         {
         // iList is not included.
         String s = "iServiceName," + this.iServiceName + ",iVersion,"+ this.iVersion + ",iDirection," + this.iDirection;
         return s;
         }

      /**
       * Set all markFields
       *
       * @param   set the new value.
       */
      public void markAllFields (boolean set)
         {
         for (int i=0; i<_numFields; i++) _field[i].isSet=set;
         }

      //#######################################################################
      //#	= Privates
      //#######################################################################

      private void initFields (boolean setval)
         {
         for (int i=0; i<_numFields; i++)
            {
            _field[i] = new dbField (kFieldNames[i], 1);
            _field[i].isSet = setval;
            _field[i].value = null;
            }

         // All three are type 3, at or above the quoting threshold in dbUtils. So version and
         // direction go into SQL unquoted, for example 2 rather than N'2'.
         _field[0].type = 3;
         _field[fVersion].type = 3;
         _field[fDirection].type = 3;
         }
   }
