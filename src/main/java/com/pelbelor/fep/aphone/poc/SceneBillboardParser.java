/*
 * Parses response data JSON into a BillboardSceneEntity through the inherited
 * ResponseParser.parse.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.BillboardSceneEntity;

public class SceneBillboardParser extends ResponseParser<BillboardSceneEntity> {
}
