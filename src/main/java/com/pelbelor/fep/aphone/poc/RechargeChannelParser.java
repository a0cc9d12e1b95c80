/*
 * Parses response data JSON into a List of ChannelEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.ChannelEntity;

import java.util.List;

public class RechargeChannelParser extends ResponseParser<List<ChannelEntity>> {
}
