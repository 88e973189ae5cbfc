/*
 * Pairs a record id with the stored document and lets one record serve as a pattern to match, or
 * to update, another. MatchRec sends a pair of two JobInfo, two ServiceInfo or two ConnectionInfo
 * documents to the matching private method, and any other pair gives false. Each matcher treats a
 * null field in the pattern (and a zero priority for jobs) as a wildcard, and each set field must
 * equal this record's field. Only the job matcher honours doUpdate, copying set fields into this
 * record's document instead of comparing them. An exception inside a matcher gives false.
 */
package com.dratetro.dms.broker.storage;

import com.dratetro.dms.utils.ConnectionInfo;
import com.dratetro.dms.utils.DMSBase;
import com.dratetro.dms.utils.JobError;
import com.dratetro.dms.utils.JobID;
import com.dratetro.dms.utils.JobInfo;
import com.dratetro.dms.utils.JobStatus;
import com.dratetro.dms.utils.ServiceInfo;

  /**
   * Object to hold the data stored in a table.
   */
  public class BrokerStoreRecord
  {
    /**
     * Held as passed in, and MatchRec with doUpdate changes this object in place, so any other
     * holder of the document sees the changes.
     */
    private DMSBase theDoc;
    private int theID;

    /**
     * Private, so outside code can only build a record with an id and a document.
     */
    private BrokerStoreRecord()
    {

    }

    public BrokerStoreRecord( int id, DMSBase d )
    {
      theID = id;
      theDoc = d;
    }

    /** Get the record id for this record.
     * @return int: The record id.
     */
    public int GetRecID() { return theID; }

    /** Get the XML document for this record.
     * @return DMSBase: An object instance for this object's table.
     */
    public DMSBase GetXMLDoc() { return theDoc; }

    /** Compare the current object to a matching object and optionaly synchronise the data.
     * @param toMatch - BrokerStoreRecord: the record to compare to.
     * @param doUpdate - boolean: True - update this record with the contents of the matching object. False - don't update this record.
     * @return boolean: True - match, false not matched.
     */
    public boolean MatchRec(BrokerStoreRecord toMatch, boolean doUpdate)
    {
      // A record is matched only by a document of its own type, one of the three listed; any
      // other pair gives false.
      if( toMatch.GetXMLDoc() instanceof JobInfo && theDoc instanceof JobInfo)
      {
        return MatchJobInfo( toMatch, doUpdate );
      }
      else if(toMatch.GetXMLDoc() instanceof ServiceInfo && theDoc instanceof ServiceInfo)
      {
        return MatchServiceInfo( toMatch, doUpdate );
      }
      else if(toMatch.GetXMLDoc() instanceof ConnectionInfo && theDoc instanceof ConnectionInfo)
      {
        return MatchConnectionInfo( toMatch, doUpdate );
      }

      // Also reached when either document is null, because instanceof is false for null.
      return false;
    }

    /**
     * Goes through id, error, status, name, priority, provider, service and user in that order and
     * returns false at the first set field that differs. With doUpdate it never returns false
     * early, though an exception still gives false.
     */
    private boolean MatchJobInfo(BrokerStoreRecord match, boolean doUpdate)
    {
      String s = null;
      JobInfo j = (JobInfo)match.GetXMLDoc();
      try
      {
        JobID ji = j.getID();
        if( ji != null)
        {
          if(doUpdate)
            ((JobInfo)theDoc).setID(ji);
          else
          {
            s = ji.toString();
            // Ids are compared by their text, so two distinct JobID objects with the same string
            // match. If this record has no id, the call throws and the catch makes the result
            // false.
            if(!s.equals(((JobInfo)theDoc).getID().toString()))
              return false;
          }
        }
        JobError je = j.getJobError();
        if( je != null)
        {
          if(doUpdate)
            ((JobInfo)theDoc).setJobError(je);
          else
          {
            s = je.toString();
            if(!s.equals(((JobInfo)theDoc).getJobError().toString()))
              return false;
          }
        }
        JobStatus js = j.getJobStatus();
        if( j.getJobStatus() != null)
        {
          if(doUpdate)
            ((JobInfo)theDoc).setJobStatus(js);
          else
          {
            s = js.toString();
            if(!s.equals(((JobInfo)theDoc).getJobStatus().toString()))
              return false;
          }
        }
        s = j.getName();
        if(s != null){
          if(doUpdate)
            ((JobInfo)theDoc).setName(s);
          else
          {
            if(!s.equals(((JobInfo)theDoc).getName()))
              return false;
          }
        }
        int p = j.getPriority();
        // Zero means unset here, so a pattern can't demand priority 0. For example, pattern
        // priority 0 against record priority 5 passes, but pattern 3 against 5 fails.
        if(p != 0)
        {
          if(doUpdate)
            ((JobInfo)theDoc).setPriority(p);
          else
          {
            if(p != ((JobInfo)theDoc).getPriority())
              return false;
          }
        }
        s = j.getProvider();
        if(s != null){
          if(doUpdate)
            ((JobInfo)theDoc).setProvider(s);
          else
          {
            if(!s.equals(((JobInfo)theDoc).getProvider()))
              return false;
          }
        }
        s = j.getService();
        if(s != null){
          if(doUpdate)
            ((JobInfo)theDoc).setService(s);
          else
          {
            if(!s.equals(((JobInfo)theDoc).getService()))
              return false;
          }
        }

        // User is checked last, so it decides the result once every earlier field has passed; a
        // null pattern user always gives true.
        s = j.getUser();
        if( s == null)
          return true;
        else if(doUpdate)
        {
          ((JobInfo)theDoc).setUser(s);
          return true;
        }
        else
        {
          if(s.equals(((JobInfo)theDoc).getUser()))
            return true;
          else
            return false;
        }

      }catch(Exception e){}

      // Reached only through the catch, for example when a field set in the pattern is null in
      // this record and its toString is called.
      return false;
    }

    /**
     * Compares manufacturer, name, superclass and version and ignores doUpdate, so it never
     * changes this record.
     */
    private boolean MatchServiceInfo( BrokerStoreRecord match, boolean doUpdate )
    {
      ServiceInfo si = (ServiceInfo)match.GetXMLDoc();
      try{
        if( si.getManufacturer() != null){
          // The pattern's value calls equals, so a null field in this record gives false rather
          // than an exception.
          if(!si.getManufacturer().equals(((ServiceInfo)theDoc).getManufacturer()))
            return false;
        }
        if( si.getName() != null){
          if(!si.getName().equals(((ServiceInfo)theDoc).getName()))
            return false;
        }
        if( si.getSuperclass() != null){
          if(!si.getSuperclass().equals(((ServiceInfo)theDoc).getSuperclass()))
            return false;
        }
        if( si.getVersion() != null){
          if(!si.getVersion().equals(((ServiceInfo)theDoc).getVersion()))
            return false;
        }
        return true;

      }catch(Exception e){}

      return false;
    }

    private boolean MatchConnectionInfo(BrokerStoreRecord match, boolean doUpdate)
    {
      ConnectionInfo ci = (ConnectionInfo)match.GetXMLDoc();
      try{

        if( ci.getApplication() != null){
          if(!ci.getApplication().equals(((ConnectionInfo)theDoc).getApplication()))
            return false;
        }
        if( ci.getMachine() != null){
          if(!ci.getMachine().equals(((ConnectionInfo)theDoc).getMachine()))
            return false;
        }
        if( ci.getMachineIP() != null){
          if(!ci.getMachineIP().equals(((ConnectionInfo)theDoc).getMachineIP()))
            return false;
        }
        if( ci.getPassword() != null){
          if(!ci.getPassword().equals(((ConnectionInfo)theDoc).getPassword()))
            return false;
        }
        if( ci.getProvider() != null){
          if(!ci.getProvider().equals(((ConnectionInfo)theDoc).getProvider()))
            return false;
        }
        // Type is compared without a null check, so it is never a wildcard and must always agree.
        if(ci.getType() != ((ConnectionInfo)theDoc).getType())
          return false;
        if( ci.getUserName() != null){
          if(!ci.getUserName().equals(((ConnectionInfo)theDoc).getUserName()))
            return false;
        }
        return true;

      }catch(Exception e){}

      return false;
    }
  }
