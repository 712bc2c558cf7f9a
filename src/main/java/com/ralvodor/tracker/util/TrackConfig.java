/*
 * Holds the brand name as a static field that other code sets and reads.
 */
package com.ralvodor.tracker.util;

/**
 * Tracking settings; brandName selects the brand_id sent with every flush.
 */
public class TrackConfig {
    public static String brandName;
}
