/*
 * Parses response data JSON into a List of HomeworkEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.HomeworkEntity;

import java.util.List;

public class HomeworkHistoryParser extends ResponseParser<List<HomeworkEntity>> {
}
