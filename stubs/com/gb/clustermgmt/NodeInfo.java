// Stand-in for com.gb.clustermgmt (the cluster management library, not served on Maven Central):
// one node of the cluster.
package com.gb.clustermgmt;

public class NodeInfo {

	private String _nodeName;
	private String _appName;
	private boolean _master;

	public NodeInfo(String nodeName, String appName) {
		_nodeName = nodeName;
		_appName = appName;
	}

	void setMaster(boolean master) {
		_master = master;
	}

	public String toString() {
		return _appName + ":" + _nodeName + (_master ? " (master)" : "");
	}
}
