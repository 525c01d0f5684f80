/*
 * Shows a one-line status panel around a left-aligned label. Normal messages appear in black,
 * while error messages appear in red and are also logged at error level. The bar's height is
 * fitted to the label's font, and clicking the label clears its text.
 */
package com.tellanix.gui.basic;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatusBar extends JPanel {
    private static final Log log = LogFactory.getLog(StatusBar.class);
    private JLabel statusText = new JLabel();
    private static final long serialVersionUID = 742447422147939375L;

    public StatusBar() {
	super(new GridBagLayout());
	statusText.setHorizontalAlignment(SwingUtilities.LEFT);
	initialize();
    }

    public void initialize() {
	GridBagConstraints c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.gridwidth = 1;
	c.gridheight = 1;
	c.weightx = 1.0;
	c.weighty = 0.0;
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL; 

	c.insets = new Insets(5,5,5,5); 
	c.ipadx = 0;
	c.ipady = 0; 

	// Falls back to 15 pixels when no font or metrics are available; otherwise, for example,
	// ascent 12 plus descent 3 plus 2 gives 17.
	int height = 15;
	Font font = statusText.getFont();
	if (font != null) {
	    FontMetrics metrics = statusText.getFontMetrics(font);
	    if (metrics != null) {
		height = metrics.getMaxAscent() + metrics.getMaxDescent() + 2;
	    }
	}
	
	add(statusText,c);
	// The 300 is only a preferred width; horizontal fill and weightx 1.0 let the label stretch
	// with the panel.
	setPreferredSize(new Dimension(300, height));
	setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

	MouseListener l = 
	    new MouseAdapter(){
		    public void mouseClicked(MouseEvent e){
			// Clearing leaves the current colour, and the next set call chooses the colour again.
			statusText.setText("");
		    }
		};
	statusText.addMouseListener(l);
    }

    public void setStatusText(String text){
	statusText.setForeground(Color.BLACK);
	statusText.setText(text);
    }

    public void setStatusErrorText(String text){
	statusText.setForeground(Color.RED);
	statusText.setText(text);
	log.error(text);
    }
}
