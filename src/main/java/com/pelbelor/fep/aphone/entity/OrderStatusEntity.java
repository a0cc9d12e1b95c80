package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The state of a payment order (0 unpaid, 1 paid).
 */
public class OrderStatusEntity implements Serializable {

    public String internal_order_no;
    public int status;
}
