/*
 * Parses response data JSON into a SignInInfoEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.SignInInfoEntity;

public class SignInRequest extends ResponseParser<SignInInfoEntity> {
}
