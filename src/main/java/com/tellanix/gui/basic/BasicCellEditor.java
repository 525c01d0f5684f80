package com.tellanix.gui.basic;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableModel;
import javax.swing.text.MaskFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A convenience editor that uses a JFormattedTextField to edit input to a cell in a JTable.
 */
public abstract class BasicCellEditor extends DefaultCellEditor {
   private static final Log log = LogFactory.getLog(BasicCellEditor.class);
   
   protected TableForm form;
   
   /**
    * Create an editor that has a pattern constraint.<p>
    * @param form The Form containing the table where cells might be edited
    * @param format The pattern string to be supplied to 
    * {@link javax.swing.text.MaskFormatter#MaskFormatter(String) a MaskFormatter} 
    */
   public BasicCellEditor(TableForm form, String format) {
      super(getTextField(format));
      this.form = form;
   }

   /**
    * format is a MaskFormatter mask. An invalid mask is logged and gives null instead of a field.
    */
   private static JTextField getTextField(String format) {
      JTextField ret = null;
      try {
         MaskFormatter formatter = new MaskFormatter(format);
         ret = new JFormattedTextField(formatter);
      } catch (ParseException e) {
         log.error("configuration error", e);
      }
      return ret;
   }
   
   /**
    * To help cell editing, translate the value displayed in the table cell to a corresponding
    * value to be displayed in the cell editor. By default the value is taken as a String and
    * trimmed.
    * Override this method if this doesn't suit your needs.
    * @param val The value to be converted.<p>
    * @return The translated value, as a String.<p>
    */
   public String translateToEditorValue(Object val) throws Exception { 
      // A non-String value throws ClassCastException here. getTableCellEditorComponent catches it,
      // and the editor then starts empty.
      String ret = (String) val;
      if (ret != null) {
         ret = ret.trim();
      }
      return ret;
   }
   
   /**
    * A null or untranslatable cell value opens the editor with no text.
    */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      String ourValue = null;
      try {
         if (value != null) {
            ourValue = translateToEditorValue(value);
         }
      } catch (Exception e) {
         log.debug("got an exception converting hex", e);
      }
      return super.getTableCellEditorComponent(table, ourValue, isSelected, row, column);
   }

   /**
    * To help cell editing, translate the value coming from the cell editor to a corresponding and 
    * appropriate value to be stored in the table cell. By default the string is trimmed.
    * Override this method if this doesn't suit your needs.
    * @param val The value to be converted.<p>
    * @return The translated value, as an Object.<p>
    */
   public Object translateFromEditorValue(String val) {
      Object ret = val;
      if (ret != null) {
         ret = val.trim();
      }
      return ret;
   }

   /**
    * A null editor text stays null and skips translateFromEditorValue.
    */
   public Object getCellEditorValue() {
      Object ret = null;
      String val = (String) super.getCellEditorValue();
      if (val != null) {
         ret = translateFromEditorValue(val);
      }
      return ret;
   }
      
   /**
    * Validate the value entered in the JTextField in the cell-editor.  Subclass and override this 
    * method in order to properly validate user input; by default it returns false. An exception
    * thrown here is shown as the form's status error text.
    * @return true when the value entered is appropriate.<p>
    */
   public boolean validate() throws Exception { return false; }
   
   /**
    * Editing ends only when validate returns true, and super.stopCellEditing is called only then.
    * Because the default validate returns false, a subclass that doesn't override it can never
    * commit. A null exception message shows as "null".
    */
   public boolean stopCellEditing() {
      boolean ret = false;
      try {
         if (validate()) {
            ret = true;
         }
      } catch (Exception e) {
         form.setStatusErrorText(String.valueOf(e.getMessage()));
      }
      return ret && super.stopCellEditing();
   }
   
   public int getCellRow() {
      JTable table = form.getJTable();
      return table.getEditingRow();
   }
   
   public int getCellColumn() {
      JTable table = form.getJTable();
      return table.getEditingColumn();
   }
   
   /**
    * Returns null when no cell is being edited, since the editing row and column are then -1.
    */
   public Object getCellModelValue() {
      int row = getCellRow();
      int col = getCellColumn();
      if (row >= 0 && col >= 0) {
         TableModel model = form.getTableModel();
         return model.getValueAt(row, col);
      }
      return null;
   }
}
