/*
 * Shows a two-column table of logged commands, with time and message, in its own window with a
 * menu to clear it. The constructor registers a listener with CommandLogAppender. Each event
 * becomes a row of [Date, rendered message] that is appended to the model's store, with the store
 * capped at 300 rows. getTableModel creates the model once and stores it in formModel, which both
 * the listener and clear rely on.
 */
package com.tellanix.gui.view.log;

import com.tellanix.api.table.TableDescriptor;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.spi.LoggingEvent;

public class CommandLogForm extends TableForm {
    private static final Log log = LogFactory.getLog(CommandLogForm.class);

    /**
     * Created lazily by getTableModel and reused afterwards; the listener and clear both reach the
     * row store through it.
     */
    TableForm.TableFormModel formModel;

    public CommandLogForm() {
        super(Messages.getString("CommandLogForm.0")); //$NON-NLS-1$
        // Sorting is switched off before initialize runs, so rows stay in arrival order.
        this.sortable = false;
        initialize();

        CommandLogListener l = new CommandLogListener() {
            public void log(LoggingEvent event) {
                ArrayList<Object> list = new ArrayList<Object>();

                list.add(new Date(event.timeStamp));
                list.add(event.getRenderedMessage());

                // A row is added first and the oldest one is dropped afterwards. For example, with
                // 300 rows the add makes 301, so size becomes 300, row 0 is removed and a delete
                // is fired for it, and the insert is then reported at index 299, the last row.
                List store = formModel.getStore();//get ArrayList<ArrayList> arrayList of rows objects 
                store.add(list);
                int size = store.size();
                if (size > 300) {
                    size--;
                    store.remove(0);
                    //scroll forward
                    formModel.fireTableRowsDeleted(0, 0);
                }
                formModel.fireTableRowsInserted(size - 1, size - 1);
            }
        };

        // From here on, every event passed to CommandLogAppender.append adds a row to this table.
        CommandLogAppender.register(l);
    }

    /**
     * Construct the form and register listeners with the controls in the form.
     */
    public void initialize() {
        super.initialize();

        // The two widths, 110 and 490, match the timestamp and message columns in that order.
        TableColumnModel columnModel = table.getColumnModel();
        int column = 0;
        columnModel.getColumn(column++).setPreferredWidth(110);
        columnModel.getColumn(column++).setPreferredWidth(490);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 5);
        c.ipadx = 0;
        c.ipady = 0;

        //Make the table scroll when added to the form
        table.setPreferredScrollableViewportSize(new Dimension(600, 400));

        JMenuBar menuBar = new JMenuBar();

        // Alt+O opens the menu; its item has mnemonic C and empties the log.
        JMenu menu = new JMenu(Messages.getString("CommandLogForm.1")); //$NON-NLS-1$
        menu.setMnemonic('O');
        menuBar.add(menu);

        JMenuItem menuItem = new JMenuItem(Messages.getString("CommandLogForm.2"), KeyEvent.VK_C); //$NON-NLS-1$
        menuItem.setToolTipText(Messages.getString("CommandLogForm.3")); //$NON-NLS-1$
        menuItem.addActionListener(new BasicForm.FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    clear();
                }
            });
        menu.add(menuItem);

        // The menu bar is attached to the form's frame, not to the table.
        frame.setJMenuBar(menuBar);
    }

    /**
     * Return the model to be used by the table managed by this form.
     * @returns a TableModel instance 
     */
    public TableModel getTableModel() {

        // Later calls return the same model, so the store filled by the listener stays in use.
        if (formModel != null) {
            return formModel;
        }

        TableDescriptor[] descriptors = {

            new TableDescriptor(Messages.getString("CommandLogForm.4"), 's', "%s", 2), //$NON-NLS-1$
            new TableDescriptor(Messages.getString("CommandLogForm.6"), 's', "%s", 50), //$NON-NLS-1$
        };

        formModel = new TableForm.TableFormModel(descriptors) {
            public int getRowCount() {
                List store = getStore(); //get ArrayList<ArrayList>    
                return (store == null) ? 0 : store.size();
            }

            public boolean isCellEditable(int row, int col) {
                return false;
            }

            public int getColumnCount() {
                return 2;
            }

            public Object getValueAt(int rowIndex, int columnIndex) {
                Object ret = null;
                ArrayList<ArrayList> store = getStore();

                // Rows or columns out of range give null instead of throwing.
                if (rowIndex < store.size() && columnIndex < 2) {
                    List row = (List) store.get(rowIndex);
                    if (columnIndex == 0) {
                        // Column 0 renders the stored Date as month/day followed by
                        // hours:minutes:seconds on a 24-hour clock.
                        ret = MessageFormat.format("{0,date,MM/dd HH:mm:ss}", new Object[] { row.get(0) }); //$NON-NLS-1$
                    } else if (columnIndex == 1) {
                        ret = row.get(1);
                    }
                }
                return ret;
            }
        };

        return formModel;

    }//end method getTableModel

    /**
     * Display this form and initialize its fonts, etc.
     */
    public void realize() {
        super.realize();
    }

    /**
     * clear data store
     */
    public void clear() {
        // Empties the shared store and signals a full data change, so the table redraws with no
        // rows.
        List store = formModel.getStore();//get ArrayList<ArrayList> array of rows objects 
        store.clear();
        formModel.fireTableDataChanged();
    }

}
