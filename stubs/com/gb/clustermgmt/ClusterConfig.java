// Stand-in for com.gb.clustermgmt (the cluster management library, not served on Maven Central):
// the settings of this node.
package com.gb.clustermgmt;

public class ClusterConfig {

	private String _nodeName;
	private String _appName;

	public String getNodeName() {
		return _nodeName;
	}

	public void setNodeName(String nodeName) {
		_nodeName = nodeName;
	}

	public String getAppName() {
		return _appName;
	}

	public void setAppName(String appName) {
		_appName = appName;
	}
}
