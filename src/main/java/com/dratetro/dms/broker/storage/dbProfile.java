/*
 * Keeps a service profile's name, service name, provider counts and provider name lists in step
 * with an array of seven named dbField entries for SQL storage. Provider names live in one string
 * as back-to-back "|name|" entries, and the Set and Add provider methods edit that string and
 * refresh the matching count entry. Index 0 is the row number iRec, and indexes 1 to 6 follow the
 * f constants and ResultSet columns 2 to 7. getBase carries iParams, which has no entry.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.Profile;
import com.dratetro.dms.utils.SimpleInteger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

public class dbProfile
  extends Profile
  implements dbInfo
{
  public static final int _numFields = 7;
  public dbField[] _field = new dbField[_numFields];
  public static String[] kFieldNames = { "iRec", "iName", "iServiceName", "iCompatibleProviders", "iCompatibleConnectedProviders", "iProviderNames", "iConnectedProviderNames" };
  public static final int fName = 1;
  public static final int fServiceName = 2;
  public static final int fCompatProvs = 3;
  public static final int fCompatConProvs = 4;
  public static final int fProviders = 5;
  public static final int fConProviders = 6;
  
  public dbProfile()
  {
    initFields(false);
  }
  
  /**
   * Only the name and service name go through setters. Columns 4 to 7 are written straight into
   * members, so their entries stay unset and null until something else writes them.
   */
  public dbProfile(ResultSet rs)
    throws SQLException
  {
    initFields(false);
    setName(rs.getString(2));
    setServiceName(rs.getString(3));
    this.iCompatibleProviders = new SimpleInteger(rs.getInt(4));
    this.iCompatibleConnectedProviders = new SimpleInteger(rs.getInt(5));
    this.iProviderNames = rs.getString(6);
    this.iConnectedProviderNames = rs.getString(7);
  }
  
  public dbProfile(Profile info)
  {
    initFields(false);
    copy(info);
  }
  
  /**
   * Both conditions must hold here. With setFieldValues false no entry is written, and with true a
   * null member leaves its entry untouched. Counts are stored as their intValue in text, e.g. 3
   * becomes "3".
   */
  public dbProfile(Profile info, boolean setFieldValues)
  {
    copy(info);
    initFields(false);
    if ((setFieldValues) && (this.iName != null)) {
      this._field[fName].setValue(this.iName);
    }
    if ((setFieldValues) && (this.iServiceName != null)) {
      this._field[fServiceName].setValue(this.iServiceName);
    }
    if ((setFieldValues) && (this.iCompatibleProviders != null)) {
      this._field[fCompatProvs].setValue("" + this.iCompatibleProviders.intValue());
    }
    if ((setFieldValues) && (this.iCompatibleConnectedProviders != null)) {
      this._field[fCompatConProvs].setValue("" + this.iCompatibleConnectedProviders.intValue());
    }
    if ((setFieldValues) && (this.iProviderNames != null)) {
      this._field[fProviders].setValue(this.iProviderNames);
    }
    if ((setFieldValues) && (this.iConnectedProviderNames != null)) {
      this._field[fConProviders].setValue(this.iConnectedProviderNames);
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
   * Copies references, so the returned Profile shares the SimpleInteger count objects and the same
   * strings.
   */
  public DMSBase getBase()
  {
    Profile pi = new Profile();
    pi.iName = this.iName;
    pi.iServiceName = this.iServiceName;
    pi.iParams = this.iParams;
    pi.iCompatibleProviders = this.iCompatibleProviders;
    pi.iCompatibleConnectedProviders = this.iCompatibleConnectedProviders;
    pi.iProviderNames = this.iProviderNames;
    pi.iConnectedProviderNames = this.iConnectedProviderNames;
    return pi;
  }
  
  public void showYourself(ResultSet rs, JTextArea jTextArea)
  {
    try
    {
      jTextArea.append("" + rs.getInt(1) + "  " + getName() + "  " + toString() + "\n");
    }
    catch (SQLException e) {}
  }
  
  public String getFieldName(int index)
  {
    return this._field[index].name;
  }
  
  public String getFieldValue(int index, boolean addQuotes4Strings)
  {
    return dbUtils.doGetFieldValue(this._field, index, addQuotes4Strings);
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
    this._field[index].isSet = true;
    this._field[index].value = value;
    switch (index)
    {
    case fName: 
      this.iName = value;
      break;
    case fServiceName: 
      this.iServiceName = value;
      break;
    case fCompatProvs: 
      // For text that is not a whole number, parseInt throws NumberFormatException after the entry
      // has already been marked and given that text; the member keeps its old count.
      this.iCompatibleProviders = new SimpleInteger(Integer.parseInt(value));
      break;
    case fCompatConProvs: 
      this.iCompatibleConnectedProviders = new SimpleInteger(Integer.parseInt(value));
      break;
    case fProviders: 
      this.iProviderNames = value;
      break;
    case fConProviders: 
      this.iConnectedProviderNames = value;
      break;
    }
  }
  
  public void setName(String name)
  {
    this.iName = name;
    this._field[fName].value = name;
    this._field[fName].isSet = true;
  }
  
  public void setServiceName(String newServiceName)
  {
    this.iServiceName = newServiceName;
    this._field[fServiceName].value = newServiceName;
    this._field[fServiceName].isSet = true;
  }
  
  /**
   * Only names already in iProviderNames count, and they are matched in "|name|" form, so "A" does
   * not match inside "|AB|". Example: with providers "|A||B|" and the list [A, C], "|A|" is
   * appended to the connected names and fCompatConProvs becomes "1".
   */
  public void SetConnectedProviders(Vector providerNames)
  {
    if (this.iConnectedProviderNames == null) {
      this.iConnectedProviderNames = "";
    }
    int connectedProviders = 0;
    for (int i = 0; i < providerNames.size(); i++)
    {
      // names are stored as "|name|" entries in one string
      String nameWithDelimiters = "|" + (String)providerNames.elementAt(i) + "|";
      // A null provider list means no name can match, so the count stays 0 and the connected list
      // only goes from null to empty.
      if ((this.iProviderNames != null) && (this.iProviderNames.indexOf(nameWithDelimiters) != -1))
      {
        connectedProviders++;
        this.iConnectedProviderNames = (this.iConnectedProviderNames + nameWithDelimiters);
      }
    }
    // fCompatConProvs counts only the matches from this call, not the whole connected list.
    this._field[fCompatConProvs].value = ("" + connectedProviders);
    this._field[fCompatConProvs].isSet = true;
    this._field[fConProviders].value = this.iConnectedProviderNames;
    this._field[fConProviders].isSet = true;
  }
  
  /**
   * Appends each listed name that is not yet present. Example: "|A|" with [A, B] becomes "|A||B|",
   * and fCompatProvs is "1", the number added by this call.
   */
  public void SetProviders(Vector providerNames)
  {
    if (this.iProviderNames == null) {
      this.iProviderNames = "";
    }
    int providers = 0;
    for (int i = 0; i < providerNames.size(); i++)
    {
      String nameWithDelimiters = "|" + (String)providerNames.elementAt(i) + "|";
      if (this.iProviderNames.indexOf(nameWithDelimiters) == -1)
      {
        providers++;
        this.iProviderNames = (this.iProviderNames + nameWithDelimiters);
      }
    }
    this._field[fCompatProvs].value = ("" + providers);
    this._field[fCompatProvs].isSet = true;
    this._field[fProviders].value = this.iProviderNames;
    this._field[fProviders].isSet = true;
  }
  
  /**
   * Whatever the inherited AddProvider leaves in iProviderNames and iCompatibleProviders is then
   * written to their entries. The count is stored as the text that string concatenation gives for
   * the SimpleInteger.
   */
  public void AddProvider(String providerName)
  {
    super.AddProvider(providerName);
    this._field[fProviders].setValue(this.iProviderNames);
    this._field[fCompatProvs].setValue("" + this.iCompatibleProviders);
  }
  
  public void AddProvider(Profile fromProfile)
  {
    super.AddProvider(fromProfile);
    this._field[fProviders].setValue(this.iProviderNames);
    this._field[fCompatProvs].setValue("" + this.iCompatibleProviders);
  }
  
  /**
   * Adds "|name|" to the connected names when it is absent and counts it, as AddProvider does for
   * the provider names.
   */
  public void AddProviderConnection(String providerName)
  {
    if (this.iConnectedProviderNames == null) {
      this.iConnectedProviderNames = "";
    }
    String nameWithDelimiters = "|" + providerName + "|";
    if (this.iConnectedProviderNames.indexOf(nameWithDelimiters) == -1)
    {
      this.iConnectedProviderNames = (this.iConnectedProviderNames + nameWithDelimiters);
      // iCompatibleConnectedProviders must already be non-null, since intValue is called on it. A
      // name that is already present leaves the count as it is, but both entries are still
      // rewritten below.
      this.iCompatibleConnectedProviders = new SimpleInteger(this.iCompatibleConnectedProviders.intValue() + 1);
    }
    this._field[fConProviders].setValue(this.iConnectedProviderNames);
    this._field[fCompatConProvs].setValue("" + this.iCompatibleConnectedProviders);
  }
  
  /**
   * Name and value pairs joined with commas. Null members print as null, and counts print through
   * the SimpleInteger's string form.
   */
  public String toString()
  {
    String s = "iName," + this.iName + "," + "iServiceName" + "," + this.iServiceName + "," + "iCompatibleProviders" + "," + this.iCompatibleProviders + "," + "iCompatibleConnectedProviders" + "," + this.iCompatibleConnectedProviders + "," + "iProviderNames" + "," + this.iProviderNames + "," + "iConnectedProviderNames" + "," + this.iConnectedProviderNames;
    
    return s;
  }
  
  public void markAllFields(boolean set)
  {
    for (int i = 0; i < _numFields; i++) {
      this._field[i].isSet = set;
    }
  }
  
  /**
   * Index 0 and the two count entries get type 3, the two name-list entries get type 2, and the
   * rest keep type 1.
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
    this._field[fCompatProvs].type = 3;
    this._field[fCompatConProvs].type = 3;
    this._field[fProviders].type = 2;
    this._field[fConProviders].type = 2;
  }
}
