-- The stored procedures that SQLBrokerStore calls, for HSQLDB. HSQLBrokerStore runs each
-- statement below (statements end at a line holding only "/") once its tables exist.
-- Job states (jobs.iState): 0 none, 1 queued, 2 processing, 3 completed, 4 failed, 5 cancelled,
-- 6 held (a batch sub-job waiting for its batch). Bit n of a state map stands for state n.
-- A list's entries in parameters are keyed iParentIndx = list iRec + table index * 2^24
-- (10 jobparameters, 11 jobresults, 12 profiles).
CREATE PROCEDURE spCountJobs(OUT total INTEGER)
  READS SQL DATA
  BEGIN ATOMIC
    SET total = (SELECT COUNT(*) FROM jobs);
  END
/
CREATE PROCEDURE spDeleteJob(IN p_jobID VARCHAR(255), OUT errorID INTEGER, OUT deleteRows INTEGER)
  MODIFIES SQL DATA
  BEGIN ATOMIC
    DELETE FROM parameters
      WHERE iParentIndx IN (SELECT iRec + 10 * 16777216 FROM jobparameters WHERE iJobID = p_jobID)
         OR iParentIndx IN (SELECT iRec + 11 * 16777216 FROM jobresults WHERE iJobID = p_jobID);
    DELETE FROM jobparameters WHERE iJobID = p_jobID;
    DELETE FROM jobresults WHERE iJobID = p_jobID;
    DELETE FROM jobs WHERE iID = p_jobID;
    GET DIAGNOSTICS deleteRows = ROW_COUNT;
    SET errorID = 0;
  END
/
CREATE PROCEDURE spPurgeJobs(IN p_stateMap INTEGER, IN p_serviceName VARCHAR(255), IN p_userName VARCHAR(255),
                             OUT errorID INTEGER, OUT errorTable INTEGER, OUT deleteRows INTEGER)
  MODIFIES SQL DATA
  BEGIN ATOMIC
    DECLARE n, e INTEGER;
    DECLARE deleted INTEGER DEFAULT 0;
    FOR SELECT iID AS jobID FROM jobs
          WHERE BITAND(p_stateMap, CAST(POWER(2, iState) AS INTEGER)) <> 0
            AND (p_serviceName IS NULL OR p_serviceName = '' OR iService = p_serviceName)
            AND (p_userName IS NULL OR p_userName = '' OR iUser = p_userName) DO
      CALL spDeleteJob(jobID, e, n);
      SET deleted = deleted + n;
    END FOR;
    SET deleteRows = deleted;
    SET errorID = 0;
    SET errorTable = 0;
  END
/
CREATE PROCEDURE spAutoPurgeJobs(IN p_stateMap INTEGER, IN p_jobCount INTEGER, OUT deleteRows INTEGER)
  MODIFIES SQL DATA
  BEGIN ATOMIC
    DECLARE n, e INTEGER;
    DECLARE deleted INTEGER DEFAULT 0;
    FOR SELECT j.iID AS jobID FROM jobs j
          WHERE BITAND(p_stateMap, CAST(POWER(2, j.iState) AS INTEGER)) <> 0
            AND (SELECT COUNT(*) FROM jobs k
                   WHERE BITAND(p_stateMap, CAST(POWER(2, k.iState) AS INTEGER)) <> 0
                     AND k.iRec > j.iRec) >= p_jobCount DO
      CALL spDeleteJob(jobID, e, n);
      SET deleted = deleted + n;
    END FOR;
    SET deleteRows = deleted;
  END
/
CREATE PROCEDURE spMoveBJobsToQueued(IN p_batchID VARCHAR(255), IN p_timeStamp BIGINT, OUT errorID INTEGER)
  MODIFIES SQL DATA
  BEGIN ATOMIC
    UPDATE jobs SET iState = 1, iStateTime = p_timeStamp WHERE iBatchID = p_batchID AND iState = 6;
    SET errorID = 0;
  END
/
CREATE PROCEDURE spCalculateBatchPercentageDone(IN p_batchID VARCHAR(255), IN p_subJobID VARCHAR(255),
                                                OUT total INTEGER, OUT completed INTEGER)
  READS SQL DATA
  BEGIN ATOMIC
    SET total = (SELECT COUNT(*) FROM jobs WHERE iBatchID = p_batchID);
    SET completed = (SELECT COUNT(*) FROM jobs
                       WHERE iBatchID = p_batchID AND (iState IN (3, 4, 5) OR iID = p_subJobID));
  END
/
CREATE PROCEDURE spSmallJobsList(IN p_state INTEGER, IN p_service VARCHAR(255), IN p_user VARCHAR(255),
                                 OUT jobCount INTEGER)
  READS SQL DATA
  DYNAMIC RESULT SETS 1
  BEGIN ATOMIC
    DECLARE c CURSOR WITH RETURN FOR
      SELECT * FROM jobs
        WHERE (p_state = 0 OR iState = p_state)
          AND (p_service IS NULL OR p_service = '' OR iService = p_service)
          AND (p_user IS NULL OR p_user = '' OR iUser = p_user)
        ORDER BY iRec;
    SET jobCount = (SELECT COUNT(*) FROM jobs
                      WHERE (p_state = 0 OR iState = p_state)
                        AND (p_service IS NULL OR p_service = '' OR iService = p_service)
                        AND (p_user IS NULL OR p_user = '' OR iUser = p_user));
    OPEN c;
  END
/
CREATE PROCEDURE spListRequests(IN p_serviceName VARCHAR(255), IN p_maxRows INTEGER)
  READS SQL DATA
  DYNAMIC RESULT SETS 1
  BEGIN ATOMIC
    DECLARE c CURSOR WITH RETURN FOR
      SELECT * FROM jobs WHERE iState = 1 AND iService = p_serviceName
        ORDER BY iPriority DESC, iSubmitTime ASC
        LIMIT p_maxRows;
    OPEN c;
  END
/
CREATE PROCEDURE spDeleteFormatDescriptor(IN p_profileId INTEGER, OUT deleteRows INTEGER)
  MODIFIES SQL DATA
  BEGIN ATOMIC
    DELETE FROM formatdescriptor
      WHERE parameterRowId IN (SELECT iRec FROM parameters WHERE iParentIndx = p_profileId + 12 * 16777216);
    GET DIAGNOSTICS deleteRows = ROW_COUNT;
  END
