/*
 * Abstract Swing action whose id is the name passed to the super constructor; the no-argument form
 * leaves the id null.
 */
package com.gb.ap4.tools.multisynctest;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
public abstract class MSTAction extends AbstractAction {

	private String x_id;
	
	public MSTAction(String id) {
		super(id);
		x_id = id;
	}
	
	public MSTAction() {
	}
	
	public String getId() {
		return x_id;
	}
	
}
