/*
 * Shows an integer horizontal position as a localized label, using a map built once in the
 * constructor. 32767 and each value from -3 to 3 have their own label, and a null value shows as
 * blank.
 */
package com.tellanix.gui.view.dot;

import com.tellanix.util.Messages;

import java.util.HashMap;

import javax.swing.table.DefaultTableCellRenderer;

public class HorizontalPositionRenderer extends DefaultTableCellRenderer.UIResource
{
  private HashMap<Integer, String> horizontalPositions = new HashMap<Integer, String>();

  public HorizontalPositionRenderer()
  {
    this.horizontalPositions.put(new Integer(32767), Messages.getString("HorizontalPositionRenderer.0")); //$NON-NLS-1$
    this.horizontalPositions.put(new Integer(-3), Messages.getString("HorizontalPositionRenderer.1")); //$NON-NLS-1$
    this.horizontalPositions.put(new Integer(-2), Messages.getString("HorizontalPositionRenderer.2")); //$NON-NLS-1$
    this.horizontalPositions.put(new Integer(-1), Messages.getString("HorizontalPositionRenderer.3")); //$NON-NLS-1$
    this.horizontalPositions.put(new Integer(0), Messages.getString("HorizontalPositionRenderer.4")); //$NON-NLS-1$
    this.horizontalPositions.put(new Integer(1), Messages.getString("HorizontalPositionRenderer.5")); //$NON-NLS-1$
    this.horizontalPositions.put(new Integer(2), Messages.getString("HorizontalPositionRenderer.6")); //$NON-NLS-1$
    this.horizontalPositions.put(new Integer(3), Messages.getString("HorizontalPositionRenderer.7")); //$NON-NLS-1$
  }

  /**
   * @param value
   */
  public void setValue(Object value)
  {
    String ret = ""; //$NON-NLS-1$

    if ( value != null )
    {
      // A non-null value must be an Integer; any other type fails the cast.
      int key = ((Integer) value).intValue();
      // A value outside the eight keys gets null from the map, and that null is what setText
      // receives.
      ret = this.horizontalPositions.get(new Integer(key));
    }

    setText(ret);
  }
}
