/*
 * Names a parameter's type with four strings, set together in the constructor and read back
 * through getters; the no-argument constructor leaves all four null.
 */
package com.dratetro.dms.utils;

/**
 * The type of a parameter: its name, its primitive type, the name shown to users and the class
 * that checks its constraints.
 */
public class ParameterType extends DMSBase
{
    /** The type of a parameter that names none. */
    public static final ParameterType kUnspecified = new ParameterType( "Unspecified", "String", "Unspecified", null );

    public String iType;
    public String iPrimitiveType;
    public String iUIName;
    public String iConstraintClass;

    public ParameterType() {}

    public ParameterType( String type, String primitiveType, String uiName, String constraintClass )
    {
        iType = type;
        iPrimitiveType = primitiveType;
        iUIName = uiName;
        iConstraintClass = constraintClass;
    }

    public String getType() { return iType; }
    public String getPrimitiveType() { return iPrimitiveType; }
    public String getUIName() { return iUIName; }
    public String getConstraintClass() { return iConstraintClass; }
}
