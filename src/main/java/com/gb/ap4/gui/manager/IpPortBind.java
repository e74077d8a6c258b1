/*
 * Holds an IP string and a port together with a validity flag set by the constructors. It also
 * carries available and tested flags, which start false and are set only by callers.
 */
package com.gb.ap4.gui.manager;

public class IpPortBind {
	public IpPortBind(String ip, int port){
		x_ip = ip;
		x_port = port;
		x_valid = true;
	}
	
	/**
	 * A port such as "80a", or null, cannot be parsed, so the port becomes 0 and isValid reports
	 * false.
	 */
	public IpPortBind(String ip, String port){
		x_ip = ip;
		try{
			x_port = Integer.parseInt(port);
			x_valid = true;
		}catch(NumberFormatException e){
			x_port = 0;
			x_valid = false;
		}
		
	}
	public String getIp(){
		return x_ip;
	}
	
	public int getPort(){
		return x_port;
	}
	public String getPortString(){ return Integer.toString(x_port); }
	public boolean isValid() { return x_valid; }
	
	/**
	 * The port is rendered as decimal text, so port 8080 appears as "8080".
	 */
	public String[] toArray(){
		return new String[] {getIp(), getPortString()};
	}
	private String x_ip;
	private int x_port;
	private boolean x_valid;
	
	public boolean isAvailable() {
		return x_available;
	}

	public void setAvailable(boolean available) {
		this.x_available = available;
	}

	public boolean isTested() {
		return x_tested;
	}

	public void setTested(boolean tested) {
		this.x_tested = tested;
	}

	private boolean x_available = false;
	private boolean x_tested = false;
}
