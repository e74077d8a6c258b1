/*
 * A Swing window that copies one record from a source server to a destination server. Its fields
 * mirror the RecordExportConfig held by RecordExport: populateData fills the fields at
 * construction, and saveCfg writes the trimmed values back and saves them on export or Exit.
 * Export first posts command 316 with the source login and record id to the source server, which
 * must answer with 305. It then edits that reply, wraps it in command 304 and posts it to the
 * destination, which must answer with 373. Both requests go through sendData, which shows an error
 * dialog on any failure.
 */
package com.gb.ap4.tools.recordexport;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlHeader;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.PWDUtil;
import com.gb.ap4.types.DateTime;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

public class REMainFrame extends JFrame {

    /**
     * Used as both the connection and the read timeout in sendData, in milliseconds (60 seconds).
     */
    public static final int SOCKET_TIMEOUT = 60000;
    
    /**
     * x_cfg is the same object as x_re.x_cfg, so saveCfg updates the config that RecordExport
     * holds.
     */
    RecordExport x_re;
    RecordExportConfig x_cfg;
    JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileExit = new JMenuItem();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton buttonExport = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel3 = new JLabel();
    /**
     * These are the row labels in column 0. Each row pairs its label with a source field in column
     * 1 and a destination field in column 2.
     */
    JLabel jLabel4 = new JLabel("Sync.server ip");
    JLabel jLabel5 = new JLabel("Sync.server port");
    JLabel jLabel6 = new JLabel("Username");
    JLabel jLabel7 = new JLabel("Password");
    JLabel jLabel8 = new JLabel("Survey ID");
    JLabel jLabel9 = new JLabel("Record ID");
    JTextField fieldSrcIp = new JTextField();
    JTextField fieldDstIp = new JTextField();
    Component component1 = Box.createHorizontalStrut(8);
    JTextField fieldSrcPort = new JTextField();
    JTextField fieldDstPort = new JTextField();
    JTextField fieldSrcUser = new JTextField();
    JTextField fieldDstUser = new JTextField();
    JPasswordField fieldSrcPwd = new JPasswordField();
    JPasswordField fieldDstPwd = new JPasswordField();
    JTextField fieldSrcSurveyId = new JTextField();
    JTextField fieldDstSurveyId = new JTextField();
    /**
     * Only the source side has a record id field. sendRecord sets element 208, which carries this
     * id in readRecord, to "-1" in the copy it sends.
     */
    JTextField fieldSrcRecId = new JTextField();

    /**Construct the frame*/
    public REMainFrame(RecordExport re) {
        x_re = re;
        x_cfg = x_re.x_cfg;
        // The layout must be built before populateData so that the fields exist when the config
        // values are written into them. A failure is only printed, and the frame is still
        // returned.
        try {
            setDefaultCloseOperation(EXIT_ON_CLOSE);
            jbInit();
            populateData();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**Component initialization*/
    private void jbInit() throws Exception {
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        this.setSize(new Dimension(554, 315));
        this.setTitle("Record Export");
        jMenuFile.setText("File");
        jMenuFileExit.setText("Exit");
        jMenuFileExit.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                jMenuFileExit_actionPerformed(actionEvent);
            }
        });
        buttonExport.setText("Export");
        buttonExport.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                buttonExport_actionPerformed(e);
            }
        });
        // The grid has row 0 for the headings, rows 1 to 6 for each setting, and columns 0/1/2 for
        // label, source and destination.
        jPanel1.setLayout(gridBagLayout1);
        jLabel2.setText("Source");
        jLabel3.setText("Destination");
        fieldSrcIp.setText("");
        fieldDstIp.setText("");
        fieldSrcPort.setText("");
        fieldDstPort.setText("");
        fieldSrcUser.setText("");
        fieldDstUser.setText("");
        fieldSrcPwd.setText("");
        fieldDstPwd.setText("");
        fieldSrcSurveyId.setText("");
        fieldDstSurveyId.setText("");
        fieldSrcRecId.setText("");
        jMenuBar1.add(jMenuFile);
        jMenuFile.add(jMenuFileExit);
        contentPane.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        contentPane.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(buttonExport, null);
        jPanel1.add(jLabel2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(jLabel3, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel5, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel6, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel7, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel8, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel9, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        // ipadx 200 widens the IP fields. The other fields fill their column horizontally, so they
        // take their width from the IP fields.
        jPanel1.add(fieldSrcIp, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 200, 0));
        jPanel1.add(fieldDstIp, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 200, 0));
        // This strut in column 3, row 7 is the only component with weight (1.0, 1.0). It takes all
        // surplus space, which keeps the form packed at the top left.
        jPanel1.add(component1, new GridBagConstraints(3, 7, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(fieldSrcPort, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(fieldDstPort, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(fieldSrcUser, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(fieldDstUser, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(fieldSrcPwd, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(fieldDstPwd, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(fieldSrcSurveyId, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(fieldDstSurveyId, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        jPanel1.add(fieldSrcRecId, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
        this.setJMenuBar(jMenuBar1);
    }

    //File | Exit action performed
    void jMenuFileExit_actionPerformed(ActionEvent actionEvent) {
        // The config is saved only through this menu item and Export. Closing the window uses
        // EXIT_ON_CLOSE and does not call saveCfg.
        saveCfg();
        System.exit(0);
    }

    void populateData(){
        // Each config field maps to exactly one widget, and saveCfg reads the same widgets back,
        // so the two lists must stay in step.
        fieldDstIp.setText(x_cfg.x_dstIp);
        fieldDstPort.setText(x_cfg.x_dstPort);
        fieldDstUser.setText(x_cfg.x_dstUsername);
        fieldDstPwd.setText(x_cfg.x_dstPwd);
        fieldDstSurveyId.setText(x_cfg.x_dstSurveyId);
        fieldSrcIp.setText(x_cfg.x_srcIp);
        fieldSrcPort.setText(x_cfg.x_srcPort);
        fieldSrcUser.setText(x_cfg.x_srcUsername);
        fieldSrcPwd.setText(x_cfg.x_srcPwd);
        fieldSrcSurveyId.setText(x_cfg.x_srcSurveyId);
        fieldSrcRecId.setText(x_cfg.x_srcRecordId);
    }

    void saveCfg(){
        // Values are trimmed before storing, so leading and trailing spaces are dropped, including
        // from passwords.
        x_cfg.x_dstIp       = fieldDstIp.getText().trim();
        x_cfg.x_dstPort     = fieldDstPort.getText().trim();
        x_cfg.x_dstUsername = fieldDstUser.getText().trim();
        x_cfg.x_dstPwd      = new String(fieldDstPwd.getPassword()).trim();
        x_cfg.x_dstSurveyId = fieldDstSurveyId.getText().trim();

        x_cfg.x_srcIp       = fieldSrcIp.getText().trim();
        x_cfg.x_srcPort     = fieldSrcPort.getText().trim();
        x_cfg.x_srcUsername = fieldSrcUser.getText().trim();
        x_cfg.x_srcPwd      = new String(fieldSrcPwd.getPassword()).trim();
        x_cfg.x_srcSurveyId = fieldSrcSurveyId.getText().trim();
        x_cfg.x_srcRecordId = fieldSrcRecId.getText().trim();

        RecordExportConfig.save(x_cfg);
    }

    public void buttonExport_actionPerformed(ActionEvent e) {
        test();
        // Saving happens before the export is attempted, so the typed values are kept even if the
        // export fails.
        saveCfg();
        // readRecord returns null only after sendData has already shown an error dialog, so the
        // export simply stops here.
        BxmlElement origRsp = readRecord();
        if ( origRsp == null ) return;
        sendRecord(origRsp);
    }

    void test(){
    }

    void sendRecord(BxmlElement origRsp){
        // Builds command 304 for the destination, logging in with the destination username and the
        // hash from PWDUtil.getMd5ForPwd.
        BxmlElement root = BxmlUtil.getCommand(304);
        BxmlUtil.addUserLoginInfo(root, x_cfg.x_dstUsername, PWDUtil.getMd5ForPwd(x_cfg.x_dstUsername,x_cfg.x_dstPwd));
        // One timestamp taken from the current time is written to both 307 and 308, so the two
        // hold the same value.
        byte[] dt = (new DateTime(System.currentTimeMillis())).getBytesData();
        // The source reply is changed in place before it is forwarded: 72 gets the destination
        // survey id, 312 gets DateTime.NO_DATETIME, and 208 and 311 are set to "-1".
        origRsp.getElement(72,0).setData(x_cfg.x_dstSurveyId, StrConversionEnv.SCE_CLIENT);
        origRsp.getElement(307,0).setData(dt);
        origRsp.getElement(308,0).setData(dt);
        origRsp.getElement(312,0).setData(DateTime.NO_DATETIME.getBytesData());
        origRsp.getElement(208,0).setData("-1", StrConversionEnv.SCE_CLIENT);
        origRsp.getElement(311,0).setData("-1",StrConversionEnv.SCE_CLIENT);
        // An empty child 83 is added, then the whole edited reply becomes the attribute of command
        // 304.
        origRsp.addChild(83,0, StrConversionEnv.SCE_CLIENT);
        BxmlUtil.addCommandAttribute(root, origRsp);

        // The "Saved" dialog appears only when the destination answers with tag 373. Any other
        // outcome has already been reported by sendData.
        BxmlElement rsp = sendData(root,x_cfg.x_dstIp,x_cfg.x_dstPort,373);
        if ( rsp != null){
            JOptionPane.showMessageDialog(this, "Saved");
        }
    }

    /**
     * Asks the source server for the record whose id is in the Record ID field, sent as attribute
     * 208 of command 316 with the source login. Only a 305 reply comes back, and that element is
     * what sendRecord edits and forwards.
     */
    BxmlElement readRecord(){
        BxmlElement root = BxmlUtil.getCommand(316);
        BxmlUtil.addUserLoginInfo(root, x_cfg.x_srcUsername, PWDUtil.getMd5ForPwd(x_cfg.x_srcUsername,x_cfg.x_srcPwd));
        BxmlUtil.addCommandAttribute(root, 208, x_cfg.x_srcRecordId, StrConversionEnv.SCE_CLIENT);

        return sendData(root,x_cfg.x_srcIp,x_cfg.x_srcPort,305);
    }

    /**
     * Encodes el, posts it to the path "//bxmldata" on ip and port, and returns the first respond
     * element of the decoded reply only when its tag id equals goodRespond. Any failure (a
     * non-numeric port, a network error, an undecodable body or a wrong tag) shows one error
     * dialog and returns null.
     */
    BxmlElement  sendData(BxmlElement el, String ip, String port, int goodRespond ){
        try {
            // Requests are encoded with the device id stored in the config, so both servers see
            // the same device.
            byte[] data2send = BxmlBinaryData.getBinaryData(el, true, false, null, x_cfg.x_deviceId, 1);
            // An empty or non-numeric port makes parseInt throw, which leads to the error dialog.
            URL url = new URL("http",ip,Integer.parseInt(port), "//bxmldata");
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
            // The body is already held as a byte array when the connection is released. Success is
            // judged by the decoded tag, not by the HTTP status.
            pm.releaseConnection();

            BxmlHeader hdrRsp = BxmlBinaryData.getBxmlHeader(rspData, 0, rspData.length);
            BxmlElement rootRecv = BxmlBinaryData.parseBinaryData(rspData, 0, rspData.length, hdrRsp, null);
            BxmlElement respond = BxmlUtil.getRespond(rootRecv,0);
            // Example: readRecord passes 305, so a source reply with any other tag throws an
            // exception whose message names that tag through BxmlC.getTag.
            if (respond.getTagId() != goodRespond) {
                throw new Exception("Invalid response from server: " + BxmlC.getTag(respond.getTagId()));
            }
            return respond;
        } catch(Exception ex){
            JOptionPane.showMessageDialog(this, "Error:"+ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
        }
        return null;
    }
}
