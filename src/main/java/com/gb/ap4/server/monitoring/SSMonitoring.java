/*
 * Standalone watchdog, started by main with one ini path, whose constructor never returns. It
 * loads SSMonitoringConfig, starts logging and emails a start notice, then loops forever. Each
 * pass pings every configured service with Bxml command 139, expects reply 151, and updates that
 * ServiceConfig's counters. When consecutive failures reach the configured limit, the Windows
 * service is stopped and started with net and the outcome is emailed. Every ReportInterval passes,
 * a statistics report is emailed and the counters are reset; passes are separated by the
 * scan-interval sleep.
 */
package com.gb.ap4.server.monitoring;

import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.log.LICommonLog;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.TimeUtil;

import java.util.StringTokenizer;

import org.apache.commons.mail.SimpleEmail;

public class SSMonitoring {

  SSMonitoringConfig x_cfg;

  public SSMonitoring(String filename) {

    // Counts finished passes; with a ReportInterval of 3, reports go out after passes 3, 6, 9 and
    // so on, and zero or less disables them.
    int curIdx = 0;

    // read config
    try {
      // An unreadable config ends the process with status 1 before logging is set up.
      x_cfg = new SSMonitoringConfig(filename);
    } catch (Exception ex) {

      System.err.print("Unable to parse config file: " + ex.getMessage());
      System.exit(1);
    }

    // init log
    LICommonLog log = Log.initLogSystem(1, 4, 1, 0, false, x_cfg.getLogPath());
    log.setNamePrefix("SSMonitoring");

    String msg = "GBSS Monitoring Service has been started. Number of GBSS instances being monitored : " + x_cfg.getServicesCount();
    Log.log(0, msg);
    sendEmail(msg, msg, x_cfg.getReportEmails());

    // infinite cycle
    while (true) {

      for (int i = 0; i < x_cfg.getServicesCount(); i++) {
        ServiceConfig cfg = x_cfg.getService(i);
        processService(cfg);
      }

      curIdx++;

      // should we send a report ?
      if (x_cfg.getReportInterval() > 0 && (curIdx % x_cfg.getReportInterval()) == 0)
        sendReport();

      try {
        // Interruptions are ignored, and the sleep starts after the pass, so passes are spaced by
        // the scan interval plus the ping time.
        Thread.sleep(x_cfg.getScanInterval());
      } catch (Exception ex) {
      }
    }
  }

  void processService(ServiceConfig cfg) {

    Log.log(4, "Processing service : " + cfg.getWindowsServiceName() + " : " + cfg.getIps().toString());

    long st = System.currentTimeMillis();

    boolean success = pingOneServer(cfg);

    long processTime = (System.currentTimeMillis() - st);

    if (success) {
      // update stat
      cfg.setCommunicationTime(cfg.getCommunicationTime() + processTime);
      cfg.setOkCommunicationsCount(cfg.getOkCommunicationsCount() + 1);

      // A success resets the consecutive-failure count, so a limit of 3 needs three failed pings
      // in a row.
      cfg.setFailedCount(0);
      Log.log(4, "Result - OK. Failed count=" + cfg.getFailedCount());
    } else {
      // update stat
      cfg.setFailedCount(cfg.getFailedCount() + 1);
      cfg.setFailedCommunicationsCount(cfg.getFailedCommunicationsCount() + 1);
      
      Log.log(4, "Result - FAIL. Failed count=" + cfg.getFailedCount() + ". Error = " + cfg.getLastError());

      if (cfg.getFailedCount() >= x_cfg.getFailedAttempts()) {
        restartService(cfg);
      }
    }
  }

  boolean pingOneServer(ServiceConfig cfg) {
    try {
      
      BxmlElement root = ApCommunicator.getCommandBxml(139, null, cfg.getUserName(), cfg.getUserPassword());
      byte[] data2send = BxmlBinaryData.getBinaryData(root, false, false, null, x_cfg.getDeviceId(), 0);
      
      String ip = cfg.getIps().getStringIp();
      if (ip.equalsIgnoreCase("0.0.0.0"))
        ip = "127.0.0.1";

      // Passing null as the LogClient works because processResponse does not use it.
      String rsp = ApCommunicator.sendCommand(ip, cfg.getIps().getPort(), x_cfg.getSocketTimeout(), cfg.getIps().isSSL(), data2send, 151, null);

      if (rsp != null) {
        cfg.setLastError(rsp);
        return false;
      }

      cfg.setLastError(null);
      return true;

    } catch (Throwable ex) {
      // Thrown errors, such as refused connections, count as failures and keep the exception
      // message as the last error.
      cfg.setLastError(ex.getMessage());
      return false;
    }
  }

  void restartService(ServiceConfig cfg) {

    StringBuffer msgbuf = new StringBuffer();

    // stop service
    runCommand(new String[] { "cmd", "/c", "net", "stop", "" + cfg.getWindowsServiceName() + "" }, null);

    // start service
    boolean rc2 = runCommand(new String[] { "cmd", "/c", "net", "start", "" + cfg.getWindowsServiceName() }, msgbuf);

    // rc2 is false when net start exits nonzero or cannot be run; its captured output goes into
    // the alert.
    if (!rc2) {
      String msg = "The GBSS Monitoring Service was unable to start service: \"" + cfg.getName() + "\" : " + msgbuf.toString();
      msg += "\n\nGBmobile Server error: " + cfg.getLastError();
      Log.error(msg);
      sendEmail("Monitoring Alert:  Error restarting GBmobile Server", msg, x_cfg.getFailedEmails());
    } else {
      String msg = "The GBSS Monitoring Service has restarted \"" + cfg.getName() + "\" after noticing the following problem with the GBmobile Server: "
          + cfg.getLastError();
      Log.log(1, msg);
      sendEmail("Monitoring Alert: GBmobile Server restarted", msg, x_cfg.getFailedEmails());
    }

    // update stat
    cfg.setLastError(null);
    cfg.setFailedCount(0);
    cfg.setRestartCount(cfg.getRestartCount() + 1);
  }

  /**
   * Returns true only for exit code 0; exceptions while launching or waiting are logged and give
   * false.
   */
  boolean runCommand(String[] array, StringBuffer msg) {

    Runtime rt = Runtime.getRuntime();

    int rc;

    try {
      Process p = rt.exec(array);

      // read stdio & stderr
      StreamPumper outPumper = new StreamPumper(p.getInputStream());
      StreamPumper errPumper = new StreamPumper(p.getErrorStream());

      outPumper.start();
      errPumper.start();

      rc = p.waitFor();

      // Joining makes sure all output is collected before it is appended.
      outPumper.join();
      errPumper.join();
      rc = p.exitValue();

      if (msg != null) {

        msg.append(outPumper.getData());
        msg.append("");
        msg.append(errPumper.getData());
      }

    } catch (Exception ex) {
      Log.error("Unable to execute command " + ex.getMessage(), ex);
      return false;
    }

    return (rc == 0);
  }

  void sendReport() {

    StringBuffer rep = new StringBuffer(1024);
    rep.append("The GBSS Monitoring Service generated a report on " + TimeUtil.getDateTimeString() + " with the following values:\n");

    for (int i = 0; i < x_cfg.getServicesCount(); i++) {
      ServiceConfig ss = x_cfg.getService(i);
      rep.append(ss.getReportData());
      // Stats are reset right after being reported, so each report covers only the time since the
      // previous one.
      ss.initStatInfo();
    }

    sendEmail("Monitoring Alert: Updated Report", rep.toString(), x_cfg.getReportEmails());
  }

  void sendEmail(String subject, String message, String emails) {
    // send an email
    SimpleEmail em = new SimpleEmail();
    try {
      em.setSubject("SS Monitoring : " + subject);
      // Recipients are a comma-separated list, each trimmed; any mail failure is only logged.
      StringTokenizer st = new StringTokenizer(emails, ",");
      while (st.hasMoreElements())
        em.addTo(st.nextToken().trim());
      em.setHostName(x_cfg.getSmtpServer());
      em.setFrom(x_cfg.getFromEmail());
      em.setMsg(message);
      em.send();
    } catch (Throwable ex) {
      Log.error("Unable to send e-mail: " + ex.getMessage());
    }

  }

  public static void main(String[] args) {

    // Exactly one argument, the config file path, is required.
    if (args.length != 1) {

      System.out.println("Usage: SSMonitoring <SSMonitoring ini filename>");
      System.exit(1);
    }

    new SSMonitoring(args[0]);
  }

}
