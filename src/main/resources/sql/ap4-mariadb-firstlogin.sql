-- Rows the first login needs: one client and its administrator.
-- UserName admin, password admin. UserPassword holds what the clients send at login:
-- PWDUtil.getMd5ForPwd(userName, password), the upper-case hex MD5 of upper(userName)+password.
-- UserRights -1073741824 = 0xC0000000: system admin (0x80000000) and client admin (0x40000000).
-- Status 1 = active (UserSqls.sbLogin refuses any other status of the user or its client);
-- Licenses is the client's device count checked by PropertiesSql.checkLicenseForDevices.
INSERT INTO ap4_clients (ClientId, ClientName, CreatedOn, CreatedBy, StorageLimit, Status, Licenses, MaxFailedAttempts)
VALUES (1, 'Default', NOW(3), 1, 0, 1, 10, 0);

INSERT INTO ap4_users (UserId, ClientId, UserName, UserPassword, UserRights, Status, UserFirstName, UserLastName,
                       CreatedOn, CreatedBy, ModifiedOn, ModifiedBy, FailedAttempts)
VALUES (1, 1, 'admin', 'D2CC342653E944DF15923698C6BDD1AC', -1073741824, 1, 'System', 'Administrator',
        NOW(3), 1, NOW(3), 1, 0);
