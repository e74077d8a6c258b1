/*
 * Runs a worker loop with per-thread logging and a bounded log history. run() sets the Log
 * component name and thread id, calls preRun() once, then calls action() repeatedly until the
 * status becomes 2, and status 3 marks that the thread has ended. stopThread() may be called from
 * any thread, but the status is only checked after each action() call, so a blocking action delays
 * the stop. Every log call goes through Log and keeps the formatted line for getLogHistory().
 */
package com.gb.ap4.server;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.log.Log;

import java.util.Iterator;
import java.util.Vector;

public abstract class ServerThread extends Thread implements LogClient {

    private static final int MAXLOGLINE = 100;

    int x_myId;

    public ServerConfig x_cfg;

    private int x_status;

    public Object x_attr;

    public Server x_server;

    Vector x_logMessagesHistory;

    public ServerThread(ServerConfig _cfg, Object _attr, Server _server) {
        x_cfg = _cfg;
        x_attr = _attr;
        x_server = _server;
        x_logMessagesHistory = new Vector(200);
        setStatus(0);
        // getIdNumber() is called here, before a subclass constructor body has run, so overrides
        // must not depend on subclass fields.
        x_myId = x_cfg.getNextUniqId(getIdNumber());
    }

    public Server getServer() {
        return x_server;
    }

    public void run() {

        Log.x_componentName.set(getMyName());
        Log.x_threadId.set((long) getMyId());
        boolean ret = preRun();
        // When preRun() fails, the thread goes straight to status 3 and action() is never called.
        if (ret == false) {
            setStatus(3);
            return;
        }

        // Under the lock, a stopThread() issued while preRun() ran keeps status 2 instead of being
        // overwritten with 1, so the loop exits after the first action.
        synchronized (this) {
            if (x_status != 2) {
                x_status = 1;
            }
        }

        do {
            try {
                action();
            } catch (Throwable ex) {
                error("Unhandled exception : " + ex.getMessage(), ex);
            }
        } while (getStatus() != 2);

        log(1, "Has been stopped");
        setStatus(3);
    }

    public abstract String getLogPreffix();

    public abstract int getIdNumber();

    public abstract String getMyName();

    public abstract boolean preRun();

    abstract public void action();

    protected void setId(int _id) {
        x_myId = _id;
    }

    public int getMyId() {
        return x_myId;
    }

    public synchronized void setStatus(int st) {
        x_status = st;
    }

    public synchronized int getStatus() {
        return x_status;
    }

    public void stopThread() {
        log(1, "Attempting to stop thread");
        setStatus(2);
    }

    public String debug(String msg) {
        return log(4, msg);
    }

    public String log(int level, String msg) {
        String hm = Log.log(level, msg);
        addLogToHistory(hm);
        return hm;
    }

    public String error(String msg) {
        String hm = Log.error(msg);
        addLogToHistory(hm);
        return hm;
    }

    public String error(String msg, Throwable ex) {
        String hm = Log.error(msg, ex);
        addLogToHistory(hm);
        return hm;
    }

    public void addLogToHistory(String msg) {
        synchronized (x_logMessagesHistory) {
            x_logMessagesHistory.add(msg);
            // Keeps at most MAXLOGLINE entries, dropping the oldest: the 101st message removes the
            // first.
            if (x_logMessagesHistory.size() > MAXLOGLINE) {
                x_logMessagesHistory.remove(0);
            }
        }

    }

    public String getLogHistory() {
        StringBuffer sb = new StringBuffer(1024);
        // Iterates under the same lock as addLogToHistory so concurrent logging cannot break the
        // iterator; lines are joined with CRLF.
        synchronized (x_logMessagesHistory) {
            Iterator it = x_logMessagesHistory.iterator();
            while (it.hasNext()) {
                sb.append((String) it.next());
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }
}
