package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.BadDMSXMLException;
import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.XMLParser;
import com.dratetro.dms.utils.XMLSerializer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Utility functions for working with dbInfo's
 */
public class dbUtils
{
   /**
    * Returns null instead of throwing when serialization raises BadDMSXMLException.
    */
   public static String RecToString(DMSBase rec)
   {
      try
      {
         XMLSerializer x = new XMLSerializer(rec, false);
         return x.toString();
      }
      catch (BadDMSXMLException e)
      {
         return null;
      }
   }
   
   /**
    * Returns null instead of throwing when s cannot be parsed, so callers get null rather than an
    * exception.
    */
   public static DMSBase StringToRec(String s)
   {
      try
      {
         XMLParser x = new XMLParser(s);	      
         return x.getObject();
      }
      catch (BadDMSXMLException e)
      {
         return null;
      }
   }
   
   /**
    * Replaces all occurrences of <code>o</code> in <code>str</code> with
    * <code>n</code> iff <code>all</code> else only replaces the first occurence.
    *
    * @throws IllegalArgumentException if any of the arguments is <code>null</code>
    *         or <code>o</code> is empty.
    */
   static String replace(String str, String o, String n, boolean all)
   {
      if (str == null || null == o || o.length() == 0 || null == n)
         throw new IllegalArgumentException("null or empty String");
      
      StringBuffer	result = null;
      int oldpos = 0;
      
      do
      {
         int pos = str.indexOf(o, oldpos);
         if (pos < 0) break;
         if (result == null) result = new StringBuffer();
         result.append(str.substring(oldpos, pos));
         result.append(n);
         oldpos = pos += o.length();
      }
      while (all);
      
      // oldpos stays 0 only when nothing matched, and then str itself is returned. For example,
      // replace("a'b'c", "'", "''", true) gives "a''b''c"; with all false it gives "a''b'c".
      if (oldpos == 0) return str;
      
      if (result != null)
      {
         result.append(str.substring(oldpos));
         return new String(result);
      }
      
      return "";
   }
      
   public static Vector mkSQLParams(dbField fields[], boolean doClear)
   {
      Vector v = new Vector();
      int numfields = fields.length;
      // Starting at 1 means the record number in slot 0 is never sent. With doClear, every flag
      // from 1 up is cleared after reading, whether set or not.
      for (int i=1; i<numfields; i++)
      {
         if (fields[i].isSet)
         {
            // field types below 3 are written as quoted strings
            if (fields[i].type < 3)
            {
               String myParam = fields[i].getValue();
               if(null == myParam) myParam = "";
               if(0 != myParam.length())
                  myParam = replace( myParam, "'", "''", true);     // escape single quotes
               // For example, O'Neil becomes N'O''Neil', and a null value becomes N''.
               v.addElement(new SQLParameter (fields[i].name, "N'"+myParam+"'"));
            }
            else
               v.addElement(new SQLParameter (fields[i].name, fields[i].getValue()));
         }

         if (doClear)
            fields[i].isSet = false;
      }
      return v;
   }

   public static void doFillStatement(dbField fields[], int numFields,
                                      DBStatement statement, boolean doClear)
      throws SQLException
   {
      // Index 0 is skipped here too. The array index i itself is passed to setStatementValue.
      for (int i=1; i<numFields; i++)
      {
         if (fields[i].isSet)
            fields[i].setStatementValue(statement, i);

         if (doClear)
            fields[i].isSet = false;
      }
   }

   public static String doGetFieldValue(dbField field[], int index, boolean addQuotes4Strings)
   {
      String ret = null;

      // An unset field gives null. Quoting applies only to types below 3, and only when it is
      // requested; a null value is quoted as N'', as mkSQLParams does.
      if (field[index].isSet)
      {
         if (field[index].type < 3 && addQuotes4Strings)
         {
            String value = field[index].value;
            ret = "N'" + (value == null ? "" : replace(value, "'", "''", true)) + "'";
         }
         else
            ret = field[index].value;
      }
      return ret;
   }


   public static String getStackTraceAsString(Throwable e)
   {
      StringWriter   s = new StringWriter();
      PrintWriter    w = new PrintWriter(s);
      e.printStackTrace(w);
      return s.toString();
   }
}
