/*
 * Runs the embedded Jetty server that receives data exchanges. configure adds one listening
 * connector per configured address and installs the request handler. startJettyRequestReceiver
 * then registers the SsJmx MBean and starts Jetty, and stopJettyRequestReceiver stops Jetty and
 * waits for running work. Live client and report threads are tracked in one table: the start
 * methods add to it and the removeThread overloads remove from it. The request handler reaches
 * this object through getInstance, so a receiver has to be constructed before requests arrive, and
 * connectors exist only once configure has run.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.Ips2Bind;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.server.jmx.SsJmx;
import com.gb.ap4.server.reports.ReportRequestHeader;
import com.gb.ap4.server.reports.ReportThread;

import java.lang.management.ManagementFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class JettyRequestReceiver  {

	final private static String ERRORDELIMITER = "####################################################################\n";

	/**
	 * Set by every constructor call, so a later receiver replaces the earlier one for all
	 * getInstance callers.
	 */
	private static  JettyRequestReceiver xs_instance;

	org.eclipse.jetty.server.Server x_jettyServer;
	Server x_server;
	ServerConfig x_cfg;
	/**
	 * Written from Jetty's request threads and read during shutdown; Hashtable synchronizes each
	 * call. Client threads are keyed by boxed int id, report threads by their own id.
	 */
	Hashtable<Object, Runnable> x_runningThreads;

	public JettyRequestReceiver(Server server, ServerConfig cfg) {
		xs_instance = this;
		x_jettyServer = new org.eclipse.jetty.server.Server();
		x_server = server;
		x_cfg = cfg;
		x_runningThreads = new Hashtable<Object, Runnable>();
	}

	public static JettyRequestReceiver getInstance() {
		return xs_instance;
	}

	public Enumeration<Runnable> getRunningThread() {
		return x_runningThreads.elements();
	}

	public void startJettyRequestReceiver() throws Exception {
		MBeanServer beanServer = ManagementFactory.getPlatformMBeanServer();
		MBeanContainer mbContainer = new MBeanContainer(beanServer);
		// Registering under this fixed name throws if the name is already registered in this JVM,
		// so a second start fails here.
		ObjectName name = new ObjectName("com.gb.ap4.server.jmx:type=SsJmxBean");
		SsJmx bean = new SsJmx();
		beanServer.registerMBean(bean, name);
		x_jettyServer.getContainer().addEventListener(mbContainer);
		x_jettyServer.addBean(mbContainer);
		x_jettyServer.start();
		x_server.log(2, "Bound");
	}

	public void stopJettyRequestReceiver() {
		int idx=0;
		try {

			x_jettyServer.stop();
			x_server.log(1, this.getClass().getSimpleName() + " stopped." );
		}
		catch(Exception e) {
			x_server.error("Unable to stop receiver : " + e.getMessage(), e);
		}

		long st = System.currentTimeMillis();
		int threadsCount;
		// Polls once a second until the table is empty or getTimeoutOnExit milliseconds pass. With
		// 5000 and threads that never end, the check at 5000 ms still waits (not greater), so it
		// gives up after about six sleeps.
		while( (threadsCount = x_runningThreads.size()) !=0 ) {
			x_server.log(1, "Waiting for clients threads (count=" + threadsCount + ") to be ended");
			try {
				Thread.sleep(1000);
			}
			catch(Exception ex) {}
			long et = System.currentTimeMillis();
			if ( (et-st) > x_cfg.getTimeoutOnExit()) {
				// Prevent system to wait for active client threads to be ended forever
				x_server.log(1, "Terminating...");
				break;
			}
		}

		if ( x_runningThreads.size() != 0) {
			// Still active threads running.
			x_server.log(1, "Active threads. Count = " + x_runningThreads.size() + " : ");
			Iterator<Object> it = x_runningThreads.keySet().iterator();
			StringBuffer sb = new StringBuffer();
			while (it.hasNext()) {
				Object id = it.next();
				Runnable r = x_runningThreads.get(id);
				sb.append("\n\t\t Thread IDX="+ (idx++)+ " ID=" + id + " : Class : " + r.getClass().getName());
				if ( r instanceof ClientThread) {
					ClientThread ct = (ClientThread)r;
					String log = ct.getUserLog().getAllMessages();
					// Keeps only the second-to-last line of the user log. For "a\nb\nc", the "c"
					// after the last newline is cut first, then everything up to the newline
					// before it, leaving "b". A log with no newline is kept whole.
					int idx1 = log.lastIndexOf('\n');
					if(idx1 != -1) {
						log = log.substring(0, idx1);
						idx1 = log.lastIndexOf('\n');
						if(idx1 != -1) {
							log = log.substring(idx1 + 1);
						}
					}
					sb.append("\n\t\t\tLog : " + log);
				}
			}
			x_server.log(1, sb.toString());
		}
	}

	public void configure() throws Exception {
		for(int i=0; i < x_cfg.getDataExchangeIpsCount(); i++ ) {

			Ips2Bind ips = x_cfg.getDataExchangeIps(i);
			SelectChannelConnector conn;

			// The same keystore file serves as both key store and trust store, each opened with
			// the keystore password.
			if ( ips.isSSL() ) {
				// Construct SSL connector
				SslSelectChannelConnector sslconn = new SslSelectChannelConnector();
				SslContextFactory cf = sslconn.getSslContextFactory();
				cf.setKeyStorePath(ips.getSslKeystoreFile());
				cf.setTrustStore(ips.getSslKeystoreFile());
				cf.setTrustStorePassword(new String(ips.getSslKeystorePassword()));
				cf.setKeyStorePassword(new String(ips.getSslKeystorePassword()));
				cf.setKeyManagerPassword(new String(ips.getSslKeyPassword()));
				conn = sslconn;
			}
			else {
				conn = new SelectChannelConnector();
			}

			x_server.log(2, "Attempting to bind to " + ips.getStringIp() + ":" + ips.getPort() + ". SSL=" + ips.isSSL());

			conn.setHost(ips.getStringIp());
			conn.setPort(ips.getPort());
			// The socket timeout from config becomes the connector's idle limit.
			conn.setMaxIdleTime(x_cfg.getSocketTimeout());
			conn.setReuseAddress(false);
			x_jettyServer.addConnector(conn);
		}

		// One handler serves every connector added above.
		x_jettyServer.setHandler(new JettyRequestReceiverHandler(x_cfg));
	}

	/**
	 * Method which will be called by threads being ended
	 */
	public void removeThread(ClientThread ct, UserLogger ulogger) {
		// The key is boxed to Integer to match what startNewClientThread put, so the remove finds
		// the entry.
		Integer id = new Integer(ct.getMyId());
		x_runningThreads.remove(id);
		long totalTime = System.currentTimeMillis() - ct.getStartTime();

		Log.x_lastLogTime.set(ct.getStartTime());
		String msg = x_server.log(2, "Client thread #"+ ct.getMyId() +" has been ended. DeviceID is '" + ct.getDeviceId() + "'. Work time=" + totalTime + " ms.");
		if(ulogger != null) {
			ulogger.addMessage(msg);
		}
		// Every ended thread, client or report, adds one run and its work time to the config's
		// totals.
		x_cfg.addTotalClientsThreadsRunned(1L);
		x_cfg.addTotalClientsThreadsRunnedTime(totalTime);

		// The error dump reads ulogger, so a thread that ended with an error needs a non-null
		// logger when the log level is 0.
		if(ct.wasError()) {
			if(x_cfg.getLogLevel() == 0) {
				ct.log(0, new StringBuilder().append("Error in client thread #").append(ct.getMyId()).append(":\n")
						.append(ERRORDELIMITER)
						.append(ulogger.getAllMessages()).append("\n")
						.append(ERRORDELIMITER)
						.toString()
				);
			}
		}
	}

	public void removeThread(ReportThread rt) {
		long totalTime = System.currentTimeMillis() - rt.getStartTime();
		x_server.log(1, "Report thread #"+ rt.getMyId() +" has been ended. Work time=" + totalTime + " ms");
		x_cfg.addTotalClientsThreadsRunned(1L);
		x_cfg.addTotalClientsThreadsRunnedTime(totalTime);
		// Report threads are kept under their "RT" id, apart from the client threads' int ids.
		x_runningThreads.remove(rt.getMyId());
	}

	public void startNewClientThread(ClientThread ct, String remoteHost) {
		// Fills Log's per-thread fields on the calling request thread before the first log line.
		// The remote host goes in both the device and the address field.
		Log.x_componentName.set(ct.getMyName());
		Log.x_threadId.set((long)ct.getMyId());
		Log.x_deviceId.set(remoteHost);
		Log.x_ipAddress.set(remoteHost);
		x_server.log(2, "Incoming connection from " + remoteHost + ". Starting client thread #" + ct);
		x_runningThreads.put(new Integer(ct.getMyId()), ct);
	}

	public void startReportThread(ReportRequestHeader rrh, Vector rspHeaderIds,
			ClientThread ct, StrConversionEnv env) {
		ReportThread rt = new ReportThread(x_cfg, rrh, rspHeaderIds, ct.getMyId(), env);
		rt.start();
		x_runningThreads.put(rt.getMyId(), rt);
	}
}
