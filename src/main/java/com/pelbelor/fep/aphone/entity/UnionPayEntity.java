package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A UnionPay payment order: the order number and its transaction number.
 */
public class UnionPayEntity implements Serializable {

    public String internal_order_no;
    public String tn;
}
