/*
 * Keeps DMS records for each table in a queue managed by a shared QueueInfo. Each operation first
 * maps the table's queue with MapQ, which copies that queue's current record, record count, next
 * free ID, file and record index into this object's fields, and then works on the in-memory
 * RecordIndex vector. The operations that add, delete, update or fetch by ID copy the fields back
 * with UnMapQ. Deleting only marks index entries, and EndSession and Compact force each queue's
 * index out to its file. StartSession must run first, because MapQ throws while no session is
 * open.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;

import java.util.Vector;

/** 
 * Implements a simple queued file-based store for DMS objects.
 * 
 */
public class FileBrokerStore extends BrokerStore {
	
	
	
	/**
	 * Holds the state of every queue, and the fields below are working copies of the queue mapped
	 * last.
	 */
	private QueueInfo _QueueInfo;
	
	/**
	 * Set by GetRecord to the 1-based position of the record it found.
	 */
	private int 					_CurrentRec;

	/**
	 * Count of undeleted records in the mapped queue, decremented on each delete.
	 */
	private int 					_NumRecs;
	/**
	 * Next record ID that AddRecord hands out.
	 */
	private int 					_AvailID;

	private Vector<RecordIndex> 	_RecIndex;
	
	private FBIO 					_File;
	
	/**
	 * Always ends in "/", because init appends it.
	 */
	private String 					_Path;
	
	/**
	 * Create a fileBrokerStore in a specific directory
	 * @param thePath
	 * @throws BrokerStoreException
	 */
	public FileBrokerStore(String thePath) throws BrokerStoreException {
		super();
		init(thePath);
	}
	
	/** 
	 * Create a fileBrokerStore with a backup alias of another fileBS.  
	 * Not fully implemented yet; the backup is ignored.
	 * @param thePath
	 * @param backup
	 * @throws BrokerStoreException
	 */
	public FileBrokerStore(String thePath, String backup) throws BrokerStoreException {
		// The backup argument is not used, so this behaves like the one-argument constructor.
		super();
		init(thePath);
	}
	
	
	public String getIStorePath() {
		return _Path;
	}
	
	
	public void DeleteTable(String tableName) throws BrokerStoreException 
	{
		Log("DeleteTable", tableName);
		
		int index = this.getTableIndex(tableName);
		
		// AllRecords returns null rather than an empty array when no live records exist, hence the
		// null check.
		BrokerStoreRecord[] bsr = AllRecords(index, null);
	
		if (bsr != null && bsr.length > 0) {
		
			for (int i=0;i<bsr.length;i++) {
			
				DeleteRecord(index, bsr[i].GetRecID());
			
			}
		}
	}
	
	
		
	public synchronized void EndSession() throws BrokerStoreException {
		
		Log("EndSession", "");
		
		for (int i = 0; i<_QueueInfo.GetNumQueues();i++) {
			
			MapQ(i);
			_File.ForceUpdate(_RecIndex);
		}
		super.EndSession();
	}
	
	public long GetNumRecords(int table) throws BrokerStoreException {
		
		checkTableIndex(table);
		
		return GetNumRecords(_tableNames[table]);		
	}
		
	public void StartSession(boolean cleanStart) throws BrokerStoreException {
		// The flag is set before tables are cleared because DeleteTable reaches MapQ, which throws
		// while no session is open.
		if (!_IsOpen) {
		
			_IsOpen = true;

			if (cleanStart) {

				Log("StartSession", "Clear Tables");
				for (int i = 0; i<_tableNames.length;i++)
					DeleteTable(_tableNames[i]);					
			
			}
			else {

				Log("StartSession", "Existing Store");
				
			}
			
		}
	}

	public synchronized int AddRecord(int table, DMSBase rec) throws BrokerStoreException {
		
		checkTableIndex(table);
		
		Log("AddRecord", _tableNames[table]);
		MapQ(_tableNames[table]);
	
		// IDs come from the queue's counter, so if _AvailID is 5 this record gets 5 and the next
		// one gets 6.
		int recID = _AvailID;
		DMSBase base = rec;
		// A dbInfo wrapper is unwrapped so that only its DMSBase is stored.
		if (rec instanceof dbInfo) {
			base = ((dbInfo)rec).getBase();
		}
	
		if (!_IsOpen) {
			LogError("AddRecord","Session Not Open");
			throw new BrokerStoreException(BrokerStoreException.NoSessionErr + "@AddRecord");
		}			

		RecordIndex r = new RecordIndex(recID,base,_File); 
		_RecIndex.addElement(r);

		Log("AddRecord","Index ID=" + recID);
		_NumRecs++;
		_AvailID++;
		
		// UnMapQ is needed because _NumRecs and _AvailID are int copies, and without it the
		// increments would not reach QueueInfo.
		UnMapQ();			
		return recID;

	}

	public synchronized BrokerStoreRecord[] AllRecords(int table, String[] sortField) throws BrokerStoreException {
		
		checkTableIndex(table);
		
		int index=0;
		MapQ(_tableNames[table]);
		Log("AllRecords",_tableNames[table]);
		Vector<BrokerStoreRecord> hold = new Vector<BrokerStoreRecord>(_RecIndex.size());
		while (index<_RecIndex.size()) {
			RecordIndex r = _RecIndex.elementAt(index);
			if (!r.CheckDeleted()) {
				DMSBase xml = r.GetRec();
				hold.addElement(new BrokerStoreRecord(r.GetRecID(),xml));
			}
			index++;
		}
		// Returns null, not an empty array, when every entry is deleted or the queue is empty.
		if (hold.size() == 0) {
			Log("AllRecords","!NO Records Found");
			return null;
		}
		else {
			
			Log("AllRecords",""+hold.size()+" Records Found=");
			
			BrokerStoreRecord[] ret = new BrokerStoreRecord[hold.size()];
			for (int i = 0 ; i<hold.size() ; i++) {
				ret[i] = hold.elementAt(i);
			}
			return ret;
		}
	}


	
	public synchronized boolean DeleteRecord(int table, int recordID) throws BrokerStoreException {

		boolean ret = true;
		checkTableIndex(table);
		MapQ(_tableNames[table]);

		Log("DeleteRecord",""+recordID + " from " + _tableNames[table]);
		if (recordID<=0) {
			LogError("DeleteRecord","Bad RecID");
			throw new BrokerStoreException(BrokerStoreException.BadParameterErr + "@DeleteRecord");
		}
		else {

			// GetRecIndex also returns -1 for a record already marked deleted, so deleting it
			// again returns false and _NumRecs is not decremented twice.
			int index = GetRecIndex(recordID);
			if (index< 0) {
				LogError("DeleteRecord","Record Not Found");
				ret = false;
			}
			if (ret) {

				RecordIndex r = _RecIndex.elementAt(index);				
				r.MarkDeleted();

				_NumRecs--;	
			}
		}
		UnMapQ();
		
		return ret;
	}
	
	
	
	/**
	 * Marks every listed record of the table as deleted and returns how many were deleted.
	 */
	public synchronized int DeleteRecords(int table, int[] recordIDs) throws BrokerStoreException {
		
		checkTableIndex(table);
		MapQ(_tableNames[table]);

		Log("DeleteRecords",""+_tableNames[table]);
		
		int numToDelete = recordIDs.length;
		int numDeleted = 0;
		
		RecordIndex r;
		int id;
		
		// The inner loop breaks after the first match and deleted entries are skipped, so a
		// duplicated ID counts once. For example, IDs {3,3} delete record 3 once, return 1 and log
		// 1 record left un-deleted.
		for (int index=0; index<_RecIndex.size();index++) {
			
			r = _RecIndex.elementAt(index);
			if ( !r.CheckDeleted() ) {

				id = r.GetRecID();
				
				for (int i=0;i<numToDelete;i++) {
					
					if (id == recordIDs[i]) {
						/*
						 * do delete
						 */
						r.MarkDeleted();
						_NumRecs--;
						numDeleted++;

						Log("DeleteRecords", "Deleted " + id); 
					
						break;
					}
				}
			}
		}

		if (numDeleted != numToDelete)
			Log("DeleteRecords",""+(numToDelete - numDeleted)+" Records Left UN-Deleted");
		else
			Log("DeleteRecords","All Requested Recs Deleted");
		
		UnMapQ();
		
		return numDeleted;
	}
	

	
	
	public synchronized BrokerStoreRecord GetRecord(int table, int recordID) throws BrokerStoreException {
		
		
	
		checkTableIndex(table);
		MapQ(_tableNames[table]);
		
		BrokerStoreRecord ret = null;
			
		Log("GetRecord","by ID " + recordID + "From " + _tableNames[table]);

		if (recordID<=0) {
			LogError("GetRecord", "RecID<=0");
			throw new BrokerStoreException(BrokerStoreException.BadParameterErr + "@GetRecord");
		}
		else {
			// An empty queue throws instead of returning null, unlike a missing or deleted record.
			if (_NumRecs<1) {
				LogError("GetRecord","numRecs<1");
				throw new BrokerStoreException(BrokerStoreException.ZeroRecErr + "@GetRecord");
			}
			else {

				int index = GetRecIndex(recordID);
				if (index < 0) {
					LogError("GetRecord","No index found for rec");
				}
				else {
					
					_CurrentRec = index + 1;
					
					RecordIndex r = null;

					r = _RecIndex.elementAt(index);
					if (r.CheckDeleted()) {
						LogError("GetRecord","rec is marked deleted");
						
						ret = null;
					} else {
						Log("GetRecord", "Found Rec " + ret);
	
						ret = new BrokerStoreRecord(r.GetRecID(), r.GetRec());
					}
				}
			}
		}
		UnMapQ();
		return ret;
	}
	
	
	/**
	 * Search failures are turned into null by GetSingleRecordMatch, so this never reports them.
	 */
	public synchronized BrokerStoreRecord GetRecord(int table, DMSBase doc)
			throws BrokerStoreException {
		return GetSingleRecordMatch(table, doc);
	}
	

	public BrokerStoreRecord[] GetRecords(int table, DMSBase d, String[] sortField) throws BrokerStoreException {
	
		// Both this method and GetRecordsNoDetails return every match in index order.
		return SearchRecord(table, d, false);

	}

	public BrokerStoreRecord[] GetRecordsNoDetails(int table, DMSBase d, String[] sortField) throws BrokerStoreException {

		return SearchRecord(table, d, false);

	}
	
	public int UpdateRecords(int table, int[] recID, DMSBase[] d) throws BrokerStoreException {
		int ret = 0;
		// d is read in step with recID, so it needs at least as many entries as recID. The result
		// counts only the updates that returned true.
		for (int i=0;i<recID.length;i++) {
		
			if (this.UpdateRecord(table, recID[i], d[i]))
				ret++;
		}
		return ret;
	}
	
	
	
	/**
	 * Forces the record index of every queue to be written to its file.
	 */
	public synchronized void Compact() throws BrokerStoreException 
	{
		Log("Compact","");
		
		for (int i = 0; i<_QueueInfo.GetNumQueues();i++) {

				// Mapping each queue in turn loads its own index and file, so ForceUpdate writes
				// each queue's index to that queue's file.
				MapQ(i);
				_File.ForceUpdate(_RecIndex);
		}
		
		
	}
	
	
	private synchronized BrokerStoreRecord GetSingleRecordMatch(int table, DMSBase doc)	throws BrokerStoreException 
	{
		
		checkTableIndex(table);

		MapQ(_tableNames[table]);
		
		Log("GetSingleRecMatch",_tableNames[table]);
		
		BrokerStoreRecord ret = null;
		try {
			BrokerStoreRecord[] d = SearchRecord(table,doc,true);
		
			if ( d != null && d.length != 0) {
				ret = d[0];
			}
		}
		catch (BrokerStoreException e) {
			ret = null;
		}
	
	return ret;	
	}


	/**
	 * Every exception, including the one thrown inside the loop, is logged and thrown on as a
	 * BrokerStoreException, so null means only "no match".
	 */
	public synchronized BrokerStoreRecord[] SearchRecord (int table, DMSBase matchDoc,boolean findOne) throws BrokerStoreException {
	
		BrokerStoreRecord[] ret = null;
		
		try {
			checkTableIndex(table);
			MapQ(_tableNames[table]);

			Log("SearchRecord",_tableNames[table] + " ... #=" + _RecIndex.size()); 

			RecordIndex r;
			int i = 0;
			Vector<BrokerStoreRecord> hold = new Vector<BrokerStoreRecord>(10,10);
			while (i<_RecIndex.size()) {

				r = _RecIndex.elementAt(i);
				if (!r.CheckDeleted()) {

					DMSBase xml;

					DMSBase base = matchDoc;

					// A dbInfo key is unwrapped so that matching compares against its DMSBase.
					if (matchDoc instanceof dbInfo) {
						base = ((dbInfo) matchDoc).getBase();
					}

					xml = r.GetRecIfMatches(base);

					try {
						
						// A null matchDoc collects every undeleted record, with whatever
						// GetRecIfMatches returned for a null key. With findOne set, the loop
						// stops after the first hit.
						if ((matchDoc == null) || (xml != null)) 
						{
						
							hold.addElement(new BrokerStoreRecord(r.GetRecID(),xml));
							if (findOne)
								break;		/*found it return*/
						}
					}
					catch (Exception e) {
						LogError ("SearchRecord","BadDMSBase Err");
						throw new BrokerStoreException(BrokerStoreException.UtilityErr + e);			
					}
				}
				i++;
			}
			

			if (hold.size() == 0) {
				Log("SearchRecord","!NO Mathcing Records Found");
			} else {

				Log("SearchRecord","" + hold.size() + " Mathcing Records Found");

				ret = new BrokerStoreRecord[hold.size()];
				
				for (int j = 0; j < hold.size(); j++) {
				
					ret[j] = hold.elementAt(j);
				
				}
			}
			
		}
		catch (Exception e) {
		
			LogError ("SearchRecord","Exception " + e );
			e.printStackTrace();
			throw new BrokerStoreException("Store Error - SearchRecord " + e);
		}
		return ret;
	}

	
	public void finalize() throws Throwable {
		
		
		// If any queue exists and the session is not open, EndSession throws from MapQ.
		EndSession();
		
	}
	
	
	private int  MapQ(int qIndex) throws BrokerStoreException 
	{
		int result = -1;
		
		if (!_IsOpen) {
			throw new BrokerStoreException(BrokerStoreException.NoSessionErr + "@MapQ");
		}
		
		// A qIndex of -1 leaves the working fields unchanged and returns -1.
		if (qIndex != -1) {
			
			result = _QueueInfo.MapQueue(qIndex);

			_CurrentRec = _QueueInfo.mappedCurrentRec;
			_AvailID = _QueueInfo.mappedAvailID;
			_NumRecs = _QueueInfo.mappedNumRecs;
			_File = _QueueInfo.mappedFile;
			_RecIndex = _QueueInfo.mappedRecIndex;
		
		}
	
		return result;
		
	}
	
	
	
	private void MapQ(String queue) throws BrokerStoreException 
	{
	
		if (!_IsOpen) {
			throw new BrokerStoreException(BrokerStoreException.NoSessionErr + "@MapQ");
		}
		
		int qIndex = _QueueInfo.GetQindex(queue);
		// An unknown queue name is created under _Path rather than rejected.
		if (qIndex == -1) {
			Log("MapQ","Adding queue " + queue + " (" + _Path + ")"); 
			qIndex = _QueueInfo.AddQueue(queue,_Path);
		}

		MapQ(qIndex);
	}
	
	
	private void UnMapQ() throws BrokerStoreException {
	
		_QueueInfo.mappedCurrentRec = _CurrentRec;
		_QueueInfo.mappedNumRecs = _NumRecs;
		_QueueInfo.mappedAvailID = _AvailID;
		_QueueInfo.mappedFile = _File;
		_QueueInfo.mappedRecIndex = _RecIndex;
		_QueueInfo.UnMapQueue();
	}
	
	private int GetRecIndex(int recID) {
		RecordIndex r = null;
		int retval = -1;

		int i = 0;
		
		while (i<_RecIndex.size()) {
			
			r = _RecIndex.elementAt(i);

			// The scan stops at the first entry with this ID, and returns -1 if that entry is
			// deleted. AddRecord's rising counter keeps IDs distinct within a queue.
			if (r.GetRecID() == recID) {

				if (! r.CheckDeleted())
					retval = i; 

				break;
			
			}
			
			i++;
		
		}
		
		return retval;
		
	}
	private void checkTableIndex(int index) throws BrokerStoreException {
		// Valid indexes run from 0 to _tableNames.length - 1.
		if  (!(index >=0 && index<_tableNames.length)) {
			LogError("Bad Table Index " + index,"checkTableIndex");
			throw new BrokerStoreException(BrokerStoreException.BadTableIndexErr);
		}
	}
	
	/**
	 * Returns the number of records in the named queue.
	 * @param queue
	 * @return the record count
	 * @throws BrokerStoreException
	 */
	private synchronized long GetNumRecords(String queue) throws BrokerStoreException 
	{	
		MapQ(queue);
		Log("GetNumRecords",queue+"..("+_NumRecs+")");
		
		return _NumRecs;
	}
	
	
	private void init(String thePath) throws BrokerStoreException {
		 
		super.initLogging();

		Log("FBS init","");
		
		_AvailID = 1;
		
		_Path = thePath + "/";
		
		_QueueInfo = new QueueInfo();
		
		// The QueueInfo is also handed to a CleanupThread, which starts here.
		CleanupThread t = new CleanupThread(_QueueInfo);
		t.start();
		
		_dbType = "File";
	}
	public synchronized boolean UpdateRecord(int table, int recordID, DMSBase rec)
			throws BrokerStoreException {

		MapQ(_tableNames[table]);
		Log("FBS:UpdateRecord",_tableNames[table]);
	
		if (!_IsOpen) {
			LogError("FBS:UpdateRecord","Session Not Open");
			throw new BrokerStoreException(
					BrokerStoreException.NoSessionErr + "@UpdateRecord");
		}

		if (recordID <= 0) {
			LogError("FBS:UpdateRecord","recordID <=0");
			throw new BrokerStoreException(
					BrokerStoreException.BadParameterErr + "@UpdateRecord");
		}
		else {
			int index = GetRecIndex(recordID);
			if (index < 0) {
				LogError("FBS:UpdateRecord","Rec index not found");
				return false;
			}
			RecordIndex r = _RecIndex.elementAt(index);
			if (r.CheckDeleted() ) {
				LogError("FBS:UpdateRecord","Rec is marked deleted");
				return false;
			}
			else
			{
				// UpdateIfMatches needs a real DMSBase
				DMSBase d = r.GetRec();	// the record to update
				DMSBase d2 = rec;		// the record to use as a key
				if (d2 instanceof  dbInfo) {
					d2 = ((dbInfo) rec).getBase();
				}
				
				// A nonzero result from updateIfMatches means the key did not match, and the
				// record is left unchanged.
				int updateflag = d.updateIfMatches(d, d2);
				
				if (updateflag != 0 ) {
					LogError("FBS:UpdateRecord","Match Failed");		
					return false;
				}
				
				// The matched and modified record d is stored back into its index entry.
				r.UpdateRec(d);

				// put the modified record back in the index!
				_RecIndex.setElementAt(r, index);

				Log("FBS:UpdateRecord","Rec Updated");

			}
		}
		
		UnMapQ();
		
		Log("FBS:UpdateRecord","Exit");

		return true;
	}
}
