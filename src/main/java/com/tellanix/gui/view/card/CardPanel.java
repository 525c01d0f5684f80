/*
 * Builds the card configuration form and reports the user's choices to the owning CardForm. A
 * refresh button pulls rows from the card table form and shows each card id as a "shelf - slot"
 * entry on the source side of a dual list; radio groups and combo boxes hold the channel, enable,
 * pulse/presence, delay, holdover and watchdog settings. The owner reads these back through the
 * getters when its applyCommands runs, which the Apply button triggers; the clear and reset
 * buttons either reset the widgets here or delegate to the owner. The watchdog section's
 * visibility follows the application's advance mode at build time and setAdvancedMode afterwards.
 */
package com.tellanix.gui.view.card;

import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.DualListBox;
import com.tellanix.gui.basic.TableForm;
import com.tellanix.gui.global.Application;
import com.tellanix.gui.view.configure.DetailPanel;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

public class CardPanel
	extends	DetailPanel
	implements DocumentListener {
	private static final long serialVersionUID = -4929404173127185826L;
	
	/**
	 * Delay extension modes; the selected index (0 to 3) also decides which of the TIMES lists
	 * fills timeVal.
	 */
	private	static final String[] MODES = {
		Messages.getString("CardPanel.0"), //$NON-NLS-1$	
		Messages.getString("CardPanel.1"), //$NON-NLS-1$	
		Messages.getString("CardPanel.2"), //$NON-NLS-1$	
		Messages.getString("CardPanel.3")	 //$NON-NLS-1$
	};
	
	/**
	 * Time choices used by timeVal when the delay extension index is 0, 2 or none; like TIMES2 to
	 * TIMES4 it has 16 entries, so the reported index is 0 to 15.
	 */
	private static final	String[] TIMES1	= {
		Messages.getString("CardPanel.4"), // $NON-NLS-1$	 //$NON-NLS-1$
		Messages.getString("CardPanel.5"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.6"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.7"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.8"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.9"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.10"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.11"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.12"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.13"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.14"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.15"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.16"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.17"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.18"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.19")//$NON-NLS-1$ 
	};	
		
	/**
	 * Time choices loaded into timeVal when delay extension index 1 is selected.
	 */
	private static final	String[] TIMES2	= {
		Messages.getString("CardPanel.20"), // $NON-NLS-1$	 //$NON-NLS-1$
		Messages.getString("CardPanel.21"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.22"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.23"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.24"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.25"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.26"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.27"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.28"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.29"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.30"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.31"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.32"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.33"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.34"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.35"),//$NON-NLS-1$ 
	};
		
	/**
	 * Time choices loaded into timeVal when delay extension index 3 is selected.
	 */
	private static final	String[] TIMES3	= {
		Messages.getString("CardPanel.36"), // $NON-NLS-1$	 //$NON-NLS-1$
		Messages.getString("CardPanel.37"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.38"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.39"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.40"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.41"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.42"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.43"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.44"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.45"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.46"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.47"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.48"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.49"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.50"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.51"),//$NON-NLS-1$ 
	};	
	
	/**
	 * Choices for the channel holdover combo; its list never changes, unlike timeVal's.
	 */
	private static final	String[] TIMES4	= {
		Messages.getString("CardPanel.52"), // $NON-NLS-1$	 //$NON-NLS-1$
		Messages.getString("CardPanel.53"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.54"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.55"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.56"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.57"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.58"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.59"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.60"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.61"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.62"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.63"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.64"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.65"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.66"),//$NON-NLS-1$ 
		Messages.getString("CardPanel.67"),//$NON-NLS-1$ 
	};	
	
	/**
	 * Two watchdog fail mode choices, reported by index 0 or 1 through
	 * getWatchdogFailModeSelection.
	 */
	private static final String[] WATCHDOGFAILMODES = {
		Messages.getString("CardPanel.68"),
		Messages.getString("CardPanel.69")
	};

	/**
	 * Channel choices; in bg1 only one of ch1 to ch4 (or the hidden noneSelected1) can be selected
	 * at a time.
	 */
	private	JRadioButton ch1 = new JRadioButton();
	private	JRadioButton ch2 = new JRadioButton();
	private	JRadioButton ch3 = new JRadioButton();
	private	JRadioButton ch4 = new JRadioButton();
	private	JRadioButton enable = new JRadioButton();
	private	JRadioButton disable = new JRadioButton();
	private	JRadioButton pulse = new JRadioButton();
	private	JRadioButton presence = new JRadioButton();

	/**
	 * Groups for channels (bg1), enable/disable (bg2) and pulse/presence (bg3); each also holds a
	 * hidden button so clearForm can leave every visible choice unselected.
	 */
	private	ButtonGroup	bg1	= new ButtonGroup();
	private	ButtonGroup	bg2	= new ButtonGroup();
	private	ButtonGroup	bg3	= new ButtonGroup();

	// hidden buttons, selected to clear the selection of their group
	private	JRadioButton noneSelected1 = new JRadioButton();
	private	JRadioButton noneSelected2 = new JRadioButton();
	private JRadioButton noneSelected3 = new JRadioButton();

	/**
	 * Starts with TIMES1; its model is replaced whenever delayExtension.setSelectedIndex runs, so
	 * its index must be read together with the delay mode.
	 */
	private JComboBox 	timeVal = new JComboBox(CardPanel.TIMES1);
	/**
	 * Cards offered on the source side; the ones the user moves to the destination side are what
	 * selectedCardListIterator returns.
	 */
	private	DualListBox	cardDualList = new DualListBox();
	/**
	 * Read only once in initialize; changing it later through setVisibleRowCount does not resize
	 * the list already built.
	 */
	private	int		visibleRowCount	= 4;
	/**
	 * Receives the apply and reset requests from this panel's buttons.
	 */
	private	CardForm	owner;

	/**
	 * Overrides setSelectedIndex so that calls through it also swap the time list: index 1 gives
	 * TIMES2, index 3 gives TIMES3, and 0, 2 or -1 fall back to TIMES1.
	 */
	private	JComboBox	delayExtension = new JComboBox(CardPanel.MODES)	{
		public void setSelectedIndex(int anIndex)	{
			super.setSelectedIndex(anIndex);
			String[]	selections = CardPanel.TIMES1;
			switch(anIndex)	{
				case 1:	selections = CardPanel.TIMES2;
						break;
				case 3:	selections = CardPanel.TIMES3;
						break;
			}
			// A fresh model is installed even when the list is unchanged, so any prior timeVal
			// choice is lost and the first entry of the new list becomes selected. For example,
			// choosing index 1 then index 1 again still resets timeVal to TIMES2's first item.
			timeVal.setModel(new DefaultComboBoxModel(selections));
		}
	};
	
	private	JComboBox	ChHoldoverVal	= new	JComboBox(CardPanel.TIMES4);
	/**
	 * Lives in WatchdogFailModePanel, which may be hidden, so its index is still readable when the
	 * user cannot see it.
	 */
	private JComboBox WatchdogFailMode = new JComboBox(CardPanel.WATCHDOGFAILMODES);
	private JPanel    WatchdogFailModePanel;
	
	/**
	 * Stores the owner before building the widgets; the button listeners reach the owner only when
	 * clicked.
	 */
	public CardPanel(Properties props, CardForm owner) {
		super(props);
		this.owner = owner;
		initialize();
	}
	
	/**
	 * @see com.tellanix.gui.view.configure.DetailPanel#initialize()
	 */
	public void initialize() {
		// Reloads the card list and also empties the destination side, discarding the user's
		// current card picks.
		final JButton	refreshCardListButton = new	JButton(Messages.getString("CardPanel.70")); //$NON-NLS-1$
		refreshCardListButton.addActionListener(new	ActionListener() {
			public void actionPerformed(ActionEvent e)  {
				refreshCardList(true);
			}
		});

		// INSTRUMENT GUI
		
		GridBagConstraints c = new	GridBagConstraints();
		// Row counter: each section below takes the next grid row, so the order of the blocks is
		// the on-screen order from top to bottom.
		int	y =	0;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth	= 1;
		c.gridheight = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.ipadx	= 0;	// Take what's needed
		
		
		c.gridx	= 0;
		c.gridy	= y++;
		c.insets = new	Insets(0, 0, 0, 0);
		JPanel	p =	new	JPanel();	
		p.setLayout(new	GridBagLayout());
		p.add(refreshCardListButton);
		this.add(p,	c);
		
		c.gridx	= 0;
		c.gridy	= y++;
		p =	new	JPanel();
		assert cardDualList != null;
		cardDualList.setVisibleRowCount(visibleRowCount);
		p.add(cardDualList);
		this.add(p,	c);
		
		// The shared constraints keep these 0.5 weights for every later row, because c is reused
		// rather than reset.
		c.weightx =	0.5;
		c.weighty =	0.5;
		c.ipadx	= 0;	// Take what's needed
		c.gridx	= 0;
		c.gridx	= 0;
		c.gridy	= y++;
		c.insets = new	Insets(0, 0, 0, 0);
		p =	new	JPanel();
		p.setBorder(new	TitledBorder(new LineBorder(Color.gray,	1),	Messages.getString("CardPanel.71"))); //$NON-NLS-1$
		// Each radio button gets a tooltip and its caption is a separate JLabel added right after
		// it, so panel order pairs button and label.
		ch1.setToolTipText(Messages.getString("CardPanel.72")); //$NON-NLS-1$
		p.add(ch1);
		JLabel	l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.73")); //$NON-NLS-1$
		p.add(l);
		ch2.setToolTipText(Messages.getString("CardPanel.74")); //$NON-NLS-1$
		p.add(ch2);
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.75")); //$NON-NLS-1$
		p.add(l);
		ch3.setToolTipText(Messages.getString("CardPanel.76")); //$NON-NLS-1$
		p.add(ch3);
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.77")); //$NON-NLS-1$
		p.add(l);
		ch4.setToolTipText(Messages.getString("CardPanel.78")); //$NON-NLS-1$
		p.add(ch4);
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.79")); //$NON-NLS-1$
		p.add(l);
		bg1.add(ch1);
		bg1.add(ch2);
		bg1.add(ch3);
		bg1.add(ch4);
		// The hidden member lets clearForm deselect all four channels, since a group keeps one
		// button selected once any has been chosen.
		bg1.add(noneSelected1);
		noneSelected1.setVisible(false);
		this.add(p,	c);

		c.gridx	= 0;
		c.gridy	= y++;
		c.insets = new	Insets(0, 0, 0, 0);
		p =	new	JPanel();
		p.setBorder(new	TitledBorder(new LineBorder(Color.gray,	1),	Messages.getString("CardPanel.80"))); //$NON-NLS-1$
		bg2.add(enable);
		bg2.add(disable);
		bg2.add(noneSelected2);
		noneSelected2.setVisible(false);
		enable.setToolTipText(Messages.getString("CardPanel.81")); //$NON-NLS-1$
		p.add(enable);
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.82")); //$NON-NLS-1$
		p.add(l);
		disable.setToolTipText(Messages.getString("CardPanel.83")); //$NON-NLS-1$
		p.add(disable);
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.84")); //$NON-NLS-1$
		p.add(l);
		this.add(p,	c);
		
		c.gridx	= 0;
		c.gridy	= y++;
		c.insets = new	Insets(0, 0, 0, 0);
		p =	new	JPanel();
		p.setBorder(new	TitledBorder(new LineBorder(Color.gray,	1),	Messages.getString("CardPanel.85"))); //$NON-NLS-1$
		bg3.add(pulse);
		bg3.add(presence);
		bg3.add(noneSelected3);
		noneSelected3.setVisible(false);
		pulse.setToolTipText(Messages.getString("CardPanel.86")); //$NON-NLS-1$
		p.add(pulse);
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.87")); //$NON-NLS-1$
		p.add(l);
		presence.setToolTipText(Messages.getString("CardPanel.88")); //$NON-NLS-1$
		p.add(presence);
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.89")); //$NON-NLS-1$
		p.add(l);
		this.add(p,	c);
		
		c.gridx	= 0;
		c.gridy	= y++;
		c.insets = new	Insets(0, 0, 0, 0);
		p =	new	JPanel();
		p.setBorder(new	TitledBorder(new LineBorder(Color.gray,	1),	Messages.getString("CardPanel.90"))); //$NON-NLS-1$
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.91")); //$NON-NLS-1$
		p.add(l);
		// delayExtension is placed before timeVal because its selection decides which list timeVal
		// offers.
		JComponent c1 = delayExtension;
		p.add(c1);
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.92")); //$NON-NLS-1$
		p.add(l);
		JComponent c2 = timeVal;
		p.add(c2);
		this.add(p,	c);

		c.gridx	= 0;
		c.gridy	= y++;
		c.insets = new	Insets(0, 0, 0, 0);
		p =	new	JPanel();
		p.setBorder(new	TitledBorder(new LineBorder(Color.gray,	1),	Messages.getString("CardPanel.93"))); //$NON-NLS-1$
		l =	new	JLabel();
		l.setText(Messages.getString("CardPanel.94")); //$NON-NLS-1$
		p.add(l);
		JComponent c3 = ChHoldoverVal;
		p.add(c3);
		this.add(p,	c);
		
		Application app = Application.getGuiApplication();

		// gridx and insets are not set here; they carry over from the previous row as 0 and zero
		// insets.
		c.gridy = y++;
		WatchdogFailModePanel = new JPanel();
		WatchdogFailModePanel.setBorder(new TitledBorder(
				new LineBorder(Color.gray, 1), Messages.getString("CardPanel.95")));
		l = new JLabel();
		l.setText(Messages.getString("CardPanel.96")); //$NON-NLS-1$
		WatchdogFailModePanel.add(l);
		JComponent watchdogCriticalComponent = WatchdogFailMode;
		WatchdogFailModePanel.add(watchdogCriticalComponent);
		this.add(WatchdogFailModePanel, c);
		// Initial visibility only; setAdvancedMode changes it later without rebuilding the panel.
		if (!app.isAdvanceMode()) {
			WatchdogFailModePanel.setVisible(false);
		}
		else {
			WatchdogFailModePanel.setVisible(true);
		}
		
		c.gridy	= y++;
		JButton	applyButton	= new JButton(Messages.getString("CardPanel.97")); //$NON-NLS-1$
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)	{
				apply();
			}
		});
		p =	new	JPanel();
		p.add(applyButton);
		JButton	clearFormButton = new JButton(Messages.getString("CardPanel.98")); //$NON-NLS-1$
		clearFormButton.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e)	{
				clearForm();
			}
		});
		p.add(clearFormButton);
		this.add(p,	c);
		
		c.gridy	= y++;
		p =	new	JPanel();
		JButton	resetButton	= new JButton(Messages.getString("CardPanel.99")); //$NON-NLS-1$
		resetButton.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e)	{
				// Reset actions act through the owner; none of them touch this panel's widgets
				// directly.
				owner.resetCards();
			}
		});
		p.add(resetButton);
		JButton	resetCFButton	= new JButton(Messages.getString("CardPanel.100")); //$NON-NLS-1$
		resetCFButton.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e)	{
				owner.resetCFCount();
			}
		});
		p.add(resetCFButton);
		JButton resetDefaultsButton	= new JButton(Messages.getString("CardPanel.101")); //$NON-NLS-1$
		resetDefaultsButton.addActionListener(new ActionListener()	{
			public void actionPerformed(ActionEvent e)	{
				owner.resetDefaults();
			}
		});
		p.add(resetDefaultsButton);
		this.add(p,	c);
	}
	
	/**
	 * Gathering the form values is left to the owner, which reads them through this panel's
	 * getters.
	 */
	private void apply()	{
		owner.applyCommands();
	}
	
	/**
	 * @return	the	visibleRowCount
	 */
	public int getVisibleRowCount()	{
		return visibleRowCount;
	}
	
	/**
	 * @param visibleRowCount	the	visibleRowCount	to set
	 */
	public void setVisibleRowCount(int visibleRowCount)	{
		// Only the stored number changes; cardDualList was sized once in initialize and is not
		// updated here.
		this.visibleRowCount = visibleRowCount;
		assert cardDualList != null;
	}
	
	/**
	 * Rebuilds the source list from the card table form's rows; when that form or its model is
	 * null, nothing changes. The source side is always cleared, the destination side only when
	 * clearDestination is true, so false keeps the user's picks.
	 */
	public void refreshCardList(boolean clearDestination)	{
		CardTableForm ctf = Application.getGuiApplication().getCardTableForm();
		if (ctf	!= null) {
			TableModel	tm = ctf.getTableModel();
			if (tm != null)	{
				// Each stored row is a list whose element 1 is the card id as a byte array; rows
				// with no id there are skipped.
				ArrayList store =((TableForm.TableFormModel)tm).getStore();
				ArrayList sList	= new ArrayList();
				cardDualList.clearSourceListModel();
				if (clearDestination)
					cardDualList.clearDestinationListModel();
				for	(Iterator iterator = store.iterator(); iterator.hasNext();)	{
					List l = (ArrayList)	iterator.next();
					Object o = l.get(1);
					if (o == null)
						continue;
					byte[] id =	(byte[])o;
					// Rows whose upper-case hex id is already present on the destination side are
					// left out of the source list.
					String s = new String(HexUtil.toHex(id)).toUpperCase();
					if (cardDualList.destinationContains(s))
						continue;
					// split the first byte into shelf and slot
					int	shelf =	(id[0] >> 4) &	0x003;
					int	slot = id[0] & 0x0f;
					String	s2 = shelf + " - " + slot; //$NON-NLS-1$
					sList.add(s2);
				}
				// The source list is only filled when at least one row produced an entry.
				if (sList.size() > 0) {
					Object[] sa = sList.toArray();
					cardDualList.addSourceElements(sa);
				}
			}
		}
	}

	/**
	 * @return the cardDualList
	 */
	public DualListBox getCardDualList() {
		return cardDualList;
	}

	/**
	 * Iterates the destination side of the dual list, i.e. the cards the user chose.
	 */
	public Iterator	selectedCardListIterator() {
		assert cardDualList	!= null;
		return cardDualList.destinationIterator();
	}
	
	/**
	 * Returns 1 only when "enable" is selected; "disable" and no choice both give 0, so a caller
	 * cannot tell them apart.
	 */
	public int getEnableSelection()	{
		int	ret	= 0;
		if (enable.isSelected())
			ret	= 1;
		return ret;
	}
	
	/**
	 * Returns 1 only when "presence" is selected; "pulse" and no choice both give 0.
	 */
	public int getPulsePresSelection()	{
		int	ret	= 0;
		if (presence.isSelected())
			ret	= 1;
		return ret;
	}
	
	/**
	 * Index into MODES, or -1 when nothing is selected.
	 */
	public int getDelayExtSelection()	{
		return delayExtension.getSelectedIndex();
	}
	
	/**
	 * The index refers to whichever TIMES list the current delay mode loaded, not always TIMES1.
	 */
	public int getTimeValSelection()	{
		return timeVal.getSelectedIndex();
	}
	
	public int getChHoldoverSelection()	{
		return ChHoldoverVal.getSelectedIndex();
	}
	
	public int getWatchdogFailModeSelection() {
		return WatchdogFailMode.getSelectedIndex();
	}
	
	public boolean isCh1Selected()	{
		return (ch1.isSelected());
	}
	
	public boolean isCh2Selected()	{
		return (ch2.isSelected());
	}
	
	public boolean isCh3Selected()	{
		return (ch3.isSelected());
	}
	
	public boolean isCh4Selected()	{
		return (ch4.isSelected());
	}
	
	/**
	 * Resets channels, enable and pulse choices and both delay combos; the holdover and watchdog
	 * combos keep their values.
	 */
	public void clearForm()	{
		ch1.setSelected(false);
		ch2.setSelected(false);
		ch3.setSelected(false);
		ch4.setSelected(false);
		// Selecting each hidden button is what actually clears its group.
		noneSelected1.setSelected(true);
		noneSelected2.setSelected(true);
		noneSelected3.setSelected(true);
		// Setting index 0 runs the override, which reloads TIMES1 into timeVal before timeVal is
		// reset below.
		if (delayExtension.getSelectedIndex() >	-1)
			delayExtension.setSelectedIndex(0);
		if (timeVal.getSelectedIndex() > -1)
			timeVal.setSelectedIndex(0);
	}

	@Override
	public boolean update() {
		return false;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
	}
	
	/**
	 * Shows or hides only the watchdog section; the combo keeps its selection either way.
	 */
	public void setAdvancedMode(boolean val) {
		WatchdogFailModePanel.setVisible(val);
	}
	
}
