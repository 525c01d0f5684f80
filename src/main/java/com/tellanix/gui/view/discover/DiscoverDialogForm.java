/*
 * Shows the access points found on the network in a three-column table of hostname, IP and
 * channel, and lets the user send a reset to the selected one. discover starts a
 * DiscoverController whose callbacks rebuild the table rows from the controller's set. The reset
 * button starts a ResetController that reports the outcome in an alert. Both controllers call back
 * on their own threads.
 */
package com.tellanix.gui.view.discover;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.InputDialogForm;
import com.tellanix.gui.view.connect.ConnectForm;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

public class DiscoverDialogForm extends InputDialogForm 
{
    // Dialog listing the access points discovered on the network.
    
    Thread runner;

    
    private static final String HELP_MSG =
                Messages.getString("DiscoverDialogForm.0"); //$NON-NLS-1$
    
    /**
     * Destination UDP port of the hello and reset broadcasts; the discovery controller binds its
     * receiving port starting one above it.
     */
    public static final int discoveryPort = 31415;

    /**
     * Table rows are held as lists of strings in store. The column order (hostname, IP, channel)
     * comes from the discover callback that fills the rows, and the reset button reads the IP from
     * index 1.
     */
    class DiscoverTableModel extends AbstractTableModel 
    {
        private 
        String[] NAMES = 
            {
                Messages.getString("DiscoverDialogForm.1"),  //$NON-NLS-1$
                Messages.getString("DiscoverDialogForm.2"),  //$NON-NLS-1$
                Messages.getString("DiscoverDialogForm.3") //$NON-NLS-1$
            };
        
        @Override
        public int getRowCount() 
        {
            return store.size();
        }
        
        @Override
        public int getColumnCount() 
        {
            return 3;
        }
        
        @Override
        public 
        Object getValueAt(int rowIndex, int columnIndex) 
        {
            Object ret = ""; //$NON-NLS-1$
            
            // Out-of-range row or column indexes yield an empty string rather than an exception;
            // for example, a row with fewer than three entries shows blank cells.
            if (rowIndex >= store.size()) return ret;
            
            List<String> row = store.get(rowIndex);
            if (columnIndex >= row.size()) return ret;
            
            ret = row.get(columnIndex);
            
            return ret;
        }

        public List<List<String>> getStore() {
            return store;
        }

        public void setStore(List<List<String>> store) {
            this.store = store;
        }
        
        private List<List<String>> store = new ArrayList<List<String>>();

        @Override
        public 
        String getColumnName(int col) 
        {
            String ret = ""; //$NON-NLS-1$
            
            // A negative or too-large column index gets an empty header.
            if (col < 0 || col >= NAMES.length) return ret;
            
            return ret = NAMES[col];
        }       
    }
    
    DiscoverTableModel model = new DiscoverTableModel();
    

    public DiscoverDialogForm(JFrame owner) {
        super(owner, HELP_MSG);
        
        initialize();
    }
    
    private ConnectForm ownerForm;

    public ConnectForm getOwnerForm() {
        return ownerForm;
    }

    public void setOwnerForm(ConnectForm ownerForm) {
        this.ownerForm = ownerForm;
    }

    public void initialize() {
        setTitle(Messages.getString("DiscoverDialogForm.6")); //$NON-NLS-1$
        super.initialize();

        JPanel shell = new JPanel(new GridBagLayout());
        
        Border border = BorderFactory.createEtchedBorder();
        shell.setBorder(border);
        
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // Weights of 0.999 here, against 0.001 for the rows below, give the table almost all extra
        // space when the dialog grows.
        c.weightx = 0.999;
        c.weighty = 0.999;
        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(3, 3, 3, 3);
        c.ipadx = 0;
        c.ipady = 0;
        final JTable table = new JTable(model);
        JScrollPane scrollable = new JScrollPane(table);
        // Auto resize is off, so the three 120-pixel preferred widths hold and the scroll pane can
        // show a horizontal scrollbar when needed.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        scrollable.setPreferredSize(new Dimension(350, 300));
        shell.add(scrollable, c);
        table.getColumnModel().getColumn(0).setPreferredWidth(120);
        table.getColumnModel().getColumn(1).setPreferredWidth(120);
        table.getColumnModel().getColumn(2).setPreferredWidth(120);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 0.001;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 1, 1, 1);
        c.ipadx = 0;
        c.ipady = 0;
        panel.add(shell, c);
        
        JPanel buttonPanel = new JPanel(new FlowLayout());

        JButton reset = new JButton(Messages.getString("DiscoverDialogForm.7")); //$NON-NLS-1$
        reset.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = -1;
				// getSelectedRow returns -1 when nothing is selected, and the button then does
				// nothing.
				if((row = table.getSelectedRow()) < 0)
					return;
				List<String> line = model.getStore().get(row);
				// Index 1 is the IP column as built in discover; the reset is sent for that
				// address.
				final String ip = line.get(1);
				ResetController controller = new ResetController();
				ControllerOwner owner = new ControllerOwner() {
					
					@Override
					public void onSuccess() {
				        final String msg = Messages.getString("DiscoverDialogForm.9") + ip; //$NON-NLS-1$
				        AlertDialog.showAlertDialog(msg);
					}
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onProgress() {
						
					}
					
					@Override
					public void onFailure() {
				        final String msg = Messages.getString("DiscoverDialogForm.8") + ip; //$NON-NLS-1$
				        AlertDialog.showAlertDialog(msg);
						
					}
				};
				
				controller.setOwner(owner);
				controller.setIp(ip);
				// The reset runs on its own thread, and its success or failure callback shows the
				// alert from that thread.
				controller.start();
			}
		});

        buttonPanel.add(reset);
        JButton dismiss = new JButton(Messages.getString("DiscoverDialogForm.10")); //$NON-NLS-1$
        dismiss.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Removing the store from itself empties the row list before the dialog is hidden.
                model.getStore().removeAll(model.getStore());
                setVisible(false);
            }
        });
        
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.weighty = 0.001;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(10, 1, 1, 1);
        c.ipadx = 0;
        c.ipady = 0;
       
        buttonPanel.add(dismiss);
        panel.add(buttonPanel, c);
    }

    public
    void open(File source) throws Exception
    {
        Runnable runner = new Runnable() 
        {
            public void run() 
            {
            }
        };
        
        this.runner = new Thread(runner);
        this.runner.start();
    }
    
    public void addRow(List<String> row) {
    	// contains compares lists element by element, so a row with the same hostname, IP and
    	// channel text as an existing one is not added twice.
    	if (!model.getStore().contains(row)) {
    		model.getStore().add(row);
    		model.fireTableDataChanged();
    	}

    }
    
    public void discover() {
    	DiscoverController controller = new DiscoverController();
    	ControllerOwner owner = new ControllerOwner() {
			
			@Override
			public void onSuccess() {
				// A success callback triggers the same full rebuild as a progress callback.
				onProgress();
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onProgress() {
				// Each callback clears the rows and rebuilds them from the controller's whole set,
				// so the table mirrors the set at that moment.
				List<List<String>> store = model.getStore();
				store.clear();
				
				// present in ip order
				Comparator<DiscoverEntry> cmp = new Comparator<DiscoverEntry>() {
					@Override
					public int compare(DiscoverEntry o1, DiscoverEntry o2) {
						return o1.getIp().compareTo(o2.getIp());
					}
				};
				
				List<DiscoverEntry> entries = 
						new ArrayList<DiscoverEntry>(controller.getDiscovered());
				Collections.sort(entries, cmp);
				
				for (DiscoverEntry entry : entries) {
					List<String> row = new ArrayList<String>();
					row.add(entry.getHostname());
					row.add(entry.getIp());
					// A channel of -1 means none was reported and leaves the third cell empty;
					// otherwise the cell is a localized prefix plus the number.
					if (entry.getChannel() >= 0) {
						row.add(Messages.getString("DiscoverDialogForm.11") + String.valueOf(entry.getChannel())); //$NON-NLS-1$
					} else {
						row.add(""); //$NON-NLS-1$
					}
		    		store.add(row);
				}
		    	model.fireTableDataChanged();
				
			}
			
			@Override
			public void onFailure() {
				
			}
		};
		controller.setOwner(owner);
		controller.start();



    }
    
}
