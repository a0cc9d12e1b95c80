/*
 * Parses response data JSON into a PurchaseMemberResult through the inherited
 * ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.PurchaseMemberResult;

public class PurchaseMemberParser extends ResponseParser<PurchaseMemberResult> {
}
