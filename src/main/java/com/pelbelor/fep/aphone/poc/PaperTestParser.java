/*
 * Parses response data JSON into a List of PaperTestEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.PaperTestEntity;

import java.util.List;

public class PaperTestParser extends ResponseParser<List<PaperTestEntity>> {
}
