/*
 * Request pairing an id with an operate code; the empty constructor leaves both 0.
 */
package com.pridebex.mitan.bean;

public class InviteParamBean {

    public int id;
    public int operate;

    public InviteParamBean(int id, int operate) {
        this.id = id;
        this.operate = operate;
    }

    public InviteParamBean() {
    }
}
