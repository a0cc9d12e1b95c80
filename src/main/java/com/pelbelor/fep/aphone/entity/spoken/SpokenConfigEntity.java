package com.pelbelor.fep.aphone.entity.spoken;

import java.io.Serializable;

/**
 * A configuration value of the server, by key.
 */
public class SpokenConfigEntity implements Serializable {

    public String value;
}
