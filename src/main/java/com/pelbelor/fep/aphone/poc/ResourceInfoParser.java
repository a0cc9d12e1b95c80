/*
 * Parses response data JSON into a List of ResourceFileEn through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.ResourceFileEn;

import java.util.List;

public class ResourceInfoParser extends ResponseParser<List<ResourceFileEn>> {
}
