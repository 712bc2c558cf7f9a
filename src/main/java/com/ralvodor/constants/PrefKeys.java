/*
 * Names preference keys; the two publish keys together address a numbered list of unpublished
 * posts.
 */
package com.ralvodor.constants;

/**
 * Preference keys shared by several screens.
 */
public class PrefKeys {

    /** Number of posts not yet published; each is stored as JSON under PUBLISH_KEY_PREFIX + 1..count. */
    public static final String PUBLISH_COUNT = "publish_count";
    public static final String PUBLISH_KEY_PREFIX = "publish_";
}
