/*
 * Command-line load tester that repeatedly builds one chosen BXML command, posts it over HTTP to a
 * server and counts the outcomes. The constructor starts logging, registers the Command
 * implementations keyed by command id, parses options and runs process. Any exception there is
 * logged and usage is printed, which exits the process. process asks the selected Command for a
 * message on each iteration, passing the loop counter, then calls sendData and sleeps. sendData
 * sorts each reply into good response, other response or communication failure. A shutdown file,
 * when it appears, ends the loop.
 */
package com.gb.ap4.tools.cmdtester;

import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.log.LICommonLog;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.ParseOptions;
import com.gb.ap4.common.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class CmdTester {

  /**
   * Shared by the command classes for random variation in the messages; seeded with the start
   * time, so runs differ.
   */
  public static Random xs_rnd = new Random(System.currentTimeMillis());

  /**
   * Milliseconds; used as both the connection timeout and the read timeout.
   */
  public final static int SOCKET_TIMEOUT = 60000;// 1min

  int x_statTotalSent = 0;
  int x_statSentOk = 0;
  int x_statSentWithErr = 0;
  int x_statSentWithCommErr = 0;

  /**
   * Sum of per-send milliseconds measured in sendData.
   */
  long x_totalTime = 0;

  /**
   * Created once per run and sent with every request.
   */
  String x_deviceId = Util.createDeviceId("CMDTEST");
  String x_ip;
  int x_port;
  String x_username;
  String x_pwd;
  int x_sendInterval;
  String x_shutdownFile;
  int x_cmds2send;

  int x_cmdId;

  /**
   * Free-form values that each command reads as it needs; getIdsDescription states which ones a
   * command uses.
   */
  String x_id1, x_id2, x_id3, x_id4, x_id5;

  /**
   * Maps the Integer command id to its Command; filled by initCommands and read by parseOptions
   * and usage.
   */
  Hashtable x_availableCommands = new Hashtable();

  Command x_cmd = null;

  public CmdTester(String[] args) {
    LICommonLog log = Log.initLogSystem(1, 4, 1, 0, true, ".\\");
    log.setNamePrefix("cmdTester");

    try {
      // Commands must be registered first, because parseOptions looks up cmdId in the table and
      // usage lists it.
      initCommands();
      parseOptions(args);
      process();
    } catch (Exception ex) {
      error(ex.getMessage(), ex);
      usage();
    }
  }

  void initCommands() {
    addCommand(new DBPostResponses__Command());
    addCommand(new SBGetProjectsList__Command());
    addCommand(new WCReportViewRequest__Command());
    addCommand(new WCReportRequestResult__Command());
    addCommand(new WCReportRequestResult__Command());
    addCommand(new WCGetSurvey__Command());
  }

  void addCommand(Command cmd) {
    // put replaces any earlier entry with the same key, so each id maps to the last command added.
    x_availableCommands.put(cmd.getCommandKey(), cmd);
  }

  void parseOptions(String[] args) throws Exception {

    ParseOptions po = new ParseOptions("s p usr pwd sendinterval sf cmds2send cmdId id1 id2 id3 id4 id5");
    // A parse failure, -? or -h prints usage and exits.
    if (!po.parse(args)) {
      usage();
    }

    if (po.getFlagOptions("?") != 0 || po.getFlagOptions("h") != 0) {
      usage();
    }

    x_ip = po.getStringOptions("s", null);
    x_port = getIntParameter(po, "p", true);
    x_username = po.getStringOptions("usr", null);
    x_pwd = po.getStringOptions("pwd", null);
    x_sendInterval = getIntParameter(po, "sendinterval", true);
    x_shutdownFile = po.getStringOptions("sf", null);
    // Optional: it is -1 when absent, unlike the other numeric options.
    x_cmds2send = getIntParameter(po, "cmds2send", false);

    x_cmdId = getIntParameter(po, "cmdId", true);

    x_id1 = po.getStringOptions("id1", null);
    x_id2 = po.getStringOptions("id2", null);
    x_id3 = po.getStringOptions("id3", null);
    x_id4 = po.getStringOptions("id4", null);
    x_id5 = po.getStringOptions("id5", null);

    checkParameter(x_ip, "Server IP");
    checkParameter(x_username, "User name");
    checkParameter(x_pwd, "Password");
    checkParameter( x_port +"", "Server port");
    checkParameter(x_sendInterval +"", "Send interval");
    checkParameter(x_cmdId +"", "Command ID");

    // A boxed Integer lookup matches the keys built in Command's constructor, because Integer
    // compares by value.
    x_cmd = (Command)x_availableCommands.get(new Integer(x_cmdId));
    if( x_cmd==null ){
      throw new Exception("Unknown command with ID=" + x_cmdId);      
    }
    
    // An absent, zero or negative count means sending runs until the shutdown file appears
    // (Integer.MAX_VALUE iterations).
    if(x_cmds2send<1){
      x_cmds2send = Integer.MAX_VALUE;
    }
    
  }

  /**
   * Returns -1 for an absent optional value. A required absent value or a non-number throws, e.g.
   * "-p abc" gives "Invalid value for parameter: p".
   */
  int getIntParameter(ParseOptions po, String optName, boolean exceptionIfNull) throws Exception {

    String val = po.getStringOptions(optName, null);
    if (val == null) {
      if (exceptionIfNull) {
        throw new Exception("Parameter is missing: " + optName);
      }
      return -1;
    }

    try {
      return Integer.parseInt(val);
    } catch (Exception ex) {
      throw new Exception("Invalid value for parameter: " + optName);
    }
  }

  void checkParameter(String par, String message) {
    if (par == null || par.length() == 0) {
      error("Invalid parameter: " + message);
      // usage ends the process, so an invalid parameter never reaches process.
      usage();
    }
  }

  void usage() {
    System.out
        .println("Usage: CmdTester <-s serverIp> <-p serverPort> <-usr username> <-pwd userpassword> <-sendinterval interval_in_ms> <-sf shutdown filename> <-cmds2send # of commands 2 send> <-cmdId command id to send> [-id1 id #1] [-id2 id #2] [-id3 id #3] [-id4 id #4] [-id5 id #5]");
    System.out.println("Available commands:");
    Iterator it = x_availableCommands.values().iterator();
    while (it.hasNext()) {
      Command cmd = (Command) it.next();
      System.out.println("\t"+cmd.getCommandId() + "\t- " + BxmlC.getTag(cmd.getCommandId()) + ". " + cmd.getIdsDescription());
    }

    // Exit status 1 for every usage call, including a help request.
    System.exit(1);
  }

  void log(int lvl , String msg){
    Log.log(lvl, msg);  
  }

  void error(String msg){
    Log.error(msg);  
  }

  void error(String msg, Throwable ex){
    Log.error(msg, ex);  
  }

  void process() {

    BxmlElement el = null;
    // The shutdown file is checked before each iteration and again right after each send.
    for (int i = 0; i < x_cmds2send && !isShutdown(); i++) {

      try{
        el = x_cmd.getBxmlData(i, this);        
      }catch(Throwable ex){
        error(ex.getMessage(), ex);
        // A command that cannot build its message, such as one missing a required id option, stops
        // the run with a usage listing.
        usage();
      }

      sendData(el);
      
      // Counted whatever the outcome of sendData, so it equals OK plus error plus
      // communication-error counts.
      x_statTotalSent++;
      if(isShutdown()){
        break;
      }
      
      try {
        // Pause between sends; an interruption is ignored and sending continues.
        Thread.sleep(x_sendInterval);
      } catch (Exception ex) {
      }

      // Also true at i = 0, so stats are logged after the first send and then after every 100th.
      if (i % 100 == 0) {
        outStat();
      }
    }

    outStat();
  }

  void outStat() {
    
    log(1,"************************************************");

    log(1, "Total sent : " + this.x_statTotalSent);
    log(1, "OK sent : " + this.x_statSentOk);
    log(1, "ERR received : " + this.x_statSentWithErr);
    log(1, "ERR in communication: " + this.x_statSentWithCommErr);
    log(1, "Communication time : " + this.x_totalTime);

  }

  /**
   * Serializes the command with the run's device id and posts it as octet-stream to the bxmldata
   * path on the given host and port. It parses the reply and compares the tag of its first respond
   * element with the command's good-response tags.
   */
  void sendData(BxmlElement el) {

    long st = 0L;
    int[] goodTags = x_cmd.getGoodResponsesIds();
    boolean goodRsp = false;
    
    try {
      byte[] data2send = BxmlBinaryData.getBinaryData(el, true, false, null, x_deviceId, 1);

      // Timing starts after serialization, so it covers the HTTP exchange and reply parsing.
      st = System.currentTimeMillis();

      URL url = new URL("http", x_ip, x_port, "//bxmldata");
      PostMethod pm = new PostMethod(url.toString());
      ByteArrayInputStream bis = new ByteArrayInputStream(data2send);
      pm.setRequestHeader("Content-Type", "application/octet-stream");
      pm.setRequestBody(bis);
      pm.setRequestContentLength(bis.available());

      HttpClient httpclient = new HttpClient();
      httpclient.setConnectionTimeout(SOCKET_TIMEOUT);
      httpclient.setTimeout(SOCKET_TIMEOUT);

      httpclient.executeMethod(pm);

      byte[] rspData = pm.getResponseBody();
      pm.releaseConnection();

      BxmlHeader hdrRsp = BxmlBinaryData.getBxmlHeader(rspData, 0, rspData.length);
      BxmlElement rootRecv = BxmlBinaryData.parseBinaryData(rspData, 0, rspData.length, hdrRsp, null);
      // Only the respond element at index 0 decides the outcome.
      BxmlElement respond = BxmlUtil.getRespond(rootRecv, 0);

      for( int i=0 ; i<goodTags.length ; i++ ){
        if( respond.getTagId() == goodTags[i] ){
          goodRsp = true;
          break;
        }
      }

      if( goodRsp ){
        x_statSentOk++;        
      }else{
        x_statSentWithErr++;
      }
    } catch (Exception ex) {
      // Any exception while sending, parsing or reading the respond element counts as a
      // communication error rather than an error reply.
      x_statSentWithCommErr++;
    }

    long et = System.currentTimeMillis();
    x_totalTime += et - st;
  }

  // a present shutdown file stops sending and is deleted
  boolean isShutdown() {
    File f = new File(x_shutdownFile);
    if (f.exists()) {
      // Returns the delete result, so a shutdown file that exists but cannot be deleted does not
      // stop sending.
      return f.delete();
    }

    return false;

  }

  public static void main(String[] args) {

    new CmdTester(args);

  }

}
