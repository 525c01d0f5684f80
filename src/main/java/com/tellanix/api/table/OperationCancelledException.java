/*
 * Signals a cancelled GUI operation, always carrying the same localized message taken from the
 * Messages bundle.
 */
package com.tellanix.api.table;

import com.tellanix.gui.basic.GuiException;
import com.tellanix.util.Messages;

public class OperationCancelledException extends GuiException
{

	public OperationCancelledException()
	{
		super( Messages.getString("OperationCancelledException.0") ); //$NON-NLS-1$
	}

    
}
