/*
 * Table cell editor that shows a byte array as hex digits in a masked text field and turns the
 * edited text back into a byte array of a fixed length. The mask admits two hex characters per
 * byte, up to size bytes. On entry, getTableCellEditorComponent converts a byte[] cell value to
 * hex text; on commit, stopCellEditing runs getCellEditorValue, which reports conversion errors on
 * the enclosing form's status line.
 */
package com.tellanix.gui.basic;

import com.tellanix.api.util.HexUtil;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A custom cell editor for editing byte fields outside
 * the dynamic form
 */
public class HexEditor extends DefaultCellEditor {
	private static final Log log = LogFactory.getLog(HexEditor.class);

	private static final long serialVersionUID = 1119906892923440552L;

	/**
	 * 64 hex positions at two per byte, so size may be at most 32; size 4 uses the first 8.
	 */
	private static final String HEX_FORMAT="HHHHHHHHHHHHHHHH"+
		"HHHHHHHHHHHHHHHH" +
		"HHHHHHHHHHHHHHHH" +
		"HHHHHHHHHHHHHHHH";

	//the enclosing form so we can report errors
	private BasicForm form;
	
	//the max number of bytes to accept on the original buffer
	private int size;
	
	public HexEditor(BasicForm form, int size) {
		super(getHexTextField(size));
		this.form = form;
		this.size = size;
	}
	
	private static JTextField getHexTextField(int size) {
		JTextField ret = null;
		try {
			MaskFormatter formatter = new MaskFormatter(HEX_FORMAT.substring(0,size * 2));
			ret =new JFormattedTextField(formatter);
		} catch (ParseException e) {
			log.error("configuration error",e);
		}
		return ret;
	}
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		Object ourValue = null;
		try {
			// Any value other than a byte[], null included, leaves the editor empty.
			if(value instanceof byte[])
		        ourValue = new java.lang.String(HexUtil.toHex((byte[]) value));
		    
		} catch(Exception e) {
			log.debug("got an exception converting hex",e);
		}
		return super.getTableCellEditorComponent(table, ourValue, isSelected, row, column);
	}

	@Override
	public Object getCellEditorValue() {
		byte[] ret = null;
		try {
			String val = (String) super.getCellEditorValue();
			if(val == null) return null;
			// Trimming removes the placeholder spaces the mask leaves in unfilled positions.
			val = val.trim();
			if(val.length() == 0) return null;
			// An odd digit count gets a leading 0, so ABC becomes 0ABC.
			if(val.length() %2 == 1)
				val = "0" + val;
			ret = HexUtil.toBin(val.getBytes());

			// Short results are left-padded with zero bytes: with size 4 and a 2-byte result, diff
			// is 2, so the bytes land at indexes 2 and 3.
			if(ret.length < size) {
				byte[] padded = new byte[size];
				int diff = padded.length - ret.length;
				for(int i = 0;i < ret.length; i++) {
					padded[i + diff] = ret[i];
				}
				ret = padded;
			}
		}
		catch(Exception e) {
			form.setStatusErrorText(""+e.getMessage());
		}
		return ret;
	}

	@Override
	public boolean stopCellEditing() {
		boolean ret = false;
		try {
			byte[] val = (byte[]) getCellEditorValue();
			ret = true;
		}
		catch(Exception e) {
			form.setStatusErrorText(""+e.getMessage());
		}
		return ret && super.stopCellEditing();
	}
	
	

}
