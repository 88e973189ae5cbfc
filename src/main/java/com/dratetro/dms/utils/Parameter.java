/*
 * Holds a parameter's name and string value together with its type, its constraints, the label and
 * text shown to users, and its flags. Each getter and setter reads or stores its field unchanged,
 * and the two format methods turn the record into text.
 */
package com.dratetro.dms.utils;

/**
 * One named parameter of a service, a job or a profile.
 */
public class Parameter extends DMSBase
{
    public String iName;
    public String iValue;
    public ParameterType iType;
    public ParameterConstraints iConstraints;
    public String iUIName;
    public String iUIDescription;
    /**
     * The primitive booleans and the int default to false and 0, so unlike the object members they
     * cannot mark a value as unset.
     */
    public boolean iRequired;
    public boolean iCanBeArray;
    public String iProfileSubJobID;
    public int iOutcome;

    public String getName() { return iName; }
    public void setName( String name ) { iName = name; }

    public String getValue() { return iValue; }
    public void setValue( String value ) { iValue = value; }

    public ParameterType getType() { return iType; }
    public void setType( ParameterType type ) { iType = type; }

    public ParameterConstraints getConstraints() { return iConstraints; }
    public void setConstraints( ParameterConstraints constraints ) { iConstraints = constraints; }

    public String getUIName() { return iUIName; }
    public void setUIName( String uiName ) { iUIName = uiName; }

    public String getUIDescription() { return iUIDescription; }
    public void setUIDescription( String description ) { iUIDescription = description; }

    public boolean getRequired() { return iRequired; }
    public void setRequired( boolean required ) { iRequired = required; }

    public boolean getCanBeArray() { return iCanBeArray; }
    public void setCanBeArray( boolean canBeArray ) { iCanBeArray = canBeArray; }

    public String getProfileSubJobID() { return iProfileSubJobID; }
    public void setProfileSubJobID( String id ) { iProfileSubJobID = id; }

    public int getOutcome() { return iOutcome; }
    public void setOutcome( int outcome ) { iOutcome = outcome; }

    /**
     * Renders the outcome in decimal, so 3 gives "3", and an outcome that was never set gives "0".
     */
    public String getOutcomeString() { return Integer.toString( iOutcome ); }

    public String debugFormat()
    {
        // Writes the members as name=value pairs, leaving out the type, the constraints and the UI
        // description; a null string member shows as null.
        return "iName=" + iName + " iValue=" + iValue + " iUIName=" + iUIName + " iRequired=" + iRequired
            + " iCanBeArray=" + iCanBeArray + " iProfileSubJobID=" + iProfileSubJobID + " iOutcome=" + iOutcome;
    }
}
