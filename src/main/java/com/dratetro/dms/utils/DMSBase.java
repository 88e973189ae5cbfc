/*
 * Gives stored objects value semantics through reflection on their public data fields. compareTo
 * and updateIfMatches both build a fresh instance of the example's class and treat any field still
 * equal to it as unset, so a field is matched on or written only when it differs from its default.
 * copy moves fields between related classes, and sameValue supplies the deep equality the others
 * use.
 */
package com.dratetro.dms.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

/**
 * Base of every stored object. Its data are its public instance fields of the types that
 * XMLSerializer writes; matching, updating and copying all work on those fields alone.
 */
public abstract class DMSBase
{
    /**
     * Returns 0 when this object matches the example: every data field of match whose value
     * differs from a new instance's value must be equal here (nested objects matched the same
     * way). Any other result means no match.
     */
    public int compareTo( DMSBase match )
    {
        if( match == null )
            return 0;
        // Needs a public no-argument constructor; without one newInstance gives null and nothing
        // matches.
        DMSBase blank = newInstance( match.getClass() );
        if( blank == null )
            return 1;
        for( Field f : dataFields( match.getClass() ) ) {
            Object want = get( f, match );
            // For example, a match with only user bob set skips every other field and requires
            // this object's user to equal bob. An example field left at its default, such as a
            // CapabilitiesParameterList version of -1, sets no condition.
            if( sameValue( want, get( f, blank ) ) )
                continue;
            // A field declared on a class this object is not an instance of cannot be read here,
            // so it counts as a mismatch.
            if( !f.getDeclaringClass().isInstance( this ) )
                return 1;
            Object have = get( f, this );
            if( want instanceof DMSBase ) {
                // Nested objects are matched as examples themselves, so only their own non-default
                // fields count.
                if( !(have instanceof DMSBase) || ((DMSBase) have).compareTo( (DMSBase) want ) != 0 )
                    return 1;
            }
            else if( !sameValue( have, want ) )
                return 1;
        }
        return 0;
    }

    /**
     * When changes is an instance of target's class, copies into target each data field of
     * changes that differs from a new instance's value and returns 0; otherwise returns 1 and
     * changes nothing.
     */
    public int updateIfMatches( DMSBase target, DMSBase changes )
    {
        if( target == null || changes == null || !target.getClass().isInstance( changes ) )
            return 1;
        DMSBase blank = newInstance( changes.getClass() );
        if( blank == null )
            return 1;
        for( Field f : dataFields( target.getClass() ) ) {
            Object value = get( f, changes );
            // A change back to the default cannot be written this way: a CapabilitiesParameterList
            // version reset to -1 equals the blank's and is skipped.
            if( !sameValue( value, get( f, blank ) ) )
                set( f, target, value );
        }
        return 0;
    }

    /**
     * Assigns the data fields of from that this object also has, directly: no setter is called
     * and no other field is touched.
     */
    protected void copy( DMSBase from )
    {
        if( from == null )
            return;
        for( Field f : dataFields( from.getClass() ) ) {
            // Fields declared on a subclass of this object's class are skipped, so copying a
            // subclass into its base class moves only the shared fields.
            if( f.getDeclaringClass().isInstance( this ) )
                set( f, this, get( f, from ) );
        }
    }

    /** The public, non-static, non-final fields of c whose type XMLSerializer writes. */
    static Vector<Field> dataFields( Class<?> c )
    {
        Vector<Field> v = new Vector<Field>();
        // getFields includes inherited public fields, and arrays fail isDataType, so a dbField
        // array is never matched or copied.
        for( Field f : c.getFields() ) {
            int m = f.getModifiers();
            if( !Modifier.isStatic( m ) && !Modifier.isFinal( m ) && isDataType( f.getType() ) )
                v.addElement( f );
        }
        return v;
    }

    static boolean isDataType( Class<?> t )
    {
        return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom( t )
            || t == Boolean.class || t == Character.class || Date.class.isAssignableFrom( t )
            || Vector.class.isAssignableFrom( t ) || Map.class.isAssignableFrom( t )
            || DMSBase.class.isAssignableFrom( t );
    }

    static DMSBase newInstance( Class<?> c )
    {
        try {
            return (DMSBase) c.getConstructor().newInstance();
        }
        catch( Exception e ) {
            return null;
        }
    }

    static Object get( Field f, Object o )
    {
        try {
            return f.get( o );
        }
        catch( IllegalAccessException e ) {
            return null;
        }
    }

    static void set( Field f, Object o, Object value )
    {
        try {
            f.set( o, value );
        }
        catch( IllegalAccessException | IllegalArgumentException e ) {
            // a null for a primitive field leaves the field as it is
        }
    }

    /** Equality by value: objects of the same class field by field, vectors element by element. */
    static boolean sameValue( Object a, Object b )
    {
        if( a == null || b == null )
            return a == b;
        if( a instanceof DMSBase ) {
            // Objects of different classes are never equal, even when their fields are.
            if( a.getClass() != b.getClass() )
                return false;
            for( Field f : dataFields( a.getClass() ) ) {
                if( !sameValue( get( f, a ), get( f, b ) ) )
                    return false;
            }
            return true;
        }
        if( a instanceof Vector && b instanceof Vector ) {
            Vector<?> va = (Vector<?>) a, vb = (Vector<?>) b;
            if( va.size() != vb.size() )
                return false;
            for( int i = 0; i < va.size(); i++ ) {
                if( !sameValue( va.elementAt( i ), vb.elementAt( i ) ) )
                    return false;
            }
            return true;
        }
        // Everything else, maps and dates included, falls back to equals.
        return a.equals( b );
    }
}
