/*
 * A ResponseParser typed to AlipayEntity that adds no members of its own.
 */
package com.pelbelor.fep.aphone.poc;

import com.pelbelor.fep.aphone.entity.AlipayEntity;

public class AlipaySignParser extends ResponseParser<AlipayEntity> {
}
