/*
 * Serializable holder for one uuid string.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class UUIDBean implements Serializable {

    public String uuid;

    public UUIDBean(String uuid) {
        this.uuid = uuid;
    }
}
