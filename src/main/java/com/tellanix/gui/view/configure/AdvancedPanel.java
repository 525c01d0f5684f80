/*
 * Shares out a fixed total of 500000 in whole percentages among five drivers, each with a 0 to 100
 * slider and an automatic-allocation checkbox, and keeps those shares in size and auto-allocate
 * properties. refresh and selectiveRefresh load each driver from the properties. A driver's
 * controls are enabled only when the matching panel of the parent ConfigureForm reports it
 * activated. update turns the slider percentages back into sizes and writes them. After any manual
 * slider move, checkbox selection or refresh, stateChanged splits whatever percentage the manual
 * sliders leave over equally among the automatic sliders. It pairs each slider with its checkbox
 * through two maps keyed by the same five names, and the autoAssigning flag stops its own setValue
 * calls from re-entering it.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.util.Messages;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a subpanel of {@link com.tellanix.gui.view.configure.ConfigureForm ConfigureForm}.
 * Because of natural coupling with the UI, the field "pushEnabled" is also used to indicate whether or not
 * the checkbox for "Push" is actually enabled.  For example, if Push is currently not active, the checkbox
 * will not be enabled whereas if Push were active, the checkbox would be enabled.
 */
public class AdvancedPanel extends DetailPanel implements ChangeListener
{ 
	private static final Log log = LogFactory.getLog(AdvancedPanel.class);
	
	/**
	 * Size that a slider at 100 percent stands for: the refresh methods divide a stored size by it
	 * and update multiplies a percentage back, so 25 percent is written as 125000 and a stored
	 * 125000 reads back as 25.
	 */
	private static final int totalSpace = 500000;
	/**
	 * Static, so every AdvancedPanel instance shares it and uses whichever form was passed to the
	 * most recent constructor; the refresh methods and selectiveRefresh ask it for each driver
	 * panel's activation state.
	 */
	private static ConfigureForm configureForm;
	
	/**
	 * These five flags record each driver's activation state as of its last refresh method;
	 * selectiveRefresh compares them with the form to decide which drivers to reload, and update
	 * writes properties only for drivers whose flag is true.
	 */
	private boolean pushEnabled = false;		// The checkbox for Push is enabled
	private boolean pollEnabled = false;		// The checkbox for Poll is enabled
	private boolean pollTOSEnabled = false;		// The checkbox for PollTOS is enabled
	private boolean pollTCPEnabled = false;		// The checkbox for PollTCP is enabled
	private boolean marksmanEnabled = false;		// The checkbox for Marksman is enabled
	/**
	 * Set while stateChanged is pushing values into sliders; each such setValue notifies
	 * stateChanged again, and this flag makes those nested calls return at once instead of
	 * recalculating part way through.
	 */
	private boolean autoAssigning = false;
	/**
	 * A checked box marks its driver's share as automatic and goes with a disabled slider; a
	 * disabled box means the driver is inactive and takes no share at all.
	 */
	private JCheckBox autoAssignPushAlloc = new JCheckBox();
	private JCheckBox autoAssignPollAlloc = new JCheckBox();
	private JCheckBox autoAssignPollTOSAlloc = new JCheckBox();
	private JCheckBox autoAssignPollTCPAlloc = new JCheckBox();
	private JCheckBox autoAssignMarksmanAlloc = new JCheckBox();

	private JLabel pushAllocLabel = new JLabel(Messages.getString("ConfigureAdvancedPanel.0")); //$NON-NLS-1$
	/**
	 * Each slider holds a whole percentage of the total space, from 0 to 100, starting at 0.
	 */
	private JSlider pushAlloc = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
	private JLabel pollAllocLabel = new JLabel(Messages.getString("ConfigureAdvancedPanel.1")); //$NON-NLS-1$
	private JSlider pollAlloc = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
	private JLabel pollTOSAllocLabel = new JLabel(Messages.getString("ConfigureAdvancedPanel.2")); //$NON-NLS-1$
	private JSlider pollTOSAlloc = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
	private JLabel pollTCPAllocLabel = new JLabel(Messages.getString("ConfigureAdvancedPanel.3")); //$NON-NLS-1$
	private JSlider pollTCPAlloc = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
	private JLabel marksmanAllocLabel = new JLabel(Messages.getString("ConfigureAdvancedPanel.4")); //$NON-NLS-1$
	private JSlider marksmanAlloc = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
	/**
	 * Both maps must use the same keys: stateChanged walks the slider keys and fetches the
	 * checkbox with each key, so a slider without a matching checkbox would make that lookup
	 * return null and fail.
	 */
	private HashMap<String, JSlider> sliders = new HashMap<String, JSlider>();
	private HashMap<String, JCheckBox> checkboxes = new HashMap<String, JCheckBox>();
	
	/**
	 * Constructor takes a parent {@link com.tellanix.gui.view.configure.ConfigureForm ConfigureForm}
	 * as argument so that it can access the detail panels to join Check Boxes with appropriate sliders.
	 * 
	 * @param props
	 * @param parentForm   the ConfigureForm holding the detail panels
	 */
	public AdvancedPanel(Properties props, ConfigureForm parentForm)
	{ 
		// The superclass takes the properties, which the refresh methods and update then read and
		// write through the inherited properties field.
		super(props);

		// Must be assigned before any refresh method runs, because each of them dereferences it.
		configureForm = parentForm;
		// Configure the sliders
		pushAlloc.setMajorTickSpacing(10);		// Print out numbers every 10 units
		// Minor ticks every unit combined with snap-to-ticks keep each slider on a whole
		// percentage when released.
		pushAlloc.setMinorTickSpacing(1);
		pushAlloc.setPaintLabels(true);
		pushAlloc.setPaintTicks(true);
		pushAlloc.setSnapToTicks(true);
		
		pollAlloc.setMajorTickSpacing(10);		// Print out numbers every 10 units
		pollAlloc.setMinorTickSpacing(1);
		pollAlloc.setPaintLabels(true);
		pollAlloc.setPaintTicks(true);
		pollAlloc.setSnapToTicks(true);
		
		pollTOSAlloc.setMajorTickSpacing(10);		// Print out numbers every 10 units
		pollTOSAlloc.setMinorTickSpacing(1);
		pollTOSAlloc.setPaintLabels(true);
		pollTOSAlloc.setPaintTicks(true);
		pollTOSAlloc.setSnapToTicks(true);
		
		pollTCPAlloc.setMajorTickSpacing(10);		// Print out numbers every 10 units
		pollTCPAlloc.setMinorTickSpacing(1);
		pollTCPAlloc.setPaintLabels(true);
		pollTCPAlloc.setPaintTicks(true);
		pollTCPAlloc.setSnapToTicks(true);
		
		marksmanAlloc.setMajorTickSpacing(10);		// Print out numbers every 10 units
		marksmanAlloc.setMinorTickSpacing(1);
		marksmanAlloc.setPaintLabels(true);
		marksmanAlloc.setPaintTicks(true);
		marksmanAlloc.setSnapToTicks(true);
		
		sliders.put("push", pushAlloc);
		sliders.put("poll", pollAlloc);
		sliders.put("pollTOS", pollTOSAlloc);
		sliders.put("pollTCP", pollTCPAlloc);
		sliders.put("marksman", marksmanAlloc);
		
		checkboxes.put("push", autoAssignPushAlloc);
		checkboxes.put("poll", autoAssignPollAlloc);
		checkboxes.put("pollTOS", autoAssignPollTOSAlloc);
		checkboxes.put("pollTCP", autoAssignPollTCPAlloc);
		checkboxes.put("marksman", autoAssignMarksmanAlloc);
		
		// Runs last so the listeners it attaches see configured sliders and filled maps; nothing
		// is loaded here, so every slider shows 0 until refresh is called.
		initialize();
	}
	
	/**
	 * Rebalances the automatic sliders. It adds up the percentage held by the slider that fired
	 * plus every enabled (manual) slider, and counts as automatic each slider that is disabled
	 * while its checkbox is enabled. Each automatic slider then gets an equal share of what is
	 * left. Callers that only want a recalculation pass a new throwaway JSlider as source; it
	 * matches no map entry, so only the enabled sliders are summed.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		// Nested notifications from the setValue calls below end here.
		if ( autoAssigning )
		{
			return;
		}
		
		Object o = e.getSource();
		int autoSliders = 0;
		int totalAllocated = 0;
		int dividedAlloc = -1;
		// The HashMap's key order does not matter: the sum does not depend on it and every
		// automatic slider later receives the same value.
		for ( String s : sliders.keySet() )
		{
			// Identity comparison picks out the slider that fired; it is summed even when
			// disabled.
			if ( sliders.get(s) == (JSlider) o )
			{
				// Slider triggering the call
				totalAllocated += sliders.get(s).getValue();
			}
			else if ( sliders.get(s).isEnabled() )
			{
				// Enabled sliders
				totalAllocated += sliders.get(s).getValue();
			}
			else if ( checkboxes.get(s).isEnabled() )
			{
				// Disabled sliders
				autoSliders++;
			}
		}
		// With no automatic sliders dividedAlloc stays -1, and the next check replaces it with the
		// leftover, 100 - totalAllocated.
		if ( autoSliders != 0 )
		{
			// Example: manual push at 40 and poll at 30 with two automatic sliders gives (100 -
			// 70) / 2 = 15 each; integer division drops any remainder.
			dividedAlloc = (100 - totalAllocated) / autoSliders;
		}
		// A negative share means the manual sliders already exceed 100; it is then replaced by the
		// signed leftover, e.g. push 60 and poll 50 with two automatic sliders give (100 - 110) /
		// 2 = -5, replaced by -10.
		if ( dividedAlloc < 0 )
		{
			dividedAlloc = 100 - totalAllocated;
		}
		// The flag is raised before any setValue so the listener calls those trigger return at
		// once, and it is lowered again on both ways out of this block.
		synchronized( this ) {
			autoAssigning = true;
			// Over-allocation is undone by pulling the slider that fired back by the excess, so in
			// the example above push drops from 60 to 50; the automatic sliders keep their
			// previous values on this path.
			if ( dividedAlloc < 0 )
			{
				((JSlider) o).setValue(((JSlider) o).getValue() + dividedAlloc);
				autoAssigning = false;
				return;
			}
			// Update disabled buffers with automatic values
			for ( String s : sliders.keySet() )
			{
				// Only sliders that are disabled with an enabled checkbox are written; the firing
				// slider, manual sliders and inactive drivers (both controls disabled) are
				// skipped.
				if ( sliders.get(s) == (JSlider) o )
				{
					continue;
				}
				else  if ( sliders.get(s).isEnabled() )
				{
					continue;
				}
				else if ( checkboxes.get(s).isEnabled() )
				{
					// Every automatic slider gets the same share; with no automatic sliders and a
					// non-negative leftover this loop writes nothing.
					sliders.get(s).setValue(dividedAlloc);
				}
			}
			autoAssigning = false;
		}		
	}
	
	/**
	 * Creates the graphical components and populates the panel with controls.
	 * This subpanel contains:
	 * <ul>
	 *   <li>Sliders to adjust the buffer sizes used in each driver.
	 *       See {@link #refresh()}, {@link #update()}</li>
	 *   <li>A checkbox to set the space to be automatically allocated
	 *       from the remaining buffer size.</li>
	 * </ul>
	 */
	@Override
	public void initialize()
	{ 
		// labelInset is used for every label in column 0 and valueInset for every control in
		// column 1 of the rows below.
		Insets labelInset = new Insets(9, 3, 3, 30);
		Insets valueInset = new Insets(5, 5, 5, 5);
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;
		
		// Create a title containing elements of the sub panel
		JLabel label = new JLabel(Messages.getString("ConfigureAdvancedPanel.15")); //$NON-NLS-1$
		// Adding the title a second time below moves it, since Swing removes a component from its
		// current parent before adding it again, so only the second placement, spanning two
		// columns at row 0, takes effect.
		add(label, c);
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(17, 3, 3, 30);
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  				// Needs to span 2 columns
		
		// Of this block only gridwidth = 1 carries over into the rows below; every row sets the
		// other fields again before adding.
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(15, 5, 5, 5);
		c.ipadx = 0;
		c.ipady = 0;
		c.gridwidth = 1;
		// Each driver takes two rows: its slider beside its label, then its checkbox beside a new
		// label; this panel listens to the slider, so every move runs stateChanged.
		label = pushAllocLabel;
		pushAlloc.addChangeListener(this);
		JComponent text = pushAlloc;
		label.setToolTipText(Messages.getString("ConfigureAdvancedPanel.16")  //$NON-NLS-1$
				+ Messages.getString("ConfigureAdvancedPanel.17")); //$NON-NLS-1$
		
		c.gridx = 0;
		// gridy counts up from the title's row 0 and is incremented before every row, so rows
		// appear in code order: push, pollTCP, poll, pollTOS, marksman.
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		// Each control placed in column 1 is also appended to the inherited componentList.
		componentList.add(text);
		
		label = new JLabel(Messages.getString("ConfigureAdvancedPanel.18")); //$NON-NLS-1$
		// Selecting the box disables the slider, which makes it automatic for stateChanged, then
		// forces a recalculation with a throwaway source so this slider gets its share at once.
		// Deselecting re-enables the slider at whatever value it last held and does not
		// recalculate.
		ItemListener listener = new ItemListener()
		{ 
			@Override
			public void itemStateChanged(ItemEvent e)
			{ 
				if (e.getStateChange() == ItemEvent.SELECTED)
				{ 
					// The slider must be disabled before the recalculation, or stateChanged would
					// still count it as a manual slider.
					pushAlloc.setEnabled(false);
					stateChanged(new ChangeEvent(new JSlider()));					
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED)
				{ 
					pushAlloc.setEnabled(true);
				}
			}
		};
		autoAssignPushAlloc.addItemListener(listener);
		text = autoAssignPushAlloc;
		text.setToolTipText(Messages.getString("ConfigureAdvancedPanel.19")); //$NON-NLS-1$
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		componentList.add(text);
		
		// Same two-row pattern as push; each block's listener differs only in the slider it
		// switches.
		label = pollTCPAllocLabel;
		pollTCPAlloc.addChangeListener(this);
		text = pollTCPAlloc;
		label.setToolTipText(Messages.getString("ConfigureAdvancedPanel.20")  //$NON-NLS-1$
				+ Messages.getString("ConfigureAdvancedPanel.21")); //$NON-NLS-1$
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		componentList.add(text);
		
		label = new JLabel(Messages.getString("ConfigureAdvancedPanel.22")); //$NON-NLS-1$
		listener = new ItemListener()
		{ 
			@Override
			public void itemStateChanged(ItemEvent e)
			{ 
				if (e.getStateChange() == ItemEvent.SELECTED)
				{ 
					pollTCPAlloc.setEnabled(false);
					stateChanged(new ChangeEvent(new JSlider()));					
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED)
				{ 
					pollTCPAlloc.setEnabled(true);
				}
			}
		};
		autoAssignPollTCPAlloc.addItemListener(listener);
		text = autoAssignPollTCPAlloc;
		text.setToolTipText(Messages.getString("ConfigureAdvancedPanel.23")); //$NON-NLS-1$
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		componentList.add(text);
		
		label = pollAllocLabel;
		pollAlloc.addChangeListener(this);
		text = pollAlloc;
		label.setToolTipText(Messages.getString("ConfigureAdvancedPanel.24")  //$NON-NLS-1$
				+ Messages.getString("ConfigureAdvancedPanel.25")); //$NON-NLS-1$
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		componentList.add(text);
		
		label = new JLabel(Messages.getString("ConfigureAdvancedPanel.26")); //$NON-NLS-1$
		listener = new ItemListener()
		{ 
			@Override
			public void itemStateChanged(ItemEvent e)
			{ 
				if (e.getStateChange() == ItemEvent.SELECTED)
				{ 
					pollAlloc.setEnabled(false);
					stateChanged(new ChangeEvent(new JSlider()));					
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED)
				{ 
					pollAlloc.setEnabled(true);
				}
			}
		};
		autoAssignPollAlloc.addItemListener(listener);
		text = autoAssignPollAlloc;
		text.setToolTipText(Messages.getString("ConfigureAdvancedPanel.27")); //$NON-NLS-1$
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		componentList.add(text);
		
		label = pollTOSAllocLabel;
		pollTOSAlloc.addChangeListener(this);
		text = pollTOSAlloc;
		label.setToolTipText(Messages.getString("ConfigureAdvancedPanel.28")  //$NON-NLS-1$
				+ Messages.getString("ConfigureAdvancedPanel.29")); //$NON-NLS-1$
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		componentList.add(text);
		
		label = new JLabel(Messages.getString("ConfigureAdvancedPanel.30")); //$NON-NLS-1$
		listener = new ItemListener()
		{ 
			@Override
			public void itemStateChanged(ItemEvent e)
			{ 
				if (e.getStateChange() == ItemEvent.SELECTED)
				{ 
					pollTOSAlloc.setEnabled(false);
					stateChanged(new ChangeEvent(new JSlider()));					
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED)
				{ 
					pollTOSAlloc.setEnabled(true);
				}
			}
		};
		autoAssignPollTOSAlloc.addItemListener(listener);
		text = autoAssignPollTOSAlloc;
		text.setToolTipText(Messages.getString("ConfigureAdvancedPanel.31")); //$NON-NLS-1$
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		componentList.add(text);
		
		label = marksmanAllocLabel;
		marksmanAlloc.addChangeListener(this);
		text = marksmanAlloc;
		label.setToolTipText(Messages.getString("ConfigureAdvancedPanel.32")  //$NON-NLS-1$
				+ Messages.getString("ConfigureAdvancedPanel.33")); //$NON-NLS-1$
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		componentList.add(text);
		
		label = new JLabel(Messages.getString("ConfigureAdvancedPanel.34")); //$NON-NLS-1$
		listener = new ItemListener()
		{ 
			@Override
			public void itemStateChanged(ItemEvent e)
			{ 
				if (e.getStateChange() == ItemEvent.SELECTED)
				{ 
					marksmanAlloc.setEnabled(false);
					stateChanged(new ChangeEvent(new JSlider()));					
				}
				else if (e.getStateChange() == ItemEvent.DESELECTED)
				{ 
					marksmanAlloc.setEnabled(true);
				}
			}
		};
		autoAssignMarksmanAlloc.addItemListener(listener);
		text = autoAssignMarksmanAlloc;
		text.setToolTipText(Messages.getString("ConfigureAdvancedPanel.35")); //$NON-NLS-1$
		
		c.gridx = 0;
		c.gridy++;
		c.weightx = 0;
		// Only the last row gets vertical weight, so spare height gathers below it and the rows
		// above stay packed at the top.
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(label, c);  
		c.gridx++;
		c.weightx = 1;
		c.weighty = 0.9;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;
		add(text, c);
		componentList.add(text);
	}
	
	/**
	 * Setup the contents of the panel to reflect push-specific buffer allocation.
	 */
	private void refreshPush()
	{
	    // Update Push Panel if enabled
	    if ( configureForm.getPushPanel().isActivated() )
	    {
			// The enabled checkbox and the true flag mark the driver as active for stateChanged,
			// selectiveRefresh and update.
			autoAssignPushAlloc.setEnabled(true);
			pushEnabled = true;
		    // A missing or nonzero value means automatic allocation; a non-integer value makes
		    // Integer.valueOf throw NumberFormatException, which nothing in this method catches.
		    String auto_str = properties.getProperty("appush_autoAllocate");
		    if ( auto_str == null || Integer.valueOf(auto_str) != 0 )
		    {
				// The slider is disabled directly because setSelected fires the item listener only
				// when the box actually changes; if the box was already checked, this line alone
				// makes the slider automatic.
				pushAlloc.setEnabled(false);
		    	autoAssignPushAlloc.setSelected(true);
		    }
			else
			{
			    // Float.valueOf throws on a missing (null) or non-numeric value, and either case
			    // falls back to 0 below.
			    String str = properties.getProperty("appush_maxSpace");
			    float pushSpace = 0;
			    try
			    {
					pushSpace = Float.valueOf(str);
			    }
			    catch (Exception e)
			    {
			    	// Property may not be set; Everything initialized to 0.
			    	pushSpace = 0;
			    }
				// Example: a stored 125000 gives 125000 / 500000 * 100 = 25; the cast truncates,
				// so a stored 1234 gives 0.2468 and shows as 0.
				float pushPercentage = ((float) pushSpace / (float) totalSpace) * 100;
				pushAlloc.setEnabled(true);
				// setValue notifies stateChanged with this slider as source, which can rebalance
				// the automatic sliders before the other drivers are refreshed.
				pushAlloc.setValue((int) pushPercentage);
				autoAssignPushAlloc.setSelected(false);
			}
	    } else { 
	    	// Inactive driver: the box is cleared before it is disabled and the slider is disabled
	    	// last, because clearing a checked box runs the item listener, which re-enables the
	    	// slider.
	    	pushEnabled = false;
	    	autoAssignPushAlloc.setSelected(false);
	    	autoAssignPushAlloc.setEnabled(false);
	    	// Zero keeps an inactive driver out of update's total; with both controls disabled,
	    	// stateChanged skips it.
	    	pushAlloc.setValue(0);
	    	pushAlloc.setEnabled(false);
	    }
	
	}

	/**
	 * Set the contents of the panel to reflect poll-specific
	 * buffer allocation.
	 */
	private void refreshPoll()
	{
		// Update Poll Panel if enabled
	    if ( configureForm.getPollPanel().isActivated() )
	    {
			autoAssignPollAlloc.setEnabled(true);
			pollEnabled = true;
		    // Same steps as refreshPush, reading the poll keys, with the size taken from a
		    // buffer-size key.
		    String auto_str = properties.getProperty("appoll_autoAllocate");
		    if ( auto_str == null || Integer.valueOf(auto_str) != 0 )
			{
				pollAlloc.setEnabled(false);
		    	autoAssignPollAlloc.setSelected(true);
			}
			else
			{
			    String str = properties.getProperty("appoll_bufSize");
			    float pollBufSize = 0;
			    try
			    {
			    	pollBufSize = Float.valueOf(str);
				}
			    catch (Exception e)
			    {
			    	// Property may not be set; Everything initialized to 0.
			    	pollBufSize = 0;
			    }
				// Same truncating conversion as push: a stored 50000 shows as 10.
				float pollPercentage = ((float) pollBufSize / (float) totalSpace) * 100;
				pollAlloc.setEnabled(true);
				pollAlloc.setValue((int) pollPercentage);
				autoAssignPollAlloc.setSelected(false);
			}        
	    }
	    else
	    {
			pollEnabled = false;
	    	autoAssignPollAlloc.setSelected(false);
	    	autoAssignPollAlloc.setEnabled(false);
	    	pollAlloc.setValue(0);
	    	pollAlloc.setEnabled(false);
	    }
	}

	/**
	 * Set the contents of the panel to reflect TOS-specific buffer allocation.
	 */
	private void refreshPollTOS()
	{
		// Update PollTOS Panel if enabled
	    if ( configureForm.getPollTOSPanel().isActivated() )
	    {
			autoAssignPollTOSAlloc.setEnabled(true);
			pollTOSEnabled = true;
		    // Auto key for this driver; missing or nonzero again means automatic.
		    String auto_str = properties.getProperty("appoll_ctd4_autoAllocate");
		    if ( auto_str == null || Integer.valueOf(auto_str) != 0 )
		    {
		    	pollTOSAlloc.setEnabled(false);
		    	autoAssignPollTOSAlloc.setSelected(true);
		    }
			else
			{
			    String str = properties.getProperty("appoll_ctd4_bufSize");
			    float pollTOSSpace = 0;
			    try
			    {
			    	pollTOSSpace = Float.valueOf(str);
				}
			    catch (Exception e)
			    {
			    	// Property may not be set; Everything initialized to 0.
			    	pollTOSSpace = 0;
			    }
				float pollTOSPercentage = ((float) pollTOSSpace / (float) totalSpace) * 100;
				pollTOSAlloc.setEnabled(true);
				pollTOSAlloc.setValue((int) pollTOSPercentage);
				autoAssignPollTOSAlloc.setSelected(false);
			}        
	    }
	    else
	    {
	    	pollTOSEnabled = false;
	    	autoAssignPollTOSAlloc.setSelected(false);
	    	autoAssignPollTOSAlloc.setEnabled(false);
	    	pollTOSAlloc.setValue(0);
	    	pollTOSAlloc.setEnabled(false);
	    }
	}

	/**
	 * Set the contents of the panel to reflect TCP-specific buffer allocation.
	 */
	private void refreshPollTCP()
	{
		// Update PollTCP Panel if enabled
	    if ( configureForm.getPollTCPPanel().isActivated() )
	    {
			autoAssignPollTCPAlloc.setEnabled(true);
			pollTCPEnabled = true;
		    // Same missing-or-nonzero rule for this driver's auto key.
		    String auto_str = properties.getProperty("appoll_tcp_autoAllocate");
		    if ( auto_str == null || Integer.valueOf(auto_str) != 0 )
			{
				pollTCPAlloc.setEnabled(false);
		    	autoAssignPollTCPAlloc.setSelected(true);
			}
			else
			{
			    String str = properties.getProperty("appoll_tcp_maxSpace");
			    float pollTCPSpace = 0;
			    try
			    {
			    	pollTCPSpace = Float.valueOf(str);
				}
			    catch (Exception e)
			    {
			    	// Property may not be set; Everything initialized to 0.
			    	pollTCPSpace = 0;
			    }
				float pollTCPPercentage = ((float) pollTCPSpace / (float) totalSpace) * 100;
				pollTCPAlloc.setEnabled(true);
				pollTCPAlloc.setValue((int) pollTCPPercentage);
				autoAssignPollTCPAlloc.setSelected(false);
			}        
	    }
	    else
	    {
			pollTCPEnabled = false;
	    	autoAssignPollTCPAlloc.setSelected(false);
	    	autoAssignPollTCPAlloc.setEnabled(false);
	    	pollTCPAlloc.setValue(0);
	    	pollTCPAlloc.setEnabled(false);
	    }
	}

	/**
	 * Set the contents of the panel to reflect Marksman-specific buffer allocation.
	 */
	private void refreshMarksman()
	{
		// Update MarksmanPanel if enabled
	    if ( configureForm.getMarksmanPanel().isActivated() )
	    {
			autoAssignMarksmanAlloc.setEnabled(true);
			marksmanEnabled = true;
		    // Same rule for Marksman: missing or nonzero selects automatic allocation.
		    String auto_str = properties.getProperty("marksman_autoAllocate");
		    if ( auto_str == null || Integer.valueOf(auto_str) != 0 )
			{
				marksmanAlloc.setEnabled(false);
		    	autoAssignMarksmanAlloc.setSelected(true);
			}
			else
			{
			    String str = properties.getProperty("marksman_bufSize");
			    float marksmanBufSize = 0;
			    try
			    {
			    	marksmanBufSize = Float.valueOf(str);
				}
			    catch (Exception e)
			    {
			    	// Property may not be set; Everything initialized to 0.
					marksmanBufSize = 0;
			    }
				float marksmanPercentage = ((float) marksmanBufSize / (float) totalSpace) * 100;
				marksmanAlloc.setEnabled(true);
				marksmanAlloc.setValue((int) marksmanPercentage);
				autoAssignMarksmanAlloc.setSelected(false);
			}        
	    }
	    else
	    {
			marksmanEnabled = false;
	    	autoAssignMarksmanAlloc.setSelected(false);
	    	// Cleared before being disabled for the same reason as in refreshPush: the item
	    	// listener re-enables the slider.
	    	autoAssignMarksmanAlloc.setEnabled(false);
	    	marksmanAlloc.setValue(0);
	    	marksmanAlloc.setEnabled(false);
	    }
	}

	/** 
	 * Refreshes only the allocations whose panel activation state
	 * differs from the state last shown by this panel.
	 */
	public void selectiveRefresh() {
		// Counts drivers whose activation changed since their flag was last set; drivers whose
		// state did not change keep their current slider values, including unsaved edits.
		int changed = 0;
		
	    // Update PushPanel if enabled
	    if ( configureForm.getPushPanel().isActivated() )
	    {
	    	// Just activated: reload the driver's controls from the properties.
	    	if ( !pushEnabled )
	    	{
	    		refreshPush();
	    		changed++;
	    	}
			
	    }
	    else
	    {
	    	// Just deactivated: refreshPush clears, zeroes and disables its controls.
	    	if ( pushEnabled )
	    	{
	    		refreshPush();
	    		changed++;
	    	}
	    }

	    // Update Poll Panel if enabled
	    if ( configureForm.getPollPanel().isActivated() )
	    {
	    	if ( !pollEnabled )
	    	{
	    		refreshPoll();
	    		changed++;
	    	}
			
	    }
	    else
	    {
	    	if ( pollEnabled )
	    	{
	    		refreshPoll();
	    		changed++;
	    	}
	    }

	    // Update PollTOS Panel if enabled
	    if ( configureForm.getPollTOSPanel().isActivated() )
	    {
	    	if ( !pollTOSEnabled )
	    	{
	    		refreshPollTOS();
	    		changed++;
	    	}
			
	    }
	    else
	    {
	    	if ( pollTOSEnabled )
	    	{
	    		refreshPollTOS();
	    		changed++;
	    	}
	    }

	    // Update PollTCP Panel if enabled
	    if ( configureForm.getPollTCPPanel().isActivated() )
	    {
	    	if ( !pollTCPEnabled )
	    	{
	    		refreshPollTCP();
	    		changed++;
	    	}
			
	    }
	    else
	    {
	    	if ( pollTCPEnabled )
	    	{
	    		refreshPollTCP();
	    		changed++;
	    	}
	    }
	    
	    // Update Marksman Panel if enabled
	    if ( configureForm.getMarksmanPanel().isActivated() )
	    {
	    	if ( !marksmanEnabled )
	    	{
	    		refreshMarksman();
	    		changed++;
	    	}
			
	    }
	    else
	    {
	    	if ( marksmanEnabled )
	    	{
	    		refreshMarksman();
	    		changed++;
	    	}
	    }
	    
	    // Trigger automatic updates if enabled panels have been changed
	    if ( changed > 0 )
	    {
	    	// One recalculation after all reloads, so drivers that were added or removed change
	    	// the automatic shares; when nothing changed, the sliders are left as they are.
	    	stateChanged(new ChangeEvent(new JSlider()));
	    }
	}
	
	/** 
	 * Reloads each allocation from the properties, enabling only those
	 * whose panel is activated, then redistributes the automatic
	 * allocations.
	 * 
	 * @see #stateChanged(ChangeEvent) 
	 */
	@Override
	public void refresh()
	{
		// Without a license the panel is disabled and none of the controls are reloaded.
		if (!hasLicense())
		{ 
			setEnabled(false);
			return;
		}
        else
        {
			setEnabled(true);
        }
	
	    // Every driver is reloaded whatever its flag, unlike selectiveRefresh, so unsaved slider
	    // edits are replaced by the stored values.
	    refreshPush();
	    refreshPoll();
	    refreshPollTOS();
	    refreshPollTCP();
	    refreshMarksman();
	    
	    // Update the automatically allocated sliders
		stateChanged(new ChangeEvent(new JSlider()));
	}
	
	/**
	 * Each of the properties will be updated if
	 * There is a valid license.
	 * 
	 * @see #refresh()
	 */
	@Override
	public boolean update()
	{
		// See if there is a license (save some time and effort).
	   
		if (!hasLicense())
		{
			// Properties are left untouched and success is reported when there is no license.
			return true;	// Assume that OK
		}
		// Do a sanity check on the collective allocation of metrics
		boolean ret = true;
		// Automatic sliders count with the shares stateChanged last gave them; inactive drivers
		// sit at 0.
		int totalSpaceUsed = pushAlloc.getValue() + pollAlloc.getValue() 
			+ pollTOSAlloc.getValue() + pollTCPAlloc.getValue() + marksmanAlloc.getValue();
		// Over 100 percent shows an alert and makes the method return false, but the writes below
		// still happen.
		if ( totalSpaceUsed > 100 )
		{
			// The allocation exceeds the total amount available
			ret = false;
			AlertDialog.showAlertDialog(Messages.getString("ConfigureAdvancedPanel.46")); //$NON-NLS-1$
			// Continue and Save the changes
		}
		
		// Write the put together properties and return whether it was successful.
		try {
		    // Each driver sits in its own try block, so a failure in one sets the result to false
		    // without stopping the others.
		    if ( pushEnabled )
		    {
				// Percentage back to size: 25 gives 0.25 * 500000 = 125000, written as "125000";
				// the ###### pattern has no grouping separator and allows no fraction digits.
				float val = ((float) pushAlloc.getValue() / 100) * totalSpace;
				// A 0 percent share removes the size key instead of writing 0.
				if ( val > 0 )
				{
					properties.put("appush_maxSpace", MessageFormat.format("{0,number,######}", val)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					properties.remove("appush_maxSpace");
				}
				// 1 means automatic, matching how refreshPush reads it back: on an active driver a
				// disabled slider is an automatic one.
				int autoState = pushAlloc.isEnabled() ? 0 : 1;
				properties.put("appush_autoAllocate", MessageFormat.format("{0,number,#}", autoState)); //$NON-NLS-1$ //$NON-NLS-2$
		    }
		    else
		    {
				// An inactive driver loses both keys, so when it is activated again its auto key
				// is missing, which the refresh methods read as automatic.
				properties.remove("appush_maxSpace");
				properties.remove("appush_autoAllocate");
		    }
		} catch ( Exception e) { ret = false; }

		// The poll, TOS, TCP and Marksman blocks repeat the push steps with their own size and
		// auto keys.
		try {
		    if ( pollEnabled )
		    {
				float val = ((float) pollAlloc.getValue() / 100) * totalSpace;
				if ( val > 0 )
				{
					properties.put("appoll_bufSize", MessageFormat.format("{0,number,######}", val)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					properties.remove("appoll_bufSize");
				}
				int autoState = pollAlloc.isEnabled() ? 0 : 1;
				properties.put("appoll_autoAllocate", MessageFormat.format("{0,number,#}", autoState)); //$NON-NLS-1$ //$NON-NLS-2$
		    }
		    else
		    {
				properties.remove("appoll_bufSize");
				properties.remove("appoll_autoAllocate");
		    }
		} catch ( Exception e) { ret = false; }

		try {
		    if ( pollTOSEnabled )
		    {
				float val = ((float) pollTOSAlloc.getValue() / 100) * totalSpace;
				if ( val > 0 )
				{
					properties.put("appoll_ctd4_bufSize", MessageFormat.format("{0,number,######}", val)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					properties.remove("appoll_ctd4_bufSize");
				}
				int autoState = pollTOSAlloc.isEnabled() ? 0 : 1;
				properties.put("appoll_ctd4_autoAllocate", MessageFormat.format("{0,number,#}", autoState)); //$NON-NLS-1$ //$NON-NLS-2$
		    }
		    else
		    {
		    	properties.remove("appoll_ctd4_bufSize");
		    	properties.remove("appoll_ctd4_autoAllocate");
		    }
		} catch ( Exception e) { ret = false; }

		// Writes the TCP size under a maxSpace key, like push, rather than a bufSize key.
		try {
		    if ( pollTCPEnabled )
		    {
				float val = ((float) pollTCPAlloc.getValue() / 100) * totalSpace;
				if ( val > 0 )
				{
					properties.put("appoll_tcp_maxSpace", MessageFormat.format("{0,number,######}", val)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					properties.remove("appoll_tcp_maxSpace");
				}
				int autoState = pollTCPAlloc.isEnabled() ? 0 : 1;
				properties.put("appoll_tcp_autoAllocate", MessageFormat.format("{0,number,#}", autoState)); //$NON-NLS-1$ //$NON-NLS-2$
		    }
		    else
		    {
				properties.remove("appoll_tcp_maxSpace");
				properties.remove("appoll_tcp_autoAllocate");
	    	}
		} catch ( Exception e) { ret = false; }

		// Last driver; an exception here also sets the result to false, as in the blocks above.
		try {
			if ( marksmanEnabled )
			{
				float val = ((float) marksmanAlloc.getValue() / 100) * totalSpace;
				if ( val > 0 )
				{
					properties.put("marksman_bufSize", MessageFormat.format("{0,number,######}", val)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					properties.remove("marksman_bufSize");
				}
				int autoState = marksmanAlloc.isEnabled() ? 0 : 1;
				properties.put("marksman_autoAllocate", MessageFormat.format("{0,number,#}", autoState)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				properties.remove("marksman_bufSize");
				properties.remove("marksman_autoAllocate");
			}
		} catch ( Exception e) { ret = false; }
		
		// False when the total exceeded 100 or any driver's write threw; otherwise true.
		return ret;
	}
}
