/*
 * Event with no fields: receiving it is the signal itself.
 */
package com.ralvodor.sharelibrary.event;

public class RefreshNotificationEvent {
}
