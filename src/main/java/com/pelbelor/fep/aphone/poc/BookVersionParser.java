/*
 * Parses response data JSON into a BookVersionEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.BookVersionEntity;

public class BookVersionParser extends ResponseParser<BookVersionEntity> {
}
