/*
 * Reads MO log files, given as one file, a directory tree of .log files or a chosen set, into
 * SessionItem records and publishes them through three filter nodes, by date, device and user,
 * that hang under this tree node. update stores the inputs, shows a progress dialog bound to a
 * DataUpdateWorker and then calls refresh, which runs the worker on a new thread. processUpdate is
 * the parsing pass: it empties the filters, reads every file, merges records into per-device
 * sessions in postProcessData and hands them to addItem. Then each filter is refreshed on its own
 * thread and the panel is repopulated. cancelUpdate sets a flag that stops the file and line loops
 * early.
 */
package com.gb.ap4.gui.manager.loganalyzer;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.manager.common.DataUpdateProcessor;
import com.gb.ap4.gui.manager.common.DataUpdateWorker;
import com.gb.ap4.gui.manager.common.GlassPane;
import com.gb.ap4.gui.manager.dialogs.ProgressDialog;
import com.gb.ap4.gui.manager.loganalyzer.model.CommandItem;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionItem;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionLegacyItem;
import com.gb.ap4.gui.manager.panels.ManagementPanel;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultTreeModel;

/**
 * The main data container for the MO log file analysis.
 * @see MOLogAnalyzerBase
 */
public class MOLogAnalyzer
        extends MOLogAnalyzerBase
        implements DataUpdateProcessor, Comparator {

  /**
   * The filters take this analyzer as their source and are added as child nodes;
   * x_filtersTreeModel is still null here, so createFilters fires no tree event.
   */
  public MOLogAnalyzer() {
    super(null);
    x_logAnalyzerInstance = this;
    x_filters = new MOLogAnalyzerBase[] {
            new MOLogFilterByDate(this),
            new MOLogFilterByDevice(this),
            new MOLogFilterByUser(this)};
    createFilters();
  }

  /**
   * Files representing log data.
   * Can be a single file, a single directory or a set of log files.
   * @param f is a files representing log data.
   */
  public void update(File[] f,
                     ManagementPanel mp,
                     DefaultTreeModel treeModel,
                     Frame parent,
                     GlassPane gp) {

    setCurrentTransactionFolder(null);
    x_glassPane = gp;
    // The glass pane set here is cleared in processUpdate's finally block.
    x_glassPane.setGlassPane();

    x_logFiles = f;
    x_logAnalyzerPanel = mp;
    x_filtersTreeModel = treeModel;

    // Clearing the flag first keeps an earlier cancel from stopping this run.
    x_updateCanceled = false;
    x_updateWorker = new DataUpdateWorker(this);
    ProgressDialog dlg = new ProgressDialog("Analyzing logs...", parent, x_updateWorker);
    GuiUtil.centerComponent(parent, dlg);
    dlg.setVisible(true);
    refresh(x_filtersTreeModel, x_filterUpdaterThreads);
  }

  /**
   * Interrupts running filter updater threads and runs the update worker
   * in a separate thread.
   * @param treeModel
   * @param threads
   */
   @Override
   public void refresh(DefaultTreeModel treeModel, List<Thread> threads) {
    
    // Only fields are used; the treeModel and threads arguments are not read. Live filter threads
    // from an earlier pass are interrupted and the shared list emptied before the worker starts on
    // a new thread.
    Iterator<Thread> it =  x_filterUpdaterThreads.iterator();
    Thread thread;
    while (it.hasNext()) {
      thread =  it.next();
      if (thread.isAlive()) {
        thread.interrupt();
      }
    }
    x_filterUpdaterThreads.clear();
    Thread updaterThread = new Thread(new Runnable() {
      @Override
      public void run() {
        x_updateWorker.execute();
      }
    });
    updaterThread.start();
   }
   
  @Override
  public void processUpdate() {
    long st = System.currentTimeMillis();

    Vector<SessionItem> alldata = new Vector<SessionItem>(10000);

    x_syncTimesCount = 0;
    x_uniqueDevices = new ArrayList<String>();

    try {
      x_updateWorker.setCurrentProgress(0);
      // Data and each filter node are emptied, with a structure event per filter, before parsing,
      // so the trees show nothing stale during the pass.
      clearData();
      for (int i = 0; i < x_filters.length; i++) {
        x_filters[i].removeAllChildren();
        x_filtersTreeModel.nodeStructureChanged(x_filters[i]);
      }
      // A single plain file sets the progress total to its byte length here; directories and file
      // sets get their totals in updateFromFiles.
      if (x_logFiles.length == 1) {
        if (x_logFiles[0].isFile()) {
          x_updateWorker.setTotalProgress(x_logFiles[0].length());
          updateFromFile(x_logFiles[0], 0, alldata);
        } else if (x_logFiles[0].isDirectory()) {
          updateFromDir(x_logFiles[0], alldata);
        }
      } else { // multiple files
        updateFromFiles(x_logFiles, alldata);
      }

      // Runs on whatever was read, also after a cancel, and progress is then set to 100.
      postProcessData(alldata);
      setRefreshed(true);
      x_updateWorker.setCurrentProgress(100);

    } catch (FileNotFoundException ex) {
      ex.printStackTrace();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      x_glassPane.clearGlassPane();
      updateFilters();
    }
    x_logAnalyzerPanel.populateData(x_logAnalyzerInstance);
  }
  
  /**
   * Sorts by session start time and keeps one open session per device id in currentSessions. An
   * item holding command 142 first drops its device's open session, so it opens a new one; a later
   * item for a device with an open session is folded into it and left out of the output, and
   * command 1003 closes that session. Example for one device with items A (142), B, C (1003), E: A
   * opens, B and C merge into A, C closes it, E opens anew, so only A and E reach addItem.
   */
  void postProcessData(Vector<SessionItem> alldata) {
  
    // post processing:
    // 1. Join open sessions without endsession;
    // 2. Set correct endTime to all sessions;

    Hashtable currentSessions = new Hashtable();
    SessionItem siStartSessItem;

    // build list of separated session to check and set session endTime correctly
    Vector<SessionItem> newData = new Vector<SessionItem>(alldata.size());
    
    Collections.sort(alldata, this);
    Iterator<SessionItem> it = alldata.iterator();
    while (it.hasNext()) {
      SessionItem si = it.next();
      // Items without session support pass through unmerged, ending at their last command's end
      // time.
      if (!si.isSessionSupported()){
        newData.add(si);
        si.setSessionEndTime(si.getLastCommandEndTime());
        continue;
      }
      if (si.findCommandById(142) != null) {
                    // this is the end/start of session processing
        // remove old session from current sessions.
        currentSessions.remove(si.getDeviceId());
      }
                    // find out if session for device already exists
      siStartSessItem = (SessionItem) currentSessions.get(si.getDeviceId());
      if (siStartSessItem == null) {
        currentSessions.put(si.getDeviceId(), si);
        newData.add(si);
        si.setSessionEndTime(si.getLastCommandEndTime());
      } else { // session already exists
        List<CommandItem> commands = si.getCommands();
        int cmdcount = commands.size();
        // A non-empty user name from a later item replaces the open session's name; an empty or
        // null one leaves it.
        if (si.getUserName() != null && si.getUserName().length() > 0){
          siStartSessItem.setUserName(si.getUserName());
        }

        for (int i = 0; i < cmdcount; i++) {
          CommandItem ci = commands.get(i);
          // Each command is indexed at its position in the merged list before it is added, so if A
          // holds 3 commands, B's first becomes index 3; the session end time follows the last
          // appended command.
          ci.setCommandIdx(siStartSessItem.getCommands().size());
          siStartSessItem.add(ci);
          siStartSessItem.setSessionEndTime(ci.getCommandEndTime());
        }
        siStartSessItem.setNumberOfCommands(siStartSessItem.getCommands().
                                            size());

                        // if session end command exists removing it from current sessions
        if (si.findCommandById(1003) != null) {
          currentSessions.remove(si.getDeviceId());
        }
      }
    }
    // aplly new list of sessions to filters.
    it = newData.iterator();
    while (it.hasNext()) {
        addItem(it.next());
    }

  }

  @Override
  public void cancelUpdate() {
    x_updateCanceled = true;
  }

  /**
   * Accepts files whose name ends in .log in any letter case, and every subdirectory; a file whose
   * name has three characters or fewer is rejected because isDirectory is false for it.
   */
  private void updateFromDir(File f, Vector<SessionItem> alldata) throws FileNotFoundException {
    File[] list = f.listFiles(new FileFilter() {
      @Override
      public boolean accept(File file) {
        String name = file.getName();
        if (file.isFile() && name.length() > 3) {
          return name.substring(name.length() - 4).equalsIgnoreCase(".log");
        } else {
          return file.isDirectory();
        }
      }
    });
    updateFromFiles(list, alldata);
  }

  /**
   * Two passes: the lengths of plain files are summed into the progress total, then files are read
   * in order with startProgress advanced by each length, so for files of 100 and 300 bytes the
   * second reports from 100 of 400. Subdirectories are recursed in place, and the cancel flag is
   * checked between entries.
   */
  private void updateFromFiles(File[] list, Vector<SessionItem> alldata) throws FileNotFoundException {
    long totalProgress = 0;
    for (int i = 0; i < list.length; i++) {
      if (list[i].isFile()){
        totalProgress += list[i].length();
      }
    }

    x_updateWorker.setTotalProgress(totalProgress);
    long startProgress = 0;
    for (int i = 0; i < list.length && !x_updateCanceled; i++) {
      if (list[i].isFile()){
        updateFromFile(list[i], startProgress, alldata);
        startProgress += list[i].length();
      } else {
        updateFromDir(list[i], alldata);
      }
    }
  }


  /**
   * The three maps are keyed by client thread id string and live only for this file, so thread ids
   * never link records across files. firstNewItem marks where this file's records begin in
   * alldata.
   */
  private void updateFromFile(File f, long startProgress, Vector<SessionItem> alldata) throws FileNotFoundException {

    Hashtable clThreadToTransactions = new Hashtable();
    Hashtable clThreadToUser = new Hashtable();
    Hashtable clThreadToCommandItem = new Hashtable();

    Version logVersion = null;
    boolean isLegacy = true;
    String line = null;
    String prevLine = null;
    SessionItem item = null;
    SessionLegacyItem  legacyItem = null;
    CommandItem cmd;
    long bytesProcessed = 0;
    int firstNewItem = alldata.size();
    int idxUserName;
    int idxClThread;
    int idxTransactionFor;

    InputStream is = null;
    try {
        is = new FileInputStream(f);

        BufferedReader br;
        br = new BufferedReader(new InputStreamReader(is));

        while ((line = br.readLine()) != null && !x_updateCanceled) {
          // readLine strips line terminators, so the count falls a little short of the file
          // length.
          bytesProcessed += line.length();
          x_updateWorker.setCurrentProgress(startProgress + bytesProcessed);
          // Every line up to and including the first one starting with LOG_VERSION_MARK is
          // skipped, so a file without that banner yields no records. A version of 4.1.1101 or
          // lower is read as legacy; 4.2.0 is not.
          if (logVersion == null){
            if (line.startsWith(LOG_VERSION_MARK)){
              logVersion = getVersion(line);
              if (logVersion != null){
                isLegacy = logVersion.le(LEGACY_VERSION);
              }
              else logVersion = LEGACY_VERSION; // a banner without a version ("null null") is read as legacy
            }
            continue;
          }
          // extract usernames and thread Id's from incoming connections
          if ((idxUserName = line.indexOf("UserName=")) != -1 &&
                  (idxClThread = line.indexOf("ClientThread-")) != -1) {
              extractUsernameClientThread(line, idxUserName, idxClThread, clThreadToUser);

          } // end extract usernames and thread Id's from incoming connections
          // Store transactions per client thread to attach to first command when
          // it is available
          if ((idxTransactionFor = line.indexOf(LOG_TRANSACTIONS_SAVE_FILENAME)) != -1) {
            extractTransactionFileName(line, idxTransactionFor, clThreadToTransactions, clThreadToCommandItem);
          }
          
          if (isLegacy) {
            legacyItem = processLegacyLogLine(legacyItem, line);
            if (legacyItem != null) {
              if (!alldata.contains(legacyItem)) { // each session once, not once per line
                alldata.add(legacyItem);
              }
            }
          } else if  (line.startsWith("+!+!+!+!+!+!+!+!+!+!+!+!+")){
            String csvStr = line.substring("+!+!+!+!+!+!+!+!+!+!+!+!+".length()).trim();
            cmd = new CommandItem(new String[] {prevLine, csvStr});
            
            item = new SessionItem(new String[] {prevLine, csvStr});
            alldata.add(item);

            // The user name is null unless a UserName= line for the same thread came earlier in
            // this file.
            item.setUserName((String) clThreadToUser.get(cmd.getThreadId()));

            item.add(cmd);
            // The command date moves back by its duration in milliseconds, e.g. 5000 ms minus 2000
            // gives 3000, and the session takes that shifted date.
            cmd.setDate(cmd.getDate().getTime() - cmd.getCommandDuration());

            clThreadToCommandItem.put(cmd.getThreadId(), cmd);

            item.setDate(cmd.getDate());
          }
          prevLine = line;
        }

      // attach transaction filenames
      String[] transactions;
      // This loop walks only the items added from this file. A session without
      // commands (a status request) gets no transaction names.
      Iterator<SessionItem> it = alldata.subList(firstNewItem, alldata.size()).iterator();
      while (it.hasNext()) {
        item = it.next();
        // Only a record's first command receives the names, slot 0 as incoming and slot 1 as
        // outgoing. Because the map covers the whole file, a transaction line written after the
        // command still attaches.
        cmd = item.getCommands().isEmpty() ? null : item.getCommands().get(0);
        transactions = cmd == null ? null : (String[]) clThreadToTransactions.get(cmd.getThreadId());
        if (transactions != null) {
          cmd.setIncomingTransactionName(transactions[0]);
          cmd.setOutgoingTransactionName(transactions[1]);
        }
        // Non-empty device ids are gathered into x_uniqueDevices once each, across all files of
        // the pass.
        if (item.getDeviceId() != null && !item.getDeviceId().isEmpty()
                && !x_uniqueDevices.contains(item.getDeviceId())) {
          x_uniqueDevices.add(item.getDeviceId());
        }
      }

    } catch (IOException ex) {
        ex.printStackTrace();
    } finally {
        // Closing in finally also covers a cancel or read failure; the reader wraps this stream
        // and is not closed separately.
        if (is != null) {
          try {
            is.close();
          } catch (IOException ex) {
            ex.printStackTrace();
          }
        }
    }
  }

  /**
   * Example: for "ClientThread-7: UserName=bob x" the line is cut after the thread marker to "7:
   * UserName=bob x", the user offset is rebased from 16 to 3, the text before ':' gives thread
   * "7", and the text after "UserName=" up to the next space gives "bob". A line without ':'
   * returns without storing anything.
   */
  void extractUsernameClientThread(String line, int idxUserName,
                                   int idxClThread, Hashtable clThreadToUser) {
    int idx;
    String clthreadIdStr;
    String username;
    
    // 13 is the length of "ClientThread-", 9 the length of "UserName="
    line = line.substring(idxClThread + 13);
    idxUserName = idxUserName - (idxClThread + 13);
                        // find ": "
                        idx = line.indexOf(':');
                        try {
                            clthreadIdStr = line.substring(0, idx);
                        } catch (Exception ex) {
                            return;
                        }
                        // find " "
                        line = line.substring(idxUserName + 9);
                        idx = line.indexOf(' ');
                        if (idx != -1) {
                            username = line.substring(0, idx);
                        } else {
                            username = line;
                        }
                        clThreadToUser.put(clthreadIdStr, username);
  }

  /**
   * The thread id runs from just after '=' to the next space, and the name is the trimmed rest
   * after "saved to file". The first name for a thread is stored as [name, null] and a later one
   * fills slot 1; e.g. "Transaction for ClientThread=7 in saved to file a.bin" stores "a.bin" for
   * thread "7". A line missing the space or the second marker is ignored.
   */
  void extractTransactionFileName(String line, int idxTransactionFor,
                                  Hashtable clThreadToTransactions, Hashtable clThreadToCommandItem) {
    int idx;
    String clthreadIdStr;
    String transName;
    CommandItem cmd;
    String[] data;
    
                            int eqOffset = idxTransactionFor
                                    + LOG_TRANSACTIONS_SAVE_FILENAME.length();
                            idx = line.indexOf(' ', eqOffset);
                            if (idx == -1) {
                                return;
                            }
                            try {
                                clthreadIdStr = line.substring(eqOffset, idx);
                            } catch (Exception ex) {
                                return;
                            }

                            idx = line.indexOf(LOG_TRANSACTIONS_SAVE_FILENAME2, eqOffset);
                            if (idx == -1) {
                                return;
                            }

                            idx = idx + LOG_TRANSACTIONS_SAVE_FILENAME2.length();
                            try {
                                transName = line.substring(idx).trim();
                            } catch (Exception ex) {
                                return;
                            }
                          cmd = (CommandItem) clThreadToCommandItem.get(clthreadIdStr);
                          data = (String[]) clThreadToTransactions.get(clthreadIdStr);
                          if (data == null) {
                            data = new String[] {transName, null};
                            clThreadToTransactions.put(clthreadIdStr, data);
                          } else {
                            data[1] = transName;
                          }
  }
  
  /**
   * Adds the filters as child nodes in array order; a structure event fires only once a tree model
   * is set.
   */
  private void createFilters() {
    for (int i = 0; i < x_filters.length; i++) {
      add(x_filters[i]);
    }
    if (x_filtersTreeModel != null) {
      x_filtersTreeModel.nodeStructureChanged(this);
    }
  }

  /**
   * updates filter tree from a separate threads.
   */
  private void updateFilters() {
    for (int i = 0; i < x_filters.length; i++) {
      Thread updaterThread = new Thread(new FilterUpdater(x_filters[i], x_filtersTreeModel, x_glassPane, x_filterUpdaterThreads));
      updaterThread.start();
    }
  }

/**
 * base class for filter update runnable
 */
  private static class FilterUpdater implements Runnable {

    private MOLogAnalyzerBase x_filter;
    private DefaultTreeModel x_treeModel;
    private GlassPane x_glassPane;
    private List<Thread> x_threads;

    public FilterUpdater(MOLogAnalyzerBase filter,
                         DefaultTreeModel treeModel,
                         GlassPane gp,
                         List<Thread> updaterThreads) {
      x_filter = filter;
      x_treeModel = treeModel;
      x_glassPane = gp;
      x_threads = updaterThreads;
    }

    /**
     * An exception from a filter's refresh is printed and ends only that thread.
     */
    @Override
    public void run() {
      try {

        x_filter.refresh(x_treeModel, x_threads);
      } catch (Exception ex) {
        ex.printStackTrace();
      }

    }
  }

  /**
   * The version must be three dot-separated digit groups with whitespace on both sides; the greedy
   * leading .* makes the last such token count, e.g. "+++ MO 4.2.17 start" yields 4, 2 and 17. No
   * match returns null.
   */
  private Version getVersion(String line) {
    Version ver = null;

    String regex = ".*\\s((\\d*)\\.(\\d*)\\.(\\d*))\\s.*";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(line);
    if (m.matches()) {
      ver = new Version(m.group(2), m.group(3), m.group(4));
    }
    return ver;
  }

  /**
   * extracts information from legacy log lines
   * 
   * @param item may be null
   * @param str
   * @return the current legacy session item, or null if there is none
   */
  private SessionLegacyItem processLegacyLogLine(SessionLegacyItem item, String str) {
    if (!str.isEmpty()) {
      Matcher m = LogLinePattern.matcher(str);
      if (!m.matches()) m = LogHeaderPattern.matcher(str); // the server's "[time|level|C:component|..|L:thread|..] text" lines
      if (m.matches()) {
        String time = m.group(1);
        String code = m.group(2);
        String processor = m.group(3);
        String threadId = m.group(4);
        String info = m.group(5).trim();
        // Check if session started
        if (("!".equals(code) && "RequestProcessor".equalsIgnoreCase(processor)) || "ClientThread".equals(processor)){
          if (info.startsWith(LOG_INCOMING_CONNECTION_MARK)){
            item = new SessionLegacyItem(time);
          } else {
          // check if client thread has been ended
            Matcher eim = EndThreadPattern.matcher(info);
            if (eim.matches()){
              item = null;
            }
          }
        }
        if (item != null){
          item.update(info, time, threadId);
        }
      }
    }
    return item;
  }

  /**
   * Orders by session start time, earliest first; ties give 0, and Collections.sort is stable, so
   * equal starts keep their read order.
   */
  @Override
  public int compare(Object o1, Object o2) {
    SessionItem si1 = (SessionItem) o1;
    SessionItem si2 = (SessionItem) o2;
    if (si1.getSessionStartTime() < si2.getSessionStartTime()) {
      return -1;
    } else if (si1.getSessionStartTime() > si2.getSessionStartTime()) {
      return 1;
    } else {
      return 0;
    }
  }

  public String getCurrentTransactionFolder() {
    return x_currentTransactionFolder;
  }

  public void setCurrentTransactionFolder(String str) {
    x_currentTransactionFolder = str;
  }
// -------------------------------------------------------
// Version class aggregate field
// -------------------------------------------------------
  private static class Version {

    public int major;
    public int minor;
    public int build;

    public Version(int maj, int min, int build) {
      this.major = maj;
      this.minor = min;
      this.build = build;
    }

    public Version(String maj, String min, String build) {
      this.major = Integer.parseInt(maj);
      this.minor = Integer.parseInt(min);
      this.build = Integer.parseInt(build);
    }

    /**
     * True when this version is lower than or equal to v, comparing major, then minor, then build;
     * 4.1.1101 le LEGACY_VERSION is true, 4.2.0 is false.
     */
    public boolean le(Version v) {
      if (this.major != v.major) return this.major < v.major;
      if (this.minor != v.minor) return this.minor < v.minor;
      return this.build <= v.build;
    }
  }
  // -------------------------------------------------------
  // end Version    
  // -------------------------------------------------------

  private List<Thread> x_filterUpdaterThreads = new ArrayList<Thread>();
// current folder name to save transaction logs
  private String x_currentTransactionFolder = null;

  // regexps
  private static Pattern LogLinePattern =
          Pattern.compile("(.{23})\\s(.)\\s([^\\-]*)\\-([\\d]*):(.*)");
  /**
   * Bracketed header form "[time|code|C:component|..|L:thread|..] text", mapped to the same five
   * groups as LogLinePattern: 23-character time, one-character code, component, thread digits and
   * text.
   */
  private static Pattern LogHeaderPattern =
          Pattern.compile("\\[(.{23})\\|(.)\\|C:([^|\\]]*)[^\\]]*?\\|L:([\\d]*)[^\\]]*\\]\\s(.*)");
  private static Pattern EndThreadPattern =
          Pattern.compile("Client\\sthread\\s#[\\d]*\\shas\\sbeen\\sended.*");
  // Legacy support
 /**
  * Legacy MO client version
  */
  private static final Version LEGACY_VERSION = new Version(4, 1, 1101);
  
  private static int[] ZipSignature = new int[] {80, 75, 3};

  /**
   * A line starting with this is the version banner that begins parsing.
   */
  private static final String LOG_VERSION_MARK = "++++++++++++++++++++++++";
  private static final String LOG_INCOMING_CONNECTION_MARK = "Incoming connection from";
  private static final String LOG_TRANSACTIONS_SAVE_FILENAME = "Transaction for ClientThread=";
  private static final String LOG_TRANSACTIONS_SAVE_FILENAME2 = "saved to file";

  private MOLogAnalyzer x_logAnalyzerInstance;
  private File[] x_logFiles;
  private boolean x_updateCanceled;
  private DataUpdateWorker x_updateWorker;

  private ManagementPanel x_logAnalyzerPanel;
  private DefaultTreeModel x_filtersTreeModel;

  private MOLogAnalyzerBase[] x_filters;
  private GlassPane x_glassPane;
}
