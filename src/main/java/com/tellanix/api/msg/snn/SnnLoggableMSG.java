package com.tellanix.api.msg.snn;

/**
 * Marker interface to identify messages that can be logged 
 * 
 * @APICompatibility Internal use.
 */

public interface SnnLoggableMSG {

}
