/*
 * Parses response data JSON into an AppAdConfigEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.AppAdConfigEntity;

public class AppConfigParser extends ResponseParser<AppAdConfigEntity> {
}
