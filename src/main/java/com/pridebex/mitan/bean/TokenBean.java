/*
 * Serializable holder for one token string; the empty constructor leaves it null.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class TokenBean implements Serializable {

    public String token;

    public TokenBean(String token) {
        this.token = token;
    }

    public TokenBean() {
    }
}
