/*
 * Request body carrying one nickname string.
 */
package com.pridebex.mitan.bean.param;

public class NickNameParamBean {

    public String nickname;

    public NickNameParamBean(String nickname) {
        this.nickname = nickname;
    }
}
