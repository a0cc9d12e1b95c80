/*
 * Carries an account change; LOGIN_OUT is its only Type value.
 */
package com.pelbelor.fep.aphone.event;

public class AccountEvent {

    public enum Type {
        LOGIN_OUT
    }

    public Type type;

    public AccountEvent(Type type) {
        this.type = type;
    }
}
