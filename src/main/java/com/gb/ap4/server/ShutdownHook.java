/*
 * Shuts down the Server held in x_attr. Its single action logs a dump of all thread stacks, then
 * asks that server to stop by setting status 2 and waits for status 3. Because it sets its own
 * status to 2 inside action(), the inherited run loop ends after one pass.
 */
package com.gb.ap4.server;

import java.util.Map;

public class ShutdownHook extends ServerThread {

    public ShutdownHook(ServerConfig cfg, Object attr, Server s) {
        super(cfg, attr, s);
    }

    public int getIdNumber() {
        return 9;
    }

    public String getMyName() {
        return "ShutdownHook";
    }

    public String getLogPreffix() {
        return getMyName();
    }

    public boolean preRun() {
        return true;
    }

    public void action() {

        x_server.log(1, "In shutdown hook...");
        x_server.log(4, "Threads : \n" + dumpThreads());
        // If the server has already finished, there is nothing to wait for.
        if (((Server) x_attr).getStatus() == 3) {
            setStatus(2);
            return;
        }

        setStatus(2);
        ((Server) x_attr).setStatus(2);
        // Polls once a second with no time limit, and any exception from sleep is ignored.
        while (((Server) x_attr).getStatus() != 3) {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds a jstack-like text, with one header line per thread (name, daemon flag, priority, id,
     * state) followed by its stack frames, each indented by a tab.
     */
    private String dumpThreads() {
        StringBuffer buffer = new StringBuffer();
        Map<Thread, StackTraceElement[]> stackMap = Thread.getAllStackTraces();
        for (Thread thread : stackMap.keySet()) {
            StackTraceElement[] elements = stackMap.get(thread);
            buffer.append("\n\"").append(thread.getName()).append("\"");
            buffer.append(thread.isDaemon() ? " daemon" : "").append(" prio=").append(thread.getPriority());
            buffer.append(" Thread id=").append(thread.getId()).append(" ").append(thread.getState());
            buffer.append("\n");

            for (StackTraceElement line : elements) {
                buffer.append("\t" + line + "\n");
            }
        }
        return buffer.toString();

    }
}
