/*
 * Parses response data JSON into a List of UserPurviewEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.UserPurviewEntity;

import java.util.List;

public class UserPurviewParser extends ResponseParser<List<UserPurviewEntity>> {
}
