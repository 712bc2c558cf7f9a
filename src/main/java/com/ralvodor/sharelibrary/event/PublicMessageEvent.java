/*
 * Event with no fields that carries its meaning by its type alone.
 */
package com.ralvodor.sharelibrary.event;

public class PublicMessageEvent {
}
