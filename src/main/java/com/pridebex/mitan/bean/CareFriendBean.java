/*
 * Serializable holder for a single integer id and nothing else.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class CareFriendBean implements Serializable {

    public int id;

}
