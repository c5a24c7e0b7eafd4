/*
 * Serializable order details holding the platform, order number, a prepay data string and the VIP
 * grade.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class OrderInfoBean implements Serializable {

    public String paid_platform;
    public String order_no;
    public String prepay_data;
    public UserBean.Vip vip_grade;

}
