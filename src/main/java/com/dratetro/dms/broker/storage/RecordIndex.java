/*
 * Tracks one record stored in an FBIO file: its ID, file offset, byte and char lengths, and an
 * optional cached parsed copy. Records move between object and XML text through RecToString and
 * StringToRec, and the file is always read and written as that text. Each FBIO call passes the
 * index itself. Most methods share the object lock. CheckDeleted and TimeSinceLastAccess read
 * volatile fields without it, so an idle check never waits behind a disk write. ForceMemoryUnload
 * drops a cache idle for more than kInMemoryAllowed, writing it out first if the newest version
 * exists only in memory.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.BadDMSXMLException;
import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.XMLParser;
import com.dratetro.dms.utils.XMLSerializer;

import java.util.logging.Level;

// The RecordIndex File is a data structure optimized to make write record called from a servers thread( one). 
// The store will call any methods and still maintain the integrity of class and data. 

class RecordIndex {

    private static final java.util.logging.Logger s_logger = java.util.logging.Logger.getLogger(RecordIndex.class.getPackage().getName());

    public static final long kInMemoryAllowed = 10 * 60 * 1000; // 10 minutes
    public static final int NewRec = 0;
    public static final int ReplaceRec = 1;
    private boolean _recIsInMemory;
    private boolean _recLatestIsOnDisk;
    private DMSBase _rec;
    // Volatile, so CheckDeleted and TimeSinceLastAccess read them whole without the lock.
    private volatile boolean _recDeleted;
    private long _recCreationTime;
    private volatile long _recLastAccessTime;
    private FBIO _File;
    private long _recFileOffset;
    private int _recByteLength;
    private int _recCharLength;
    private int _recID;

    private RecordIndex() {}
    /**
     * Describes a record that is already on disk, so nothing is cached. The char length is half
     * the byte length with integer division; 200 bytes gives 100, and so does 201.
     */
    public RecordIndex( int RecID, FBIO io, int length, long offset ) throws BrokerStoreException {
	if( (io == null) || (RecID <= 0) )
	    throw new BrokerStoreException(BrokerStoreException.UtilityErr + " Bad Argument @RecordIndex");
	_recID = RecID;
	_File = io;
	_rec = null;
	_recByteLength = length;
	_recCharLength = length / 2;
	_recFileOffset = offset;
	_recIsInMemory = false;
	_recLatestIsOnDisk = true;
	_recCreationTime = System.currentTimeMillis();
	_recLastAccessTime = _recCreationTime;
    }

    /**
     * Writes the record to the file at once as NewRec. It then caches a copy parsed back from the
     * written text, not the caller's object, so later changes by the caller never reach the cache.
     */
    public RecordIndex( int RecID, DMSBase rec, FBIO io ) throws BrokerStoreException { 
	if( (io == null) || (rec == null) || (RecID <= 0) )
	    throw new BrokerStoreException(BrokerStoreException.UtilityErr + " Bad Argument @RecordIndex");
	_recID = RecID;

	_recIsInMemory = false;
	_recLatestIsOnDisk = true;
	_recDeleted = false;
	String s = RecToString( rec );
	_File = io;
	_File.WriteRec( this, s, NewRec);
	_rec = StringToRec( s );

	// If the text does not parse, the record stays marked not in memory and the next GetRec reads
	// it from disk.
	if( _rec != null ) _recIsInMemory = true;
	_recCreationTime = System.currentTimeMillis();
	_recLastAccessTime = System.currentTimeMillis();
    }

    public synchronized void UpdateRec( DMSBase rec ) throws BrokerStoreException {
    	UpdateRec( rec, true );
    } 
    
    /**
     * With ForceDiskWrite false, only the cache changes and _recLatestIsOnDisk stays false until
     * ForceMemoryUnload writes it. The flag is cleared before the write, so a WriteRec that throws
     * leaves it false.
     */
    public synchronized void UpdateRec( DMSBase rec, boolean ForceDiskWrite ) throws BrokerStoreException {
	_recLatestIsOnDisk = false;
	String s = RecToString( rec );
	if( ForceDiskWrite ){
            _File.WriteRec( this, s, ReplaceRec);
	    _recLatestIsOnDisk = true;
	}
	_rec = StringToRec( s );
	if( _rec != null ) _recIsInMemory = true;
	_recLastAccessTime = System.currentTimeMillis();
    }

    public synchronized DMSBase GetRec() throws BrokerStoreException {
	if( _recDeleted ) return null;
	// A cache miss reloads from disk; a read or parse failure is logged and leaves _rec null, so
	// the call returns null.
	if( _recIsInMemory == false  ) {
	    try {
		_rec = StringToRec( _File.ReadRec( this ));
		_recIsInMemory = true;
		_recLatestIsOnDisk = true;
	    } catch( Exception ee ){
	        s_logger.log(Level.SEVERE, "RecordIndex.GetRec got Exception from StrinToRec " + ee, ee);
		_rec = null;
		_recIsInMemory = false;
	    }
	}
	DMSBase retRec = null;
	if( _rec != null ) {
	    try {
		// Callers get a fresh copy made by a serialize and parse round trip, never the cached
		// instance itself.
		retRec = StringToRec( RecToString( _rec ));
	    } catch( Exception e ) {
		retRec = null;
	    }
	    // If the copy fails, the cached object is returned and the cache is marked stale, so the
	    // next call rereads from disk.
	    if( retRec == null ) { // Cached instance is bad!
		_recIsInMemory = false;
		retRec = _rec;
	    }
	}
	_recLastAccessTime = System.currentTimeMillis();
	if( retRec == _rec )
	    System.out.println("RecordIndex.GetRec Warning Internal and External Recs Are Equal!");
	return retRec;
    }

    /**
     * A null matchRec matches any record; otherwise a copy is returned only when compareTo gives
     * 0. Unlike GetRec, a failed copy returns null and the cache stays valid.
     */
    public synchronized DMSBase GetRecIfMatches( DMSBase matchRec ) throws BrokerStoreException {
	if( _recDeleted ) return null;
	if( !_recIsInMemory ) {
	    try {
		_rec = StringToRec( _File.ReadRec( this ));
		_recIsInMemory = true;
		_recLatestIsOnDisk = true;
	    } catch( Exception ee ){
		System.out.println("RecordIndex.GetRec got Exception from StrinToRec " + ee);
		_rec = null;
		_recIsInMemory = false;
		ee.printStackTrace();
	    }
	}
	DMSBase retRec = null;
	if( _rec != null ) {
	    try {
		if( matchRec == null || (_rec.compareTo(matchRec) == 0) )
		    retRec = StringToRec( RecToString( _rec ));
	    } catch( Exception e ) {
		e.printStackTrace();
		retRec = null;
	    }
	}
	_recLastAccessTime = System.currentTimeMillis();
	return retRec;
    }

    public synchronized int GetRecID() {
	_recLastAccessTime = System.currentTimeMillis();
	return _recID;
    }

    /**
     * A deleted record reports length 0; the stored length itself is kept.
     */
    public synchronized int GetRecByteLength() {
	int ret = 0;
	if( !_recDeleted ) ret = _recByteLength;
	return ret;
    }

    public synchronized void SetRecByteLength( int length ) {
	_recByteLength = length;
    }

    public synchronized int GetRecCharLength() {
	int ret = 0;
	if( !_recDeleted ) ret = _recCharLength;
	return ret;
    }

    public synchronized void SetRecCharLength( int length ) {
	_recCharLength = length;
    }

    public synchronized long GetFileOffset() {
	return _recFileOffset;
    }

    public synchronized void SetFileOffset( long offset ) {
	_recFileOffset = offset;
    }
    
    /**
     * The cache and flags are cleared before DeleteRec, so they stay cleared even if the file call
     * throws.
     */
    public synchronized void MarkDeleted() throws BrokerStoreException {
	_recLastAccessTime = System.currentTimeMillis();
	_recDeleted = true;
	_rec = null;
	_recIsInMemory = false;
	_recLatestIsOnDisk = true;
	_File.DeleteRec( this );
	return ;
    }

    public boolean CheckDeleted() {
	return _recDeleted;
    }

    public long TimeSinceLastAccess(){
	return (System.currentTimeMillis() - _recLastAccessTime);
    }

    /**
     * Unloads only a live, cached record idle longer than ten minutes. A failed write returns
     * false and keeps the cache. After unloading, the access time is reset.
     */
    public synchronized boolean ForceMemoryUnload() {
	if( (_recIsInMemory == true) && (_recDeleted == false) ) {
	    long idle = TimeSinceLastAccess();
	    if( idle > kInMemoryAllowed ) {
		try {
		    if( _recLatestIsOnDisk == false ) {
		        _File.WriteRec(this,RecToString(_rec),ReplaceRec);
		    }
		} catch( Exception e ) {
		    return false;
		}
		_rec = null;
		_recIsInMemory = false;
		_recLatestIsOnDisk = true;
		_recLastAccessTime = System.currentTimeMillis();
		return true;
	    } else return false;
	} else return false;
    }

    /**
     * Both conversions return null on malformed data instead of throwing; callers check for null.
     */
    public synchronized String RecToString( DMSBase rec ) {
	try {
	    XMLSerializer x = new com.dratetro.dms.utils.XMLSerializer( rec , false );
	    return x.toString();
	} catch( BadDMSXMLException e ) {
	    return null;
	}
    }

    public synchronized DMSBase StringToRec( String s )  {
	try {
	    XMLParser x = new com.dratetro.dms.utils.XMLParser( s );
	    return x.getObject();      
	} catch( BadDMSXMLException e ) {
	    return null;
	}
    }

    public synchronized String Class() {
	if( _rec == null )
	    return null;
	return _rec.getClass().getName();
    }
}
