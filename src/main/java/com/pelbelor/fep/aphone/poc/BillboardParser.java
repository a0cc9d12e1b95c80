/*
 * Parses response data JSON into a BillboardEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.BillboardEntity;

public class BillboardParser extends ResponseParser<BillboardEntity> {
}
