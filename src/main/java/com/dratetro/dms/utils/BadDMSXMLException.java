/*
 * Checked exception that carries a message and, through the second constructor, the failure that
 * caused it.
 */
package com.dratetro.dms.utils;

/**
 * Thrown when an object cannot be written as, or rebuilt from, its XML text.
 */
public class BadDMSXMLException extends Exception
{
    public BadDMSXMLException( String message )
    {
        super( message );
    }

    public BadDMSXMLException( String message, Throwable cause )
    {
        super( message, cause );
    }
}
