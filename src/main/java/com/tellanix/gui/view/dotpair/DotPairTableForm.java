package com.tellanix.gui.view.dotpair;

import com.tellanix.api.table.TableConstants;
import com.tellanix.api.table.TableDescriptor;
import com.tellanix.api.table.TableFetcher;
import com.tellanix.api.table.TableOwner;
import com.tellanix.api.table.TableOwnerImpl;
import com.tellanix.api.table.TableRequester;
import com.tellanix.api.table.TableUpdater;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.ComponentModelListener;
import com.tellanix.gui.basic.IconLabelRenderer;
import com.tellanix.gui.basic.SaveDialogForm;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.aptable.ApTableForm;
import com.tellanix.gui.view.dot.DotTableForm;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.table.TableColumnModel;

import org.springframework.beans.factory.InitializingBean;

public class DotPairTableForm extends ApTableForm implements InitializingBean {
	/**
	 * Row count shown in the table, independent of how many rows the store holds; replaced by the
	 * fetcher's value when that is positive.
	 */
	private int maxRows = 64;
	private DotTableForm dotTableForm;
	private static final String TOOL_TIPS[] = new String [] {
		Messages.getString("DotPairTableForm.0"),//$NON-NLS-1$
		Messages.getString("DotPairTableForm.1"),//$NON-NLS-1$
		Messages.getString("DotPairTableForm.2"),//$NON-NLS-1$
		Messages.getString("DotPairTableForm.3"), //$NON-NLS-1$
		Messages.getString("DotPairTableForm.29") //$NON-NLS-1$
	};

	public DotPairTableForm() {
		super(Messages.getString("DotPairTableForm.4")); //$NON-NLS-1$
		
	    final TableDescriptor[] TABLE_DESCRIPTORS = TableDescriptor.find(TableConstants.DotPairTable.TABLE_ID);
		// Descriptor 4 is not shown, so form column 4 maps to descriptor 5.
		super.descriptors = new TableDescriptor[] {
		        TABLE_DESCRIPTORS[0],
		        TABLE_DESCRIPTORS[1],
		        TABLE_DESCRIPTORS[2],
		        TABLE_DESCRIPTORS[3],
		        TABLE_DESCRIPTORS[5],
        };
		super.tableModel = new TableFormModel(descriptors) {
            private static final long serialVersionUID = -8497018694533171114L;

			// Always reports maxRows, so blank rows past the end of the store can be edited into
			// new entries.
			public int getRowCount() {
	        	return DotPairTableForm.this.maxRows;
	        }

           public boolean isCellEditable(int row, int col) {
                return true;
            }

 	        public void setValueAt(Object value, int row, int col) {
 	        	ArrayList<ArrayList> store = ((TableForm.TableFormModel) DotPairTableForm.this.getTableModel()).getStore();

 	        	// Must be evaluated before the write, because afterwards the row exists and holds
 	        	// the value.
 	        	boolean isNew = (row >= store.size() || store.get(row).size() == 0);

 	        	super.setValueAt(value, row, col);

 	        	// a freshly created row starts out checked
 	        	if (isNew)
 	        		store.get(row).set(0, true);
 	        }
 		};
        super.tableId = TableConstants.DotPairTable.TABLE_ID;
	}

	public void initialize() {
		super.initialize();

		IconLabelRenderer iconRenderer = new IconLabelRenderer("checkbox.jpg"); //$NON-NLS-1$

		TableColumnModel columnModel = table.getColumnModel();

		int column = 0;
	   	int size = 100;
		columnModel.getColumn(column).setHeaderRenderer(iconRenderer);
	   	columnModel.getColumn(column++).setPreferredWidth(22);

        // Column 0 is the check box, 1 the leading id and 2 the trailing id. Each id editor is
        // given the other id column as its peer.
        editors[column] = new DotId16Editor(this, column+1);
	   	columnModel.getColumn(column++).setPreferredWidth(size);

        editors[column] = new DotId16Editor(this, column-1);
	   	columnModel.getColumn(column++).setPreferredWidth(size+40);

	   	columnModel.getColumn(column++).setPreferredWidth(size);

        editors[column] = new LengthCorrectionEditor(this);
	   	columnModel.getColumn(column++).setPreferredWidth(size+40);

	   	table.setPreferredScrollableViewportSize(new Dimension(502, 340));

	   	table.addMouseListener(new PopupListener());

	    setToolTips(TOOL_TIPS);

	    createMenu ();

	    new ComponentModelListener(applyMenuItem, tableDbModel);
	}

	/**
	 * Adds a menu action that derives pairs from the dot table. For each lane it pairs the dots at
	 * positions 0 and 1, and 1 and 2, and appends any pair not already in this table.
	 */
	protected void createMenu () {
    	super.createMenu();

    	JMenuItem menuItem = new JMenuItem (Messages.getString("DotPairTableForm.6"), KeyEvent.VK_P); //$NON-NLS-1$

        menuItem.addActionListener(new FormActionListener() {
            public void _actionPerformed(ActionEvent e) {
            	// Collects per-lane messages; these are replaced entirely by the single "no pairs"
            	// message when nothing was added.
            	String err = new String();

            	if (DotPairTableForm.this.dotTableForm != null) {
                	List<ArrayList> store = (List<ArrayList>)DotPairTableForm.this.tableModel.getStore();

                	// The dot table's list is cloned shallowly, while this form's own store is
                	// appended to directly.
                	List<ArrayList> dotTable = (List<ArrayList>) ((TableFormModel) DotPairTableForm.this.dotTableForm.getTableModel()).getStore().clone();
                	HashMap<String,Short[]> lanes = new HashMap<String,Short[]>();
                	HashSet<String> dotpair= new HashSet<String>();
                    int numPairs = 0;
                	Iterator storeIterator = store.iterator();
                	while (storeIterator.hasNext()) {
                		List l = (ArrayList) storeIterator.next();
                		// Rows shorter than 3 cells have no trailing id at index 2.
                		if (l.size() < 3) {
                			continue;
                		}

        				byte[] byteLeadingId = (byte[])l.get(1);
        	            Short leadingId = null;

        	            if (byteLeadingId != null)
        	            	leadingId = (short) ((byteLeadingId[0] & 0xFF) << 8 | (byteLeadingId[1] & 0xFF));

        				byte[] byteTrailingId = (byte[])l.get(2);
        	            Short trailingId = null;

        	            if (byteTrailingId != null)
        	            	trailingId = (short) ((byteTrailingId[0] & 0xFF) << 8 | (byteTrailingId[1] & 0xFF));

                		if (leadingId == null || trailingId == null) {
                			continue;
                		}

                		// The key is ordered "leading,trailing", so an existing (B,A) pair does
                		// not stop (A,B) from being added.
                		dotpair.add(leadingId+","+trailingId); //$NON-NLS-1$
                	}
                	Iterator dotTableIterator = dotTable.iterator();
                	while (dotTableIterator.hasNext()) {
                		List l = (ArrayList) dotTableIterator.next();

                		Short[] lane = new Short[3];

                		TableDescriptor[] descriptor = DotPairTableForm.this.dotTableForm.getDescriptors();
                		String laneKey = null;
                		// Columns are located by descriptor name rather than fixed index; the
                		// first match wins.
                		for (int i = 0; i < l.size(); i++) {
                			if (descriptor[i].getName().equals("Lane")) { //$NON-NLS-1$
                				laneKey = (String)l.get(i);
                				break;
                			}
                		}

                		if (laneKey == null) {
                			continue;
                		}

                		// The first dot seen for a lane creates its three-slot array; later dots
                		// of that lane fill the same array.
                		if (!lanes.containsKey(laneKey)) {
                			lanes.put(laneKey, lane);
                		}

                		Integer position = null;
                		for (int i = 0; i < l.size(); i++) {
                			if (descriptor[i].getName().equals("Position")) { //$NON-NLS-1$
                				position = (Integer)l.get(i);
                				break;
                			}
                		}

                		if (position == null) {
                			continue;
                		}

        				// The dot id is taken from column 1, the same column the id editor
        				// searches.
        				byte[] byteDotId = (byte[])l.get(1);
        	            short dotId = (short) ((byteDotId[0] & 0xFF) << 8 | (byteDotId[1] & 0xFF));

                		// Positions outside 0..2 are ignored, and a later dot at the same lane and
                		// position overwrites an earlier one.
                		if (position >-1 && position < 3 && lanes.containsKey(laneKey)) {
                			lanes.get(laneKey)[position] = dotId;
                		}
                	}
                	// HashMap order is unspecified, so new rows are not appended in lane order.
                	for (String s : lanes.keySet()) {
                		Short[] laneVal = lanes.get(s);
                		int numDots = 0;
            	        for (int i = 0; i < laneVal.length; i++) {
                			if (laneVal[i] != null) {
                				numDots++;
                			}
            	        }
            	        // A lane with fewer than two dots yields no pair and no message.
            	        if (numDots < 2) {
            	        	continue;
            	        }

                		if (laneVal[0] != null) {
                			if (laneVal[1] != null) {
                            	String pair = laneVal[0]+(",")+laneVal[1];  //$NON-NLS-1$
                    	        if (!dotpair.contains(pair))
                    	        {
                                ArrayList dotpairRow = new ArrayList();
                	            byte[] byteLeadingId = new byte[2];
                	            byte[] byteTrailingId = new byte[2];

                                dotpairRow.add(true);

                	            byteLeadingId[0] = (byte) ((laneVal[0] >> 8) & 0xFF);
                	            byteLeadingId[1] = (byte) ((laneVal[0]) & 0xFF);
                                dotpairRow.add(byteLeadingId);

                	            byteTrailingId[0] = (byte) ((laneVal[1] >> 8) & 0xFF);
                	            byteTrailingId[1] = (byte) ((laneVal[1]) & 0xFF);
                                dotpairRow.add(byteTrailingId);

                                // Pads with nulls so the row has a cell for every descriptor; the
                                // new row starts checked.
                                for (int i = dotpairRow.size(); i < descriptors.length; i++)
                                	dotpairRow.add(i, null);

                                store.add(dotpairRow);
                                numPairs++;
                    	        }

                                // The second pair is tried even when the first already existed.
                                if (laneVal[2] != null) {
                                	pair = laneVal[1]+(",")+laneVal[2];  //$NON-NLS-1$
                        	        if (dotpair.contains(pair))
                        	        	continue;

                        	        ArrayList dotpairRow1 = new ArrayList();
                    	            byte[] byteLeadingId1 = new byte[2];
                    	            byte[] byteTrailingId1 = new byte[2];

                        	        dotpairRow1.add(true);

                    	            byteLeadingId1[0] = (byte) ((laneVal[1] >> 8) & 0xFF);
                    	            byteLeadingId1[1] = (byte) ((laneVal[1]) & 0xFF);
                        	        dotpairRow1.add(byteLeadingId1);

                    	            byteTrailingId1[0] = (byte) ((laneVal[2] >> 8) & 0xFF);
                    	            byteTrailingId1[1] = (byte) ((laneVal[2]) & 0xFF);
                        			dotpairRow1.add(byteTrailingId1);

                                	for (int i = dotpairRow1.size(); i < descriptors.length; i++)
                                		dotpairRow1.add(i, null);

                        			store.add(dotpairRow1);

                        			numPairs++;
                                }
                			} else if (laneVal[2] != null) {
                				// Dots at positions 0 and 2 with none at 1 cannot be paired.
                				err += Messages.getString("DotPairTableForm.10")+s+Messages.getString("DotPairTableForm.11"); //$NON-NLS-1$ //$NON-NLS-2$
                   			}
                		} else if (laneVal[1] != null && laneVal[2] != null) {
            				// Dots at 1 and 2 without one at 0 are reported rather than paired.
            				err += Messages.getString("DotPairTableForm.12")+s+Messages.getString("DotPairTableForm.13"); //$NON-NLS-1$ //$NON-NLS-2$
                		}
                	}
                    if (numPairs == 0) {
                    	err = Messages.getString("DotPairTableForm.14"); //$NON-NLS-1$
                    }
            	}
            	if (err.trim().length() > 0) {
            		AlertDialog.showAlertDialog(err);
            	}

                // Refreshes the table even when nothing was added.
                tableModel.fireTableDataChanged();
            }
        });
    	menu.add(menuItem);
    }

	protected TableRequester getTableFetcher() {
		Application app = Application.getGuiApplication();
 		TableOwner owner = new TableOwnerImpl() {
	        public ArrayList<ArrayList> getStore() {
	            return ((TableFormModel) DotPairTableForm.this.getTableModel()).getStore();
	        }
	        public void setStore(ArrayList<ArrayList> store) {
	        	((TableFormModel) DotPairTableForm.this.getTableModel()).setStore(store);
	        }
	        public void onSuccess(TableRequester runner) {
 	        	// A non-positive maximum from the fetcher leaves the current row count in place.
 	        	if (getMaxRows() > 0)
 	        		DotPairTableForm.this.maxRows = getMaxRows();

 	        	ArrayList store = getStore();
         		// The choice pattern adds nothing for a count of 1 or less, and the
         		// DotPairTableForm.9 text for 2 or more.
         		final String msg = MessageFormat.format
			        (Messages.getString("DotPairTableForm.15")+"{0,number,###} " //$NON-NLS-1$ //$NON-NLS-2$
	        	   	 + Messages.getString("DotPairTableForm.7")+"{0,choice,1#|2#"+Messages.getString("DotPairTableForm.9")+"} " +Messages.getString("DotPairTableForm.17"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$
        						new Object[]
        	 		{new Integer(store.size()) });
        		DotPairTableForm.this.setStatusText(msg);
            	DotPairTableForm.this.tableDbModel.setInitialized(true);
        	}
	        public void onProgress(TableRequester runner, int row) {
	        	DotPairTableForm.this.setStatusText
	        	    (Messages.getString("DotPairTableForm.18")+(row + 1)); //$NON-NLS-1$
	        }
	        public void onFailure(TableRequester runner) {
	        	final String msg = Messages.getString("DotPairTableForm.19")+runner.getErrorString() //$NON-NLS-1$
	        						+Messages.getString("DotPairTableForm.20"); //$NON-NLS-1$
	        	DotPairTableForm.this.setStatusErrorText(msg);
			}
	    };

	    SnpConnection connection = app.getSnpConnection();
	    return new TableFetcher(owner, connection, TableConstants.DotPairTable.TABLE_ID,
	            super.descriptors);
	}
	protected TableRequester getTableUpdater() {
		Application app = Application.getGuiApplication();
 		TableOwner owner = new TableOwnerImpl() {
	        public ArrayList<ArrayList> getStore() {
	            return ((TableFormModel) DotPairTableForm.this.getTableModel()).getStore();
	        }
	        public void setStore(ArrayList<ArrayList> store) {
	        	((TableFormModel) DotPairTableForm.this.getTableModel()).setStore(store);
	        }
	        public void onSuccess(TableRequester runner) {
	        	String msg = MessageFormat.format
			        (Messages.getString("DotPairTableForm.21")+"{0,number,###} "+Messages.getString("DotPairTableForm.22")+"{0,choice,1#|2#"+Messages.getString("DotPairTableForm.28")+"} "+Messages.getString("DotPairTableForm.23"), //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
			      	 new Object[] {new Integer(getStore().size()) });
	        	DotPairTableForm.this.setStatusText(msg);

        		// A successful update is followed by the save dialog.
        		new SaveDialogForm(DotPairTableForm.this.frame).realize();
        	}
	        public void onProgress(TableRequester runner, int row) {
	        	DotPairTableForm.this.setStatusText
	        	    (Messages.getString("DotPairTableForm.24")+(row + 1)); //$NON-NLS-1$
	        }
	        public void onFailure(TableRequester runner) {
	        	final String msg = Messages.getString("DotPairTableForm.25")+runner.getErrorString() //$NON-NLS-1$
	        						+Messages.getString("DotPairTableForm.26"); //$NON-NLS-1$
	        	DotPairTableForm.this.setStatusErrorText(msg);
			}
	    };
	    SnpConnection connection = app.getSnpConnection();
	    return new TableUpdater(owner, connection, TableConstants.DotPairTable.TABLE_ID,
	            super.descriptors);
	}

	/**
	 * Returns false at the first row that has content but lacks column 1, 2 or 3; the length
	 * correction in column 4 may stay empty. On success, rows with no content are removed from the
	 * store.
	 */
	public boolean validate() {
        boolean ret = false;
	    ArrayList<ArrayList> store = ((TableForm.TableFormModel) getTableModel()).getStore();
	    Iterator rowIterator = store.iterator();

        while (rowIterator.hasNext()) {
        	List l = (ArrayList) rowIterator.next();

        	int cellCount = 0;
	        for (int i = 0; i < l.size(); i++) {
	        	if (i == 0) {
	        		// An unchecked box does not count as content.
	        		if (l.get(i) != null && ((Boolean) l.get(i)).booleanValue() == true) {
	        			cellCount++;
	        		}
	        	} else if (l.get(i) != null) {
	                cellCount++;
	        	}
	        }
	        if (l.size() > 0 && cellCount == 0) {
	        	// Clears a lone false flag so the second pass sees the row as empty and removes
	        	// it.
	        	l.set(0, null);
	        }
	        if (cellCount > 0) {
	        	if (l.get(1) == null) {
	        		setStatusErrorText(Messages.getString("DotPairTableForm.30")); //$NON-NLS-1$
	        		return ret;
	        	}
	        	else if (l.get(2) == null) {
	        		setStatusErrorText(Messages.getString("DotPairTableForm.30")); //$NON-NLS-1$
	        		return ret;
	        	}
	        	else if (l.get(3) == null) {
	        		setStatusErrorText(Messages.getString("DotPairTableForm.30")); //$NON-NLS-1$
	        		return ret;
	        	}
	        }
        }

        // Empty rows are collected first and removed afterwards, since removing during iteration
        // would throw ConcurrentModificationException.
        ArrayList<List> emptyRows = new ArrayList<List>();

        Iterator emptyCheckIterator = store.iterator();
	    while (emptyCheckIterator.hasNext()) {
	    	List l = (ArrayList) emptyCheckIterator.next();

		    int count = 0;
    		for (int i = 0; i < l.size(); i++) {
    			if (l.get(i) != null) {
		            count++;
        		}
    		}
		    if (count == 0)
		    	emptyRows.add(l);
	    }

	    for (List l : emptyRows) {
		    if (store.contains(l))
		    	store.remove(l);
		}
	    ret = true;
	    return ret;
    }

	public DotTableForm getDotTableForm() {
		return dotTableForm;
	}

	public void setDotTableForm(DotTableForm dotTableForm) {
		this.dotTableForm = dotTableForm;
	}

	/**
	 * Spring calls this after injecting properties, so the table is built only once the form is
	 * configured.
	 */
	public void afterPropertiesSet() throws Exception {
		this.initialize();
	}
}
