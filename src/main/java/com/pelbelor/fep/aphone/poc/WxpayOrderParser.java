/*
 * Parses response data JSON into a WXPayEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.WXPayEntity;

public class WxpayOrderParser extends ResponseParser<WXPayEntity> {
}
