// Stand-in for com.gb.clustermgmt (the cluster management library, not served on Maven Central).
package com.gb.clustermgmt;

public interface IClusterTopologyListener {

	void connectedToCluster();

	void nodeAdded(NodeInfo nodeAddedInfo);

	void nodeRemoved(NodeInfo deletedNodeInfo);

	void masterUp(NodeInfo nodeInfo);

	void masterDown(NodeInfo nodeInfo);

	/** This node has been elected master. */
	void stepUp();

	/** This node is no longer master. */
	void stepDown();
}
