/*
 * Payment value plus the list of MoneyBean grades; unlike its items, it is not Serializable.
 */
package com.pridebex.mitan.bean;

import java.util.List;

public class VipConfigBean {
    public int payment;
    public List<MoneyBean> grades;
}
