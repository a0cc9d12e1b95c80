/*
 * Parses response data JSON into a List of ReciteWordEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.ReciteWordEntity;

import java.util.List;

public class UnitWordsParser extends ResponseParser<List<ReciteWordEntity>> {
}
