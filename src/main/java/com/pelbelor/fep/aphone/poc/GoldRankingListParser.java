/*
 * Parses response data JSON into a List of GoldRankingEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.GoldRankingEntity;

import java.util.List;

public class GoldRankingListParser extends ResponseParser<List<GoldRankingEntity>> {
}
