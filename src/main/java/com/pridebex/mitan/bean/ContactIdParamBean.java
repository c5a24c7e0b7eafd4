/*
 * Request body carrying one contact_id, set through its only constructor.
 */
package com.pridebex.mitan.bean;

public class ContactIdParamBean {

    public int contact_id;

    public ContactIdParamBean(int contact_id) {
        this.contact_id = contact_id;
    }
}
