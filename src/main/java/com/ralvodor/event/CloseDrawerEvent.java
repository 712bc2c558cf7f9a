/*
 * Carries no data; subscribers react to its type alone.
 */
package com.ralvodor.event;

public class CloseDrawerEvent {
}
