/*
 * Swing tool that builds a SQL Server script storing project properties with a chosen response
 * retention age. The user enters a uin or a client id and a number of days. Pressing Generate
 * serializes fresh ProjectProperties carrying RESPONSE_MAX_AGE and shows a delete-then-insert
 * script for AP4_ProjectsProperties in the read-only text area; nothing is run against a database.
 */
package com.gb.ap4.server.commonthread.oldrspremover;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.types.ProjectProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 Utility for modification of speciffic and default project properties
 */
public class ProjectPropertyCreatorUi extends JFrame {
    BorderLayout borderLayout1 = new BorderLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    JPanel jPanel2 = new JPanel();
    /**
     * Days of retention: starts at 14, with a minimum of 1 and a step of 1.
     */
    SpinnerNumberModel spinModel = new SpinnerNumberModel(14,1,Integer.MAX_VALUE,1);
    JSpinner daysSpinner = new JSpinner(spinModel);
    JButton buttonGenerate = new JButton();
    JTextField fieldUin = new JTextField();
    JTextArea sqlArea = new JTextArea();
    JTextField fieldClientId = new JTextField();

    public ProjectPropertyCreatorUi() {
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Lays out the client id field, the uin field, the days spinner and the Generate button in a
	 * row at the top, with the generated script filling the centre.
	 */
	private void jbInit() throws Exception {

        this.getContentPane().setLayout(borderLayout1);
        fieldUin.setMinimumSize(new Dimension(250, 21));
        fieldUin.setPreferredSize(new Dimension(250, 21));
        fieldUin.setText("<insert UIN here>");
        buttonGenerate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonGenerate_actionPerformed(e);
            }
        });
        daysSpinner.setMinimumSize(new Dimension(47, 20));
        daysSpinner.setPreferredSize(new Dimension(47, 20));
        sqlArea.setFont(new java.awt.Font("Dialog", 0, 16));
        sqlArea.setEditable(false);
        sqlArea.setText("<sql>");
        buttonGenerate.setText("Generate");
        fieldClientId.setText("<ClientId>");
        this.getContentPane().add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(sqlArea, null);
        this.getContentPane().add(jPanel2, BorderLayout.NORTH);
        jPanel2.add(fieldClientId, null);
        jPanel2.add(fieldUin, null);
        jPanel2.add(daysSpinner, null);
        jPanel2.add(buttonGenerate, null);
    }

    public void buttonGenerate_actionPerformed(ActionEvent e) {
        String uin = fieldUin.getText().trim();
        String clientId = fieldClientId.getText().trim();
        // Example: 14 days gives 14 * 86,400,000 = 1,209,600,000 ms; the day length fits in an
        // int, and the product is taken as a long.
        long maxAge = spinModel.getNumber().longValue() * (1000*60*60*24);

        // A non-empty client id other than the initial placeholder replaces the uin, so the script
        // targets that client's default properties instead of one project's.
        if( clientId != null && clientId.length() > 0 && !clientId.equals( "<ClientId>" ) )
            uin = ProjectsSql.PROJECTPROPERTY_CLIENT_UIN + clientId;
        
        ProjectProperties pp = ProjectProperties.createNewProjectPropertiesForSurvey( uin );
        pp.putProperty( "RESPONSE_MAX_AGE", maxAge );

        // The properties are encoded as binary using the client string conversion and written into
        // the insert as a hex literal.
        byte [] data = pp.getBxml( StrConversionEnv.SCE_CLIENT ).getBinary( null ).getRealData();

        String sql1 = "delete from AP4_ProjectsProperties where Uin='" + uin + "'";
        // GO splits the delete and the insert into separate batches for SQL Server tools.
        String sql2 = "GO";
        String sql3 = "insert into AP4_ProjectsProperties(Uin, Properties) VALUES('" + uin + "', 0x" + Util.getHexString(data) + ")";
        String sql4 = "GO";

        sqlArea.setText( sql1 + "\r\n" + sql2 + "\r\n" + sql3 + "\r\n" + sql4 + "\r\n" );
    }

    public static void main( String [] args )
    {
        // Builds and shows the 500x400 frame on the event dispatch thread after switching to the
        // system look and feel; a look-and-feel failure is only printed.
        javax.swing.SwingUtilities.invokeLater( new Runnable() {
            public void run(){
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
				catch (Exception exception) {
					exception.printStackTrace();
				}

				ProjectPropertyCreatorUi ui = new ProjectPropertyCreatorUi();
				ui.setSize(500,400);
				GuiUtil.centerComponentOnScreen(ui);
				ui.setVisible(true);
			}
		});
    }
}
