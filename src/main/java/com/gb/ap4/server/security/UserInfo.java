package com.gb.ap4.server.security;

/**
 * Class to store user information. Holds data about user, client, user rights from ap4_users table .  
 *
 */
public class UserInfo {


    /**
     *  Gets user id
     * @return user id
     */
     public int getUserId() {
         return x_userId;
     }

    /**
     * Sets user id
     */
    public void setUserId(int userId) {
        x_userId = userId;
    }

    /**
     * Gets user rights
     * @return user rights
     */
    public int getUserRights() {
        return x_userRights;
    }

    /**
     * Sets user rights
     */
    public void setUserRights(int userRights) {
        x_userRights = userRights;
    }

    /**
     * Gets client id
     * @return client id
     */
    public int getClientId() {
        return x_clientId;
    }

    /**
     * Sets client id
     */
    public void setClientId(int clientId) {
        x_clientId = clientId;
    }

    /**
     * Checks whether user is system admin
     */
    public boolean isSystemAdmin() {
        // SYSTEM_ADMIN is the sign bit, so the test checks for != 0 rather than > 0, since a set
        // sign bit makes the value negative.
        return (x_userRights & SYSTEM_ADMIN) != 0;
    }

    /**
     * Checks whether user is client admin
     */
    public boolean isClientAdmin() {
        return (x_userRights & CLIENT_ADMIN) != 0;
    }

    /**
     * Checks whether user is admin in any capacity
     */
    public boolean isAdmin() {
        // True when either admin bit is set, for example when UserRights is 0x40000000 or
        // 0x80000001.
        return (x_userRights & (CLIENT_ADMIN|SYSTEM_ADMIN)) != 0;
    }


    /*
     * Class members
     */
    int x_userId;
    int x_userRights;
    int x_clientId;

    /*
     * User rights constants (bits)
     */
    public static final int SYSTEM_ADMIN = 0x80000000;
    public static final int CLIENT_ADMIN = 0x40000000;

}
