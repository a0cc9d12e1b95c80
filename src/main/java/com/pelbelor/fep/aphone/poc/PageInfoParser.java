/*
 * Parses response data JSON into a List of BookPageEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.BookPageEntity;

import java.util.List;

public class PageInfoParser extends ResponseParser<List<BookPageEntity>> {
}
