/*
 * Serializable pairing of an id with a phone number.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class SosContactBean implements Serializable {

    public int id;
    public String phone;

    public SosContactBean(int id, String phone) {
        this.id = id;
        this.phone = phone;
    }
}
