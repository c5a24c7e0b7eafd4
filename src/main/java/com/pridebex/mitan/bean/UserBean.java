/*
 * Serializable user profile with phone, nickname, avatar, token, an Amap location and VIP details.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    public String phone;
    public String nickname;
    public String avatar;
    public String token;
    public Amap amap;
    public Vip vip;

    /**
     * Vip is an inner, non-static class, so each instance is tied to an enclosing UserBean.
     */
    public class Vip implements Serializable {
        public long expired_time;
        public String description;
        public int id;
        public int is_vip;
        public double price;
    }
}
