/*
 * Parses response data JSON into a List of QUserAnswerEntity, using the type argument read by
 * ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc.question;

import com.pelbelor.fep.aphone.entity.question.QUserAnswerEntity;
import com.pelbelor.fep.aphone.poc.ResponseParser;

import java.util.List;

public class ResultHomeworkTask extends ResponseParser<List<QUserAnswerEntity>> {
}
