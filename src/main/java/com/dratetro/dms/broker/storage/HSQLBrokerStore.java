/*
 * Gives the SQL store an embedded HSQLDB connection. The constructor defers to SQLBrokerStore and
 * records the type as HSQL. createConnectionManager hands the driver, the URL prefix and the path
 * with the options appended to ConnectionManager. initTables lets the superclass build the tables
 * before the procedures script runs.
 */
package com.dratetro.dms.broker.storage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The SQL store on an embedded HSQLDB database kept in files at the store's path. HSQLDB runs in
 * its MySQL syntax mode, which takes the MEDIUMTEXT, BIT and N'..' that the tables write, and
 * every commit reaches the disk before the call returns. The stored procedures that the sp...
 * calls use are created from procedures.sql once the tables exist.
 */
public class HSQLBrokerStore extends SQLBrokerStore
{
   private static final String DriverName = "org.hsqldb.jdbc.JDBCDriver";
   private static final String URL = "jdbc:hsqldb:file:";
   private static final String Options = ";sql.syntax_mys=true;hsqldb.write_delay=false";

   public HSQLBrokerStore (String thePath, String user, String pw, String backUpPath) throws BrokerStoreException
   {
      super (thePath, user, pw, backUpPath);
      _dbType="HSQL";
   }

   protected ConnectionManager createConnectionManager(String path, String backUp, boolean eachTransaction) throws SQLException
   {
      return new ConnectionManager( path + Options, backUp, _user, _pw, eachTransaction, DriverName, URL);
   }

   protected void initTables() throws SQLException
   {
      super.initTables();
      createProcedures();
   }

   /**
    * Runs each statement of procedures.sql; a procedure that is already there counts as done.
    */
   private void createProcedures() throws SQLException
   {
      String script;
      try (InputStream in = HSQLBrokerStore.class.getResourceAsStream("procedures.sql"))
      {
         // readAllBytes takes the whole resource, looked up in this class's package, as UTF-8
         // text.
         script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
      catch (IOException e)
      {
         throw new SQLException("Cannot read procedures.sql " + e);
      }
      Statement s = get_connectionManager().getConnection().createStatement();
      try
      {
         // Statements in the script are separated by a line that holds only a slash.
         for (String sql : script.split("\n/\n"))
         {
            try
            {
               s.execute(sql);
            }
            catch (SQLException e)
            {
               // A failure whose message mentions exists is taken to mean the procedure is already
               // there, so running this on a database from an earlier start goes on; any other
               // failure ends the loop and propagates.
               if (e.getMessage().indexOf("exists") == -1)
                  throw e;
            }
         }
      }
      finally
      {
         s.close();
      }
   }
}
