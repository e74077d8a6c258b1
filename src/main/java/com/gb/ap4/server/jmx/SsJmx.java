/*
 * JMX standard MBean in which each operation forwards to a process-wide singleton: shutdown sets
 * the Server status to 2, statistics and thread lists come from KeepAliveThread, topology comes
 * from ClusterListener, and the log level comes from ServerConfig.
 */
package com.gb.ap4.server.jmx;

import com.gb.ap4.server.ClusterListener;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.commonthread.keepalive.KeepAliveThread;

import javax.management.StandardMBean;

public class SsJmx extends StandardMBean implements SsJmxBean {

   String _text = "AA";

   public SsJmx() {
      // The false argument registers it as a plain standard MBean, not an MXBean.
      super(SsJmxBean.class, false);
   }

   public void shutdownServer() {
      Server.getInstance().setStatus(2);
   }

   public String receiveServerStatistic() {
      return KeepAliveThread.getStatistics();
   }

   public String receiveClientsThreads() {
      return KeepAliveThread.getClientsThreads();
   }

   public String receiveClusterInfo() {
      return ClusterListener.getInstance().getTopologyString();
   }

   public int getLogLevel() {
      return ServerConfig.getInstance().getLogLevel();
   }

   public void setLogLevel(int value) {
      ServerConfig.getInstance().setLogLevel(value);
   }
}
