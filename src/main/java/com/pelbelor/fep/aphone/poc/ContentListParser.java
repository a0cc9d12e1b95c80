/*
 * Parses response data JSON into a List of ContentEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.ContentEntity;

import java.util.List;

public class ContentListParser extends ResponseParser<List<ContentEntity>> {
}
