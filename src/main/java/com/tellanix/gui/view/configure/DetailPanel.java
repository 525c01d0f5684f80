/*
 * Builds the shared base for the configuration detail panels: a GridBagLayout panel bound to one
 * Properties object, plus a stock set of reporter option widgets that subclasses can lay out with
 * initializeApstatOptions. Subclasses construct with the properties, build their rows in
 * initialize, load widget state from the properties in refresh, and write it back in update. Each
 * value widget placed on the panel is recorded in componentList so that setEnabled can switch them
 * together. The units combo box is wired to the two histogram combo boxes, so changing the unit
 * system swaps their option lists while keeping the chosen positions.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.util.Messages;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public abstract class DetailPanel extends JPanel
{
  // license value that, like a missing license, enables the panels
  private static final String MAGIC_APE_CODE = "10";

  /**
   * Holds the value widgets (never their labels) added by the layout code; setEnabled walks this
   * list, so a widget left out of it stays enabled when the panel is disabled.
   */
  protected List<Component> componentList = new ArrayList<Component>();
  /**
   * The one Properties object read by refresh and hasLicense and written by subclass update
   * methods; it is the caller's object, so edits land there directly, and hasLicense fails if it
   * is null.
   */
  protected Properties properties;

  /**
   * Option texts are fetched once from Messages when the class loads; the combo boxes are filled
   * from these arrays, so a selection's meaning is its index position.
   */
  public static final String[] TIMESTAMP_OPTS =
  {
    Messages.getString("ConfigureDetailPanel.1"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.2"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.3"), //$NON-NLS-1$
  };

  public static final String[] SPEED_OPTS =
  {
    Messages.getString("ConfigureDetailPanel.4"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.5"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.6"), //$NON-NLS-1$
  };

  public static final String[] INTERVAL_OPTS =
  {
    Messages.getString("ConfigureDetailPanel.7"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.8"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.9"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.10"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.11"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.12"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.13"), //$NON-NLS-1$
  };

  /**
   * HISTOGRAM_OPTS and HISTOGRAM_METRIC_OPTS both hold four entries, and the two length arrays
   * three each, so an index chosen in one list is still valid after the units combo box swaps in
   * the other.
   */
  public static final String[] HISTOGRAM_OPTS =
  {
    Messages.getString("ConfigureDetailPanel.14"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.15"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.16"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.17"), //$NON-NLS-1$
  };

  public static final String[] HISTOGRAM_METRIC_OPTS =
  {
    Messages.getString("ConfigureDetailPanel.18"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.19"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.20"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.21"), //$NON-NLS-1$
  };

  public static final String[] LENGTH_HISTOGRAM_OPTS =
  {
    Messages.getString("ConfigureDetailPanel.22"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.23"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.24"), //$NON-NLS-1$
  };

  public static final String[] LENGTH_HISTOGRAM_METRIC_OPTS =
  {
    Messages.getString("ConfigureDetailPanel.25"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.26"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.27"), //$NON-NLS-1$
  };

  public static final String[] UNIT_OPTS =
  {
    Messages.getString("ConfigureDetailPanel.28"), //$NON-NLS-1$
    Messages.getString("ConfigureDetailPanel.29"), //$NON-NLS-1$
  };

  protected JComboBox individualSpeed = new JComboBox(SPEED_OPTS);
  /**
   * Unlike the other labels, this one is a protected field, so subclasses can reach it after
   * layout.
   */
  protected JLabel maxFileSizeLabel = new JLabel(Messages.getString("ConfigureDetailPanel.30")); //$NON-NLS-1$
  protected JComboBox reportInterval = new JComboBox(INTERVAL_OPTS);
  protected JTextField maxFileSize = new JTextField(10);
  protected JCheckBox averageSpeed = new JCheckBox();
  protected JComboBox speedHistogram = new JComboBox(HISTOGRAM_OPTS);
  protected JComboBox lengthHistogram = new JComboBox(LENGTH_HISTOGRAM_OPTS);
  protected JComboBox timestamp = new JComboBox(TIMESTAMP_OPTS);
  protected JCheckBox correctAverages = new JCheckBox();
  protected JCheckBox correctReported = new JCheckBox();

  /**
   * Overrides setSelectedIndex so that each call, whatever index is chosen, rebuilds both
   * histogram combo boxes; it reads speedHistogram and lengthHistogram, which are declared above
   * this field and so already exist.
   */
  protected JComboBox units = new JComboBox(UNIT_OPTS)
  {
    public void setSelectedIndex( int anIndex )
    {
      super.setSelectedIndex( anIndex );

      // Index 0 keeps the first option lists and any other index uses the metric ones; the current
      // position is read before the model is replaced and set back afterwards, e.g. speed
      // histogram at 2 under index 0 is still at 2 under index 1, and -1 (no selection) stays
      // cleared.
      String[] selections = HISTOGRAM_OPTS;
      int opt = speedHistogram.getSelectedIndex();

      if( anIndex != 0 )
        selections = HISTOGRAM_METRIC_OPTS;

      speedHistogram.setModel( new DefaultComboBoxModel(selections) );
      speedHistogram.setSelectedIndex( opt );

      // Same swap for the length histogram, with its own three-entry lists.
      selections = LENGTH_HISTOGRAM_OPTS;
      opt = lengthHistogram.getSelectedIndex();

      if( anIndex != 0 )
        selections = LENGTH_HISTOGRAM_METRIC_OPTS;

      lengthHistogram.setModel( new DefaultComboBoxModel(selections) );
      lengthHistogram.setSelectedIndex( opt );
    }
  };

  /**
   * The GridBagLayout is required because every add call in the layout code passes
   * GridBagConstraints; the constructor does not call initialize, so each subclass must do that
   * itself.
   */
  public DetailPanel( Properties properties )
  {
    super( new GridBagLayout() );
    this.properties = properties;
  }

  /**
   * Builds the rows; in MarksmanPanel it runs once from the constructor.
   */
  public abstract void initialize();
  /**
   * Loads widget state from properties; MarksmanPanel also enables or disables itself here.
   */
  public abstract void refresh();
  /**
   * Writes widget state back into properties; MarksmanPanel returns false when input is rejected
   * and true otherwise, including when it writes nothing.
   */
  public abstract boolean update();

  /**
   * Adds ten label/value rows in a two-column grid: labels in column 0 with no horizontal weight,
   * values in column 1 stretched horizontally. The caller's constraints object is changed in place
   * and is left pointing at the last row.
   */
  void initializeApstatOptions(
     Insets labelInset,
     Insets valueInset,
     GridBagConstraints c,
     int startGridy )
  {
    // units (English/metric)
    //
    JLabel label = new JLabel( Messages.getString("ConfigureDetailPanel.31") ); //$NON-NLS-1$
    JComponent text = units;
    label.setToolTipText( Messages.getString("ConfigureDetailPanel.32") ); //$NON-NLS-1$
    c.gridx = 0;
    // The post-increment puts the first row at startGridy itself; later rows advance c.gridy, so
    // with startGridy 3 the rows occupy 3 to 12.
    c.gridy = startGridy++;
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
    // Only the value widget is recorded, so disabling the panel greys the combo box but not its
    // label.
    componentList.add( text );

    // apstat reporter options
    //
    label = new JLabel( Messages.getString("ConfigureDetailPanel.33") ); //$NON-NLS-1$
    text = individualSpeed;
    label.setToolTipText( Messages.getString("ConfigureDetailPanel.34") ); //$NON-NLS-1$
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

    label = new JLabel( Messages.getString("ConfigureDetailPanel.35") ); //$NON-NLS-1$
    text = reportInterval;
    label.setToolTipText( Messages.getString("ConfigureDetailPanel.36") ); //$NON-NLS-1$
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

    // The tooltip is put together from six message parts into one string.
    label = maxFileSizeLabel;
    text = maxFileSize;
    label.setToolTipText(
          Messages.getString("ConfigureDetailPanel.37") //$NON-NLS-1$
        + Messages.getString("ConfigureDetailPanel.38") //$NON-NLS-1$
        + Messages.getString("ConfigureDetailPanel.39") //$NON-NLS-1$
        + Messages.getString("ConfigureDetailPanel.40") //$NON-NLS-1$
        + Messages.getString("ConfigureDetailPanel.41") //$NON-NLS-1$
        + Messages.getString("ConfigureDetailPanel.42") ); //$NON-NLS-1$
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

    label = new JLabel( Messages.getString("ConfigureDetailPanel.43") ); //$NON-NLS-1$
    text = averageSpeed;
    label.setToolTipText( Messages.getString("ConfigureDetailPanel.44") ); //$NON-NLS-1$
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

    label = new JLabel( Messages.getString("ConfigureDetailPanel.45") ); //$NON-NLS-1$
    text = speedHistogram;
    label.setToolTipText(
          Messages.getString("ConfigureDetailPanel.46") //$NON-NLS-1$
        + Messages.getString("ConfigureDetailPanel.47") ); //$NON-NLS-1$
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

    label = new JLabel( Messages.getString("ConfigureDetailPanel.48") ); //$NON-NLS-1$
    text = lengthHistogram;
    label.setToolTipText( Messages.getString("ConfigureDetailPanel.49") ); //$NON-NLS-1$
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

    label = new JLabel( Messages.getString("ConfigureDetailPanel.50") ); //$NON-NLS-1$
    text = timestamp;
    label.setToolTipText( Messages.getString("ConfigureDetailPanel.51") ); //$NON-NLS-1$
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

    label = new JLabel( Messages.getString("ConfigureDetailPanel.52") ); //$NON-NLS-1$
    text = correctAverages;
    label.setToolTipText( Messages.getString("ConfigureDetailPanel.53") ); //$NON-NLS-1$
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

    label = new JLabel( Messages.getString("ConfigureDetailPanel.54") ); //$NON-NLS-1$
    text = correctReported;
    label.setToolTipText( Messages.getString("ConfigureDetailPanel.55") ); //$NON-NLS-1$
    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    // The last row alone takes vertical weight, so spare height falls below it and the rows above
    // stay packed at the top.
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
   * Trims the text and turns a blank result into null, e.g. "  80 " gives "80" and "   " gives
   * null; null passes through unchanged.
   */
  String getNormalizedText( String text )
  {
    if( text != null ) {
      text = text.trim();
      if( text.length() == 0 )
        text = null;
    }
    return text;
  }

  boolean hasLicense()
  {
    // A missing or blank license normalizes to null and counts as licensed, as does an exact match
    // with the constant; any other value makes this false.
    String license = getNormalizedText( properties.getProperty("license") ); //$NON-NLS-1$
    return( license == null || MAGIC_APE_CODE.equals(license) );
  }

  /**
   * Enables or disables each recorded value widget first, then the panel itself; JPanel.setEnabled
   * alone would not reach the child widgets.
   */
  public void setEnabled( boolean truth )
  {
    for( Component c : componentList )
      c.setEnabled( truth );
    super.setEnabled( truth );
  }

}
