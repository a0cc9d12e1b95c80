/*
 * Parses response data JSON into a List of QInfoEntity, using the type argument read by
 * ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc.question;

import com.pelbelor.fep.aphone.entity.question.QInfoEntity;
import com.pelbelor.fep.aphone.poc.ResponseParser;

import java.util.List;

public class QuestionListByWordTask extends ResponseParser<List<QInfoEntity>> {
}
