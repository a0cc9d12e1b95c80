package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A WeChat payment order: the order number and its prepay id.
 */
public class WXPayEntity implements Serializable {

    public String internal_order_no;
    public String prepayid;
}
