/*
 * Shows each task as a row in a table and the selected task's log messages in a list below it, and
 * keeps the dialog reachable from a system-tray icon. Table rows are read back with getRowObject
 * and cast to DBERunningThread. Tasks call back through the static getInstance: updateThreadInfo,
 * addThread and removeThread keep rows in step, and updateLog feeds the log list. Changing the
 * selection reloads the log list and recomputes which of Start, Stop and Start now are enabled.
 * Closing the window only hides it, while close() removes the tray icon, stops the DBExportImport
 * and disposes the dialog.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.APTableModel;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main frame class
 */
public class DBEMainFrame extends JDialog implements ActionListener
{
    /**
     * Column positions in the order of the header names given to tmodel below.
     */
    public static final int COLUMN_NAME      = 0 ;
    public static final int COLUMN_STATUS    = 1 ;
    public static final int COLUMN_LASTRUN   = 2 ;
    public static final int COLUMN_NEXTRUN   = 3 ;
    public static final int COLUMN_LASTERROR = 4 ;
    static String NAME = "AP/DB export/import utility" ;

    /**
     * processPressAction treats two tray-icon actions closer together than this as a double click.
     */
    static long DOUBLECLICK_INTERVAL = 350 ; //msec

    Image     normalIcon = GuiUtil.loadImage("logo.gif").getImage();
    /**
     * getSystemTray throws UnsupportedOperationException on platforms without a tray, so on those
     * platforms creating this dialog fails.
     */
    SystemTray x_tray    = SystemTray.getSystemTray() ;
    TrayIcon  x_trayIcon = new TrayIcon(normalIcon, NAME) ;

    /**
     * When the last tray action that was not a double click happened. It starts at 0, so the first
     * action is always far enough from it to count as a single press.
     */
    long x_lastPressTime = 0 ;

    /**
     * Set by the constructor and null until then, which is why task threads check getInstance for
     * null before calling back.
     */
    private static DBEMainFrame xs_instance = null ;

    /**
     * Table rows carry their task object, which getThreadRow and getSelectedThread fetch with
     * getRowObject and cast to DBERunningThread.
     */
    APTableModel tmodel = new APTableModel(new String[] {"Task name", "Status", "Last run", "Next run", "Last error"}, 0, 0);
    JTable tbl = new JTable(tmodel) ;
    DBExportImport x_dbei ;
    
    JScrollPane jScrollPane1 = new JScrollPane();
    JPanel jPanel1 = new JPanel();
    JToolBar jToolBar1 = new JToolBar();
    JButton buttonStop = new JButton();
    JButton buttonStart = new JButton();
    JButton buttonStartNow = new JButton();
    JButton buttonExit = new JButton();
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT) ;
    JScrollPane jScrollPaneBottom = new JScrollPane();
    LogListModel  lmodel    = new LogListModel() ;
    JList         logList   = new JList(lmodel) ;
    JPanel        bottomPanel = new JPanel(new BorderLayout()) ;
    JToolBar      bottomToolbar = new JToolBar() ;
    JToggleButton buttonAutoscroll = new JToggleButton(GuiUtil.loadImage("AutoScroll.gif")) ;
    JButton       buttonClearAll = new JButton(GuiUtil.loadImage("ClearAll.gif")) ;
    JButton       buttonPreferences = new JButton();
    
    MenuItem menuShow = new MenuItem("Show") ;
    MenuItem menuHide = new MenuItem("Hide") ;
    MenuItem menuExit = new MenuItem("Exit") ;
    
    public DBEMainFrame(DBExportImport dbei)
    {
        // Published first, so task callbacks that arrive during construction already reach this
        // dialog, although its table is still empty then.
        xs_instance = this ;
        
        x_dbei = dbei ;
        try
        {
            // An AWTException is swallowed, and the dialog then has no tray icon to bring it back
            // once hidden.
            x_tray.add(x_trayIcon);
        }
        catch (AWTException ex)
        {
        }
        x_trayIcon.setActionCommand("PressAction") ;
        x_trayIcon.addActionListener(this) ;
        // The default close handling is switched off so that processWindowEvent can turn a window
        // close into a hide.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        jbInit();

        // The first row's data comes from the DBExportImport itself, not from a DBERunningThread.
        tmodel.addRow(x_dbei.getRowData());
        validate();
        setSize(800, 600) ;
        // This runs after setSize so that getSize returns the new size, which puts the divider at
        // 600/2 = 300 pixels.
        splitPane.setDividerLocation(getSize().height/2) ;

        setupPopupMenu() ;        
    }
    
    void setupPopupMenu()
    {
        // The item listeners are attached in jbInit, so these items only show or hide the dialog,
        // or exit, after jbInit has run.
        PopupMenu mnu = new PopupMenu() ;
        mnu.add(menuShow);
        mnu.add(menuHide);
        mnu.addSeparator();
        mnu.add(menuExit) ;
        x_trayIcon.setPopupMenu(mnu);
    }

    public static DBEMainFrame getInstance()
    {
        return xs_instance ;
    }

    /**
     * Wires every button and tray-menu listener and builds the layout. The toolbar goes north, the
     * split pane in the centre (task table on top, log toolbar and list below) and an empty panel
     * south.
     */
    private void jbInit() 
    {
        setTitle(NAME) ;
        buttonStop.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e) 
                {
                    buttonStop_actionPerformed(e);
                }
        });
        buttonStart.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e) 
                {
                    buttonStart_actionPerformed(e);
                }
        });
        buttonStartNow.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e) 
                {
                    buttonStartNow_actionPerformed(e);
                }
        });
        buttonExit.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e) 
                {
                    buttonExit_actionPerformed(e);
                }
        });
        buttonClearAll.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e) 
                {
                    buttonClearAll_actionPerformed() ;
                }
        });
        buttonPreferences.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e) 
                {
                    buttonPreferences_actionPerformed() ;
                }
        });
        menuExit.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e) 
                {
                    buttonExit_actionPerformed(e);
                }
        });

        menuShow.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e) 
                {
                    showAction() ;
                }
        });
        menuHide.addActionListener(new ActionListener() 
        {
                public void actionPerformed(ActionEvent e) 
                {
                    hideAction() ;
                }
        });


        
        getContentPane().add(splitPane, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(tbl);
        jScrollPaneBottom.getViewport().add(logList) ;
        
        splitPane.setTopComponent(jScrollPane1);
        bottomToolbar.add(buttonClearAll) ;
        bottomToolbar.add(buttonAutoscroll) ;
        buttonAutoscroll.setToolTipText("Autoscroll On/Off");
        buttonClearAll.setToolTipText("Clear All");

        
        bottomPanel.add(bottomToolbar, BorderLayout.NORTH) ;
        bottomPanel.add(jScrollPaneBottom, BorderLayout.CENTER) ;
        
        splitPane.setBottomComponent(bottomPanel) ;



        // Single selection means getSelectedRow names the one task whose log is shown and which
        // the run buttons act on.
        tbl.getTableHeader().setReorderingAllowed(false);
        tbl.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION) ;
        tbl.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
        {
                public void valueChanged(ListSelectionEvent e) 
                {
                    threadSelectionChanged(e) ;
                }
        }) ;

        jToolBar1.setFloatable(false) ;
        getContentPane().add(jPanel1, BorderLayout.SOUTH);
        getContentPane().add(jToolBar1, BorderLayout.NORTH);
        addButton2ToolBar(buttonStart, "media_play.png", "Start") ;
        addButton2ToolBar(buttonStop, "media_pause.png", "Stop") ;
        addButton2ToolBar(buttonStartNow, "media_fast_forward.png", "Start now!") ;

        jToolBar1.addSeparator() ;
        addButton2ToolBar(buttonPreferences, "preferences.png", "Preferences") ;
        addButton2ToolBar(buttonExit, "exit.png", "Exit") ;

        // All three run buttons stay disabled until a row selection calls setupButtonAccess.
        buttonStart.setEnabled(false) ;
        buttonStop.setEnabled(false) ;
        buttonStartNow.setEnabled(false) ;

        splitPane.setOneTouchExpandable(true);
    }
    
    private void addButton2ToolBar(JButton btn, String iconName, String toolTip) 
    {
        ImageIcon icon = GuiUtil.loadImage(iconName) ;
        btn.setIcon(icon) ;
        btn.setMargin(new Insets(2,2,2,2)) ;
        btn.setToolTipText(toolTip) ;
        jToolBar1.add(btn) ;
    }

    /**
     * WINDOW_CLOSING returns before reaching super, so the dialog is only hidden and never
     * disposed here. Only close() disposes it.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            setVisible(false) ;
            return ;
        }
        if (e.getID() == WindowEvent.WINDOW_OPENED)
            validate() ;

        super.processWindowEvent(e);
    }

    /**
     * Only the tray icon registers this listener. Any command other than "PressAction" is ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand() ;
        if (command == null)
            return ;

        if (command.equals("PressAction"))
        {
            processPressAction(e) ;
            return ;
        }
        
    }

    /**
     * Example: a press at when=1000 gives 1000-0 ≥ 350, so the code only records 1000. A press at
     * 1200 gives 200 < 350, so the dialog is shown. A press at 1400 then gives 400 ≥ 350, because
     * the double click did not update x_lastPressTime.
     */
    void processPressAction(ActionEvent e)
    {
        boolean isAction = (e.getWhen()-x_lastPressTime)<DOUBLECLICK_INTERVAL ;

        if (!isAction)
        {
            x_lastPressTime = e.getWhen() ;
            return ;
        }

        showAction() ;
    }

    void showAction()
    {
        setVisible(true) ;
        requestFocusInWindow() ;
    }

    void hideAction()
    {
        setVisible(false) ;
    }

    /**
     * The tray icon is removed first, so no tray action can reopen the dialog while the
     * export/import is told to stop and the dialog is disposed.
     */
    void close()
    {
        x_tray.remove(x_trayIcon) ;
        x_dbei.stopRunning() ;
        setVisible(false) ;
        dispose() ;
    }

    /**
     * Stop only sets the pause flag on the selected task. setPaused drops the task's project from
     * DBEConfig's running list, and saveIni then persists that.
     */
    void buttonStop_actionPerformed(ActionEvent e)
    {
        DBERunningThread thread = getSelectedThread() ;
        if (thread==null)
            return ;
        
        thread.setPaused(true);
        updateThreadInfo(thread) ;
        setupButtonAccess() ;
        DBEConfig.getInstance().saveIni();
    }

    /**
     * Mirror of Stop: clears the pause flag, re-adds the project to the running list, refreshes
     * the row and buttons, and saves.
     */
    void buttonStart_actionPerformed(ActionEvent e)
    {
        DBERunningThread thread = getSelectedThread() ;
        if (thread==null)
            return ;

        thread.setPaused(false);
        updateThreadInfo(thread) ;
        setupButtonAccess() ;
        DBEConfig.getInstance().saveIni();
    }

    void buttonStartNow_actionPerformed(ActionEvent e)
    {
        DBERunningThread thread = getSelectedThread() ;
        if (thread==null)
            return ;
            
        // These guards repeat the Start now rule in setupButtonAccess (running, not paused, not
        // querying), so a stale enabled button cannot trigger a manual run.
        if (thread.getRunStatus() != DBEConstants.RUNSTATUS_RUNNING)
            return ;

        if (thread.isPaused() || thread.getQuerryData())
        {
            return ;
        }
        
        thread.runMannually();
        setupButtonAccess() ;
    }

    void buttonExit_actionPerformed(ActionEvent e) 
    {
        // Anything other than YES, including closing the confirmation box, cancels the exit.
        if (JOptionPane.showConfirmDialog(this, "Are you sure you want to exit?", "Exit", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
            return ;
        close() ;
    }
    
   
    
    /**
     * Matches by object identity in a linear scan. It returns -1 when the task has no row, and the
     * callers below treat -1 as nothing to do.
     */
    public int getThreadRow(DBERunningThread thread)
    {
        for (int i=0; i<tmodel.getRowCount(); i++)
        {
            DBERunningThread tmpthread = (DBERunningThread)tmodel.getRowObject(i) ;
            if (tmpthread==thread)
                return i ;
        }
        return -1 ;
    }
    
    public void updateThreadInfo(DBERunningThread thread)
    {
        int i = getThreadRow(thread) ;
        if (i==-1)
            return ;
        tmodel.setRowData(i, thread.getRowData());
    }
    
    public void addThread(DBERunningThread thread)
    {
        tmodel.addRow(thread.getRowData());
    }
    
    public void removeThread(DBERunningThread thread)
    {
        int rn = getThreadRow(thread) ;
        if (rn==-1)
            return ;
            
        tmodel.removeRow(rn) ;
    }
    
    DBERunningThread getSelectedThread()
    {
        // The selected view row is used directly as the model row index. With no selection, -1
        // makes this return null.
        int idx = tbl.getSelectedRow() ;
        if (idx<0) return null ;
        return (DBERunningThread)tmodel.getRowObject(idx) ;
    }
    
    void threadSelectionChanged(ListSelectionEvent e) 
    {
        // Intermediate events during a drag are skipped. Passing a null message reloads the whole
        // log for the new selection, or just clears the list when nothing is selected.
        if (e.getValueIsAdjusting())
            return ;
        updateLog(getSelectedThread(), null) ;

        setupButtonAccess() ;
    }
    
    //all messages in a thread -> messgage = null
    public synchronized void updateLog(DBERunningThread thread, String logMessage)
    {
        if (logMessage==null)
        {
            lmodel.clear() ;
            if (thread!=null)
            {
                // The task thread may trim this vector from the front while it is copied. A failed
                // or null read is skipped, so the copy may miss entries but does not fail.
                for (int i=0; i<thread.getLogVector().size(); i++)
                {
                    Object o ;
                    try
                    {
                        o = thread.getLogVector().elementAt(i) ;
                    }
                    catch (Throwable ex) { o = null; }
                    if (o != null)
                        lmodel.addElement(o) ;
                }
            }
            return ;
        }
        
        DBERunningThread selectedThread = getSelectedThread() ;
        // Messages from tasks other than the selected one are dropped here. They stay in that
        // task's own vector and appear when it is selected.
        if (selectedThread!=thread)
            return ;
            
            
        // Once the list reaches 200 entries, a block at the front is removed before the new
        // message is appended, which keeps the list near the task-side cap.
        if (lmodel.size()>=200)
            lmodel.removeRange(0, 20) ;
            
        lmodel.addElement(logMessage) ;
        if (buttonAutoscroll.isSelected())
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        logList.scrollRectToVisible(logList.getCellBounds(lmodel.getSize()-1, lmodel.getSize()-1));
                    }
                    catch (Throwable ex) { }
                }
            });
    }

    /**
     * Controls button enable/disable.
     */ 
    void setupButtonAccess() 
    {
        // Example: a running, unpaused task that is not querying gets Stop and Start now enabled.
        // The same task while paused gets only Start, and for a DBEThread only if isErrorIdDbid is
        // false. With no selection or a non-running status, all three are disabled.
        boolean startEnable    = false ;
        boolean stopEnable     = false ;
        boolean startNowEnable = false ;
        DBERunningThread thread = getSelectedThread() ;
        if (thread!=null) 
        {
            if (thread.getRunStatus()==DBEConstants.RUNSTATUS_RUNNING )
            {
                if (thread.isPaused())
                {
                    if (thread instanceof DBEThread)
                        startEnable = !((DBEThread)thread).isErrorIdDbid() ;
                    else
                        startEnable = true ;
                }
                else
                    stopEnable = true ;
            }
                
            if (thread.getRunStatus()==DBEConstants.RUNSTATUS_RUNNING && !thread.isPaused())
                startNowEnable = !thread.getQuerryData() ;
        }

        buttonStart.setEnabled(startEnable);
        buttonStop.setEnabled(stopEnable);
        buttonStartNow.setEnabled(startNowEnable);
    }

    void buttonClearAll_actionPerformed()
    {
        lmodel.removeAllElements() ;
    }

    void buttonPreferences_actionPerformed()
    {
        // The old level is read before the dialog can change it. If the user does not confirm
        // (x_ok false), nothing is applied. Otherwise the log is reinitialised only when the level
        // actually changed.
        int prevLogLevel = DBEConfig.getInstance().getLogLevel() ;
        DBEConfigDialog cd = DBEConfigDialog.showConfigDialog(this, DBEConfig.getInstance());
        if (!cd.x_ok)
            return ;

        cd.populateConfig(DBEConfig.getInstance());

        if (prevLogLevel!=DBEConfig.getInstance().getLogLevel())
            DBEConfig.getInstance().reinitLog() ;
    }
    
}
