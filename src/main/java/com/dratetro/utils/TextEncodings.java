/*
 * Turns text into Base64 of its UTF-8 bytes and passes null through unchanged, for callers that
 * need text in ASCII-safe form.
 */
package com.dratetro.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text encodings shared by the program.
 */
public class TextEncodings
{
    /** Base64 of the UTF-8 bytes of plain; null stays null. */
    public static String PlainToBase64( String plain )
    {
        if( plain == null )
            return null;
        return Base64.getEncoder().encodeToString( plain.getBytes( StandardCharsets.UTF_8 ) );
    }
}
