/*
 * Serializable WeChat user profile holding openid, unionid, nickname, sex, avatar URL, language
 * and location fields.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class WxUserInfoBean implements Serializable {

    public String headimgurl;
    public String language;
    public String city;
    public String country;
    public String unionid;
    public String province;
    public String openid;
    public int sex;
    public String nickname;

}
