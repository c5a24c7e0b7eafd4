/*
 * Request body carrying one phone string.
 */
package com.pridebex.mitan.bean.param;

public class PhoneParambean {
    public String phone;

    public PhoneParambean(String phone) {
        this.phone = phone;
    }
}
