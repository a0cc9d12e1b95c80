/*
 * Parses response data JSON into a List of SpokenSentenceEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.SpokenSentenceEntity;

import java.util.List;

public class SpokenSentenceParser extends ResponseParser<List<SpokenSentenceEntity>> {
}
