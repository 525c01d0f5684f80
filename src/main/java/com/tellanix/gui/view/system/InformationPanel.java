package com.tellanix.gui.view.system;

import com.tellanix.api.util.HexUtil;
import com.tellanix.gui.basic.AlertDialog;
import com.tellanix.gui.global.Application;
import com.tellanix.util.Messages;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Shows the identification and firmware version read from the device and checks the access point
 * ID against the configured one.
 */
public class InformationPanel extends DetailPanel
{
	/**
	 * The all-zero texts mean not yet loaded, and compareApIDs skips its check while either field
	 * still holds them.
	 */
	private JTextField id = new JTextField("000000000000000", 14); //$NON-NLS-1$
	private JTextField hwVersion = new JTextField("0000"); //$NON-NLS-1$
	private JTextField version = new JTextField("0000"); //$NON-NLS-1$
	/**
	 * "000" means no configured ID, which skips the ID comparison.
	 */
	private String apID = "000"; //$NON-NLS-1$
	private String apVersion = "0000"; //$NON-NLS-1$

	/**
	 * Method responsible for panel initialization
	 *
	 */
	@Override
	public void initialize()
	{
		Insets labelInset = new Insets(5, 3, 3, 30);
		Insets valueInset = new Insets(5, 5, 5, 5);

		// We are going to use GridBagLayout below for components positions
		// so will be using a GridBagConstraints object
		GridBagConstraints c = new GridBagConstraints();

		c.gridwidth = 1;
		c.gridheight = 1;
		
		JLabel label;
		JTextField text;

		{ // identification
			label = new JLabel(Messages.getString("InformationPanel.5")); //$NON-NLS-1$
			text = id;
			// Disabled to make the field read-only; black disabled text keeps it readable.
			id.setEnabled(false);
			id.setDisabledTextColor( Color.BLACK);

			c.gridx = 0;	c.gridy = 0;
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.FIRST_LINE_START;
			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(17, 3, 3, 30);
			c.ipadx = 0;
			c.ipady = 0;
			add( label, c );

			c.gridx++;
			c.weightx = 1.0;
			c.weighty = 0.0;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(15, 5, 5, 5);
			c.ipadx = 0;
			c.ipady = 0;
			add( text, c );
		}

		{ // version
			label = new JLabel(Messages.getString("InformationPanel.6")); //$NON-NLS-1$
			text = version;
			version.setEnabled(false);
			version.setDisabledTextColor( Color.BLACK);

			c.gridx = 0;	c.gridy++;
			c.weightx = 0.0;
			c.weighty = 0.9;
			c.anchor = GridBagConstraints.NORTHWEST;
			c.fill = GridBagConstraints.NONE;
			c.insets = labelInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( label, c );

			c.gridx++;
			c.weightx = 1.0;
			c.weighty = 0.9;
			c.anchor = GridBagConstraints.NORTHEAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = valueInset;
			c.ipadx = 0;
			c.ipady = 0;
			add( text, c );
		}
	}

	private void compareApIDs()
	{
		Application app = Application.getGuiApplication();
        // Compare the AP ID taken from the identification with the configured one, depending on AP version
        String s = this.id.getText();
        if (!(s.equals("000000000000000")) && (!version.getText().equals("0000"))) //$NON-NLS-1$ //$NON-NLS-2$
        {
            String accessPointID;
            // Relies on the identification having at least four characters. For example, a tail of
            // "012C" gives 300.
            accessPointID = s.substring(s.length() - 4, s.length());//Last four hex digits hold the access point ID.
            int num;
            try
            {
                num = Integer.parseInt(accessPointID, 16) & 0xffff;
            }
            catch(Exception e1)
            {
               // A non-hex tail aborts the check and leaves the menu state unchanged.
               AlertDialog.showAlertDialog("accessPointID "+ accessPointID); //$NON-NLS-1$
                return;
            }
            if (app.getMainForm().isVersionExists())
            {
                // Enabled before comparing, so a mismatch below can disable it again.
                app.getMainForm().enableSystemMenu( true );
            }

            //if AP version number value is greater or equal to 33 both AP ID should match or else alert.
            //if AP version number is less than 33, any AP ID other than -1 is reported as a conflict.
            if( !apID.equals("000") )
            {
                // The version text is decimal, as refresh writes it.
                if( Integer.parseInt(version.getText()) >= 33)
                {
                    // The comparison is on text, so apID must be plain decimal: "0300" would not
                    // match 300.
                    if(!String.valueOf(num).equals(apID))
                    {
                        // apID must parse as an integer here. A negative configured ID is shown
                        // with a message instead of the number.
                        app.getMainForm().setStatusErrorText(Messages.getString("InformationPanel.11") + num + Messages.getString("InformationPanel.12") + ((Integer.parseInt(apID)<0)?Messages.getString("InformationPanel.13"):apID) ); //$NON-NLS-1$ //$NON-NLS-2$
                        app.getMainForm().enableSystemMenu( false );
                    }
                    else
                    {
                        app.getMainForm().setName(Messages.getString("InformationPanel.14")+ apID); //$NON-NLS-1$
                    }
                }
                else
                {
                    // An ID of -1 is accepted as is
                    if( !apID.equals("-1") ) //$NON-NLS-1$
                    {
                        app.getMainForm().setStatusErrorText(Messages.getString("InformationPanel.16") + num + Messages.getString("InformationPanel.17") + apID);  //$NON-NLS-1$ //$NON-NLS-2$
                        app.getMainForm().enableSystemMenu( false );
                    }
                }
            }
		}
    }

	/**
	 * This method is responsible for refreshing UI with new values.
	 * @param values
	 */
	@Override
	public void refresh( ArrayList<Object> values )
	{
		// The list must have at least eight elements; indices 5, 6 and 7 are read.
		Object val = values.get(5);
		if(val instanceof byte[])
		{
			String s = new String( HexUtil.toHex( (byte[])(val)) );
			this.id.setText(s);
		}

		val = values.get(6);
		if(val instanceof byte[])
		{
			String s = new String( HexUtil.toHex( (byte[])(val)) );
			// The hex text is shown in decimal, e.g. "0021" becomes 33. Text beyond int range
			// throws NumberFormatException.
			int tmp	= Integer.parseInt(s,16);
			this.hwVersion.setText( String.valueOf(tmp) );
		}

		val = values.get(7);
		if(val instanceof byte[])
		{
			String s = new String( HexUtil.toHex( (byte[])(val)) );
			int tmp	= Integer.parseInt(s,16);
			this.version.setText( String.valueOf(tmp) );
		}

		// Runs only after identification and version are both updated, since it reads both fields.
		compareApIDs();
	}
	
	/**
	 * Implementations for this method can do local model updates
	 */
	@Override
	public void update(){}

	public String getApID() {
		return apID;
	}

	public void setApID(String apID) {
		this.apID = apID;
		
		// A new configured ID is checked immediately against the loaded identification.
		compareApIDs();
	}

	public int getApVersion() {
		// Reads the decimal version field; throws NumberFormatException if it is not numeric.
		return Integer.parseInt(version.getText());
	}

	public void setApVersion(String apVersion) {
		this.apVersion = apVersion;
	}

	public void reset() {
		setApVersion("0000");
		// This runs compareApIDs while the old identification is still present; with "000" the ID
		// comparison itself is skipped.
		setApID("000");
		id.setText("000000000000000");
		hwVersion.setText("0000");
	}
}
