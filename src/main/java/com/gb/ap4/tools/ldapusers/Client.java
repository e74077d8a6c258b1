/*
 * Holder for a client id and name, plus a user vector and tree node; toString returns the name for
 * display.
 */
package com.gb.ap4.tools.ldapusers;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class Client
{
	String x_name;
	int x_id;
	Vector x_users =  new Vector();
	DefaultMutableTreeNode x_node;
	
	public Client(int id, String name)
	{
		x_id = id;
		x_name = name;
		x_node = null;
	}

	public String toString()
	{
		return x_name;
	}
}
