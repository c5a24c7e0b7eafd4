/*
 * Serializable message record holding an id, a phone, remark text, created_time and a state code.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

    public int id;
    public String phone;
    public String remark;
    public long created_time;
    public int state;

    /**
     * The empty constructor leaves every field at its default so it can be filled field by field.
     */
    public MessageBean() {
    }

    public MessageBean(int id, String phone, String remark, long created_time, int state) {
        this.id = id;
        this.phone = phone;
        this.remark = remark;
        this.created_time = created_time;
        this.state = state;
    }
}
