package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A recharge channel shown on the recharge screen.
 */
public class ChannelEntity implements Serializable {

    public int channel_id;
    public String name;
}
