package com.dratetro.dms.broker.storage;

  /**
   * Any exception that occurs while acting on a store will be an instance of this class.
   */
  public class BrokerStoreException extends Exception
  {
    /**
     * These texts are the messages that equals(String) searches for. Several end with a separator
     * so detail can follow them.
     */
    public static final String Generic              = "Store Error - Unknown";
    public static final String NonFatlEx            = "Store Error - Exception:\n";
    public static final String NonFatlSQLEx        = "Store Error - SQL Exception: ";
    public static final String BadDataErr           = "Store Error - DMS Object is Wrong Type! ";
    public static final String BadParameterErr		= "Store Error - Parameter is wrong type or invalid! ";
    public static final String InsertErr            = "Store Error - Unable to Insert Data ";
    public static final String UpdateErr            = "Store Error - Unable to Update Data ";
    public static final String VectorErr            = "Store Error - Array or Vector is null or zero length! ";
    public static final String BadArgErr            = "Store Error - Bad Argument passed ";
    public static final String BadTableNameErr      = "Store Error - Table Name does Not Exist! ";
    public static final String BadTableIndexErr     = "Store Error - Table Index Out Of Range! ";
    public static final String NoFileOpenErr        = "Store Error - No File Open ";
    public static final String BadInitErr           = "Store Error - File Recovery Failed ";
    public static final String ZeroRecErr           = "Store Error - No Records Found!";
    public static final String DeleteErr            = "Store Error - Unable to Delete Record ";
    public static final String FatlEx               = "Store Fatal Error - Exception: ";
    public static final String FatlSQLEx           = "Store Fatal Error - SQL Exception: ";
    public static final String FatlSQLDB           = "Store Fatal Error - Cannot create SQL Database ";
    public static final String TableErr             = "Store Fatal Error - Unable to get/create table!";
    public static final String UtilityErr           = "Store Fatal Error Reported from Utilities ";
    public static final String IOErr                = "Store Fatal Error - Java IO Error ";
    public static final String FileOutErr           = "Store Fatal Error - Unable to Close/Delete File ";
    public static final String NoSessionErr         = "Store Fatal Error - Store Session NOT Open! ";
    public static final String UmplementedErr       = "Store Fatal Error - Unemplemented Method! ";

    private String _me;

    /**
     * With no message, Generic becomes both the Throwable message and the text tested by
     * equals(String).
     */
    public BrokerStoreException()
    {
      super( Generic );
      _me = Generic;
    }

    /**
     * Construct a new exception with the specified detailed message.
     * @param message - the detailed message. The detailed message is
     * saved for later retrieval by the Throwable.getMessage() method.
     */
    public BrokerStoreException( String message)
    {
      super(message);
      _me = message;
    }

    /**
     * Copies only the message of be. Its cause and stack trace are not carried over.
     */
    public BrokerStoreException( BrokerStoreException be )
    {
      super( be._me );
      _me = be._me;
    }

    /** Determins if a message is the same as passed into this method.
     * @param value - String: the message to check.
     * @return boolean: True if message is matched, false if message is not matched.
     */
    public boolean equals( String value )
    {
      // Substring test, not equality, so a constant matches a message that starts with it and has
      // detail appended. A null value makes indexOf throw NullPointerException.
      if( _me.indexOf( value ) == -1 )
        return false;
      return true;
    }

  }
