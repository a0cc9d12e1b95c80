/*
 * Parses response data JSON into a UserMemberEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.UserMemberEntity;

public class UserMemberInfoParser extends ResponseParser<UserMemberEntity> {
}
