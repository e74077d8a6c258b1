/*
 * Supplies a non-critical LDAP request control with a fixed identifier and no encoded value, sent
 * whenever LdapAuthentication binds.
 */
package com.gb.ap4.server.userauth.ldap;

import javax.naming.ldap.Control;

public class FastBindConnectionControl implements Control
{
    @Override
    public byte[] getEncodedValue()
    {
        return null;
    }

    @Override
    public String getID()
    {
        return "2.3.841.113557.2.5.1783";
    }

    @Override
    public boolean isCritical()
    {
        return false;
    }

}
