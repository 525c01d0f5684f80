/*
 * Asks the user which export style to use, then writes every row of the given table model to a
 * comma-separated file on a background thread while a non-modal progress dialog reports the
 * outcome. The constructor stores the model, table id and column descriptors that open later
 * reads. The header comes from the chosen descriptors' names. Each cell becomes text according to
 * the type character of its descriptor, the export style, and whether the column is one of the
 * four address columns. The worker thread is kept in a field so the progress dialog's cancel can
 * interrupt it.
 */
package com.tellanix.gui.view.exporttable;

import com.tellanix.api.table.TableConstants;
import com.tellanix.api.table.TableDescriptor;
import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.gui.basic.ProgressDialogForm;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.view.dot.Address170;
import com.tellanix.util.FileFilterMaker;
import com.tellanix.util.Messages;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A dialog to allow a user to export selected table data to a .csv file.
 */

public class ExportTableDialog
    extends FileChooserDialogForm
{
    private static final Log log = LogFactory.getLog(ExportTableDialog.class);

    /**
     * Help text passed to the superclass, built by joining two message entries.
     */
    private static final String HELP_MSG =
        Messages.getString("ExportTableDialog.0") //$NON-NLS-1$
        + Messages.getString("ExportTableDialog.1"); //$NON-NLS-1$

    private int tableId;
    private TableForm.TableFormModel tableModel;
    private TableDescriptor[] descriptors;
    /**
     * Set in open from the selection prompt and read by the worker thread: "Normal", "Raw" or
     * "Label", or null when the prompt was cancelled.
     */
    private String exportType;

    /**
     * Thread running the current export. The progress dialog's cancel interrupts it and clears
     * this field.
     */
    private Thread runner;

    /**
     * FileFilter object to only show files with a .csv
     */

    private static final FileFilter CSV_FILTER =
        FileFilterMaker.getFileFilter(".csv", //$NON-NLS-1$
                                          Messages.getString("ExportTableDialog.3")); //$NON-NLS-1$

    /**
     * Creates a new ExportTableDialog.
     *
     * @param owner The parent JFrame of the dialog
     * @param dir The directory path
     * @param tableModel The TableModel containing all the row data on the parent panel
     * @param tableId The tableId of the parent table
     * @param descriptors The table's descriptors used to map type and size of each column
     *
     */

    public ExportTableDialog(JFrame owner, String dir,
                             TableForm.TableFormModel tableModel,
                             int tableId, TableDescriptor[] descriptors)
    {
        // Passing CSV_FILTER makes the inherited chooser list .csv files.
        super(owner, dir, HELP_MSG, CSV_FILTER);

        this.tableId = tableId;
        this.tableModel = tableModel;
        this.descriptors = descriptors;

        // Switches the inherited chooser to a Swing save dialog, since the chosen file is written
        // rather than read.
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);

        initialize();
    }

    public void initialize()
    {
        // The title is set before the superclass initialization runs.
        setTitle(Messages.getString("ExportTableDialog.4")); //$NON-NLS-1$
        super.initialize();
    }

    public void open(File file)
        throws Exception
    {
        // "Label" is offered only when exporting the dot table; every other table gets OPTIONS.
        final Object LABEL_OPTIONS[] = {"Normal", "Raw", "Label"};

        final Object OPTIONS[] = {"Normal", "Raw"};

        // Placeholder only; both branches below overwrite it.
        Object val = new Object();

        // Only table 2 can be exported as a label type
        if (tableId == TableConstants.DotTable.TABLE_ID) {
            // showInputDialog returns the selected option, or null if the prompt is closed or
            // cancelled.
            val = JOptionPane.showInputDialog
                (null, Messages.getString("ExportTableDialog.10"), //$NON-NLS-1$
                 Messages.getString("ExportTableDialog.11"), JOptionPane.INFORMATION_MESSAGE, //$NON-NLS-1$
                 null, LABEL_OPTIONS, LABEL_OPTIONS[0]);
        }
        else {
            val = JOptionPane.showInputDialog
                (null, Messages.getString("ExportTableDialog.12"), //$NON-NLS-1$
                 Messages.getString("ExportTableDialog.13"), JOptionPane.INFORMATION_MESSAGE, //$NON-NLS-1$
                 null, OPTIONS, OPTIONS[0]);
        }

        // The cast holds because every option offered is a String.
        exportType = (String) val;

        // The user cancelled or closed the selection prompt
        if (exportType == null) {
            return;
        }

        // The check is case-sensitive. For example, "rows" becomes "rows.csv" and "rows.csv" stays
        // as it is, but "rows.CSV" becomes "rows.CSV.csv".
        String filename = file.getAbsolutePath();

        if (!filename.endsWith(".csv")) { //$NON-NLS-1$
            filename = filename + ".csv"; //$NON-NLS-1$
        }

        // Declared final so the anonymous Runnable below can capture it.
        final File target = new File(filename);

        // A progress dialog form to display export progress info

        final ProgressDialogForm form =
            new ProgressDialogForm(owner, Messages.getString("ExportTableDialog.16")) { //$NON-NLS-1$
                    // Non-modal with a determinate progress bar, so the dialog does not block
                    // while the worker writes.
                    public void realize() {
                        setModal(false);
                        setIndeterminate(false);
                        super.realize();
                    }

                    // Interrupts the export thread through the outer field, clears the field, then
                    // lets the base form finish cancelling.
                    public void cancel() {
                        if (runner != null) {
                            runner.interrupt();
                        }

                        runner = null;

                        super.cancel();
                    }
                };

        // This local Runnable shares its name with the field. The field only receives the Thread
        // built from it further down.
        Runnable runner = new Runnable() {
                public void run() {
                    try {
                        // Creates or overwrites the target file, using the platform default
                        // character encoding.
                        FileWriter fw = new FileWriter(target);

                        // The store supplies only the row count; cell values are read through
                        // getValueAt.
                        ArrayList store = tableModel.getStore();
                        TableDescriptor[] cols = descriptors;

                        // If label type and table 2,
                        // change my visible descriptors
                        if (exportType.equals("Label") && tableId == TableConstants.DotTable.TABLE_ID) {
                            // Label export keeps only the descriptors at positions 1, 3, 4 and 5,
                            // in that order. The loop below still finds their model column in the
                            // full descriptors array.
                            cols = new TableDescriptor[] {
                                descriptors[1], descriptors[3],
                                descriptors[4], descriptors[5]
                            };
                        }

                        // First, write a header containing all the
                        // descriptor names

                        String hdr = ""; //$NON-NLS-1$

                        // Names are joined unquoted with commas. For example, names A, B and C
                        // give the header "A,B,C\n".
                        for (int i = 0; i < cols.length; i++) {
                            hdr += (cols[i]).getName();

                            if (i < cols.length - 1) {
                                hdr += ","; //$NON-NLS-1$
                            }
                        }

                        hdr += "\n"; //$NON-NLS-1$

                        fw.write(hdr, 0, hdr.length());

                        // Now go through all the rows under each
                        // column header and convert each one to a
                        // string

                        for (int row = 0; row < store.size(); row++) {
                            // Each cell is converted separately; text starts empty and remains
                            // empty for types no case handles.
                            for (int col = 0; col < cols.length; col++) {
                                String text = new String();
                                char type = 'a';
                                boolean cellMatched = false;

                                // Find the exportable descriptor and check that
                                // it's data is present on some visible descriptor

                                TableDescriptor column = cols[col];
                                // The search compares by reference (==), not equals, so a column
                                // matches only the very descriptor object at some index of
                                // descriptors.
                                TableDescriptor descriptor = null;
                                Object value = null;

                                // The matching index i is the model column to read. In Normal or
                                // Raw export cols is descriptors, so i equals col; in Label export
                                // col 0 maps to i 1, col 1 to i 3, and so on.
                                for (int i = 0; i < descriptors.length; i++) {
                                    descriptor = descriptors[i];

                                    if (descriptor == column) {
                                        value = tableModel.getValueAt(row, i);
                                        cellMatched = true;
                                        break;
                                    }
                                }

                                // If a visible descriptor has data
                                // then get its value and type, and
                                // convert it to a String.
                                // If raw export type, return the
                                // bytes as hex digits.  If normal,
                                // address columns are formatted as
                                // addresses

                                if (cellMatched) {
                                    // Because the match is by identity, this descriptor is the
                                    // same object as column.
                                    type = descriptor.getType();

                                    switch (type) {
                                    case 'x':
                                        if (value != null) {
                                            // Byte cells outside the four address columns become
                                            // hex in every style. Address columns become hex only
                                            // in Raw and are otherwise formatted by Address170,
                                            // which includes Label export.
                                            byte[] bytes = (byte[]) value;

                                            // Addresses use a different format
                                            if (column.getColumnIndex() != TableConstants.DotTable.COL_DOT_ADDRESS_170 &&
                                                column.getColumnIndex() != TableConstants.DotTable.COL_DOT_ADDRESS2_170 &&
                                                column.getColumnIndex() != TableConstants.DotTable.COL_DOT_ADDRESS3_170 &&
                                                column.getColumnIndex() != TableConstants.DotTable.COL_DOT_ADDRESS4_170) {
                                                // toHex returns the hex digits as bytes, which
                                                // become a String here through the default charset.
                                                byte[] hex = HexUtil.toHex(bytes);
                                                text = new String(hex, 0, hex.length);
                                            }
                                            else {
                                                if (exportType.equals("Raw")) { //$NON-NLS-1$
                                                    byte[] hex = HexUtil.toHex(bytes);
                                                    text = new String(hex, 0, hex.length);
                                                }
                                                else {
                                                    // Normal and Label export show an address column as
                                                    // the text that Address170.getAddress builds from
                                                    // the raw bytes.
                                                    Address170 addr = new Address170(bytes);
                                                    text = addr.getAddress();
                                                }
                                            }
                                        }
                                        else {
                                            // A null byte value gives a placeholder only for
                                            // address columns; other byte columns stay empty. In
                                            // Raw each of the column's size bytes becomes "00", so
                                            // size 4 gives "00000000". The other styles write
                                            // "0-00-0".
                                            if (column.getColumnIndex() == TableConstants.DotTable.COL_DOT_ADDRESS_170 ||
                                                column.getColumnIndex() == TableConstants.DotTable.COL_DOT_ADDRESS2_170 ||
                                                column.getColumnIndex() == TableConstants.DotTable.COL_DOT_ADDRESS3_170 ||
                                                column.getColumnIndex() == TableConstants.DotTable.COL_DOT_ADDRESS4_170) {
                                                if (exportType.equals("Raw")) { //$NON-NLS-1$
                                                    for (int i = 0; i < column.getSize(); i++) {
                                                        text += "00"; //$NON-NLS-1$
                                                    }
                                                }
                                                else {
                                                    text = "0-00-0"; //$NON-NLS-1$
                                                }
                                            }
                                        }

                                        break;
                                    case 's':
                                        if (value != null) {
                                            // A value equal to the localized text under key
                                            // ExportTableDialog.35 is written as an empty field,
                                            // just like null.
                                            if (((String) value).equals(Messages.getString("ExportTableDialog.35"))) { //$NON-NLS-1$
                                                text = ""; //$NON-NLS-1$
                                            }
                                            else {
                                                text = (String) value;
                                            }
                                        }
                                        else {
                                            text = ""; //$NON-NLS-1$
                                        }

                                        break;
                                    case 'd':
                                        if (value != null) {
                                            // Any Number is narrowed to long, so a fractional
                                            // value such as 3.7 is written as "3".
                                            long num = ((Number) value).longValue();
                                            text = String.valueOf(num) ;
                                        }
                                        else {
                                            // Null defaults depend on the type: 'd' gives "0", 'v'
                                            // gives "-1" and 'h' gives "32767".
                                            text = "0"; //$NON-NLS-1$
                                        }
                                        break;
                                    case 'v':
                                        if (value != null) {
                                            long num = ((Number) value).longValue();
                                            text = String.valueOf(num) ;
                                        }
                                        else {
                                            text = "-1"; //$NON-NLS-1$
                                        }
                                        break;
                                    case 'h':
                                        if (value != null) {
                                            long num = ((Number) value).longValue();
                                            text = String.valueOf(num) ;
                                        }
                                        else {
                                            text = "32767"; //$NON-NLS-1$
                                        }
                                        break;
                                    case 'b':
                                        if (value != null) {
                                            // Booleans are written as digits: true becomes "1",
                                            // and false or null becomes "0".
                                            text = ((Boolean) value).toString();

                                            if (text.equals("true")) { //$NON-NLS-1$
                                                text = "1"; //$NON-NLS-1$
                                            }
                                            else {
                                                text = "0"; //$NON-NLS-1$
                                            }
                                        }
                                        else {
                                            text = "0"; //$NON-NLS-1$
                                        }
                                        break;
                                    // Unknown type characters leave the field empty.
                                    default:
                                        break;
                                    }
                                }
                                // Else, no visible descriptor has data
                                // for this row, so return empty text
                                // appropriate for each type
                                else {
                                    // When no descriptor matched, the type comes from the column
                                    // itself. Here only 'x', 's', 'd' and 'b' get a default value;
                                    // 'v' and 'h' fall to the empty default.
                                    type = column.getType();

                                    switch (type) {
                                    case 'x':
                                        // One "00" per byte of the column size, so size 2 gives
                                        // "0000".
                                        for (int i = 0; i < column.getSize(); i++) {
                                            text += "00"; //$NON-NLS-1$
                                        }
                                        break;
                                    case 's':
                                        text = ""; //$NON-NLS-1$
                                        break;
                                    case 'd':
                                        text = "0"; //$NON-NLS-1$
                                        break;
                                    case 'b':
                                        text = "0"; //$NON-NLS-1$
                                        break;
                                    default:
                                        break;
                                    }
                                }

                                // Now write the text value of the
                                // table cell to csv file
                                fw.write(text, 0, text.length());

                                // If not at end of row, write a comma
                                if (col < cols.length - 1) {
                                    // The comma goes only between cells, so no row ends with a
                                    // trailing comma.
                                    fw.write(","); //$NON-NLS-1$
                                }
                            }

                            // Endline at end of each row
                            fw.write("\n"); //$NON-NLS-1$
                        }

                        // Closing flushes the buffered output. It is reached only when every row
                        // has been written without an exception.
                        fw.close();

                        // On success the progress dialog shows its OK text.
                        form.setOkText(Messages.getString("ExportTableDialog.44")); //$NON-NLS-1$
                    }
                    catch (Exception e) {
                        // Any failure during writing ends here. The message goes both to the
                        // progress dialog and to the log.
                        form.setErrorText(Messages.getString("ExportTableDialog.45") + e.getMessage()); //$NON-NLS-1$
                        log.error("Table export failed: " + e.getMessage()); //$NON-NLS-1$
                    }
                }
            };

        // Stored in the field so the dialog's cancel can interrupt it. The thread starts before
        // the form is realized, so writing can begin while the dialog is being shown.
        this.runner = new Thread(runner);
        this.runner.setName(Messages.getString("ExportTableDialog.46")); //$NON-NLS-1$
        this.runner.start();

        form.realize();
    }
}
