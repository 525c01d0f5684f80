/*
 * Lists the serial port modes, each with a stored name and a combo index; lookups scan MODES and
 * fall back to RS232.
 */
package com.tellanix.gui.view.configure.models;

public enum SerialMode
{
    RS232("rs232", 0), //$NON-NLS-1$
    RS485("rs485", 1), //$NON-NLS-1$
    GPS("gps", 2); //$NON-NLS-1$

    private String name;
    private int value;

    /**
     * Labels line up with MODES by position, so index 0, shown as "Disable", selects RS232.
     */
    public final static String[] NAMES =
    { "Disable", "RS485", "GPS" }; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$

    public final static SerialMode MODES[] =
    { RS232, RS485, GPS };

    SerialMode(String name, int val)
    {
        this.name = name;
        this.value = val;
    }

    public static SerialMode findByValue(int val)
    {
        for (SerialMode m : MODES) {
            if (m.value == val) {
                return m;
            }
        }

        return RS232;
    }

    public static SerialMode findByName(String name)
    {
        for (SerialMode m : MODES) {
            if (m.name.equals(name)) {
                return m;
            }
        }

        // An unknown or null name yields RS232, the mode at index 0.
        return RS232;
    }

    public String toString()
    {
        return name;
    }

    public int getValue()
    {
        return value;
    }

    // end of SerialMode.java
}
