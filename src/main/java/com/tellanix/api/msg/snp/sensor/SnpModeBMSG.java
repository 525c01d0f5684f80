/*
 * Carries a mode B sensor message as an array of short events, stored as given; the constructor
 * sets the mode B payload type, and events stays null until setEvents is called.
 */
package com.tellanix.api.msg.snp.sensor;

import com.tellanix.api.msg.snp.Constants;
import com.tellanix.api.msg.snp.SnpMessageSA;

public class SnpModeBMSG extends SnpMessageSA {
    /** number of events per message. */
    static public final int NEVENTS = 16;
    private short[] events;

    public SnpModeBMSG() {
        super();
        setPayloadType(Constants.PayloadType.MODE_B);
    }

    public short[] getEvents() {
        return events;
    }

    public void setEvents(short[] l) {
        this.events = l;
    }

}
