/*
 * Parses response data JSON into a List of ProductMemberEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.ProductMemberEntity;

import java.util.List;

public class MemberProductParser extends ResponseParser<List<ProductMemberEntity>> {
}
