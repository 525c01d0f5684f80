/*
 * Renders a table column header as a centred label holding an icon loaded from a class-relative
 * resource, styled with the header border and the table header's colours and font. One label
 * instance is reused for every header cell, and when the icon is missing it falls back to showing
 * the column value as text.
 */
package com.tellanix.gui.basic;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Column header renderer that shows an icon instead of the column name; the
 * icon is a resource beside this class.
 */
public class IconLabelRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 2604617523306925711L;
	private static final Log log = LogFactory.getLog(IconLabelRenderer.class);

	public IconLabelRenderer(String iconResource) {
		// Class.getResource resolves a name without a leading slash against this class's package,
		// and null means the resource was not found.
		URL url = IconLabelRenderer.class.getResource(iconResource);
		if (url != null) {
			setIcon(new ImageIcon(url));
		} else {
			log.warn("icon resource not found: " + iconResource); //$NON-NLS-1$
		}
		setHorizontalAlignment(SwingConstants.CENTER);
		setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}
		}
		if (getIcon() == null) {
			setText(value == null ? "" : value.toString()); //$NON-NLS-1$
		}
		return this;
	}
}
