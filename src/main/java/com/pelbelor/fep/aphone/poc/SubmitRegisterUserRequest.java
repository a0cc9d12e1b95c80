/*
 * Parses response data JSON into a UserEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.UserEntity;

public class SubmitRegisterUserRequest extends ResponseParser<UserEntity> {
}
