/*
 * Connects this server to a cluster manager and acts as every callback target that manager takes:
 * it supplies database connections, receives topology and message events, and routes the manager's
 * log output. The constructor builds the cluster configuration from the server settings and
 * registers this object in all four roles before starting the manager. A static reference lets
 * other code reach the listener later. Of the cluster events, only stepUp does anything: it
 * switches the server configuration into master mode.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.clustermgmt.ClusterConfig;
import com.gb.clustermgmt.ClusterManager;
import com.gb.clustermgmt.ClusterMessage;
import com.gb.clustermgmt.IClusterLogger;
import com.gb.clustermgmt.IClusterMessageListener;
import com.gb.clustermgmt.IClusterTopologyListener;
import com.gb.clustermgmt.IDatabaseManager;
import com.gb.clustermgmt.NodeInfo;

import java.sql.Connection;
import java.sql.SQLException;

public class ClusterListener implements IClusterMessageListener, IClusterTopologyListener, IDatabaseManager, IClusterLogger, LogClient {

	/**
	 * Overwritten by each construction, so getInstance returns the listener built most recently,
	 * or null if none has been built.
	 */
	static ClusterListener xs_instance;
	ClusterConfig _cfg;
	ClusterManager _manager;
	DatabaseConfig _dbcfg;
	/**
	 * The Server passed to the constructor. debug, error(String, Exception) and stepUp log through
	 * it, while this class's own LogClient methods go straight to the static Log.
	 */
	LogClient _logClient;
	
	public ClusterListener(ServerConfig cfg,Server server) throws Exception {
		xs_instance=this;
		_cfg = new ClusterConfig();
		_cfg.setNodeName(cfg.getClusterNodeName());
		_cfg.setAppName("SYNCSERVER");
		_dbcfg = cfg.getDbCfg();
		_logClient=server;
		Log.log(0,"Starting cluster listener. Node name = '"+_cfg.getNodeName()+"'");
		// start is called last, after the database manager, both listeners and the logger are set
		// on the manager.
		_manager = new ClusterManager(_cfg);
		_manager.setDatabaseManager(this);
		_manager.setMessageListener(this);
		_manager.setTopologyListener(this);
		_manager.setLogger(this);
		_manager.start();
	}

	
	public static ClusterListener getInstance()
	{
		return xs_instance;
	}
	
	public String getTopologyString()
	{
		return _manager.getTopology().toString();
	}
	
	public void shutDown()
	{
		_manager.shutdown();
	}
	
	@Override
	public void masterDown(NodeInfo nodeInfo) {
		// TODO Inspect what we should do here
	}

	@Override
	public void masterUp(NodeInfo nodeInfo) {
		// TODO Inspect what we should do here
	}

	@Override
	public void nodeAdded(NodeInfo nodeAddedInfo) {
		// Ignoring
	}

	@Override
	public void nodeRemoved(NodeInfo deletedNodeInfo) {
		// Ignoring
	}

	@Override
	public void stepDown() {
	}

	@Override
	public void stepUp() {
		// Logged at level 4 before the configuration changes mode.
		_logClient.log(4,"I'm elected as a master server");
		ServerConfig.getInstance().switchToMasterMode();
	}

	@Override
	public void messageReceived(ClusterMessage message) {
	}

	@Override
	public Connection getDatabaseConnection() {
		// Each call creates and connects a new SqlServer and hands the manager its JDBC
		// connection. releaseConnection closes that connection when the manager is done with it.
		SqlServer serv=null;
		try {
		serv = SqlServer.createSqlServer(_dbcfg);
		serv.connect(this.getClass().getSimpleName(),null);
		} catch (Exception ex)
		{
			Log.error("Failed to connect to SQL server : "+ex.getMessage(),ex);
			// If creation or connect fails, the error is logged and the cluster manager gets null
			// instead of an exception.
			return null;
		}
		
		return serv.getConnection().getLowLevelConnection();
	}

	@Override
	public void debug(String msg) {
		// Cluster debug messages are written at level 4 through the server's log client.
		_logClient.log(4,msg);
	}

	@Override
	public void error(String msg, Exception ex) {
		_logClient.error(msg,ex);
	}

	@Override
	public void releaseConnection(Connection conn) {
		try {
			// A failed close is ignored, so releasing a connection never throws.
			conn.close();
		} catch (SQLException e) {
		}
	}


	@Override
	public void connectedToCluster() {
	}


	@Override
	public String log(int level, String msg) {
		return Log.log(level, msg);
	}


	@Override
	public String error(String msg) {
		return Log.error(msg);
	}


	@Override
	public String error(String msg, Throwable ex) {
		return Log.error(msg, ex);
	}
	
}
