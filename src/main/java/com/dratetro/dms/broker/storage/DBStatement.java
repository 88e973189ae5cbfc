/*
 * Builds SQL against one table and runs it through JDBC, repeating every run on an optional backup
 * connection. The constructor uses the type flags to choose a plain or prepared statement and
 * seeds the SQL text. Plain statements then grow that text through addParameter or addToBatch, and
 * at run time they join the body and tail and collapse extra whitespace. Prepared statements
 * instead take values through the typed setters. Execute and batch calls run the backup statement
 * first and return the main statement's result, and close() releases both statements.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.workgroup.services.LoggerInterface;
import com.dratetro.dms.workgroup.services.WG_Logger;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBStatement
{   
    // Statement Types
    public static final int Delete_Rec       = 0x0001;      // Remove Record
    public static final int Insert_Rec       = 0x0002;      // Add Record
    public static final int Select_Rec       = 0x0004;      // Read Record
    public static final int Update_Rec       = 0x0008;      // Update Record
    public static final int Batch_Rec        = 0x0010;      // Batch Statement
    /**
     * Mask of all five record-type bits; Prepared_Rec sits outside it, so the constructor can
     * strip that option and keep only the type.
     */
    public static final int Rec_Types        = 0x001F;      // ALL TYPES
    
    // Statement Options
    public static final int Prepared_Rec     = 0x0100;      // Prepared Statement

    private String      _table          = "";
    /**
     * Holds only the record-type bits of the constructor's type; a value with more than one bit
     * set is rejected by makeSQLBase, so it ends up as exactly one type constant.
     */
    private int         _type           = 0;
    /**
     * Plain statements read this text at execute time, so addParameter changes take effect; a
     * prepared statement compiled it in the constructor, so later edits only change what is
     * logged.
     */
    public  String      _sqlBody        = null;
    /**
     * Appended after the body, and after any sort clause, at execute time; it holds an update's
     * WHERE clause so SET clauses added later by addParameter land before it.
     */
    public  String      _sqlTail        = "";
    /**
     * Zero means the next addParameter call opens the clause with SET or WHERE; any other value
     * makes it a continuation.
     */
    private int         _numParams      = 0;
    private Statement   _statement      = null;
    /**
     * Statement on the backup connection, or null when none was given; built from the same SQL
     * text as _statement.
     */
    private Statement   _back           = null;
    private LoggerInterface _log = WG_Logger.GetLogger();

    // Error Constants
    private static final String kBadBatchErr         = "Cannot Create Prepared Batch Statement";
    private static final String kBadTypeErr          = "Bad Statement Type";
    /**
     * Error text for calls that only plain statements accept; addToBatch also uses it for any
     * statement that is not Batch_Rec.
     */
    private static final String kPreparedRecError    = "Method NOT valid for Prepared_Rec";
    private static final String kRecError            = "Method ONLY valid for Prepared_Rec";
    
    /**
     * Package-level java.util.logging logger used by the static helpers and the prepared
     * executeUpdate path, separate from the instance _log.
     */
    private static final Logger s_logger = Logger.getLogger(DBStatement.class.getPackage().getName());
    
    /**
     * For a plain update only params[0] is used, as the text after WHERE; for prepared select and
     * delete the elements are column names turned into placeholders in order, and for a prepared
     * insert only their count matters.
     */
    public DBStatement(Connection con, Connection back, String table, int type, String[] params)
        throws SQLException
    {
        _table = table;
        // Strips option bits such as Prepared_Rec so _type can be compared to the single type
        // constants.
        _type = (type & Rec_Types);
        
        if ((type & Prepared_Rec) == 0)
        {
            Log("DBStatement", "STATEMENT");
            _statement = con.createStatement();
            if (back != null)
                _back = back.createStatement();
            // Every type is allowed here, including Batch_Rec, which gets empty body text and
            // takes its SQL only from addToBatch.
            _sqlBody = makeSQLBase(Rec_Types, _type);
            if (_type == Update_Rec &&  params != null)
                _sqlTail = " WHERE " + params[0];
            Log("DBStatement", _sqlBody + " ... " + _sqlTail);
        }
        else
        {
            Log("DBStatement", "PREPARED STATEMENT");
            // Batch statements cannot be prepared
            _sqlBody = makeSQLBase(Delete_Rec | Insert_Rec | Select_Rec | Update_Rec, _type);
            if (_type == Select_Rec)
            {
                if (params != null && params.length > 0)
                {
                    // For params {"id","name"} this builds " WHERE id=? AND name=?", so setter
                    // index 1 binds id and index 2 binds name.
                    _sqlBody += " WHERE";
                    int i=0;
                    if (params.length > 1)
                    {
                        for (i=0; i<params.length-1; i++)
                            _sqlBody += (" " + params[i] + "=? AND");
                    }
                    _sqlBody += (" " + params[i] + "=?");
                }
            }
            else if (_type == Insert_Rec)
            {
                // One placeholder per element follows the "VALUES (" from makeSQLBase: three
                // params give "?, ?, ?) ", and an empty array still yields one; params must not be
                // null here.
                for (int i=0; i<params.length-1; i++)
                {
                    _sqlBody += "?, ";
                }
                _sqlBody += "?) ";
            }
            else if (_type == Delete_Rec)
            {
                if (params != null && params.length > 0)
                {
                    // Same shape as the select clause, but with spaces around each "=".
                    _sqlBody += " WHERE";
                    int i=0;
                    if (params.length > 1)
                    {
                        for (i=0; i<params.length-1; i++)
                            _sqlBody += (" " + params[i] + " = ? AND");
                    }
                    _sqlBody += (" " + params[i] + " = ?");
                }
            }
            // The text is compiled once here, and the setters later fill its placeholders by
            // position.
            _statement = con.prepareStatement(_sqlBody);
            if (back != null)
                _back = back.prepareStatement(_sqlBody);
            Log("DBStatement", _sqlBody);
        }
    }
    
    /**
     * The backup runs first, so a failure there throws before the main statement runs; the
     * returned flag comes from the main statement, true when it produced a result set.
     */
    public boolean execute()
        throws SQLException
    {        
        boolean ret = false;
        
        if (_statement instanceof PreparedStatement)
        {
            Log("Execute", "PREPARED STATEMENT " + _sqlBody);
            if (_back != null)
                ((PreparedStatement)_back).execute();
            ret = ((PreparedStatement)_statement).execute();
        }
        else
        {
            // The tail goes last, so an update with "a=1" added reads "UPDATE T SET a=1 WHERE x".
            String exStr = _sqlBody + _sqlTail;
            exStr = cleanWS(exStr);
            Log("Execute", "STATEMENT " + exStr);
            if (_back != null)
                _back.execute(exStr);
            ret = _statement.execute(exStr);
        }        
        return ret;
    } 
    
    /**
     * Prepared statements ignore sortFields, and queries run on the main statement only; the
     * backup is never queried.
     */
    public ResultSet executeQuery(String[] sortFields)
        throws SQLException    
    {
        ResultSet r = null;
        if (_statement instanceof PreparedStatement)
        {
            Log("ExecuteQuery", "PREPARED STATEMENT " + _sqlBody + _sqlTail);
            r = ((PreparedStatement)_statement).executeQuery();        }
        else
        {
            String sort = "";
            if (sortFields != null && sortFields.length > 0)
            {
                // For {"a","b"} the sort text is ConnectionManager.SortString followed by "a, b
                // DESC ", placed between body and tail.
                sort += ConnectionManager.SortString;
                int i=0;
                if (sortFields.length > 1)
                {
                    for (i=0; i<sortFields.length-1; i++)
                        sort += (sortFields[i] + ", ");
                }
                sort += sortFields[i];
               sort += " DESC "; 
            }

            String exStr = _sqlBody + sort + _sqlTail;
            exStr = cleanWS(exStr);
            Log("ExecuteQuery", "STATEMENT " + exStr);            
            r = _statement.executeQuery(exStr);
        }
        return r;
    }

    /**
     * The caller owns the returned result set and must close its statement, which is closed here
     * only on failure, because closing it on success would also close the result set.
     */
    public static ResultSet executeQuery(Connection con, String sqlStr) throws SQLException    
    {
        Statement stmt = null;
        ResultSet rs=null;
        
        try
        {
            s_logger.fine("executeQuery - "+ sqlStr);
            stmt = con.createStatement();
            rs = stmt.executeQuery(sqlStr);
        }
        catch(SQLException e)
        {
            if(stmt != null) stmt.close();
            if(rs != null) rs.close();
            s_logger.log(Level.SEVERE,"executeQuery - "+ sqlStr, e);
            throw e;
        }
        
        return rs;
    }
    
    /**
     * Unlike the query helper, this always closes its statement in finally, since the returned row
     * count needs nothing left open.
     */
    public static int executeUpdate(Connection con, String sqlStr) throws SQLException
    {
        Statement stmt = null;
        
        s_logger.fine("executeUpdate - "+ sqlStr);
        try
        {
            stmt = con.createStatement();
            return stmt.executeUpdate(sqlStr);
        }
        catch(SQLException e)
        {
            s_logger.log(Level.SEVERE,"executeUpdate - "+ sqlStr, e);
            throw e;
        }
        finally
        {
            if(stmt != null) stmt.close();
        }

    }
    /**
     * Runs the backup first, then the main statement, and returns the main statement's
     * affected-row count.
     */
    public int executeUpdate()
        throws SQLException
    {        
        int ret = 0;

        if (_statement instanceof PreparedStatement)
        {
            s_logger.info("executeUpdate PREPARED STATEMENT " + _sqlBody + _sqlTail);
            if (_back != null)
                ((PreparedStatement)_back).executeUpdate();
            ret = ((PreparedStatement)_statement).executeUpdate();
        }
        else
        {
            String exStr = _sqlBody + _sqlTail;
            exStr = cleanWS(exStr);
            Log("ExecuteUpdate", "STATEMENT " + exStr);
            if (_back != null)
                _back.executeUpdate(exStr);
            ret = _statement.executeUpdate(exStr);
        }        
        return ret;
    }
    
    /**
     * Field name, relationship and value are joined verbatim with no quoting, so any quoting must
     * already be in what SQLParameter returns.
     */
    public void addParameter(SQLParameter p)
        throws SQLException
    {
        Log("addParameter", p.toString());
        
        if (_numParams > 0)
        {
            // On a select of T, (a,=,1) then (b,=,2) with a null type gives "SELECT * FROM T WHERE
            // a=1 AND b=2 ".
            if (_type == Update_Rec)
            {
                _sqlBody += (", " + p.getFieldName() + "=" + p.getFieldValue());
            }
            else
            {
                if (p.getType() != null)
                    _sqlBody += (p.getType() + " ");
                else
                    _sqlBody += ("AND ");
                    
                _sqlBody += (p.getFieldName() + 
                             p.getRelationship() + 
                             p.getFieldValue() + " ");
            }
        }
        else
        {
            // First parameter: an update opens SET, delete and select open WHERE, and an insert
            // puts "f rel v " right after "VALUES (".
            if (_type == Update_Rec)
                _sqlBody += (" SET " + p.getFieldName() + "=" + p.getFieldValue());        
            else if (_type == Delete_Rec || _type == Select_Rec)
                _sqlBody += (" WHERE " + p.getFieldName() +
                            p.getRelationship() + 
                            p.getFieldValue() + " ");
            else
                _sqlBody += (p.getFieldName() +
                            p.getRelationship() + 
                            p.getFieldValue() + " ");
        }
        _numParams++;
    }
    
    /**
     * Accepted only on a Batch_Rec statement; each call queues one full SQL command built from
     * type and params on both the main and backup batches.
     */
    public void addToBatch(int type, SQLParameter[] params)
        throws SQLException        
    {       
     
        String add = "";
        int i = 0;
        
        if (_type == Batch_Rec)
        {
            Log("addToBatch", "");
            // Passing Batch_Rec as type gives empty text, so nothing is queued when params is
            // empty; with params it reaches the default case and throws.
            add = makeSQLBase(Rec_Types, type);
            if (params != null && params.length > 0)
            {
                switch (type)
                {
                    case Select_Rec:
                    case Delete_Rec:
                        // The first param opens WHERE; each later one is prefixed by its getType()
                        // text exactly as returned.
                        add += ( " WHERE " + params[0].getFieldName() +
                                    params[0].getRelationship() + 
                                    params[0].getFieldValue());
                        if (params.length > 1)
                        {
                            for (int j=1; j<params.length; j++)
                                add += (" " + params[j].getType() + " " +
                                            params[j].getFieldName() +
                                            params[j].getRelationship() + 
                                            params[j].getFieldValue());
                        }
                        break;
                    case Insert_Rec:
                        // Values 1 and 2 give "INSERT INTO T VALUES (1, 2)".
                        i=0;
                        if (params.length > 1)
                        {
                            for (i=0; i<params.length-1; i++)
                                add += (params[i].getFieldValue() + ", ");
                        }
                        add += (params[i].getFieldValue() + ")");
                        break;
                    case Update_Rec:
                        break;
                    default:
                        LogError("addToBatch", kBadTypeErr);
                        throw new SQLException(kBadTypeErr + " @DBStatement.addToBatch");
                }
            }
            // Nothing is queued when no text was built, which happens only for type Batch_Rec with
            // no params.
            if (!add.equals(""))
            {
                _statement.addBatch(add);
                if (_back != null)
                    _back.addBatch(add);
            }
        }
        else
        {
            LogError("addToBatch", kPreparedRecError);
            throw new SQLException(kPreparedRecError + " @DBStatement.addToBatch");
        }
    }
    
    /**
     * Plain statements only; runs the backup batch first and returns the main batch's update count
     * for each command.
     */
    public int[] executeBatch()
        throws SQLException
    {
        int[] ret = null;
        if (!(_statement instanceof PreparedStatement))
        {
            Log("executeBatch", "");
            if (_back != null)
                _back.executeBatch();
            ret = _statement.executeBatch();
        }
        else
        {
            LogError("executeBatch", kPreparedRecError);
            throw new SQLException(kPreparedRecError + " @DBStatement.executeBatch");
        }
        return ret;
    }

    /**
     * Releases the main and backup statements, and the result sets they hold.
     */
    public void close()
        throws SQLException
    {
        // _statement is never null once the constructor has returned.
        _statement.close();
        if (_back != null)
            _back.close();
    }

    /**
     * Clears bound values on both statements so they can be bound again before the next run.
     */
    public void clearParameters()
        throws SQLException
    {
        if (_statement instanceof PreparedStatement)
        {
            Log("clearParameters", "");
            ((PreparedStatement)_statement).clearParameters();
            if (_back != null)
                ((PreparedStatement)_back).clearParameters();
        }
        else
        {
            LogError("clearParameters", kRecError);
            throw new SQLException(kRecError + " @DBStatement.clearParameters");
        }
    }
    
    /**
     * Like every typed setter below: prepared only, binding the same 1-based placeholder and value
     * on the main statement, then on the backup, so both run identical parameters.
     */
    public void setInt(int indx, int key)
        throws SQLException
    {
        if (_statement instanceof PreparedStatement)
        {
            Log("setInt", "" + key + "@" + indx);
            ((PreparedStatement)_statement).setInt(indx, key);
            if (_back != null)
                ((PreparedStatement)_back).setInt(indx, key);
        }
        else
        {
            LogError("setInt", kRecError);
            throw new SQLException(kRecError + " @DBStatement.setInt");
        }        
    }

    public void setString(int indx, String key)
        throws SQLException
    {
        if (_statement instanceof PreparedStatement)
        {
            Log("setString", "" + key + "@" + indx);
            ((PreparedStatement)_statement).setString(indx, key);
            if (_back != null)
                ((PreparedStatement)_back).setString(indx, key);

        }
        else
        {
            LogError("setString", kRecError);
            throw new SQLException(kRecError + " @DBStatement.setString");
        }        
    }

    public void setBoolean(int indx, boolean key)
        throws SQLException
    {
        if (_statement instanceof PreparedStatement)
        {
            Log("setBoolean", "" + key + "@" + indx);
            ((PreparedStatement)_statement).setBoolean(indx, key);
            if (_back != null)
                ((PreparedStatement)_back).setBoolean(indx, key);
        }
        else
        {
            LogError("setBoolean", kRecError);
            throw new SQLException(kRecError + " @DBStatement.setBoolean");
        }        
    }

    public void setLong(int indx, long key)
        throws SQLException
    {
        if (_statement instanceof PreparedStatement)
        {
            Log("setLong", "" + key + "@" + indx);
            ((PreparedStatement)_statement).setLong(indx, key);
            if (_back != null)
                ((PreparedStatement)_back).setLong(indx, key);
        }
        else
        {
            LogError("setLong", kRecError);
            throw new SQLException(kRecError + " @DBStatement.setLong");
        }        
    }

    public void setDouble(int indx, double key)
        throws SQLException
    {
        if (_statement instanceof PreparedStatement)
        {
            Log("setDouble", "" + key + "@" + indx);
            ((PreparedStatement)_statement).setDouble(indx, key);
            if (_back != null)
                ((PreparedStatement)_back).setDouble(indx, key);
        }
        else
        {
            LogError("setDouble", kRecError);
            throw new SQLException(kRecError + " @DBStatement.setDouble");
        }        
    }

    public void setFloat(int indx, float key)
        throws SQLException
    {
        if (_statement instanceof PreparedStatement)
        {
            Log("setFloat", "" + key + "@" + indx);
            ((PreparedStatement)_statement).setFloat(indx, key);
            if (_back != null)
                ((PreparedStatement)_back).setFloat(indx, key);
        }
        else
        {
            LogError("setFloat", kRecError);
            throw new SQLException(kRecError + " @DBStatement.setFloat");
        }        
    }

    public void setDate(int indx, Date key)
        throws SQLException
    {
        if (_statement instanceof PreparedStatement)
        {
            Log("setDate", "" + key + "@" + indx);
            ((PreparedStatement)_statement).setDate(indx, key);
            if (_back != null)
                ((PreparedStatement)_back).setDate(indx, key);
        }
        else
        {
            LogError("setDate", kRecError);
            throw new SQLException(kRecError + " @DBStatement.setDate");
        }        
    }
    
    /**
     * validTypes limits which bits are accepted; a type with several bits, such as 3
     * (Delete_Rec|Insert_Rec), passes the mask but matches no case and throws.
     */
    private String makeSQLBase(int validTypes, int type)
        throws SQLException
    {
        String sql="";
        if ((type & validTypes) == 0)
        {
            LogError("makeSQLBase", kPreparedRecError);
            throw new SQLException(" Statement Type is Invalid @DBStatement.makeSQLBase");
        }
        switch (type)
        {
            case Delete_Rec:
                    sql = "DELETE FROM " + _table;
                    break;
            case Insert_Rec:
                    sql = "INSERT INTO " + _table + " VALUES (";
                    break;
            case Select_Rec:
                    sql = "SELECT * FROM " + _table;
                    break;
            case Update_Rec:
                    sql = "UPDATE " + _table;
                    break;
            case Batch_Rec:
                    break;
            default:
                    LogError("makeSQLBase", kBadTypeErr + " " + type);
                    throw new SQLException(kBadTypeErr);
        }
        return sql;
    }
    
    /**
     * "a   b" shrinks to "a  b" and then to "a b"; in "x 'a  b'" the pair at index 4 has one quote
     * before it, so it is kept.
     */
    private String cleanWS(String s)
    {
        String ret = s;
        boolean done = false;
        int from = 0;
        
        while (!done)
        {
            // from moves only past kept pairs; after a removal the same index is tested again, so
            // a longer run loses one space per pass.
            int index = ret.indexOf("  ", from);
            if (index == -1)
                done = true;
            // an odd number of quotes before the spaces puts them inside a text value: kept
            else if ((index - ret.substring(0, index).replace("'", "").length()) % 2 == 1)
                from = index + 1;
            else
            {
                    ret = ret.substring(0, index + 1) + ret.substring(index + 2);
            }
        }
        
        return ret;        
    }
    
     /**
      * Both logging helpers do nothing when no logger was obtained; they differ only in the level
      * number they pass.
      */
     private void Log(String routine, String msg)
    {
        if (this._log != null)
            this._log.Log(msg, 3, "DBStatement", routine);
    }
       protected void LogError(String routine, String msg)
    {
        if (this._log != null)
            this._log.Log(msg, 8, "DBStatement", routine);
        
    }

 
}
