/*
 * Table cell renderer that shows a Boolean cell as an up-arrow icon when true and a blank icon
 * otherwise. It uses a single check box that is reconfigured for each cell.
 */
package com.tellanix.gui.view.main;

import java.awt.Component;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class PresentRenderer extends JCheckBox implements TableCellRenderer {
    private Icon blank;
    private Icon present;
    
    public PresentRenderer() {
	URL url = null;
	// Both icons are loaded from image files next to this class on the classpath.
	url=PresentRenderer.class.getResource("uparrow.gif"); //$NON-NLS-1$
	present = new ImageIcon(url);
	url=PresentRenderer.class.getResource("blank.gif"); //$NON-NLS-1$
	blank = new ImageIcon(url);
	setHorizontalAlignment(JLabel.CENTER);
	if (present != null && blank != null) {
	    setSelectedIcon(present);
	    setIcon(blank);
	}
    }

    public Component getTableCellRendererComponent(JTable table,
						   Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	if (isSelected) {
	    setForeground(table.getSelectionForeground());
	    setBackground(table.getSelectionBackground());
	} else {
	    setForeground(table.getForeground());
	    setBackground(table.getBackground());
	}
	boolean v = false;
	// A null or non-Boolean value is drawn as unchecked.
	if (value != null && Boolean.class.isAssignableFrom(value.getClass()))
	    v = ((Boolean) value).booleanValue();
	setSelected(v);
	// Returns this same component for every cell, so its colors and selection are set again on
	// each call.
	return this;
    }

}
