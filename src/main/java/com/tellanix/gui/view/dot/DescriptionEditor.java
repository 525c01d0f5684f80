/*
 * Text editor for a description cell with a fixed-width mask that accepts any character except
 * commas. validate accepts every value, so the mask is the only restriction on input.
 */
package com.tellanix.gui.view.dot;

import com.tellanix.gui.basic.BasicCellEditor;
import com.tellanix.gui.basic.TableForm;

import javax.swing.JFormattedTextField;
import javax.swing.text.MaskFormatter;

public class DescriptionEditor extends BasicCellEditor
{
	private static final long serialVersionUID = -1953282998732403224L;
	
	public DescriptionEditor(TableForm form)
	{
		super(form, "********************************"); //$NON-NLS-1$
		JFormattedTextField field = (JFormattedTextField) getComponent();
		MaskFormatter formatter = (MaskFormatter) field.getFormatter();
		// commas are not allowed
		formatter.setInvalidCharacters(","); //$NON-NLS-1$
	}

	public boolean validate()
	{
		return true;
	}
}
