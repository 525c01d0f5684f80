/*
 * Presents the sensor (dot) table as an editable grid. It loads the table from the access point
 * through a TableFetcher and writes it back through a TableUpdater, both over the application's
 * SnpConnection. The constructor picks thirteen of the table's descriptors in display order, and
 * initialize, run from Spring's afterPropertiesSet, attaches an editor, width and tool tip to each
 * column in that same order. validate checks required cells, 64-bit id uniqueness and per-lane
 * position layout, and getTableUpdater renumbers 170 card addresses and clears fields the
 * connected AP version cannot hold. All of these, along with a menu action that imports discovered
 * sensors, read and edit the one row store held by the grid model.
 */
package com.tellanix.gui.view.dot;

import com.tellanix.api.table.TableConstants;
import com.tellanix.api.table.TableDescriptor;
import com.tellanix.api.table.TableFetcher;
import com.tellanix.api.table.TableOwner;
import com.tellanix.api.table.TableOwnerImpl;
import com.tellanix.api.table.TableRequester;
import com.tellanix.api.table.TableUpdater;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.ComponentModelListener;
import com.tellanix.gui.basic.IconLabelRenderer;
import com.tellanix.gui.basic.SaveDialogForm;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.model.SystemModel;
import com.tellanix.gui.view.aptable.ApTableForm;
import com.tellanix.gui.view.main.DiscoverModeButton;
import com.tellanix.gui.view.main.DiscoverModeController;
import com.tellanix.gui.view.main.MainForm;
import com.tellanix.gui.view.system.InformationPanel;
import com.tellanix.util.Messages;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * Window form for editing and viewing dot data.
 * 
 */
public class DotTableForm extends ApTableForm implements InitializingBean
{
	/**
	 * Used only for the debug trace in recalculate170Addresses.
	 */
	private static final Log log = LogFactory.getLog(DotTableForm.class);
	/**
	 * Row count the grid reports; starts at 256 and is replaced by the AP's limit when a fetch
	 * succeeds and getMaxRows() is positive.
	 */
	private int maxRows = 256;
	/**
	 * Must be set before validate or getTableUpdater run, as both read the AP version through it;
	 * the import menu action does nothing while it is null.
	 */
	private MainForm mainForm;
	
	/**
	 * One tip per grid column, in the same order as descriptors and as the editors set in
	 * initialize, so adding a column means adding a tip at the matching position.
	 */
	private static final String[] TOOL_TIPS = { 
			"Enable Sensor", 
			"16-bit Sensor Id (Required)", 
			"64-bit Sensor Id",
			"Lane Description (Required)", 
			"Sensor Horizontal Position (Disabled, -3 to 3) (Required)",
			"Sensor Vertical Position (Disabled, 0, 1 or 2) (Required)",
			"Miscellaneous Info Text",
			"CC Extension (1/1024 secs)",
			"CC Delay (1/1024 secs)",
			"Address for 170 card (e.g. 3-15-4)",
			"Address for 170 card (e.g. 3-15-4)",
			"Address for 170 card (e.g. 3-15-4)",
			"Address for 170 card (e.g. 3-15-4)" };

	public DotTableForm()
	{
		super(Messages.getString("DotTableForm.7")); //$NON-NLS-1$
		TableDescriptor[] TABLE_DESCRIPTORS = TableDescriptor.find(TableConstants.DotTable.TABLE_ID);
		// Reorders the descriptors into display order, so grid column n uses TABLE_DESCRIPTORS at
		// the n-th listed index, e.g. column 3 (lane) is index 5 and column 4 is index 13;
		// validate, recalculate170Addresses and initialize all index rows by these display
		// positions.
		descriptors = new TableDescriptor[] { TABLE_DESCRIPTORS[0], TABLE_DESCRIPTORS[1], TABLE_DESCRIPTORS[2],
				TABLE_DESCRIPTORS[5], TABLE_DESCRIPTORS[13], TABLE_DESCRIPTORS[6], TABLE_DESCRIPTORS[8],
				TABLE_DESCRIPTORS[7], TABLE_DESCRIPTORS[12], TABLE_DESCRIPTORS[4], TABLE_DESCRIPTORS[9],
				TABLE_DESCRIPTORS[10], TABLE_DESCRIPTORS[11] };

		tableModel = new TableForm.TableFormModel(descriptors)
		{
			private static final long serialVersionUID = 720223231773922724L;

			// Reports maxRows regardless of how many rows the store holds, so the grid always
			// shows blank rows the user can type into.
			public int getRowCount()
			{
				return DotTableForm.this.maxRows;
			}

            public boolean isCellEditable( int row, int col )
            {
    			return true;
    		}
            
            // Every cell is editable, and typing into a blank row creates a record.
            public void setValueAt(Object value, int row, int col)
            {
    			ArrayList<ArrayList> store = ((TableForm.TableFormModel) getTableModel()).getStore();
    			// A row counts as new when it lies past the store's end or is an empty list;
    			// store.get(row) after the super call relies on that call having created the row,
    			// and the new record's enabled flag in column 0 is then switched on.
    			boolean isNew = ((row >= store.size()) || (store.get(row).size() == 0));
    			super.setValueAt(value, row, col);
    			if(isNew)
    				//creating a new record so set isEnabled to true
    				store.get(row).set(0, true);
            }
		};

		this.tableId = TableConstants.DotTable.TABLE_ID;
	}

	protected void createMenu()
	{
		super.createMenu();
        JMenuItem menuItem = new JMenuItem(Messages.getString("DotTableForm.8"), KeyEvent.VK_P); //$NON-NLS-1$
		// Imports discovered sensors that are not yet listed, or, outside discover mode, offers to
		// start it.
		menuItem.addActionListener( new BasicForm.FormActionListener() { public void _actionPerformed(ActionEvent e) {
			if(mainForm != null)
			{
				SystemModel systemModel  = mainForm.getSystemModel();
				boolean discoverFlag = mainForm.getDiscoverFlag();
				// Imports only when the system model is in discover mode and the main form's flag
				// agrees; otherwise the user is asked whether to start discover mode and nothing
				// is imported on this pass.
				if(systemModel.isDiscoverMode() && discoverFlag)
				{
					// HashMap.clone gives a separate map, so removing already-listed ids below
					// leaves the main form's dot table untouched.
					HashMap<Short, Dot> clone = (HashMap<Short, Dot>) mainForm.getDotTable().clone();
					List<ArrayList> store = tableModel.getStore();
					
					//remove the dots that are already in the table from the discovered ones
					Iterator <ArrayList> iterator = store.iterator();
					while(iterator.hasNext())
					{
						List l = iterator.next();
						// Rows shorter than two cells have no 16-bit id to match and are skipped.
						if(l.size() < 2)
							continue;
						if(l.get(1) != null)
						{
							byte [] byteId = (byte [])l.get(1);						
							// Rebuilds the 16-bit id big-endian from the two id bytes, e.g. {0x01,
							// 0xA2} gives 0x01A2, which autoboxes to the map's Short key.
							short id = (short)(((0xFF & byteId[0]) << 8) | (byteId[1] & 0xFF));
							clone.remove(id);
						}
					}
					int numPopulated = 0;
					int numSensors = 0;
					for (Dot dot : clone.values())
					{
						// Repeaters are never imported and do not count as sensors.
						if(dot.isRepeater())
							continue;
						numSensors++;
						// Only dots with a factory id whose last discovery is less than 45000
						// getTime() units behind the AP's current time are added; the rest still
						// count toward the shortfall warning.
						if(dot.getFactoryId() != null && (mainForm.getCurrentApTime().getTime() - dot.getLastDiscoverTimestamp().getTime()) < 45000)
						{ 
							// Starts from the default 64-bit id: the fixed 12-hex-digit prefix
							// followed by the dot's id string, converted to bytes by
							// HexUtil.toBin.
							String dotId64Str = "123456FF0000" + dot.getDotIdStr(); //$NON-NLS-1$
							byte [] dotId64Bytes = dotId64Str.getBytes();
							byte [] dotId64 = HexUtil.toBin(dotId64Bytes);
							String dotId16Str = dot.getDotIdStr();
							byte [] dotId16 = dotId16Str.getBytes();
							byte [] tmpIdBytes = dot.getFactoryId();
							// ORs the factory id into the tail of that id, last byte onto last
							// byte, so a two-byte factory id only changes the final two bytes.
							for(int i = 0; i < tmpIdBytes.length; i++)
							{
								dotId64[(dotId64.length-1) - i] |= tmpIdBytes[(tmpIdBytes.length-1) - i] & 0xFF;
							}
							//set default values for columns
							ArrayList l = new ArrayList();
							l.add(true); //Column 1
							l.add(dot.getHexId()); //Column 2
							l.add(dotId64); //Column 3
							// Pads the new row (enabled, 16-bit id, 64-bit id) with nulls up to
							// descriptors.length so later code can index every column.
							for(int i = l.size(); i < descriptors.length; i++)
								l.add(i, null);
							store.add(l);
							numPopulated++;
						}
					}
					// Warns when some non-repeater dots were left out for lacking a factory id or
					// being stale.
					if (numPopulated < numSensors)
						JOptionPane.showMessageDialog(frame, Messages.getString("DotTableForm.45") + Messages.getString("DotTableForm.46")); //$NON-NLS-1$ $NON-NLS-2$
					tableModel.fireTableDataChanged();
				}
				else
				{
					int option = JOptionPane.showConfirmDialog(frame, Messages.getString("DotTableForm.40") + Messages.getString("DotTableForm.41"), "", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					if(option == JOptionPane.YES_OPTION)
					{
						Application app = Application.getGuiApplication();
						SnpConnection conn = app.getSnpConnection();
						
						DiscoverModeController c = new DiscoverModeController(frame, conn,systemModel);						
						// After the controller runs, the toolbar button is set from the model's
						// resulting mode.
						c.execute();
						DiscoverModeButton discoverModeButton = mainForm.getDiscoverModeButton();
						discoverModeButton.setDiscoverMode(systemModel.isDiscoverMode());
						discoverFlag = systemModel.isDiscoverMode();
						JOptionPane.showMessageDialog(frame, Messages.getString("DotTableForm.42")); //$NON-NLS-1$
					}
				}
			}
		} });
        menuItem.setToolTipText(Messages.getString("DotTableForm.9")); //$NON-NLS-1$
        menu.add( menuItem );
	}
	
	/**
	 * The column counter advances once per block, so editors, renderers and widths line up with
	 * the descriptor order fixed in the constructor; a column added there needs a matching block
	 * here and a tool tip.
	 */
	public void initialize()
	{
		super.initialize();
		IconLabelRenderer iconRenderer = new IconLabelRenderer("checkbox.jpg");
		TableCellEditor[] editors = getEditors();
		TableColumnModel columnModel = table.getColumnModel();
		int column = 0;
		int size = 100;

		// CheckBox Column
		columnModel.getColumn( column ).setHeaderRenderer(iconRenderer);
		columnModel.getColumn( column++ ).setPreferredWidth( 22 );

		// Feature id 16 bit Column
		editors[column] = new DotId16Editor(this);
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		// Feature id 64 bit Column
		editors[column] = new DotId64Editor(this);
		columnModel.getColumn( column++ ).setPreferredWidth( size + 60 );

		// Lane Column
		editors[column] = new LaneEditor(this);
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		// Horizontal Position Column
		editors[column] = new HorizontalPositionEditor(this);
		renderers[column] = new HorizontalPositionRenderer();
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		// Vertical Position Column
		editors[column] = new VerticalPositionEditor(this);
		renderers[column] = new VerticalPositionRenderer();
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		// Description Column
		editors[column] = new DescriptionEditor(this);
		columnModel.getColumn( column++ ).setPreferredWidth( size + 60 );

		// CC Extension Column
		editors[column] = new CCTimingValueEditor(this);
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		// CC Delay Column
		editors[column] = new CCTimingValueEditor(this);
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		// 170 Address Column
		editors[column] = new Address170Editor(this);
		// The four 170 address columns (display indices 9 to 12) share one editor and renderer
		// type; recalculate170Addresses reads these same indices.
		renderers[column] = new Address170Renderer();
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		editors[column] = new Address170Editor(this);
		renderers[column] = new Address170Renderer();
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		editors[column] = new Address170Editor(this);
		renderers[column] = new Address170Renderer();
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		editors[column] = new Address170Editor(this);
		renderers[column] = new Address170Renderer();
		columnModel.getColumn( column++ ).setPreferredWidth( size );

		table.setPreferredScrollableViewportSize(new Dimension(1082, 400));

		table.addMouseListener(new PopupListener());

		setToolTips(TOOL_TIPS);

		// The menu is built only here, after the table's editors exist and before applyMenuItem is
		// handed to ComponentModelListener.
		createMenu();
		new ComponentModelListener(applyMenuItem, tableDbModel);
}


	
	/**
	 * setup the Fetcher
	 */
	protected TableRequester getTableFetcher()
	{
		// The owner reads and replaces this form's model store, so fetched rows land directly in
		// the grid.
		Application app = Application.getGuiApplication();
		
		TableOwner owner = new TableOwnerImpl()
		{
			public ArrayList<ArrayList> getStore()
			{
				ArrayList<ArrayList> store = ((TableForm.TableFormModel) getTableModel()).getStore();
				return store;
			}
			
			public void  setStore(ArrayList<ArrayList> store)
			{
				((TableForm.TableFormModel)getTableModel()).setStore(store);
			}

			// Adopts the AP's row limit when a positive one is reported, then shows the row count;
			// tableDbModel is flagged initialized only on success, never on failure.
			public void onSuccess(TableRequester runner)
			{
				// if ap has a different maxrows limit set our limit to that
				if (getMaxRows() > 0)
					DotTableForm.this.maxRows = getMaxRows();
				ArrayList store  = getStore();
				
				// The choice pattern adds the plural text only for counts of 2 or more; 0 and 1
				// fall under the 1# branch and add nothing, e.g. 5 rows yields "5 " followed by
				// the plural text.
				String msg = MessageFormat.format
				(
				    Messages.getString("DotTableForm.11") + "{0,number,###} " +    //$NON-NLS-1$ //$NON-NLS-2$
                    Messages.getString("DotTableForm.12") + "{0,choice,1#|2#" +    //$NON-NLS-1$ //$NON-NLS-2$
				    Messages.getString("DotTableForm.24") + "} " +    		        //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("DotTableForm.13"),    			            //$NON-NLS-1$
                    store.size()
                );
				setStatusText(msg);
				// flag now that we have loaded data
				tableDbModel.setInitialized(true);
			}
			public void onProgress(TableRequester runner, int row)
			{
				// Progress shows a one-based row number, e.g. row 0 is reported as 1.
				setStatusText(Messages.getString("DotTableForm.14") + (row + 1));     //$NON-NLS-1$
			}
			public void onFailure(TableRequester runner)
			{
				String msg = Messages.getString("DotTableForm.15") + runner.getErrorString() +     //$NON-NLS-1$
                Messages.getString("DotTableForm.16");     //$NON-NLS-1$
				setStatusErrorText(msg);
			}
		};
		
		SnpConnection connection = app.getSnpConnection();
		
		return new TableFetcher(owner, connection, TableConstants.DotTable.TABLE_ID, descriptors);
	}
	   /**
     * setup the Updater
     */
    protected TableRequester getTableUpdater()
    {
    	Application app = Application.getGuiApplication();
    
		ArrayList<ArrayList> store  = ((TableForm.TableFormModel) getTableModel()).getStore();
        // Renumbers 170 addresses in the live store before the updater is built.
        recalculate170Addresses(store);
        
    	// Reads the AP version through mainForm, which must already be set.
    	InformationPanel infoPanel = (InformationPanel) ( this.mainForm.getSystemForm().getInfoPanel() );
    	int ap_version = infoPanel.getApVersion();
    	
    	//remove the settings for the unsupported fields so that users cannot save values
    	if(ap_version < 34) //older APs don't support CC Delay and the additional 170 addresses
		{
    		// Below AP version 34, nulls the CC Delay and the second to fourth 170 address cells
    		// in every row, matching descriptors by name; this edits the store itself, so the grid
    		// shows the cleared cells too.
    		Iterator <ArrayList> iterator1 = store.iterator();

    		while(iterator1.hasNext())
    		{	
    			List l = iterator1.next();
    			for(int i = 0; i < l.size(); i++)
    			{
    				if(i >= descriptors.length)
    					continue;
    				
    				if(descriptors[i].getName() == "CC Delay" || descriptors[i].getName() == "Address 170 2" || descriptors[i].getName() == "Address 170 3" || descriptors[i].getName() == "Address 170 4") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						l.set(i, null);
				}
			}
		}

    	if(ap_version < 35) //older APs don't support the horizontal position
		{
    		// Below AP version 35, every horizontal position is set to 32767, the value the lane
    		// checks in validate treat as unset.
    		Iterator <ArrayList> iterator2 = store.iterator();

    		while(iterator2.hasNext())
    		{	
    			List l = iterator2.next();
    			for(int i = 0; i < l.size(); i++)
    			{
    				if(i >= descriptors.length)
    					continue;
    				
    				if(descriptors[i].getName() == "Horizontal Position") //$NON-NLS-1$
						l.set(i, 32767);
				}
			}
		}
		
		TableOwner owner = new TableOwnerImpl()
		{
		    public ArrayList<ArrayList> getStore()
		    {
				ArrayList<ArrayList> store = ((TableForm.TableFormModel) getTableModel()).getStore();
		        return store;
		    }
			
			public void  setStore(ArrayList<ArrayList> store)
			{
			    ((TableForm.TableFormModel)getTableModel()).setStore(store);
			}

			// Reports the stored row count with the same choice pattern as the fetcher, then opens
			// a SaveDialogForm.
			public void onSuccess(TableRequester runner)
			{
				String msg = MessageFormat.format
				(
				    Messages.getString("DotTableForm.17") + "{0,number,###} " +    //$NON-NLS-1$ //$NON-NLS-2$
                    Messages.getString("DotTableForm.26") + "{0,choice,1#|2#" +    //$NON-NLS-1$ //$NON-NLS-2$
				    Messages.getString("DotTableForm.28") + "} " +    		        //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("DotTableForm.19"),    			                //$NON-NLS-1$
                    getStore().size()
                );
				setStatusText(msg);
				SaveDialogForm dialog = new SaveDialogForm(frame);
				dialog.realize();
			}
            public void onProgress(TableRequester runner, int row)
            {
                setStatusText(Messages.getString("DotTableForm.20") + (row + 1));     //$NON-NLS-1$
            }
            public void onFailure(TableRequester runner)
			{
				String msg = Messages.getString("DotTableForm.21") + runner.getErrorString() +     //$NON-NLS-1$
                Messages.getString("DotTableForm.22");     	//$NON-NLS-1$
				setStatusErrorText(msg);
			}
		};
		SnpConnection connection = app.getSnpConnection();
		
		return new TableUpdater(owner, connection, TableConstants.DotTable.TABLE_ID, descriptors);
    }
    
    /**
     * Validates the table: required fields, unique 64-bit ids and consistent
     * lane positions. Fills in default 64-bit ids and removes empty rows.
     */
    public boolean validate()
    {
    	// ret stays false until every check passes; each failure sets the status error text and
    	// returns at once, leaving rows already visited with their column 0 and 64-bit id edits.
    	boolean ret = false;
    	ArrayList<ArrayList> store  = ((TableForm.TableFormModel) getTableModel()).getStore();    	
    	// Seen 64-bit ids as hex strings, for duplicate detection across rows.
    	ArrayList<String> seenDotId64s = new ArrayList<String>();
    	// Per-lane maps of which vertical (0..2) and horizontal (-3..3) positions are taken, keyed
    	// by lane text.
    	HashMap<String, HashMap<Integer, Boolean>> vLanes = new HashMap<String, HashMap<Integer, Boolean>>();
    	HashMap<String, HashMap<Integer, Boolean>> hLanes = new HashMap<String, HashMap<Integer, Boolean>>();
    	
    	// Information panel to get information about AP
		Application app = Application.getGuiApplication();
    	InformationPanel infoPanel = (InformationPanel) ( this.mainForm.getSystemForm().getInfoPanel() );
    	int ap_version = infoPanel.getApVersion();
    	
    	ArrayList<String> defaultedDots = new ArrayList<String>();
    	int defaultDotId64Count = 0;
    	
		Iterator <ArrayList> iterator = store.iterator();

		while(iterator.hasNext())
		{	
			List l = iterator.next();
			// Counts filled cells: column 0 only when it holds true, other columns when non-null,
			// so a row holding just a false enabled flag counts as empty.
			int cellCount = 0;
			for(int i = 0; i < l.size(); i++)
			{
				if(i == 0)
				{
					if(l.get(i) != null && (Boolean)(l.get(i)) == true)
					{					
						cellCount += 1;
					}
				}
				else
				{
					if(l.get(i) != null)
					{					
						cellCount += 1;
					}
				}
			}
			// Empty rows get column 0 nulled so the cleanup at the end sees them as all-null and
			// drops them.
			if(l.size() > 0 && cellCount == 0)
				l.set(0, null);
			if(cellCount > 0)
			{
				// Columns 1, 3, 4 and 5 (16-bit id, lane, horizontal and vertical position) must
				// all be filled on any non-empty row.
				if(l.get(1) != null && l.get(3) != null && l.get(4) != null && l.get(5) != null)
				{
					byte [] dotId64 = (byte [])l.get(2); 
					String dotId64Str = new String();
					if(l.get(2) != null)
					{
						dotId64Str = new String(HexUtil.toHex(dotId64));
						// An id whose hex is all zero digits is handled the same as a missing one,
						// by building the default from the 16-bit id.
						if(dotId64Str.equals("0000000000000000")) //$NON-NLS-1$ 
						{
							byte [] dotId16 = (byte [])l.get(1);
							String dotId16Str = new String(HexUtil.toHex(dotId16));
							dotId16Str = dotId16Str.toUpperCase();
							//set default 64-bit dotId
							dotId64Str = "123456FF0000"+ dotId16Str;//$NON-NLS-1$ 
							byte [] dotId64Bytes = dotId64Str.getBytes();
							dotId64 =  HexUtil.toBin(dotId64Bytes);
							// Each defaulted 16-bit id is listed, one per line, in the alert shown
							// after the row loop.
							defaultedDots.add(dotId16Str+"\n"); //$NON-NLS-1$ 
							defaultDotId64Count++;
						}
										
					}
					else
					{
						byte [] dotId16 = (byte [])l.get(1);
						String dotId16Str = new String(HexUtil.toHex(dotId16));
						dotId16Str = dotId16Str.toUpperCase();
						//set default 64-bit dotId
						dotId64Str = "123456FF0000"+ dotId16Str; //$NON-NLS-1$ 
						byte [] dotId64Bytes = dotId64Str.getBytes();
						dotId64 =  HexUtil.toBin(dotId64Bytes);
						defaultedDots.add(dotId16Str+"\n"); //$NON-NLS-1$ 
						defaultDotId64Count ++;
					}
					
					// Duplicates are checked on the final hex string, so two rows defaulting from
					// the same 16-bit id also collide.
					if(seenDotId64s.contains(dotId64Str))
					{
						setStatusErrorText(Messages.getString("DotTableForm.50") + dotId64Str); //$NON-NLS-1$ 
						return ret;
					}
					else
					{
						seenDotId64s.add(dotId64Str);
					}
					
					// Writes the possibly defaulted id back into the row.
					l.set(2, dotId64);
					
					Object lane = null;
					Object vPosition = null;
					Object hPosition = null;
					// Fresh maps with every slot free; they are swapped for the lane's existing
					// maps below when the lane was seen in an earlier row.
					HashMap<Integer, Boolean> vPositions = new HashMap<Integer, Boolean>();
					HashMap<Integer, Boolean> hPositions = new HashMap<Integer, Boolean>();
					for(int i = 0; i < 3; i++)
					{
						vPositions.put(i, false);
					}
					for(int i = -3; i < 4; i++)
					{
						hPositions.put(i, false);
					}
					// Finds the lane and both positions by descriptor name rather than by fixed
					// index.
					for(int i = 0; i < l.size(); i++)
					{
						if(i >= descriptors.length)
							continue;
						
						if(descriptors[i].getName() == "Lane") //$NON-NLS-1$
						{
							lane = l.get(i);
						}
						else if(descriptors[i].getName() == "Position") //$NON-NLS-1$
						{
							vPosition = l.get(i);
						}
						else if(descriptors[i].getName() == "Horizontal Position") //$NON-NLS-1$
						{
							hPosition = l.get(i);
						}
						
					}
					String laneStr = (String) lane; 
					// A null, blank or whitespace-only lane fails with the lane error in the else
					// branch.
					if(lane != null && !laneStr.trim().isEmpty())
					{
						if(vLanes.containsKey(lane))
						{
							vPositions = vLanes.get(lane);
						}
						if(hLanes.containsKey(lane))
						{
							hPositions = hLanes.get(lane);
						}
						if(vPosition != null)
						{
							// A vertical position of 0 or more must be unique in the lane and
							// allows only a horizontal position of 0 or 32767; from AP version 35
							// a missing horizontal position is an error.
							if((Integer)vPosition > -1)
							{
								if(vPositions.get(vPosition) == true)
								{
									setStatusErrorText(Messages.getString("DotTableForm.29") + (String) lane); //$NON-NLS-1$ 
									return ret;
								}
								else
								{
									vPositions.put((Integer)vPosition, true);
									if(hPosition != null)
									{
										if(((Integer)hPosition) != 32767 && ((Integer)hPosition) != 0)
										{
											//vertical position is set so horizontal position needs to be disabled or 0
											setStatusErrorText(Messages.getString("DotTableForm.48") + Messages.getString("DotTableForm.49") + (String)lane); //$NON-NLS-1$ //$NON-NLS-2$
											return ret;
										}
									}
									else if(ap_version >= 35)
									{
										setStatusErrorText(Messages.getString("DotTableForm.44") + (String) lane); //$NON-NLS-1$ 
										return ret;
									}
									
								}
							}
							else
							{
								// A negative vertical position requires a horizontal value other
								// than 32767.
								if(hPosition == null)
								{
									setStatusErrorText(Messages.getString("DotTableForm.31") + (String) lane); //$NON-NLS-1$ 
									return ret;
								}
								else if(((Integer)hPosition) == 32767)
								{
									setStatusErrorText(Messages.getString("DotTableForm.30") + (String)lane); //$NON-NLS-1$ 
									return ret;
								}
							}
							if((Integer)vPosition > 0)
							{
								if(hPosition != null && ((Integer)hPosition) != 32767 && ((Integer)hPosition) != 0 )
								{
									setStatusErrorText(Messages.getString("DotTableForm.32") + Messages.getString("DotTableForm.33") + (String)lane); //$NON-NLS-1$ //$NON-NLS-2$
									return ret;
								}
							}
																	
							// Horizontal positions other than 32767 must be unique in the lane.
							if(hPosition != null && ((Integer)hPosition) != 32767)
							{
								if(hPositions.get(hPosition) == true)
								{
									setStatusErrorText(Messages.getString("DotTableForm.34") + (String)lane); //$NON-NLS-1$ 
									return ret;
								}
								else
								{
									hPositions.put((Integer)hPosition, true);
								}
							}
							// Stores the maps back; this matters for a new lane, since an existing
							// lane's maps were edited in place.
							vLanes.put((String) lane, vPositions);
							hLanes.put((String) lane, hPositions);
						}
						else
						{					
							setStatusErrorText(Messages.getString("DotTableForm.35") + (String) lane); //$NON-NLS-1$ 
							return ret;
						}
					}
					else
					{
						setStatusErrorText(Messages.getString("DotTableForm.36")); //$NON-NLS-1$
						return ret;
					}
				}
				else
				{
					setStatusErrorText(Messages.getString("DotTableForm.43")); //$NON-NLS-1$
					return ret;
				}
			}
		}
		//Set up the message for the default 64-bit dotIds
		String dotId64DefaultMessage = Messages.getString("DotTableForm.51"); //$NON-NLS-1$
		for(int i = 0; i < defaultedDots.size(); i++)
		{
			dotId64DefaultMessage += defaultedDots.get(i);
		}
		// The alert appears only when at least one id was defaulted, and it comes before the lane
		// layout checks, so it can show even if validation then fails.
		if(defaultDotId64Count > 0)
		{
			AlertDialog.showAlertDialog(dotId64DefaultMessage);
		}
		
		// Vertical positions must fill from 0 upward: 1 needs 0, and 2 needs both 0 and 1; e.g. a
		// lane using {0, 2} fails the second test.
		for(String key:vLanes.keySet())
		{
			HashMap<Integer, Boolean> currentVLane = vLanes.get(key);
			if(currentVLane.get(0) == false && currentVLane.get(1) == true)
			{
				setStatusErrorText(Messages.getString("DotTableForm.37") + key); //$NON-NLS-1$ 
				return ret;
			}
			else if(!(currentVLane.get(0) == true && currentVLane.get(1) == true) && currentVLane.get(2) == true)
			{
					setStatusErrorText(Messages.getString("DotTableForm.38") + key); //$NON-NLS-1$ 
					return ret;
			}
		}
		for(String key:hLanes.keySet())
		{		
			HashMap<Integer, Boolean> currentHLane = hLanes.get(key);
			boolean enabled = false;
			for(Integer pos: currentHLane.keySet())
			{
				if(currentHLane.get(pos) == true)
				{
					enabled = true;
				}
			}
			if(enabled)
			{
				// Fails unless the used horizontal positions are exactly {-1,0,1}, {-2..2} or
				// {-3..3}; each clause is false only for one of these sets, e.g. a lane using {-1,
				// 0} makes all three true and fails.
				if ((currentHLane.get(-3) == true || currentHLane.get(-2) == true || currentHLane.get(-1) == false || currentHLane.get(0) == false || currentHLane.get(1) == false || currentHLane.get(2) == true || currentHLane.get(3) == true) &&
					(currentHLane.get(-3) == true || currentHLane.get(-2) == false || currentHLane.get(-1) == false || currentHLane.get(0) == false || currentHLane.get(1) == false || currentHLane.get(2) == false || currentHLane.get(3) == true) &&
					(currentHLane.get(-3) == false || currentHLane.get(-2) == false || currentHLane.get(-1) == false || currentHLane.get(0) == false || currentHLane.get(1) == false || currentHLane.get(2) == false || currentHLane.get(3) == false))
				{					
					setStatusErrorText(Messages.getString("DotTableForm.39") + key); //$NON-NLS-1$ 
					return ret;
				}
			}
		}
		
		//remove dots that have no values in the table
    	ArrayList<List> emptyRows = new ArrayList<List>();
    	// Collects all-null rows first and removes them after the loop, since calling store.remove
    	// while iterating would make ArrayList's iterator throw ConcurrentModificationException.
    	Iterator <ArrayList> iterator1 = store.iterator();
    	while(iterator1.hasNext())
    	{
			List l = iterator1.next();
			int count = 0;
			for(int i = 0; i < l.size(); i++)
			{
				if(l.get(i) != null)
					count++;
			}
			if(count == 0)
				emptyRows.add(l);
    	}
    	for(List l:emptyRows)
    	{
    		// remove(Object) drops the first row that equals the empty one; any row equal to an
    		// all-null row is itself all-null, so only empty rows go.
    		if(store.contains(l))
    			store.remove(l);
    	}
    	
		ret = true;	
		
    	return ret;
    }
    
	/*
	 * recalculate 170 card addresses.
	 */
	private void recalculate170Addresses(ArrayList<ArrayList> table)
	{
		// Groups the 170 addresses of enabled rows by device.
		HashMap<Long, List<Address170>> map = new HashMap<Long, List<Address170>>();
		
		log.debug("recalculating 170 addresses for " + table.size() + Messages.getString("DotTableForm.23")); //$NON-NLS-1$ //$NON-NLS-2$
		int rowCount = 0;
		for (List row : table)
		{
			boolean valid = false;

			// Rows with a missing or false enabled flag are skipped entirely and keep their
			// addresses as they are.
			if (row.size() > 0 && row.get(0) != null)
				valid = (Boolean) row.get(0);
			log.debug("checking row " + ++rowCount); //$NON-NLS-1$
			if (!valid)
				continue;

			// create a map containing each separate 170 device and a list of all the addresses for it

			boolean ok = true;
			// Address columns 9 to 12 in display order; a row too short to reach one of these
			// indices contributes no address for it.
			final int[] AddressColumns =
			{9, 10, 11, 12};
			for (int j = 0; j < AddressColumns.length; ++j)
			{
				if (row.size() > AddressColumns[j])
				{
					//get the address from the row
					Object cell = row.get(AddressColumns[j]);
					// A null or non-byte[] cell is read as a placeholder pair, so it still takes a
					// slot in whatever device group that pair maps to.
					if (cell == null || !(cell instanceof byte[]))
					{
						log.debug("row " + rowCount + " is not byte array");
						cell = new byte[2];
						((byte[])cell)[0] = -1; // device
						((byte[])cell)[1] = 0;  // bit mask
					}
					Address170 addr = new Address170((byte[]) cell);
						
					long device = addr.getDevice();
					// get the list associated with this device
					List<Address170> l = map.get(device);
					if (l == null)
					{
						l = new ArrayList<Address170>();
						map.put(Long.valueOf(device), l);
					}
					// add the address to the list for this device
					l.add(addr);
					log.debug("adding addr " + addr + " to device " + device + " row " + rowCount);
				}
			}
		}

		// now we have a map of all the devices, and for each device we have a list of all the addresses specified for it
		
		// go through each and recalculate each bytes in each address
		
		for (List<Address170> l : map.values())
		{
			// Each address in a device's group gets the group size as count and its zero-based
			// order of appearance as id, in row then column order, e.g. three addresses on one
			// device get ids 0, 1 and 2 with count 3.
			int count = l.size();
			int id = 0;
			for (Address170 addr : l)
			{
				log.debug("old address is " + addr);
				addr.setCount(count);
				addr.setId(id++);
				byte[] bytes = addr.getBytes();
				log.debug("new address is " + addr);
			}
		}
	}

    /**
     * Exposes the display-order descriptors that the column editors and validate index by.
     */
    public TableDescriptor[] getDescriptors()
    {
    	return this.descriptors;
    }

	public MainForm getMainForm()
	{
		return mainForm;
	}

	public void setMainForm(MainForm mainForm)
	{
		this.mainForm = mainForm;
	}

	/**
	 * Spring calls this once bean properties are set, so initialize runs after setMainForm when
	 * mainForm is injected as a property.
	 */
	public void afterPropertiesSet() throws Exception
	{
        this.initialize();
	}
}
