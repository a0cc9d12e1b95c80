/*
 * Parses response data JSON into a ClassInfoEntity through the inherited ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.ClassInfoEntity;

public class ClassInfoParser extends ResponseParser<ClassInfoEntity> {
}
