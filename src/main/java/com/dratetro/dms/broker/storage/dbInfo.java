/*
 * Implemented by classes that pair a stored object with a dbField array. The store fills them from
 * rows, reads them column by column through the index and name methods, and binds them to
 * statements.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JTextArea;

/**
 * The database row form of a stored object: one dbField per column, whose isSet flags decide
 * what a query, insert or update uses.
 */
public interface dbInfo
{
    /** The set fields as SQLParameters; doClear clears their isSet flags. */
    Vector makeSQLParameters( boolean doClear );

    /** Binds the set fields to the statement; doClear clears their isSet flags. */
    void fillStatement( DBStatement statement, boolean doClear ) throws SQLException;

    /** The plain object without the field bookkeeping. */
    DMSBase getBase();

    /** Appends this row to the text area. */
    void showYourself( ResultSet rs, JTextArea jTextArea );

    String getFieldName( int index );

    String getFieldValue( int index, boolean addQuotes4Strings );

    boolean isFieldSet( int index );

    void setField( String name, String value );

    /**
     * In the implementations shown, a numeric column needs text that parses as a number, and index
     * 0 sets only the record-number field.
     */
    void setField( int index, String value );

    void markAllFields( boolean set );
}
