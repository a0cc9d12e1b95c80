package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A checked validation code and the user it belongs to.
 */
public class MessageValidateEntity implements Serializable {

    public long uid;
    public String code;
}
