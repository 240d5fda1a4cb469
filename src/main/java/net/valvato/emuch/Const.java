/*
 * Shared constants: app identifiers and keys, an intent extra name with two event codes, and the
 * hours and interval for polling.
 */
package net.valvato.emuch;

public class Const {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_KEY = "YOUR_WX_APP_KEY";
    public static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";
    public static final Boolean WX_CHECK_SIG = false;
    public static final String INTENT_EVENT = "event";
    public static final int EVENT_NONE = 0;
    public static final int EVENT_POLLING = 1;

    public static final int POLLING_START = 8;// polling start at eight,24
                                              // hours
    public static final int POLLING_END = 21;
    /**
     * This is 15 * 60 = 900, which is fifteen minutes if the value is counted in seconds.
     */
    public static final int POLLING_TIME_SLOT = 15 * 60;
}
