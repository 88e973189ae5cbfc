/*
 * Parses the text into a DOM tree in the constructor, then read turns each element into a value
 * according to its tag, recursing into vectors, maps and object fields. The root must yield a
 * DMSBase, which is kept for getObject. Every failure reaches the caller as BadDMSXMLException.
 */
package com.dratetro.dms.utils;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Rebuilds the object that XMLSerializer wrote, through the no-argument constructor of each
 * class named in the text.
 */
public class XMLParser
{
    private final DMSBase _object;

    public XMLParser( String xml ) throws BadDMSXMLException
    {
        // Checked before parsing because a StringReader cannot be built on null.
        if( xml == null )
            throw new BadDMSXMLException( "No XML text to parse" );
        Object o;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler( new DefaultHandler() ); // errors are thrown, not printed
            Element root = builder.parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement();
            o = read( root );
        }
        catch( BadDMSXMLException e ) {
            throw e;
        }
        catch( Exception e ) {
            throw new BadDMSXMLException( "Unable to parse: " + e, e );
        }
        // A root of <n/> reads as null and a root <s> reads as a String, so both end up here.
        if( !(o instanceof DMSBase) )
            throw new BadDMSXMLException( "The XML text holds no object" );
        _object = (DMSBase) o;
    }

    public DMSBase getObject()
    {
        return _object;
    }

    private static Vector<Element> children( Element e )
    {
        Vector<Element> v = new Vector<Element>();
        // Only element children count, so the whitespace text that indented output puts between
        // elements is skipped.
        for( Node n = e.getFirstChild(); n != null; n = n.getNextSibling() ) {
            if( n instanceof Element )
                v.addElement( (Element) n );
        }
        return v;
    }

    private static Object read( Element e ) throws Exception
    {
        String text = e.getTextContent();
        switch( e.getTagName() ) {
            case "n":
                return null;
            case "s":
                return text;
            case "t":
                // The text is milliseconds since the epoch; for example 0 gives the start of 1970
                // UTC.
                return new Date( Long.parseLong( text ) );
            case "p":
                return primitive( Class.forName( e.getAttribute( "c" ) ), text );
            case "v": {
                Vector<Object> v = new Vector<Object>();
                for( Element c : children( e ) )
                    v.addElement( read( c ) );
                return v;
            }
            case "m": {
                Map<String, Object> m = new HashMap<String, Object>();
                for( Element c : children( e ) ) {
                    Vector<Element> value = children( c );
                    // Keys come back as strings whatever their type was, the entries go into a
                    // HashMap so their order is lost, and an entry with no child element maps to
                    // null.
                    m.put( c.getAttribute( "k" ), value.isEmpty() ? null : read( value.firstElement() ) );
                }
                return m;
            }
            case "o": {
                Class<?> c = Class.forName( e.getAttribute( "c" ) );
                // getConstructor finds only a public no-argument constructor, and getField below
                // finds only public fields, inherited ones included.
                Object o = c.getConstructor().newInstance();
                if( !(o instanceof DMSBase) )
                    throw new BadDMSXMLException( c.getName() + " is not a DMSBase" );
                for( Element fe : children( e ) ) {
                    Field f = c.getField( fe.getAttribute( "n" ) );
                    Vector<Element> value = children( fe );
                    // A field with no value keeps what the constructor gave it; because the
                    // serializer leaves null fields out, a field that was null when written comes
                    // back with its default, such as Profile.iCompatibleProviders holding 0.
                    if( !value.isEmpty() )
                        f.set( o, read( value.firstElement() ) );
                }
                return o;
            }
            default:
                throw new BadDMSXMLException( "Unknown element " + e.getTagName() );
        }
    }

    private static Object primitive( Class<?> c, String text ) throws Exception
    {
        // Character has no valueOf(String), so its first char is taken instead, and empty text
        // throws here.
        if( c == Character.class )
            return text.charAt( 0 );
        // Any other class is built through its static valueOf(String), for example
        // Integer.valueOf("42").
        return c.getMethod( "valueOf", String.class ).invoke( null, text );
    }
}
