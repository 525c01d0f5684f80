/*
 * Shows the device's card table as an eight-column, sortable Swing table, with one row per card.
 * refresh() runs a TableFetcher whose owner reads and writes the store of this form's own model,
 * so fetched rows land straight in the displayed model. When the fetch succeeds, the rows are
 * sorted and the table is redrawn. The model repacks raw store entries for the column renderers:
 * two-byte setting pairs for the middle columns and one combined version number for the last. A
 * table-modified message for the card table, or the Operation menu, starts a new fetch, and each
 * new fetch cancels the one registered before it.
 */
package com.tellanix.gui.view.card;

import com.tellanix.api.msg.snn.SnnTableModifiedMSG;
import com.tellanix.api.table.TableConstants;
import com.tellanix.api.table.TableDescriptor;
import com.tellanix.api.table.TableFetcher;
import com.tellanix.api.table.TableOwner;
import com.tellanix.api.table.TableOwnerImpl;
import com.tellanix.api.table.TableRequester;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.gui.basic.SortableTableModel;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;
import com.tellanix.util.PrintUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Creates a form for displaying the contents of the SNS card table.
 * 
 */
public class CardTableForm extends TableForm {

	/**
	 * Anonymous TableFormModel built in the constructor; getTableModel() returns it, and the fetch
	 * owner casts it back to TableFormModel to reach its store.
	 */
	private TableModel tableModel;
	
	private TableFormModel formModel;
	/**
	 * Created once with the form and opened again each time the Configure menu item is chosen.
	 */
	private CardForm cardForm = new CardForm() ;
	
	/**
	 * Holds the last positive row limit reported by a successful fetch; it starts at 64.
	 */
	private int maxRows = 64;
	/**
	 * The most recently started fetch; setRequester cancels it before replacing it.
	 */
	private TableRequester requester;
	
	/**
	 * Default constructor.
	 */
	public CardTableForm() {
		super(Messages.getString("CardTableForm.0")); //$NON-NLS-1$
		// Eight column descriptors, one per displayed column, in the same order as the renderers
		// assigned in initialize().
		TableDescriptor[] descriptors = { 
			new TableDescriptor(Messages.getString("CardTableForm.1"), 'x', "%s", 1),    //$NON-NLS-1$
			new TableDescriptor(Messages.getString("CardTableForm.3"), 'x', "%s", 1),  //$NON-NLS-1$
			new TableDescriptor(Messages.getString("CardTableForm.5"), 'x', "%d", 1),   //$NON-NLS-1$
			new TableDescriptor(Messages.getString("CardTableForm.7"), 'x', "%s", 1),   //$NON-NLS-1$
			new TableDescriptor(Messages.getString("CardTableForm.9"), 'x', "%s", 1),   //$NON-NLS-1$
			new TableDescriptor(Messages.getString("CardTableForm.11"), 'x', "%s", 1),    //$NON-NLS-1$
			new TableDescriptor(Messages.getString("CardTableForm.13"), 'x', "%s", 1),   //$NON-NLS-1$
			new TableDescriptor(Messages.getString("CardTableForm.15"), 'x', "%02x", 1)};   //$NON-NLS-1$ 
				
		tableModel = new TableFormModel(descriptors) 
		{
			// Identity map from displayed column to store index, so columns 0 to 7 read store
			// entries 0 to 7.
			private int[] indexMap = {0,1,2,3,4,5,6,7};
			// Store index of the extra setting byte for displayed columns 2 to 6: column 2 pairs
			// with itself, and channel columns 3 to 6 pair with store entries 9 to 12.
			private int[] indexExtrasMap = {0,1,2,9,10,11,12};
			// Returns null for rows past the end of the store; otherwise the value is shaped by
			// which band the column falls in.
			public Object getValueAt(int rowIndex, int columnIndex) 
			{
				Object ret = null;
				ArrayList store = getStore();
				if (rowIndex < store.size())
				{
					ArrayList row = (ArrayList) store.get( rowIndex );
					int cols = getColumnCount();
					// Columns from 2 up to the one before last get a two-byte array holding the
					// setting byte and its extra byte, which ChannelRenderer decodes as a pair.
					if (columnIndex < (cols-1) && columnIndex > 1) 
					{
						byte[] settings = (byte[]) super.getValueAt(rowIndex, indexMap[columnIndex]);
						byte[] extraSettings;
						// Rows with fewer than 13 entries carry no extra settings, so the extra
						// byte is taken as zero, which decodes to no extra text.
						if (row.size() >= 13)
							extraSettings = (byte[]) super.getValueAt(rowIndex, indexExtrasMap[columnIndex]);
						else
							extraSettings = new byte[]{ (byte)(0) };
						
						// Only the first byte of each of the two entries is kept.
						byte[] allSettings = {settings[0],extraSettings[0]};
						ret = (Object) allSettings;
					}
					else if (columnIndex <= 1) 
					{
						// Columns 0 and 1 pass the raw store entry, a byte array, straight to the
						// description and address renderers.
						ret = (Object) row.get(indexMap[columnIndex]);
					} 
					else if (columnIndex == (cols - 1)) 
					{
						// The last column joins two store entries: the major version at this index
						// and the minor version in the entry after it, which lies one past the
						// displayed columns.
						byte[] majorVersion = (byte[]) super.getValueAt(rowIndex, columnIndex);
						byte[] minorVersion = (byte[]) super.getValueAt(rowIndex, columnIndex+1);
						// The major byte goes into the high eight bits and the minor byte into the
						// low eight; for example, major 2 and minor 5 give 0x0205, shown as 517.
						Integer version = new Integer((int) (((int) (majorVersion[0] << 8)) | ((byte) minorVersion[0]))) ;
						ret = (Object) version;
					}
				}
				
				return ret;
			}
			
			// Writes go through the same identity map that reads of the plain columns use.
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
				super.setValueAt(value, rowIndex, indexMap[columnIndex]);
			}
			
			// Reports zero rows while no store has been set, so the table can be drawn before the
			// first fetch.
			public int getRowCount() {
				ArrayList store = getStore();
				return (store == null) ? 0 : store.size();
			}
			
			public boolean isCellEditable( int row, int col ) {
				return false;
			}
		};
		
		// Sorting is switched on before initialize() builds the table.
		sortable = true;
		
		initialize();

	}


	/**
	 * The column counter walks left to right, so each renderer and width must stay in the same
	 * order as the descriptors and the model's columns. Widths are 100 for the description and
	 * channel columns and 80 for the address, count and version columns.
	 */
	public void initialize() {
		super.initialize();
		TableColumnModel columnModel = table.getColumnModel();
		int column = 0;
		int i = 100;
		renderers[column] = new CardDescriptionRenderer();
		columnModel.getColumn(column++).setPreferredWidth(i);
		renderers[column] = new CardAddressRenderer();
		columnModel.getColumn(column++).setPreferredWidth(i-20);
		renderers[column] = new PacketLossRenderer();
		columnModel.getColumn(column++).setPreferredWidth(i-20);
		renderers[column] = new ChannelRenderer();
		columnModel.getColumn(column++).setPreferredWidth(i);
		renderers[column] = new ChannelRenderer();
		columnModel.getColumn(column++).setPreferredWidth(i);
		renderers[column] = new ChannelRenderer();
		columnModel.getColumn(column++).setPreferredWidth(i);
		renderers[column] = new ChannelRenderer();
		columnModel.getColumn(column++).setPreferredWidth(i);
		renderers[column] = new VersionRenderer();
		columnModel.getColumn(column++).setPreferredWidth(i-20);
		table.setPreferredScrollableViewportSize(new Dimension(740, 300));
		
		// Registers the form with the application, then builds the menu bar as the final step.
		Application.getGuiApplication().setCardTableForm(this);
		
		createMenu();

	}


	/**
	 * Renders column 0 from bits 0, 1 and 2 of the first option byte; each bit picks one of two
	 * message fragments, appended in that order to both the cell text and the tooltip.
	 */
	class CardDescriptionRenderer extends DefaultTableCellRenderer.UIResource {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

			Component ret = super.getTableCellRendererComponent(table, 
					                                            value, 
					                                            isSelected, 
					                                            hasFocus, 
					                                            row, 
					                                            column);
			// The base call fills in default text from value.toString(); setText below then
			// replaces that text.
			if (ret == null) return ret;
			
			if (value != null) {
				String cardDescriptionText;
			    byte[] cardOptions = (byte[]) value;
				String toolTipText = Messages.getString("CardTableForm.17"); //$NON-NLS-1$
			    
				if((cardOptions[0] & 1) != 0)
	    		{
	    			cardDescriptionText = Messages.getString("CardTableForm.18"); //$NON-NLS-1$
	    			toolTipText += Messages.getString("CardTableForm.19"); //$NON-NLS-1$
	    		}else
	    		{
	    			cardDescriptionText = Messages.getString("CardTableForm.20"); //$NON-NLS-1$
	    			toolTipText += Messages.getString("CardTableForm.21"); //$NON-NLS-1$
				}

				if((cardOptions[0] & 2) != 0) 
				{
	    			cardDescriptionText += Messages.getString("CardTableForm.22"); //$NON-NLS-1$
	    			toolTipText += Messages.getString("CardTableForm.23"); //$NON-NLS-1$
	    		} else
	    		{
	    			cardDescriptionText += Messages.getString("CardTableForm.24"); //$NON-NLS-1$
	    			toolTipText += Messages.getString("CardTableForm.25"); //$NON-NLS-1$
	    		}
				
				if((cardOptions[0] & 4) != 0)
	    		{
	    			cardDescriptionText += Messages.getString("CardTableForm.26"); //$NON-NLS-1$
	    			toolTipText += Messages.getString("CardTableForm.27"); //$NON-NLS-1$
	    		}else
	    		{
	    			cardDescriptionText += Messages.getString("CardTableForm.28"); //$NON-NLS-1$
	    			toolTipText += Messages.getString("CardTableForm.29"); //$NON-NLS-1$
	    		}
				setHorizontalAlignment(SwingConstants.CENTER);
				setToolTipText(toolTipText);
				setText(cardDescriptionText);
			}
			return ret;
		}
	}

	/**
	 * Decodes the card address byte: bits 4 and 5 give the shelf, and bits 0 to 3 give the slot.
	 */
	class CardAddressRenderer extends DefaultTableCellRenderer.UIResource {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

			Component ret = super.getTableCellRendererComponent(table, 
					                                            value, 
					                                            isSelected, 
					                                            hasFocus, 
					                                            row, 
					                                            column);
			if (ret == null) return ret;
			
			if (value != null) {
				String cardAddrText;
			    byte[] cardAddr = (byte[]) value;
			    // For example, 0x23 gives shelf 2 and slot 3, shown as "2-03".
			    int shelf = (int) ((cardAddr[0] >> 4) & 0x3);
			    int slot = (int) (cardAddr[0] & 0xF);
			    cardAddrText =  PrintUtil.printf("%1d-%02d", shelf, slot);  //$NON-NLS-1$
			    			    
				String toolTipText = Messages.getString("CardTableForm.31") + shelf + Messages.getString("CardTableForm.32") + slot ;  //$NON-NLS-1$ //$NON-NLS-2$

				setHorizontalAlignment(SwingConstants.CENTER);
				setToolTipText(toolTipText);
				setText(cardAddrText);
			}
			return ret;
		}
	}
	
	/**
	 * Shows the first byte of the pair as an unsigned count.
	 */
	class PacketLossRenderer extends DefaultTableCellRenderer.UIResource {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

			Component ret = super.getTableCellRendererComponent(table, 
					                                            value, 
					                                            isSelected, 
					                                            hasFocus, 
					                                            row, 
					                                            column);
			if (ret == null) return ret;
			
			if (value != null) {
				String cfCountString;
			    byte[] cfCount = (byte[]) value;
			    // Masking with 0xFF keeps counts above 127 positive, so 0xFF shows as 255 rather
			    // than -1.
			    int cfCountNum = (int) (cfCount[0] & 0xFF);
			    cfCountString =  new String ();
			    cfCountString += cfCountNum;

				setHorizontalAlignment(SwingConstants.CENTER);
				setText(cfCountString);
			}
			return ret;
		}
	}

	/**
	 * Renders one channel from its setting and extra byte pair: a setting with bit 7 clear is
	 * drawn gray and any other is drawn black, and the decoded text doubles as the tooltip.
	 */
	class ChannelRenderer extends DefaultTableCellRenderer.UIResource {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

			Component ret = super.getTableCellRendererComponent(table, 
					                                            value, 
					                                            isSelected, 
					                                            hasFocus, 
					                                            row, 
					                                            column);
			if (ret == null) return ret;
			
			if (value != null) {
			    byte[] settings = (byte[]) value;
			    // The shift sign-extends the byte, so the result is 0 when bit 7 is clear and 15
			    // when it is set.
			    if(((settings[0] >> 7) & 0xF ) == 0)
			    	ret.setForeground(Color.GRAY);
			    else
			    	ret.setForeground(Color.BLACK);
			    
			    String chText = decodeChannelSettings(settings[0], settings[1]);
			    setHorizontalAlignment(SwingConstants.CENTER);
				setToolTipText(chText);
				setText(chText);
			}
			return ret;
		}
		
		/**
		 * Builds the channel text from three cases. Bit 7 clear gives one fixed message. Bit 7 set
		 * with bit 6 set gives a message plus an optional time from bits 4 and 5, plus options
		 * from the extra byte. Bit 7 set with bit 6 clear gives another fixed message.
		 */
		public String decodeChannelSettings(byte settings, byte extraSettings)
		{
			String chText = new String();
			String spacer = Messages.getString("CardTableForm.33"); //$NON-NLS-1$
			
			if(((settings >> 7) & 0xF ) == 0)
			{
		    	 chText = Messages.getString("CardTableForm.34");  //$NON-NLS-1$
		    } 
			else if ((((settings) >> 6) & 0x1) == 1)
		    {
				chText +=  Messages.getString("CardTableForm.35"); //$NON-NLS-1$
				// Bits 4 and 5 choose how the low nibble is scaled: 1 halves it, 2 uses it as is,
				// 3 adds 16, and 0 adds no time. For example, 0xD5 has mode 1 and nibble 5, giving
				// 2.5.
				if((((settings) >> 4) & 0x3) > 0)
				{
					int timeVal = settings & 0xF;
					if((((settings) >> 4) & 0x3) == 1)
					{
						chText += (spacer + Messages.getString("CardTableForm.36")+ (0.5*timeVal) + Messages.getString("CardTableForm.37")); //$NON-NLS-2$ //$NON-NLS-1$
					}
					else if((((settings) >> 4) & 0x3) == 2)
					{
						chText += (spacer + Messages.getString("CardTableForm.38") + timeVal + Messages.getString("CardTableForm.39")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else if((((settings) >> 4) & 0x3) == 3)
					{
						chText += (spacer + Messages.getString("CardTableForm.40") + ((int)timeVal+16) + Messages.getString("CardTableForm.41")); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
				}
				// A nonzero low nibble in the extra byte appends that nibble times 0.05, so 3
				// shows as 0.15; bit 4 of the extra byte appends one more fragment.
				if((extraSettings & 0xF) != 0)
				{
					chText += Messages.getString("CardTableForm.42") + ((float)((extraSettings & 0xF)*.05)); //$NON-NLS-1$
				}
				if(((extraSettings >> 4) & 0x1) != 0)
				{
					chText += Messages.getString("CardTableForm.43"); //$NON-NLS-1$
				}
				
		    } 
			else
		    {
				chText += Messages.getString("CardTableForm.44");  //$NON-NLS-1$
		    }
			return chText;
		}
	}
	
	/**
	 * Shows the combined version integer in decimal, with the same text following a tooltip
	 * prefix.
	 */
	class VersionRenderer extends DefaultTableCellRenderer.UIResource {

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {

			Component ret = super.getTableCellRendererComponent(table, 
					                                            value, 
					                                            isSelected, 
					                                            hasFocus, 
					                                            row, 
					                                            column);
			if (ret == null) return ret;
			
			if (value != null) {
				String versionText;
			    Integer version = (Integer) value;
			    versionText =  new String(version.toString());
			    			    
				String toolTipText = Messages.getString("CardTableForm.45") + versionText;  //$NON-NLS-1$

				setHorizontalAlignment(SwingConstants.CENTER);
				setToolTipText(toolTipText);
				setText(versionText);
			}
			return ret;
		}
	}

	
	/**
	 * Installs a menu bar holding the Operation and Configure menus on the form's frame.
	 */
	private void createMenu() {
		JMenuBar menuBar = new JMenuBar();		
		JMenu menu = null;
	
		// Build the Operation menu.
		menu = createOperationMenu();
		menuBar.add(menu);
		
		//Build Configure Menu
		menu = createConfigureMenu();
		menuBar.add(menu);
		
		frame.setJMenuBar(menuBar);
	}
	
	/**
	 * The Operation menu's single item runs refresh() again.
	 */
	private JMenu createOperationMenu() {
		JMenu menu = new JMenu(Messages.getString("CardTableForm.46")); //$NON-NLS-1$
		JMenuItem menuItem = null;		
		menuItem = new JMenuItem(Messages.getString("CardTableForm.47")); //$NON-NLS-1$
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}				
		});
		menuItem.setToolTipText(Messages.getString("CardTableForm.48")); //$NON-NLS-1$
		menu.add(menuItem);
		return menu;
	}
	
	/**
	 * The Configure menu's single item opens the card form held in cardForm.
	 */
	private JMenu createConfigureMenu() {
		JMenu menu = new JMenu(Messages.getString("CardTableForm.49")); //$NON-NLS-1$
		JMenuItem menuItem = null;		
		
		menuItem = new JMenuItem(Messages.getString("CardTableForm.50")); //$NON-NLS-1$
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				cardForm.realize();
			}				
		});
		menuItem.setToolTipText(Messages.getString("CardTableForm.51")); //$NON-NLS-1$
		menu.add(menuItem);
		return menu;
	}
	
	/**
	 * Refreshes only when the modified table is the card table.
	 */
	public void onTableModifiedMsg(SnnTableModifiedMSG msg) {
		final byte tableId = msg.getTableId();
		// The ID is masked to the range 0 to 255 before the comparison, so IDs above 127 still
		// match even though the byte is signed.
		if ((tableId & 0xFF) == TableConstants.CardTable.TABLE_ID) {
			refresh();
		}
	}
	
	/**
	 * Without a connection, only an error status is shown and no fetch starts.
	 */
	public void refresh() {			
		final Application app = Application.getGuiApplication();
		if (app.isConnected()) {
			// Owner whose store is the form model's own store, so the fetcher reads and fills the
			// displayed rows directly.
			TableOwner owner = new TableOwnerImpl() {
				public ArrayList getStore() {
					ArrayList store = ((TableFormModel) CardTableForm.this.getTableModel()).getStore();
					return store;
				}
				
				public void setStore(ArrayList store) {
					((TableFormModel) CardTableForm.this.getTableModel()).setStore(store);
				}
				
				public void onSuccess(TableRequester runner) {
					// A reported limit of zero or less leaves the previous limit in place.
					if (this.getMaxRows() > 0) 
						CardTableForm.this.maxRows = this.getMaxRows();
					ArrayList store = this.getStore();
					// The choice pattern yields "row" for a count of 1 and "rows" for 2 or more.
					String msg = MessageFormat.format(Messages.getString("CardTableForm.52") +
					                                  "{0,number,###} row{0,choice,1#|2#s} " +  //$NON-NLS-1$
					                                  Messages.getString("CardTableForm.54"), //$NON-NLS-1$
					                                  new Integer(store.size()));
					// XXX: hardcoded string
					CardTableForm.this.setStatusText(msg);
					SortableTableModel model = (SortableTableModel) CardTableForm.this.table.getModel();
					// Sorts and fires a full data change only when rows arrived; an empty result
					// leaves the table as it is.
					if (model.getRowCount() > 0) {
						model.sort();
						model.fireTableDataChanged();
					}
				}
				
				public void onProgress(TableRequester runner, int row) {
					CardTableForm.this.setStatusText(Messages.getString("CardTableForm.55") + row); //$NON-NLS-1$
				}
		
				public void onFailure(TableRequester runner) {
					
					CardTableForm.this.setStatusErrorText(Messages.getString("CardTableForm.56")); //$NON-NLS-1$
				}
			
			};
			
			final SnpConnection connection = app.getSnpConnection();
			TableFetcher fetcher = new TableFetcher(owner, 
					                                connection, 
					                                TableConstants.CardTable.TABLE_ID);
			// Registered before execute(), so any earlier fetch is cancelled before this one
			// starts.
			setRequester((TableRequester)fetcher);
			fetcher.execute(app.getConnectionTimeout());
			setStatusText(Messages.getString("CardTableForm.57")); //$NON-NLS-1$
		} else {
			setStatusErrorText(Messages.getString("CardTableForm.58")); //$NON-NLS-1$
		}
	}
	
	public TableModel getTableModel() {
		return tableModel;
	}
	
	/**
	 * Sorts the current rows each time the form is shown; the cast relies on the table's model
	 * being a SortableTableModel.
	 */
	public void realize() {
		super.realize();
		SortableTableModel model = (SortableTableModel) table.getModel();
		model.sort();
	}

	/**
	 * Cancels any earlier requester, so only the newest fetch is kept here.
	 */
	private void setRequester(TableRequester req) {
		if (requester != null) requester.cancel();
		requester = req;
	}

}
