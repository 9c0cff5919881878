/*
 * Read-only coupon record filled from the server's JSON; it has no setters, so its values arrive
 * through deserialization.
 */
package com.pririlix.mobike.bean;

/**
 * 优惠券（/account/mycoupon）
 */
public class Coupon {

    private String couponId;
    private String couponDesc; /*说明*/
    private double couponValue; /*面值，元*/
    private long invalidTime; /*失效时间，毫秒*/

    public String getCouponId() {
        return couponId;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public long getInvalidTime() {
        return invalidTime;
    }
}
