/*
 * Event with no fields: the act of posting it is the whole message.
 */
package com.ralvodor.sharelibrary.event;

public class AttendanceEvent {
}
