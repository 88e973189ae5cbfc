/*
 * Mirrors a provider's name, service, machine, application, machine IP, private info and connected
 * flag into an array of eight named dbField entries for SQL storage. Setters write a member and
 * its entry together, and setField(int, String) turns stored text back into members. Private info
 * is held in encoded form: setPrivateInfo encodes on the way in, while the ResultSet constructor
 * and setField keep text that is already encoded. The connected flag is kept as "1" or "0" text in
 * its entry.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.ProviderInfo;
import com.dratetro.utils.TextEncodings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

public class dbProviderInfo
  extends ProviderInfo
  implements dbInfo
{
  public static final int _numFields = 8;
  public dbField[] _field = new dbField[_numFields];
  public static String[] kFieldNames = { "iRec", "iProviderName", "iServiceName", "iMachineName", "iApplicationName", "iMachineIP", "iPrivateInfo", "iConnected" };
  public static final int fProvider = 1;
  public static final int fService = 2;
  public static final int fMachine = 3;
  public static final int fApp = 4;
  public static final int fIP = 5;
  public static final int fPrivate = 6;
  public static final int fConnected = 7;
  
  public dbProviderInfo()
  {
    initFields(false);
  }
  
  /**
   * Every column from 2 to 8 goes through a setter, so all fields except iRec are marked. Column 7
   * already holds the Base64 text that setPrivateInfo made, so it goes through setField as it is.
   */
  public dbProviderInfo(ResultSet rs)
    throws SQLException
  {
    initFields(false);
    setProviderName(rs.getString(2));
    setServiceName(rs.getString(3));
    setMachineName(rs.getString(4));
    setApplicationName(rs.getString(5));
    setMachineIP(rs.getString(6));
    setField(fPrivate, rs.getString(7));
    setConnected(rs.getBoolean(8));
  }
  
  public dbProviderInfo(ProviderInfo info)
  {
    initFields(false);
    copy(info);
  }
  
  /**
   * With setFieldValues true, entries 1 to 7 are all written, nulls included. With false, only
   * non-null strings are written, and fConnected, a primitive boolean, is written only when
   * setFieldValues is true. iPrivateInfo passes through as copied, with no further encoding.
   */
  public dbProviderInfo(ProviderInfo info, boolean setFieldValues)
  {
    copy(info);
    initFields(false);
    if ((setFieldValues) || (this.iProviderName != null)) {
      this._field[fProvider].setValue(this.iProviderName);
    }
    if ((setFieldValues) || (this.iServiceName != null)) {
      this._field[fService].setValue(this.iServiceName);
    }
    if ((setFieldValues) || (this.iMachineName != null)) {
      this._field[fMachine].setValue(this.iMachineName);
    }
    if ((setFieldValues) || (this.iApplicationName != null)) {
      this._field[fApp].setValue(this.iApplicationName);
    }
    if ((setFieldValues) || (this.iMachineIP != null)) {
      this._field[fIP].setValue(this.iMachineIP);
    }
    if ((setFieldValues) || (this.iPrivateInfo != null)) {
      this._field[fPrivate].setValue(this.iPrivateInfo);
    }
    if (setFieldValues) {
      this._field[fConnected].setValue(this.iConnected ? "1" : "0");
    }
  }
  
  public Vector makeSQLParameters(boolean doClear)
  {
    return dbUtils.mkSQLParams(this._field, doClear);
  }
  
  public void fillStatement(DBStatement statement, boolean doClear)
    throws SQLException
  {
    dbUtils.doFillStatement(this._field, _numFields, statement, doClear);
  }
  
  /**
   * Copies member references, and the private info goes out in its encoded form.
   */
  public DMSBase getBase()
  {
    ProviderInfo pi = new ProviderInfo();
    pi.iProviderName = this.iProviderName;
    pi.iServiceName = this.iServiceName;
    pi.iMachineName = this.iMachineName;
    pi.iApplicationName = this.iApplicationName;
    pi.iMachineIP = this.iMachineIP;
    pi.iPrivateInfo = this.iPrivateInfo;
    pi.iConnected = this.iConnected;
    return pi;
  }
  
  /**
   * An SQLException is swallowed and nothing is appended.
   */
  public void showYourself(ResultSet rs, JTextArea jTextArea)
  {
    try
    {
      jTextArea.append("" + rs.getInt(1) + "  " + getProviderName() + "  " + toString() + "\n");
    }
    catch (SQLException e) {}
  }
  
  public String getFieldName(int index)
  {
    return this._field[index].name;
  }
  
  public String getFieldValue(int index, boolean addQuotes)
  {
    return dbUtils.doGetFieldValue(this._field, index, addQuotes);
  }
  
  public boolean isFieldSet(int index)
  {
    return this._field[index].isSet;
  }
  
  /**
   * Matching uses the kFieldNames spellings, and an unknown name changes nothing.
   */
  public void setField(String name, String value)
  {
    for (int i = 0; i < _numFields; i++) {
      if (this._field[i].name.equals(name))
      {
        setField(i, value);
        break;
      }
    }
  }
  
  public void setField(int index, String value)
  {
    // setField stores the text as given. Unlike setPrivateInfo, case fPrivate applies no Base64 encoding.
    this._field[index].isSet = true;
    this._field[index].value = value;
    switch (index)
    {
    case fProvider: 
      this.iProviderName = value;
      break;
    case fService: 
      this.iServiceName = value;
      break;
    case fMachine: 
      this.iMachineName = value;
      break;
    case fApp: 
      this.iApplicationName = value;
      break;
    case fIP: 
      this.iMachineIP = value;
      break;
    case fPrivate: 
      this.iPrivateInfo = value;
      break;
    case fConnected: 
      // Only exactly "1" means connected. "0", "true" or any other text means not connected, and a
      // null value throws NullPointerException.
      if (value.equals("1")) {
        this.iConnected = true;
      } else {
        this.iConnected = false;
      }
      break;
    }
  }
  
  public void setProviderName(String newProviderName)
  {
    this.iProviderName = newProviderName;
    this._field[fProvider].value = newProviderName;
    this._field[fProvider].isSet = true;
  }
  
  public void setServiceName(String newServiceName)
  {
    this.iServiceName = newServiceName;
    this._field[fService].value = newServiceName;
    this._field[fService].isSet = true;
  }
  
  public void setMachineName(String newMachineName)
  {
    this.iMachineName = newMachineName;
    this._field[fMachine].value = newMachineName;
    this._field[fMachine].isSet = true;
  }
  
  public void setApplicationName(String newApplicationName)
  {
    this.iApplicationName = newApplicationName;
    this._field[fApp].value = newApplicationName;
    this._field[fApp].isSet = true;
  }
  
  public void setMachineIP(String newMachineIP)
  {
    this.iMachineIP = newMachineIP;
    this._field[fIP].value = newMachineIP;
    this._field[fIP].isSet = true;
  }
  
  public void setPrivateInfo(String newPrivateInfo)
  {
    // private info is kept Base64-encoded
    this.iPrivateInfo = TextEncodings.PlainToBase64(newPrivateInfo);
    this._field[fPrivate].value = this.iPrivateInfo;
    this._field[fPrivate].isSet = true;
  }
  
  /**
   * Stores the flag as "1" or "0", the same text that setField reads back.
   */
  public void setConnected(boolean newConnected)
  {
    this.iConnected = newConnected;
    this._field[fConnected].value = (newConnected ? "1" : "0");
    this._field[fConnected].isSet = true;
  }
  
  /**
   * The private info prints in its encoded form, and the flag prints as 1 or 0.
   */
  public String toString()
  {
    String s = "iProviderName" + "," + this.iProviderName + "," + "iServiceName" + "," + this.iServiceName + "," + "iMachineName" + "," + this.iMachineName + "," + "iApplicationName" + "," + this.iApplicationName + "," + "iMachineIP" + "," + this.iMachineIP + "," + "iPrivateInfo" + "," + this.iPrivateInfo + "," + "iConnected" + "," + (this.iConnected ? "1" : "0");
    
    return s;
  }
  
  public void markAllFields(boolean set)
  {
    for (int i = 0; i < _numFields; i++) {
      this._field[i].isSet = set;
    }
  }
  
  /**
   * Index 0 gets type 3, the private info type 2 and the connected flag type 6; the others keep
   * type 1.
   */
  private void initFields(boolean setval)
  {
    for (int i = 0; i < _numFields; i++)
    {
      this._field[i] = new dbField(kFieldNames[i], 1);
      this._field[i].isSet = setval;
      this._field[i].value = null;
    }
    this._field[0].type = 3;
    this._field[fPrivate].type = 2;
    this._field[fConnected].type = 6;
  }
}
