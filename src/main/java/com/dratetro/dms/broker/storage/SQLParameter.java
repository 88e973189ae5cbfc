/*
 * Holds one SQL condition: a field name, a relationship operator, a value, and the connective that
 * joins it to the next condition. The relationship and type constants carry their own spacing,
 * such as " LIKE " and " AND ". toString simply joins the four parts with single spaces.
 */
package com.dratetro.dms.broker.storage;

public class SQLParameter {
    public static final String kRelationEqual = "=";
    public static final String kRelationNotEqual = "!=";
    public static final String kRelationLessThanOrEqual = "<=";
    public static final String kRelationGreaterThanOrEqual = ">=";
    public static final String kRelationLessThan = "<";
    public static final String kRelationGreaterThan = ">";
    public static final String kRelationMatch = " LIKE ";
    public static final String kRelationNotMatch = " NOT LIKE ";
    public static final String kMultipleCharWild = "%";
    public static final String kSingleCharWild = "_";
    /**
     * kTypeUnique is the empty connective, for a parameter that is not joined to another.
     */
    public static final String kTypeUnique = "";
    public static final String kTypeAND = " AND ";
    public static final String kTypeOR = " OR ";
    
    private String _fieldName;
    private String _value;
    private String _relationship; // =, !=, <=, >=, >, <
    private String _type = kTypeUnique;
    
    public SQLParameter( String name, String value ) {

	// DEFAULTS the relationship of name and value = 

	_value = value;
	_fieldName = name;
	_relationship = kRelationEqual;
    }
    
    /**
     * The relationship is stored unchecked; LIKE forms expect kMultipleCharWild or kSingleCharWild
     * inside the value.
     */
    public SQLParameter( String name, String value, String relationship ) {
	_value = value;
	_fieldName = name;
	_relationship = relationship;
    }

    public String getType() {
	return _type;
    }

    public void setType(String paramType) {
	// Comparison is by reference, so only the kTypeAND or kTypeOR constants themselves are kept.
	// Any other string, even with equal text, and null both become kTypeUnique.
	if( (paramType == kTypeAND) ||
	    (paramType == kTypeOR) ) {
	    _type = paramType;
	} else 
	    _type = kTypeUnique;
    }

    public String getFieldName() {
	return _fieldName;
    }
    public void setFieldName(String name) {
	_fieldName = name;
    }
    public String getFieldValue() {
	return _value;
    }
    public void setFieldValue(String value) {
	_value = value;
    }
    public String getRelationship() {
	return _relationship;
    }
    public void setRelationship(String relationship) {
	_relationship = relationship;
    }
    public String toString() {
	// For example, field age, relationship ">", value 30 and type AND give "age > 30  AND ", with
	// two spaces before AND because the constant has its own.
	return ("" + _fieldName + " " + _relationship + " " + _value + " " + _type);
    }
}
