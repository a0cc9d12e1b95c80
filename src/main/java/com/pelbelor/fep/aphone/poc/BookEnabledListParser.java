/*
 * Parses response data JSON into a List of BookEnabledEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.BookEnabledEntity;

import java.util.List;

public class BookEnabledListParser extends ResponseParser<List<BookEnabledEntity>> {
}
