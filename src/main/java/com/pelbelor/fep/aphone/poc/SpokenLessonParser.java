/*
 * Parses response data JSON into a List of SpokenLessonEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.SpokenLessonEntity;

import java.util.List;

public class SpokenLessonParser extends ResponseParser<List<SpokenLessonEntity>> {
}
