/*
 * Kept at runtime so TrackLog.getPageName can read it by reflection and report the given name
 * instead of the class name.
 */
package com.ralvodor.tracker.trackdata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an activity that reports its own page; value is the page name (the class name when empty).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackPageName {
    String value() default "";
}
