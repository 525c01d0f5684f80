package com.tellanix.gui.basic;

import com.tellanix.api.util.HexUtil;

import java.nio.ByteBuffer;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is a component to encapsulate the rendering of bytes to the screen
 * in hex format for the table views.
 */
public class HexRenderer extends DefaultTableCellRenderer.UIResource {
	private static final long serialVersionUID = 7716370396843245210L;

	public HexRenderer() {
        setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    }

	@Override
	public void setValue(Object value) {
		// A null value renders as empty text.
		String ret = "";
		if (value != null) {
			// A Byte shows as one byte. Any other Number shows as its long value in 8 big-endian
			// bytes, so 255 has seven zero bytes before 0xFF.
			if (value instanceof Byte) {
				value = new byte[] { ((Byte) value).byteValue() };
			} else if (value instanceof Number) {
				ByteBuffer bb = ByteBuffer.allocate(8);
				bb.putLong(((Number) value).longValue());
				bb.rewind();
				value = bb.array();
			}

			// Any other non-null value must be a byte[], or this cast throws.
			ret = new String(HexUtil.toHex((byte[]) value)).toUpperCase();
		}
		setText(ret);
    }
}
