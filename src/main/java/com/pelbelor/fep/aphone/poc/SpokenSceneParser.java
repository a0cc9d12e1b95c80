/*
 * Parses response data JSON into a List of SpokenSceneEntity through ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.SpokenSceneEntity;

import java.util.List;

public class SpokenSceneParser extends ResponseParser<List<SpokenSceneEntity>> {
}
