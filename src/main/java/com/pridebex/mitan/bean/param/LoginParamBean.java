/*
 * Phone-login request holding a phone string and a numeric vcode.
 */
package com.pridebex.mitan.bean.param;

public class LoginParamBean {

    public String phone;
    public int vcode;
    public LoginParamBean(String phone, int vcode) {
        this.phone = phone;
        this.vcode = vcode;
    }
}
