/*
 * Parses response data JSON into a BookUnitsInfoEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.BookUnitsInfoEntity;

public class BookUnitsParser extends ResponseParser<BookUnitsInfoEntity> {
}
