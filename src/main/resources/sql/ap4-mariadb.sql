-- Sync server database schema for MariaDB 10.11 / MySQL (plainest working form).
--
-- Table and view names are lower case: LCConnection lower-cases every SQL text before it reaches
-- the driver, and MariaDB on Linux compares table names case-sensitively.
-- Dates are DATETIME(3) so the milliseconds written by the server read back unchanged
-- (surveys are compared by their ModifiedOn).
--
-- Load:   mariadb -h127.0.0.1 -uroot -e "CREATE DATABASE ap4 CHARACTER SET utf8mb4"
--         mariadb -h127.0.0.1 -uroot ap4 < src/main/resources/sql/ap4-mariadb.sql
--         mariadb -h127.0.0.1 -uroot ap4 < src/main/resources/sql/ap4-mariadb-firstlogin.sql

-- ---------------------------------------------------------------- clients, users, rights
CREATE TABLE ap4_clients (
  ClientId          INT AUTO_INCREMENT PRIMARY KEY,
  ClientName        VARCHAR(128) NOT NULL,
  CreatedOn         DATETIME(3) NULL,
  CreatedBy         INT NULL,
  StorageLimit      INT NULL,
  Status            INT NOT NULL DEFAULT 1,
  ModifiedOn        DATETIME(3) NULL,
  ModifiedBy        INT NULL,
  Licenses          INT NOT NULL DEFAULT 0,
  DeletedBy         INT NULL,
  DeletedOn         DATETIME(3) NULL,
  Purged            INT NULL,
  MaxFailedAttempts INT NULL,
  UNIQUE KEY ux_clients_name (ClientName)
);

CREATE TABLE ap4_users (
  UserId         INT AUTO_INCREMENT PRIMARY KEY,
  ClientId       INT NOT NULL,
  UserName       VARCHAR(128) NOT NULL,
  UserPassword   VARCHAR(128) NULL,
  AccessGroupId  INT NULL,
  QuestionId     INT NULL,
  Answer         VARCHAR(256) NULL,
  UserRights     INT NOT NULL DEFAULT 0,
  Status         INT NOT NULL DEFAULT 1,
  UserFirstName  VARCHAR(128) NULL,
  UserLastName   VARCHAR(128) NULL,
  WorkPhone      VARCHAR(64) NULL,
  HomePhone      VARCHAR(64) NULL,
  MobilePhone    VARCHAR(64) NULL,
  OtherPhone     VARCHAR(64) NULL,
  Fax            VARCHAR(64) NULL,
  Title          VARCHAR(128) NULL,
  Department     VARCHAR(128) NULL,
  Language       VARCHAR(64) NULL,
  Timezone       VARCHAR(64) NULL,
  DateFormat     VARCHAR(64) NULL,
  TimeFormat     VARCHAR(64) NULL,
  Address        VARCHAR(256) NULL,
  City           VARCHAR(128) NULL,
  State          VARCHAR(128) NULL,
  Zip            VARCHAR(32) NULL,
  Country        VARCHAR(128) NULL,
  CreatedOn      DATETIME(3) NULL,
  CreatedBy      INT NULL,
  ModifiedOn     DATETIME(3) NULL,
  ModifiedBy     INT NULL,
  DeletedBy      INT NULL,
  DeletedOn      DATETIME(3) NULL,
  Purged         INT NULL,
  FailedAttempts INT NOT NULL DEFAULT 0,
  UNIQUE KEY ux_users_name (UserName),
  KEY ix_users_client (ClientId)
);

CREATE TABLE ap4_usersproperties (
  Id            INT AUTO_INCREMENT PRIMARY KEY,
  UserId        INT NOT NULL,
  PropertyName  VARCHAR(128) NOT NULL,
  PropertyValue VARCHAR(1024) NULL,
  KEY ix_usersproperties_user (UserId)
);

CREATE TABLE ap4_accessgroups (
  GroupId   INT AUTO_INCREMENT PRIMARY KEY,
  GroupName VARCHAR(128) NOT NULL
);

CREATE TABLE ap4_users2accessgroups (
  UserId  INT NOT NULL,
  GroupId INT NOT NULL,
  PRIMARY KEY (UserId, GroupId)
);

-- RightholderType 0 = group, 1 = user (security/SecurityManager)
CREATE TABLE ap4_security (
  Id              INT AUTO_INCREMENT PRIMARY KEY,
  RightholderId   INT NOT NULL,
  RightholderType INT NOT NULL,
  ObjectType      INT NOT NULL,
  ObjectId        INT NOT NULL,
  Rights          INT NOT NULL DEFAULT 0,
  KEY ix_security_holder (RightholderId, RightholderType, ObjectType, ObjectId)
);

-- object lists offered by SecurityManager.getObjectIdsList
CREATE TABLE ap4_savedreports (
  ReportId   INT AUTO_INCREMENT PRIMARY KEY,
  ReportName VARCHAR(128) NOT NULL
);

CREATE TABLE ap4_reportfolders (
  FolderId   INT AUTO_INCREMENT PRIMARY KEY,
  FolderName VARCHAR(128) NOT NULL
);

CREATE TABLE ap4_dataassociation (
  AssociationId   INT AUTO_INCREMENT PRIMARY KEY,
  AssociationName VARCHAR(128) NOT NULL
);

CREATE TABLE ap4_dataviews (
  DataViewId   INT AUTO_INCREMENT PRIMARY KEY,
  DataViewName VARCHAR(128) NOT NULL
);

CREATE TABLE ap4_languages (
  LanguageId   INT AUTO_INCREMENT PRIMARY KEY,
  LanguageName VARCHAR(128) NOT NULL
);

-- dynamic profiles: AssociationType 1 = query association (ResponsesSql)
CREATE TABLE ap4_dataassociations (
  AssociationId   INT NOT NULL,
  AssociationType INT NOT NULL,
  QueryId         INT NULL,
  SurveyId        INT NULL,
  KEY ix_dataassociations_id (AssociationId)
);

CREATE TABLE ap4_querydata (
  QueryDataId INT AUTO_INCREMENT PRIMARY KEY,
  QueryId     INT NOT NULL,
  QueryData   LONGBLOB NULL,
  KEY ix_querydata_query (QueryId)
);

-- ---------------------------------------------------------------- devices, sessions, logs
CREATE TABLE ap4_devicesloginfo (
  DeviceId  VARCHAR(64) NOT NULL,
  UserId    INT NOT NULL,
  ClientId  INT NULL,
  LogOnTime DATETIME(3) NULL,
  PRIMARY KEY (DeviceId, UserId),
  KEY ix_devicesloginfo_client (ClientId)
);

-- device UINs handed out by ap4sp_InsertNewDeviceUin at login
CREATE TABLE ap4_deviceuin (
  Uin       BIGINT AUTO_INCREMENT PRIMARY KEY,
  DeviceId  VARCHAR(64) NOT NULL,
  ClientId  INT NULL,
  UserId    INT NULL,
  CreatedOn DATETIME(3) NULL,
  UNIQUE KEY ux_deviceuin_device (DeviceId)
);

CREATE TABLE ap4_sessionpasswords (
  DeviceId       VARCHAR(64) NOT NULL PRIMARY KEY,
  Password       VARCHAR(256) NULL,
  ExpirationDate DATETIME(3) NULL
);

CREATE TABLE ap4_activitylog (
  Id                   INT AUTO_INCREMENT PRIMARY KEY,
  ActivityDate         DATETIME(3) NULL,
  ServerIp             VARCHAR(32) NULL,
  SourceIp             VARCHAR(32) NULL,
  ClientThreadId       INT NULL,
  ParentClientThreadId INT NULL,
  DeviceId             VARCHAR(64) NULL,
  ClientVersion        VARCHAR(128) NULL,
  IncomingDataSize     INT NULL,
  UserId               INT NULL,
  ClientId             INT NULL,
  SurveyId             INT NULL,
  ObjectId             INT NULL,
  ObjectType           INT NULL,
  ActionCode           INT NULL,
  ResultCode           INT NULL,
  OutgoingDataSize     INT NULL,
  ProcessingTime       INT NULL,
  ActivityAttribute    VARCHAR(256) NULL,
  DeviceInfo           TEXT NULL,
  SessionLog           LONGBLOB NULL,
  UploadDateTime       DATETIME(3) NULL,
  KEY ix_activitylog_date (ActivityDate)
);

CREATE TABLE ap4_confirmedactions (
  Id                INT AUTO_INCREMENT PRIMARY KEY,
  UserId            INT NULL,
  ActionType        INT NULL,
  SurveyId          INT NULL,
  SurveyReferenceId INT NULL,
  ResponseId        INT NULL,
  ResponseHeaderId  INT NULL,
  DeviceId          VARCHAR(64) NULL,
  ConfirmedOn       DATETIME(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3)
);

-- Id1: 1 = users per client, 2 = clients, 3 = devices per client (PropertiesSql); Id2: client id
CREATE TABLE ap4_properties (
  Id1  INT NOT NULL,
  Id2  INT NOT NULL,
  Prop LONGBLOB NULL,
  PRIMARY KEY (Id1, Id2)
);

CREATE TABLE ap4_systemproperties (
  Id               VARCHAR(128) NOT NULL PRIMARY KEY,
  Value            TEXT NULL,
  ModificationTime DATETIME(3) NULL
);

-- Id 0 is the server-wide unique id (ap4sp_GetNextUniqId(0,..)); Id = project id holds the last
-- row timestamp of that table variable (read by TableVariableSql.readTvarsMaxTimestamps).
CREATE TABLE ap4_sequences (
  Id         INT NOT NULL PRIMARY KEY,
  LastNumber BIGINT NOT NULL DEFAULT 0
);

-- ---------------------------------------------------------------- surveys
CREATE TABLE ap4_survey (
  SurveyId       INT AUTO_INCREMENT PRIMARY KEY,
  SurveyName     VARCHAR(128) NOT NULL,
  SurveyStatus   INT NOT NULL DEFAULT 0,
  SurveyLockedBy VARCHAR(128) NULL,
  LogicFlags     INT NOT NULL DEFAULT 0,
  CreatedBy      INT NULL,
  CreatedOn      DATETIME(3) NULL,
  ClientId       INT NULL,
  KEY ix_survey_client (ClientId)
);

CREATE TABLE ap4_surveyheader (
  SurveyRefId INT AUTO_INCREMENT PRIMARY KEY,
  SurveyId    INT NOT NULL,
  Active      INT NOT NULL DEFAULT 1,
  Version     INT NOT NULL DEFAULT 1,
  ModifiedBy  INT NULL,
  ModifiedOn  DATETIME(3) NULL,
  Uin         VARCHAR(64) NULL,
  ExtraData   TEXT NULL,
  utf7only    CHAR(1) NULL,
  KEY ix_surveyheader_survey (SurveyId),
  KEY ix_surveyheader_uin (Uin)
);

-- DataType 81 = data model, 93 = device set
CREATE TABLE ap4_surveydata (
  Id            INT AUTO_INCREMENT PRIMARY KEY,
  SurveyRefId   INT NOT NULL,
  DataType      INT NOT NULL,
  LayoutName    VARCHAR(32) NULL,
  DefaultLayout INT NULL,
  Data          LONGBLOB NULL,
  KEY ix_surveydata_ref (SurveyRefId)
);

CREATE TABLE ap4_surveypublisheddata (
  Id            INT AUTO_INCREMENT PRIMARY KEY,
  SurveyRefId   INT NOT NULL,
  LayoutName    VARCHAR(32) NULL,
  DefaultLayout INT NULL,
  Data          LONGBLOB NULL,
  KEY ix_surveypublisheddata_ref (SurveyRefId)
);

CREATE TABLE ap4_users2survey (
  ClientId INT NULL,
  UserId   INT NOT NULL,
  SurveyId INT NOT NULL,
  Sync     INT NOT NULL DEFAULT 1,
  SyncData INT NOT NULL DEFAULT 1,
  KEY ix_users2survey_user (UserId),
  KEY ix_users2survey_survey (SurveyId)
);

CREATE VIEW ap4_surveysview AS
SELECT s.SurveyId, h.SurveyRefId, s.SurveyName, s.SurveyStatus, s.SurveyLockedBy, s.LogicFlags,
       s.CreatedBy, s.CreatedOn, s.ClientId, h.Version, h.ModifiedBy, h.ModifiedOn, h.Uin,
       h.ExtraData, h.utf7only
FROM ap4_survey s
INNER JOIN ap4_surveyheader h ON h.SurveyId = s.SurveyId
WHERE h.Active = 1;

-- ---------------------------------------------------------------- projects and table variables
-- Type 819 = table variable
CREATE TABLE ap4_projects (
  Id              INT AUTO_INCREMENT PRIMARY KEY,
  Type            INT NOT NULL,
  Name            VARCHAR(128) NULL,
  IntegrationName VARCHAR(128) NULL,
  Flags           INT NOT NULL DEFAULT 0,
  Uin             VARCHAR(64) NULL,
  CreatedOn       DATETIME(3) NULL,
  CreatedBy       INT NULL,
  LockedBy        INT NOT NULL DEFAULT -1,
  KEY ix_projects_uin (Uin)
);

CREATE TABLE ap4_projectsheader (
  Id         INT AUTO_INCREMENT PRIMARY KEY,
  ProjectId  INT NOT NULL,
  Active     INT NOT NULL DEFAULT 1,
  Version    INT NOT NULL DEFAULT 1,
  ExtraData  TEXT NULL,
  ModifiedOn DATETIME(3) NULL,
  ModifiedBy INT NULL,
  DeletedOn  DATETIME(3) NULL,
  DeletedBy  INT NULL,
  KEY ix_projectsheader_project (ProjectId)
);

CREATE TABLE ap4_projectsdata (
  Id              INT AUTO_INCREMENT PRIMARY KEY,
  ProjectHeaderId INT NOT NULL,
  DataType        INT NOT NULL,
  DataTypeCharId2 VARCHAR(128) NULL,
  DataTypeCharId3 VARCHAR(128) NULL,
  Data            LONGBLOB NULL,
  KEY ix_projectsdata_header (ProjectHeaderId)
);

CREATE TABLE ap4_projectsproperties (
  Uin        VARCHAR(64) NOT NULL PRIMARY KEY,
  Properties LONGBLOB NULL
);

CREATE TABLE ap4_users2projects (
  ClientId  INT NULL,
  UserId    INT NOT NULL,
  ProjectId INT NOT NULL,
  Sync      INT NOT NULL DEFAULT 1,
  KEY ix_users2projects_user (UserId),
  KEY ix_users2projects_project (ProjectId)
);

-- Flags bit 2 = removed row
CREATE TABLE ap4_tablevariabledata (
  TvarId         INT NOT NULL,
  Id             BIGINT NOT NULL,
  TimeStampValue BIGINT NOT NULL,
  Flags          INT NOT NULL DEFAULT 1,
  Data           LONGBLOB NULL,
  FilterField    VARCHAR(256) NULL,
  UpdateDt       DATETIME(3) NULL,
  PRIMARY KEY (TvarId, Id),
  KEY ix_tablevariabledata_ts (TvarId, TimeStampValue)
);

CREATE TABLE ap4_tablevariabledataimage (
  Id            INT AUTO_INCREMENT PRIMARY KEY,
  TvarId        INT NOT NULL,
  SessionId     INT NOT NULL,
  LastTimestamp BIGINT NULL,
  DeviceId      VARCHAR(64) NULL,
  CreatedOn     DATETIME(3) NULL,
  Data          LONGBLOB NULL,
  DataSize      INT NULL,
  `Offset`      INT NULL,
  DllName       VARCHAR(128) NULL,
  FilterField   VARCHAR(256) NULL,
  KEY ix_tvimage_session (SessionId),
  KEY ix_tvimage_tvar (TvarId)
);

-- ---------------------------------------------------------------- responses
CREATE TABLE ap4_response (
  ResponseId       INT AUTO_INCREMENT PRIMARY KEY,
  SurveyId         INT NOT NULL,
  StartTime        DATETIME(3) NULL,
  EndTime          DATETIME(3) NULL,
  CreatorUserId    INT NULL,
  CreationDateTime DATETIME(3) NULL,
  CreatorDeviceId  VARCHAR(64) NULL,
  UploadDateTime   DATETIME(3) NULL,
  ClientResponseId INT NULL,
  KEY ix_response_survey (SurveyId),
  KEY ix_response_client (ClientResponseId, CreatorDeviceId)
);

CREATE TABLE ap4_responseheader (
  ResponseHeaderID     INT AUTO_INCREMENT PRIMARY KEY,
  ResponseId           INT NOT NULL,
  Active               INT NOT NULL DEFAULT 1,
  ClientData           VARBINARY(128) NULL,
  SystemData           VARBINARY(1024) NULL,
  ModificationUserId   INT NULL,
  ModificationDateTime DATETIME(3) NULL,
  ModificationDeviceId VARCHAR(64) NULL,
  UploadDateTime       DATETIME(3) NULL,
  KEY ix_responseheader_response (ResponseId)
);

-- values longer than 768 bytes keep their head here and the rest in ap4_responsedatabinarydata
CREATE TABLE ap4_responsedata (
  ResponseDataId             INT AUTO_INCREMENT PRIMARY KEY,
  ResponseHeaderID           INT NOT NULL,
  ResponseDataEntryId        INT NULL,
  ResponseSequence           INT NULL,
  ResponseParrentSequence    INT NULL,
  ResponseDataSetId          INT NULL,
  ResponseDataType           INT NULL,
  ResponseDataValue          VARBINARY(768) NULL,
  ResponseDataValueSizeTotal INT NULL,
  KEY ix_responsedata_header (ResponseHeaderID)
);

CREATE TABLE ap4_responsedatabinarydata (
  ResponseBinaryDataId INT AUTO_INCREMENT PRIMARY KEY,
  ResponseDataId       INT NOT NULL,
  ResponseDataValue    LONGBLOB NULL,
  KEY ix_responsedatabinarydata_data (ResponseDataId)
);

CREATE TABLE ap4_responsewhole (
  Id               INT AUTO_INCREMENT PRIMARY KEY,
  ResponseHeaderID INT NOT NULL,
  WholeResponse    LONGBLOB NULL,
  KEY ix_responsewhole_header (ResponseHeaderID)
);

CREATE TABLE ap4_users2response (
  UserId             INT NOT NULL,
  ResponseID         INT NOT NULL,
  OneTimeAssociation INT NOT NULL DEFAULT 0,
  AssociationId      INT NOT NULL DEFAULT 0,
  KEY ix_users2response_user (UserId)
);

CREATE TABLE ap4_recordlocktable (
  ResponseId INT NOT NULL PRIMARY KEY,
  UserId     INT NOT NULL
);

CREATE TABLE ap4_attach (
  Id          INT AUTO_INCREMENT PRIMARY KEY,
  ResponseId  INT NOT NULL,
  Name        VARCHAR(256) NULL,
  DataSize    INT NULL,
  CreatedOn   DATETIME(3) NULL,
  CreatedBy   INT NULL,
  ModifiedOn  DATETIME(3) NULL,
  ModifiedBy  INT NULL,
  Type        VARCHAR(128) NULL,
  Description VARCHAR(1024) NULL,
  KEY ix_attach_response (ResponseId)
);

CREATE TABLE ap4_attachdata (
  Id       INT AUTO_INCREMENT PRIMARY KEY,
  AttachId INT NOT NULL,
  Data     LONGBLOB NULL,
  KEY ix_attachdata_attach (AttachId)
);

-- one row per response data value of the active version of each response
CREATE VIEW ap4_responsesview AS
SELECT r.ResponseId, r.SurveyId, r.StartTime, r.EndTime, r.CreatorUserId, r.CreationDateTime,
       r.CreatorDeviceId, r.ClientResponseId, h.ResponseHeaderID, h.Active, h.ClientData, h.SystemData,
       h.ModificationUserId, h.ModificationDateTime, h.ModificationDeviceId, h.UploadDateTime,
       d.ResponseDataId, d.ResponseDataEntryId, d.ResponseSequence, d.ResponseParrentSequence,
       d.ResponseDataSetId, d.ResponseDataType, d.ResponseDataValue, d.ResponseDataValueSizeTotal
FROM ap4_response r
INNER JOIN ap4_responseheader h ON h.ResponseId = r.ResponseId AND h.Active = 1
INNER JOIN ap4_responsedata d ON d.ResponseHeaderID = h.ResponseHeaderID;

-- ---------------------------------------------------------------- recycle bin
CREATE TABLE ap4_rbresponse (
  RecycleBinId         INT AUTO_INCREMENT PRIMARY KEY,
  ResponseId           INT NOT NULL,
  ResponseHeaderId     INT NULL,
  SurveyId             INT NULL,
  StartTime            DATETIME(3) NULL,
  EndTime              DATETIME(3) NULL,
  Active               INT NULL,
  ClientData           VARBINARY(128) NULL,
  SystemData           VARBINARY(1024) NULL,
  ModificationUserId   INT NULL,
  ModificationDateTime DATETIME(3) NULL,
  ModificationDeviceId VARCHAR(64) NULL,
  UploadUserId         INT NULL,
  UploadDateTime       DATETIME(3) NULL,
  UploadDeviceId       VARCHAR(64) NULL,
  CreatorUserId        INT NULL,
  CreationDateTime     DATETIME(3) NULL,
  CreatorDeviceID      VARCHAR(64) NULL,
  DeletedBy            INT NULL,
  DeletedOn            DATETIME(3) NULL,
  KEY ix_rbresponse_response (ResponseId),
  KEY ix_rbresponse_survey (SurveyId)
);

CREATE TABLE ap4_rbresponsedata (
  RecycleBinDataId INT AUTO_INCREMENT PRIMARY KEY,
  RecycleBinId     INT NOT NULL,
  Data             LONGBLOB NULL,
  KEY ix_rbresponsedata_rb (RecycleBinId)
);

-- ---------------------------------------------------------------- subscriptions
CREATE TABLE ap4_subscription (
  SubscriptionId INT AUTO_INCREMENT PRIMARY KEY,
  UserId         INT NOT NULL,
  SurveyId       INT NOT NULL,
  PacketCircleId INT NULL,
  ResponseId     INT NULL,
  UNIQUE KEY ux_subscription (UserId, SurveyId)
);

CREATE TABLE ap4_subscription2response (
  SubscriptionId INT NOT NULL,
  ResponseId     INT NOT NULL,
  PRIMARY KEY (SubscriptionId, ResponseId)
);

-- ---------------------------------------------------------------- reports
CREATE TABLE ap4_reportheader (
  ReportId              INT AUTO_INCREMENT PRIMARY KEY,
  CreationTime          DATETIME(3) NULL,
  ExpirationTime        DATETIME(3) NULL,
  ReportType            INT NULL,
  ResultHeadersCount    INT NULL,
  ExecutionStatus       INT NULL,
  ExecutionStatusString VARCHAR(1024) NULL
);

CREATE TABLE ap4_reportdata (
  Id                INT AUTO_INCREMENT PRIMARY KEY,
  ReportId          INT NOT NULL,
  ReportHeaderID    INT NULL,
  ReportHeaderIndex INT NULL,
  ReportData        LONGBLOB NULL,
  KEY ix_reportdata_report (ReportId, ReportHeaderIndex)
);

-- ---------------------------------------------------------------- function and procedures
DELIMITER //

-- dateTimePart(value, 0) gives the date as yyyymmdd (DateTime.getDatetimePart(0) on the Java side)
CREATE FUNCTION dateTimePart(pValue DATETIME(3), pFormat INT) RETURNS INT DETERMINISTIC
BEGIN
  IF pValue IS NULL OR pFormat <> 0 THEN
    RETURN NULL;
  END IF;
  RETURN YEAR(pValue) * 10000 + MONTH(pValue) * 100 + DAYOFMONTH(pValue);
END //

-- next value of sequence pSeqId (0 = server-wide unique id, project id = table variable timestamp)
CREATE PROCEDURE ap4sp_GetNextUniqId(IN pSeqId INT, OUT pId BIGINT)
BEGIN
  INSERT INTO ap4_sequences (Id, LastNumber) VALUES (pSeqId, 1)
    ON DUPLICATE KEY UPDATE LastNumber = LastNumber + 1;
  SELECT LastNumber INTO pId FROM ap4_sequences WHERE Id = pSeqId;
END //

-- one UIN per device, kept across logins
CREATE PROCEDURE ap4sp_InsertNewDeviceUin(IN pDeviceId VARCHAR(64), IN pClientId INT, IN pUserId INT, OUT pUin BIGINT)
BEGIN
  SET pUin = (SELECT Uin FROM ap4_deviceuin WHERE DeviceId = pDeviceId);
  IF pUin IS NULL THEN
    INSERT INTO ap4_deviceuin (DeviceId, ClientId, UserId, CreatedOn) VALUES (pDeviceId, pClientId, pUserId, NOW(3));
    SET pUin = LAST_INSERT_ID();
  ELSE
    UPDATE ap4_deviceuin SET ClientId = pClientId, UserId = pUserId WHERE Uin = pUin;
  END IF;
END //

CREATE PROCEDURE ap4sp_InsertTableVariable(IN pTvarId INT, IN pData LONGBLOB, IN pFilterField VARCHAR(256),
                                           OUT pId BIGINT, OUT pTs BIGINT)
BEGIN
  CALL ap4sp_GetNextUniqId(0, pId);
  CALL ap4sp_GetNextUniqId(pTvarId, pTs);
  INSERT INTO ap4_tablevariabledata (TvarId, Id, TimeStampValue, Flags, Data, FilterField, UpdateDt)
    VALUES (pTvarId, pId, pTs, 1, pData, pFilterField, NOW(3));
END //

CREATE PROCEDURE ap4sp_UpdateTableVariable(IN pTvarId INT, IN pId BIGINT, IN pData LONGBLOB, IN pFlags INT,
                                           IN pFilterField VARCHAR(256), OUT pTs BIGINT)
BEGIN
  CALL ap4sp_GetNextUniqId(pTvarId, pTs);
  UPDATE ap4_tablevariabledata SET Data = pData, Flags = pFlags, FilterField = pFilterField,
         TimeStampValue = pTs, UpdateDt = NOW(3)
   WHERE TvarId = pTvarId AND Id = pId;
END //

CREATE PROCEDURE ap4sp_UpdateTableVariableNoReturn(IN pTvarId INT, IN pId BIGINT, IN pData LONGBLOB, IN pFlags INT,
                                                   IN pFilterField VARCHAR(256))
BEGIN
  DECLARE vTs BIGINT;
  CALL ap4sp_UpdateTableVariable(pTvarId, pId, pData, pFlags, pFilterField, vTs);
END //

-- a negative timestamp takes the table variable's next one; a given one is kept, and the sequence never goes back
CREATE PROCEDURE ap4sp_TakeTvTimestamp(IN pTvarId INT, INOUT pTs BIGINT)
BEGIN
  IF pTs < 0 THEN
    CALL ap4sp_GetNextUniqId(pTvarId, pTs);
  ELSE
    INSERT INTO ap4_sequences (Id, LastNumber) VALUES (pTvarId, pTs)
      ON DUPLICATE KEY UPDATE LastNumber = GREATEST(LastNumber, pTs);
  END IF;
END //

-- keeps the given timestamp (a negative one takes the next); the sequence never goes back
CREATE PROCEDURE ap4sp_UpdateOrInsertTableVariable(IN pTvarId INT, IN pId BIGINT, IN pTs BIGINT, IN pData LONGBLOB,
                                                   IN pFlags INT, IN pFilterField VARCHAR(256))
BEGIN
  DECLARE vTs BIGINT DEFAULT pTs;
  CALL ap4sp_TakeTvTimestamp(pTvarId, vTs);
  IF EXISTS (SELECT 1 FROM ap4_tablevariabledata WHERE TvarId = pTvarId AND Id = pId) THEN
    UPDATE ap4_tablevariabledata SET Data = pData, Flags = pFlags, FilterField = pFilterField,
           TimeStampValue = vTs, UpdateDt = NOW(3)
     WHERE TvarId = pTvarId AND Id = pId;
  ELSE
    INSERT INTO ap4_tablevariabledata (TvarId, Id, TimeStampValue, Flags, Data, FilterField, UpdateDt)
      VALUES (pTvarId, pId, vTs, pFlags, pData, pFilterField, NOW(3));
  END IF;
END //

CREATE PROCEDURE ap4sp_UpdateTableVariableFlag(IN pTvarId INT, IN pId BIGINT, IN pFlags INT, IN pTs BIGINT)
BEGIN
  DECLARE vTs BIGINT DEFAULT pTs;
  CALL ap4sp_TakeTvTimestamp(pTvarId, vTs);
  UPDATE ap4_tablevariabledata SET Flags = pFlags, TimeStampValue = vTs, UpdateDt = NOW(3)
   WHERE TvarId = pTvarId AND Id = pId;
END //

-- (TvarId, number of rows not removed) for each id of the comma separated list
CREATE PROCEDURE ap4sp_tvGetRowCounts(IN pIds VARCHAR(8000))
BEGIN
  SELECT p.Id, COUNT(d.Id)
    FROM ap4_projects p
    LEFT JOIN ap4_tablevariabledata d ON d.TvarId = p.Id AND (d.Flags & 2) = 0
   WHERE FIND_IN_SET(p.Id, REPLACE(pIds, ' ', '')) > 0
   GROUP BY p.Id;
END //

CREATE PROCEDURE ap4sp_tvGetRowCountWithFilterField(IN pTvarId INT, IN pFilterField VARCHAR(256), OUT pCount BIGINT)
BEGIN
  SELECT COUNT(*) INTO pCount FROM ap4_tablevariabledata
   WHERE TvarId = pTvarId AND (Flags & 2) = 0 AND FilterField = pFilterField;
END //

-- rows newer than the client's timestamp; a client with no rows (-1) needs no removed rows
CREATE PROCEDURE ap4sp_tvGetRowCountsToDownload(IN pTvarId INT, IN pClientTs BIGINT, OUT pCount BIGINT)
BEGIN
  SELECT COUNT(*) INTO pCount FROM ap4_tablevariabledata
   WHERE TvarId = pTvarId AND TimeStampValue > pClientTs AND (pClientTs >= 0 OR (Flags & 2) = 0);
END //

CREATE PROCEDURE ap4sp_tvGetRowCountsToDownloadWithFilterField(IN pTvarId INT, IN pClientTs BIGINT,
                                                              IN pFilterField VARCHAR(256), OUT pCount BIGINT)
BEGIN
  SELECT COUNT(*) INTO pCount FROM ap4_tablevariabledata
   WHERE TvarId = pTvarId AND TimeStampValue > pClientTs AND FilterField = pFilterField
     AND (pClientTs >= 0 OR (Flags & 2) = 0);
END //

-- rows newer than pTs in timestamp order; removed rows come too (the caller skips them when
-- asked to and still moves its timestamp past them); a NULL filter reads every row
CREATE PROCEDURE ap4sp_tvGetData(IN pTvarId INT, IN pTs BIGINT, IN pSkipRemoved INT, IN pFilterField VARCHAR(256))
BEGIN
  SELECT Id, TimeStampValue, Flags, Data FROM ap4_tablevariabledata
   WHERE TvarId = pTvarId AND TimeStampValue > pTs
     AND (pFilterField IS NULL OR FilterField = pFilterField)
   ORDER BY TimeStampValue;
END //

DELIMITER ;
