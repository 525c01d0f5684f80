/*
 * Lists the IP addressing modes, each with a stored name and a combo index. NAMES gives the
 * display labels in MODES order, so index 3 shows "Modem" for GPRS.
 */
package com.tellanix.gui.view.configure.models;

public enum IpMode
{
    OFF("disable", 0), //$NON-NLS-1$
    DHCP("dhcp", 1), //$NON-NLS-1$
    STATIC("static", 2), //$NON-NLS-1$
    GPRS("gprs", 3); //$NON-NLS-1$

    private String name;
    private int value;

    public final static String[] NAMES =
    { "Off", "DHCP", "Static", "Modem" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    public final static IpMode MODES[] =
    { OFF, DHCP, STATIC, GPRS };

    IpMode(String name, int val)
    {
        this.name = name;
        this.value = val;
    }

    public static IpMode findByValue(int val)
    {
        for (IpMode m : MODES) {
            if (m.value == val) {
                return m;
            }
        }

        // Unmatched values fall back to STATIC instead of returning null.
        return STATIC;
    }

    public static IpMode findByName(String name)
    {
        for (IpMode m : MODES) {
            if (m.name.equals(name)) {
                return m;
            }
        }

        // A null name also reaches STATIC, because equals(null) is false for every mode.
        return STATIC;
    }

    public int getValue()
    {
        return value;
    }

    public String toString()
    {
        return name;
    }

    // end of IpMode.java
}
