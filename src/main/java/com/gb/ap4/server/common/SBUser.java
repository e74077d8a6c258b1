package com.gb.ap4.server.common;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.security.UserInfo;
import com.gb.ap4.types.FilterField;

import java.util.Hashtable;

/**
 * Holds the identity, rights, status and per-user properties of a calling user; fields are
 * package-visible and are read and written directly by code in this package.
 */
public class SBUser {

/**
     * property key of vesion info
     * */
    public static final String ADDINFO_VERSION = "ADDINFO_VERSION";

/**
 * Client id of calling user
 * */
    int x_clientId;

/**
 * User id of calling user
 * */
    int x_userId;

/**
 * Name of the calling user
 * */
    String x_userName;

/**
 * Password of calling user
 * */
    String x_pwd;

/**
 * indication that user is logged in already.
 * */
    boolean x_isLoggedIn;

/**
 * Set of user rights.
 * For now there is only 2 rights
 * 1. 0x80000000 - ISuser admin (can setup/change settings on server)
 * 2. 0x40000000 - ISclient admin (can setup/change settings on client and
 *                                 access all user on the client)
 * */
    int x_userRights = 0;

/**
 * String conversion environment which used by calling app(user).
 * If not explicitly set by any command then it set to null.
 * @see com.gb.ap4.common.StrConversionEnv
 * */
    StrConversionEnv x_usedEnv;

/**
 * Uin of device user logged in
 * */
    long x_deviceUin;

/**
 * Current status of the user.
 * */
    int x_status;

/**
 * Status of client which user belongs to.
 * */
    int x_clientStatus;

/**
 * Serialized device info of user (XML)
 * */
    String           x_deviceInfo;

/**
 * Additional properties of user
 * Key is property name and value is property value.
 * All keys and values must be in Client Conversion env!
 * @see com.gb.ap4.common.StrConversionEnv.SCE_CLIENT
 * */
    java.util.Hashtable  x_additionalInfo;

/**
 * Collection of fields
 * */
    java.util.Hashtable<String, FilterField> x_filterFields;

    /**
     * Keeps the previous FilterField for a name whose value was changed by addFilterField, keyed
     * by the same upper-cased name, so the old value stays available after replacement.
     */
    java.util.Hashtable<String, FilterField> x_replacedFilterFields;

/**
 * Initializes user object with given clientId and userId
 * @param clientId Client id
 * @param userId User id
 * */
    public SBUser(int clientId, int userId) {
        x_isLoggedIn = false;
        x_usedEnv = null;
        x_clientId = clientId;
        x_userId = userId;
        // Both constructors start with device uin -1, status 1 and client status 1, and never
        // leave the maps or device info null, so callers can use them without null checks.
        x_deviceUin = -1;
        x_status = 1;
        x_clientStatus = 1;
        x_deviceInfo = "";
        x_additionalInfo = new java.util.Hashtable();
        x_filterFields = new Hashtable();
        x_replacedFilterFields = new Hashtable();
    }

/**
 * Initializes user object with given user name and password
 * @param _name User name
 * @param _pwd User password
 * */
    public SBUser(String _name, String _pwd) {
        // This constructor leaves client id and user id at 0; they are expected to be filled in
        // later through the setters.
        x_isLoggedIn = false;
        x_userName = _name;
        x_pwd = _pwd;
        x_usedEnv = null;
        x_deviceUin = -1;
        x_status = 1;
        x_clientStatus = 1;
        x_deviceInfo = "";
        x_additionalInfo = new java.util.Hashtable();
        x_filterFields = new Hashtable();
        x_replacedFilterFields = new Hashtable();
    }

    public int getClientId() {
        return x_clientId;
    }

    public void setClientId(int val) {
        x_clientId = val;
    }

    public boolean getIsLoggedIn() {
        return x_isLoggedIn;
    }

    public void setIsLoggedIn(boolean val) {
        x_isLoggedIn = val;
    }

    public String getPwd() {
        return x_pwd;
    }

    public void setPwd(String val) {
        x_pwd = val;
    }

    public int getUserId() {
        return x_userId;
    }

    public void setUserId(int val) {
        x_userId = val;
    }

    public String getUserName() {
        return x_userName;
    }

    public void setUserName(String val) {
        x_userName = val;
    }

    public int getUserRights() {
        return x_userRights;
    }

    public void setUserRights(int rights) {
        x_userRights = rights;
    }

/**
 * Checks for is user ISUser admin
 * Because now only 2 rights are supported this functions returns true if
 * Highest bit of rights space is set.
 * @return True if this user is ISUser admin
 * */
    public boolean isUserSystemAdmin() {
        // 0x80000000 is the sign bit of an int, so the mask is negative; comparing the masked
        // value with the mask, not with zero or by sign, keeps the check correct.
        return ((x_userRights & UserInfo.SYSTEM_ADMIN) == UserInfo.SYSTEM_ADMIN);
    }

/**
 * Checks for is user ISClient admin.
 * Because now only 2 rights are supported this functions returns true if
 * Second bit of rights space is set.
 * @return True if this user is ISClient admin
 * */
    public boolean isUserClientAdmin() {
        return ((x_userRights & UserInfo.CLIENT_ADMIN) == UserInfo.CLIENT_ADMIN);
    }

    public StrConversionEnv getUsedStrConversion() {
        return x_usedEnv;
    }

    public void setUsedStrConversion(StrConversionEnv env) {
        x_usedEnv = env;
    }

    public void setDeviceUin(long val) {
        x_deviceUin = val;
    }

    public long getDeviceUin() {
        return x_deviceUin;
    }

/**
 * Sets status for user
 * */
    public void setStatus(int newStatus) {
        x_status = newStatus;
    }

/**
 * Returns user status
 * */
    public int getStatus() {
        return x_status;
    }

/**
 * Sets status for client
 * */
    public void setClientStatus(int newStatus) {
        x_clientStatus = newStatus;
    }

/**
 * Returns client status
 * */
    public int getClientStatus() {
        return x_clientStatus;
    }

/**
 * Returns device info of user
 * */
    public String getDeviceInfo() {
        return x_deviceInfo;
    }

/**
 * Sets device info of user
 * */
    public void setDeviceInfo(String dinfo) {
        x_deviceInfo = dinfo;
    }

/**
 * Adds properties to user
 * */
    public void addAdditionalInfo(String name, String value) {
        // A null value is stored as an empty byte array, so getAdditionalInfo never has to tell a
        // missing value from a null one for keys that were added.
        if (value == null) {
            value = "";
        }
        // Values are kept as bytes in the client conversion env, the same env getAdditionalInfo
        // and getBxml use to read them back.
        x_additionalInfo.put(name, StrConversionEnv.SCE_CLIENT.getBytes(value));
    }

/**
 * Adds properties to user
 * */
    public void addAdditionalInfo(String name, byte[] value) {
        if (value == null) {
            value = new byte[0];
        }
        x_additionalInfo.put(name, value);
    }

/**
 * Returns property of user. name is a name of property
 * @param name Name of property
 * @see addAdditionalInfo
 * */
    public String getAdditionalInfo(String name) {
        // For a key that was never added, data is null and the result depends on how
        // SCE_CLIENT.getString treats null.
        byte data[] = (byte[])x_additionalInfo.get(name);
        return StrConversionEnv.SCE_CLIENT.getString(data);
    }

/**
 * Returns number of filter fields asssigned to usr
 * */
    public int getFilterFieldsCount() {
        return x_filterFields.size();
    }

/**
 * Returns iterator which iterates over filter fields of user
 * */
    public java.util.Iterator<FilterField> getFilterFieldIterator() {
        return x_filterFields.values().iterator();
    }

    public void addFilterField(FilterField fld) {
        // Keys are upper-cased so lookups are case-insensitive; getFilterField and
        // getReplacedFilterField upper-case their argument the same way.
        String key = fld.getFieldName().toUpperCase();
        FilterField existingFf = x_filterFields.get(key);
        if (existingFf != null) {
            String v1 = existingFf.getFieldValue();
            String v2 = fld.getFieldValue();
            // A null value is treated as "" here, so null and "" count as equal and don't mark a
            // field as replaced.
            if (v1 == null) {
                v1 = "";
            }
            if (v2 == null) {
                v2 = "";
            }
            // Only a value that differs, ignoring case, records the old field; adding the same
            // value again leaves x_replacedFilterFields untouched.
            if (v1.equalsIgnoreCase(v2)==false)
                x_replacedFilterFields.put(key, existingFf);
        }
        x_filterFields.put(key, fld);
    }

/**
 * Returns the field value for fieldName
 * */
    public String getFilterFieldValue(String fieldName) {
        FilterField ff = getFilterField(fieldName);
        if (ff != null)
            return ff.getFieldValue();
        else
            return null;
    }

/**
 * Returns filter field or null if field not exists
 * */
    public FilterField getFilterField(String fieldName) {
        // fieldName must not be null, or toUpperCase throws.
        return x_filterFields.get(fieldName.toUpperCase());
    }

    public FilterField getReplacedFilterField(String fieldName) {
        return x_replacedFilterFields.get(fieldName.toUpperCase());
    }

/**
 * Fills filter field from collection(list). Each element of the collection
 * must be FilterField object.
 * */
    public void setFilterFieldsFromCommand(
            java.util.Collection<FilterField> col) {
        // Unlike addFilterField, this overwrites existing fields without recording them in
        // x_replacedFilterFields.
        java.util.Iterator<FilterField> it = col.iterator();
        while (it.hasNext()) {
            FilterField ff = it.next();
            String key = ff.getFieldName().toUpperCase();
            x_filterFields.put(key, ff);
        }
    }

/**
 * String representation of the user
 * @see java.lang.Object.toString
 * */
    public String toString() {
        String s;
        s = "ClientId=" + getClientId() + " UserId=" + getUserId() +
            " UserName=" + getUserName();
        return s;
    }

/**
 * Serialization of additional properties of user (Bxml)
 * */
    public BxmlElement getBxml(StrConversionEnv env) {
        // sort additional properties to sorted list
        java.util.Enumeration en = x_additionalInfo.keys();
        // Names are sorted so the Bxml output has a stable order; Hashtable key order is not
        // defined.
        java.util.Vector names = new java.util.Vector();
        while (en.hasMoreElements()) {
            String name = (String)en.nextElement();
            names.add(name);
        }
        java.util.Collections.sort(names);
        // go thue the collection and add properties to return object
        BxmlElement ret = new BxmlElement(133);
        for (int i = 0; i < names.size(); i++) {
            String name = (String)names.elementAt(i);
            // The env parameter is not used; names are always written in the client env because
            // that is how they were stored.
            BxmlElement prop = ret.addChild(257);
            prop.addChild(84, name,
                          StrConversionEnv.SCE_CLIENT);
            prop.addChild(258,
                          (byte[])x_additionalInfo.get(name));
        }
        return ret;
    }
}
