/*
 * Table cell editor for whole numbers: a masked text field admits up to size decimal digits, and
 * the typed text is returned as a Long. stopCellEditing lets blank text, or any text Long.valueOf
 * accepts, commit; anything else is logged and keeps the editor open.
 */
package com.tellanix.gui.basic;

import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An editor for integer fields, parsed as a long.
 */
public class NumberEditor extends DefaultCellEditor {
	private static final Log log = LogFactory.getLog(NumberEditor.class);

	private static final long serialVersionUID = 8383666315443160258L;
	
	/**
	 * 64 digit positions, so size may be at most 64; the field uses the first size of them.
	 */
	private static final String NUMBER_FORMAT="################"+
		"################" +
		"################" +
		"################";


	//The maximum number of digits accepted
	private int size;
	
	/**
	 * @param size the maximum number of digits
	 */
	public NumberEditor(int size) {
		super(getTextField(size));
		this.size = size;
	}

	private static JTextField getTextField(int size) {
		JFormattedTextField ret = null;
		try {
			//Make a mask formatter using # to restrict the 
			//characters to decimal digits, one per position
			
			MaskFormatter fmtter = new MaskFormatter(NUMBER_FORMAT.substring(0,size));
			ret = new JFormattedTextField(fmtter);
		} catch (ParseException e) {
			log.error("configuration error",e);
		}
		return ret;
	}

	@Override
	public Object getCellEditorValue() {
		String v = (String) super.getCellEditorValue();
		Object ret = null;
		try {
			if (v != null) {
				// Trimming removes mask placeholders, so with size 5 the text "42   " gives 42L,
				// while blank text gives null.
				v = v.trim();
				if(v.length() > 0 && v.length() <= size)
					ret = Long.valueOf(v);
			}
		} catch (Exception e) {
			// Text too long for a long, such as 20 digits, throws here and yields null.
			log.error("invalid number format",e);
		}
		return ret;
	}

	@Override
	public boolean stopCellEditing() {
		boolean ret = false;
		try {
			String str = (String) super.getCellEditorValue();
			if(str == null)
				ret = true;
			else {
				str = str.trim();
				if(str.length() == 0)
					ret = true;
				else {
					Long.valueOf(str);
					ret = true;
				}
			}
		}
		catch(Exception e) {
			log.error("invalid number format",e);
		}
		return ret && super.stopCellEditing();
	}
	

}
