package com.dratetro.dms.broker.storage;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

/**
 * Per-queue state is kept in parallel vectors that share the queue index. The mapped fields are a
 * working copy of one queue: AddQueue or MapQueue loads them and UnMapQueue stores them back.
 */
class QueueInfo {
    public int mappedCurrentRec;
    public int mappedNumRecs;
    public int mappedAvailID;
    public FBIO mappedFile;
    public Vector<RecordIndex> mappedRecIndex;
    public static final long kFileUpdateRecsTrigger = 1000;


    private int _MapIndex;
    private int _NumQueues = 0;
    private Vector<String> _QueueNames;
    private IntVector _CurrentRecs;
    private IntVector _NumRecs;
    private IntVector _AvailIDs;
    private Vector<FBIO> _Files;
    private Vector<Vector<RecordIndex>> _RecIndexs;

    public QueueInfo() {
	_MapIndex = -1;
	_CurrentRecs = new IntVector();
	_NumRecs = new IntVector();
	_AvailIDs = new IntVector();
	_Files = new Vector<FBIO>( 5, 5 );
	_RecIndexs = new Vector<Vector<RecordIndex>>( 5, 5 );
	_QueueNames = new Vector<String>( 5, 5 );
    }

    public int GetNumQueues() {
	return _NumQueues;
    }

    /**
     * The file is rewritten only when it holds more than 1000 records and more than 1000 of its
     * total are not current. For example, 1500 current of 2600 total gives 1100, so it is
     * rewritten. A failed update is ignored and true is still returned.
     */
    public boolean CleanFile( int Index ) {
	FBIO f = _Files.elementAt( Index );
	if( (f.NumRecs() > kFileUpdateRecsTrigger )
	    && (( f.TotalRecs() - f.NumRecs()) > kFileUpdateRecsTrigger ) ) {
	    try {
		f.ForceUpdate( _RecIndexs.elementAt( Index ) );
	    }catch( BrokerStoreException bse ) {}
	    return true;
	}
	
	return false;	
    }
    public Vector GetRecsVectorAt( int i ) {
	return _RecIndexs.elementAt( i );
    }
    
    public int GetNumRecsAt( int i ) {
	return _NumRecs.elementAt( i ).intValue();
    }

    /**
     * The path is joined directly to Name, so it must end with a separator. A null path means Name
     * alone.
     */
    public int AddQueue( String Name, String filePath ) throws BrokerStoreException {

	try {

	    String tablePath = (filePath == null)? "" : filePath;
	    
	    mappedFile = new FBIO( tablePath + Name, Name );
	} catch(Exception e) {
	    throw new BrokerStoreException(BrokerStoreException.IOErr + "@AddQueue" + e.toString());	
	}
	mappedCurrentRec = 0;
	mappedNumRecs = 0;
	mappedAvailID = 1;
	mappedRecIndex = null;
	// A file that already has records gets its index rebuilt from disk. If that fails, the queue
	// is not registered, a copy of the file is left at Name.bad, the file is emptied and closed,
	// and the next call opens the queue again.
	if( mappedFile.NumRecs() > 0 ) {
	    if( BuildRecordIndex() == -1 ) {  // uh oh something is wrong!
		String bad = ((filePath == null)? "" : filePath) + Name + ".bad";
		try {
		    File bak = new File( bad );
		    RandomAccessFile badF = new RandomAccessFile( bak , "rw" );
		    mappedFile.copyTo( badF );
		    badF.close();
		    mappedFile.ForceNew();
		    throw new BrokerStoreException(BrokerStoreException.BadInitErr + "@init\n-- Forcing new file\n--A copy of the bad file is at:" + bad );
		} catch(Exception e) {
		    mappedFile.close();
		    throw new BrokerStoreException(BrokerStoreException.IOErr+ e+"@AddQueue");
		}
	    }
	} else {
	    // An empty file starts with an empty index, and the next record ID is 1.
	    mappedRecIndex = new Vector<RecordIndex>(10,10);
	}
	_QueueNames.addElement( Name );
	_CurrentRecs.addElement( mappedCurrentRec );
	_NumRecs.addElement( mappedNumRecs );
	_AvailIDs.addElement( mappedAvailID );
	_Files.addElement( mappedFile );
	_RecIndexs.addElement( mappedRecIndex );
	// The new queue's index is its position in the vectors, and it stays mapped.
	_MapIndex = _NumQueues;
	_NumQueues++;
	return _MapIndex;
    }


    /**
     * An out-of-range index returns -1 and leaves the mapped fields as they were.
     */
    public int MapQueue( int Index ) {
	_MapIndex = -1;
	if( (Index >=0) && (Index < _NumQueues) ) {
	    _MapIndex = Index;
	    mappedCurrentRec = _CurrentRecs.elementAt( Index ).intValue();
	    mappedNumRecs = _NumRecs.elementAt( Index ).intValue();
	    mappedAvailID = _AvailIDs.elementAt( Index ).intValue();
	    mappedFile = _Files.elementAt( Index );
	    // This is the stored vector itself, not a copy, so UnMapQueue does not need to write it
	    // back.
	    mappedRecIndex = _RecIndexs.elementAt( Index );
	}
	return _MapIndex;
    }

    /**
     * Call this only after a successful map. With no queue mapped, the index is -1 and
     * setElementAt throws.
     */
    public void UnMapQueue() {
	_CurrentRecs.setElementAt( mappedCurrentRec, _MapIndex );
	_NumRecs.setElementAt( mappedNumRecs, _MapIndex );
	_AvailIDs.setElementAt( mappedAvailID, _MapIndex );	
	_Files.setElementAt( mappedFile, _MapIndex );
	mappedCurrentRec = 0;
	mappedNumRecs = 0;
	mappedAvailID = 0;
	mappedFile = null;
	mappedRecIndex = null;
	_MapIndex = -1;
    }
   
    /**
     * Returns the first exact, case-sensitive name match, or -1. A null Name throws once any queue
     * exists.
     */
    public int GetQindex( String Name ) {
	int qIndex = -1;
	int i;
	if( _NumQueues != 0 ) {
	    String s;
	    for( i = 0; i < _NumQueues; i++ ){
		s = _QueueNames.elementAt( i );
		if( s.compareTo( Name ) == 0 ) {
		    qIndex = i;
		    break;
		}
	    }
	}
	return qIndex;
    }

    /**
     * Reads index entries in file order. The first read passes true and later reads pass false.
     * The next free ID is taken from the last record read, so IDs must ascend in the file; for
     * example, a last ID of 41 gives 42. A file whose index cannot be read back gives -1.
     */
    private int BuildRecordIndex() throws BrokerStoreException {
	RecordIndex r;
	if( mappedFile == null )
	    throw new BrokerStoreException(BrokerStoreException.NoFileOpenErr + "@BuildRecordIndex");
	int i;
	try {
	    mappedNumRecs = mappedFile.NumRecs();
	    // An empty file is reported as -1.
	    if( mappedNumRecs <= 0 ) return -1;
	    mappedRecIndex = new Vector<RecordIndex>( mappedNumRecs, 10 );

	    for( i = 0; i < mappedNumRecs; i++ ) {
		if( i == 0 )
		    r = mappedFile.ReadNextRecIndex( true );
		else
		    r = mappedFile.ReadNextRecIndex( false );
		
		mappedAvailID = r.GetRecID() + 1; // highest Available ID
		mappedRecIndex.addElement( r );
	    }
	} catch( Exception e ) {
	    return -1;
	}
	return mappedNumRecs;
    }

}
