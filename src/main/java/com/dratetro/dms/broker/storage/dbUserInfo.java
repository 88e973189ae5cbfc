/*
 * Wraps UserInfo as a database record by mirroring each user property in a dbField slot that holds
 * a column name, a type code, a text value and an isSet flag. The setters and setField update the
 * UserInfo member and its slot together, so that makeSQLParameters or fillStatement, through
 * dbUtils, write only the slots marked set. Slot 0 is iRec, and the dbUtils loops start at index
 * 1, so it is never written. initFields must run before any setter, because the slots are null
 * until then.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.Password;
import com.dratetro.dms.utils.SimpleBoolean;
import com.dratetro.dms.utils.UserInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * UserInfo in combination with dbInfo Interface
 */
public class dbUserInfo extends UserInfo implements dbInfo
{
//#######################################################################
//#																	  # 
//#	= Variables
//#																	  # 
//#######################################################################
                                                                      
      public static final int _numFields = 7;

      /**
       * Holds one slot per column, indexed by the f constants, in the same order as kFieldNames.
       */
      public dbField _field [] = new dbField [_numFields];
      
      /**
       * setField(String, String) matches these names, and their positions fix the slot indexes.
       */
      public static String kFieldNames [] =
      {
            "iRec",       /*0*/
            "iUserName",			/*1*/
            "iPassword",			/*2*/
            "iIsAdmin",				/*3*/ // 0 not admin, 1 admin
            "iRealName",  		/*4*/
            "iEMailAddress",	/*5*/
            "iPhone"		/*6*/
      };
      
      /**
       * Result-set column numbers are these indexes plus one, because column 1 holds iRec; for
       * example, fUserID 1 is read from column 2.
       */
      public static final int fUserID				=1;
      public static final int fPassword			    =2;
      public static final int fIsAdmin      =3;
      public static final int fRealName        =4;
      public static final int fEmail           =5;
      public static final int fPhone           =6;

      //#######################################################################
      //#																	  
      //#	= Constructors
      //#																	  
      //#######################################################################

      public dbUserInfo ()
         {
         initFields(false);
         }
      
      /**
       * Each setter marks its slot set, so a record built from a row has all six columns ready for
       * the next write until the flags are cleared.
       */
      public dbUserInfo (ResultSet rs) throws SQLException
         {
         initFields(false);
         this.setUserName(rs.getString(2));
         this.setPassword(new Password (rs.getString(3)));
         this.setIsAdmin(rs.getBoolean(4));
         this.setRealName(rs.getString(5));
         this.setEMailAddress(rs.getString(6));
         this.setPhone(rs.getString(7));
         }
		
		/**
		 * copy fills only the UserInfo members, so every slot stays unset with a null value, and
		 * makeSQLParameters returns an empty vector until setters run.
		 */
		public dbUserInfo(UserInfo info)
		{
			initFields(false);
			copy(info);
		}
		
		/**
		 * The members are copied first; initFields then builds fresh slots, and only after that
		 * can the values be handed to them.
		 */
		public dbUserInfo(UserInfo info, boolean setFieldValues)
		{
			copy(info);
			initFields(false);
		  	// A member is passed to its slot only when it is non-null; when setFieldValues is
		  	// true, null members are passed too, so their columns get null.
		  	if(setFieldValues || this.iUserName != null) _field[fUserID].setValue(iUserName);
		  	if(setFieldValues || this.iPassword != null) _field[fPassword].setValue(this.iPassword == null ? null : this.iPassword.toString());
		  	// The admin flag becomes "1" or "0", the same text that setField parses, so true is
		  	// stored as "1".
		  	if(setFieldValues || this.iIsAdmin != null) _field[fIsAdmin].setValue(this.iIsAdmin == null ? null : (this.iIsAdmin.booleanValue() ? "1" : "0"));
		  	if(setFieldValues || this.iRealName != null) _field[fRealName].setValue(this.iRealName);
		  	if(setFieldValues || this.iEMailAddress != null) _field[fEmail].setValue(this.iEMailAddress);
		  	if(setFieldValues || this.iPhone != null) _field[fPhone].setValue(this.iPhone);
		   }

      //#######################################################################
      //#																	  
      //#	= dbInfo Interface
      //#																	  
      //#######################################################################

      public Vector  makeSQLParameters (boolean doClear)
         {
         return dbUtils.mkSQLParams(_field, doClear);
         }
      
      /**
       * Slot i is bound as statement parameter i; doClear resets the flags, so a later fill sends
       * only values set after this call.
       */
      public void fillStatement (DBStatement statement, boolean doClear)
      	  throws SQLException
         {
         dbUtils.doFillStatement(this._field, _numFields ,statement, doClear);
         }
      
      /**
       * The plain UserInfo shares the same Password and SimpleBoolean references and carries no
       * slots.
       */
      public DMSBase getBase ()
         {
         UserInfo ui = new UserInfo();
         ui.iUserName = this.iUserName;
         ui.iPassword = this.iPassword;
         ui.iIsAdmin = this.iIsAdmin;
         ui.iRealName = this.iRealName;
         ui.iEMailAddress = this.iEMailAddress;
         ui.iPhone = this.iPhone;
         return  ui;
         }

      public void showYourself (ResultSet rs, JTextArea jTextArea)
         {
         try
            {
            // Column 1 of the row is the record number; on SQLException nothing is appended.
            jTextArea.append ("" +rs.getInt (1) + "  "+ this.getUserName() + "  " + this.toString() + "\n");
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
      
      /**
       * Looks for the column name in order and acts on the first match; an unknown name changes
       * nothing.
       */
      public void setField (String name, String value)
         {
         for (int i=0; i<_numFields; i++)
            if (_field[i].name.equals (name))
            {
               setField (i, value);
               break;
            }
         }

      /**
       * Index 0 only marks iRec set, and an index outside 0..6 throws
       * ArrayIndexOutOfBoundsException.
       */
      public void setField (int index, String value)
         {
         _field[index].isSet = true;
         _field[index].value = value;

         switch (index)
            {
            case fUserID:			this.iUserName = value; break;
            case fPassword:	this.iPassword = new Password(value); 			break;
            // Any text other than "1", such as "true", gives false; a null value throws
            // NullPointerException at equals.
            case fIsAdmin:	this.iIsAdmin = new SimpleBoolean((value).equals("1"));;	break;
            case fRealName:			this.iRealName = value;			break;
            case fEmail:			this.iEMailAddress = value;				break;
            case fPhone:			this.iPhone = value;		break;
            }
         }

      public void setUserName(String userName)
      {
         this.iUserName = userName;
         _field[fUserID].value = userName;
         _field[fUserID].isSet = true;
      }

      public void setPassword(Password password)
      {
         this.iPassword = password;
         // This setter goes through dbField.setValue, while the other setters assign value and
         // isSet directly.
         _field[fPassword].setValue(iPassword == null ? null : password.toString());
      }

      public void setIsAdmin(boolean isAdmin)
      {
         this.iIsAdmin = new SimpleBoolean(isAdmin);
         _field[fIsAdmin].value = isAdmin ? "1" : "0";
         _field[fIsAdmin].isSet = true;
      }

      public void setRealName(String realName)
      {
         this.iRealName = realName;
         _field[fRealName].value = realName;
         _field[fRealName].isSet = true;
      }

      public void setEMailAddress(String eMailAddress)
      {
         this.iEMailAddress = eMailAddress;
         _field[fEmail].value = eMailAddress;
         _field[fEmail].isSet = true;
      }

      public void setPhone(String phone)
      {
         this.iPhone = phone;
         _field[fPhone].value = phone;
         _field[fPhone].isSet = true;
      }

      //#######################################################################
      //#	= Operations
      //#######################################################################

      public String toString()
         {
          // The password is shown through its toString, and the admin flag is shown as 1 or 0 via
          // isAdmin().
          String s = "iUserName," + this.iUserName + ",iPassword," + (iPassword == null ? "" : this.iPassword.toString()) +
        		  		",iIsAdmin," + (this.isAdmin() ? "1" : "0") + ",iRealName," + this.iRealName +
        		  		",iEMailAddress," + this.iEMailAddress + ",iPhone," + this.iPhone;
         return s;
         }

      /**
       * Passing true also flags slot 0, but dbUtils skips that slot when it writes.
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

         // mkSQLParams quotes types below 3, so the default type 1 turns a name like O'Neil into
         // N'O''Neil'; types 3 and 6 are passed unquoted, so the admin flag goes out as 1 or 0.
         _field[0].type = 3;
         _field[fIsAdmin].type = 6;
         }
   }
