/*
 * Edits an integer horizontal position through a combo box of eight localized labels. On the way
 * in, 32767 selects the first label and -3 to 3 select the following labels in order. On the way
 * out, getCellEditorValue rebuilds a label-to-integer map on each call and looks up the selected
 * label. stopCellEditing reads that value before handing off to the base editor. Exceptions in
 * each step are shown in the form's status line instead of propagating.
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

public class HorizontalPositionEditor extends DefaultCellEditor
{
  private static final Log log = LogFactory.getLog(HorizontalPositionEditor.class);

  private BasicForm form;

  /**
   * The order of these labels must agree with the index arithmetic in getTableCellEditorComponent
   * and with the keys in getCellEditorValue.
   */
  private static final String[] POSITIONS = {
      Messages.getString("HorizontalPositionEditor.0"), //$NON-NLS-1$
      Messages.getString("HorizontalPositionEditor.1"), //$NON-NLS-1$
      Messages.getString("HorizontalPositionEditor.2"), //$NON-NLS-1$
      Messages.getString("HorizontalPositionEditor.3"), //$NON-NLS-1$
      Messages.getString("HorizontalPositionEditor.4"), //$NON-NLS-1$
      Messages.getString("HorizontalPositionEditor.5"), //$NON-NLS-1$
      Messages.getString("HorizontalPositionEditor.6"), //$NON-NLS-1$
      Messages.getString("HorizontalPositionEditor.7") }; //$NON-NLS-1$


  public HorizontalPositionEditor(BasicForm form)
  {
    super(new JComboBox(POSITIONS));
    this.form = form;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    // map the integer value to its position label
    Integer index = null;
    Object item = null;
    try
    {
      if ( value instanceof Integer )
      {
        index = (Integer) value;
        int v = index.intValue();
        // 32767 selects POSITIONS[0], and other in-range values shift by four: -3 gives index 1
        // and 3 gives index 7. Any other value, or a non-Integer, leaves item null.
        if ( v == 32767 )
        {
          item = POSITIONS[0];
        }
        else if ( v >= -3 && v <= 3 )
        {
          item = POSITIONS[v + 4];
        }
      }
    }
    catch (Exception e)
    {
      this.form.setStatusErrorText(String.valueOf(e.getMessage()));
    }

    return super.getTableCellEditorComponent(table, item, isSelected, row, column);
  }

  /**
   * @return
   */
  public Object getCellEditorValue()
  {
    Integer ret = null;
    try
    {
      // The map is built from the same message keys as POSITIONS, so the selected label maps back
      // to the integer that chose it.
      HashMap<String, Integer> horizontalPositions = new HashMap<String, Integer>();
      horizontalPositions.put(Messages.getString("HorizontalPositionEditor.0"), new Integer(32767)); //$NON-NLS-1$
      horizontalPositions.put(Messages.getString("HorizontalPositionEditor.1"), new Integer(-3)); //$NON-NLS-1$
      horizontalPositions.put(Messages.getString("HorizontalPositionEditor.2"), new Integer(-2)); //$NON-NLS-1$
      horizontalPositions.put(Messages.getString("HorizontalPositionEditor.3"), new Integer(-1)); //$NON-NLS-1$
      horizontalPositions.put(Messages.getString("HorizontalPositionEditor.4"), new Integer(0)); //$NON-NLS-1$
      horizontalPositions.put(Messages.getString("HorizontalPositionEditor.5"), new Integer(1)); //$NON-NLS-1$
      horizontalPositions.put(Messages.getString("HorizontalPositionEditor.6"), new Integer(2)); //$NON-NLS-1$
      horizontalPositions.put(Messages.getString("HorizontalPositionEditor.7"), new Integer(3)); //$NON-NLS-1$

      JComboBox cb = (JComboBox) this.editorComponent;
      // Yields null when nothing is selected or the selection is not one of the eight labels.
      ret = horizontalPositions.get(cb.getSelectedItem());
    }
    catch (Exception e)
    {
      this.form.setStatusErrorText(String.valueOf(e.getMessage()));
    }

    return ret;
  }

  public boolean stopCellEditing()
  {
    boolean ret = false;
    
    // The value that is read is discarded; the call only runs the lookup, which reports its own
    // errors.
    try
    {
      // induces a convertion of the value
      Integer val = (Integer) this.getCellEditorValue();
      ret = true;
    }
    catch (Exception e)
    {
      this.form.setStatusErrorText(String.valueOf(e.getMessage()));
    }
    
    // ret is false only if an exception escaped the lookup; otherwise the base editor decides.
    return ret && super.stopCellEditing();
  }
}
