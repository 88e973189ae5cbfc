/*
 * Builds a DOM document from one object in the constructor, prints it with a Transformer and keeps
 * the text for toString. write recurses through the value and picks an element by the runtime
 * type; the first branch that matches wins, so the order of the tests matters.
 */
package com.dratetro.dms.utils;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a DMSBase as XML text: an element <o c="class"> per object, holding an <f n="field">
 * element for each non-null data field. Values are <s> strings, <p c="class"> primitives and
 * their wrappers, <t> dates in milliseconds, <v> vectors, <m> maps of <e k="key"> entries,
 * nested <o> objects and <n/> for a null element. XMLParser reads it back.
 */
public class XMLSerializer
{
    private final String _text;

    public XMLSerializer( DMSBase rec, boolean indent ) throws BadDMSXMLException
    {
        // Checked first because the catch below calls rec.getClass() for its message.
        if( rec == null )
            throw new BadDMSXMLException( "No object to serialize" );
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild( write( doc, rec ) );
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // With the declaration left out, the text starts directly with the root <o> element.
            t.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes" );
            t.setOutputProperty( OutputKeys.INDENT, indent ? "yes" : "no" );
            StringWriter w = new StringWriter();
            t.transform( new DOMSource( doc ), new StreamResult( w ) );
            _text = w.toString();
        }
        catch( BadDMSXMLException e ) {
            throw e;
        }
        catch( Exception e ) {
            throw new BadDMSXMLException( "Unable to serialize " + rec.getClass().getName(), e );
        }
    }

    public String toString()
    {
        return _text;
    }

    private static Element write( Document doc, Object value ) throws BadDMSXMLException
    {
        Element e;
        if( value == null )
            e = doc.createElement( "n" );
        else if( value instanceof String ) {
            e = doc.createElement( "s" );
            e.setTextContent( (String) value );
        }
        else if( value instanceof Date ) {
            e = doc.createElement( "t" );
            // Stored as milliseconds, so new Date(0) gives 0; any Date subclass is read back as a
            // plain Date.
            e.setTextContent( Long.toString( ((Date) value).getTime() ) );
        }
        else if( value instanceof Vector ) {
            e = doc.createElement( "v" );
            for( Object o : (Vector<?>) value )
                e.appendChild( write( doc, o ) );
        }
        else if( value instanceof Map ) {
            e = doc.createElement( "m" );
            for( Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet() ) {
                Element item = doc.createElement( "e" );
                // Keys are turned into strings, so a key 7 comes back as "7" and a null key as
                // "null".
                item.setAttribute( "k", String.valueOf( entry.getKey() ) );
                item.appendChild( write( doc, entry.getValue() ) );
                e.appendChild( item );
            }
        }
        else if( value instanceof DMSBase ) {
            e = doc.createElement( "o" );
            e.setAttribute( "c", value.getClass().getName() );
            for( Field f : DMSBase.dataFields( value.getClass() ) ) {
                Object v = DMSBase.get( f, value );
                // A null field is left out instead of being written as <n/>, and the parser then
                // leaves it at its constructor default.
                if( v == null )
                    continue;
                Element fe = doc.createElement( "f" );
                fe.setAttribute( "n", f.getName() );
                fe.appendChild( write( doc, v ) );
                e.appendChild( fe );
            }
        }
        else if( DMSBase.isDataType( value.getClass() ) ) {
            e = doc.createElement( "p" );
            e.setAttribute( "c", value.getClass().getName() );
            // Written with toString, so a Double 0.5 becomes 0.5, which the parser reads back
            // through that class's valueOf.
            e.setTextContent( value.toString() );
        }
        else
            throw new BadDMSXMLException( "Cannot serialize a " + value.getClass().getName() );
        return e;
    }
}
