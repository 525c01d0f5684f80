/*
 * Edits the statistic settings held in the inherited properties object through a two-column grid
 * of labelled Swing controls. initialize builds the grid once and registers each control in
 * componentList. refresh copies each apstat_* entry into its control, turning stored codes into
 * list indices and falling back to defaults on missing or unparsable values. update does the
 * reverse: it removes any key whose value is the default and returns false when a numeric text
 * field does not parse. Changing the units combo swaps the option lists of both histogram combos
 * while keeping their selected positions.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DetailPanel that shows the current statistic configuration.
 */
public class StatisticPanel extends DetailPanel
{
	/**
	 * Used only by update, to record why a numeric text field failed to parse.
	 */
	private static final Log log = LogFactory.getLog( StatisticPanel.class );

	/**
	 * Three entries, so index 0 to 2; refresh resets any stored apstat_time_opt outside that range
	 * to 0.
	 */
	public static final String[] TIMESTAMP_OPTS =
	{
		Messages.getString("StatisticPanel.0"), Messages.getString("StatisticPanel.1"), Messages.getString("StatisticPanel.2") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	/**
	 * Three entries; refresh and update store index 2 as code 3, index 1 as code 1 and index 0 as
	 * no key at all.
	 */
	public static final String[] SPEED_OPTS =
	{
		Messages.getString("StatisticPanel.3"), Messages.getString("StatisticPanel.4"), Messages.getString("StatisticPanel.5") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	/**
	 * Seven entries; index i pairs with the stored value 10, 15, 30, 60, 300, 600 or 900, in that
	 * order, in both refresh and update.
	 */
	public static final String[] INTERVAL_OPTS =
	{
		Messages.getString("StatisticPanel.6"), Messages.getString("StatisticPanel.7"), Messages.getString("StatisticPanel.8"), Messages.getString("StatisticPanel.9"), Messages.getString("StatisticPanel.10"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			Messages.getString("StatisticPanel.11"), Messages.getString("StatisticPanel.12") //$NON-NLS-1$ //$NON-NLS-2$
	};

	/**
	 * Same length as HISTOGRAM_METRIC_OPTS, so an index chosen in one list stays valid after the
	 * units combo swaps in the other.
	 */
	public static final String[] HISTOGRAM_OPTS =
	{
		Messages.getString("StatisticPanel.13"), Messages.getString("StatisticPanel.14"), Messages.getString("StatisticPanel.15"), Messages.getString("StatisticPanel.16") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	};

	public static final String[] HISTOGRAM_METRIC_OPTS =
	{
		Messages.getString("StatisticPanel.17"), Messages.getString("StatisticPanel.18"), Messages.getString("StatisticPanel.19"), Messages.getString("StatisticPanel.20") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	};

	/**
	 * Same length as LENGTH_HISTOGRAM_METRIC_OPTS, for the same index-preserving swap.
	 */
	public static final String[] LENGTH_HISTOGRAM_OPTS =
	{
		Messages.getString("StatisticPanel.21"), Messages.getString("StatisticPanel.22"), Messages.getString("StatisticPanel.23") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	public static final String[] LENGTH_HISTOGRAM_METRIC_OPTS =
	{
		Messages.getString("StatisticPanel.24"), Messages.getString("StatisticPanel.25"), Messages.getString("StatisticPanel.26") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	};

	/**
	 * Index 0 keeps HISTOGRAM_OPTS and LENGTH_HISTOGRAM_OPTS in the histogram combos; any other
	 * index switches both to the _METRIC_ lists.
	 */
	public static final String[] UNIT_OPTS =
	{
		Messages.getString("StatisticPanel.27"), Messages.getString("StatisticPanel.28") //$NON-NLS-1$ //$NON-NLS-2$
	};

	/**
	 * Held as a field, not built in initialize, so update can colour it red when the text beside
	 * it fails to parse.
	 */
	private JLabel maxSpaceLabel = new JLabel( Messages.getString("StatisticPanel.29") ); //$NON-NLS-1$

	private JTextField maxSpace = new JTextField( 15 );

	private JComboBox individualSpeed = new JComboBox( SPEED_OPTS );

	/**
	 * Held as a field for the same red error marking in update.
	 */
	private JLabel maxFileSizeLabel = new JLabel( Messages.getString("StatisticPanel.30") ); //$NON-NLS-1$

	private JComboBox reportInterval = new JComboBox( INTERVAL_OPTS );

	private JTextField maxFileSize = new JTextField( 10 );

	private JCheckBox averageSpeed = new JCheckBox();

	private JComboBox speedHistogram = new JComboBox( HISTOGRAM_OPTS );

	private JComboBox lengthHistogram = new JComboBox( LENGTH_HISTOGRAM_OPTS );

	private JComboBox timestamp = new JComboBox( TIMESTAMP_OPTS );

	private JCheckBox correctAverages = new JCheckBox();

	private JCheckBox correctReported = new JCheckBox();

	/**
	 * The override runs on every setSelectedIndex call, including the one in refresh. It reads
	 * speedHistogram and lengthHistogram, which are declared and initialized before this field.
	 */
	private JComboBox units = new JComboBox( UNIT_OPTS )
	{
		@Override
		public void setSelectedIndex( int anIndex )
		{
			// The selection is applied first, so the unit change takes effect even though the
			// histogram lists are rebuilt afterwards.
			super.setSelectedIndex( anIndex );

			String[] selections = HISTOGRAM_OPTS;
			// Saved before setModel, because a new DefaultComboBoxModel selects its first item.
			// Example: speed histogram at index 2 and units set to 1 gives the metric list, still
			// at index 2.
			int opt = speedHistogram.getSelectedIndex();
			if ( anIndex != 0 )
			{
				selections = HISTOGRAM_METRIC_OPTS;
			}
			speedHistogram.setModel( new DefaultComboBoxModel( selections ) );
			speedHistogram.setSelectedIndex( opt );

			// Same swap-and-restore for the length histogram, using its own three-entry lists.
			selections = LENGTH_HISTOGRAM_OPTS;
			opt = lengthHistogram.getSelectedIndex();
			if ( anIndex != 0 )
			{
				selections = LENGTH_HISTOGRAM_METRIC_OPTS;
			}
			lengthHistogram.setModel( new DefaultComboBoxModel( selections ) );
			lengthHistogram.setSelectedIndex( opt );
		}
	};

	/**
	 * Construct a new StatisticPanel instance with the requested properties values.
	 *
	 * @param props the properties with values to initialize the panel with.
	 */
	public StatisticPanel( Properties props )
	{
		super( props );

		// Lays out the controls once the superclass constructor has run; the controls show no
		// stored values until refresh.
		initialize();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initialize()
	{
		// Labels get a 9-pixel top inset against 5 for controls, which moves each label's text
		// down next to its control.
		Insets labelInset = new Insets( 9, 3, 3, 30 );
		Insets valueInset = new Insets( 5, 5, 5, 5 );

		// One constraints object serves every cell. Each field is set again before every add,
		// because GridBagLayout copies the constraints when a component is added.
		GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = 1;
		c.gridheight = 1;

		// maximum space
		JLabel label = maxSpaceLabel;
		JComponent text = maxSpace;
		label.setToolTipText( Messages.getString("StatisticPanel.31") //$NON-NLS-1$
				+ Messages.getString("StatisticPanel.32") ); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy = 0;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		// The first row gets larger top insets (17 and 15) than the later rows, giving a wider top
		// margin.
		c.insets = new Insets( 17, 3, 3, 30 );
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		// Moves to column 1, where the control for this row goes.
		c.gridx++;

		// Only the control column has horizontal weight, so it takes all extra width and the
		// labels keep their natural size.
		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets( 15, 5, 5, 5 );
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		// Every control, text field, combo or checkbox, is added to the inherited componentList
		// right after its layout.
		componentList.add( text );

		// units
		label = new JLabel( Messages.getString("StatisticPanel.33") ); //$NON-NLS-1$
		text = units;
		label.setToolTipText( Messages.getString("StatisticPanel.34") ); //$NON-NLS-1$

		c.gridx = 0;
		// Each setting starts a new row back in column 0.
		c.gridy++;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );

		// individual speed
		label = new JLabel( Messages.getString("StatisticPanel.35") ); //$NON-NLS-1$
		text = individualSpeed;
		label.setToolTipText( Messages.getString("StatisticPanel.36") ); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );

		// report interval
		label = new JLabel( Messages.getString("StatisticPanel.37") ); //$NON-NLS-1$
		text = reportInterval;
		label.setToolTipText( Messages.getString("StatisticPanel.38") ); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );

		// maximum file size
		label = maxFileSizeLabel;
		text = maxFileSize;
		label.setToolTipText( Messages.getString("StatisticPanel.39") + Messages.getString("StatisticPanel.40") //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.getString("StatisticPanel.41") + Messages.getString("StatisticPanel.42") + Messages.getString("StatisticPanel.43") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ Messages.getString("StatisticPanel.44") ); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );

		// average speed
		label = new JLabel( Messages.getString("StatisticPanel.45") ); //$NON-NLS-1$
		text = averageSpeed;
		label.setToolTipText( Messages.getString("StatisticPanel.46") ); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );

		// speed histogram
		label = new JLabel( Messages.getString("StatisticPanel.47") ); //$NON-NLS-1$
		text = speedHistogram;
		label.setToolTipText( Messages.getString("StatisticPanel.48") + Messages.getString("StatisticPanel.49") ); //$NON-NLS-1$ //$NON-NLS-2$

		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );

		// length histogram
		label = new JLabel( Messages.getString("StatisticPanel.50") ); //$NON-NLS-1$
		text = lengthHistogram;
		label.setToolTipText( Messages.getString("StatisticPanel.51") ); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );

		// timestamp format
		label = new JLabel( Messages.getString("StatisticPanel.52") ); //$NON-NLS-1$
		text = timestamp;
		label.setToolTipText( Messages.getString("StatisticPanel.53") ); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );

		// correct averages
		label = new JLabel( Messages.getString("StatisticPanel.54") ); //$NON-NLS-1$
		text = correctAverages;
		label.setToolTipText( Messages.getString("StatisticPanel.55") ); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = 0;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );

		// correct reported
		label = new JLabel( Messages.getString("StatisticPanel.56") ); //$NON-NLS-1$
		text = correctReported;
		label.setToolTipText( Messages.getString("StatisticPanel.57") ); //$NON-NLS-1$

		c.gridx = 0;
		c.gridy++;

		c.weightx = 0;
		// Only this last row has vertical weight, so extra height collects below it and the rows
		// above stay packed at the top.
		c.weighty = .9;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		c.insets = labelInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( label, c );
		c.gridx++;

		c.weightx = 1;
		c.weighty = .9;
		c.anchor = GridBagConstraints.NORTHEAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = valueInset;
		c.ipadx = 0;
		c.ipady = 0;

		add( text, c );
		componentList.add( text );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void refresh()
	{
		// Enables the panel only when hasLicense() returns true; values are still loaded either
		// way.
		setEnabled( hasLicense() );

		String maxSpaceValue = properties.getProperty( "apstat_maxSpace" ); //$NON-NLS-1$
		// A missing key leaves the field empty, because setText with null clears the text.
		maxSpace.setText( maxSpaceValue );

		// Maps the stored code to an index: "3" gives 2 and "1" gives 1. Anything else, including
		// "2", a missing key or text that is not a number, gives 0.
		String speedValue = properties.getProperty( "apstat_indivspeed" ); //$NON-NLS-1$
		int speed = 0;
		try
		{
			speed = Integer.valueOf( speedValue ).intValue();
			if ( speed == 3 )
			{
				speed = 2;
			}
			else
			{
				if ( speed == 1 )
				{
					speed = 1;
				}
				else
				{
					speed = 0;
				}
			}
		}
		catch ( Exception e )
		{
			speed = 0;
		}
		individualSpeed.setSelectedIndex( speed );

		String fileSizeValue = properties.getProperty( "apstat_bpf" ); //$NON-NLS-1$
		maxFileSize.setText( fileSizeValue );

		// Any present value other than "0" turns the box on, so "5" counts as on, as does "1".
		boolean averageSpeedOn = false;
		String speedAvgValue = properties.getProperty( "apstat_speedavg" ); //$NON-NLS-1$
		if ( speedAvgValue != null && !speedAvgValue.equals( "0" ) ) //$NON-NLS-1$
		{
			averageSpeedOn = true;
		}
		averageSpeed.setSelected( averageSpeedOn );

		String speedHistValue = getNormalizedText( properties.getProperty( "apstat_speedhist" ) ); //$NON-NLS-1$
		int speedHistIndex = 0;
		try
		{
			// The parsed number is used as the list index unchanged, unlike the timestamp and diag
			// values further down, which are range-checked.
			speedHistIndex = Integer.parseInt( speedHistValue );
		}
		catch (Exception e)
		{
			// 0 is the default
		}
		speedHistogram.setSelectedIndex( speedHistIndex );

		String lengthHistValue = properties.getProperty( "apstat_lengthhist" ); //$NON-NLS-1$
		int lengthHistIndex = 0;
		try
		{
			lengthHistIndex = Integer.valueOf( lengthHistValue ).intValue();
		}
		catch ( Exception e )
		{
			// 0 is the default
		}
		lengthHistogram.setSelectedIndex( lengthHistIndex );

		String reportIntValue = getNormalizedText( properties.getProperty( "apstat_report_int" ) ); //$NON-NLS-1$
		// The 2 only seeds idx. A number with no case, such as "30" or "45", also leaves idx at 2.
		// Example: "300" gives 4.
		int reportIntervalValue = 2;
		int idx = reportIntervalValue;
		try
		{
			reportIntervalValue = Integer.valueOf( reportIntValue ).intValue();
			switch ( reportIntervalValue )
			{
				case 10:
					idx = 0;
					break;
				case 15:
					idx = 1;
					break;
				case 60:
					idx = 3;
					break;
				case 300:
					idx = 4;
					break;
				case 600:
					idx = 5;
					break;
				case 900:
					idx = 6;
					break;
			}
		}
		catch ( Exception e )
		{
			// 2 is the default
		}
		reportInterval.setSelectedIndex( idx );

		String timeOptValue = properties.getProperty( "apstat_time_opt" ); //$NON-NLS-1$
		int timeOpt = 0;
		try
		{
			timeOpt = Integer.valueOf( timeOptValue ).intValue();
			if ( timeOpt < 0 || timeOpt > 2 )
			{
				timeOpt = 0;
			}
		}
		catch (Exception e)
		{
			timeOpt = 0;
		}
		timestamp.setSelectedIndex( timeOpt );

		// Runs after both histogram indices are set, so the model swap in units' setSelectedIndex
		// keeps those indices rather than losing them.
		String unitsValue = properties.getProperty( "apstat_units" ); //$NON-NLS-1$
		int unitsIndex = 0;
		try
		{
			unitsIndex = Integer.valueOf( unitsValue ).intValue();
		}
		catch ( Exception e )
		{
			// 0 is the default
		}
		units.setSelectedIndex( unitsIndex );

		String diagOptValue = properties.getProperty( "apstat_diagopt" ); //$NON-NLS-1$
		int diagOpt = 0;
		try
		{
			// Kept within 0 to 3: -2 becomes 0 and 7 becomes 3. Then 0 ticks both boxes, 1 ticks
			// only averages, 2 ticks only reported and 3 ticks neither.
			diagOpt = Integer.valueOf( diagOptValue ).intValue();
			if ( diagOpt < 0 )
			{
				diagOpt = 0;
			}
			else if ( diagOpt > 3 )
			{
				diagOpt = 3;
			}
		}
		catch ( Exception e )
		{
			diagOpt = 0;
		}
		// Both boxes are cleared first, so a value left over from an earlier refresh cannot stay
		// ticked.
		correctAverages.setSelected( false );
		correctReported.setSelected( false );
		if ( diagOpt == 0 )
		{
			correctAverages.setSelected( true );
			correctReported.setSelected( true );
		}
		else if ( diagOpt == 1 )
		{
			correctAverages.setSelected( true );
		}
		else if ( diagOpt == 2 )
		{
			correctReported.setSelected( true );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean update()
	{
		// Without a licence nothing is written and the update counts as successful.
		if ( !hasLicense() )
		{
			return true;
		}

		boolean ret = true;

		// The colour is reset before checking, so a field marked red earlier goes back to black
		// once its value parses.
		maxSpaceLabel.setForeground( Color.BLACK );
		try
		{
			// Blank or whitespace-only text becomes null and removes the key. Text that is not an
			// integer throws, which leaves the old property value, turns the label red and makes
			// the result false.
			String maxSpaceText = maxSpace.getText();
			if ( maxSpaceText != null )
			{
				maxSpaceText = maxSpaceText.trim();
				if ( maxSpaceText.length() == 0 )
				{
					maxSpaceText = null;
				}
			}

			if ( maxSpaceText != null )
			{
				int space = Integer.valueOf( maxSpaceText ).intValue();

				// The pattern has no grouping separators, so 1500000 is written as "1500000", not
				// "1,500,000".
				properties.put( "apstat_maxSpace", MessageFormat.format( "{0,number,##########}", new Object[] //$NON-NLS-1$ //$NON-NLS-2$
				{
					Integer.valueOf( space )
				} ) );
			}

			if ( maxSpaceText == null )
			{
				properties.remove( "apstat_maxSpace" ); //$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			ret = false;
			maxSpaceLabel.setForeground( Color.RED );
			log.error( "invalid max space value", e ); //$NON-NLS-1$
		}

		// The reverse of refresh: index 2, or -1 when nothing is selected, is stored as "3". Index
		// 0 is put and then removed, so no key means 0.
		int idx = individualSpeed.getSelectedIndex();
		if ( idx != 0 && idx != 1 )
		{
			idx = 3;
		}
		properties.put( "apstat_indivspeed", String.valueOf( idx ) ); //$NON-NLS-1$
		if ( idx == 0 )
		{
			properties.remove( "apstat_indivspeed" ); //$NON-NLS-1$
		}

		idx = reportInterval.getSelectedIndex();
		// The reverse of refresh: index 2 stores 30, a value refresh only reaches through its
		// default. No selection (-1) removes the key.
		int intervalValue = idx;
		if ( idx != -1 )
		{
			switch ( idx )
			{
				case 0:
					intervalValue = 10;
					break;
				case 1:
					intervalValue = 15;
					break;
				case 2:
					intervalValue = 30;
					break;
				case 3:
					intervalValue = 60;
					break;
				case 4:
					intervalValue = 300;
					break;
				case 5:
					intervalValue = 600;
					break;
				case 6:
					intervalValue = 900;
					break;
			}
			properties.put( "apstat_report_int", String.valueOf( intervalValue ) ); //$NON-NLS-1$
		}
		else
		{
			properties.remove( "apstat_report_int" ); //$NON-NLS-1$
		}

		maxFileSizeLabel.setForeground( Color.BLACK );
		try
		{
			// Handled like maxSpace, but passed through getNormalizedText, and only a null result
			// removes the key.
			String fileSizeText = getNormalizedText( maxFileSize.getText() );
			if ( fileSizeText != null )
			{
				int space = Integer.valueOf( fileSizeText ).intValue();

				properties.put( "apstat_bpf", MessageFormat.format( "{0,number,##########}", new Object[] //$NON-NLS-1$ //$NON-NLS-2$
				{
					Integer.valueOf( space )
				} ) );
			}

			if ( fileSizeText == null )
			{
				properties.remove( "apstat_bpf" ); //$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			ret = false;
			maxFileSizeLabel.setForeground( Color.RED );
			log.error( "invalid max file size", e ); //$NON-NLS-1$
		}

		// Off removes the key rather than storing "0"; refresh reads both a missing key and "0" as
		// off.
		boolean b = averageSpeed.isSelected();
		if ( b )
		{
			properties.put( "apstat_speedavg", "1" ); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			properties.remove( "apstat_speedavg" ); //$NON-NLS-1$
		}

		idx = speedHistogram.getSelectedIndex();
		// Only the position is stored. Which list it refers to is recorded separately by the units
		// entry.
		if ( idx != 0 )
		{
			properties.put( "apstat_speedhist", String.valueOf( idx ) ); //$NON-NLS-1$
		}
		else
		{
			properties.remove( "apstat_speedhist" ); //$NON-NLS-1$
		}

		idx = lengthHistogram.getSelectedIndex();
		if ( idx != 0 )
		{
			properties.put( "apstat_lengthhist", String.valueOf( idx ) ); //$NON-NLS-1$
		}
		else
		{
			properties.remove( "apstat_lengthhist" ); //$NON-NLS-1$
		}

		idx = timestamp.getSelectedIndex();
		// Index 0 is the default refresh uses when the key is absent, so it is removed rather than
		// written.
		if ( idx == 0 )
		{
			properties.remove( "apstat_time_opt" ); //$NON-NLS-1$
		}
		else
		{
			properties.put( "apstat_time_opt", String.valueOf( idx ) ); //$NON-NLS-1$
		}

		idx = units.getSelectedIndex();
		if ( idx == 0 )
		{
			properties.remove( "apstat_units" ); //$NON-NLS-1$
		}
		else
		{
			properties.put( "apstat_units", String.valueOf( idx ) ); //$NON-NLS-1$
		}

		// The reverse of refresh's diag mapping: both boxes ticked gives 0, which is removed as
		// the default; averages only gives 1, reported only gives 2, and neither gives 3.
		int diagOpt = 0;
		boolean correctAveragesSelected = correctAverages.isSelected();
		boolean correctReportedSelected = correctReported.isSelected();
		if ( correctAveragesSelected && correctReportedSelected )
		{
			diagOpt = 0;
		}
		else if ( correctAveragesSelected )
		{
			diagOpt = 1;
		}
		else if ( correctReportedSelected )
		{
			diagOpt = 2;
		}
		else
		{
			diagOpt = 3;
		}

		if ( diagOpt == 0 )
		{
			properties.remove( "apstat_diagopt" ); //$NON-NLS-1$
		}
		else
		{
			properties.put( "apstat_diagopt", String.valueOf( diagOpt ) ); //$NON-NLS-1$
		}

		// False if either numeric field failed to parse. All other settings have already been
		// written by then.
		return ret;
	}
}
