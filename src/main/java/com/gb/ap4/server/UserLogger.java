/*
 * Collects one session's log lines in a buffer and, when toFile runs, appends them to both a
 * per-user and a per-device log file. Each file sits under the log path, in log_users or
 * log_devices, inside a folder named by the first character of the sanitized name. Beside each
 * log, a _connectivity.log receives the connect time, the offset where the session text starts,
 * and the processing time. getAvailableLogs lists the files in those letter folders.
 */
package com.gb.ap4.server;

import com.gb.ap4.common.Constant;
import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.common.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *  Gets all user logs and writes them to file
 */
public class UserLogger {

    private static final String LOG_USER_PATH_PREFFIX = "log_users";
    private static final String LOG_DEVICE_PATH_PREFFIX = "log_devices";

    LogClient logclient;
    ServerConfig cfg;

    StringBuffer sbmessages;

    String userNameOriginal = null;
    String deviceIdOriginal = null;

    String userName = null;
    String deviceFolderName = null;

    String userFolderName = null;
    String deviceId = null;
    /**
     * Set at construction, so sessionTime measures from creation to the toFile call.
     */
    long connectedOn = System.currentTimeMillis();
    long sessionTime = 0;

    String logsPreffix;

    public UserLogger(LogClient _lc, ServerConfig _cfg) {
        sbmessages = new StringBuffer(1024);
        logclient = _lc;
        cfg = _cfg;

        // The header is stamped now but only inserted into the buffer by toFile.
        logsPreffix = (">>>>> New session @ " + TimeUtil.getDateTimeString() + " <<<<<\n");
    }

    public void addMessage(String msg) {
        sbmessages.append(msg);
        sbmessages.append("\r\n");
    }

    public String getAllMessages() {
        return sbmessages.toString();
    }

    public byte[] getAllMessagesZipped() throws Exception {
        // An empty buffer yields a zero-length array, not an empty zip.
        if (sbmessages.length() == 0) {
            return new byte[0];
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream(sbmessages.length());
        ZipOutputStream zos = new ZipOutputStream(bos);
        ZipEntry ze = new ZipEntry("log-" + System.currentTimeMillis());
        zos.putNextEntry(ze);
        // Text is encoded with StrConversionEnv.SCE_CLIENT and stored as a single entry named
        // after the current milliseconds.
        zos.write(StrConversionEnv.SCE_CLIENT.getBytes(sbmessages.toString()));
        zos.closeEntry();
        zos.close();
        return bos.toByteArray();
    }

    /**
     * Example: with log path "logs", separator "/" and name "bob", a user log gives
     * "logs/log_users/b".
     */
    private static String constructPathName(boolean isUserLog, String nameDevice, ServerConfig _cfg) {
        //root path
        String str = _cfg.getLogPath() + Constant.fileSeparator;

        //user or device path
        str = str + (isUserLog ? LOG_USER_PATH_PREFFIX : LOG_DEVICE_PATH_PREFFIX);
        str = str + Constant.fileSeparator;

        //the first letter
        str = str + (nameDevice.charAt(0));
        return str;

    }

    private static boolean createFolders(String name, LogClient lc) {
        File f = new File(name);
        if (f.exists()) {
            return true;
        }
        // On failure the error is reported through the LogClient and false is returned, so the
        // caller skips only this kind of log.
        if (f.mkdirs() == false) {
            lc.error("Unable to create folder for save user/device log: '" + name + "'");
            return false;
        }

        return true;
    }

    private static String constructFullname(String folderName, String name) {
        return folderName + Constant.fileSeparator + name;
    }

    private static void process2files(UserLogger ul, String fullname, boolean isUser, String userDeviceStr) {
        String logName = fullname + ".log";
        String connectivitylog = fullname + "_connectivity.log";

        // Records where this session's text begins. For an existing file this is its current
        // length; for a new file it is the length of the header line written first.
        long logoffset = -1;
        try {
            File f = new File(logName);
            boolean isExists = f.exists();
            if (isExists) {
                logoffset = f.length();
            }
            // Opened in append mode, so earlier sessions are kept.
            FileWriter fw = new FileWriter(f, true);
            if (isExists == false) {
                String msg = ("Log file for " + userDeviceStr + " with id " + ((isUser == true) ? ul.userNameOriginal : ul.deviceIdOriginal) + ". Created on " + TimeUtil.getDateTimeString() + "\n");
                fw.write(msg);
                logoffset = msg.length();
            }

            fw.write(ul.sbmessages.toString());
            fw.flush();
            fw.close();
        } catch (Exception ex) {
            ul.logclient.error("Unable to write " + userDeviceStr + " log: ", ex);
        }

        // A separate try, so the connectivity record is still written when the main log write
        // failed.
        try {
            FileWriter fw = new FileWriter(connectivitylog, true);
            fw.write(userDeviceStr + " " + ((isUser == true) ? ul.userNameOriginal : ul.deviceIdOriginal) + " connected on " + TimeUtil.getDateTimeString(ul.connectedOn) + ". LogFileOffset=" + logoffset + ". LogFileName=" + logName + "\n");
            fw.write(userDeviceStr + " " + ((isUser == true) ? ul.userNameOriginal : ul.deviceIdOriginal) + " processing time " + ul.sessionTime + " ms\n");
            fw.flush();
            fw.close();
        } catch (Exception ex) {
            ul.logclient.error("Unable to write " + userDeviceStr + " connectivity log: ", ex);
        }
    }

    /**
     * Static and class-synchronized, so sessions writing to the same user or device files never
     * interleave.
     */
    public static synchronized void toFile(UserLogger ul, String username, String deviceid) {
        // The header goes into the buffer itself, so getAllMessages() afterwards includes it.
        ul.sbmessages.insert(0, ul.logsPreffix);
        ul.sessionTime = System.currentTimeMillis() - ul.connectedOn;
        ul.userNameOriginal = username;
        ul.deviceIdOriginal = deviceid;

        // Null or empty names become "UnknownUser" or "UnknownDevice". This keeps charAt(0) in
        // constructPathName from receiving an empty original.
        if (ul.userNameOriginal == null || ul.userNameOriginal.length() == 0) {
            ul.userNameOriginal = "UnknownUser";
        }

        if (ul.deviceIdOriginal == null || ul.deviceIdOriginal.length() == 0) {
            ul.deviceIdOriginal = "UnknownDevice";
        }

        // Sanitized names build the paths, while the original names are written inside the files.
        ul.userName = Util.replaceNonFilesChars(ul.userNameOriginal);
        ul.userFolderName = constructPathName(true, ul.userName, ul.cfg);
        ul.deviceId = Util.replaceNonFilesChars(ul.deviceIdOriginal);
        ul.deviceFolderName = constructPathName(false, ul.deviceId, ul.cfg);

        String fullname = null;

        // The user and device logs are handled independently: if one folder cannot be created, the
        // other is still written.
        if (createFolders(ul.userFolderName, ul.logclient)) {
            fullname = constructFullname(ul.userFolderName, ul.userName);
            process2files(ul, fullname, true, "user");
        }

        if (createFolders(ul.deviceFolderName, ul.logclient)) {
            fullname = constructFullname(ul.deviceFolderName, ul.deviceId);
            process2files(ul, fullname, false, "device");
        }
    }

    public static Vector getAvailableLogsByUser(ServerConfig cfg) {
        return getAvailableLogs(cfg, LOG_USER_PATH_PREFFIX);
    }

    public static Vector getAvailableLogsByDevice(ServerConfig cfg) {
        return getAvailableLogs(cfg, LOG_DEVICE_PATH_PREFFIX);
    }

    /**
     * Walks two levels, the letter folders and then their entries, and collects File objects,
     * including the _connectivity.log files. A missing root or a non-directory entry returns null
     * from listFiles and is skipped, so the result can be empty but never null.
     */
    public static Vector getAvailableLogs(ServerConfig cfg, String logPathPreffix) {
        Vector ret = new Vector();

        //root path
        String str = cfg.getLogPath() + Constant.fileSeparator;

        //user or device path
        str = str + logPathPreffix;

        File fparent = new File(str);
        File[] letters = fparent.listFiles();
        if (letters == null || letters.length == 0) {
            return ret;
        }

        for (int i = 0; i < letters.length; i++) {
            File[] fileInLetters = letters[i].listFiles();
            if (fileInLetters == null || fileInLetters.length == 0) {
                continue;
            }

            for (int j = 0; j < fileInLetters.length; j++) {
                ret.add(fileInLetters[j]);
            }
        }

        return ret;

    }
}
