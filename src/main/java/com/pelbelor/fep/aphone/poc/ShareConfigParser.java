/*
 * Parses response data JSON into a List of SocializeShareEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import java.util.List;

import zhl.common.share.SocializeShareEntity;

public class ShareConfigParser extends ResponseParser<List<SocializeShareEntity>> {
}
