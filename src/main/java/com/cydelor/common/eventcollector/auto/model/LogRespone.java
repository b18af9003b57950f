package com.cydelor.common.eventcollector.auto.model;

import java.io.Serializable;

/**
 * HeartbeatReporter compares c with 200 and treats d as the success flag.
 */
public class LogRespone implements Serializable {
    protected static final Long SERIAL_VERSION_UID = 1l;

    // field names match the keys of the server's JSON response
    public boolean d;
    public int c;
    public String m;
}
