/*
 * Lets a table cell holding a vertical position code be edited through a combo box of four
 * localized names. Codes -1 to 2 map to list positions 0 to 3. getTableCellEditorComponent turns
 * the stored code into its name, and getCellEditorValue turns the chosen name back into the code,
 * so both conversions must keep the same order as POSITIONS. Errors in either step go to the
 * owning form's status line instead of escaping.
 */
package com.tellanix.gui.view.dot;

import com.tellanix.gui.basic.BasicForm;
import com.tellanix.util.Messages;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VerticalPositionEditor extends DefaultCellEditor {
    
	private static final Log log = LogFactory.getLog(VerticalPositionEditor.class);

    private BasicForm form;
    
    /**
     * Order matters: the entry at index i stands for code i - 1, and getCellEditorValue builds its
     * reverse map from the same message keys.
     */
    private static final String POSITIONS[] = {
    	Messages.getString("VerticalPositionEditor.0"),
    	Messages.getString("VerticalPositionEditor.1"),
    	Messages.getString("VerticalPositionEditor.2"),
    	Messages.getString("VerticalPositionEditor.3")
    };
    
    public VerticalPositionEditor(BasicForm form) {
        super(new JComboBox(POSITIONS));
        this.form = form;
    }

    
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int column)
    {
        Integer index = null;
        Object item = null;
        try {
            if (value instanceof Integer) {
                index = (Integer)value;
                // Only codes -1 through 2 pass; code 1, for example, selects POSITIONS[2]. Any
                // other code, or a value that is not an Integer, leaves item null, and null is
                // what the combo box receives.
                if (index >= -1 && index < POSITIONS.length - 1) {
                    item = POSITIONS[index + 1];
                }
            }
        } catch (Exception e) {
            form.setStatusErrorText(String.valueOf(e.getMessage()));
        }
        return super.getTableCellEditorComponent(table, item, isSelected,
                                                 row, column);
    }


    public Object getCellEditorValue() {
        Integer ret = null;
        try {
            // Maps the displayed position names to their numeric codes
            HashMap<String,Integer> verticalPositions = new HashMap<String,Integer>();
            verticalPositions.put(Messages.getString("VerticalPositionEditor.0"), -1); //$NON-NLS-1$
            verticalPositions.put(Messages.getString("VerticalPositionEditor.1"), 0); //$NON-NLS-1$
            verticalPositions.put(Messages.getString("VerticalPositionEditor.2"), 1); //$NON-NLS-1$
            verticalPositions.put(Messages.getString("VerticalPositionEditor.3"), 2); //$NON-NLS-1$
            
            JComboBox cb = (JComboBox)editorComponent;
            // A selected item that is not one of the four names, or no selection at all, yields
            // null.
            ret = verticalPositions.get(cb.getSelectedItem());
        } catch (Exception e) {
            form.setStatusErrorText(String.valueOf(e.getMessage()));
        }
        return ret;
    }


    public boolean stopCellEditing() {
        boolean ret = false;
        try {
            // A null code still counts as valid here, so editing stops even when nothing was
            // selected.
            Integer val = (Integer)this.getCellEditorValue();
            ret = true;
        } catch (Exception e) {
            form.setStatusErrorText(String.valueOf(e.getMessage()));
        }

        return ret && super.stopCellEditing();
    }

}
