/*
 * Gson reads the data JSON into a plain Object: maps, lists or primitives.
 */
package com.pelbelor.fep.aphone.poc;

public class SubmitPushTokenRequest extends ResponseParser<Object> {
}
