/*
 * Holds one user's directory attributes, linked to a Client and an optional tree node, and renders
 * them as a one-line label of attribute pairs.
 */
package com.gb.ap4.tools.ldapusers;

import javax.swing.tree.DefaultMutableTreeNode;

public class User
{
    int x_id;
    String x_name;
    String x_firstName;
    String x_lastName;
    String x_nycAgencyBadgeNumber;
    String x_workforceID;
    Client x_client;
    DefaultMutableTreeNode x_node;

    public User(int id, String name, Client cl)
    {
        x_id = id;
        x_name = name;
        x_client = cl;
        x_node = null;
        x_firstName = "";
        x_lastName = "";
        // Null marks the badge number and workforce ID as absent, while the names start empty.
        x_nycAgencyBadgeNumber = null;
        x_workforceID = null;
    }

    public String toString()
    {
        String ret = "mail="+x_name;
        String addStr = "givenName="+x_firstName+";"+"sn="+x_lastName;
        // A badge number replaces the name pairs instead of adding to them, so badge 42 with
        // workforce ID W7 gives "mail=a (Badge#=42 , workforceID=W7)".
        if (x_nycAgencyBadgeNumber!=null)
           addStr = "Badge#="+x_nycAgencyBadgeNumber;
        if (x_workforceID!=null)
        {
           if (addStr!=null)
              addStr+=" , ";
           addStr+="workforceID="+x_workforceID;
        }
        if (addStr!=null)
            ret = ret+" ("+addStr+")";
        return ret;
    }


}
