/*
 * Shows a vertical position code in a table cell as its localized name, using a map from codes -1
 * to 2 that each renderer builds once; a null cell shows an empty string.
 */
package com.tellanix.gui.view.dot;

import com.tellanix.util.Messages;

import java.util.HashMap;

import javax.swing.table.DefaultTableCellRenderer;

public class VerticalPositionRenderer
    extends DefaultTableCellRenderer.UIResource
{
    private HashMap<Integer,String> verticalPositions = new HashMap<Integer,String>();
    
    public VerticalPositionRenderer(){
        // Maps the numeric position codes to their display names
        verticalPositions.put(-1, Messages.getString("VerticalPositionRenderer.0")); //$NON-NLS-1$
        verticalPositions.put(0, Messages.getString("VerticalPositionRenderer.1")); //$NON-NLS-1$
        verticalPositions.put(1, Messages.getString("VerticalPositionRenderer.2")); //$NON-NLS-1$
        verticalPositions.put(2, Messages.getString("VerticalPositionRenderer.3")); //$NON-NLS-1$
    }
    
    public void setValue(Object value){
        
        String ret = "";
        if (value != null){
            int key = ((Integer)value).intValue();
            // The value must be an Integer; a code outside -1 to 2 has no entry, and get returns
            // null.
            ret = verticalPositions.get(key);
        }
        setText(ret);
    }

}
