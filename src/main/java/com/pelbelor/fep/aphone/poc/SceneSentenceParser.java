/*
 * Parses response data JSON into a List of SpokenSceneSentenceEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.SpokenSceneSentenceEntity;

import java.util.List;

public class SceneSentenceParser extends ResponseParser<List<SpokenSceneSentenceEntity>> {
}
