/*
 * Wraps a message id string; toString returns it unchanged, and null for the no-argument form.
 */
package com.dratetro.dms.utils;

/**
 * Identifies a message.
 */
public class MessageID extends DMSBase
{
    public String iID;

    public MessageID() {}

    public MessageID( String id )
    {
        iID = id;
    }

    public String toString()
    {
        return iID;
    }
}
