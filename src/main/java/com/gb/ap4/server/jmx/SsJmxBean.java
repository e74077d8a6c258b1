/*
 * Management interface for SsJmx; under JMX naming rules the LogLevel getter and setter form one
 * attribute, and the other methods are operations.
 */
package com.gb.ap4.server.jmx;

public interface SsJmxBean {
	public int getLogLevel();

	public void setLogLevel(int value);

	public String receiveServerStatistic();

	public String receiveClientsThreads();

	public String receiveClusterInfo();

	public void shutdownServer();
}
