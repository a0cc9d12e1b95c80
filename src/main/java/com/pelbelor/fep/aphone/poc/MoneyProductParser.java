/*
 * Parses response data JSON into a List of ProductMoneyEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.ProductMoneyEntity;

import java.util.List;

public class MoneyProductParser extends ResponseParser<List<ProductMoneyEntity>> {
}
