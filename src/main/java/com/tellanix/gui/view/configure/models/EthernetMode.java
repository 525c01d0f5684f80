/*
 * Lists the Ethernet port modes and pairs each one with the string used when it is stored and the
 * integer used as its combo index. NAMES holds the display labels in the same order as MODES.
 * Lookups by value or by stored name scan MODES and fall back to BASE_100M when nothing matches.
 */
package com.tellanix.gui.view.configure.models;

/**
 * <p>
 * Title: an enum
 * </p>
 * 
 * <p>
 * Description: provide ethernet mode
 * </p>
 */
public enum EthernetMode
{

    OFF("disable", 0), //$NON-NLS-1$
    BASE_10M("10m", 1), //$NON-NLS-1$
    BASE_100M("auto", 2); //$NON-NLS-1$

    private String name;
    private int value;

    public final static String[] NAMES =
    { "Off", "10m", "Automatic" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    public final static EthernetMode MODES[] =
    { OFF, BASE_10M, BASE_100M };

    EthernetMode(String name, int val)
    {
        this.name = name;
        this.value = val;
    }

    public static EthernetMode findByValue(int val)
    {
        for (EthernetMode m : MODES) {
            if (m.value == val) {
                return m;
            }
        }

        // An unknown value such as 5 or -1 yields BASE_100M rather than null.
        return BASE_100M;
    }

    public static EthernetMode findByName(String name)
    {
        for (EthernetMode m : MODES) {
            if (m.name.equals(name)) {
                return m;
            }
        }

        return BASE_100M;
    }

    public String toString()
    {
        return name;
    }

    public int getValue()
    {
        return value;
    }

    // end of EthernetMode.java
}
