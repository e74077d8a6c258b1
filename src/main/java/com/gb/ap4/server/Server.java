package com.gb.ap4.server;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.Version;
import com.gb.ap4.server.cache.Cache;
import com.gb.ap4.server.cache.CacheValidatorThread;
import com.gb.ap4.server.commonthread.CommonServerThread;
import com.gb.ap4.server.plugins.ServerPlugin;
import com.gb.ap4.server.ps.ProtectionSupport;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Iterator;
import java.util.Vector;

import javax.management.ObjectName;

/**
 * The sync server program: Server [-skipCommonTasks] [-license] &lt;ini&gt;.
 * <P>
 * It reads the ini into ServerConfig, loads the plug-ins, joins the cluster (or, when that fails,
 * works alone in master mode), starts the cache when CacheSize is above 0, the common tasks thread
 * and the Jetty receiver, and adds the shutdown hook. Then, once a second, it looks for the
 * shutdown file and rereads a changed ini, until a stop is asked (shutdown file, JMX bean or
 * shutdown hook set status 2), and stops everything. Status as in ServerThread: 0 created,
 * 1 running, 2 stop requested, 3 stopped.
 */
public class Server extends ServerThread {

    static final long WATCH_INTERVAL = 1000;

    static final String JMXBEANNAME = "com.gb.ap4.server.jmx:type=SsJmxBean";

    /**
     * Set by the constructor, so it holds the last Server created; null before that.
     */
    private static Server xs_instance = null;

    /**
     * The server's own threads (common tasks, cache validator).
     */
    Vector<ServerThread> x_threads = new Vector<ServerThread>();

    JettyRequestReceiver x_receiver = null;

    boolean x_receiverStarted = false;

    ShutdownHook x_shutdownHook = null;

    ClusterListener x_clusterListener = null;

    public Server(ServerConfig cfg) {
        super(cfg, null, null);
        // The base constructor got null for both; the server fills them with itself.
        x_server = this;
        x_attr = this;
        xs_instance = this;
    }

    public static Server getInstance() {
        return xs_instance;
    }

    public ServerConfig getConfig() {
        return x_cfg;
    }

    /**
     * The server's own running threads, as ServerThread objects.
     */
    public Iterator getThreadsIterator() {
        // Iterates over a copy, because startThread and stopServer change x_threads and a Vector
        // iterator fails once its vector changes under it.
        return new Vector<ServerThread>(x_threads).iterator();
    }

    /**
     * Data exchange is never paused (the manager's pause command is outdated), so 0: every
     * payload is read.
     */
    public int getExchangeStatus() {
        return Constant.SS_EXCHANGE_STATUS_RUN;
    }

    public String getLogPreffix() {
        return getMyName();
    }

    public int getIdNumber() {
        return 0;
    }

    public String getMyName() {
        return "Server";
    }

    public boolean preRun() {
        log(0, "Starting server '" + x_cfg.getServerName() + "'. Version " + Version.getVersionDate()
               + ". Ini=" + x_cfg.getOriginalIniFilename());
        try {
            // a shutdown file left from before would stop the server at once
            isShutdownFileFound();

            x_cfg.initPlugins(this);

            // Never throws: when the cluster cannot be joined the server switches to master mode
            // and goes on starting.
            joinCluster();

            if (x_cfg.isMposMode()) {
                log(1, "MPOS mode");
                MposMode.initMposMode(x_cfg);
            }

            if (x_cfg.getCacheSize() > 0) {
                Cache cache = new Cache(x_cfg, this);
                startThread(new CacheValidatorThread(x_cfg, null, this, cache));
            }

            // the common thread's keep-alive task reads the receiver's running threads
            x_receiver = new JettyRequestReceiver(this, x_cfg);
            startThread(new CommonServerThread(x_cfg, null, this));

            // Set only after the receiver has really started, so stopServer unregisters the JMX
            // bean only in that case.
            x_receiver.configure();
            x_receiver.startJettyRequestReceiver();
            x_receiverStarted = true;

            x_shutdownHook = new ShutdownHook(x_cfg, this, this);
            // The hook is added last, so a start that fails leaves no hook behind; stopServer
            // removes it again on a normal stop.
            Runtime.getRuntime().addShutdownHook(x_shutdownHook);
        } catch (Throwable ex) {
            error("Unable to start the server: " + ex.getMessage(), ex);
            // Stops whatever was started so far (receiver if created, threads already started)
            // before main returns.
            stopServer();
            return false;
        }
        log(0, "Server has been started");
        return true;
    }

    /**
     * Watches the shutdown file and the ini until a stop is asked, then stops the server.
     */
    public void action() {
        // The status may also be set to stopping from outside (JMX bean, shutdown hook); it is
        // checked once per WATCH_INTERVAL.
        while (getStatus() != Constant.SS_STATUS_STOPPING) {
            try {
                // An interrupt only ends the sleep early; the loop goes on until the status says
                // stop.
                Thread.sleep(WATCH_INTERVAL);
            } catch (InterruptedException ex) {
            }
            if (isShutdownFileFound()) {
                log(0, "Shutdown file found");
                setStatus(Constant.SS_STATUS_STOPPING);
                // Leaves at once, without rereading the ini.
                break;
            }
            checkIniChanged();
        }
        stopServer();
    }

    void startThread(ServerThread t) {
        x_threads.add(t);
        t.start();
    }

    /**
     * The cluster manager elects this server master when it is the master node; when the cluster
     * cannot be joined the server works alone, as master.
     */
    void joinCluster() {
        try {
            x_clusterListener = new ClusterListener(x_cfg, this);
        } catch (Exception ex) {
            error("Unable to join the cluster: " + ex.getMessage() + ". Switching to master mode.", ex);
            x_clusterListener = null;
            x_cfg.switchToMasterMode();
        }
    }

    /**
     * True (and the file is removed) when the shutdown file exists.
     */
    boolean isShutdownFileFound() {
        String name = x_cfg.getShutdownFilename();
        // No shutdown file name set: the check is off.
        if (name == null || name.length() == 0) {
            return false;
        }
        File f = new File(name);
        if (!f.exists()) {
            return false;
        }
        // The file is removed so the next start is not stopped by it; it still counts as found
        // when it cannot be removed.
        if (!f.delete()) {
            error("Unable to remove shutdown file " + f);
        }
        return true;
    }

    /**
     * Rereads the settings that may change at run time when the ini's time stamp has changed.
     */
    void checkIniChanged() {
        long ts = new File(x_cfg.getOriginalIniFilename()).lastModified();
        // lastModified gives 0 when the ini is missing or unreadable; that is ignored, not taken
        // as a change.
        if (ts == 0 || ts == x_cfg.getOriginalIniFileTimestamp()) {
            return;
        }
        log(1, "Configuration file has been changed. Rereading.");
        // Stored before the reread, so a reread that fails is not tried again every second, only
        // after the next change of the file.
        x_cfg.setOriginalIniFileTimestamp(ts);
        try {
            x_cfg.rereadChangedProperties();
        } catch (Exception ex) {
            error("Unable to reread configuration: " + ex.getMessage(), ex);
        }
    }

    /**
     * Stops the receiver (waiting for the client threads), the server's threads, the plug-ins and
     * the cluster listener, and saves the id counters.
     */
    void stopServer() {
        log(0, "Stopping server");
        // The receiver goes first, so no new client commands arrive while the threads and plug-ins
        // stop.
        if (x_receiver != null) {
            x_receiver.stopJettyRequestReceiver();
        }
        // The flag is cleared here, so a second stopServer call does not unregister again.
        if (x_receiverStarted) {
            try {
                ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(JMXBEANNAME));
            } catch (Exception ex) {
                error("Unable to unregister JMX bean: " + ex.getMessage());
            }
            x_receiverStarted = false;
        }

        // All threads are asked to stop before any is waited for, so their stops overlap.
        Iterator<ServerThread> it = x_threads.iterator();
        while (it.hasNext()) {
            it.next().stopThread();
        }
        it = x_threads.iterator();
        while (it.hasNext()) {
            ServerThread t = it.next();
            try {
                // At least 1 ms, because join(0) would wait forever.
                t.join(Math.max(1, x_cfg.getTimeoutOnExit()));
            } catch (InterruptedException ex) {
            }
            if (t.isAlive()) {
                log(1, "Thread " + t.getMyName() + " #" + t.getMyId() + " has not stopped");
            }
        }
        x_threads.clear();

        // Each plug-in's failure is logged and does not keep the others from ending.
        Iterator<ServerPlugin> pit = x_cfg.findPluginsByType(0).iterator();
        while (pit.hasNext()) {
            ServerPlugin sp = pit.next();
            try {
                sp.endWork();
            } catch (Throwable ex) {
                error("Plugin " + sp.getName() + " failed to end: " + ex.getMessage(), ex);
            }
        }

        if (x_clusterListener != null) {
            x_clusterListener.shutDown();
            x_clusterListener = null;
        }

        x_cfg.saveConfig();

        // removeShutdownHook throws when called from the hook itself, so it is skipped in the hook
        // thread.
        if (x_shutdownHook != null && Thread.currentThread() != x_shutdownHook) {
            try {
                Runtime.getRuntime().removeShutdownHook(x_shutdownHook);
            } catch (IllegalStateException ex) {
                // the JVM is already shutting down: the hook is waiting for us
            }
        }
        log(0, "Server has been stopped");
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("Usage: Server [-skipCommonTasks] [-license] <ini>");
            return;
        }
        ServerConfig cfg = new ServerConfig(args, true);
        // With -license only the licence is updated; the server is not started.
        if (cfg.getGenerateLicense()) {
            ProtectionSupport.getInstance(true).updateLicense();
            return;
        }
        new Server(cfg).run();
    }
}
