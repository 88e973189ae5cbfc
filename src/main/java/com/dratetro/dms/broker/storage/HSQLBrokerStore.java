package com.dratetro.dms.broker.storage;

import java.sql.SQLException;

/**
 * The SQL store on an embedded HSQLDB database kept in files at the store's path. HSQLDB runs in
 * its MySQL syntax mode, which takes the MEDIUMTEXT, BIT and N'..' that the tables write, and
 * every commit reaches the disk before the call returns.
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
}
