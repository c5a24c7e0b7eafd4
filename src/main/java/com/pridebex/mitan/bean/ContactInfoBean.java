/*
 * Serializable contact record with name, phone, status flags, an id and an embedded Amap location.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class ContactInfoBean implements Serializable {

    public String nickname;
    public String phone;
    public int is_deleted;
    public int is_unbound;
    public Amap amap;
    public int is_contact;
    public int id;

    /**
     * Each constructor fills only some fields and the rest keep Java defaults, so the ints are 0
     * and amap is null unless the four-argument form is used.
     */
    public ContactInfoBean(String nickname, String phone) {
        this.nickname = nickname;
        this.phone = phone;
    }

    public ContactInfoBean(String nickname, String phone, int is_contact) {
        this.nickname = nickname;
        this.phone = phone;
        this.is_contact = is_contact;
    }

    public ContactInfoBean(String nickname, String phone, int is_deleted, Amap amap) {
        this.nickname = nickname;
        this.is_deleted = is_deleted;
        this.phone = phone;
        this.amap = amap;
    }

    public ContactInfoBean() {
    }
}
