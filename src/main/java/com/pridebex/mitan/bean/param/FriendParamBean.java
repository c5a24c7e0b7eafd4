/*
 * Request pairing a friend_id with a nickname.
 */
package com.pridebex.mitan.bean.param;

public class FriendParamBean {

    public int friend_id;
    public String nickname;

    public FriendParamBean(int friend_id, String nickname) {
        this.friend_id = friend_id;
        this.nickname = nickname;
    }
}
