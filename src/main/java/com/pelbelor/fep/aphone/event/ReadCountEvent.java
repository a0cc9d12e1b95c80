/*
 * An event with no fields; its class alone is the whole message.
 */
package com.pelbelor.fep.aphone.event;

public class ReadCountEvent {
}
