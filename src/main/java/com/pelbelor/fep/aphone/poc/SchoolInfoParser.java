/*
 * Parses response data JSON into a List of SchoolInfoEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.util.select.SchoolInfoEntity;

import java.util.List;

public class SchoolInfoParser extends ResponseParser<List<SchoolInfoEntity>> {
}
