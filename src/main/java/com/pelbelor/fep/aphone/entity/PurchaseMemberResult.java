package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The order of a membership purchase; pay_status 1 once it is paid.
 */
public class PurchaseMemberResult implements Serializable {
    public String internal_order_no;
    public int pay_status;
}
