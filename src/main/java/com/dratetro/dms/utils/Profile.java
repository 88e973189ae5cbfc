/*
 * Holds a profile's service, its parameter list and its compatible providers, and collects
 * provider names one at a time or from another profile.
 */
package com.dratetro.dms.utils;

/**
 * A named set of parameters for a service, with the providers that can run it. Provider names
 * are kept as "|name|" entries in one string; a new profile has none, and counts of 0.
 */
public class Profile extends DMSBase
{
    public String iName;
    public String iServiceName;
    public String iProviderNames = "";
    public String iConnectedProviderNames = "";
    public ParameterList iParams = new ParameterList();
    public SimpleInteger iCompatibleProviders = new SimpleInteger( 0 );
    public SimpleInteger iCompatibleConnectedProviders = new SimpleInteger( 0 );

    public String getName() { return iName; }

    /** Adds |providerName| when it is absent and counts it in iCompatibleProviders. */
    public void AddProvider( String providerName )
    {
        String entry = "|" + providerName + "|";
        // Searching with a bar on both sides stops a name from matching inside a longer one; for
        // example "|ab|" is not found in "|cab|".
        if( iProviderNames.indexOf( entry ) == -1 ) {
            iProviderNames += entry;
            // The count rises by 1 only when a name is actually added;
            // iCompatibleConnectedProviders is not touched here.
            iCompatibleProviders = new SimpleInteger( iCompatibleProviders.intValue() + 1 );
        }
    }

    /** Adds each provider that the other profile names. */
    public void AddProvider( Profile fromProfile )
    {
        if( fromProfile.iProviderNames == null )
            return;
        // Splitting "|a||b|" on the bar gives "", "a", "", "b", so the empty pieces are skipped;
        // each name then goes through the single-name form, where a duplicate is neither added nor
        // counted.
        for( String name : fromProfile.iProviderNames.split( "\\|" ) ) {
            if( name.length() > 0 )
                AddProvider( name );
        }
    }
}
