/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.pridebex.mitan.bean;

public class AddressBean {
}
