package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * An Alipay payment order: the order number and the signed order string the pay SDK takes.
 */
public class AlipayEntity implements Serializable {

    public String internal_order_no;
    public String sign;
}
