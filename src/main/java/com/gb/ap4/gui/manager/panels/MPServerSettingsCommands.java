/*
 * Shows and edits the per-command settings of a server config in a sortable four-column table.
 * setServerConfig hands the config to a ControlsUpdater, which runs on the event dispatch thread,
 * empties the model and refills it from getCommands(), turning numeric tag ids into names and
 * log-level numbers into labels. readValues goes the other way: it maps names back to ids and
 * labels back to indexes, then gives the config a new command list. The table model and table
 * fields are shared by both paths.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.manager.SMServerConfig;
import com.jidesoft.grid.SortableTable;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Settings pane listing one row per command: name, incoming and outgoing transaction flags, and
 * log level. The table is rebuilt on the event dispatch thread whenever a config is set.
 */
public class MPServerSettingsCommands extends MPServerSettingsPane {
    JPanel x_innerPanel = new JPanel(new BorderLayout());

    public MPServerSettingsCommands() {
        setName("Commands");
        getViewport().add(x_innerPanel);
        x_innerPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(x_commandsTable.getTableHeader());
        scrollPane.getViewport().add(x_commandsTable);

        x_innerPanel.add(scrollPane, BorderLayout.CENTER);

        x_commandsTableModel.setEditable(true);
        // Only the flags and the log level can be edited; the name in column 0 is what readValues
        // turns back into the tag id.
        x_commandsTableModel.setEdibleColumns(new int[]{1, 2, 3});
        x_commandsTable.sortColumn(0);
    }

    public synchronized void setServerConfig(SMServerConfig config) {
        super.setServerConfig(config);
        // The table is filled later on the event dispatch thread, one update at a time, so this
        // method returns before the rows are loaded.
        ControlsUpdater updateThread = new ControlsUpdater(config, x_commandsTableModel, x_commandsTable);
        SwingUtilities.invokeLater(updateThread);
    }

    protected void readValues(SMServerConfig config) {
        Vector commands = new Vector();
        int rowCount = x_commandsTableModel.getRowCount();
        for (int i = 0; i < rowCount; i++) {
            Vector row = x_commandsTableModel.getRowData(i);
            String name = (String) row.elementAt(0);
            // The shown name is turned back into the numeric tag id that the config stores.
            Integer tagId = new Integer(BxmlC.getId(name));
            Boolean inTransaction = (Boolean) row.elementAt(1);
            Boolean outTransaction = (Boolean) row.elementAt(2);
            String sLogLevel = (String) row.elementAt(3);
            // A label that matches no entry keeps level 0, the first label; for example "Minor"
            // matches at index 2 and is stored as 2.
            int logLevel = 0;
            for (int j = 0; j < xs_logLevelComboValues.length; j++) {
                if (xs_logLevelComboValues[j].equals(sLogLevel)) {
                    logLevel = j;
                    break;
                }
            }
            // Same element order that ControlsUpdater.run reads: tag id, incoming flag, outgoing
            // flag, level index.
            commands.add(new Object[]{tagId, inTransaction, outTransaction, new Integer(logLevel)});
        }
        config.setCommands(commands);
    }

    public void setControlsEnabled(boolean b) {
        x_commandsTable.setEnabled(b);
    }

    private class ControlsUpdater extends Thread {
        private SMServerConfig x_config;
        private APTableModel x_model;
        private SortableTable x_table;

        public ControlsUpdater(SMServerConfig config, APTableModel model, SortableTable table) {
            super("ControlsUpdater");
            x_config = config;
            x_model = model;
            x_table = table;
        }

        public void run() {
            // A null or invalid config still clears the table, so the pane shows no rows.
            boolean valid = x_config != null && x_config.isValid();
            x_model.clear();

            // Fired right after clearing so the view drops the old rows before any new ones are
            // added.
            x_model.fireTableDataChanged();

            if (valid) {
                // The combo editor and its renderer are built only for a valid config and are put
                // on the log-level column after the rows are added.
                DefaultCellEditor editor = new DefaultCellEditor(new JComboBox(xs_logLevelComboValues));
                DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
                renderer.setToolTipText("Click to change log level");

                Iterator it = x_config.getCommands().iterator();
                while (it.hasNext()) {
                    Object[] row = (Object[]) it.next();
                    String name = BxmlC.getTag((Integer) row[0]);
                    Boolean inTrans = (Boolean) row[1];
                    Boolean outTrans = (Boolean) row[2];
                    int logLevel = ((Integer) row[3]).intValue();
                    // Log levels beyond the known range fall back to the most verbose one
                    addRow(name, inTrans, outTrans,
                            logLevel < xs_logLevelComboValues.length ? logLevel : xs_logLevelComboValues.length - 1);
                }
                // Index 3 is the "Log Level" column of the model below.
                TableColumn secColumn = x_table.getColumnModel().getColumn(3);
                secColumn.setCellEditor(editor);
                secColumn.setCellRenderer(renderer);
            }
            x_model.fireTableDataChanged();
        }

        /**
         * The level index becomes its label through a combo box; for example 3 gives "Debug".
         * Index -1 leaves nothing selected, so that row is skipped, as is a row with a null name
         * or flag.
         */
        private void addRow(String name, Boolean inTrans, Boolean outTrans, int logLevel) {
            JComboBox cbLogLevel = new JComboBox(xs_logLevelComboValues);
            cbLogLevel.setSelectedIndex(logLevel);
            if (name == null || inTrans == null || outTrans == null || cbLogLevel.getSelectedItem() == null) return;
            x_model.addRow(new Object[]{name, inTrans, outTrans, cbLogLevel.getSelectedItem()});
        }
    }

    /**
     * The position of each label is the log-level number kept in the config.
     */
    private static String[] xs_logLevelComboValues = new String[]{"Critical", "Major", "Minor", "Debug"};

    private APTableModel x_commandsTableModel = new APTableModel(new Object[][]{},
            new Object[]{"Command", "Incoming Transaction", "Outgoing Transaction", "Log Level"}, -1);
    private SortableTable x_commandsTable = new SortableTable(x_commandsTableModel);
}
