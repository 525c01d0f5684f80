/*
 * Runs the main monitoring window for an access point: a sortable table with one row per radio
 * device (a Dot) heard on the connection, plus a status bar, menus and custom cell renderers. Each
 * incoming data message reaches onDataMsg. It deserializes the message, creates or updates the Dot
 * keyed by source address in dotTable and dotTableByRowId, and on sync messages refreshes the
 * timing parameters and the status bar. The anonymous TableFormModel then reads every cell
 * straight from those Dot objects, and the renderers color cells by comparing Dot state with
 * preference thresholds, the sync-derived watchdog interval and currentApTime. Collaborators such
 * as dotTable, the preference, the system model and the sub-forms are injected through setters and
 * must be set before initialize or afterPropertiesSet runs, because initialize and the menus use
 * them. onConnect enables the configure, command and tools menus, while onDisconnect disables all
 * four and empties every per-dot map.
 */
package com.tellanix.gui.view.main;

import com.tellanix.api.event.DotEvent;
import com.tellanix.api.event.DotEventWork;
import com.tellanix.api.msg.SimpleMessage;
import com.tellanix.api.msg.snn.SnnDataMSG;
import com.tellanix.api.msg.snp.SnpDiscoverMSG;
import com.tellanix.api.msg.snp.SnpDownloadPeriodicMessage;
import com.tellanix.api.msg.snp.SnpMessage;
import com.tellanix.api.msg.snp.SnpMessageSA;
import com.tellanix.api.msg.snp.SnpSyncMSG;
import com.tellanix.api.msg.snp.repeater.SnpPeriodicMSG;
import com.tellanix.api.msg.snp.sensor.SnpModeBMSG;
import com.tellanix.api.msg.snp.sensor.SnpModeCMSG;
import com.tellanix.api.msg.snp.sensor.SnpModeEMSG;
import com.tellanix.api.msg.snp.sensor.SnpModeHMSG;
import com.tellanix.api.msg.snp.sensor.SnpModeMRRangeMSG;
import com.tellanix.api.msg.snp.serializer.SnpMessageSerializer;
import com.tellanix.api.table.TableDescriptor;
import com.tellanix.api.transport.SnpConnection;
import com.tellanix.api.transport.ip.SnpIpConnection;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.basic.BasicController;
import com.tellanix.gui.basic.BasicForm;
import com.tellanix.gui.basic.ComponentModelListener;
import com.tellanix.gui.basic.GuiException;
import com.tellanix.gui.basic.NumericString;
import com.tellanix.gui.basic.SortableTableModel;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.model.Dot;
import com.tellanix.gui.model.DotPairTableDbModel;
import com.tellanix.gui.model.DotTableDbModel;
import com.tellanix.gui.model.SystemModel;
import com.tellanix.gui.view.about.AboutDialog;
import com.tellanix.gui.view.backup.BackupDialog;
import com.tellanix.gui.view.card.CardDownloadDialog;
import com.tellanix.gui.view.card.CardTableForm;
import com.tellanix.gui.view.chart.DotGraphChartForm;
import com.tellanix.gui.view.commandline.APCommandLine;
import com.tellanix.gui.view.commandline.GrepPS;
import com.tellanix.gui.view.commandline.RunPS;
import com.tellanix.gui.view.configure.ConfigureForm;
import com.tellanix.gui.view.connect.ConnectForm;
import com.tellanix.gui.view.diagnostic.DiagnosticDialog;
import com.tellanix.gui.view.dot.DotTableForm;
import com.tellanix.gui.view.dotfirmware.DotFirmwareDialog;
import com.tellanix.gui.view.dotfirmware.DotFirmwareProgressDialog;
import com.tellanix.gui.view.dotpair.DotPairTableForm;
import com.tellanix.gui.view.firmware.FirmwareDialog;
import com.tellanix.gui.view.license.LicenseDialog;
import com.tellanix.gui.view.log.CommandLogForm;
import com.tellanix.gui.view.preference.PreferenceForm;
import com.tellanix.gui.view.repeater.RepeaterForm;
import com.tellanix.gui.view.restore.RestoreDialog;
import com.tellanix.gui.view.scan.ScanForm;
import com.tellanix.gui.view.sensor.SensorForm;
import com.tellanix.gui.view.setsensorid.SetSensorIdForm;
import com.tellanix.gui.view.snclog.SncLogButton;
import com.tellanix.gui.view.snclog.SncLogDialog;
import com.tellanix.gui.view.snclog.SncLogWriter;
import com.tellanix.gui.view.system.InformationPanel;
import com.tellanix.gui.view.system.SystemForm;
import com.tellanix.gui.view.vpn.VPNForm;
import com.tellanix.util.BrowserLauncher;
import com.tellanix.util.CgiClient;
import com.tellanix.util.Messages;
import com.tellanix.util.Preference;
import com.tellanix.util.PrintUtil;
import com.tellanix.util.Singleton;
import com.tellanix.util.TimeSlotCalculator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.data.time.Millisecond;

/**
 * The base TableForm supplies the frame, table, statusBar, renderers and formList used below.
 * Sorting is switched on in the constructor, which is why the renderers translate view rows to
 * model rows through getDotFromHashTable.
 */
public class MainForm extends TableForm {
	private static final Log log = LogFactory.getLog(MainForm.class);

	/**
	 * One tooltip per table column, in the same order as descriptors: sixteen entries for sixteen
	 * columns, handed to setToolTips in initialize.
	 */
	private static final String[] TOOL_TIPS = {
		Messages.getString("MainForm.0"), //$NON-NLS-1$
		Messages.getString("MainForm.1"), //$NON-NLS-1$
		Messages.getString("MainForm.2"), //$NON-NLS-1$
		Messages.getString("MainForm.3"), //$NON-NLS-1$
		Messages.getString("MainForm.4"), //$NON-NLS-1$
		Messages.getString("MainForm.5"), //$NON-NLS-1$
		Messages.getString("MainForm.6"), //$NON-NLS-1$
		Messages.getString("MainForm.7"), //$NON-NLS-1$
		Messages.getString("MainForm.8"), //$NON-NLS-1$
		Messages.getString("MainForm.9"), //$NON-NLS-1$
		Messages.getString("MainForm.10"), //$NON-NLS-1$
		Messages.getString("MainForm.11"), //$NON-NLS-1$
		Messages.getString("MainForm.12"), //$NON-NLS-1$
		Messages.getString("MainForm.13"), //$NON-NLS-1$
		Messages.getString("MainForm.14"), //$NON-NLS-1$
		Messages.getString("MainForm.189") //$NON-NLS-1$
	};

    /**
     * Set by the background thread started in onConnect once the version query answers, and reset
     * on disconnect; exposed through isVersionExists.
     */
    private boolean versionExists;

	/**
	 * RF channel of the access point, set from outside. The value -1 means unknown, and while it
	 * stays -1 the sync handler leaves the channel label untouched.
	 */
	private int apRfChannel = -1;
	/**
	 * All known dots keyed by SNP source address. The map is never allocated here, so setDotTable
	 * must supply it before the first data message, disconnect or clear-list action reaches it.
	 */
	private HashMap<Short, Dot> dotTable;
	/**
	 * The same Dot objects keyed by row id, which is the store index at which the dot's row was
	 * appended. The table model and the renderers look dots up here, not in dotTable.
	 */
	private HashMap<Integer, Dot> dotTableByRowId = new HashMap<Integer, Dot>();
	/**
	 * Latest factory id reported by discover messages per address. An entry is dropped when its
	 * dot reports the 0xc8 application, and the map is emptied on disconnect and by the clear-list
	 * tool.
	 */
	private HashMap<Short, byte[]> dotFactoryIds = new HashMap<Short, byte[]>();
	/**
	 * Latest hardware version and config id from discover messages per address. Unlike
	 * dotFactoryIds, these two maps are emptied only on disconnect, not by the clear-list tool.
	 */
	private HashMap<Short, Integer> dotHwVersions = new HashMap<Short, Integer>();
	private HashMap<Short, Integer> dotConfigIds = new HashMap<Short, Integer>();
	private ConnectForm connectForm = new ConnectForm(this);
    private CardTableForm cardTableForm = new CardTableForm();
	private DotTableForm dotTableForm;
	private DotPairTableForm dotPairTableForm;
	private PreferenceForm preferenceForm;
	private SystemForm systemForm;
    private SensorForm sensorForm;
    private SetSensorIdForm setSensorIdForm;
    private ScanForm scanForm;
    private DotGraphChartForm graphChartForm;
    private RepeaterForm repeaterForm;
    private ConfigureForm configureForm;
    private TableFormModel formModel;
	private TimeSlotCalculator timeSlotCalculator;
    private VPNForm vpnForm = new VPNForm(this);
    private SystemModel systemModel;
    private DotTableDbModel dotTableDbModel;
    private DotPairTableDbModel dotPairTableDbModel;

    private AboutDialog aboutDialog;
    private JLabel clock = new JLabel();
    private JLabel counter = new JLabel();
    private JLabel channelLabel = new JLabel();
    private JLabel colorLabel = new JLabel();

    private JCheckBoxMenuItem advancedModeMenuItem = new JCheckBoxMenuItem();
    private DiscoverModeButton discoverModeButton = new DiscoverModeButton();
    private SncLogButton sncLogButton = new SncLogButton();
    private SncLogWriter sncLogWriter = new SncLogWriter();
    
    /**
     * Transmit interval, used as the modulus of the slot calculation and for the loss rate. It
     * stays 64 until the first sync replaces it with 16 times an entry of TRANSMIT_INTERVALS.
     */
    private int transmitInterval = 64;
	/**
	 * Watchdog interval in seconds from the latest sync. While it is 0, the idle warnings in the
	 * status column and in IdleRenderer are skipped.
	 */
	private int watchdogInterval = 30;
	/**
	 * Copied from the sync flags. When true, the loss-rate column shows a value only for payloads
	 * 0x64 and 0x67.
	 */
	private boolean expectAck = true;

    private Preference preference;
    private JMenu systemMenu;
    private JMenu configureMenu;
    private JMenu controlMenu;
	private JMenu toolMenu;

	private CommandLogForm commandLogForm = new CommandLogForm();

    /**
     * A new firmware dialog is created each time the dot firmware tool is opened, while the
     * progress indicator is built once in the constructor and placed in the status bar.
     */
    private DotFirmwareDialog dotFirmwareDialog = null;
    private DotFirmwareProgressDialog dotFirmwareProgressDialog = null;

    /**
     * These three broadcast values are only stored and read back here; -1 means no value has been
     * set.
     */
    private int broadcastHwVersion = -1;
	private int broadcastConfigId = -1;
    private int broadcastSwVersion = -1;
	

    /**
     * Set by the password window in the tools menu or by setSuperUser. The AP command-line item
     * refuses to open while it is false.
     */
    private boolean superUser = false;

    /**
     * Dispatches DotEvents to listeners. initialize registers one listener, and onDataMsg fires
     * events for sync messages and for several dot payloads.
     */
    private DotEventWork dotEventWork = new DotEventWork(this);

    /**
     * Lookup tables indexed by three-bit fields of the sync parameters in onDataMsg. The transmit
     * index reaches 2 to 9 after its +2 shift, which fits the ten entries.
     */
    private static final int[] WATCHDOG_INTERVALS = { 0, 10, 30, 60, 90, 120, 240, 300 };
    private static final int[] TRANSMIT_INTERVALS = { 1, 2, 4, 8, 16, 32, 64, 96, 160, 192 };
	/**
	 * Timestamp of the most recent data message, not the local clock. Idle seconds and the
	 * 30-second staleness checks in the renderers are all measured against it.
	 */
	private Date currentApTime = new Date();

	/**
	 * Reference value from the last sync, added as syncReference * 512 in the slot formula.
	 */
	private int syncReference = 0;
    
    /**
     * Mirrors systemModel's discover mode after each toggle or sync. The firmware and sensor-id
     * tools skip their prompt to enable discover mode only when both this flag and the model say
     * it is on.
     */
    private boolean discoverFlag = false;


    //
    // dot renderers to tell us when dots do odd things
    //
    class RssiRenderer extends DefaultTableCellRenderer.UIResource {        
        public RssiRenderer() {
            super();
            setHorizontalAlignment(CENTER);
        }
        
        /**
         * Paints the RSSI cell pink when the value is below the preference's RSSI threshold and
         * black otherwise; null or non-numeric values stay black. The foreground is reset on every
         * call because the superclass returns the same component for every cell.
         */
        public Component getTableCellRendererComponent(JTable table,
        		Object value, boolean isSelected,boolean hasFocus, 
        		int row, int column) {
            Component ret = super.getTableCellRendererComponent(table,value,isSelected,
            		hasFocus,row,column);
            ret.setForeground(Color.BLACK);
            if (ret == null) {
            	return ret;
            }
            ret.setForeground(Color.BLACK);
            
            if (value != null && value instanceof Number) {
            	int rssi = ((Number)value).intValue();
            	if (rssi < preference.getRssiThreshold()) {
            		ret.setForeground(Color.PINK);
            	}
            }
        	return ret;
        }
    }

    class IdleRenderer extends DefaultTableCellRenderer.UIResource {
        
        public IdleRenderer() {
            super();
            setHorizontalAlignment(RIGHT);
        }
        
        /**
         * Colors the idle-seconds column. Repeaters turn pink past 300 seconds. Other dots turn
         * pink past watchdogInterval + 1 and red past twice the watchdog plus one. With a
         * 30-second watchdog, idle 31 stays black, 45 is pink and 62 is red; a watchdog of 0
         * leaves non-repeaters black.
         */
        public Component getTableCellRendererComponent(JTable table,
        		Object value, boolean isSelected,boolean hasFocus, 
        		int row, int column) {
            Component ret = super.getTableCellRendererComponent(table,value,isSelected,
            		hasFocus,row,column);
            // The table passes a view row, and getDotFromHashTable converts it to the model row
            // before the lookup, so the colors follow the right dot after sorting.
            Dot dot = getDotFromHashTable(row);
            ret.setForeground(Color.BLACK);
            if (ret == null || dot == null) {
            	return ret;
            }
            
            if (value != null && value instanceof Number) {
            	int idle = ((Number)value).intValue();
                if (dot.isRepeater()) {
                	if (idle > 300) {
                		ret.setForeground(Color.PINK);
                	}
                } else {
                	if (watchdogInterval != 0 && (idle > (watchdogInterval * 2 + 1))) {
                		ret.setForeground(Color.RED);
                	} else if (watchdogInterval != 0 && (idle > watchdogInterval + 1)) {
                		ret.setForeground(Color.PINK);
                	}
                }
            }
        	return ret;
        }
    }

    /**
     * Shows the mode string, replacing "Mode 107" in any letter case with "H". Every branch clears
     * the icon, so the cell is text only.
     */
    class ModeRenderer extends JLabel
	  implements TableCellRenderer 
	{
	  private Icon evilIcon;
	  private Icon countIcon;

	  public ModeRenderer() {
	    URL url = null;

	    url = StatusRenderer.class.getResource("drevil.gif"); //$NON-NLS-1$
	    evilIcon = new ImageIcon(url);

	    url = StatusRenderer.class.getResource("count.gif"); //$NON-NLS-1$
	    countIcon = new ImageIcon(url);

	    setHorizontalAlignment(CENTER);
	  }

	  public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column)
	  {
		// A JLabel renderer is one shared component, so colors are reset from the table on every
		// call rather than carried over from the previously painted cell.
		if(isSelected) {
		  setForeground(table.getSelectionForeground());
		  setBackground(table.getSelectionBackground());
		}
		else {
		  setForeground(table.getForeground());
		  setBackground(table.getBackground());
		}

	      if ((value != null) && (value instanceof String)) {
			  
			  if(((String)value).equalsIgnoreCase("Mode 107")) { //$NON-NLS-1$
				  setText("H"); //$NON-NLS-1$
				  setIcon(null);
			  }
			  else if(((String)value).equals("B")) {  //$NON-NLS-1$
				  setText("B"); //$NON-NLS-1$
				  setIcon(null);
			  }
			  else {
			  setIcon(null);
			  setText((String)value);
		  }
	  }
	  return this;
	}
  }

    /**
     * Draws the icon for the status number computed in column 0 of the table model: 2 gives the
     * dead icon, 1 the alert icon and any other number the normal icon.
     */
    class StatusRenderer extends JLabel
	  implements TableCellRenderer 
	{
	  private Icon normalIcon;
	  private Icon alertIcon;
	  private Icon deadIcon;

	  public StatusRenderer() {
	    URL url = null;
      
		
	    url = StatusRenderer.class.getResource("dead.gif"); //$NON-NLS-1$
	    deadIcon = new ImageIcon(url);  

	    url = PresentRenderer.class.getResource("alert.gif"); //$NON-NLS-1$
	    alertIcon = new ImageIcon(url);

	    url = PresentRenderer.class.getResource("normal.gif"); //$NON-NLS-1$
	    normalIcon = new ImageIcon(url);

	    setHorizontalAlignment(CENTER);
	  }

	  public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column)
	  {
		if(isSelected) {
		  setForeground(table.getSelectionForeground());
		  setBackground(table.getSelectionBackground());
		}
		else {
		  setForeground(table.getForeground());
		  setBackground(table.getBackground());
		}

		// A null or non-numeric value skips the icon update, so the label keeps the icon it showed
		// for the cell painted before.
		if(value != null && value instanceof Number) {
		  int status = ((Number)value).intValue();

		  if(status == 2) {
			setIcon(deadIcon);
		  }
		  else if(status == 1) {
			setIcon(alertIcon);
		  }
		  else {
			setIcon(normalIcon);
		  }
		}

		return this;
	  }
	}

	
    /**
     * Colors the time-slot column by priority. A duplicated slot is red. Otherwise, a dot whose
     * last discover timestamp is more than 30 000 ms older than currentApTime is black. Otherwise,
     * a required slot configuration is pink, and anything else is black. A stale dot therefore
     * never shows the pink warning.
     */
    class TimeSlotRenderer extends DefaultTableCellRenderer.UIResource {
    	
        public TimeSlotRenderer() {
            super();
            setHorizontalAlignment(CENTER);
        }
        
        public Component getTableCellRendererComponent(JTable table,
        		Object value, boolean isSelected,boolean hasFocus, 
        		int row, int column) {
            Component ret = super.getTableCellRendererComponent(table,value,isSelected,
            		hasFocus,row,column);
        	if (ret == null) return null;

            Dot dot = getDotFromHashTable(row);
            if (dot != null) {
                if (dot.isDuplicatedTimeSlot()) {
                	ret.setForeground(Color.RED);
                } else if (currentApTime.getTime() - dot.getLastDiscoverTimestamp().getTime() > 30000) {
                	ret.setForeground(Color.BLACK);
                } else if (dot.isSlotConfigurationRequired()) {
                	ret.setForeground(Color.PINK);
                } else {
                	ret.setForeground(Color.BLACK);
                }
            }

        	return ret;
        }
    }

    /**
     * Same scheme as RssiRenderer but against the preference's LQI threshold; with a threshold of
     * 10, a value of 9 is pink and 10 is black.
     */
    class LqiRenderer extends DefaultTableCellRenderer.UIResource {
    	
        public LqiRenderer() {
            super();
            setHorizontalAlignment(CENTER);
        }
        
        public Component getTableCellRendererComponent(JTable table,
        		Object value, boolean isSelected,boolean hasFocus, 
        		int row, int column) {
            Component ret = super.getTableCellRendererComponent(table,value,isSelected,
            		hasFocus,row,column);
        	if (ret == null) return null;
        	
        	ret.setForeground(Color.BLACK);
            
            if (value != null && value instanceof Number) {
            	int lqi = ((Number)value).intValue();
            	if (lqi < preference.getLqiThreshold()) {
            		ret.setForeground(Color.PINK);
            	}
            }
        	return ret;
        }
    }

    /**
     * Grays cells whose data comes from discover-type messages once the dot's last discover
     * timestamp is more than 30 seconds older than currentApTime. initialize uses it for columns
     * 2, 12 and 13 (version, repeater id and channel).
     */
    class DiscoverItemsRenderer extends DefaultTableCellRenderer.UIResource {
    	
        public DiscoverItemsRenderer() {
            super();
            setHorizontalAlignment(CENTER);
        }
        
        public Component getTableCellRendererComponent(JTable table,
        		Object value, boolean isSelected,boolean hasFocus, 
        		int row, int column) {
            Component ret = super.getTableCellRendererComponent(table,value,isSelected,
            		hasFocus,row,column);
        	if (ret == null) return null;

            Dot dot = getDotFromHashTable(row);
            // The discover timestamp is refreshed only by payloads 0x68, 2, 0xc8 and 0xd3 in
            // onDataMsg.
            if (dot != null && currentApTime.getTime() - dot.getLastDiscoverTimestamp().getTime() > 30000) {
            	ret.setForeground(Color.GRAY);
            } else {
            	ret.setForeground(Color.BLACK);
            }

        	return ret;
        }
    }

    /**
     * Turns the numeric settings field of column 14 into readable text, grayed like the discover
     * columns when stale.
     */
    class AdvancedSettingsRenderer extends DefaultTableCellRenderer.UIResource {
    	
        public AdvancedSettingsRenderer() {
            super();
            setHorizontalAlignment(CENTER);
        }
        
        public Component getTableCellRendererComponent(JTable table,
        		Object value, boolean isSelected,boolean hasFocus, 
        		int row, int column) {
            Component ret = super.getTableCellRendererComponent(table,value,isSelected,
            		hasFocus,row,column);
        	if (ret == null) return null;
        	
            Dot dot = getDotFromHashTable(row);
            if (dot != null) {
            	// Dots whose mode starts with "Dnld" or "RP" get a blank cell, and the colors stay
            	// as the superclass set them.
            	if (dot.getMode().startsWith("Dnld") || dot.getMode().startsWith("RP")) {
            		this.setText("");
            		return ret;
            	}
            	if (currentApTime.getTime() - dot.getLastDiscoverTimestamp().getTime() > 30000) {
            		ret.setForeground(Color.GRAY);
            	} else {
            		ret.setForeground(Color.BLACK);
            	}

                
            	if (value != null && value instanceof Number) {
            		String settings = ""; //$NON-NLS-1$
            		short val = ((Number)value).shortValue();
            		// Negative values produce an empty string. Bits 0-1 choose the filter prefix,
            		// bits 2-3 choose the axis text and bit 4 appends ",<>". For val = 21 (binary
            		// 10101), 21 & 3 = 1 gives "Filt3,", (21 & 12) >> 2 = 1 gives "X Only", and
            		// bit 4 is set, so the text is "Filt3,X Only,<>".
            		if (val > -1) {
            			switch (val & 3) {
            			case 0: settings = settings + ""; //$NON-NLS-1$
            			break;
            			case 1: settings = settings + "Filt3,"; //$NON-NLS-1$
            			break;
            			case 2: settings = settings + "Filt4,"; //$NON-NLS-1$
            			break;
            			case 3: settings = settings + "TBD,"; //$NON-NLS-1$
            			break;
            			}
            			switch ((val & 12) >> 2) {
            			case 0: settings = settings + "Z&X"; //$NON-NLS-1$
            			break;
            			case 1: settings = settings + "X Only"; //$NON-NLS-1$
            			break;
            			case 2: settings = settings + "Y Only"; //$NON-NLS-1$
            			break;
            			case 3: settings = settings + "Z Only"; //$NON-NLS-1$
            			break;
            			}
            			if (((val & 16) >> 4) > 0) {
            				settings = settings + ",<>"; //$NON-NLS-1$
            			}
            		}
            		setText(settings);
            	}
            }

        	return ret;
        }
    }

    /**
     * Shows the battery text, with a low battery highlighted and stale discover data grayed.
     */
    class BatteryRenderer extends DefaultTableCellRenderer.UIResource {
    	
        public BatteryRenderer() {
            super();
            setHorizontalAlignment(CENTER);
        }
        
        public Component getTableCellRendererComponent(JTable table,
        		Object value, boolean isSelected,boolean hasFocus, 
        		int row, int column) {
            Component ret = super.getTableCellRendererComponent(table,value,isSelected,
            		hasFocus,row,column);
        	if (ret == null) return null;

            Dot dot = getDotFromHashTable(row);
            // Low battery wins over staleness and is drawn white on red. Every branch also sets
            // the background, because the shared component would otherwise keep the red background
            // for the next cell.
            if (dot != null) {
            	if (dot.isLowBattery()) {
            		ret.setForeground(Color.WHITE);
            		ret.setBackground(Color.RED);
            	} else if (currentApTime.getTime() - dot.getLastDiscoverTimestamp().getTime() > 30000) {
            		ret.setForeground(Color.GRAY);
            		ret.setBackground(Color.WHITE);
            	} else {
            		ret.setForeground(Color.BLACK);
            		ret.setBackground(Color.WHITE);
            	}
            }

        	return ret;
        }
    }

    class ColorCodeRenderer extends DefaultTableCellRenderer.UIResource {
    	
        public ColorCodeRenderer() {
            super();
            setHorizontalAlignment(CENTER);
        }
        
        public Component getTableCellRendererComponent(JTable table,
        		Object value, boolean isSelected,boolean hasFocus, 
        		int row, int column) {
            Component ret = super.getTableCellRendererComponent(table,value,isSelected,
            		hasFocus,row,column);
        	if (ret == null) return null;

            Dot dot = getDotFromHashTable(row);
            if (dot != null) {
            	if (currentApTime.getTime() - dot.getLastDiscoverTimestamp().getTime() > 30000) {
            		ret.setForeground(Color.GRAY);
            	} else {
            		ret.setForeground(Color.BLACK);
            	}
            	String ccString = new String(); //$NON-NLS-1$
            	// The cell text is blank unless the dot has its color code enabled, even though
            	// the model column always supplies getColorCodeString.
            	if (dot.isColorCodeEnabled()) {
            		ccString = dot.getColorCodeString();
            	}
            	setText(ccString);
            }

        	return ret;
        }
    }

	/**
	 * Sets the window title, creates the about dialog and the firmware progress indicator, and
	 * wires the two status-bar buttons. The table columns, menus and renderers are set up later in
	 * initialize.
	 */
	public MainForm() {
		super(Messages.getString("MainForm.36")); //$NON-NLS-1$
		// Turns on sorting in TableForm, which is why every row lookup elsewhere goes through the
		// sorted index.
		sortable = true;
		aboutDialog = new AboutDialog(frame);		
        
		this.dotFirmwareProgressDialog = new DotFirmwareProgressDialog();


        //
        // set up snc log button actionlistener
        //
        ActionListener toggleSncLog = new ActionListener() {
            // Clicking the log button only switches logging off and closes the writer. Logging is
            // switched on from the SNC log item in the tools menu.
            public void actionPerformed(ActionEvent e) {
                // disable log
                sncLogButton.setLogMode(false);
                sncLogWriter.close();
            }
        };
        sncLogButton.addActionListener(toggleSncLog);


        //
        // set up discover mode button actionlistener
        //
        ActionListener toggleDiscoverMode = new ActionListener() {
            // Runs the discover-mode controller on the current connection, then copies the
            // resulting mode from systemModel into the button and discoverFlag so all three agree.
            public void actionPerformed(ActionEvent e) {
				SnpConnection conn = Application.getGuiApplication().getSnpConnection();
				DiscoverModeController c = new DiscoverModeController(
					frame, conn, systemModel
				);
				c.execute();
                discoverModeButton.setDiscoverMode(systemModel.isDiscoverMode());
                discoverFlag = systemModel.isDiscoverMode();
            }
        };
        discoverModeButton.addActionListener(toggleDiscoverMode);

	}
	
	/**
	 * Must run after the forms, models and preference have been injected. It registers
	 * dotTableForm, dotPairTableForm and cardTableForm with the application, builds the
	 * PreferenceForm from the preference, lays out the status bar, creates the menus and registers
	 * the dot event listener.
	 */
	public void initialize() {
		super.initialize();

		// make some final cell renderers
		TableColumnModel columnModel = table.getColumnModel();
		// Column widths are offsets from 80 pixels; for example, the status column gets 80 - 62 =
		// 18. Each renderers[column] is assigned before column++, so every renderer lands on the
		// column index that matches descriptors and the getValueAt switch.
		int column = 0;
		int size = 80;

		renderers[column] = new StatusRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-62);

		// Column 1 (the hex id) keeps the default renderer.
		columnModel.getColumn(column++).setPreferredWidth(size-14);

		renderers[column] = new DiscoverItemsRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-20);
		renderers[column] = new BatteryRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-20);

		renderers[column] = new IdleRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-28);
		columnModel.getColumn(column++).setPreferredWidth(size-8);
		renderers[column] = new RssiRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-36);
		renderers[column] = new LqiRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-36);

		columnModel.getColumn(column++).setPreferredWidth(size-32);

		renderers[column] = new PresentRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-26);

        renderers[column] = new ModeRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-4);
		renderers[column] = new 
			TimeSlotRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-16);

		renderers[column] = new DiscoverItemsRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-16);

		renderers[column] = new DiscoverItemsRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size-16);
		renderers[column] = new AdvancedSettingsRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size+20);

		renderers[column] = new ColorCodeRenderer();
		columnModel.getColumn(column++).setPreferredWidth(size);

		table.setPreferredScrollableViewportSize(new Dimension(966,480));

		Application.getGuiApplication().setDotPairTableForm(dotPairTableForm);
		Application.getGuiApplication().setDotTableForm(dotTableForm);
        Application.getGuiApplication().setCardTableForm(cardTableForm);

		// Created here rather than in the constructor because it needs the preference, which is
		// injected after construction.
		preferenceForm = new PreferenceForm(preference);
		// set close operation for main form to exit
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		//
		// set up status bar items
		//
		GridBagConstraints c = new GridBagConstraints();

        // add dot firmware progress dialog
        c.gridx = 1;
        // Status bar items occupy grid cells 1 to 7 from left to right: progress, log button,
        // discover button, channel, color code, counter and clock. Each later block bumps gridx by
        // one.
        c.gridy = 0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0, 5, 0, 5);
        c.ipadx = 0;
        c.ipady = 0;
        statusBar.add(dotFirmwareProgressDialog, c);
		dotFirmwareProgressDialog.setVisible(false);

		// enable log button
		c.gridx++;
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
        sncLogButton.setToolTipText(Messages.getString("MainForm.37")); //$NON-NLS-1$
		// Hidden until the SNC log tool starts a log.
		sncLogButton.setVisible(false);
		statusBar.add(sncLogButton, c);
        sncLogButton.setLogMode(false);

        // discover button
		c.gridx++;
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
        discoverModeButton.setToolTipText(Messages.getString("MainForm.38")); //$NON-NLS-1$
		statusBar.add(discoverModeButton, c);

        // channel
		c.gridx++;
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
        channelLabel.setToolTipText(Messages.getString("MainForm.39")); //$NON-NLS-1$
		channelLabel.setBackground(table.getBackground());
		statusBar.add(channelLabel, c);


        //ColorCode
              
		c.gridx++;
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
        colorLabel.setToolTipText(Messages.getString("MainForm.190")); //$NON-NLS-1$
		colorLabel.setBackground(table.getBackground());
		statusBar.add(colorLabel, c);

        // counter
		c.gridx++;
		// The counter and clock blocks set only some fields. gridy, gridwidth, the weights and the
		// anchor carry over from the block before, except that the clock sets its anchor to
		// CENTER.
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(5, 5, 5, 5);
		c.ipadx = 0;
		c.ipady = 0;
        counter.setToolTipText(Messages.getString("MainForm.40")); //$NON-NLS-1$
		counter.setBackground(table.getBackground());
		statusBar.add(counter, c);

        // clock
		c.gridx++;
		c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 5, 5, 5);
        c.ipadx = 0;
        c.ipady = 0;
        clock.setToolTipText(Messages.getString("MainForm.41")); //$NON-NLS-1$
        statusBar.add(clock, c);
        Dimension barDim = statusBar.getPreferredSize();
        // Forces a fixed 60-pixel status bar height while keeping the computed width.
        barDim.height = 60;
        statusBar.setPreferredSize(barDim);

		// set tooltip on main form
		setToolTips(TOOL_TIPS);

		// create menu
		this.createMenu();
        
        // Registers the listener created by DotEventWork itself; onDataMsg later fires events to
        // it.
        dotEventWork.registerDotEventListener(dotEventWork.createDotEventListner());

        // Binds the discover button to systemModel; the listener object is not kept in a field.
        new ComponentModelListener(discoverModeButton, systemModel);

		// pressing Ctrl+Shift+F10 three times in a row assigns time slots
		KeyListener keyListener = new KeyListener() {
			// Counts consecutive Ctrl+Shift+F10 presses, and any other key press resets the count.
			// Assignment fires only when the count reaches exactly 3, so a fourth press in a row
			// does nothing until another key resets the counter.
			int count = 0;
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_F10 && 
					e.isControlDown() && 
					e.isShiftDown()
				) {
					count++;
					if (count == 3) {
						setStatusText(Messages.getString("MainForm.42")); //$NON-NLS-1$
						assignTimeSlots();
					}
				} else {
					count = 0; // reset
				}
			}
			public void keyReleased(KeyEvent e) {
			}
			public void keyTyped(KeyEvent e) {
			}
		};
		table.addKeyListener(keyListener);
	}

	/**
	 * Menus appear left to right in the order they are added. The configure, command, tools and
	 * system menus are created disabled and are enabled later by onConnect or enableSystemMenu.
	 */
	private void createMenu() {
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = null;

		menu = createConnectMenu();
		menuBar.add(menu);

		menu = createConfigureMenu();
		menuBar.add(menu);

		menu = createCommandMenu();
		menuBar.add(menu);

		menu = createToolsMenu();
		menuBar.add(menu);

		menu = createSystemMenu();
		menuBar.add(menu);

		menu = createLogMenu();
		menuBar.add(menu);

		menu = createHelpMenu();
		menuBar.add(menu);

		frame.setJMenuBar(menuBar);
	}

	private JMenu createConnectMenu() {
		JMenu menu = new JMenu(Messages.getString("MainForm.43")); //$NON-NLS-1$
		JMenuItem menuItem = null;
		menu.setMnemonic(KeyEvent.VK_C);

		menuItem = new JMenuItem(Messages.getString("MainForm.44"), KeyEvent.VK_C); //$NON-NLS-1$
		menuItem.addActionListener(
		new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				connectForm.realize();
			}
		});
		menuItem.setToolTipText(Messages.getString("MainForm.45")); //$NON-NLS-1$
		menu.add(menuItem);

		menuItem = new JMenuItem(Messages.getString("MainForm.46"), KeyEvent.VK_D); //$NON-NLS-1$
		menuItem.addActionListener(
		new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				// Disconnect is delegated to the application, and the disconnect notice is then
				// shown in the error status area.
				Application.getGuiApplication().disconnect();
				setStatusErrorText(Messages.getString("MainForm.47")); //$NON-NLS-1$
			}
		});
		menuItem.setToolTipText(Messages.getString("MainForm.48")); //$NON-NLS-1$
		menu.add(menuItem);

		menu.addSeparator();


		menuItem = new JMenuItem(Messages.getString("MainForm.49"), KeyEvent.VK_H); //$NON-NLS-1$
		menuItem.addActionListener(
		new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				hideAll();
			}
		});
		menuItem.setToolTipText(Messages.getString("MainForm.50")); //$NON-NLS-1$
		menu.add(menuItem);


		menu.addSeparator();

		menuItem = new JMenuItem(Messages.getString("MainForm.51"), KeyEvent.VK_X); //$NON-NLS-1$
		menuItem.addActionListener(
		new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				// Ends the JVM directly with status 0.
				System.exit(0);
			}
		});
		menu.add(menuItem);
		
		return menu;
	}

	/**
	 * Unrealizes every registered form except the main window and the connect form, so
	 * reconnecting stays possible. Used by the menu and by onDisconnect.
	 */
	private void hideAll() {
		for (BasicForm f : this.formList) {
			if (f instanceof MainForm || f instanceof ConnectForm) continue;
			f.unrealize();
		}
	}

	/**
	 * Builds the tools menu, which stays disabled until onConnect. Its firmware, card download and
	 * sensor-id items check their preconditions before opening a dialog.
	 */
	private JMenu createToolsMenu() {
		JMenu menu = new JMenu(Messages.getString("MainForm.52")); //$NON-NLS-1$
		toolMenu = menu;
		toolMenu.setEnabled(false);

		menu.setMnemonic(KeyEvent.VK_T);
		menu.setToolTipText(Messages.getString("MainForm.53")); //$NON-NLS-1$
        JMenuItem bsfwMenuItem = new JMenuItem(Messages.getString("MainForm.54")); //$NON-NLS-1$
        bsfwMenuItem.addActionListener(
                new FormActionListener() {
                    public void _actionPerformed(ActionEvent e) {
                    	// Refuses to start while a previous dot firmware download still shows
                    	// progress in the status bar.
                    	if (dotFirmwareProgressDialog.isVisible()) {
                    		JOptionPane.showMessageDialog(null, // use global frame
                            Messages.getString("MainForm.55")); //$NON-NLS-1$
                    		return;
                    	}

                    	// A transmit interval below 2 in the system form's model also blocks the
                    	// download.
                    	if (systemForm.getEventPanel().getSystemModel().getTransmitInterval() < 2) {
                    		JOptionPane.showMessageDialog(null, // use global frame
                    		Messages.getString("MainForm.56")); //$NON-NLS-1$
                    		return;
                    	}
                        
    					// Discover mode is required. If either the model or discoverFlag says it
    					// is off, the user is asked; option 0 (Yes) switches it on through the
    					// controller, and any other answer cancels.
    					if (!systemModel.isDiscoverMode() || !discoverFlag) { 
    						int option =
    							JOptionPane.showConfirmDialog(frame, Messages.getString("MainForm.186") + Messages.getString("MainForm.187"), "", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    						if (option == 0) {
                                SnpConnection conn = Application.getGuiApplication().getSnpConnection();
                                DiscoverModeController c = new DiscoverModeController(
                                    frame, conn, systemModel
                                );
                                c.execute();    						
                        		discoverModeButton.setDiscoverMode(systemModel.isDiscoverMode());
                                discoverFlag = systemModel.isDiscoverMode();
    						} else 
    						    return;
    					}              
                    	dotFirmwareDialog = new DotFirmwareDialog(frame, preference.getHome());
                    	dotFirmwareDialog.realize();
                    }
                });
        menu.add(bsfwMenuItem);

        JMenuItem c170UpdateMi = new JMenuItem(Messages.getString("MainForm.57")); //$NON-NLS-1$
        c170UpdateMi.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
					SnpConnection conn = Application.getGuiApplication().getSnpConnection();
                    // Only IP connections can be checked for running processes, so any other
                    // connection type ends in a GuiException before anything opens.
                    if (!(conn instanceof SnpIpConnection)) {
                        throw new GuiException(Messages.getString("MainForm.58")); //$NON-NLS-1$
                    }
                    SnpIpConnection ipconn = (SnpIpConnection)conn;
                    String[] grepString = new String[] {
                        Messages.getString("MainForm.59") //$NON-NLS-1$
                    };
                    // GrepPS returns true when a matching process is running on the access point
                    // host, and the card download is refused in that case.
                    if (new GrepPS(ipconn.getHost(), grepString).run()) {
                        JOptionPane.showMessageDialog(null, // use global frame
                        Messages.getString("MainForm.60") + Messages.getString("MainForm.61")); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    
                    CardDownloadDialog cd = new CardDownloadDialog(frame, getPreference().getHome());
                    cd.realize();
                }
            }
        );
        menu.add(c170UpdateMi);

        menu.addSeparator();
        
        JMenuItem setIdMenuItem = new JMenuItem(Messages.getString("MainForm.62")); //$NON-NLS-1$
        setIdMenuItem.addActionListener(
                new FormActionListener() {
                    public void _actionPerformed(ActionEvent e) {
    					// Same discover-mode precondition as the dot firmware item; answering No
    					// leaves the sensor-id form closed.
    					if (!systemModel.isDiscoverMode() || !discoverFlag) { 
    						int option =
    							JOptionPane.showConfirmDialog(frame, Messages.getString("MainForm.63") + Messages.getString("MainForm.64"), "", JOptionPane.YES_NO_OPTION); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    						if (option == 0) {
								SnpConnection conn = Application.getGuiApplication().getSnpConnection();
								DiscoverModeController c = new DiscoverModeController(
     							frame, conn, systemModel
								);
								c.execute();
    							discoverModeButton.setDiscoverMode(systemModel.isDiscoverMode());
                                discoverFlag = systemModel.isDiscoverMode();
    							setSensorIdForm.realize();
    						}
    					} else {
    						setSensorIdForm.realize();                    	
    					}
                    }
                });
        menu.add(setIdMenuItem);

		JMenuItem clearDotListMenuItem = new JMenuItem(Messages.getString("MainForm.66")); //$NON-NLS-1$
		clearDotListMenuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
			        // Empties the store and both dot maps together, so row ids restart at 0 for
			        // the next new dot. Factory ids are dropped too, but hardware versions and
			        // config ids are kept.
			        formModel.getStore().clear();
					dotTable.clear();
					dotTableByRowId.clear();
                    dotFactoryIds.clear();
					formModel.fireTableDataChanged();
                }
            }
        );
		clearDotListMenuItem.setToolTipText(Messages.getString("MainForm.67")); //$NON-NLS-1$
		menu.add(clearDotListMenuItem);

        menu.addSeparator();
		
        JMenuItem sncLogMenuItem = new JMenuItem(Messages.getString("MainForm.68")); //$NON-NLS-1$
        sncLogMenuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    // getAccessPointDir requires an IP connection. After the dialog's realize
                    // returns, a writer status of 1 makes the log button visible and turns log
                    // mode on, from which point onMsg writes each message.
                    new SncLogDialog(frame, getAccessPointDir(), sncLogWriter).realize();
                    if (sncLogWriter.getStatus() == 1 &&
                        !sncLogButton.isVisible()
                    ) {
                    	sncLogButton.setVisible(true);
                        sncLogButton.setLogMode(true);
                    }
                }
            }
        );
        sncLogMenuItem.setToolTipText(Messages.getString("MainForm.69")); //$NON-NLS-1$
        menu.add(sncLogMenuItem);

		menu.addSeparator();
        JMenuItem scanMenuItem = new JMenuItem(Messages.getString("MainForm.70")); //$NON-NLS-1$
        scanMenuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    scanForm.realize();
                }
            }
        );
        scanMenuItem.setToolTipText(Messages.getString("MainForm.71")); //$NON-NLS-1$
        menu.add(scanMenuItem);

		menu.addSeparator();
        JMenuItem graphChartMenuItem = new JMenuItem(Messages.getString("MainForm.72")); //$NON-NLS-1$
        graphChartMenuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    graphChartForm.realize();
                }
            }
        );
        menu.add(graphChartMenuItem);

		JMenuItem superMenuItem = new JMenuItem(Messages.getString("MainForm.73"), KeyEvent.VK_U); //$NON-NLS-1$
		superMenuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                	// A user who is already a super user just gets a confirmation; otherwise a
                	// small password window opens.
                	if(superUser) {
                		AlertDialog.thumbsUp(Messages.getString("MainForm.74"));//$NON-NLS-1$
                	} else {
                		
                		final JFrame f = new JFrame(Messages.getString("MainForm.75"));//$NON-NLS-1$
                		final Container c = f.getContentPane();
                		JPanel p;
                		c.add(p = new JPanel());
                		final JPasswordField pw = new JPasswordField(15);
                		JButton b = new JButton(Messages.getString("MainForm.76"));//$NON-NLS-1$
                		
                		b.addActionListener(new ActionListener() {
                			// Wrong-entry counter for this window only. Entries 1 to 3 show an
                			// alert with the count, and the fourth closes the window and clears
                			// superUser. A match sets superUser both here and in the application
                			// and calls setSuperUserMode on every registered form.
                			int num = 0;
							public void actionPerformed(ActionEvent arg0) {
								char[] password = pw.getPassword();
								String p = new String(password);
								if(p.equals("<SUPERUSER_PASSWORD>")) { //$NON-NLS-1$
									AlertDialog.thumbsUp(Messages.getString("MainForm.78")); //$NON-NLS-1$
									superUser = true;
                                    Application.getGuiApplication().setSuperUser(true);

									for (BasicForm f : MainForm.formList) 
										f.setSuperUserMode();
									f.dispose();
								} else
                            {
                                num++;
                                if (num > 3)
                                {
                                    AlertDialog.showAlertDialog(Messages.getString("MainForm.79")); //$NON-NLS-1$
                                    superUser = false;
                                    f.dispose();
                                }
                                else
                                {
                                    AlertDialog.showAlertDialog(Messages.getString("MainForm.80") +
                                        num + Messages.getString("MainForm.81")); //$NON-NLS-1$ //$NON-NLS-2$
                                }
                            }
							}
                		});
                		
                		p.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
                		p.add(pw);
                		p.add(b);
                		// The window icon is optional; a missing resource leaves the default icon.
                		URL url = BasicForm.class.getResource("icon.gif"); //$NON-NLS-1$
                		if (url != null) {
                			ImageIcon icon = new ImageIcon(url);
                			f.setIconImage(icon.getImage());
                		}                		
                		f.pack();
                		f.setLocationRelativeTo(null);
                		f.setVisible(true);
                	}
                }
            }
        );
		superMenuItem.setToolTipText(Messages.getString("MainForm.83")); //$NON-NLS-1$
		menu.add(superMenuItem);

		JMenuItem assignTimeSlotMenuItem = new JMenuItem(Messages.getString("MainForm.84")); //$NON-NLS-1$

		assignTimeSlotMenuItem =
			new JMenuItem(Messages.getString("MainForm.85")); //$NON-NLS-1$

		assignTimeSlotMenuItem.addActionListener(
		new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				assignTimeSlots();
			}
		});

		return menu;
	}

    public Preference getPreference () {
        return preference;
    }

    

    /**
     * Must be called before initialize, which builds the PreferenceForm from this object.
     * onConnect later loads per-access-point values into the same object.
     */
    public void setPreference(Preference preference) {
        this.preference = preference;
    }

	/**
	 * Builds the configure menu, disabled until onConnect. Each item realizes an injected form, so
	 * those setters must have run.
	 */
	private JMenu createConfigureMenu() {
		JMenu menu = new JMenu(Messages.getString("MainForm.86")); //$NON-NLS-1$
		JMenuItem menuItem = null;
		configureMenu = menu;
		configureMenu.setEnabled(false);
		menu.setMnemonic(KeyEvent.VK_F);
		menu.setToolTipText(Messages.getString("MainForm.87")); //$NON-NLS-1$

		menuItem = new JMenuItem(Messages.getString("MainForm.88"), KeyEvent.VK_A); //$NON-NLS-1$
		menuItem.addActionListener(
		new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				systemForm.realize();
			}
		});
		menuItem.setToolTipText(Messages.getString("MainForm.89")); //$NON-NLS-1$
		menu.add(menuItem);

		menuItem = new JMenuItem(Messages.getString("MainForm.90"), KeyEvent.VK_O); //$NON-NLS-1$
		menuItem.addActionListener(
        new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
                sensorForm.realize();
            }
		}
        );
        menu.add(menuItem);
		menuItem.setToolTipText(Messages.getString("MainForm.91")); //$NON-NLS-1$
		
		menuItem = new JMenuItem(Messages.getString("MainForm.92")); //$NON-NLS-1$
		menuItem.addActionListener(
				new FormActionListener() {
					public void _actionPerformed(ActionEvent e) {
						repeaterForm.realize();			
					}
				});
		menu.add(menuItem);
		menuItem.setToolTipText(Messages.getString("MainForm.93")); //$NON-NLS-1$
        
        menuItem = new JMenuItem(Messages.getString("MainForm.94"), KeyEvent.VK_E); //$NON-NLS-1$
        menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    cardTableForm.realize();
                }
            }
        );
        menu.add(menuItem);
		menuItem.setToolTipText(Messages.getString("MainForm.95")); //$NON-NLS-1$

        menu.addSeparator();

        menuItem = new JMenuItem(Messages.getString("MainForm.96"), KeyEvent.VK_D); //$NON-NLS-1$
        menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    dotTableForm.realize();
                }
            }
        );
		menuItem.setToolTipText(Messages.getString("MainForm.97")); //$NON-NLS-1$
		menu.add(menuItem);

        menuItem = new JMenuItem(Messages.getString("MainForm.98"), KeyEvent.VK_P); //$NON-NLS-1$
        menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    dotPairTableForm.realize();
                }
            }
        );
		menuItem.setToolTipText(Messages.getString("MainForm.99")); //$NON-NLS-1$
		menu.add(menuItem);

        menu.addSeparator();

        menuItem = new JMenuItem(Messages.getString("MainForm.100"), KeyEvent.VK_P); //$NON-NLS-1$
        menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
					// Refreshes first so the form shows the values currently held in the
					// preference, which onConnect may have reloaded.
					preferenceForm.refresh();
                    preferenceForm.realize();
                }
            }
        );
		menuItem.setToolTipText(Messages.getString("MainForm.101")); //$NON-NLS-1$
		menu.add(menuItem);
		
		advancedModeMenuItem = new JCheckBoxMenuItem(Messages.getString("ApplicationPanel.6"));//$NON-NLS-1$

        menu.addSeparator();

		menuItem = new JMenuItem(Messages.getString("MainForm.102"), KeyEvent.VK_S); //$NON-NLS-1$
		menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                	// Delegates to saveToFlash, which runs SaveController on the current
                	// connection.
                	saveToFlash();
				}
			}
		);
		menuItem.setToolTipText(Messages.getString("MainForm.103")); //$NON-NLS-1$
		menu.add(menuItem);

		return menu;
	}

	/**
	 * Command menu with run and reboot items, each running a controller against the current
	 * connection.
	 */
	private JMenu createCommandMenu() {
		JMenu menu = new JMenu(Messages.getString("MainForm.104")); //$NON-NLS-1$
		JMenuItem menuItem = null;
		controlMenu = menu;
		controlMenu.setEnabled(false);
		menu.setMnemonic(KeyEvent.VK_R);
		menu.setToolTipText(Messages.getString("MainForm.105")); //$NON-NLS-1$

		menuItem = new JMenuItem(Messages.getString("MainForm.106"), KeyEvent.VK_R); //$NON-NLS-1$
		menuItem.addActionListener(
		new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				run();
			}
		});
		menuItem.setToolTipText(Messages.getString("MainForm.107")); //$NON-NLS-1$
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Messages.getString("MainForm.108"), KeyEvent.VK_B); //$NON-NLS-1$
		menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                	reboot();
				}
			}
		);
		menuItem.setToolTipText(Messages.getString("MainForm.109")); //$NON-NLS-1$
		menu.add(menuItem);

		return menu;
	}

	/**
	 * Builds the system menu. It starts disabled and, unlike the other three menus, is not enabled
	 * by onConnect; only enableSystemMenu enables it.
	 */
	private JMenu createSystemMenu() {
		JMenu menu = new JMenu(Messages.getString("MainForm.110")); //$NON-NLS-1$
		JMenuItem menuItem = null;
		systemMenu = menu;
		menu.setMnemonic(KeyEvent.VK_S);
		menu.setToolTipText(Messages.getString("MainForm.111")); //$NON-NLS-1$
		menu.setEnabled(false);

		menuItem =
			new JMenuItem(Messages.getString("MainForm.112"), KeyEvent.VK_C); //$NON-NLS-1$
		menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    // The configure form is optional here; when none was injected, the item does
                    // nothing.
                    if (configureForm != null) {
                        configureForm.realize();
                    }
                }
            }
		);
		menuItem.setToolTipText(Messages.getString("MainForm.113")); //$NON-NLS-1$
		menu.add(menuItem);
		menu.addSeparator();

		menuItem = new JMenuItem(Messages.getString("MainForm.114"), KeyEvent.VK_B); //$NON-NLS-1$
		menuItem.addActionListener(
        new FormActionListener() {
				public void _actionPerformed(ActionEvent e) {
                    // Backup, restore and diagnostics all work in the per-access-point folder
                    // returned by getAccessPointDir, which casts the connection to an IP
                    // connection.
                    new BackupDialog(frame, getAccessPointDir()).realize();
                }
			}
        );
        menuItem.setToolTipText(Messages.getString("MainForm.115")); //$NON-NLS-1$
		menu.add(menuItem);

		menuItem = new JMenuItem(Messages.getString("MainForm.116"), KeyEvent.VK_R); //$NON-NLS-1$
		menuItem.addActionListener(
        new FormActionListener() {
				public void _actionPerformed(ActionEvent e) {
                    new RestoreDialog(frame, getAccessPointDir()).realize();
                }
			}
        );
        menuItem.setToolTipText(Messages.getString("MainForm.117")); //$NON-NLS-1$
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Messages.getString("MainForm.118"), KeyEvent.VK_D); //$NON-NLS-1$
		menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    new DiagnosticDialog(frame, getAccessPointDir()).realize();
                }
            }
        );
        menuItem.setToolTipText(Messages.getString("MainForm.119")); //$NON-NLS-1$
		menu.add(menuItem);

		menu.addSeparator();

		menuItem = new JMenuItem(Messages.getString("MainForm.120"), KeyEvent.VK_F); //$NON-NLS-1$
		menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
					SnpConnection conn = Application.getGuiApplication().getSnpConnection();
                    if (!(conn instanceof SnpIpConnection)) {
                        throw new GuiException(Messages.getString("MainForm.121")); //$NON-NLS-1$
                    }
                    SnpIpConnection ipconn = (SnpIpConnection)conn;
                    // The firmware dialog opens only when none of these processes is running on
                    // the host.
                    String[] grepString = new String[] {
                        "uudecode", "wget", "ftpd" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    };
                    if (new GrepPS(ipconn.getHost(), grepString).run()) {
                        JOptionPane.showMessageDialog(null, // use global frame
                        Messages.getString("MainForm.125") + Messages.getString("MainForm.126")); //$NON-NLS-1$ //$NON-NLS-2$
                        return;
                    }
                    
                    new FirmwareDialog(frame, preference.getHome()).realize();
                }
            }
        );
        menuItem.setToolTipText(Messages.getString("MainForm.127")); //$NON-NLS-1$
		menu.add(menuItem);

        menu.addSeparator();

		menuItem = new JMenuItem(Messages.getString("MainForm.128"), KeyEvent.VK_P); //$NON-NLS-1$
		menuItem.addActionListener(
            new FormActionListener() {
				public void _actionPerformed(ActionEvent e) {
                    new LicenseDialog(frame, preference.getHome()).realize();
				}
			}
        );
        menuItem.setToolTipText(Messages.getString("MainForm.129")); //$NON-NLS-1$
		menu.add(menuItem);

		menu.addSeparator();

        
        JMenuItem runPsMenuItem = new JMenuItem(Messages.getString("MainForm.130"), KeyEvent.VK_U); //$NON-NLS-1$
        runPsMenuItem.addActionListener( new FormActionListener() {
            public void _actionPerformed(ActionEvent e)
            {
                RunPS runPS = new RunPS();
                runPS.run();
            }	
        });
        menu.add(runPsMenuItem);
        
		JMenuItem apCommandMenuItem = new JMenuItem(Messages.getString("MainForm.131"), KeyEvent.VK_U);//$NON-NLS-1$ 
		apCommandMenuItem.addActionListener(new FormActionListener() {
            public void _actionPerformed(ActionEvent e)
            {
				// Only a super user may open the AP command line; anyone else gets an alert.
				if (!superUser)
				{
					AlertDialog.showAlertDialog(Messages.getString("MainForm.132")); //$NON-NLS-1$
					return;
				}
                APCommandLine apCommandLine = new APCommandLine();
                apCommandLine.showDialog();
			}
        });
        menu.add(apCommandMenuItem);
		return menu;
	}

	private JMenu createLogMenu() {
		JMenu menu = new JMenu(Messages.getString("MainForm.133")); //$NON-NLS-1$
		JMenuItem menuItem = null;

		menu.setMnemonic(KeyEvent.VK_L);

		menuItem = new JMenuItem(Messages.getString("MainForm.134"), KeyEvent.VK_C); //$NON-NLS-1$
		menuItem.addActionListener(
		new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				commandLogForm.realize();
			}
		});
		menu.add(menuItem);

		return menu;
	}

	private JMenu createHelpMenu() {
		JMenu menu = new JMenu(Messages.getString("MainForm.135")); //$NON-NLS-1$
		JMenuItem menuItem = null;

		menu.setMnemonic(KeyEvent.VK_H);

		menuItem = new JMenuItem(Messages.getString("MainForm.136"), KeyEvent.VK_A); //$NON-NLS-1$
		menuItem.addActionListener(
		new FormActionListener() {
			public void _actionPerformed(ActionEvent e) {
				aboutDialog.realize();
			}
		});
		menu.add(menuItem);

		menuItem = new JMenuItem(Messages.getString("MainForm.137")); //$NON-NLS-1$
		menuItem.addActionListener(
            new FormActionListener() {
                public void _actionPerformed(ActionEvent e) {
                    String url = "http://help.example/help/"; //$NON-NLS-1$
                    // Opens the fixed help address in the system browser through BrowserLauncher.
                    BrowserLauncher.openURL(url);
                }
            });
		menu.add(menuItem);

		return menu;
	}

	/**
	 * One descriptor per table column. Their order must match TOOL_TIPS, the renderer indices set
	 * in initialize and the switch in getValueAt, since all of these share column indexes.
	 */
	private static final TableDescriptor[] descriptors =
		{
        new TableDescriptor("", 'd', "%d", 1), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.141"), 'x', "%04x", 2), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.143"), 's', "%s", 2), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.145"), 's', "%s", 2), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.147"), 'd', "%d", 4), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.149"), 'd', "%d", 4), //$NON-NLS-1$

		new TableDescriptor(Messages.getString("MainForm.151"), 'd', "%02x", 1), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.153"), 'd', "%02x", 1), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.155"), 'd', "%d", 2), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.157"), 'b', "%d", 1), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.159"), 's', "%s", 1), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.161"), 'd', "%d", 2), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.163"), 's', "%s", 4), //$NON-NLS-1$
		new TableDescriptor(Messages.getString("MainForm.165"), 's', "%s", 4), //$NON-NLS-1$
        new TableDescriptor(Messages.getString("MainForm.167"), 'd', "%s", 2), //$NON-NLS-1$
        new TableDescriptor(Messages.getString("MainForm.188"), 's', "%s", 2), //$NON-NLS-1$
	};
    private String currentIpHost;

    /**
     * Runs the discover-mode controller, then copies the resulting state from systemModel into the
     * button and discoverFlag.
     */
    public void setDiscoverMode(boolean mode) {
		SnpConnection conn = Application.getGuiApplication().getSnpConnection();
		DiscoverModeController c = new DiscoverModeController(frame, conn, systemModel);
		c.execute();
		discoverModeButton.setDiscoverMode(systemModel.isDiscoverMode());
		discoverFlag = systemModel.isDiscoverMode();
    }

    /**
     * Created once and cached, so later calls return the same model. Rows are counted from the
     * store, but cell values come from the Dot objects in dotTableByRowId; the null-filled rows
     * added in onDataMsg only set the row count.
     */
    public TableModel getTableModel() {
		if (this.formModel != null) {
			return this.formModel;
		}
		this.formModel = new TableFormModel(descriptors) {
			private static final long serialVersionUID = 1665155144133942593L;

			public int getRowCount() {
				ArrayList<ArrayList> store = getStore();
				return (store == null) ? 0 : store.size();
			}

            public Object getValueAt(int rowIndex, int columnIndex) {
                // rowIndex is the model index, which equals the row id assigned when the dot was
                // first seen. A missing entry gives a null cell.
                Dot dot = dotTableByRowId.get(rowIndex);
				if (dot == null) {
					return null;
				}
                int payload = dot.getCompatibleMode();
                Object ret = null;
					switch (columnIndex) {
                    // Status value read by StatusRenderer. It is 1 when RSSI or LQI is below its
                    // threshold, the slot is duplicated or needs configuration, mode c reported an
                    // error, or idle exceeds watchdogInterval + 1. It is 2 when idle exceeds twice
                    // the watchdog plus one. With watchdog 30, idle 40 gives 1 and idle 70 gives
                    // 2; a watchdog of 0 disables both idle checks.
                    case 0: {
						ret = 0;
						int rssi = dot.getRssi();
						if (rssi < preference.getRssiThreshold()) {
							ret = 1;
						}
                        int lqi = dot.getLqi();
						if (lqi < preference.getLqiThreshold()) {
							ret = 1;
						}
                            if (dot.isDuplicatedTimeSlot()) {
                                ret = 1;
                            }
                            if (dot.isSlotConfigurationRequired()) {
                                ret = 1;
                            }
						if (dot.isModeCerror()) {
							ret = 1;
						}
                        long idle = (currentApTime.getTime() - dot.getTimestamp().getTime()) / 1000;
						if (watchdogInterval != 0 && 
                            (idle > watchdogInterval + 1)
                        ) {
							ret = 1;
						}
						if (watchdogInterval != 0 &&
							(idle > watchdogInterval * 2 + 1)
						) {
							ret = 2;
						}
					} break;
                    case 1: ret = dot.getHexId(); break;
					case 2: ret = dot.getVersionStr(); break;
					case 3: ret = dot.getBatteryStr(); break;
					case 4: {
						// Seconds since the dot's last message, measured against the latest
						// message time rather than the local clock.
						long count = (currentApTime.getTime() - dot.getTimestamp().getTime()) / 1000;
						ret = new Long(count); break;
					}
					case 5: {
						int count = dot.getCount();
						// A count of 0 shows as an empty cell.
						String s = (count == 0) ? "" : String.valueOf(count); //$NON-NLS-1$
						ret = s; 
					} break;
                    case 6: ret = new Integer(dot.getRssi()); break;
                    case 7: ret = new Integer(dot.getLqi()); break;
					case 8: {
						// Loss rate shown as a percentage through MessageFormat; for example, 0.25
						// becomes "25%". It appears only when acks are not expected or the payload
						// is 0x64 or 0x67; otherwise a dash placeholder is shown.
						if (!expectAck || payload == 0x67 || payload == 0x64) {
							String fmt = "{0,number,percent}"; //$NON-NLS-1$
							ret = MessageFormat.format(
								fmt,
								new Object[] { new Double(dot.getPer(transmitInterval)) }
							);
						} else {
							ret = "--   "; //$NON-NLS-1$
						}
					} break;
					case 9: {
						// When bit 7 of the first SNP parameter is set, the column is always
						// false. Otherwise, the dot's presence is shown only for payloads 0x65,
						// 0x66, 0x6B and 0x94, whose handlers in onDataMsg update presence.
						boolean reportOnlyOnEvents = (systemModel.getSnpParameters()[0] & 0x80) != 0;
						if (reportOnlyOnEvents) { // report only on events
							ret = false;
						}
						else
						if (payload == 0x65 || 
							payload == 0x66 || 
							payload == 0x6B ||
							payload == 0x94
						) {
							ret = dot.isPresent();
						} else {
							ret = false;
						}
					} break;
					case 10: ret = dot.getMode(); break;
					case 11: {
						// For repeaters with a known channel (-1 means unknown), the slot gets "/"
						// and bit 9 of the channel appended. Slot 5 with channel 0x20B gives
						// "5/1", and with 0x00B gives "5/0".
						int channel = dot.getRfChannel();
						ret = String.valueOf(dot.getSlot());
						if (dot.isRepeater() && channel != -1) {
							int config = (channel >> 9) & 1;
							ret = String.valueOf(dot.getSlot()) +
								'/' +
								String.valueOf(config);
						}
						if (ret != null) {
							ret = new NumericString((String)ret);
						}
					} break;
					case 12: ret = dot.getRepeaterIdStr(); break;
					case 13: {
						ret = dot.getChannelStr();
                            if (ret != null) {
                                ret = new NumericString((String)ret);
                            }
					} break;
                    case 14: ret = dot.getState(); break;
                    case 15: ret = dot.getColorCodeString(); break;
                }
				return ret;
			}
			
			public void setValueAt(Object value, int rowIndex, int columnIndex) {
				super.setValueAt(value,rowIndex,columnIndex);
			}
			
			public boolean isCellEditable(int row, int col) { return false; }

		};
		return this.formModel;
	}

	/**
	 * Showing the main window also opens the connect form, so a fresh start goes straight to
	 * connecting.
	 */
	public void realize() {
		super.realize();
		this.connectForm.realize();
	}

	private void saveToFlash() {
		SnpConnection conn = Application.getGuiApplication().getSnpConnection();
		new SaveController(frame, conn).execute();
		log.debug("saving to flash"); //$NON-NLS-1$
	}

	private void run() {
		SnpConnection conn = Application.getGuiApplication().getSnpConnection();
		new RunController(frame, conn).execute();
		log.debug("starting AP"); //$NON-NLS-1$
	}

	private void reboot() {
		SnpConnection conn = Application.getGuiApplication().getSnpConnection();
		new RebootController(frame, conn).execute();
		log.debug("rebooting AP"); //$NON-NLS-1$
	}

	/**
	 * Receives raw messages. While log mode is on, each one is appended to the SNC log; write
	 * failures are printed but not rethrown, so message handling continues.
	 */
	public void onMsg(SimpleMessage msg) {
        if (sncLogButton.getLogMode()) {
            try {
                sncLogWriter.write(msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

    public void updateMenus() {
        advancedModeMenuItem.setState(preference.isAdvanceMode());
    }

    /**
     * Central handler for data messages. Payload 0xd2 advances the firmware progress. Payload 1 is
     * a sync that refreshes the status bar and timing and rechecks slot conflicts. Any other
     * payload is treated as coming from one dot, which is created on first sight and then updated
     * according to its payload type.
     */
    public void onDataMsg(SnnDataMSG msg) {
		Date timestamp = msg.getTimestamp();
		int time = msg.getTime();
		byte[] data = msg.getData();
		// Bit 7 of the first SNP parameter means presence is reported only on events.
		boolean reportOnlyOnEvents = (systemModel.getSnpParameters()[0] & 0x80) != 0;

		// Stored before decoding, so even an undecodable message advances the time used for the
		// idle and staleness checks.
		currentApTime = timestamp;

		SnpMessage snp = SnpMessageSerializer.deserialize(data);
		if (snp == null) {
			log.debug("unable to decode snp msg"); //$NON-NLS-1$
			return;
		}
		short payload = snp.getPayloadType();
		log.trace(Messages.getString("MainForm.173") + payload); //$NON-NLS-1$

		//
		// deal with unknown ids here
        //

		if (payload == 0xd2) {
            // Each 0xd2 message advances the dot firmware progress by one step.
            dotFirmwareProgressDialog.incrementProgress();

		} else if (payload == 1) {

			String str = MessageFormat.format("{0,date,HH:mm:ss}", new Object[] {timestamp}); //$NON-NLS-1$
            clock.setText(str);
			// The choice pattern leaves the suffix empty for a count below 2 and appends
			// MainForm.17 from 2 up; 1 row renders without it and 5 rows with it.
			str = Messages.getString("MainForm.15") + //$NON-NLS-1$
				"{0,choice,1#|2#" + Messages.getString("MainForm.17") +  //$NON-NLS-1$ //$NON-NLS-2$
				"}: {0,number} "; //$NON-NLS-1$
			str = MessageFormat.format(str, new Object[] {
                new Integer(formModel.getRowCount())
            });
                        counter.setText(str);
                        
			if (apRfChannel != -1) {
				str = MessageFormat.format(Messages.getString("MainForm.16") + " {0,number}",
					                   new Object[] { new Integer (apRfChannel) });
				channelLabel.setText(str);
			}
			
            	// Shows the first color-code byte as two hex digits, or FF when the system model
            	// has no color code.
            	byte[] colorCodeBytes = systemModel.getColorCode();
            	String colorLabelText = Messages.getString("MainForm.190");//$NON-NLS-1$
            	if (null == colorCodeBytes)
            	    colorLabelText += "FF"; //$NON-NLS-1$
            	else
            	colorLabelText += PrintUtil.printf("%02X", systemModel.getColorCode()[0]); //$NON-NLS-1$
            	colorLabel.setText(colorLabelText);
				
				

            // sync received - decode info
            SnpSyncMSG sync = (SnpSyncMSG)snp;
			// Every payload 1 is cast to SnpSyncMSG, so the discover mode in each sync overrides
			// the button, discoverFlag and systemModel.
			discoverModeButton.setDiscoverMode(sync.isDiscoverMode());
            discoverFlag = sync.isDiscoverMode();
			systemModel.setDiscoverMode(sync.isDiscoverMode());

			byte flags = sync.getFlags();
			byte[] params = ((SnpSyncMSG.UnmanagedSyncData)sync.getSyncData()).getParameters();
			expectAck = (flags & SnpSyncMSG.FLAGS_EXPECT_ACKS) != 0;
			// Bits 4-6 of params[0] give a base index. With bit 4 of params[5] clear, the index is
			// shifted by 2: base 3 gives 5, TRANSMIT_INTERVALS[5] = 32, and transmitInterval
			// becomes 512. With that bit set, the index is 2 - base: base 1 gives 1, value 2, and
			// an interval of 32.
			int idx = (params[0] >> 4) & 0x07;
			if ((params[5] & 0x10) == 0) {
				idx += 2;
			} else {
				idx = 2 - idx; 
			}
			transmitInterval = 16 * TRANSMIT_INTERVALS[idx];
			// Bits 4-6 of params[3] select the watchdog; params[3] = 0x20 gives index 2 and 30
			// seconds.
			watchdogInterval = WATCHDOG_INTERVALS[(params[3] >> 4) & 7];
			syncReference = sync.getReference();

            // notify listeners of sync msg
			dotEventWork.fireDotEvent(new DotEvent(this, null, msg, snp));

			// Rechecks slot conflicts on every sync. Among non-repeaters, the first dot seen in a
			// slot is marked free, and any later dot in the same slot marks both itself and the
			// earlier one duplicated; repeaters never take part. Each dot's loss window also
			// advances once per sync.
			HashMap<Integer, Dot> timeSlotTable = new HashMap<Integer, Dot>();
            Iterator<Dot> it = dotTable.values().iterator();
            while (it.hasNext()) {
                Dot dot = it.next();
                int rowId = dot.getRowId();
                dot.incrementLossWindow();
				if (!dot.isRepeater()) {
					Dot other = timeSlotTable.get(dot.getSlot());
					if (other != null && !other.isRepeater()) {
                        other.setDuplicatedTimeSlot(true);
                        dot.setDuplicatedTimeSlot(true);
                    } else {
                        dot.setDuplicatedTimeSlot(false);
                    }
					timeSlotTable.put(dot.getSlot(), dot);
				}
			}

			// Repaints all rows so that idle times and colors follow the new sync time.
			TableModel model = table.getModel();
			((AbstractTableModel)model).fireTableDataChanged();
		} else {
			boolean isNew = false;
            // Every other payload is cast to SnpMessageSA for its source address, which is the key
            // of the dot.
            short sourceAddress = ((SnpMessageSA)snp).getHeader().getSourceAddress();
			Dot dot = dotTable.get(sourceAddress);
			if (dot == null) {
				isNew = true;
				// A new dot's row id is the current row count, so ids run 0, 1, 2 in arrival
				// order. A row of nulls is appended to the store to grow the row count, while the
				// cell values are read from the Dot.
				int i = formModel.getRowCount();
				dot = new Dot();
               dot.setRowId(i);
               dot.setId(sourceAddress);
				dotTable.put(sourceAddress, dot);
				dotTableByRowId.put(i, dot);
                ArrayList<Object> row = new ArrayList<Object>();
                for (int j=0; j<descriptors.length; j++) {
                    row.add(null);
                }
				formModel.getStore().add(row);
			}
			int rowId = dot.getRowId();
			// The slot is the message time in 64-unit steps plus syncReference * 512, modulo the
			// transmit interval. For time 6500, reference 2 and interval 512: 6500 / 64 = 101,
			// plus 1024 gives 1125, and 1125 % 512 = 101. The low six bits, 6500 & 63 = 36, are
			// kept as the accuracy.
			int slot = (time / 64 + syncReference * 512) % transmitInterval;
			log.debug("time = " + time + "; interval = " + transmitInterval + "; slot = " + slot + "; ref = " + syncReference); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			int accuracy = time & 0x3F;
			
			dot.setTimestamp(timestamp);
			dot.setMilliSecond(new Millisecond());
			dot.setSlot(slot);
			// Raw RSSI is shifted by -45, and LQI keeps its low seven bits minus 11; for example,
			// raw LQI 0x8F gives 15 - 11 = 4.
			dot.setRssi(msg.getRssi()-45);
			dot.setLqi((msg.getLqi() & 0x7F) - 11);
			dot.setAccuracy(accuracy);
            dot.setPayload(payload);

			// Payloads 0x64, 0x67 and 0x69 update only the common fields above and are passed to
			// listeners as DotEvents.
			if (payload == 0x64) {
				dotEventWork.fireDotEvent(new DotEvent(this, dot, msg, snp));
				
			} else if(payload == 0x65 || 
					(payload >= 0x70 && payload <= 0x7F)) { // mode b
				SnpModeBMSG modeb = (SnpModeBMSG) snp;

				ArrayList<Short> events = new ArrayList<Short>();
				for (short e : modeb.getEvents()) {
					events.add(events.size(), e);
				}

				// Events before the first entry equal to the stored last event are new. They are
				// applied from the highest index down to 0, so index 0 ends as the last event. For
				// events [E3, E2, E1] with last event E1, the search stops at 2, then E2 and E3
				// are applied. If the last event is absent, all entries are applied; if it is at
				// index 0, none are. The Short is unboxed, so != compares values.
				short lastEvent = dot.getLastEvent();
				int n;
				for (n = 0; 
					n < events.size() && events.get(n) != lastEvent;
					n++
				) {}
				n--;
				for (; n >= 0; n--) {
					short event = (events.get(n)).shortValue();
					if (reportOnlyOnEvents) dot.setPresent(false);
					// Bit 15 of each event sets presence, so the last applied event decides it.
					dot.setPresent((event & 0x8000) != 0);
					dot.setLastEvent(event);
				}
                // notify listeners of mode message
				dotEventWork.fireDotEvent(new DotEvent(this, dot, msg, snp));
			} else if(payload == 0x66) { // mode c
				SnpModeCMSG modec = (SnpModeCMSG) snp;

				ArrayList<Short> events = new ArrayList<Short>();
				for (short e : modec.getEvents()) {
					events.add(events.size(), e);
				}

				// Walks all events from last to first. Only events with bits 14-15 clear change
				// presence, with bit 9 meaning present, so the lowest-indexed such event wins.
				for (int n = events.size() - 1; n >= 0; n--) {
					short event = events.get(n);
					if ((event & 0xC000) == 0) {
						if ((event & 0x0200) != 0) {
							dot.setPresent(true);
						} else {
							dot.setPresent(false);
						}
					}
				}
				// A peak Y of -1 flags a mode c error, which raises the status column to 1.
				if (modec.getPeakDataY() == -1) {
					dot.setModeCerror(true);
				} else {
					dot.setModeCerror(false);
				}
				// A time whose low 15 bits are all ones overrides the events, with bit 15 giving
				// presence.
				if ((modec.getTime() & 0x7FFF) == 0x7FFF) {
					if ((modec.getTime() & 0x8000) != 0) {
						dot.setPresent(true);
					} else {
						dot.setPresent(false);
					}
				}

			} else if (payload == 0x67) {
				dotEventWork.fireDotEvent(new DotEvent(this, dot, msg, snp));
			} else if(payload == 0x68) { // mode e
				SnpModeEMSG modeEMSG = (SnpModeEMSG)snp;
				dot.setVersion(modeEMSG.getVersion());
                dot.setHwVersion(modeEMSG.getHwVersion());
				dot.setConfigId(modeEMSG.getConfigId());
				dot.setBattery(modeEMSG.getBatteryVoltage());
				dot.setRepeaterId(modeEMSG.getRepeaterId());
				dot.setRfChannel((short)modeEMSG.getChannel());
                // Marks the dot's discover-type data as fresh, which stops the renderers from
                // graying those columns.
                dot.setLastDiscoverTimestamp(currentApTime);
			} else if(payload == 2) { // discover
                SnpDiscoverMSG discoverMSG = (SnpDiscoverMSG)snp;
				dot.setVersion(discoverMSG.getSwVersion());
				dot.setHwVersion(discoverMSG.getHwVersion());
                dot.setConfigId(discoverMSG.getConfigId());
				dot.setBattery(discoverMSG.getBatteryVoltage());
				dot.setRepeaterId(discoverMSG.getRepeaterId());
				dot.setRfChannel(discoverMSG.getChannel());
				// The application from the discover message replaces the payload set above, so the
				// columns keyed on payload reflect it.
				dot.setPayload(discoverMSG.getApplication());
				dot.setState(discoverMSG.getState());
				dot.setColorCode(discoverMSG.getColorCode());
            	dot.setColorCodeEnabled(discoverMSG.isColorCodeEnabled());

				// factory id is only taken from version 62 on
 				if (dot.getVersion() >= 62) {
					dot.setFactoryId(discoverMSG.getFactoryId());
                    } else {                  
					dot.setFactoryId(null);
                    }
				
				
                // For dots in the 0xd3 application, the discover state doubles as the download
                // count.
                if (dot.getPayload() == 0xd3) {
                    dot.setDownloadCount(discoverMSG.getState());
                }
            
				// Dots reporting the 0xc8 application lose their cached factory id, while other
				// dots store the latest one. Byte arrays compare by reference, so each newly
				// decoded array replaces the stored one.
				if (dot.getPayload() != 0xc8) {
				    if(!dotFactoryIds.containsKey(dot.getId())) {
				        dotFactoryIds.put(dot.getId(),dot.getFactoryId());
				    }
				    else {
				        if(dot.getFactoryId()!= dotFactoryIds.get(dot.getId()))
				            dotFactoryIds.put(dot.getId(),dot.getFactoryId());
				    }
				}
				else {
				    if(dotFactoryIds.containsKey(dot.getId())) 
				        dotFactoryIds.remove(dot.getId());
				}
				
				// The hardware version and config id caches are written when an entry is missing
				// or when the new value differs from the stored one.
				if(!dotHwVersions.containsKey(dot.getId())) {
				    dotHwVersions.put(dot.getId(),dot.getHwVersion());
				}
				else {
				    if(dot.getHwVersion()!=dotHwVersions.get(dot.getId())) 
				        dotHwVersions.put(dot.getId(),dot.getHwVersion());
				}
				
				if(!dotConfigIds.containsKey(dot.getId())) {
				    dotConfigIds.put(dot.getId(),dot.getConfigId());
				}
				else {
				    if(dot.getConfigId()!=dotConfigIds.get(dot.getId())) 
				        dotConfigIds.put(dot.getId(),dot.getConfigId());
				}
	
				
                dot.setLastDiscoverTimestamp(currentApTime);
                // Each discover message is also handed to the scan form.
                scanForm.add(dot);
            } else if (payload == 0x69) {
                dotEventWork.fireDotEvent(new DotEvent(this,dot,msg,snp));
			} else if (payload == 0x6A) {
				// nothing to do for this payload
						
		    } else if(payload == 0x6B) { // mode h	
				SnpModeHMSG modeh = (SnpModeHMSG)snp;

				ArrayList<Short> events = new ArrayList<Short>();
				for (short e : modeh.getEvents()) {
					events.add(events.size(), e);
				}
	
				// Events are read in order. Top three bits 001 mean present, 010 mean absent and
				// other events are ignored, so the last matching event wins; 0x2005 sets present
				// and 0x4001 clears it.
				for (int n = 0; n < events.size(); n++) {
					short event = (events.get(n)).shortValue();
					if ((event & 0xE000) == 0x2000) {
					    dot.setPresent(true);
					} else
					if ((event & 0xE000) == 0x4000) {
					    dot.setPresent(false);
					}
				}

			} else if (payload == 0xc8) {
                // Periodic repeater messages refresh version, ids, battery and channel, and count
                // as fresh discover data.
                SnpPeriodicMSG periodic = (SnpPeriodicMSG)snp;
				dot.setVersion(periodic.getVersion());
				dot.setHwVersion(periodic.getHwVersion());
				dot.setConfigId(periodic.getConfigId());
				dot.setBattery(periodic.getBatteryVoltage());
                dot.setRfChannel(periodic.getChannel());
                dot.setLastDiscoverTimestamp(currentApTime);
			} else if (payload == 0xd3) {
				// Download periodic messages update the download count and ids and mark the
				// discover data fresh.
				SnpDownloadPeriodicMessage dp = (SnpDownloadPeriodicMessage)snp;
				dot.setDownloadCount(dp.getDownloadCount());
                dot.setHwVersion(dp.getHwVersion());
                dot.setConfigId(dp.getConfigId());
                dot.setLastDiscoverTimestamp(currentApTime);
            } else if (payload == 0x94) {
				SnpModeMRRangeMSG mr = (SnpModeMRRangeMSG)snp;

				ArrayList<Short> events = new ArrayList<Short>();
				for (short e : mr.getEvents()) {
					events.add(events.size(), e);
				}

				// Same new-event walk as mode b, but presence is set when any of bits 11-15 is on
				// (mask 0xf800).
				short lastEvent = dot.getLastEvent();
				int n;
				for (n = 0; 
					n < events.size() && events.get(n) != lastEvent;
					n++
				) {}
				n--;
				for (; n >= 0; n--) {
					short event = (events.get(n)).shortValue();
					if (reportOnlyOnEvents) dot.setPresent(false);
					dot.setPresent((event & 0xf800) != 0);
					dot.setLastEvent(event);
				}

			} 
			// Re-sorts only when a row was added, so the new dot takes its place in the current
			// sort order.
			if (isNew) {
				SortableTableModel model = (SortableTableModel)table.getModel();
				model.sort();
			} 
		}
	}

    /**
     * Returns the window to its unconnected state. It hides the sub-forms, disables all four
     * connection menus, marks the database models uninitialized and resets the labels. It then
     * empties every per-dot map and the store, repaints, and shows the connect form again.
     */
    public void onDisconnect(SnpConnection conn) {
		this.hideAll();
		this.systemMenu.setEnabled(false);
		this.configureMenu.setEnabled(false);
		this.controlMenu.setEnabled(false);
		this.toolMenu.setEnabled(false);
        
		this.versionExists = false;

		// reset db
		systemModel.setInitialized(false);
		dotTableDbModel.setInitialized(false);
		dotPairTableDbModel.setInitialized(false);

		// clear information panel
		((InformationPanel)systemForm.getInfoPanel()).reset();


		// reset name
		setName(Messages.getString("MainForm.179")); //$NON-NLS-1$

		clock.setText(Messages.getString("MainForm.180")); //$NON-NLS-1$
		counter.setText(""); //$NON-NLS-1$
		channelLabel.setText(""); //$NON-NLS-1$
		colorLabel.setText(""); //$NON-NLS-1$
		discoverModeButton.setDiscoverMode(null);

		// All dot maps and the store are emptied together, because row ids index the store.
		dotTable.clear();
		dotTableByRowId.clear();
		dotFactoryIds.clear();
        dotHwVersions.clear();
        dotConfigIds.clear();
		formModel.getStore().clear();

		if (configureForm != null) {
			configureForm.clear();
		}
        if (dotTableForm != null) {
            dotTableForm.clear();
        }        
        if (dotPairTableForm != null) {
            dotPairTableForm.clear();
        }
		((AbstractTableModel)table.getModel()).fireTableDataChanged();
		
		connectForm.setStatusText(""); //$NON-NLS-1$
		connectForm.realize();
		connectForm.disConnected();
        
	}

    /**
     * Prepares the window for a new connection. It resets the labels, refreshes the injected
     * forms, loads this access point's preferences, starts an IP-only background query and enables
     * the configure, command and tools menus.
     */
    public void onConnect() {
        setStatusText(""); //$NON-NLS-1$
        clock.setText(Messages.getString("MainForm.185")); //$NON-NLS-1$
        counter.setText(""); //$NON-NLS-1$
		discoverModeButton.setDiscoverMode(null);

        dotTableForm.refresh();
        dotPairTableForm.refresh();
		systemForm.refresh();
        cardTableForm.refresh();
        preferenceForm.refresh();
        
        Application app = Application.getGuiApplication();
        final SnpConnection conn = app.getSnpConnection();
        // load the preferences of this access point
        if (app.isConnected()) {
            String ap = app.getSnpConnection().getName();
            // Preference keys use the connection name with ':' replaced by '.', so "host:port"
            // becomes "host.port".
            ap = ap.replace(':', '.');
            preference.load(ap);
        }
        if (conn instanceof SnpIpConnection) {
                Runnable runner = new Runnable() {
                        public void run() {
    						// Runs on its own thread named cleanup. versionExists turns true as
    						// soon as version.cgi answers, and the "id: " and "version: " values
    						// are cut from the reply up to the next newline or the end. For "id:
    						// 42\nversion: 1.0", the id starts at 0 and ends 6 characters later,
    						// giving "42". The version starts at 7 and has no newline, so its end
    						// is 19 - 7 = 12, giving "1.0".
    						versionExists = false;
    						try {
                            SnpIpConnection ipconn = (SnpIpConnection)conn;
                            CgiClient cgi = new CgiClient(ipconn.getHost());
                            String response = 
                                cgi.send("/cgi-bin/version.cgi", "apeg", 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            versionExists = true;
                                
                            int indexStart = response.indexOf("id: "); //$NON-NLS-1$
                            int indexEnd = 
                                    response.substring(indexStart).indexOf('\n');
    						if (indexEnd < 0) {
    							indexEnd = response.length() - indexStart;
    						}
                            String apID = 
                                    response.substring(
                                            indexStart + 4, 
                                            indexStart + indexEnd);
                            ((InformationPanel)systemForm.getInfoPanel()).setApID(apID);
                            indexStart = response.indexOf("version: "); //$NON-NLS-1$
                            indexStart = response.indexOf("version: "); //$NON-NLS-1$
                            
                            indexEnd = 
                                    response.substring(indexStart).indexOf('\n');
    						if (indexEnd < 0) {
    							indexEnd = response.length() - indexStart;
    						}
                            String apVersion = 
                                    response.substring(
                                            indexStart + 9, 
                                            indexStart + indexEnd);
                            ((InformationPanel)systemForm.getInfoPanel()).setApVersion(apVersion);
    	               } catch (Exception e) {
    	                   System.err.println(e);
    	               }
    				
    				// clean up outdated files on ap
    				if (versionExists == false) {
    					try {
    						SnpIpConnection ipconn = (SnpIpConnection)conn;
    						CgiClient cgi = new CgiClient(ipconn.getHost());
    						cgi.send("/cgi-bin/cleanup.cgi", "apeg", 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    						versionExists = true;
    						((InformationPanel)systemForm.getInfoPanel()).setApID("-1"); //$NON-NLS-1$
    					} catch (Exception e) {}
    				}
    			}
    		};
    		Thread t = new Thread(runner);
			t.setName("cleanup"); //$NON-NLS-1$
    		t.start();
        }
        
        // The system menu is not enabled here; that is left to enableSystemMenu.
        configureMenu.setEnabled(true);
        controlMenu.setEnabled(true);
		toolMenu.setEnabled(true);
               
    }

    /**
     * Returns the folder for the current access point under the preference home, named after the
     * connection with ':' replaced by '.', and creates it if it is missing. The cast means it
     * works only on IP connections.
     */
    private String getAccessPointDir() {
        Application app = Application.getGuiApplication();
        SnpIpConnection conn = (SnpIpConnection)app.getSnpConnection();
        String name = conn.getName();
        name = name.replace(':', '.');
        String dir = preference.getHome() + "/" + name; //$NON-NLS-1$
        File d = new File(dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        return dir;
    }

	/**
	 * Converts a view row to the model row through the sort order, then looks up the dot by row
	 * id. A negative sorted index is logged and gives null.
	 */
	public Dot getDotFromHashTable(int row) {
		SortableTableModel model = (SortableTableModel)table.getModel();
		row = model.getSortedIndex(row);
		if (row < 0) {
			log.error("bad row"); //$NON-NLS-1$
			return null;
		}
		Dot dot = dotTableByRowId.get(row);
		return dot;
	}

    public boolean isSuperUser() {
		return superUser;
	}
	
	public void setSuperUser(boolean superUser) {
		this.superUser = superUser;
	}
	
	/**
	 * Reads the store through dotTableForm's model, so that form must have been injected.
	 */
	public ArrayList<ArrayList> getDotTableStore() {
		return ((TableFormModel)dotTableForm.getTableModel()).getStore();
	}

    public ArrayList<ArrayList> getDotPairTableStore() {
    	return ((TableFormModel)dotPairTableForm.getTableModel()).getStore();
    }


	public DotEventWork getDotEventWork() {
		return dotEventWork;
	}

	public void setDotEventWork(DotEventWork dotEventWork) {
		this.dotEventWork = dotEventWork;
	}

	/**
	 * Returns the map itself, so callers see, and can change, the live dot state.
	 */
	public HashMap<Short, Dot> getDotTable() {
		return dotTable;
	}

	public int getApRfChannel() {
		return apRfChannel;
	}

	public void setApRfChannel(int apRfChannel) {
		this.apRfChannel = apRfChannel;
	}

	public DotGraphChartForm getGraphChartForm() {
		return graphChartForm;
	}

	public ConnectForm getConnectForm() {
		return connectForm;
	}
	
    private Singleton singleton = Singleton.INSTANCE;
    /**
     * Stores the host both here and in the shared Singleton instance.
     */
    public void setCurrentIpHost(String host) {
    	singleton.setCurrentIpHost(host);
        currentIpHost = host;
    }

    public String getCurrentIpHost() {
    	return currentIpHost;
    }

	private boolean connectionIsIP = false;
	public boolean isConnectionIP() {
		return connectionIsIP;
	}

	public void setConnectionIsIP(boolean isConnectionIP) {
		connectionIsIP = isConnectionIP;
	}

    private int currentPort = 0;
    private SnpIpConnection snpIpConnection;
    
    public void setCurrentPort(int port) {
    	currentPort = port;
        log.debug("current port " + currentPort); //$NON-NLS-1$
    }

    public int getCurrentPort() {
		log.debug("return current port " + currentPort); //$NON-NLS-1$
        return currentPort;
    }

    /**
     * Casts to SnpIpConnection, so only IP connections can be stored here.
     */
    public void setSnpIpConnection(SnpConnection connection) {
    	snpIpConnection = (SnpIpConnection) connection;
    }

    public SnpIpConnection getSnpIpConnection() {
		return snpIpConnection;
	}

    /**
     * Runs the time slot assignment controller over all known dots with the injected calculator.
     * Reached from the menu listener and the key sequence set up in initialize.
     */
    public void assignTimeSlots() {
		SnpConnection conn = Application.getGuiApplication().getSnpConnection();
		BasicController controller = new TimeSlotAssignController(frame, conn, dotTable, timeSlotCalculator);
		controller.execute();
	}

	public int getSyncReference() {
		return syncReference;
	}

	/**
	 * Runs initialize, so every setter-injected collaborator must be in place before this is
	 * called.
	 */
	public void afterPropertiesSet() throws Exception {
		initialize();
	}

	public DotTableForm getDotTableForm() {
		return dotTableForm;
	}

	public void setDotTableForm(DotTableForm dotTableForm) {
		this.dotTableForm = dotTableForm;
	}

	public PreferenceForm getPreferenceForm() {
		return preferenceForm;
	}

	public void setPreferenceForm(PreferenceForm preferenceForm) {
		this.preferenceForm = preferenceForm;
	}

	public SystemForm getSystemForm() {
		return systemForm;
	}

	public void setSystemForm(SystemForm systemForm) {
		this.systemForm = systemForm;
	}

	public SystemModel getSystemModel() {
		return systemModel;
	}

	public void setSystemModel(SystemModel systemModel) {
		this.systemModel = systemModel;
	}

	public DotPairTableForm getDotPairTableForm() {
		return dotPairTableForm;
	}

	public void setDotPairTableForm(DotPairTableForm dotPairTableForm) {
		this.dotPairTableForm = dotPairTableForm;
	}

	public void setGraphChartForm(DotGraphChartForm graphChartForm) {
		this.graphChartForm = graphChartForm;
	}

	public void setDotTable(HashMap<Short, Dot> dotTable) {
		this.dotTable = dotTable;
	}

	public SensorForm getSensorForm() {
		return sensorForm;
	}

	public boolean getDiscoverFlag() {
		return discoverFlag;
	}

	public void setDiscoverFlag(boolean discoverFlag) {
		this.discoverFlag = discoverFlag;
	}

	public DiscoverModeButton getDiscoverModeButton() {
		return discoverModeButton;
	}

	public void setSensorForm(SensorForm sensorForm) {
		this.sensorForm = sensorForm;
	}

	public void setScanForm(ScanForm scanForm) {
		this.scanForm = scanForm;
	}

	public void setSetSensorIdForm(SetSensorIdForm sensorIdForm) {
		this.setSensorIdForm = sensorIdForm;
	}

	public DotTableDbModel getDotTableDbModel() {
		return dotTableDbModel;
	}

	public void setDotTableDbModel(DotTableDbModel dotTableDbModel) {
		this.dotTableDbModel = dotTableDbModel;
	}

	public DotPairTableDbModel getDotPairTableDbModel() {
		return dotPairTableDbModel;
	}

	public void setDotPairTableDbModel(DotPairTableDbModel dotPairTableDbModel) {
		this.dotPairTableDbModel = dotPairTableDbModel;
	}

	public RepeaterForm getRepeaterForm() {
		return repeaterForm;
	}

	public void setRepeaterForm(RepeaterForm repeaterForm) {
		this.repeaterForm = repeaterForm;
	}

	public ConfigureForm getConfigureForm() {
		return configureForm;
	}

	public void setConfigureForm(ConfigureForm configureForm) {
		this.configureForm = configureForm;
	}

	public TimeSlotCalculator getTimeSlotCalculator() {
		return timeSlotCalculator;
	}

	public void setTimeSlotCalculator(TimeSlotCalculator timeSlotCalculator) {
		this.timeSlotCalculator = timeSlotCalculator;
	}
    
    public boolean isVersionExists()
    {
        return this.versionExists;
    }

    /**
     * The only method here that enables the system menu; onDisconnect disables it again.
     */
    public void enableSystemMenu(boolean enable)
    {
        this.systemMenu.setEnabled(enable);
    }
    
    public boolean systemMenuIsEnabled() {
        return this.systemMenu.isEnabled();
    }

	public DotFirmwareProgressDialog getDotFirmwareProgressDialog() {
		return dotFirmwareProgressDialog;
	}

	public int getBroadcastHwVersion()
    {
        return broadcastHwVersion;
    }
    
	public void setBroadcastHwVersion(int hwVersion)
	{
	    this.broadcastHwVersion = hwVersion;
	}
	
	public int getBroadcastConfigId()
	{
		return broadcastConfigId;
	}
	
	public void setBroadcastConfigId(int hwConfigId)
	{
		this.broadcastConfigId = hwConfigId;
	}
	

    
    public int getBroadcastSwVersion()
    {
        return broadcastSwVersion;
    }
    
    public void setBroadcastSwVersion(int dotSwVersion)
    {
        this.broadcastSwVersion = dotSwVersion;
    }

	public ScanForm getScanForm() {
		return scanForm;
	}

	public SetSensorIdForm getSetSensorIdForm() {
		return setSensorIdForm;
	}

    public CardTableForm getCardTableForm()
    {
        return cardTableForm;
    }

	/**
	 * Returns the cache maps themselves, which are cleared on disconnect.
	 */
	public HashMap<Short, byte[]> getDotFactoryIds() {
		return dotFactoryIds;
	}

	public HashMap<Short, Integer> getDotHwVersions() {
		return dotHwVersions;
	}

	public HashMap<Short, Integer> getDotConfigIds() {
		return dotConfigIds;
	}

	/**
	 * Time of the most recent data message, the reference for the idle and staleness checks.
	 */
	public Date getCurrentApTime() {
		return currentApTime;
	}
    
    
}
