// Stand-in for com.gb.clustermgmt (the cluster management library, not served on Maven Central).
package com.gb.clustermgmt;

public interface IClusterLogger {

	void debug(String msg);

	void error(String msg, Exception ex);
}
