/*
 * Order-creation request that pairs a paid_platform string with a vip_grade_id.
 */
package com.pridebex.mitan.bean;

public class CreateOrderPramBean {

    public String paid_platform;
    public int vip_grade_id;

    public CreateOrderPramBean(String paid_platform, int vip_grade_id) {
        this.paid_platform = paid_platform;
        this.vip_grade_id = vip_grade_id;
    }
}
