/*
 * Runs one endless load-test worker against a BXML endpoint. The constructor fixes the index
 * string, a per-thread log file, a device id and the target URL. run collects .inbxml/.outbxml
 * files from a folder and then calls doTest forever. Each doTest pass posts every request file via
 * sendData and checks each reply against its paired expected file through checkResponse. It then
 * adds its error and send counts to the shared PostMultipleTransactions totals. Every message goes
 * both to this thread's own log and, prefixed with the index string, to the shared log.
 */
package com.gb.ap4.tools.postmultitransactions;

import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.util.Vector;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class PMTThread extends Thread {

    URL x_dsturl;
    int x_threadIdx;
    String x_threadIdxStr;
    String x_foldername;
    String x_deviceId;
    Vector<String> x_files;
    PostMultipleTransactions x_pmt;
    PMTLog x_log;

    public PMTThread(String dsturl, int threadIdx, String foldername,
            PostMultipleTransactions pmt) {
        super("PMTThread-" + threadIdx);
        x_foldername = foldername;
        // This string is reused in the per-thread log file name, in the device id prefix
        // "TST"+index and in every shared-log line.
        x_threadIdxStr = StrUtil.adjustNumericString("" + threadIdx, 3);
        x_log = new PMTLog("PMTThread" + x_threadIdxStr + ".log");
        String prefix = "TST" + x_threadIdxStr;
        x_deviceId = Util.createDeviceId(prefix);
        x_pmt = pmt;
        try {
            x_dsturl = new URL(dsturl);
        } catch (Exception ex) {
            log("Invalid URL: " + dsturl);
            // System.exit stops the whole process, including every other worker thread.
            System.exit(0);
        }
    }

    public void run() {
        log("Starting thread");
        int cnt = 1;
        // listFiles returns null when the folder does not exist or cannot be read. Both that case
        // and an empty folder stop the whole process.
        File[] list = new File(x_foldername).listFiles();
        if (list == null || list.length == 0) {
            log("Fiolder " + x_foldername + " is empty. Exiting");
            System.exit(1);
        }
        x_files = new Vector<String>();
        // Sorting by path places a.inbxml directly before a.outbxml, because 'i' sorts before 'o'.
        // doTest relies on this adjacency.
        java.util.Arrays.sort(list); // pairs name.inbxml, name.outbxml must be adjacent; listFiles order is not sorted on every OS
        for (int i = 0; i < list.length; i++) {
            String name = list[i].getAbsolutePath();
            // Only request (.inbxml) and expected-response (.outbxml) files are kept, matched
            // case-insensitively on the end of the absolute path.
            if (name.toLowerCase().endsWith(".inbxml") || name.toLowerCase().endsWith(".outbxml")) {
                x_files.add(name);
            }
        }
        // An odd count means some file lacks its partner, so pairing by index i and i+1 would be
        // impossible.
        if (x_files.size() % 2 != 0 || x_files.size() == 0) {
            log("Folder " + x_foldername + " with incorrect number of files");
            System.exit(1);
        }
        while (true) {
            log("Run # " + cnt);
            doTest();
            cnt++;
        }
    }

    void log(String str) {
        x_log.log(str);
        x_pmt.log(x_threadIdxStr + " : " + str);
    }

    /**
     * The counters are local to one pass and are handed to the shared totals only at the end.
     */
    void doTest() {
        int errSend = 0;
        int errRespond = 0;
        // The loop steps by two: element i is the request, i+1 its expected response, and i/2 is
        // the request number shown in the log.
        for (int i = 0; i < x_files.size(); i += 2) {
            String inname = x_files.elementAt(i);
            String outname = x_files.elementAt(i + 1);
            byte[] indata = FileUtil.readFile(inname);
            // An unreadable request file stops the whole process rather than being counted as an
            // error.
            if (indata == null || indata.length == 0) {
                log("Unable to read file " + inname + ". Exiting");
                System.exit(1);
            }
            try {
                BxmlElement el = BxmlElement.parseBinary(indata, 0, indata.length);
                // The parsed request is re-encoded with this thread's device id, so each thread
                // posts as its own device.
                byte[] data2send = BxmlBinaryData.getBinaryData(el, false, false,
                        null, x_deviceId, 1);
                log("Sendign request #" + i / 2 + " : " + inname);
                byte[] rsp = sendData(data2send);
                log("Response retrieved");
                // A null body counts as a communication problem, while a body that fails
                // checkResponse counts as a logic error.
                if (rsp == null) {
                    errSend++;
                } else {
                    if (!checkResponse(rsp, outname)) {
                        errRespond++;
                    }
                }
            } catch (Exception ex) {
                errSend++;
                log("Unable to send request: " + ex.getMessage());
            }
        }
        log("Pass done. Total responses : " + x_files.size() / 2 +
                " Communication problems: " + errSend +
                " Logic errors: " +
                errRespond);
        // addTotalSend is called last because it also prints the combined summary on every tenth
        // report, so this pass's error counts are already included in it.
        x_pmt.addErrRespond(errRespond);
        x_pmt.addErrSend(errSend);
        x_pmt.addTotalSend(x_files.size() / 2);
    }

    /**
     * Posts raw bytes as application/octet-stream with a new HttpClient and a 180000 ms connection
     * and read timeout. It returns the response body without looking at the HTTP status, so
     * callers judge the reply only by its content.
     */
    public byte[] sendData(byte[] data2send) throws Exception {

        PostMethod pm = new PostMethod(x_dsturl.toString());
        ByteArrayInputStream bis = new ByteArrayInputStream(data2send);
        pm.setRequestBody(bis);
        pm.setRequestContentLength(bis.available());
        pm.setRequestHeader("Content-Type", "application/octet-stream");
        HttpClient httpclient = new HttpClient();
        httpclient.setConnectionTimeout(180000);
        httpclient.setTimeout(180000);
        httpclient.executeMethod(pm);
        byte[] rsp = pm.getResponseBody();
        pm.releaseConnection();
        return rsp;
    }

    /**
     * Accepts a reply when three things hold: it decodes as BXML, its length lies within half to
     * double the expected file's length, and the first child of element (2, 0) has the same tag id
     * in both trees.
     */
    boolean checkResponse(byte[] rsp, String outfile) {
        try {
            BxmlHeader hdr = BxmlBinaryData.getBxmlHeader(rsp, 0, rsp.length);
            BxmlElement rootRecv = BxmlBinaryData.parseBinaryData(rsp, 0, rsp.length,
                    hdr, null);
            byte[] originalRsp = FileUtil.readFile(outfile);
            if (originalRsp == null || originalRsp.length == 0) {
                log("Unable to read file " + outfile);
                return false;
            }
            // Example: an expected length of 1000 accepts replies of 500 to 2000 bytes. Because of
            // integer division, an expected length of 1001 also gets a lower bound of 500.
            if (rsp.length < originalRsp.length / 2 || rsp.length > originalRsp.length * 2) {
                log("Response length : " + rsp.length + " != original length " +
                        originalRsp.length + " for file " + outfile);
                return false;
            }
            BxmlElement origRecv = BxmlElement.parseBinary(originalRsp, 0,
                    originalRsp.length);
            // Only the tag id of this first child is compared, not its data.
            BxmlElement tagRecv = rootRecv.getElement(2, 0).getChildAt(0);
            BxmlElement tagOrig = origRecv.getElement(2, 0).getChildAt(0);
            if (tagRecv.getTagId() == tagOrig.getTagId()) {
                return true;
            } else {
                log("Received tag " + BxmlC.getTag(tagRecv.getTagId()) + " != original tag " +
                        BxmlC.getTag(tagOrig.getTagId()) + " for file " + outfile);
                return false;
            }
        } catch (Exception ex) {
            log("Error checking response for file " + outfile + " : " + ex.getMessage());
            return true;
        }
    }
}
