/*
 * Round-trips objects through XMLSerializer and XMLParser: a job with markup characters in its ID,
 * a Date, a nested status, a SimpleInteger and null fields; a service with a Vector of parameter
 * types, one with a null constraint; and a profile with a HashMap of format descriptors. The
 * second test checks that null input, text that is not XML and an element naming java.lang.String
 * all raise BadDMSXMLException.
 */
package com.dratetro.dms.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class XMLRoundTripTest
{
    @Test
    void objectWithNestedObjectDateVectorAndNullComesBackFieldByField() throws Exception
    {
        JobInfo2 job = new JobInfo2();
        // The ID holds each of < > & ' and ", so escaping is checked both when writing and when
        // reading.
        job.iID = new JobID( "J<1>&'\"" );
        job.iSubmitTime = new Date( 1234567890123L );
        job.iStatus = new JobStatus();
        job.iStatus.setPercentDone( 0.25 );
        job.iStatus.setStatusName( "running" );
        job.numOfRetry = new SimpleInteger( 3 );
        assertNull( job.iUser );

        // The second XMLSerializer argument is true here and false below, and both forms must
        // parse back.
        JobInfo2 back = (JobInfo2) new XMLParser( new XMLSerializer( job, true ).toString() ).getObject();
        assertEquals( "J<1>&'\"", back.iID.iID );
        assertEquals( 1234567890123L, back.iSubmitTime.getTime() );
        assertEquals( 0.25, back.iStatus.getPercentDone() );
        assertEquals( "running", back.iStatus.getStatusName() );
        assertEquals( 3, back.numOfRetry.intValue() );
        // The fields left null, iUser and iErr, must come back as null rather than empty.
        assertNull( back.iUser );
        assertNull( back.iErr );

        ServiceInfo si = new ServiceInfo();
        si.iName = "transcode";
        si.iRequiredParameterTypes = new Vector<ParameterType>();
        si.iRequiredParameterTypes.add( new ParameterType( "Resolution", "String", "Size", null ) );
        si.iRequiredParameterTypes.add( new ParameterType( "Bitrate", "Integer", "Rate", "Range" ) );
        ServiceInfo sb = (ServiceInfo) new XMLParser( new XMLSerializer( si, false ).toString() ).getObject();
        assertEquals( 2, sb.iRequiredParameterTypes.size() );
        assertEquals( "Resolution", sb.iRequiredParameterTypes.get( 0 ).getType() );
        // A null constructor argument comes back as null.
        assertNull( sb.iRequiredParameterTypes.get( 0 ).getConstraintClass() );
        assertEquals( "Range", sb.iRequiredParameterTypes.get( 1 ).getConstraintClass() );

        ProfileWithFD pfd = new ProfileWithFD();
        pfd.iProfile = new Profile();
        pfd.iFDMap = new HashMap<String, String>();
        pfd.iFDMap.put( "sub1", "fd-one" );
        ProfileWithFD pb = (ProfileWithFD) new XMLParser( new XMLSerializer( pfd, false ).toString() ).getObject();
        assertEquals( "fd-one", pb.getFDMap().get( "sub1" ) );
        assertEquals( 0, pb.getProfile().iParams.size() );
    }

    @Test
    void nullObjectOrTextAndForeignTextAreRefused()
    {
        assertThrows( BadDMSXMLException.class, () -> new XMLSerializer( null, false ) );
        assertThrows( BadDMSXMLException.class, () -> new XMLParser( null ) );
        assertThrows( BadDMSXMLException.class, () -> new XMLParser( "not xml" ) );
        // Well-formed XML is still refused when its element names java.lang.String.
        assertThrows( BadDMSXMLException.class, () -> new XMLParser( "<o c=\"java.lang.String\"/>" ) );
    }
}
