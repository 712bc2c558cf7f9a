package com.ralvodor.sharelibrary.constants;

/**
 * Intent extra keys shared by several screens.
 */
public class IntentKeys {

    /** String resource id of the analytics event the opened screen reports. */
    public static final String EVENT_ID = "event_id";
    /** A link the main page opens once it is shown. */
    public static final String URL = "url";
    /** Where a link was opened from. */
    public static final String SOURCE = "source";
}
