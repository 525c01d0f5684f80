/*
 * Lists the two VPN modes, each with the lowercase name stored in properties and the index used by
 * the mode combo; lookups fall back to PPTP.
 */
package com.tellanix.gui.view.configure.models;

public enum VpnMode
{
    PPTP("pptp", 0), //$NON-NLS-1$
    PPIP("ppip", 1); //$NON-NLS-1$

    private String name;
    private int value;

    public final static String[] NAMES =
    { "PPTP", "PPIP" }; //$NON-NLS-1$  //$NON-NLS-2$

    public final static VpnMode MODES[] =
    { PPTP, PPIP };

    VpnMode(String name, int val)
    {
        this.name = name;
        this.value = val;
    }

    public static VpnMode findByValue(int val)
    {
        for (VpnMode m : MODES) {
            if (m.value == val) {
                return m;
            }
        }

        // With this fallback, callers need no null checks: an index of -1 and an unknown name both
        // give PPTP.
        return PPTP;
    }

    public static VpnMode findByName(String name)
    {
        for (VpnMode m : MODES) {
            if (m.name.equals(name)) {
                return m;
            }
        }

        return PPTP;
    }

    public String toString()
    {
        return name;
    }

    public int getValue()
    {
        return value;
    }

    // end of VpnMode.java
}
