// Stand-in for com.gb.clustermgmt (the cluster management library, not served on Maven Central).
// This stand-in knows no other node: on start it checks that the cluster database can be reached,
// and then this node is the whole cluster and its master.
package com.gb.clustermgmt;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public class ClusterManager {

	private ClusterConfig _cfg;
	private IDatabaseManager _dbManager;
	private IClusterMessageListener _messageListener;
	private IClusterTopologyListener _topologyListener;
	private IClusterLogger _logger;
	private List<NodeInfo> _topology = new ArrayList<NodeInfo>();
	private NodeInfo _me;

	public ClusterManager(ClusterConfig cfg) {
		_cfg = cfg;
	}

	public void setDatabaseManager(IDatabaseManager dbManager) {
		_dbManager = dbManager;
	}

	public void setMessageListener(IClusterMessageListener listener) {
		_messageListener = listener;
	}

	public void setTopologyListener(IClusterTopologyListener listener) {
		_topologyListener = listener;
	}

	public void setLogger(IClusterLogger logger) {
		_logger = logger;
	}

	public synchronized void start() throws Exception {
		Connection conn = _dbManager.getDatabaseConnection();
		if (conn == null) {
			throw new Exception("Unable to connect to the cluster database");
		}
		_dbManager.releaseConnection(conn);

		_me = new NodeInfo(_cfg.getNodeName(), _cfg.getAppName());
		_topology.add(_me);
		_logger.debug("Node '" + _cfg.getNodeName() + "' joined the cluster");
		_topologyListener.connectedToCluster();
		_topologyListener.nodeAdded(_me);

		// the only node is the master
		_me.setMaster(true);
		_topologyListener.masterUp(_me);
		_topologyListener.stepUp();
	}

	public synchronized void shutdown() {
		if (_me == null) {
			return;
		}
		_me.setMaster(false);
		_topologyListener.stepDown();
		_topology.remove(_me);
		_topologyListener.nodeRemoved(_me);
		_logger.debug("Node '" + _cfg.getNodeName() + "' left the cluster");
		_me = null;
	}

	public synchronized List<NodeInfo> getTopology() {
		return new ArrayList<NodeInfo>(_topology);
	}

}
