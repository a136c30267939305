/*
 * Integer codes naming the kind of session, from NO_NEW_SESSION at 0 through SESSION_MUSIC at 15.
 * The values are consecutive and distinct, so a session kind can be stored and compared as a plain
 * int.
 */
package com.huawei.ziri.params;

/**
 * define session type
 * 
 */
public final class SessionType {
    /**
     * Zero is reserved for the case with no new session, so an int field left at its default of 0
     * reads as this value.
     */
    public static final int NO_NEW_SESSION = 0;
    public static final int SESSION_OUTGOING_CALL = 1;
    public static final int SESSION_INCOMING_CALL = 2;
    public static final int SESSION_SEND_MESSAGE = 3;
    public static final int SESSION_RECEIVE_MESSAGE = 4;

    public static final int SESSION_HELP = 5;
    public static final int SESSION_CONTEXTMODEL = 6;
    public static final int SESSION_WEATHER = 7;
    public static final int SESSION_STOCK = 8;
    public static final int SESSION_WEBSITE = 9;
    public static final int SESSION_SEARCH = 10;
    public static final int SESSION_LOCATION = 11;

    public static final int SESSION_WAKEUP = 12;

    public static final int SESSION_DIALOG = 13;

    public static final int SESSION_APP = 14;

    public static final int SESSION_MUSIC = 15;
}
