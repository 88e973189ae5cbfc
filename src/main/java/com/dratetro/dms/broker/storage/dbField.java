/*
 * Describes one column of a stored row; setStatementValue turns the text value into the JDBC type
 * picked by the type code when a statement is filled.
 */
package com.dratetro.dms.broker.storage;

import java.sql.SQLException;

/**
 * One column of a dbInfo: its name, type code, text value and whether it is set. Type codes
 * index sqlTypes: 0-2 strings, 3 int, 4 long, 5 float, 6 bit.
 */
public class dbField
{
    public static String[] sqlTypes = { "VARCHAR(255)", "NVARCHAR(255)", "MEDIUMTEXT", "INTEGER", "BIGINT", "FLOAT", "BIT" };

    public String name;
    public int type;
    public String value = null;
    public boolean isSet = false;

    public dbField( String name, int type )
    {
        this.name = name;
        this.type = type;
    }

    /** Stores the value and marks the field set. */
    public void setValue( String value )
    {
        this.value = value;
        this.isSet = true;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Binds the value to placeholder i + 1 (placeholder 1 is iRec) by type; a null value is
     * bound as a null string.
     */
    public void setStatementValue( DBStatement s, int i ) throws SQLException
    {
        int index = i + 1;
        // A null value skips the type switch, so even a numeric column gets setString with null.
        if( value == null ) {
            s.setString( index, null );
            return;
        }
        // Number text must parse for its type or the parse throws; for example type 3, value 42
        // and i 1 give setInt(2, 42). A bit is true only for the text 1, and codes 0 to 2 fall to
        // setString.
        switch( type ) {
            case 3: s.setInt( index, Integer.parseInt( value ) ); break;
            case 4: s.setLong( index, Long.parseLong( value ) ); break;
            case 5: s.setFloat( index, Float.parseFloat( value ) ); break;
            case 6: s.setBoolean( index, value.equals( "1" ) ); break;
            default: s.setString( index, value ); break;
        }
    }
}
