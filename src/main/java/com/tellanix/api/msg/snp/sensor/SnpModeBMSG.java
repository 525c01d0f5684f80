package com.tellanix.api.msg.snp.sensor;

import com.tellanix.api.msg.snp.SnpMessageSA;

public class SnpModeBMSG extends SnpMessageSA {
    /** number of events per message. */
    static public final int NEVENTS = 16;
    private short[] events;

    public SnpModeBMSG() {
        super();
        setPayloadType((short) 0x65);
    }

    public short[] getEvents() {
        return events;
    }

    public void setEvents(short[] l) {
        this.events = l;
    }

}
