/*
 * Parses response data JSON into a List of ScoreRatioEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.ScoreRatioEntity;

import java.util.List;

public class RatioConfigParser extends ResponseParser<List<ScoreRatioEntity>> {
}
