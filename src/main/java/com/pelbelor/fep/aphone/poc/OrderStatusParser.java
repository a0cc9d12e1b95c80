/*
 * Parses response data JSON into an OrderStatusEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.OrderStatusEntity;

public class OrderStatusParser extends ResponseParser<OrderStatusEntity> {
}
