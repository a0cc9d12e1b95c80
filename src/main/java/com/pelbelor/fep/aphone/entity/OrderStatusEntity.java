package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The state of an order; status 1 once it is paid.
 */
public class OrderStatusEntity implements Serializable {
    public String internal_order_no;
    public int status;
}
