/*
 * Parses response data JSON into a UnionPayEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.UnionPayEntity;

public class UnionPayOrderParser extends ResponseParser<UnionPayEntity> {
}
