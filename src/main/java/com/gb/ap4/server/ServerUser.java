/*
 * Holds a user name, password and numeric rights for the server. The string-rights constructor
 * substitutes defaults for null arguments and passes the password through PWDUtil.decryptPwd,
 * while save2properties writes it back through encryptPwd. So the in-memory password and the
 * stored property are in different forms.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.util.PWDUtil;

import java.util.Properties;

public class ServerUser {

    private String name;
    private String pwd;
    private int rights;

    public ServerUser(String _name, String _pwd, String _right) {
        if (_pwd == null) {
            _pwd = "UnknownPwd";
        }

        if (_name == null) {
            _name = "UnknownName";
        }

        if (_right == null) {
            _right = "user";
        }

        name = _name;
        pwd = PWDUtil.decryptPwd(_pwd);

        // Any casing of "admin" gives 777, and any other string gives 133.
        if (_right.compareToIgnoreCase("admin") == 0) {
            rights = 777;
        } else {
            rights = 133;
        }

    }

    /**
     * Stores the values as given: no null defaults and no password decryption.
     */
    public ServerUser(String _name, String _pwd, int _right) {
        name = _name;
        pwd = _pwd;
        rights = _right;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return pwd;
    }

    public int getRights() {
        return rights;
    }

    public void setName(String _name) {
        name = _name;
    }

    public void setPassword(String _pwd) {
        pwd = _pwd;
    }

    public void setRights(int _rights) {
        rights = _rights;
    }

    /**
     * Keys carry the index, so idx 3 writes "Users::UserName3", "Users::UserPwd3" and
     * "Users::UserSecurity3".
     */
    public void save2properties(Properties prop, int idx) {
        prop.put("Users::UserName" + idx, getName4Ini());
        prop.put("Users::UserPwd" + idx, getPassword4Ini());
        prop.put("Users::UserSecurity" + idx, getRights4Ini());

    }

    /**
     *
     * @return name string/formatted for writing to ini
     */
    private String getName4Ini() {
        return name;
    }

    private String getPassword4Ini() {
        return PWDUtil.encryptPwd(pwd);
    }

    private String getRights4Ini() {
        // Only 777 maps back to "admin", so any other value, for example 500 set through
        // setRights, is saved as "user".
        if (rights == 777) {
            return "admin";
        }
        return "user";
    }

    public String toString() {
        return "UserName='" + name + "'";
    }

}
