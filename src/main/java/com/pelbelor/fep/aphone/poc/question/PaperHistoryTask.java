/*
 * Parses response data JSON into a List of PaperScoreHistory, using the type argument read by
 * ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc.question;

import com.pelbelor.fep.aphone.entity.question.PaperScoreHistory;
import com.pelbelor.fep.aphone.poc.ResponseParser;

import java.util.List;

public class PaperHistoryTask extends ResponseParser<List<PaperScoreHistory>> {
}
