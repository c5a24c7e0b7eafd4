/*
 * Serializable position record holding a location string, locatetime, direction and accuracy.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class PositionsBean implements Serializable {

    public String location;
    public long locatetime;
    public double direction;
    public double accuracy;

}
