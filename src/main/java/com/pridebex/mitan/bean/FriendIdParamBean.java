/*
 * Request body carrying one friend_id, set by its constructor.
 */
package com.pridebex.mitan.bean;

public class FriendIdParamBean {

    public int friend_id;

    public FriendIdParamBean(int friend_id) {
        this.friend_id = friend_id;
    }
}
