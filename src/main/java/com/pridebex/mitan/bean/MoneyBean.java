/*
 * Serializable price option holding an id, price, payment, months, description and an isCheck
 * flag.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class MoneyBean implements Serializable {

    public int id;
    public double price;
    public double payment;
    public int months;
    public String description;
    public boolean isCheck;

    /**
     * This constructor leaves payment and months at 0.
     */
    public MoneyBean(int id, double price, String description, boolean isCheck) {
        this.id = id;
        this.price = price;
        this.description = description;
        this.isCheck = isCheck;
    }

    public MoneyBean() {
    }
}
