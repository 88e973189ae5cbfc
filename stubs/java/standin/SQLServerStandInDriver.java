/*
 * STAND-IN, not SQL Server: a plain replacement for a SQL Server reached through jTDS, for the
 * tests and the example only (it is on no main classpath). It takes jdbc:jtds:sqlserver://host/db
 * URLs and hands each one on to an in-memory HSQLDB database named after db, in HSQLDB's MySQL
 * syntax mode. No server is contacted, nothing outlives the JVM, and it holds none of the stored
 * procedures a real installation has.
 */
package standin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.hsqldb.jdbc.JDBCDriver;

public class SQLServerStandInDriver implements Driver
{
    private static final String Prefix = "jdbc:jtds:sqlserver://";

    static
    {
        try
        {
            DriverManager.registerDriver( new SQLServerStandInDriver() );
        }
        catch( SQLException e )
        {
            throw new ExceptionInInitializerError( e );
        }
    }

    public boolean acceptsURL( String url )
    {
        return url != null && url.startsWith( Prefix );
    }

    /** The database is the URL's part after the host, up to any ";" properties. */
    public Connection connect( String url, Properties info ) throws SQLException
    {
        if( !acceptsURL( url ) )
            return null;
        String db = url.substring( Prefix.length() ).split( ";" )[0];
        // Unlike jTDS, which would reach the named server, this drops the host and port:
        // localhost:1433/dms;x=y gives localhost:1433/dms after the split and dms here.
        db = db.substring( db.indexOf( '/' ) + 1 );
        return new JDBCDriver().connect( "jdbc:hsqldb:mem:" + db + ";sql.syntax_mys=true", info );
    }

    public DriverPropertyInfo[] getPropertyInfo( String url, Properties info )
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
