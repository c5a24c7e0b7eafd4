// Stand-in for the Qiyu customer-service SDK's UICustomization: the look of the service screen.
package com.qiyukf.unicorn.api;

public class UICustomization {
    public boolean titleCenter;
}
