/*
 * Parses response data JSON into a List of MessageEn through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.MessageEn;

import java.util.List;

public class MessageListParser extends ResponseParser<List<MessageEn>> {
}
