/*
 * Plain data for a recharge product: its id, name and price.
 */
package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A recharge product.
 */
public class ProductMoneyEntity implements Serializable {

    public int product_id;
    public String name;
    public int price;
}
