/*
 * Login request built from WeChat profile fields plus a model string, with all nine set together
 * by one constructor.
 */
package com.pridebex.mitan.bean;

public class LoginParamBean {
    public String openid; //微信openid
    public String nickname; //微信昵称
    public String avatarUrl; //微信头像
    public String unionid;
    public String gender; //性别
    public String city;
    public String province;
    public String country; //国家
    public String model; //系统版本，平台

    /**
     * Arguments are taken in field order, and all nine are strings, so swapping two compiles
     * silently; keep call sites in this same order.
     */
    public LoginParamBean(String openid, String nickname, String avatarUrl, String unionid, String gender, String city, String province, String country, String model) {
        this.openid = openid;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.unionid = unionid;
        this.gender = gender;
        this.city = city;
        this.province = province;
        this.country = country;
        this.model = model;
    }
}
