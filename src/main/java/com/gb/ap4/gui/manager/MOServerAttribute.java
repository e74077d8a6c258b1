/*
 * Base for server tree attributes, keeping the owning server passed at construction for
 * subclasses.
 */
package com.gb.ap4.gui.manager;

public abstract class MOServerAttribute extends MOAttribute {
	
	private MOServer x_server;
	
	public MOServerAttribute(MOServer server){
		x_server = server;
	}

	public MOServer getServer(){
		return x_server;
	}

}
