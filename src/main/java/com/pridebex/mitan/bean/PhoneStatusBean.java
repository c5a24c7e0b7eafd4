/*
 * Serializable holder for a single integer state.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class PhoneStatusBean implements Serializable {

    public int state;

}
