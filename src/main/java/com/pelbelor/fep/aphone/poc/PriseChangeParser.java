/*
 * Reads the data JSON as an Integer through the inherited Gson parse.
 */
package com.pelbelor.fep.aphone.poc;

public class PriseChangeParser extends ResponseParser<Integer> {
}
