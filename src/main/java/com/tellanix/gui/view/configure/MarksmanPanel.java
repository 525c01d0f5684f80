/*
 * Provides the configuration panel for a port and a mode setting, stored under marksman_port and
 * marksman_mode. refresh copies those properties into a text field and a combo box and enables the
 * widgets according to hasLicense; update validates the port and writes both values back, skipping
 * everything when hasLicense is false. A rejected port is logged, its label turns red and update
 * returns false, while the mode is still saved.
 */
package com.tellanix.gui.view.configure;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MarksmanPanel extends DetailPanel
{
  private static final Log log = LogFactory.getLog( MarksmanPanel.class );
  /**
   * Static, so each new instance replaces the form reference held for all instances.
   */
  private static ConfigureForm configureForm;

  /**
   * The mode is stored as an index into this array, so its order defines the saved values.
   */
  private static final String[] MODE_OPT =
  {
    Messages.getString("MarksmanPanel.0"), //$NON-NLS-1$
    Messages.getString("MarksmanPanel.1"), //$NON-NLS-1$
  };

  /**
   * These labels are fields so update can recolor portLabel to flag a bad port.
   */
  private JLabel portLabel = new JLabel( Messages.getString("MarksmanPanel.2") ); //$NON-NLS-1$
  private JLabel modeLabel = new JLabel( Messages.getString("MarksmanPanel.3") ); //$NON-NLS-1

  private JTextField port = new JTextField( 15 );
  private JComboBox mode = new JComboBox( MODE_OPT );

  /**
   * super must run first so properties is set before initialize builds the rows.
   */
  public MarksmanPanel( Properties props, ConfigureForm parentForm )
  {
    super( props );
    configureForm = parentForm;
    initialize();
  }

  /**
   * Lays out a title spanning both columns at row 0, then the port row and the mode row; the mode
   * row takes vertical weight so spare height falls below it.
   */
  public void initialize()
  {
    final Insets labelInset = new Insets( 9, 3, 3, 30 ); // north west south east
    final Insets valueInset = new Insets( 5, 5, 5, 5 );

    GridBagConstraints c = new GridBagConstraints();

    c.gridwidth = 1;
    c.gridheight = 1;

    JLabel label = new JLabel( Messages.getString("MarksmanPanel.4") ); //$NON-NLS-1$
    add( label, c );
    c.gridx = 0;
    c.gridy = 0;
    c.weightx = 0;
    c.weighty = 0;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.gridwidth = 2;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets( 17, 3, 3, 30 );
    c.ipadx = 0;
    c.ipady = 0;
    add( label, c );

    c.gridwidth = 1;

    label = portLabel;
    JComponent text = port;
    label.setToolTipText(
          Messages.getString("MarksmanPanel.5") //$NON-NLS-1$
        + Messages.getString("MarksmanPanel.6") ); //$NON-NLS-1$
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

    label = modeLabel;
    text = mode;
    label.setToolTipText( Messages.getString("MarksmanPanel.7") ); //$NON-NLS-1$
    c.gridx = 0;
    c.gridy++;
    c.weightx = 0;
    c.weighty = .9;
    c.anchor = GridBagConstraints.FIRST_LINE_START;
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

  public void refresh()
  {
    // Enablement is recomputed on each refresh, so a license change in properties takes effect the
    // next time the panel is refreshed.
    setEnabled( hasLicense() );

    String str = getNormalizedText( properties.getProperty("marksman_port") ); //$NON-NLS-1$
    port.setText( str );

    str = getNormalizedText( properties.getProperty("marksman_mode") ); //$NON-NLS-1$
    // A missing or non-numeric mode makes Integer.valueOf throw; the exception is ignored and
    // index 0 is kept, while "1" selects the second option.
    int idx = 0;
    try {
      idx = Integer.valueOf( str );
    }
    catch( Exception e ) {}
    mode.setSelectedIndex( idx );
  }

  /**
   * True only when the port field has non-blank text; the mode plays no part.
   */
  public boolean isActivated()
  {
    return( getNormalizedText(port.getText()) != null );
  }

  public boolean update()
  {
    // Without a license nothing is validated or written and the call reports success.
    if( !hasLicense() )
      return true;

    boolean ret = true;
    int val;

    // Resets the color first so a port flagged red by an earlier call clears once it is valid.
    portLabel.setForeground( Color.BLACK );
    try {
      String str = getNormalizedText( port.getText() );
      if( str == null ) {
        properties.remove( "marksman_port" ); //$NON-NLS-1$
      }
      else {
        // Non-numeric text throws NumberFormatException here, which the catch below treats like
        // any other rejection.
        val = Integer.valueOf( str );
        if( val < 1 || val > 65500 ) {
          throw new GuiException(
             Messages.getString("MarksmanPanel.11") ); //$NON-NLS-1$
        }
        else if( str.equals( properties.getProperty("appoll_port") ) ) { //$NON-NLS-1$
          throw new GuiException(
             Messages.getString("MarksmanPanel.13") ); //$NON-NLS-1$
        }
        else if( str.equals( properties.getProperty("appoll_tcp_port") ) ) { //$NON-NLS-1$
          throw new GuiException(
             Messages.getString("MarksmanPanel.15") ); //$NON-NLS-1$
        }
        else if( str.equals( properties.getProperty("eproxy_port") ) ) { //$NON-NLS-1$
          throw new GuiException(
             Messages.getString("MarksmanPanel.17") ); //$NON-NLS-1$
        }
        // The #### pattern writes the number without grouping separators, e.g. 8080 is stored as
        // "8080", not "8,080".
        properties.put( "marksman_port", MessageFormat.format("{0,number,#####}", new Object[] { Integer.valueOf(val) }) ); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }
    catch( Exception e ) {
      // Range and clash errors (GuiException) and parse errors all end here; the old marksman_port
      // value stays in properties.
      log.error("invalid marksman port value", e); //$NON-NLS-1$
      portLabel.setForeground( Color.RED );
      ret = false;
    }

    // Runs even if the port was rejected; index 0 removes the key, so only a non-default mode is
    // stored, e.g. index 1 is saved as "1".
    val = mode.getSelectedIndex();
    if( val == 0 )
      properties.remove( "marksman_mode" ); //$NON-NLS-1$
    else
      properties.put( "marksman_mode", String.valueOf(val) ); //$NON-NLS-1$

    return ret;
  }

}
