package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A membership product; price is in fen.
 */
public class ProductMemberEntity implements Serializable {
    public int product_id;
    public String product_name;
    public int price;
    public int pay_channel;
}
