/*
 * Carries a charge result; BUY_MEMBER_SUCCESS is its only Type value.
 */
package com.pelbelor.fep.aphone.event;

public class ChargeEvent {

    public enum Type {
        BUY_MEMBER_SUCCESS
    }

    public Type type;

    public ChargeEvent(Type type) {
        this.type = type;
    }
}
