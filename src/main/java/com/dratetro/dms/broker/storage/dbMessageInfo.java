/*
 * Mirrors a message's members (ID, type, body, and sender and receiver recipients) into an array
 * of ten named dbField entries so storage code can build SQL from them. Index 0 is the row number
 * iRec, and indexes 1 to 9 match the f constants and, in ResultSet rows, columns 2 to 10. The
 * setters write a member and its entry together, while setField(int, String) goes the other way,
 * from stored text back into members. makeSQLParameters and fillStatement hand the whole array to
 * dbUtils, so those calls see whatever the setters and markAllFields have left in it.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.MessageID;
import com.dratetro.dms.utils.MessageInfo;
import com.dratetro.dms.utils.MessageType;
import com.dratetro.dms.utils.Recipient;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

public class dbMessageInfo
  extends MessageInfo
  implements dbInfo
{
  /**
   * Must equal the length of kFieldNames, since initFields reads one name per index.
   */
  public static final int _numFields = 10;
  public dbField[] _field = new dbField[_numFields];
  /**
   * Position in this list is the field index, and that index plus one is the ResultSet column;
   * iRec at 0 has no f constant and is never copied into a member here.
   */
  public static String[] kFieldNames = { "iRec", "iID", "iType", "iBody", "iFromiRecipientName", "iFromiServiceName", "iFromiType", "iToiRecipientName", "iToiServiceName", "iToiType" };
  public static final int fMsgID = 1;
  public static final int fType = 2;
  public static final int fBody = 3;
  public static final int fFromRecip = 4;
  public static final int fFromServ = 5;
  public static final int fFromType = 6;
  public static final int fToRecip = 7;
  public static final int fToServ = 8;
  public static final int fToType = 9;
  
  public dbMessageInfo()
  {
    initFields(false);
  }
  
  /**
   * Reads columns 2 to 10 of the current row and skips column 1, iRec. Each setter also writes its
   * entry, so all nine message entries end up filled. Example: columns 5, 6 and 7 become the
   * sender's name, service and integer type.
   */
  public dbMessageInfo(ResultSet rs)
    throws SQLException
  {
    initFields(false);
    setID(new MessageID(rs.getString(2)));
    setBody(rs.getString(4));
    setType(new MessageType(rs.getString(3)));
    setFrom(new Recipient(rs.getString(5), rs.getString(6), rs.getInt(7)));
    setTo(new Recipient(rs.getString(8), rs.getString(9), rs.getInt(10)));
  }
  
  public dbMessageInfo(MessageInfo info)
  {
    initFields(false);
    copy(info);
  }
  
  /**
   * copy runs first, and initFields then rebuilds all ten entries unset, so entry values come only
   * from the steps below. With setFieldValues true, entries 1 to 9 are all written, and null
   * members give null values. With false, only present values are written, where null text or a
   * recipient type of -1 counts as absent. Example: a sender of type -1 with false leaves
   * fFromType untouched.
   */
  public dbMessageInfo(MessageInfo info, boolean setFieldValues)
  {
    copy(info);
    initFields(false);
    if ((setFieldValues) || (this.iID != null)) {
      this._field[fMsgID].setValue(this.iID == null ? null : this.iID.toString());
    }
    if ((setFieldValues) || (this.iType != null)) {
      this._field[fType].setValue(this.iType == null ? null : this.iType.toString());
    }
    if ((setFieldValues) || (this.iBody != null)) {
      this._field[fBody].setValue(this.iBody);
    }
    if (setFieldValues)
    {
      if (this.iFrom == null)
      {
        this._field[fFromRecip].setValue(null);
        this._field[fFromServ].setValue(null);
        this._field[fFromType].setValue(null);
      }
      else
      {
        this._field[fFromRecip].setValue(this.iFrom.iRecipientName);
        this._field[fFromServ].setValue(this.iFrom.iServiceName);
        // Concatenation turns the integer into text, e.g. 4 becomes "4", which is the form
        // setField parses back with parseInt.
        this._field[fFromType].setValue("" + this.iFrom.iType);
      }
    }
    else if (this.iFrom != null)
    {
      if (this.iFrom.iRecipientName != null) {
        this._field[fFromRecip].setValue(this.iFrom.iRecipientName);
      }
      if (this.iFrom.iServiceName != null) {
        this._field[fFromServ].setValue(this.iFrom.iServiceName);
      }
      if (this.iFrom.iType != -1) {
        this._field[fFromType].setValue("" + this.iFrom.iType);
      }
    }
    if (setFieldValues)
    {
      if (this.iTo == null)
      {
        this._field[fToRecip].setValue(null);
        this._field[fToServ].setValue(null);
        this._field[fToType].setValue(null);
      }
      else
      {
        this._field[fToRecip].setValue(this.iTo.iRecipientName);
        this._field[fToServ].setValue(this.iTo.iServiceName);
        this._field[fToType].setValue("" + this.iTo.iType);
      }
    }
    else if (this.iTo != null)
    {
      if (this.iTo.iRecipientName != null) {
        this._field[fToRecip].setValue(this.iTo.iRecipientName);
      }
      if (this.iTo.iServiceName != null) {
        this._field[fToServ].setValue(this.iTo.iServiceName);
      }
      if (this.iTo.iType != -1) {
        this._field[fToType].setValue("" + this.iTo.iType);
      }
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
   * The returned MessageInfo holds the same member references, not copies, so a later change
   * inside a shared recipient shows in both; the _field array is not carried over.
   */
  public DMSBase getBase()
  {
    MessageInfo mi = new MessageInfo();
    mi.iID = this.iID;
    mi.iBody = this.iBody;
    mi.iType = this.iType;
    mi.iFrom = this.iFrom;
    mi.iTo = this.iTo;
    return mi;
  }
  
  /**
   * Writes column 1, the row number, then the ID and toString. An SQLException is swallowed and
   * nothing is appended.
   */
  public void showYourself(ResultSet rs, JTextArea jTextArea)
  {
    try
    {
      jTextArea.append("" + rs.getInt(1) + "  " + getID().toString() + "  " + toString() + "\n");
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
   * Linear search by the kFieldNames spellings. The first match wins, and an unknown name changes
   * nothing.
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
    // The field is marked before the switch. If parseInt throws for fFromType or fToType, the
    // field stays set with the new text while the member keeps its old value. Index 0 updates only
    // _field.
    this._field[index].isSet = true;
    this._field[index].value = value;
    switch (index)
    {
    case fMsgID: 
      this.iID = new MessageID(value);
      break;
    case fType: 
      this.iType = new MessageType(value);
      break;
    case fBody: 
      this.iBody = value;
      break;
    case fFromRecip: 
      // A missing sender is created on demand, so the recipient entries can arrive in any order,
      // as they do when setField(String, String) is fed name by name.
      if (this.iFrom == null) {
        this.iFrom = new Recipient();
      }
      this.iFrom.iRecipientName = value;
      break;
    case fFromServ: 
      if (this.iFrom == null) {
        this.iFrom = new Recipient();
      }
      this.iFrom.iServiceName = value;
      break;
    case fFromType: 
      if (this.iFrom == null) {
        this.iFrom = new Recipient();
      }
      this.iFrom.iType = Integer.parseInt(value);
      break;
    case fToRecip: 
      if (this.iTo == null) {
        this.iTo = new Recipient();
      }
      this.iTo.iRecipientName = value;
      break;
    case fToServ: 
      if (this.iTo == null) {
        this.iTo = new Recipient();
      }
      this.iTo.iServiceName = value;
      break;
    case fToType: 
      if (this.iTo == null) {
        this.iTo = new Recipient();
      }
      this.iTo.iType = Integer.parseInt(value);
      break;
    }
  }
  
  /**
   * id must not be null, as toString is called on it.
   */
  public void setID(MessageID id)
  {
    this.iID = id;
    this._field[fMsgID].value = id.toString();
    this._field[fMsgID].isSet = true;
  }
  
  public void setBody(String body)
  {
    this.iBody = body;
    this._field[fBody].value = this.iBody;
    this._field[fBody].isSet = true;
  }
  
  public void setType(MessageType type)
  {
    this.iType = type;
    this._field[fType].value = type.toString();
    this._field[fType].isSet = true;
  }
  
  public void setFrom(Recipient from)
  {
    this.iFrom = from;
    if (this.iFrom == null)
    {
      // The entries are cleared by direct assignment here, which leaves their isSet flags as they
      // were; the non-null branch goes through setValue instead.
      this._field[fFromRecip].value = null;
      this._field[fFromServ].value = null;
      this._field[fFromType].value = null;
    }
    else
    {
      this._field[fFromRecip].setValue(this.iFrom.iRecipientName);
      // A null service name leaves fFromServ unchanged; setTo does the same for fToServ.
      if (this.iFrom.iServiceName != null) {
        this._field[fFromServ].setValue(this.iFrom.iServiceName);
      }
      this._field[fFromType].setValue("" + this.iFrom.iType);
    }
  }
  
  public void setTo(Recipient to)
  {
    this.iTo = to;
    if (this.iTo == null)
    {
      this._field[fToRecip].value = null;
      this._field[fToServ].value = null;
      this._field[fToType].value = null;
    }
    else
    {
      this._field[fToRecip].setValue(this.iTo.iRecipientName);
      if (this.iTo.iServiceName != null) {
        this._field[fToServ].setValue(this.iTo.iServiceName);
      }
      this._field[fToType].setValue("" + this.iTo.iType);
    }
  }
  
  /**
   * Joins name,value pairs with commas, e.g. "iID,<id>,iType,<type>,...". iID must not be null,
   * and a missing sender or receiver prints null for all three of its values.
   */
  public String toString()
  {
    String s = "iID," + this.iID.toString() + "," + "iType" + "," + this.iType + "," + "iBody" + "," + this.iBody;
    if (this.iFrom == null) {
      s = s + "," + "iFromiRecipientName" + "," + this.iFrom + "," + "iFromiServiceName" + "," + this.iFrom + "," + "iFromiType" + "," + this.iFrom;
    } else {
      s = s + "," + "iFromiRecipientName" + "," + this.iFrom.iRecipientName + "," + "iFromiServiceName" + "," + this.iFrom.iServiceName + "," + "iFromiType" + "," + this.iFrom.iType;
    }
    if (this.iTo == null) {
      s = s + "," + "iToiRecipientName" + "," + this.iTo + "," + "iToiServiceName" + "," + this.iTo + "," + "iToiType" + "," + this.iTo;
    } else {
      s = s + "," + "iToiRecipientName" + "," + this.iTo.iRecipientName + "," + "iToiServiceName" + "," + this.iTo.iServiceName + "," + "iToiType" + "," + this.iTo.iType;
    }
    return s;
  }
  
  public void markAllFields(boolean set)
  {
    for (int i = 0; i < _numFields; i++) {
      this._field[i].isSet = set;
    }
  }
  
  /**
   * Every entry gets its name from kFieldNames and type 1. Index 0 and the two recipient type
   * entries, the values read with getInt, then get type 3. setval sets every isSet flag, and all
   * callers here pass false.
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
    this._field[fFromType].type = 3;
    this._field[fToType].type = 3;
  }
}
