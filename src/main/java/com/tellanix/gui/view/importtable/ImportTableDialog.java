/*
 * Imports a CSV file into the backing store of a Swing table on a worker thread while a progress
 * dialog shows status. open reads the header row and counts headers that equal a descriptor name.
 * It then reads and splits every data line, checks the field counts and blank fields, empties the
 * store, and writes each matched column through importColumn. importColumn stores each value in
 * the table model and runs it through that cell's editor, as if it had been typed in. The store is
 * copied before the import and put back if anything throws; the runner field links the worker
 * thread to the dialog's cancel.
 */
package com.tellanix.gui.view.importtable;

import com.tellanix.api.table.TableConstants;
import com.tellanix.api.table.TableDescriptor;
import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.FileChooserDialogForm;
import com.tellanix.gui.basic.ProgressDialogForm;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.view.dot.Address170;
import com.tellanix.gui.view.dot.Address170Editor;
import com.tellanix.gui.view.dot.CCTimingValueEditor;
import com.tellanix.util.FileFilterMaker;
import com.tellanix.util.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableCellEditor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * import csv data
 */
public class ImportTableDialog extends FileChooserDialogForm {
	private static final Log log = LogFactory.getLog(ImportTableDialog.class);
	private static final String HELP_MSG = Messages.getString("ImportTableDialog.0") 
		+ Messages.getString("ImportTableDialog.1"); 
	/**
	 * Restricts the file chooser to names ending in .csv, shown with a localized description.
	 */
	private static FileFilter CSV_FILTER = 
							FileFilterMaker.getFileFilter(".csv", Messages.getString("ImportTableDialog.3")); 
	/**
	 * Used only to fetch the cell editor for each row and column, so imported values pass the same
	 * checks as typed ones.
	 */
	private JTable table;
	private int tableId;
	/**
	 * Its store is the list of row lists that the import empties and refills, and restores on
	 * failure.
	 */
	private TableForm.TableFormModel tableModel;
	private TableDescriptor[] descriptors;
	/**
	 * Set in open to the worker thread and cleared by the progress dialog's cancel after it
	 * interrupts the thread.
	 */
	private Thread runner;
	@SuppressWarnings("unused")
	private ArrayList<ArrayList> tmpStore = new ArrayList<ArrayList>();

	public ImportTableDialog(JFrame owner, String dir, 
			JTable table, int tableId, TableForm.TableFormModel tableModel, 
			TableDescriptor[] descriptors) {
		super(owner, dir, HELP_MSG, CSV_FILTER);
		this.table = table;
		this.tableId = tableId;
		this.tableModel = tableModel;
		this.descriptors = descriptors;
		initialize();
	}
	
    public void initialize() {
    	setTitle(Messages.getString("ImportTableDialog.4")); 
        super.initialize();
    }
    
	/**
	 * Returns once the thread is started and the progress dialog is realized; the import's outcome
	 * is reported only through that dialog's ok or error text.
	 */
	public void open(final File source) throws Exception {
		final ProgressDialogForm progressDialogForm = 
			new ProgressDialogForm(owner, 
					Messages.getString("ImportTableDialog.5")) { 
				public void realize() {
					// The dialog is made non-modal with a determinate bar before the base class
					// shows it.
					setModal(false);
					setIndeterminate(false);
					super.realize();
				}
    	
				public void cancel() {
					if (runner != null) {
						runner.interrupt();
					}
					runner = null;
					super.cancel();
				}
        };
       
        /*
         * Import csv makes a best attempt to find csv columns that match
         * names in the table model. It is tolerant of the presence of columns
         * that are not in the table model; at least one table model header
         * must be present to make the import possible. 
         */
        Runnable runner = new Runnable() {
            public void run() {
            	// A shallow copy of the current rows, so the catch block can put the old contents
            	// back after the store has been cleared.
            	final ArrayList<ArrayList> savedStore = 
            			new ArrayList<ArrayList>(tableModel.getStore());
            	try {
            		BufferedReader br = new BufferedReader(
            				new FileReader(source.getAbsolutePath()));
            		// On an empty file readLine returns null, and the split throws; the catch
            		// block reports this like any other failure.
            		String headerString = br.readLine();
            		String[] headers = headerString.split(","); 
            		// The mark limit is the whole file length, so the reset below can return here,
            		// to the first data line, after every remaining line has been counted.
            		br.mark((int)source.length());
            		
            		// determine the number of headers found
            		String err = new String();
            		int i = 0, j = 0;
            		for (i = 0; i < headers.length; i++) {
            			// Quotes and surrounding spaces are removed so a header such as "Name"
            			// with padding still equals the descriptor name Name.
            			headers[i] = headers[i].replace("\"", ""); 
            			headers[i] = headers[i].trim();
            		}
            		int numHeadersFound = 0; 
            		// Each header equal to some descriptor name adds one, and a header that
            		// repeats counts each time; it takes only one match for the import to go
            		// ahead.
            		for (i = 0; i < headers.length; i++) {
            			String h = headers[i];
            			
            			// find the descriptor
            			for (j = 0; j < descriptors.length; j++) {
            				TableDescriptor td = descriptors[j];
            				if (h.equals(td.getName())) {
            					numHeadersFound++;
            					break;
            				}
            			}
            		}
            		
            		if (numHeadersFound > 0) {
            			int numRows = 0;
            			// A first pass that only counts data lines, so a header-only file is
            			// rejected before anything changes.
            			while (br.readLine() != null) {
            				numRows++;
            			}
            			
                		if (numRows == 0) {
                			err = Messages.getString("ImportTableDialog.7"); 
                			progressDialogForm.setErrorText(err);
                			throw new IOException(err);
                		}
                		
                		ArrayList<String> lines = new ArrayList<String>(numRows);
            			br.reset();
            	        for (i = 0; i < numRows; i++) {
            	        	lines.add(br.readLine());
            	        }
            	        
            	        ArrayList<ArrayList> rowData = new ArrayList<ArrayList>();
            	        for (i = 0; i < lines.size(); i++) {
            	        	// The limit of -1 keeps trailing empty fields, so "a,b," gives three
            	        	// fields and still meets the count check. A comma inside quotes still
            	        	// splits the field.
            	        	String[] fields = lines.get(i).split(",", -1); 
            	        	ArrayList<Object> rowValues = new ArrayList<Object>();
            	        	if (fields.length != headers.length) {
    	    	            	err = Messages.getString("ImportTableDialog.9"); 
    	    	            	progressDialogForm.setErrorText(err);
    	    	            	throw new IOException(err);
            	        	}
            	        	
            	        	for (j = 0; j < fields.length; j++) {
            	        		if (fields[j] == null) {
            	    	            err = Messages.getString("ImportTableDialog.14") + j; 
            	    	            progressDialogForm.setErrorText(err);
            	    	            throw new IOException(err);
            	        		}
            	        		String str = fields[j].replace("\"", "");  
            	        		str = str.trim();
            	        		// Only a column headed Description may be blank; any other empty
            	        		// field stops the import before the store is touched.
            	        		if (str.equals("") 
            	        				&& !headers[j].equals("Description")) { 
            	    	            err = Messages.getString("ImportTableDialog.13"); 
            	    	            progressDialogForm.setErrorText(err);
            	    	            throw new IOException(err);
            	        		}
            	        		// Values stay as trimmed strings here; importColumn converts them
            	        		// according to each descriptor's type.
            	        		rowValues.add(str);
            	        	}
            	        	
            	        	rowData.add(rowValues);
            	        }
            			
						/*
						 * remove current store data and replace with imported 
						 * data
						 */
						tableModel.getStore().clear();
						
						// headers must match to be imported
						String h = new String();
						// The store is now empty. From here on, any exception sends control to the
						// catch block, which restores savedStore.
						int numFailed = 0;
						// For each CSV column, the first descriptor with the same name decides
						// where it goes: the descriptor's position j becomes the table column. For
						// example, header Name in CSV column 2 that matches descriptors[1] fills
						// table column 1 from field 2.
						for (i = 0; i < headers.length; i++) {
							h = headers[i];

							// find the descriptor
							for (j = 0; j < descriptors.length; j++) {
								TableDescriptor td = descriptors[j];
								
		            			// prevent duplicate enables
		            			if (h.equals("Enabled")) {  
		            				break;
		            			}
								
								if (!h.equals(td.getName())) { 
									continue;
								}

								// match header and descriptor data type to
								// import
								if (!importColumn(rowData, i, j, td)) {
									numFailed++;
								}
								
								break;
							}
						}
						
	            		/*
	            		 * The enabled column is imported separately: a csv header
	            		 * matching the name of the table's column 0 descriptor
	            		 * pairs csv column 0 with table column 0.
	            		 */
						i = 0;
						// The search stops at the first header that equals the column 0
						// descriptor's name. If no header matches, table column 0 is not imported.
						while (i < headers.length) {
							h = headers[i];
	
							// if descriptor name = enabled and header name
							// matches
							TableDescriptor enabledTd = 
									TableDescriptor.find(tableId, 0);
							if (!h.equals(enabledTd.getName())) {
								i++;
								continue;
							}

							if (!importColumn(rowData, 0, 0, enabledTd)) {
								numFailed++;
							}
							
							break;
						}
	            		
	            		// Tells the JTable to redraw from the refilled store.
	            		if (numFailed == 0) {
		            		// let table know store has changed
		            		tableModel.fireTableDataChanged();
	            		}
	            		
	            		br.close();
	            		// Reached only when every column has imported without throwing.
	            		progressDialogForm.setOkText(
	            				Messages.getString("ImportTableDialog.17")); 
            		} else {
            			err = Messages.getString("ImportTableDialog.16"); 
            			progressDialogForm.setErrorText(err);
            			throw new IOException(err);
            		}
            	} catch (Exception e) {
            		// Every failure on the worker thread lands here, including number parse errors
            		// and the explicit IOExceptions above. It shows the message, logs it, and puts
            		// the saved rows back.
            		progressDialogForm.setErrorText(
            				Messages.getString("ImportTableDialog.18") + e.getMessage()); 
            		log.error("Table import failed: " + e.getMessage()); 
            		tableModel.getStore().clear();
            		tableModel.getStore().addAll(savedStore);
            		tableModel.fireTableDataChanged();
            	}
            }
        };
        
        // The field, not the local Runnable, is what cancel interrupts; it is set before the
        // dialog is shown.
        this.runner = new Thread(runner);
        this.runner.setName("Import");
        this.runner.start();
        progressDialogForm.realize();
	}
	
	/*
	 * The current descriptor argument is known to have the same name as the 
	 * column header. rowData is a list of rows. Each row is a list of column 
	 * values. Each imported value is validated the same way it would be if it
	 * had been entered in the table by editing a cell: it is assigned to the
	 * table model, handed to the cell's editor, and the editor is told to
	 * stopCellEditing(). A rejected value cancels the edit and throws.
	 */
	public boolean importColumn(ArrayList<ArrayList> rowData,
					int col, int storeIndex, TableDescriptor td) throws Exception {
		// ret is set to false only just before a throw, so a normal return always gives true.
		boolean ret = true;
		ArrayList<ArrayList> store = tableModel.getStore();
		store.size();
		
		int row = 0;
		int numVal;
		String str;
		Object newVal;
		
		// Rows too short to have column col are skipped, but open has already rejected any row
		// whose field count differs from the header count.
		for (ArrayList l : rowData) {
			if (col >= l.size()) {
				continue;
			}
			
			newVal = l.get(col);
			str = (String)newVal;
			// The message is built before any parsing, so a failure in this row reports the raw
			// text, the row, and the target column.
			String errMsg = Messages.getString("ImportTableDialog.20") + str +  
									Messages.getString("ImportTableDialog.21") + row +  
									Messages.getString("ImportTableDialog.22") + storeIndex +  
									Messages.getString("ImportTableDialog.23")  ;  
			Object editorValue = new Object();
			
			// the cell editor validates the value as if it had been typed in
			TableCellEditor editor = table.getCellEditor(row,storeIndex);
			TableModelEvent tableEvent = new TableModelEvent(tableModel);
			// A type letter not listed below matches no case, so that column's values are silently
			// left out.
			switch(td.getType()) {
			case 'b':
				try {
					// Any integer above zero becomes true, and zero or a negative number becomes
					// false; for example "2" gives true and "-1" gives false. Text such as "yes"
					// fails to parse and is reported with errMsg.
					numVal = Integer.parseInt(str);
					boolean val = false;
					if (numVal>0) {
						val=true;
					} else{
					val=false;
					}
					
					tableModel.setValueAt(val,row,storeIndex);
	                editor.getTableCellEditorComponent(table, val, true, row, storeIndex);
	                tableEvent = 
	                	new TableModelEvent(tableModel, row, row, storeIndex);
	                // The editor is asked to stop editing only if it agrees to select the cell. A
	                // refusal cancels the edit and fails the row.
	                if (editor.shouldSelectCell(tableEvent) && 
	                		!editor.stopCellEditing()) {
	                    editor.cancelCellEditing();
	    				throw new Exception();
	                }
				} catch (Exception e) {
					// Whatever was thrown inside the try, the caller receives only errMsg, not the
					// more specific message.
					ret = false;
    				throw new Exception(errMsg);
				}
				break;
			case 'd':
				try {
					// The model gets the parsed long, while the editor gets the original string.
					long numVal2 = Long.parseLong(str);
					tableModel.setValueAt(numVal2,row,storeIndex);
	                editor.getTableCellEditorComponent(table, str, true, row, storeIndex);
	                tableEvent = 
	                	new TableModelEvent(tableModel, row, row, storeIndex);
	                // The dot table's timing columns allow at most five characters and a range of
	                // 0 to 15000. For example "15001" passes the length check but fails the range
	                // check, and "015000" fails on length. The cast means these columns must use a
	                // CCTimingValueEditor; any other editor ends in errMsg.
	                if (tableId == TableConstants.DotTable.TABLE_ID && td.getColumnIndex() == TableConstants.DotTable.COL_DOT_CC_EXTENSION) {
		                // timing cell validated by its own editor
	        			if (str.length()>5) {
	    					throw new Exception(Messages.getString("ImportTableDialog.27")); 
	        			}
	        			if (numVal2 < 0 || numVal2 > 15000) {
							throw new Exception(Messages.getString("ImportTableDialog.31")); 
	        			} else {
	        				if (editor.shouldSelectCell(tableEvent) && 
	                                !((CCTimingValueEditor)editor).validate(row, storeIndex)) {
	                            editor.cancelCellEditing();
	            				throw new Exception();
	                        }
	        			}
	                } else if (tableId == TableConstants.DotTable.TABLE_ID && td.getColumnIndex() == TableConstants.DotTable.COL_DOT_CC_DELAY) {
	        			if (str.length()>5) {
	    					throw new Exception(Messages.getString("ImportTableDialog.28")); 
	        			}
	        			if (numVal2 < 0 || numVal2 > 15000) {
							throw new Exception(Messages.getString("ImportTableDialog.32")); 
	        			} else {
	        				if (editor.shouldSelectCell(tableEvent) && 
	                                !((CCTimingValueEditor)editor).validate(row, storeIndex)) {
	                            editor.cancelCellEditing();
	            				throw new Exception();
	                        }
	        			}
	                } else if (tableId == TableConstants.DotPairTable.TABLE_ID && td.getColumnIndex() == TableConstants.DotPairTable.COL_LENGTH_CORRECTION) {
		        			if (str.length()>4) {
		    					throw new Exception(Messages.getString("ImportTableDialog.33")); 
		        			}
		        		if (numVal2 <0 || numVal2 > 3000) {
	    					throw new Exception(Messages.getString("ImportTableDialog.34")); 
		        		}
		                
	                } else {
		                // base behavior
		                if (editor.shouldSelectCell(tableEvent) && !editor.stopCellEditing()) {
		                    editor.cancelCellEditing();
		    				throw new Exception();
		                }
	                }
				} catch (Exception e) {
					ret = false;
    				throw new Exception(errMsg);
				}
				break;
			case 's':
				try {
					// Strings are stored exactly as trimmed in open.
					tableModel.setValueAt(str,row,storeIndex);
	                editor.getTableCellEditorComponent(table, str, true, row, storeIndex);
	                tableEvent = 
	                	new TableModelEvent(tableModel, row, row, storeIndex);
	                if (editor.shouldSelectCell(tableEvent) && !editor.stopCellEditing()) {
	                    editor.cancelCellEditing();
	    				throw new Exception();
	                }
				} catch (Exception e) {
					ret = false;
    				throw new Exception(errMsg);
				}
				break;
			case 'h':
				try {
        			// Outside the dot table, this case stores nothing, and the column stays as
        			// left after the store was cleared.
        			if (tableId == TableConstants.DotTable.TABLE_ID) {
        				numVal = Integer.parseInt(str);
    					// Accepts -3 to 3, or 32767 on its own; "4" is rejected and "32767" is
    					// accepted.
    					if ((-3 <= numVal && numVal <= 3) || numVal == 32767 ) {
    						tableModel.setValueAt(numVal,row,storeIndex);
    						editor.getTableCellEditorComponent(table, str, true, row, storeIndex);
    		                tableEvent = 
    		                	new TableModelEvent(tableModel, row, row, storeIndex);
    		                if (editor.shouldSelectCell(tableEvent) && !editor.stopCellEditing()) {
    		                    editor.cancelCellEditing();
    		    				throw new Exception();
    		                }
    					} else {
    						throw new Exception(Messages.getString("ImportTableDialog.30")); 
    					}
        			}
				} catch (Exception e) {
					ret = false;
    				throw new Exception(errMsg);
				}
				break;
			case 'v':
				try {
        			if (tableId == TableConstants.DotTable.TABLE_ID) {
        				numVal = Integer.parseInt(str);
    					// Only -1, 0, 1 and 2 are accepted in the dot table; other tables store
    					// nothing here.
    					if (-1 <= numVal && numVal <= 2) {
    						tableModel.setValueAt(numVal,row,storeIndex);
    						editor.getTableCellEditorComponent(table, str, true, row, storeIndex);
    		                tableEvent = 
    		                	new TableModelEvent(tableModel, row, row, storeIndex);
    		                if (editor.shouldSelectCell(tableEvent) && !editor.stopCellEditing()) {
    		                    editor.cancelCellEditing();
    		    				throw new Exception();
    		                }
    					} else {
        					throw new Exception(Messages.getString("ImportTableDialog.25")); 
        				}
        			}
				} catch (Exception e) {
					ret = false;
    				throw new Exception(errMsg);
				}
				break;
			case 'x':
				try {
        			// These are the four address columns of the dot table. Their editor must be an
        			// Address170Editor for the dash form to be translated.
        			if (tableId == TableConstants.DotTable.TABLE_ID
        				&& (td.getColumnIndex() == TableConstants.DotTable.COL_DOT_ADDRESS_170 
        					|| td.getColumnIndex() == TableConstants.DotTable.COL_DOT_ADDRESS2_170 
        					|| td.getColumnIndex() == TableConstants.DotTable.COL_DOT_ADDRESS3_170
        					|| td.getColumnIndex() == TableConstants.DotTable.COL_DOT_ADDRESS4_170 ) ) {

						Address170 newAddr = null;
						// dash-separated address is translated by the address editor
						if (str.contains("-")) {
							// The dash form is converted by the address editor into the byte array
							// that is stored and then checked by the same editor.
							if (newVal != null) {
								byte[] tmp = (byte[]) 
											((Address170Editor)editor).translateFromEditorValue(str);
								tableModel.setValueAt(tmp,row,storeIndex);
								editorValue = tmp;
							}
							
							editor.getTableCellEditorComponent(table, editorValue, true, row, storeIndex);
			                tableEvent = 
			                	new TableModelEvent(tableModel, row, row, storeIndex);
			                if (editor.shouldSelectCell(tableEvent) 
			                		&& !editor.stopCellEditing()) {
			                    editor.cancelCellEditing();
			    				throw new Exception();
			                }
			                
						} else {
							// Text without a dash is converted with HexUtil.toBin and stored; this
							// branch runs no editor check.
							tableModel.setValueAt(HexUtil.toBin(str.getBytes()),row,storeIndex);

							newAddr = new Address170(str.getBytes());
							editorValue = newAddr.getAddress();
						}
        				

        			} else {
    					// base behavior
    					byte[] bytes = str.getBytes();
                        tableModel.setValueAt(HexUtil.toBin(bytes),row,storeIndex);
                        editorValue = HexUtil.toBin(bytes);
						editor.getTableCellEditorComponent(table, editorValue, true, row, storeIndex);
		                tableEvent = 
		                	new TableModelEvent(tableModel, row, row, storeIndex);
		                if (editor.shouldSelectCell(tableEvent) && 
		                		!editor.stopCellEditing()) {
		                    editor.cancelCellEditing();
		    				throw new Exception();
		                }
        			}
				} catch (Exception e) {
					ret = false;
    				throw new Exception(errMsg);
				}
				break;
			}
	
			// Advances only after a row has been handled; a skipped short row does not move it.
			row++;
		}
		return ret;
	}
}
