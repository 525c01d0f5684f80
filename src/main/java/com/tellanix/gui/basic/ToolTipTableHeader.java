/*
 * Returns a per-column tooltip for the header cell under the mouse, looking the text up by model
 * index so tooltips follow columns the user drags elsewhere.
 */
package com.tellanix.gui.basic;

import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header showing a tooltip per column; the tooltips are given in model
 * column order.
 */
public class ToolTipTableHeader extends JTableHeader {
	private static final long serialVersionUID = -4185734813462497219L;

	private String[] toolTips;

	public ToolTipTableHeader(TableColumnModel model) {
		super(model);
	}

	public void setToolTipStrings(String[] toolTips) {
		this.toolTips = toolTips;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		int col = columnAtPoint(e.getPoint());
		if (col < 0 || toolTips == null) {
			return null;
		}
		// Example: model column 2 dragged to view position 0 gives col 0 and modelCol 2, so
		// toolTips[2] is shown.
		int modelCol = getColumnModel().getColumn(col).getModelIndex();
		if (modelCol < 0 || modelCol >= toolTips.length) {
			return null;
		}
		return toolTips[modelCol];
	}
}
