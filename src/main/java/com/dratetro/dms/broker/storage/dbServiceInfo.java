package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ParameterType;
import com.dratetro.dms.utils.ServiceInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * ServiceInfo in combination with dbInfo Interface
 */
public class dbServiceInfo extends ServiceInfo implements dbInfo
{
//#######################################################################
//#																	  # 
//#	= Variables
//#																	  # 
//#######################################################################
                                                                      
      public static final int _numFields = 11;

      /**
       * One dbField per column, in kFieldNames order. Slot 0 is the record number, and mkSQLParams
       * and doFillStatement never write it because both start at index 1.
       */
      public dbField _field [] = new dbField [_numFields];
      
      public static String kFieldNames [] =
      {
            "iRec",				/*0*/
            "iName",			/*1*/
            "iUIName",			/*2*/
            "iUIDescription",	/*3*/
            "iVersion",			/*4*/
            "iManufacturer",	/*5*/
            "iGUIURL",			/*6*/
            "iSuperclass",		/*7*/
            "iSuperclassVersion",/*8*/
            "iUnzipFolder"		/*9*/
            ,"iRequiredParameterTypes"			/*10*/
      };
      
   
      /**
       * Each index must equal the position of its name in kFieldNames. The ResultSet constructor
       * reads the column one higher, so fName 1 comes from column 2.
       */
      public static final int fName             		=1;
      public static final int fUIName           		=2;
      public static final int fDescrip  				=3;
      public static final int fVersion  				=4;
      public static final int fManufacturer  			=5;
      public static final int fGUIURL 					=6;
      public static final int fSuperClass 				=7;
      public static final int fSCversion 				=8;
      public static final int fUnzip 					=9;
      public static final int fReqParms 				=10; // field holding the serialized vector of ParameterType objects
      

      //#######################################################################
      //#																	  # 
      //#	= Constructors
      //#																	  # 
      //#######################################################################

      public dbServiceInfo ()
         {
         initFields(false);
         }
      
      /**
       * Column 1 of the row is the record number, and columns 2 to 11 fill field indices 1 to 10.
       * Each setter marks its field as set.
       */
      public dbServiceInfo (ResultSet rs) throws SQLException
         {
         initFields(false);
         this.setName(rs.getString(2));
         this.setUIName(rs.getString(3));
         this.setUIDescription(rs.getString(4));
         this.setVersion(rs.getString(5));
         this.setManufacturer(rs.getString(6));
         this.setGUIURL(rs.getString(7));
         this.setSuperclass(rs.getString(8));		
         this.setSuperclassVersion(rs.getString(9));
         this.setUnzipFolder(rs.getString(10));			
		 
         /*
          ** Converts the required parameter types ParameterType vector
          **  back to the object from its serialized form in the String field
          */
         String xml = rs.getString(11);
         // StringToRec returns null when the text is null or cannot be parsed, and the vector then
         // stays null. Only the vector is taken from the parsed ServiceInfo; its other members are
         // dropped.
         ServiceInfo si = (ServiceInfo) dbUtils.StringToRec( xml);
         this.iRequiredParameterTypes = (si == null) ? null : si.iRequiredParameterTypes;

         }

		public dbServiceInfo(ServiceInfo info)
		{
			initFields(false);
			copy(info);
		}
		
		/**
		 * copy runs first so the null checks below see the copied members. initFields runs after
		 * it, so every field starts unset with a null value. With setFieldValues true every field
		 * is given a value, null members included; otherwise only the non-null members are.
		 */
		public dbServiceInfo(ServiceInfo info, boolean setFieldValues)
		{
			copy(info);
			initFields(false);
		  	if(setFieldValues || this.iName != null) _field[fName].setValue(iName);
		  	if(setFieldValues || this.iUIName != null) _field[fUIName].setValue(this.iUIName);
		  	if(setFieldValues || this.iUIDescription != null) _field[fDescrip].setValue(this.iUIDescription);
		  	if(setFieldValues || this.iVersion != null) _field[fVersion].setValue(this.iVersion);
		  	if(setFieldValues || this.iManufacturer != null) _field[fManufacturer].setValue(this.iManufacturer);
		  	if(setFieldValues || this.iGUIURL != null) _field[fGUIURL].setValue(this.iGUIURL);
		  	if(setFieldValues || this.iSuperclass != null) _field[fSuperClass].setValue(this.iSuperclass);
		  	if(setFieldValues || this.iSuperclassVersion != null) _field[fSCversion].setValue(this.iSuperclassVersion);
		  	if(setFieldValues || this.iUnzipFolder != null) _field[fUnzip].setValue(this.iUnzipFolder);
		  	
		  	// The ParameterType vector is stored as a serialized XML representation
		  	if(setFieldValues || this.iRequiredParameterTypes != null) _field[fReqParms].setValue( dbUtils.RecToString(info));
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
         // Returns a plain ServiceInfo without the field bookkeeping. Members are assigned by
         // reference, so the result shares this object's required-parameter Vector.
         ServiceInfo si = new ServiceInfo();
         si.iName = this.iName;
         si.iUIName = this.iUIName;		
         si.iUIDescription = this.iUIDescription;
         si.iVersion = this.iVersion;
         si.iManufacturer = this.iManufacturer;
         si.iGUIURL = this.iGUIURL;
         si.iSuperclass = this.iSuperclass;
         si.iSuperclassVersion = this.iSuperclassVersion;
         si.iUnzipFolder = this.iUnzipFolder;	
         si.iRequiredParameterTypes = this.iRequiredParameterTypes;

         return  si;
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
            // An SQLException reading the record number is swallowed, and nothing is appended.
            jTextArea.append ("" +rs.getInt (1) + "  "+ this.getName() + "  " + this.toString() + "\n");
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
         // Names are compared case-sensitively with kFieldNames. An unknown or null name changes
         // nothing, and only the first match is set.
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
         // The flag and raw text are stored before the member is updated, and index 0 changes only
         // the field. An index outside 0 to 10 throws ArrayIndexOutOfBoundsException.
         _field[index].isSet = true;
         _field[index].value = value;

         switch (index)
            {
            case fName:			this.iName = value; break;
            case fUIName:		this.iUIName = value; 			break;
            case fDescrip:	this.iUIDescription = value;	break;
            case fVersion:   this.iVersion = value;			break;
            case fManufacturer:	this.iManufacturer = value;	break;
            case fGUIURL:	this.iGUIURL = value;			break;
            case fSuperClass:this.iSuperclass = value; 		break;
            case fSCversion:	this.iSuperclassVersion = value;break;
            case fUnzip:  this.iUnzipFolder = value;			break;
            // the value is the serialized XML representation of the ParameterType vector
            case fReqParms:         ServiceInfo si = (ServiceInfo) dbUtils.StringToRec(value);
            						// Only the vector is kept from the parsed object; its other
            						// members are ignored. Text that does not parse gives null.
            						this.iRequiredParameterTypes = (si == null) ? null : si.iRequiredParameterTypes;		break;
            }
         }

      public void setName(String name)
      {
         this.iName = name;
         _field[fName].isSet = true;
         _field[fName].value = name;
      }

      public void setUIName(String uiName)
      {
         this.iUIName = uiName;
         _field[fUIName].isSet = true;
         _field[fUIName].value = uiName;
      }

      public void setUIDescription(String desciption)
      {
         this.iUIDescription = desciption;
         _field[fDescrip].isSet = true;
         _field[fDescrip].value = desciption;
      }

      public void setVersion(String version)
      {
         this.iVersion = version;
         _field[fVersion].isSet = true;
         _field[fVersion].value = version;
      }

      public void setGUIURL(String guiURL)
      {
         this.iGUIURL = guiURL;
         _field[fGUIURL].isSet = true;
         _field[fGUIURL].value = guiURL;
      }

      public void setManufacturer(String manufacturer)
      {
         this.iManufacturer = manufacturer;
         _field[fManufacturer].isSet = true;
         _field[fManufacturer].value = manufacturer;
      }

      public void setSuperclass(String superclass)
      {
         this.iSuperclass = superclass;
         _field[fSuperClass].isSet = true;
         _field[fSuperClass].value = superclass;
      }

      public void setSuperclassVersion(String superclassVersion)
      {
         this.iSuperclassVersion = superclassVersion;
         _field[fSCversion].isSet = true;
         _field[fSCversion].value = superclassVersion;
      }

      /**
       * A null argument is stored as an empty Vector. If any element is not a ParameterType, the
       * member becomes null instead. The field then holds the serialized form of this whole
       * object, or null if serialization fails.
       */
      public void setRequiredParameterTypes(Vector<ParameterType> paramTypes)
      {
         if (paramTypes != null)
         {
            for (int i=0 ; i<paramTypes.size() ; i++)
            {
               Object o = paramTypes.elementAt(i);
               if (!(o instanceof ParameterType))
               {
                  paramTypes = null;
                  break;
               }
            }
         }
         else
            paramTypes = new Vector<ParameterType>();
         
         this.iRequiredParameterTypes = paramTypes;
         
         // The ParameterType vector is stored as a serialized XML representation
         _field[fReqParms].isSet = true;
         _field[fReqParms].value = dbUtils.RecToString(this);
      }
      //#######################################################################
      //#	= Operations
      //#######################################################################

      public String toString()
         {
         // The last part is RecToString of the whole object, not only of the vector.
         String s = "iName," + this.iName + ",iUIName," + this.iUIName + ",iUIDescription,"+
                    this.iUIDescription + ",iVersion," + this.iVersion + ",iManufacturer,"+
                    this.iManufacturer + ",iGUIURL," + this.iGUIURL + ",iSuperclass,"+
                    this.iSuperclass + ",iSuperclassVersion," + this.iSuperclassVersion +
                    ",iUnzipFolder," + this.iUnzipFolder +
                    ",iRequiredParameterTypes," + dbUtils.RecToString(this);
         return s;
         }

      /**
       * Set all markFields
       *
       * @param   set the new value.
       */
      public void markAllFields (boolean set)
         {
         // Changes only the flags, not the values. Marking true makes fields that were never given
         // a value get written with a null value.
         for (int i=0; i<_numFields; i++) _field[i].isSet=set;
         }

      //#######################################################################
      //#	= Privates
      //#######################################################################

      private void initFields (boolean setval)
         {
         // kFieldNames needs at least _numFields entries, or this loop throws
         // ArrayIndexOutOfBoundsException.
         for (int i=0; i<_numFields; i++)
            {
            _field[i] = new dbField (kFieldNames[i], 1);
            _field[i].isSet = setval;
            _field[i].value = null;
            }

         // dbUtils quotes types below 3 as N'...'. So fVersion (0) and fReqParms (2) are written
         // as strings and slot 0 (3) is not. Other fields keep the type given by the dbField
         // constructor.
         _field[0].type = 3;
         _field[fVersion].type = 0;
         _field[fReqParms].type = 2;
         }
   }
