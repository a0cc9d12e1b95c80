/*
 * Parses response data JSON into a List of String through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import java.util.List;

public class NoticeParser extends ResponseParser<List<String>> {
}
