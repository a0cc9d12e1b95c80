/*
 * Parses response data JSON into an AwardResultEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.AwardResultEntity;

public class SubmitRewardParser extends ResponseParser<AwardResultEntity> {
}
