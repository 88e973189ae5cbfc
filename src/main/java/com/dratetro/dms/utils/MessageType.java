/*
 * Wraps a message kind as a string; toString returns it, and null for the no-argument form.
 */
package com.dratetro.dms.utils;

/**
 * The kind of a message.
 */
public class MessageType extends DMSBase
{
    public String iType;

    public MessageType() {}

    public MessageType( String type )
    {
        iType = type;
    }

    public String toString()
    {
        return iType;
    }
}
