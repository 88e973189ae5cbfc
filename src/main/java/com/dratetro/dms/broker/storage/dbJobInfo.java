/*
 * Keeps one job record in two linked forms: the typed members inherited from JobInfo2, and a
 * 35-slot array of named string fields, each with an isSet flag. The slot array feeds dbUtils,
 * which builds SQL parameter lists, fills prepared statements and reads field values, so the
 * marked slots decide which columns a query or update touches. An object is built in one of three
 * ways: from a database row, by copying a JobInfo, or empty, in which case setField calls fill it
 * as a search query. Every setter and every setField case updates the member and its slot
 * together. Setting any status, error or notify detail creates that part and sets its has-flag to
 * "1". Slot i carries column name kFieldNames[i] and is read from result-set column i+1.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobInfo2;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.NotifyInfo;
import com.dratetro.dms.utils.SimpleBoolean;
import com.dratetro.dms.utils.SimpleInteger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JTextArea;

/**
 * This class descends from JobInfo2 which provides all access and set methods.
 * It maintains a localy defined array of data aggregated in a dbField structure
 * which is (or can be) used with the same name in the database.
 * <p>
 * Also this class can be used to express ANY query for job search values.  For this
 * the user uses setField(int idx, String val) to add items
 * to query on.
 *
 */
public class dbJobInfo extends JobInfo2 implements dbInfo {
    /**
     * Logger named after the package. In this class it is used only to record the retry values
     * chosen when copying from a JobInfo2.
     */
    protected static final Logger s_logger = Logger.getLogger(dbJobInfo.class.getPackage()
			.getName());

    /**
     * Must equal the length of kFieldNames, because initFields reads kFieldNames[i] for every i
     * below it. The row constructor also reads columns 1 to 35, one more than the highest slot
     * index.
     */
    public static final int _numFields = 35;
    /**
     * Holds one dbField per column, indexed by the f constants. Each dbField carries a column
     * name, a string value, a column type code and an isSet flag that marks whether the slot takes
     * part in a query or update. initFields replaces every element.
     */
    public dbField _field[] = new dbField[_numFields];
    /**
     * Column names in slot order. setField(String, String) matches against these names exactly, so
     * "iState" reaches slot 5, which is read from result-set column 6.
     */
    public static String kFieldNames[] = { "iRec", "iID", "iBatchID", "iService",
            "iPriority", "iState", "iProvider", "iPreferredProvider", "iConsumer",
            "iUser", "iName", "iIgnoreResults", "iStartTime", "iSubmitTime",
            "iStateTime", "iCompleteTime", "iPercentDone", "iMillisecondsLeft",
            "iItemsDone", "iTotalItems", "iStatusName", "iStatusDetail",
            "iDescription", "iSeverity", "iAddress", "iPort", "iType", "iNotifyErrors",
            "iNotifyComplete", "iStatus", "iError", "iNotify", "iProfileName",
            "iNumOfRetry", "iRetryPriority", };

    /**
     * Slot indexes into _field and kFieldNames. Slot 0 ("iRec") has no constant and no member, so
     * setField only stores its raw text.
     */
    public static final int fJobID = 1;
    public static final int fBatchID = 2;
    public static final int fService = 3;
    public static final int fPriority = 4;
    public static final int fState = 5;
    public static final int fProvider = 6;
    public static final int fPreferred = 7;
    public static final int fConsumer = 8;
    public static final int fUser = 9;
    public static final int fJobName = 10;
    public static final int fIgnoreResults = 11;
    public static final int fStartTime = 12;
    public static final int fSubmitTime = 13;
    public static final int fStateTime = 14;
    public static final int fCompleteTime = 15;
    public static final int fStatPercent = 16; // setting a status field creates the status part
    public static final int fStatMSLeft = 17;
    public static final int fStatItemsDone = 18;
    public static final int fStatTotalItems = 19;
    public static final int fStatStatusName = 20;
    public static final int fStatStatDetail = 21;
    public static final int fError = 22; // setting an error field creates the error part
    public static final int fSeverity = 23;
    public static final int fNotifyAddress = 24; // configuirng this will turn ON notify
                                                    // note to configure, fill all NotifyField
    public static final int fNotifyPort = 25;
    public static final int fNotifyType = 26;
    public static final int fNotifyErrors = 27;
    public static final int fNotifyComplete = 28;
    /**
     * The three has-flag slots hold "1" or "0" and record whether the status, error and notify
     * parts exist. The part setters and setField keep these flags in step.
     */
    public static final int fHasStatus = 29;
    public static final int fHasError = 30;
    public static final int fHasNotify = 31;
    public static final int fProfileName = 32;
    /**
     * Loaded from the last two result-set columns. When copied from a JobInfo2 that lacks them,
     * they default to 0 and 50.
     */
    public static final int fNumOfRetry = 33;
    public static final int fRetryPriority = 34;

    //
    // The constructors
    public dbJobInfo( ) {
        // Every slot starts unset with a null value, so a bare object acts as an empty query until
        // setField or a setter marks slots.
        initFields(false);
    }

    /**
     * This builds an object from a result set (like all dbInfos must)
     *
     * @param ResultSet r - the data
     * @throws SQLException
     */
    public dbJobInfo( ResultSet r ) throws SQLException {
        // Slots are rebuilt before any setter runs, and each setter below marks the slot it fills.
        // The detail slots of the status, error and notify parts are filled only when their flag
        // column is true.
        initFields(false);
        // Column 2 holds the job id. The trim is applied only to a non-null string.
        String strjobid = r.getString(2);
        if (strjobid != null)
            setID(new JobID(strjobid.trim())); /*
                                                * database pads the string w/ blanks so
                                                * need to do a trim().
                                                */
        else
            setID(new JobID(strjobid));

        String strbatchid = r.getString(3);
        if (strbatchid != null)
            setBatchID(new JobID(strbatchid.trim())); /*
                                                        * database pads the string w/
                                                        * blanks so need to do a
                                                        * trim().
                                                        */
        else
            setBatchID(new JobID(strbatchid));

        // The string columns go straight through their setters, so a SQL NULL becomes a null
        // member and a null slot value, and the slot is still marked.
        setService(r.getString(4));
        setProvider(r.getString(7));
        setPreferredProvider(r.getString(8));
        setConsumer(r.getString(9));
        setUser(r.getString(10));
        setName(r.getString(11));
        // Priority passes through setPriority, so a stored value outside 0 to 100 is clamped on
        // load: 150 becomes 100.
        setPriority(r.getInt(5));
        setState(r.getInt(6));
        // getBoolean returns false for SQL NULL, so a missing flag loads as false.
        setIgnoreResults(r.getBoolean(12));

        // A stored -1 is the sentinel the time setters write for a missing date, so it turns back
        // into null here. Any other value is read as milliseconds since the epoch: 1000 gives a
        // Date one second after it.
        if (r.getLong(15) == -1) { // stateTime
            setStateTime(null);
        } else {
            setStateTime(new Date(r.getLong(15)));
        }

        // setSubmitTime replaces null with the current time, so a -1 submit time loads as the
        // moment of loading rather than as null.
        if (r.getLong(14) == -1) { // submitTime
            setSubmitTime(null);
        } else {
            setSubmitTime(new Date(r.getLong(14)));
        }

        if (r.getLong(13) == -1) { // startTime
            setStartTime(null);
        } else {
            setStartTime(new Date(r.getLong(13)));
        }

        if (r.getLong(16) == -1) { // completeTime
            setCompleteTime(null);
        } else {
            setCompleteTime(new Date(r.getLong(16)));
        }

        // Column 30 is the has-status flag. The six detail columns 17 to 22 are read only when it
        // is true; otherwise the part is cleared.
        if (r.getBoolean(30)) { // has status
            JobStatus js = new JobStatus(); // then this has a status
            // Percent done is read as a float and widened to double, matching the float text that
            // setPerCentDone writes.
            double d = r.getFloat(17);
            js.setPercentDone(d);
            js.setMillisecondsLeft(r.getLong(18));
            js.setItemsDone(r.getInt(19));
            js.setTotalItems(r.getInt(20));
            js.setStatusName(r.getString(21));
            js.setStatusDetail(r.getString(22));
            setJobStatus(js);
        } else {
            setJobStatus(null);
        }

        // Column 31 is the has-error flag. The description comes from column 23 and the severity
        // from column 24.
        if (r.getBoolean(31)) { // has error
            JobError je = new JobError(); // then this has a error
            je.iDescription = r.getString(23);
            je.setSeverity(r.getInt(24));
            setJobError(je);
        } else {
            setJobError(null);
        }

        // Column 32 is the has-notify flag. Address, port, type, the on-error flag and the
        // on-completion flag come from columns 25 to 29.
        if (r.getBoolean(32)) { // has notify
            NotifyInfo ni = new NotifyInfo();
            ni.iAddress = r.getString(25);
            ni.iPort = new SimpleInteger(r.getInt(26));
            ni.iType = new SimpleInteger(r.getInt(27));
            ni.iNotifyErrors = new SimpleBoolean(r.getBoolean(28));
            ni.iNotifyComplete = new SimpleBoolean(r.getBoolean(29));
            setNotify(ni);
        } else {
            setNotify(null);
        }

        // A null profile name becomes "", so the member is never null after a load.
        String strProfileName = r.getString(33);
        if (strProfileName != null) {
            setProfileName(strProfileName.trim()); 
        } else {
            setProfileName("");
        }

        // getInt returns 0 for SQL NULL, so a missing retry count or retry priority loads as 0.
        SimpleInteger numOfRetry = new SimpleInteger(r.getInt(34));
        setNumOfRetry(numOfRetry);

        SimpleInteger retryPriority = new SimpleInteger(r.getInt(35));
        setRetryPriority(retryPriority);
    }

    /**
     * Builds a dbJobInfo that copies the supplied jobInfo.
     *
     * @param JobInfo j
     */
    public dbJobInfo( JobInfo j ) {
        // Slots start unset before copy(j) fills the members. Unlike the two-argument form, this
        // constructor does not itself mark any slot from the copied values.
        initFields(false);
        copy(j);
    }

    /**
     * This builds all the data from the supplied JobInfo object. When the parameter
     * is false only the fields that are set in the JobInfo are marked as set, so
     * existing values can be updated without touching the non-set fields.
     *
     * @param j JobInfo
     * @param boolean b - yes no
     */
    public dbJobInfo( JobInfo j, boolean setFieldValues ) {
        // clone from ALL params
        copy(j);
        // initialie isSet to false;
        initFields(false);
        //
        // now let's repect which ones were set and which ichs were not
        // allows updates of existing array values
        //
        if (iID != null)
            _field[fJobID].setValue(iID.toString());
        else if (setFieldValues)
                _field[fJobID].setValue(null);

        // copy(j) ran before initFields, so every slot is rebuilt from scratch after the members
        // are filled. Each member follows one pattern. A non-null member is written to its slot
        // and marked. A null member gets a default only when setFieldValues is true. Otherwise its
        // slot stays unset, so an update leaves that column alone. The job id above follows the
        // same pattern.
        if (iBatchID != null)
            _field[fBatchID].setValue(iBatchID.toString());
        else if (setFieldValues)
                _field[fBatchID].setValue(null);

        if (iService != null)
            _field[fService].setValue(iService);
        else if (setFieldValues)
                _field[fService].setValue(null);

        // The default for a missing priority is "-1", which lies outside the 0 to 100 range that
        // setPriority keeps.
        if (iPriority != null)
            _field[fPriority].setValue(getPriority() + "");
        else if (setFieldValues)
                _field[fPriority].setValue("-1");

        if (iState != null)
            _field[fState].setValue(iState.intValue() + "");
        else if (setFieldValues)
                _field[fState].setValue(null);

        if (iProvider != null)
            _field[fProvider].setValue(iProvider);
        else if (setFieldValues)
                _field[fProvider].setValue(null);

        if (iPreferredProvider != null) 
            _field[fPreferred].setValue(iPreferredProvider);
        else if (setFieldValues)
                _field[fPreferred].setValue(null);
        
        if (iConsumer != null)
            _field[fConsumer].setValue(iConsumer);
        else if (setFieldValues)
                _field[fConsumer].setValue(null);

        if (iUser != null)
            _field[fUser].setValue(iUser);
        else if (setFieldValues)
                _field[fUser].setValue(null);

        if (iName != null)
            _field[fJobName].setValue(iName);
        else if (setFieldValues)
                _field[fJobName].setValue(null);

        // A missing ignore-results value defaults to "1", meaning true.
        if (iIgnoreResults != null)
            _field[fIgnoreResults].setValue(iIgnoreResults.booleanValue() ? "1" : "0");
        else if (setFieldValues)
                _field[fIgnoreResults].setValue("1");

        if (iStartTime != null)
            _field[fStartTime].setValue(iStartTime.getTime() + "");
        else if (setFieldValues)
                _field[fStartTime].setValue("-1");

        // A missing submit time defaults to the current time in milliseconds. Start, state and
        // complete times default to the "-1" sentinel instead.
        if (iSubmitTime != null)
            _field[fSubmitTime].setValue(iSubmitTime.getTime() + "");
        else if (setFieldValues)
                _field[fSubmitTime].setValue((new Date()).getTime() + "");

        if (iStateTime != null)
            _field[fStateTime].setValue(iStateTime.getTime() + "");
        else if (setFieldValues)
                _field[fStateTime].setValue("-1");

        if (iCompleteTime != null)
            _field[fCompleteTime].setValue(iCompleteTime.getTime() + "");
        else if (setFieldValues)
                _field[fCompleteTime].setValue("-1");

        // With a status part present, the flag and all six detail slots are written. Percent done
        // is cast to float first, so 0.5 is stored as "0.5".
        if (iStatus != null) {
            _field[fHasStatus].setValue("1");
            _field[fStatPercent].setValue((float) iStatus.getPercentDone() + "");
            _field[fStatMSLeft].setValue(iStatus.getMilliseondsLeft() + "");
            _field[fStatItemsDone].setValue(iStatus.getItemsDone() + "");
            _field[fStatTotalItems].setValue(iStatus.getTotalItems() + "");
            _field[fStatStatusName].setValue(iStatus.getStatusName() + "");
            _field[fStatStatDetail].setValue(iStatus.getStatusDetail() + "");
        } else {
            // The flag is first written as "0". With setFieldValues it stays marked and the
            // details get neutral defaults. Without it, isSet is cleared again, so isFieldSet
            // reports the flag as unset while its value stays "0".
            _field[fHasStatus].setValue("0");
            if (setFieldValues) {
                _field[fStatPercent].setValue("0.0");
                _field[fStatMSLeft].setValue("0");
                _field[fStatItemsDone].setValue("0");
                _field[fStatTotalItems].setValue("0");
                _field[fStatStatusName].setValue("");
                _field[fStatStatDetail].setValue("");
            } else
                _field[fHasStatus].isSet = false;
        }

        // The error slot takes iErr.toString(), and the severity is stored as its decimal text.
        if (iErr != null) {
            _field[fHasError].setValue("1");
            _field[fError].setValue(iErr.toString());
            _field[fSeverity].setValue(iErr.getSeverity() + "");
        } else {
            _field[fHasError].setValue("0");
            if (setFieldValues) {
                _field[fError].setValue("");
                _field[fSeverity].setValue("-1");
            } else
                _field[fHasError].isSet = false;
        }

        // Both notify booleans are stored as "1" or "0", the same encoding setOnError and
        // setOnCompletion use.
        if (iNotify != null) {
            _field[fHasNotify].setValue("1");
            _field[fNotifyAddress].setValue(iNotify.getAddress());
            _field[fNotifyPort].setValue(iNotify.getPort() + "");
            _field[fNotifyType].setValue(iNotify.getType() + "");
            _field[fNotifyErrors].setValue(iNotify.notifyOnErrors() ? "1" : "0");
            _field[fNotifyComplete].setValue(iNotify.notifyOnCompletion() ? "1" : "0");
        } else {
            _field[fHasNotify].setValue("0");
            if (setFieldValues) {
                _field[fNotifyAddress].setValue("");
                _field[fNotifyPort].setValue("-1");
                _field[fNotifyType].setValue("-1");
                _field[fNotifyErrors].setValue("0");
                _field[fNotifyComplete].setValue("0");
            } else
                _field[fHasNotify].isSet = false;
        }

        // A null profile name is written as null only when setFieldValues is true; otherwise its
        // slot stays unset.
        if (iProfileName != null)
        {
        	_field[fProfileName].setValue(iProfileName.toString());
        }
        else if (setFieldValues)
        {
            _field[fProfileName].setValue(null);
        }
        
        // Retry values exist only on JobInfo2. A source of any other JobInfo type leaves both
        // slots unset, whatever setFieldValues is.
        if (j instanceof JobInfo2)
        {
            JobInfo2 j2 = (JobInfo2)j;
	        SimpleInteger numOfRetry = j2.getNumOfRetry();
	        if (numOfRetry != null)
	        {
	        	s_logger.info("setting NumOfRetry to " + Integer.toString(numOfRetry.intValue()));
	            _field[fNumOfRetry].setValue(Integer.toString(numOfRetry.intValue()));
	        }
	        else if (setFieldValues)
	        {
	        	s_logger.info("setting NumOfRetry to zero");
	            _field[fNumOfRetry].setValue("0");
	        }
     
	        SimpleInteger retryPriority = j2.getRetryPriority();
	        if (retryPriority != null)
	        {
	        	s_logger.info("setting RetryPriority to " + Integer.toString(retryPriority.intValue()));
	            _field[fRetryPriority].setValue(Integer.toString(retryPriority.intValue()));
	        }
	        else if (setFieldValues)
	        {
	        	s_logger.info("setting RetryPriority to default");
	            // The default retry priority is 50. The default retry count above is 0.
	            _field[fRetryPriority].setValue("50");
	        }
        }
        
    }

    /**
     * Builds the parameter list from the whole slot array. The boolean is passed through
     * unchanged.
     */
    @Override
    public Vector makeSQLParameters( boolean b ) {
        return dbUtils.mkSQLParams(_field, b);
    }

    @Override
    public void fillStatement( DBStatement p, boolean b ) throws SQLException {
        // Hands the slot array and its length to dbUtils, which fills the statement. The boolean
        // is passed through unchanged.
        dbUtils.doFillStatement(_field, _numFields, p, b);
    }

    @Override
    public DMSBase getBase( ) {
        // Builds a plain JobInfo2 that holds the same member references. The status, error,
        // notify, id and date objects are shared, not copied, so a change made through either
        // object shows in both. The slot array is not carried over.
        JobInfo2 ji = new JobInfo2();

        ji.iID = iID;
        ji.iBatchID = iBatchID;
        ji.iService = iService;
        ji.iPriority = iPriority;
        ji.iState = iState;
        ji.iProvider = iProvider;
        ji.iPreferredProvider = iPreferredProvider;
        ji.iConsumer = iConsumer;
        ji.iUser = iUser;
        ji.iName = iName;
        ji.iIgnoreResults = iIgnoreResults;
        ji.iStartTime = iStartTime;
        ji.iSubmitTime = iSubmitTime;
        ji.iStateTime = iStateTime;
        ji.iCompleteTime = iCompleteTime;
        ji.iStatus = iStatus;
        ji.iErr = iErr;
        ji.iNotify = iNotify;
        ji.iProfileName = iProfileName;
        ji.setNumOfRetry(numOfRetry);
        ji.setRetryPriority(retryPriority);

        return ji;
    }

    /**
     * Appends the record number, the job id and the job's values to the text area.
     */
    @Override
    public void showYourself( ResultSet r, JTextArea jt ) {
        // Column 1 supplies the record number. If reading it throws SQLException, the exception is
        // swallowed and nothing is appended.
        try {
            jt.append(r.getInt(1) + "  " + getID().toString() + "  " + toString()
                    + "\n");
        } catch (SQLException e) {
        }
    }

    /**
     * access methods to get members of the query
     */
    @Override
    public String getFieldName( int idx ) {
        // idx must lie in 0 to 34; any other index throws ArrayIndexOutOfBoundsException.
        return _field[idx].name;
    }

    @Override
    public String getFieldValue( int idx, boolean b ) {
        // dbUtils reads the value from the slot array. The boolean is passed through unchanged.
        return dbUtils.doGetFieldValue(_field, idx, b);
    }

    @Override
    public boolean isFieldSet( int idx ) {
        // Returns only the mark, so a slot can be set with a null value or unset with a leftover
        // value.
        return _field[idx].isSet;
    }

    /**
     * set the value of a particular field
     */
    @Override
    public void setField( String name, String value ) {
        // Searches linearly for an exact, case-sensitive name, and the first match wins. An
        // unknown name changes nothing. For example, ("iPriority", "7") lands in slot 4.
        for (int i = 0; i < _numFields; i++) {
            if (_field[i].name.equals(name)) {
                setField(i, value);
                return;
            }
        }
    }

    /**
     * set the value of a particular field
     */
    @Override
    public void setField( int idx, String value ) {
        // The raw text is stored and marked before the switch, so the slot keeps it even when a
        // case converts or replaces the member. If a parse below throws, the slot is already
        // updated but the member is unchanged.
        _field[idx].isSet = true;
        _field[idx].value = value;
        // Each case mirrors the text into its member. A status, error or notify detail creates its
        // part on first use and sets that part's has-flag to "1". Slot 0 has no case.
        switch (idx)
        {
        // The description is taken as the raw text, so the member and the slot hold the same
        // string.
        case fError:
            if (iErr == null) {
                iErr = new JobError();
                _field[fHasError].value = "1";
                _field[fHasError].isSet = true;
            }
            iErr.iDescription = value;
            break;
        // Only "1" and "0" have an effect. "1" creates the part if it is absent and "0" drops it.
        // Any other text is stored but leaves the part as it was. The two other flag cases below
        // work the same way.
        case fHasError:
            if (value.equals("1") && (iErr == null)) {
                iErr = new JobError();
            } else if (value.equals("0")) {
                iErr = null;
            }
            _field[idx].value = value;
            break;
        case fHasNotify:
            if (value.equals("1") && (iNotify == null)) {
                iNotify = new NotifyInfo();
            } else if (value.equals("0")) {
                iNotify = null;
            }
            _field[idx].value = value;
            break;
        case fHasStatus:
            if (value.equals("1") && (iStatus == null)) {
                iStatus = new JobStatus();
            } else if (value.equals("0")) {
                iStatus = null;
            }
            _field[idx].value = value;
            break;
        // Any text, including null, is wrapped in a new JobID without trimming.
        case fBatchID:
            iBatchID = new JobID(value);
            break;
        // Null or "-1" clears the date. Other text is parsed as milliseconds, so "1000" gives a
        // Date one second after the epoch. Non-numeric text throws NumberFormatException. The
        // start and state time cases work the same way.
        case fCompleteTime:
            if ((value == null) || (value.equals("-1")))
                iCompleteTime = null;
            else {
                Long l = new Long(value);
                iCompleteTime = new Date(l.longValue());
            }
            break;
        case fConsumer:
            iConsumer = value;
            break;
        case fJobName:
            iName = value;
            break;
        // Only the exact text "1" counts as true; "0", "true" and "yes" all give false.
        case fIgnoreResults: {
            boolean b = false;
            if (value.equals("1"))
                b = true;
            iIgnoreResults = new SimpleBoolean(b);
        }
            break;
        case fJobID:
            iID = new JobID(value);
            break;
        case fNotifyAddress:
            if (iNotify == null) {
                iNotify = new NotifyInfo();
                _field[fHasNotify].value = "1";
                _field[fHasNotify].isSet = true;
            }
            // A null address is kept as "" in the member, while the slot keeps the null stored
            // above.
            iNotify.iAddress = value;
            if (value == null)
                iNotify.iAddress = "";
            break;
        // As with ignore-results, only "1" turns the flag on.
        case fNotifyComplete:
            if (iNotify == null) {
                iNotify = new NotifyInfo();
                _field[fHasNotify].value = "1";
                _field[fHasNotify].isSet = true;
            }
            iNotify.setNotifyOnCompletion((value.equals("1")) ? true : false);
            break;
        case fNotifyErrors:
            if (iNotify == null) {
                iNotify = new NotifyInfo();
                _field[fHasNotify].value = "1";
                _field[fHasNotify].isSet = true;
            }
            iNotify.setNotifyOnErrors((value.equals("1")) ? true : false);
            break;
        case fNotifyPort: {
            if (iNotify == null) {
                iNotify = new NotifyInfo();
                _field[fHasNotify].value = "1";
                _field[fHasNotify].isSet = true;
            }
            // The port text must parse as an int, otherwise Integer throws NumberFormatException
            // before the member changes.
            Integer i = new Integer(value);
            iNotify.iPort = new SimpleInteger(i);
        }
            break;
        case fNotifyType:
            if (iNotify == null) {
                iNotify = new NotifyInfo();
                _field[fHasNotify].value = "1";
                _field[fHasNotify].isSet = true;
            }
            Integer i = new Integer(value);
            iNotify.iType = new SimpleInteger(i);
            break;
        case fPreferred:
            iPreferredProvider = value;
            break;
        // Unlike setPriority, this case stores the parsed number as given, with no 0 to 100 clamp.
        case fPriority:
            iPriority = new SimpleInteger(Integer.parseInt(value));
            break;
        case fProvider:
            iProvider = value;
            break;
        case fService:
            iService = value;
            break;
        // Creates the error part if needed. The severity text must be an integer.
        case fSeverity: {
            if (iErr == null) {
                iErr = new JobError();
                _field[fHasError].value = "1";
                _field[fHasError].isSet = true;
            }
            Integer j = new Integer(value);
            iErr.setSeverity(j.intValue());
        }
            break;
        case fStartTime:
            if ((value == null) || (value.equals("-1")))
                iStartTime = null;
            else {
                Long l = new Long(value);
                iStartTime = new Date(l.longValue());
            }
            break;
        case fState:
            iState = new SimpleInteger(Integer.parseInt(value));
            break;
        case fStateTime:
            if ((value == null) || (value.equals("-1")))
                iStateTime = null;
            else {
                Long l = new Long(value);
                iStateTime = new Date(l.longValue());
            }
            break;
        case fStatItemsDone: {
            if (iStatus == null) {
                iStatus = new JobStatus();
                _field[fHasStatus].value = "1";
                _field[fHasStatus].isSet = true;
            }
            Integer j = new Integer(value);
            iStatus.setItemsDone(j);
        }
            break;
        case fStatMSLeft: {
            if (iStatus == null) {
                iStatus = new JobStatus();
                _field[fHasStatus].value = "1";
                _field[fHasStatus].isSet = true;
            }
            Integer j = new Integer(value);
            iStatus.setMillisecondsLeft(j.intValue());
        }
            break;
        // The text is parsed as a float and widened to double, the same precision the other paths
        // store.
        case fStatPercent: {
            if (iStatus == null) {
                iStatus = new JobStatus();
                _field[fHasStatus].value = "1";
                _field[fHasStatus].isSet = true;
            }
            Float f = new Float(value);
            double d = f.floatValue();
            iStatus.setPercentDone(d);
        }
            break;
        case fStatStatDetail:
            if (iStatus == null) {
                iStatus = new JobStatus();
                _field[fHasStatus].value = "1";
                _field[fHasStatus].isSet = true;
            }
            iStatus.setStatusDetail(value);
            break;
        case fStatStatusName:
            if (iStatus == null) {
                iStatus = new JobStatus();
                _field[fHasStatus].value = "1";
                _field[fHasStatus].isSet = true;
            }
            iStatus.setStatusName(value);
            break;
        case fStatTotalItems: {
            if (iStatus == null) {
                iStatus = new JobStatus();
                _field[fHasStatus].value = "1";
                _field[fHasStatus].isSet = true;
            }
            Integer k = new Integer(value);
            iStatus.setTotalItems(k);
        }
            break;
        // Unlike the other time slots, null or "-1" gives the current time here rather than null.
        // This matches setSubmitTime.
        case fSubmitTime:
            if ((value == null) || (value.equals("-1")))
                iSubmitTime = new Date();
            else {
                Long l = new Long(value);
                iSubmitTime = new Date(l.longValue());
            }
            break;
        case fUser:
            iUser = value;
            break;
        case fProfileName:
        	iProfileName = value;
        	break;
        
        // Both retry cases go through the inherited setters. Non-numeric text throws
        // NumberFormatException.
        case fNumOfRetry:
        	setNumOfRetry(new SimpleInteger(Integer.parseInt(value)));
        	break;
        	
        case fRetryPriority:
        	setRetryPriority(new SimpleInteger(Integer.parseInt(value)));
        	break;
        }
    }

    /**
     * setter methods; these keep the field array in step with the values and
     * handle NULLs
     */
    public void setID( JobID id ) {
        // id must be non-null, because toString is called on it first. The simple setters below
        // all follow this pattern: update the member and its slot together, then mark the slot.
        _field[fJobID].value = id.toString();
        iID = id;
        _field[fJobID].isSet = true;
    }

    public void setBatchID( JobID id ) {
        _field[fBatchID].value = id.toString();
        iBatchID = id;
        _field[fBatchID].isSet = true;
    }

    public void setService( String name ) {
        _field[fService].value = name;
        iService = name;
        _field[fService].isSet = true;
    }

    /**
     * Clamps to 0 to 100 before storing: -5 becomes 0, 250 becomes 100, and 40 stays 40.
     */
    public void setPriority( int p ) {
        if (p < 0)
            p = 0;
        else
            if (p > 100)
                p = 100;
        iPriority = new SimpleInteger(p);
        _field[fPriority].value = p + "";
        _field[fPriority].isSet = true;
    }

    public void setProvider( String name ) {
        _field[fProvider].value = name;
        iProvider = name;
        _field[fProvider].isSet = true;
    }

    public void setPreferredProvider( String name ) {
        _field[fPreferred].value = name;
        iPreferredProvider = name;
        _field[fPreferred].isSet = true;
    }

    public void setConsumer( String name ) {
        _field[fConsumer].value = name;
        iConsumer = name;
        _field[fConsumer].isSet = true;
    }

    public void setUser( String user ) {
        _field[fUser].value = user;
        iUser = user;
        _field[fUser].isSet = true;
    }

    public void setName( String name ) {
        _field[fJobName].value = name;
        iName = name;
        _field[fJobName].isSet = true;
    }

    public void setState( int s ) {
        _field[fState].value = s + "";
        iState = new SimpleInteger(s);
        _field[fState].isSet = true;
    }

    public void setIgnoreResults( boolean b ) {
        _field[fIgnoreResults].value = (b ? "1" : "0");
        iIgnoreResults = new SimpleBoolean(b);
        _field[fIgnoreResults].isSet = true;
    }

    /**
     * A null date is stored as "-1", the sentinel that the row constructor and setField turn back
     * into null. setStateTime and setCompleteTime do the same.
     */
    public void setStartTime( Date d ) {
        iStartTime = d;
        if (d != null)
            _field[fStartTime].value = d.getTime() + "";
        else
            _field[fStartTime].value = "-1";
        _field[fStartTime].isSet = true;
    }

    /**
     * Null becomes the current time, so the submit slot always holds a real time in milliseconds.
     */
    public void setSubmitTime( Date d ) {
        if (d != null)
            iSubmitTime = d;
        else {
            iSubmitTime = new Date();
        }
        _field[fSubmitTime].value = iSubmitTime.getTime() + "";
        _field[fSubmitTime].isSet = true;
    }

    public void setStateTime( Date d ) {
        iStateTime = d;
        if (d != null)
            _field[fStateTime].value = d.getTime() + "";
        else
            _field[fStateTime].value = "-1";
        _field[fStateTime].isSet = true;
    }

    public void setCompleteTime( Date d ) {
        iCompleteTime = d;
        if (d != null)
            _field[fCompleteTime].value = d.getTime() + "";
        else
            _field[fCompleteTime].value = "-1";
        _field[fCompleteTime].isSet = true;
    }

    //
    // The ones that use secondary classes change this all at once to keep things
    // tidy
    //
    public void setJobStatus( JobStatus j ) {
        // The member is assigned first, so each detail setter below finds iStatus non-null. Each
        // setter writes its value back into j itself and marks its own slot.
        iStatus = j;
        if (iStatus != null) {
            // from here we manage the status part to be
            _field[fHasStatus].value = "1"; // yes this thing has a status
            setPerCentDone(j.getPercentDone());
            // The milliseconds-left value is cast to int before it is stored.
            setMillisecondsLeft((int) j.getMilliseondsLeft());
            setItemsDone(j.getItemsDone());
            setTotalItems(j.getTotalItems());
            setStatusName(j.getStatusName());
            setStatusDetail(j.getStatusDetail());
        } else {
            // Clearing the part changes only the flag. The detail slots keep whatever values and
            // marks they had.
            _field[fHasStatus].value = "0"; // this thing does not have a status
        }
        _field[fHasStatus].isSet = true;
    }

    /**
     * Creates the status part if it is missing, so the status detail setters can be called in any
     * order.
     */
    public void setPerCentDone( double d ) {
        if (iStatus == null) {
            // from here we manage the status part to be
            iStatus = new JobStatus();
            _field[fHasStatus].value = "1"; // yes this thing has a status after all
            _field[fHasStatus].isSet = true;
        }
        iStatus.setPercentDone(d);
        // Stores the float form of d, the same text the two-argument constructor writes and the
        // row constructor reads back with getFloat.
        _field[fStatPercent].value = (float) d + "";
        _field[fStatPercent].isSet = true;
    }

    public void setMillisecondsLeft( int i ) {
        if (iStatus == null) {
            // from here we manage the status part to be
            iStatus = new JobStatus();
            _field[fHasStatus].value = "1"; // yes this thing has a status after all
            _field[fHasStatus].isSet = true;
        }
        iStatus.setMillisecondsLeft(i);
        _field[fStatMSLeft].value = i + "";
        _field[fStatMSLeft].isSet = true;
    }

    public void setItemsDone( int i ) {
        if (iStatus == null) {
            // from here we manage the status part to be
            iStatus = new JobStatus();
            _field[fHasStatus].value = "1"; // yes this thing has a status after all
            _field[fHasStatus].isSet = true;
        }
        iStatus.setItemsDone(i);
        _field[fStatItemsDone].value = i + "";
        _field[fStatItemsDone].isSet = true;
    }

    public void setTotalItems( int i ) {
        if (iStatus == null) {
            // from here we manage the status part to be
            iStatus = new JobStatus();
            _field[fHasStatus].value = "1"; // yes this thing has a status after all
            _field[fHasStatus].isSet = true;
        }
        iStatus.setTotalItems(i);
        _field[fStatTotalItems].value = i + "";
        _field[fStatTotalItems].isSet = true;
    }

    public void setStatusName( String name ) {
        if (iStatus == null) {
            // from here we manage the status part to be
            iStatus = new JobStatus();
            _field[fHasStatus].value = "1"; // yes this thing has a status after all
            _field[fHasStatus].isSet = true;
        }
        iStatus.setStatusName(name);
        _field[fStatStatusName].value = name;
        _field[fStatStatusName].isSet = true;
    }

    public void setStatusDetail( String d ) {
        if (iStatus == null) {
            // from here we manage the status part to be
            iStatus = new JobStatus();
            _field[fHasStatus].value = "1"; // yes this thing has a status after all
            _field[fHasStatus].isSet = true;
        }
        iStatus.setStatusDetail(d);
        _field[fStatStatDetail].value = d;
        _field[fStatStatDetail].isSet = true;
    }

    /**
     * Follows the same scheme as setJobStatus: assign the member, then route each value through
     * its own setter so every slot is marked.
     */
    public void setJobError( JobError err ) {
        iErr = err;
        if (iErr != null) {
            _field[fHasError].value = "1";
            // Because iErr is err at this point, setError also writes err.toString() into err's
            // own iDescription.
            setError(err.toString());
            setSeverity(err.getSeverity());
        } else {
            // A null error changes only the flag; the description and severity slots keep their
            // old contents.
            _field[fHasError].value = "0";
        }
        _field[fHasError].isSet = true;
    }

    /**
     * Creates the error part if it is missing. The description member and the slot always hold the
     * same string afterwards.
     */
    public void setError( String err ) {
        if (iErr == null) {
            iErr = new JobError();
            _field[fHasError].value = "1";
            _field[fHasError].isSet = true;
        }
        iErr.iDescription = err;
        _field[fError].value = err;
        _field[fError].isSet = true;
    }

    public void setSeverity( int sev ) {
        if (iErr == null) {
            iErr = new JobError();
            _field[fHasError].value = "1";
            _field[fHasError].isSet = true;
        }
        iErr.setSeverity(sev);
        _field[fSeverity].value = sev + "";
        _field[fSeverity].isSet = true;
    }

    /**
     * The part is assigned first, so each value read from notify goes back through its setter into
     * the same object and marks its slot.
     */
    public void setNotify( NotifyInfo notify ) {
        iNotify = notify;
        if (iNotify != null) {
            _field[fHasNotify].value = "1";
            setAddress(iNotify.getAddress());
            setPort(iNotify.getPort());
            setType(iNotify.getType());
            setOnError(iNotify.notifyOnErrors());
            setOnCompletion(iNotify.notifyOnCompletion());
        } else {
            _field[fHasNotify].value = "0";
        }
        _field[fHasNotify].isSet = true;
    }
    
    public void setProfileName( String profileName ) {
        _field[fProfileName].value = profileName;
        iProfileName = profileName;
        _field[fProfileName].isSet = true;
    }

    /**
     * Creates the notify part if it is missing. Unlike setField, a null address is kept as null in
     * both the member and the slot.
     */
    public void setAddress( String addr ) {
        if (iNotify == null) {
            iNotify = new NotifyInfo();
            // from here we manage the notify iPart to be
            _field[fHasNotify].value = "1"; // yes this thing has a notify iPart after
                                            // all
            _field[fHasNotify].isSet = true;
        }
        iNotify.iAddress = addr;
        _field[fNotifyAddress].value = addr;
        _field[fNotifyAddress].isSet = true;
    }

    public void setPort( int port ) {
        if (iNotify == null) {
            iNotify = new NotifyInfo();
            // from here we manage the notify iPart to be
            _field[fHasNotify].value = "1"; // yes this thing has a notify iPart after
                                            // all
            _field[fHasNotify].isSet = true;
        }
        iNotify.iPort = new SimpleInteger(port);
        _field[fNotifyPort].value = port + "";
        _field[fNotifyPort].isSet = true;
    }

    public void setType( int type ) {
        if (iNotify == null) {
            iNotify = new NotifyInfo();
            // from here we manage the notify iPart to be
            _field[fHasNotify].value = "1"; // yes this thing has a notify iPart after
                                            // all
            _field[fHasNotify].isSet = true;
        }
        iNotify.iType = new SimpleInteger(type);
        _field[fNotifyType].value = type + "";
        _field[fNotifyType].isSet = true;
    }

    public void setOnError( boolean b ) {
        if (iNotify == null) {
            iNotify = new NotifyInfo();
            // from here we manage the notify iPart to be
            _field[fHasNotify].value = "1"; // yes this thing has a notify iPart after
                                            // all
            _field[fHasNotify].isSet = true;
        }
        iNotify.iNotifyErrors = new SimpleBoolean(b);
        _field[fNotifyErrors].value = (b ? "1" : "0");
        _field[fNotifyErrors].isSet = true;
    }

    public void setOnCompletion( boolean b ) {
        if (iNotify == null) {
            iNotify = new NotifyInfo();
            // from here we manage the notify iPart to be
            _field[fHasNotify].value = "1"; // yes this thing has a notify iPart after
                                            // all
            _field[fHasNotify].isSet = true;
        }
        iNotify.iNotifyComplete = new SimpleBoolean(b);
        _field[fNotifyComplete].value = (b ? "1" : "0");
        _field[fNotifyComplete].isSet = true;
    }

    @Override
    public String toString( ) {
        // Builds comma-separated name,value pairs in a fixed order, and a null member prints as
        // "null". showYourself appends this text after the record number and job id.
        String s = "iID," + iID + ",iBatchID,";
        if (iBatchID == null)
            s += "null";
        else
            s += iBatchID.toString();

        // iPriority is joined directly, so it prints through its own toString, or as "null".
        s += ",iService," + iService + ",iPriority," + iPriority + ",iState,";
        if (iState == null)
            s += "null";
        else
            s += iState.intValue();

        s += ",iProvider," + iProvider + ",iPreferredProvider," + iPreferredProvider + ",iConsumer," + iConsumer + ",iName," + iName + ",iIgnoreResults,";
        if (iIgnoreResults == null)
            s += "null,iStartTime,";
        else
            s += (iIgnoreResults.booleanValue() ? 1 : 0) + ",iStartTime,";

        if (iStartTime == null)
            s += "null,iSubmitTime,";
        else
            s += iStartTime.getTime() + ",iSubmitTime,";

        if (iSubmitTime == null)
            s += "null,iStateTime,";
        else
            s += iSubmitTime.getTime() + ",iStateTime,";

        if (iStateTime == null)
            s += "null,iCompleteTime,";
        else
            s += iStateTime.getTime() + ",iCompleteTime,";

        if (iCompleteTime == null)
            s += "null";
        else
            s += iCompleteTime.getTime();

        // An absent part still prints its names, with empty values, so the output follows the same
        // name sequence in both cases. The three part flags are appended last, after all the part
        // details.
        String hasStatus = ",iStatus,0"; // default
        String status = ",iPercentDone,,iMillisecondsLeft,,iItemsDone,,iTotalItems,,iStatusName,,iStatusDetail,";
        if (iStatus != null) {
            status = ",iPercentDone," + iStatus.getPercentDone()
                    + ",iMillisecondsLeft,"
                    + iStatus.getMilliseondsLeft() + ",iItemsDone,"
                    + iStatus.getItemsDone() + ",iTotalItems,"
                    + iStatus.getTotalItems() + ",iStatusName,"
                    + iStatus.getStatusName() + ",iStatusDetail,"
                    + iStatus.getStatusDetail();
            hasStatus = ",iStatus,1";
        }

        String hasErr = ",iErr,0"; // default
        String err = ",iDescription,iSeverity,";
        if (iErr != null) {
            err = ",iDescription," + iErr.toString() + ",iSeverity," + iErr.getSeverity();
            hasErr = ",iErr,1";
        }

        String hasNotify = ",iNotify,0"; // default
        String notify = ",iAddress,,iPort,,iType,,iNotifyErrors,,iNotifyComplete,";
        if (iNotify != null) {
            notify = ",iAddress," + iNotify.getAddress() + ",iPort," + iNotify.getPort()
                    + ",iType," + iNotify.getType() + ",iNotifyErrors,"
                    + (iNotify.notifyOnErrors() ? 1 : 0) + ",iNotifyComplete,"
                    + (iNotify.notifyOnCompletion() ? "1" : "0");
            hasNotify = ",iNotify,1";
        }
        // Order of the tail: status details, error details, notify details, then the status, error
        // and notify flags.
        s += status + err + notify + hasStatus + hasErr + hasNotify;
        return s;
    }

    @Override
    public void markAllFields( boolean b ) {
        // Only the marks change and every value stays. After markAllFields(true), even slots still
        // holding null take part.
        for (int i = 0; i < _numFields; i++) {
            _field[i].isSet = b;
        }
    }

    /**
     * init all the internal field structures, which is used by the clear fields methods
     */
    private void initFields( boolean b ) {
        // Creates a fresh dbField for every slot, discarding old values and marks. Each slot
        // starts with type code 1 and the given mark.
        for (int i = 0; i < _numFields; i++) {
            _field[i] = new dbField(kFieldNames[i], 1);
            _field[i].isSet = b;
            _field[i].value = null;
        }
        // now set the column types of the fields that differ from the default
        _field[0].type = 3;
        // The assignments below override the default code for groups of slots. Job id, batch id
        // and profile name share code 0. The integer-valued columns and slot 0 share code 3. The
        // four times and milliseconds-left share code 4. Percent done has code 5. The six yes/no
        // columns have code 6. dbUtils receives these codes through the slot array.
        _field[fJobID].type = 0;

        _field[fBatchID].type = 0;
        _field[fState].type = 3;
        _field[fPriority].type = 3;
        _field[fSeverity].type = 3;
        _field[fNotifyPort].type = 3;
        _field[fNotifyType].type = 3;
        _field[fStatItemsDone].type = 3;
        _field[fStatTotalItems].type = 3;
        _field[fStateTime].type = 4;
        _field[fStartTime].type = 4;
        _field[fCompleteTime].type = 4;
        _field[fSubmitTime].type = 4;
        _field[fStatMSLeft].type = 4;
        _field[fStatPercent].type = 5;
        _field[fNotifyErrors].type = 6;
        _field[fIgnoreResults].type = 6;
        _field[fNotifyComplete].type = 6;
        _field[fHasStatus].type = 6;
        _field[fHasError].type = 6;
        _field[fHasNotify].type = 6;
        _field[fProfileName].type = 0;
        _field[fNumOfRetry].type = 3;
        _field[fRetryPriority].type = 3;
    }
}
